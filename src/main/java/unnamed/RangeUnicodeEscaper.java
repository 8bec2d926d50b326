/*
 * Escapes code points as backslash-u sequences depending on whether they fall in a closed range;
 * code points above 0xFFFF are left to the subclass through escapeCodePoint.
 */
package unnamed;

import java.io.IOException;
import java.io.Writer;

public abstract class RangeUnicodeEscaper extends CharEscaper {
  public final int lowerBound;
  public final int upperBound;
  public final boolean inverted;
  
  public RangeUnicodeEscaper(int lowerBound, int upperBound, boolean inverted) {
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
    this.inverted = inverted;
  }
  
  @Override
  public boolean translate(int cp, Writer w) throws IOException {
    // Without inversion only code points outside the range are escaped; with inversion only those
    // inside it are. A false return means nothing was written. Example: cp 0xE9 outside a
    // non-inverted range writes backslash-u and then the four hex digits 0, 0, E, 9.
    if (inverted) {
      if (cp < lowerBound || cp > upperBound) {
        return false;
      }
    } else {
      if (cp >= lowerBound && cp <= upperBound) {
        return false;
      }
    }
    if (cp > 0xFFFF) {
      
      w.write(escapeCodePoint(cp));
    } else {
      w.write("\\u");
      w.write(HexDigits.DIGITS[(cp >>> 12) & 0xF]);
      w.write(HexDigits.DIGITS[(cp >>> 8) & 0xF]);
      w.write(HexDigits.DIGITS[(cp >>> 4) & 0xF]);
      w.write(HexDigits.DIGITS[cp & 0xF]);
    }
    return true;
  }

  public abstract String escapeCodePoint(int cp);
}
