/*
 * Rebuilds a zzbv from a parcel by walking its tagged fields up to the object's end position,
 * keeping field 1 as a float array and skipping every other field.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzbv;

public final class FloatArrayCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelFieldReader.readObjectHeader(parcel);
        float[] values = null;
        // If field 1 never appears, values stays null for the constructor. If it appears twice,
        // the later read wins.
        while (parcel.dataPosition() < end) {
            int header = ParcelFieldReader.readHeader(parcel);
            if (ParcelFieldReader.getFieldId(header) != 1) {
                ParcelFieldReader.skipField(parcel, header);
            } else {
                values = ParcelFieldReader.readFloatArray(parcel, header);
            }
        }
        ParcelFieldReader.ensureAtEnd(parcel, end);
        return new zzbv(values);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new zzbv[size];
    }
}
