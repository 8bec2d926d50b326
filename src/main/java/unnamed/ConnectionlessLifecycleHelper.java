/*
 * Keeps an ApiManager linked to an activity's lifecycle fragment. register finds or creates the
 * helper stored under the tag "ConnectionlessLifecycleHelper", adds the API key to its pending set
 * and hands the helper to the client. On the h and j callbacks the helper hands itself over again
 * while keys are pending, and k removes it. Connection failures and onDestroy are passed on to the
 * client.
 */
package unnamed;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.LifecycleCallback;

public final class ConnectionlessLifecycleHelper extends ResolvingLifecycleCallback {

  public final ApiKeySet pendingRequests = new ApiKeySet();
  public final ApiManager client;

  public ConnectionlessLifecycleHelper(LifecycleFragment fragment, ApiManager client, ApiAvailability apiAvailability) {
    super(fragment, apiAvailability);
    this.client = client;
    // Adding itself under the same tag that register looks up is what lets a later register on
    // this activity find and reuse this helper.
    this.a.addCallback("ConnectionlessLifecycleHelper", this);
  }

  /**
   * Register a connnectionless client to a fragment.
   *
   * @param activity The current activity.
   * @param client The connectionless client.
   * @param apiKey Key for the corresponding Api used in this client.
   */
  public static void register(Activity activity, ApiManager client, ApiKey apiKey) {
    LifecycleFragment fragment = LifecycleCallback.d(activity);
    ConnectionlessLifecycleHelper helper = (ConnectionlessLifecycleHelper) fragment
        .getCallbackOrNull("ConnectionlessLifecycleHelper", ConnectionlessLifecycleHelper.class);

    if (helper == null) {
      // A reused helper keeps the client it was built with; a later register only adds its key and
      // calls addHelper on the client it was given.
      helper = new ConnectionlessLifecycleHelper(fragment, client, ApiAvailability.getInstance());
    }

    ArgumentChecks.checkNotNull(apiKey, "ApiKey cannot be null");
    helper.pendingRequests.add(apiKey);
    client.addHelper(helper);
  }

  @Override
  public final void h() {
    super.h();
    drainPending();
  }

  @Override
  public final void j() {
    super.j();
    drainPending();
  }

  @Override
  public final void k() {
    super.k();
    client.removeHelper(this);
  }

  @Override
  public final void onConnectionFailed(ConnectionResult connectionResult, int apiAvailability) {
    client.onConnectionFailure(connectionResult, apiAvailability);
  }

  @Override
  public final void onDestroy() {
    client.onResolved();
  }

  public final ApiKeySet getPendingRequests() {
    return pendingRequests;
  }

  /** Hands this helper to the client when API keys are pending. */
  public final void drainPending() {
    // An empty set means no API key is waiting, so the client is not called.
    if (!pendingRequests.isEmpty()) {
      client.addHelper(this);
    }
  }
}
