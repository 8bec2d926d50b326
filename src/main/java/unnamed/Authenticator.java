/*
 * Defines a hook that turns a route and a response into a follow-up request, or null when there is
 * none. NONE always returns null after a non-null check on the response. DEFAULT is a
 * DefaultAuthenticator instance.
 */
package unnamed;

import java.io.IOException;

public interface Authenticator {

  Companion COMPANION = Companion.INSTANCE;

  Authenticator NONE = new Companion.NoOpAuthenticator();

  Authenticator DEFAULT = new DefaultAuthenticator(null, 1, null);

  Request authenticate(Route route, Response response) throws IOException;

  final class Companion {

    public static final Companion INSTANCE = new Companion();

    public static final class NoOpAuthenticator implements Authenticator {
      @Override
      public Request authenticate(Route route, Response response) {
        Intrinsics.checkNotNullParameter(response, "response");
        return null;
      }
    }
  }
}
