/*
 * Holds one job's three values, assigned once in the constructor and read directly through public
 * final fields.
 */
package unnamed;

import org.json.JSONObject;

/** One ConnectionTask job: the action, its payload and the caller's extra value. */
public class TaskMessage {
    public final String action;
    public final JSONObject payload;
    public final String extra;

    public TaskMessage(String action, JSONObject payload, String extra) {
        this.action = action;
        this.payload = payload;
        this.extra = extra;
    }
}
