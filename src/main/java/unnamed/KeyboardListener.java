/*
 * Receives true when the soft keyboard appears and false when it hides.
 */
package unnamed;

public interface KeyboardListener {
    void onKeyboardShown(boolean shown);
}
