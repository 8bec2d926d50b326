/*
 * Linkable node whose no-arg constructor registers it with ThreadRegistry for the current thread;
 * UNBOUND skips that registration.
 */
package unnamed;

public final class ThreadAnchor {
  
  
  public static final ThreadAnchor UNBOUND = new ThreadAnchor(false);
  public volatile Thread owner;
  public volatile ThreadAnchor next;
  
  public ThreadAnchor(boolean unused) {}
  
  public ThreadAnchor() {
    ThreadRegistry.getInstance().putThread(this, Thread.currentThread());
  }
}
