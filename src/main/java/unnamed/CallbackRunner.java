/*
 * Runs the holder's callback, if one is set, while holding the holder's lock.
 */
package unnamed;

public final class CallbackRunner implements Runnable {

    public final CallbackHolder holder;

    public CallbackRunner(CallbackHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        // The null check and the call happen under one lock, so code that clears the callback
        // under that same lock cannot slip in between them.
        synchronized (CallbackHolder.getLock(this.holder)) {
            if (CallbackHolder.getCallback(this.holder) != null) {
                CallbackHolder.getCallback(this.holder).invoke();
            }
        }
    }
}
