/*
 * Thin StreamConfigurationMap wrapper that answers output sizes for a format code.
 */
package unnamed;

import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

public class StreamSizeMap
extends StreamConfigurationMapWrapper {

    public StreamSizeMap(StreamConfigurationMap streamConfigurationMap) {
        super(streamConfigurationMap);
    }

    @Override
    public Size[] getOutputSizes(int n) {
        // The platform map returns null for a format it does not support.
        return this.streamConfigurationMap.getOutputSizes(n);
    }
}
