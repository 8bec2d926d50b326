/*
 * Builds a troubleshooting page link by appending the anchor as its fragment.
 */
package unnamed;

public abstract class TroubleshootingLinks {
  public static String troubleshootingUrl(String anchor) {
    return "https://github.com/google/gson/blob/main/Troubleshooting.md#" + anchor;
  }
}
