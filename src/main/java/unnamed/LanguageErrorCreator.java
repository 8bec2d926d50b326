/*
 * Rebuilds a zzaw from a parcel, reading string fields 1 and 2 into the constructor's first and
 * second arguments and skipping any other field id.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzaw;

public final class LanguageErrorCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelFieldReader.readObjectHeader(parcel);
        String first = null;
        String second = null;
        // Fields may arrive in any order because each header names its id. A field that never
        // appears stays null, and a repeated id keeps its last value.
        while (parcel.dataPosition() < end) {
            int header = ParcelFieldReader.readHeader(parcel);
            int fieldId = ParcelFieldReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    ParcelFieldReader.skipField(parcel, header);
                } else {
                    second = ParcelFieldReader.readString(parcel, header);
                }
            } else {
                first = ParcelFieldReader.readString(parcel, header);
            }
        }
        ParcelFieldReader.ensureAtEnd(parcel, end);
        return new zzaw(first, second);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new zzaw[size];
    }
}
