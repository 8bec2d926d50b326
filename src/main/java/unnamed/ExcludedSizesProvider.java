/*
 * Looks up the device quirk that lists camera output sizes to exclude for one camera id and image
 * format.
 */
package unnamed;

import androidx.camera.camera2.internal.compat.quirk.ExcludedSupportedSizesQuirk;

import java.util.ArrayList;
import java.util.List;

public class ExcludedSizesProvider {
    public final String cameraId;

    public ExcludedSizesProvider(String cameraId) {
        this.cameraId = cameraId;
    }

    public List getExcludedSizes(int format) {
        ExcludedSupportedSizesQuirk quirk = DeviceQuirks.get(ExcludedSupportedSizesQuirk.class);
        // Devices without the quirk get a fresh empty list rather than null.
        return quirk == null ? new ArrayList<>() : quirk.getExcludedSizes(cameraId, format);
    }

}
