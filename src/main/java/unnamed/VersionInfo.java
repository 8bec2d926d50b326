/*
 * Immutable holder of a version's name, path and enabled flag, set once in the constructor and
 * read through getters.
 */
package unnamed;

public final class VersionInfo {
   public final String name;
   public final String path;
   public final boolean enabled;

   public VersionInfo(String name, String path, boolean local, int index, boolean enabled) {
      this.name = name;
      this.path = path;
      this.enabled = enabled;
   }

   public final String getName() {
      return this.name;
   }

   public final String getPath() {
      return this.path;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }
}
