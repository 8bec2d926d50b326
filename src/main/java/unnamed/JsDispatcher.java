/*
 * Builds the call text from the arguments, then runs it at once when already on the main thread or
 * posts it there from any other thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

/** Calls a global function of the page, on the main thread, with JSON-literal arguments. */
public final class JsDispatcher {
    private JsDispatcher() {
    }

    public static void dispatch(WebView webView, String function, Object... args) {
        if (args == null) {
            // An explicit null array becomes one null argument, so the call reads f(null); passing
            // no arguments gives f().
            args = new Object[]{null};
        }
        StringBuilder script = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                script.append(',');
            }
            // Strings are quoted and escaped by JSONObject.quote, and anything else uses its
            // toString, so a JSONObject becomes a JSON literal and null becomes null. Example: "f"
            // with "a" and 1 gives f("a",1).
            script.append(args[i] instanceof String ? JSONObject.quote((String) args[i]) : String.valueOf(args[i]));
        }
        String js = script.append(')').toString();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(js, null);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> webView.evaluateJavascript(js, null));
        }
    }
}
