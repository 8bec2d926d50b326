package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.mlkit_vision_barcode.zzxz;

public final class StringPairCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int n = SafeParcelReader.validateObjectHeader(parcel);
        String str = null;
        String str2 = null;
        while (parcel.dataPosition() < n) {
            int n2 = SafeParcelReader.readHeader(parcel);
            int i = SafeParcelReader.getFieldId(n2);
            if (i == 1) {
                str = SafeParcelReader.createString(parcel, n2);
                continue;
            }
            if (i != 2) {
                SafeParcelReader.skipUnknownField(parcel, n2);
                continue;
            }
            str2 = SafeParcelReader.createString(parcel, n2);
        }
        SafeParcelReader.ensureAtEnd(parcel, n);
        return new zzxz(str, str2);
    }

    @Override
    public final Object[] newArray(int n) {
        return new zzxz[n];
    }
}
