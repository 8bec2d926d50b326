/*
 * Receives binder transactions under the scanner interface descriptor and maps codes 1 to 5 onto
 * the abstract init, close, detect, detectWithExtra and update methods that subclasses implement.
 * Each branch unparcels its arguments, calls the method, then writes the no-exception marker and
 * any result list.
 */
package unnamed;

import android.os.Parcel;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzbc;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzbe;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.zzcc;

import java.util.List;

public abstract class BarcodeScannerStub extends BinderStub implements RemoteBarcodeScanner {
    public BarcodeScannerStub() {
        super("com.google.mlkit.vision.barcode.aidls.IBarcodeScanner");
    }

    /**
     * Arguments are read in the order the caller wrote them: a strong binder, then the request,
     * then the extra object for code 4. finishReading runs before the implementation is called.
     * Any code outside 1 to 5 returns false and writes nothing to reply.
     */
    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            init();
            reply.writeNoException();
        } else if (code == 2) {
            close();
            reply.writeNoException();
        } else if (code == 3) {
            // asInterface turns the incoming binder into a WrappedObject, which detect receives
            // along with the request.
            WrappedObject wrapped = WrappedObject.Stub.asInterface(data.readStrongBinder());
            zzcc request = (zzcc) SafeParcelHelper.readTypedObject(data, zzcc.CREATOR);
            SafeParcelHelper.finishReading(data);
            List results = detect(wrapped, request);
            reply.writeNoException();
            reply.writeTypedList(results);
        } else if (code == 4) {
            WrappedObject wrapped = WrappedObject.Stub.asInterface(data.readStrongBinder());
            zzcc request = (zzcc) SafeParcelHelper.readTypedObject(data, zzcc.CREATOR);
            zzbc extra = (zzbc) SafeParcelHelper.readTypedObject(data, zzbc.CREATOR);
            SafeParcelHelper.finishReading(data);
            List results = detectWithExtra(wrapped, request, extra);
            reply.writeNoException();
            reply.writeTypedList(results);
        } else if (code != 5) {
            return false;
        } else {
            zzbe config = (zzbe) SafeParcelHelper.readTypedObject(data, zzbe.CREATOR);
            SafeParcelHelper.finishReading(data);
            update(config);
            reply.writeNoException();
        }
        return true;
    }
}
