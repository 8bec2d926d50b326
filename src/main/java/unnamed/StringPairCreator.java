/*
 * Rebuilds a two-string zzxz from a parcel in the safe-parcel layout and creates typed arrays of
 * it.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.mlkit_vision_barcode.zzxz;

public final class StringPairCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Returns the position where this object's data ends; the loop reads fields until it
        // reaches that position.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String first = null;
        String second = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            // Fields 1 and 2 fill the two strings in whatever order they appear, and other ids are
            // skipped. A field that never appears leaves its string null.
            if (fieldId == 1) {
                first = SafeParcelReader.createString(parcel, header);
                continue;
            }
            if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
                continue;
            }
            second = SafeParcelReader.createString(parcel, header);
        }
        // Checks that reading stopped exactly at the end position.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzxz(first, second);
    }

    @Override
    public final Object[] newArray(int n) {
        return new zzxz[n];
    }
}
