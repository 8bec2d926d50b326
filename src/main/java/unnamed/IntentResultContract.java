/*
 * Passes the intent through unchanged and returns the data intent even on cancel, so callers must
 * handle a null result themselves.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

/** Starts the given intent; the result is the returned data intent, whatever the result code. */
public class IntentResultContract extends ActivityResultContract<Intent, Intent> {
    @Override
    public Intent createIntent(Context context, Intent input) {
        return input;
    }

    @Override
    public Intent parseResult(int resultCode, Intent intent) {
        return intent;
    }
}
