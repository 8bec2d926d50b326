/*
 * Client-side Binder proxy for the remote barcode scanner service. Each call takes a parcel from
 * the base class, sends it under a fixed transaction code and, for scanning, unpacks the reply
 * into a typed list.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.mlkit_vision_barcode.zzyb;
import com.google.android.gms.internal.mlkit_vision_barcode.zzyu;

import java.util.ArrayList;
import java.util.List;

/** IInterface proxy for the barcode scanner AIDL */
public final class BarcodeScannerProxy extends BinderProxy implements IInterface {

    public BarcodeScannerProxy(IBinder iBinder) {
        super(iBinder, "com.google.mlkit.vision.barcode.aidls.IBarcodeScanner");
    }

    /**
     * Codes 1, 2 and 3 must match the service's method numbering; these two calls send nothing
     * beyond what obtainParcel supplies.
     */
    public final void startScanning() throws RemoteException {
        this.transactVoid(1, this.obtainParcel());
    }

    public final void stopScanning() throws RemoteException {
        this.transactVoid(2, this.obtainParcel());
    }

    public final List scanBarcodes(ScanInput input, zzyu options) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        ParcelUtils.writeInterface(parcel, input);
        ParcelUtils.writeParcelable(parcel, options);
        // The service reads the input first and the options second. The reply is recycled once the
        // list is built, so callers only hold the created list.
        Parcel reply = this.transact(3, parcel);
        ArrayList results = reply.createTypedArrayList(zzyb.CREATOR);
        reply.recycle();
        return results;
    }
}
