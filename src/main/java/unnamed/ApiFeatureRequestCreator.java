/*
 * Rebuilds an ApiFeatureRequest from a parcel. It reads the object header to get the position
 * where the object ends, then reads tagged fields until that position: field 1 is the feature
 * list, 2 the boolean, and 3 and 4 the two strings.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;

import java.util.ArrayList;

public final class ApiFeatureRequestCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int l = SafeParcelReader.validateObjectHeader(parcel);
    ArrayList featureList = null;
    String optionalDeferredModuleNames = null;
    boolean useFallbackSplitInstall = false;
    String callerTag = null;
    while (parcel.dataPosition() < l) {
      int i = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(i)) {
        case 1:
          featureList = SafeParcelReader.createTypedList(parcel, i, Feature.CREATOR);
          break;
        case 2:
          useFallbackSplitInstall = SafeParcelReader.readBoolean(parcel, i);
          break;
        case 3:
          callerTag = SafeParcelReader.createString(parcel, i);
          break;
        case 4:
          optionalDeferredModuleNames = SafeParcelReader.createString(parcel, i);
          break;
        default:
          // Unknown field ids are skipped, not rejected, so extra fields still decode; absent
          // fields keep the null or false defaults above.
          SafeParcelReader.skipUnknownField(parcel, i);
          break;
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, l);
    // The constructor order differs from the field ids: the boolean from field 2 comes second, and
    // field 4 comes last.
    return new ApiFeatureRequest(featureList, useFallbackSplitInstall, callerTag, optionalDeferredModuleNames);
  }

  @Override
  public final Object[] newArray(int i) {
    return new ApiFeatureRequest[i];
  }
}
