/*
 * A single static call turns a code's text into a map from numeric tag to value string, reading
 * fields left to right until the text runs out.
 */
package unnamed;

import java.util.HashMap;

/**
 * Splits the text of a payment QR code into its fields, laid out as in EMV merchant QR codes: a
 * two-digit tag, a two-digit length, then that many characters of value. A template field's value
 * is parsed the same way. Text that breaks the layout throws.
 */
public final class QrDataParser {
    private QrDataParser() {
    }

    public static HashMap<Integer, String> parse(String data) {
        HashMap<Integer, String> fields = new HashMap<>();
        int pos = 0;
        // Empty text skips the loop and gives an empty map.
        while (pos < data.length()) {
            // For example, "0003PAY" gives tag 0 with length 3, stores "PAY" and moves pos from 0
            // to 7. Two decimal digits cap a value at 99 characters.
            int tag = Integer.parseInt(data.substring(pos, pos + 2));
            int length = Integer.parseInt(data.substring(pos + 2, pos + 4));
            // A repeated tag overwrites the earlier one, so only its last value is kept.
            fields.put(tag, data.substring(pos + 4, pos + 4 + length));
            pos += 4 + length;
        }
        return fields;
    }
}
