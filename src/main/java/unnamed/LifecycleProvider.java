/*
 * Declares one getter returning an androidx.lifecycle.g instance.
 */
package unnamed;

public interface LifecycleProvider {
    androidx.lifecycle.g getLifecycle();
}
