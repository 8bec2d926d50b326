/*
 * Two AES cipher modes, each carrying a fixed integer code.
 */
package unnamed;

public enum AesMode {
    AES_CBC(0),
    AES_GCM(1);
    
    public int value;

    private AesMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
