/*
 * Callbacks from a page's bridge to its host screen: login data, home screen, and screen-capture
 * protection.
 */
package unnamed;

import org.json.JSONObject;

/** What a page's bridge asks of the screen that hosts it. */
public interface BackPressListener {
    void onLoginData(JSONObject data);

    void onShowHomeScreen(JSONObject data);

    void enableSecure();

    void disableSecure();
}
