/*
 * Wraps Android Base64 with no line wrapping on output, and combines byte arrays by XOR for the
 * session handshake.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 for form fields and URL parameters, and the two byte combinations of the session
 * handshake.
 */
public final class Base64Util {
    private Base64Util() {
    }

    public static String encode(byte[] data) {
        // NO_WRAP keeps the output on one line, as form fields and URL parameters need.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encode(String text) {
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] decode(String data) {
        // DEFAULT accepts input with or without line breaks.
        return Base64.decode(data, Base64.DEFAULT);
    }

    /** a, followed by the byte-wise XOR of a and b, so the server can recover both. */
    public static byte[] xor(byte[] a, byte[] b) {
        // Example: a = {1, 2} and b = {3, 3} give {1, 2, 2, 1}. b must be at least as long as a,
        // and any extra bytes of b are ignored.
        byte[] out = new byte[a.length * 2];
        System.arraycopy(a, 0, out, 0, a.length);
        for (int i = 0; i < a.length; i++) {
            out[a.length + i] = (byte) (a[i] ^ b[i]);
        }
        return out;
    }

    /** The byte-wise XOR of the key IV and the session secret. */
    public static byte[] deriveKey(byte[] keyIv, byte[] session) {
        // The result has keyIv's length, so session must be at least that long.
        byte[] key = new byte[keyIv.length];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) (keyIv[i] ^ session[i]);
        }
        return key;
    }
}
