package unnamed;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/** Compatibility class for {@link android.hardware.camera2.CameraCharacteristics}. */
public class CameraCharacteristicsCompat {
  public final CharacteristicsReader reader;
  public final Map valueCache;
  public StreamConfigurations streamConfigurationMap;
  public final String cameraId;

  public interface CharacteristicsReader {
    Object read(CameraCharacteristics.Key key);
  }

  public CameraCharacteristicsCompat(CameraCharacteristics characteristics, String id) {
    valueCache = new HashMap<>();
    streamConfigurationMap = null;
    // build different implementation depending on the api version
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      reader = new CharacteristicsReaderApi28(characteristics);
    } else {
      reader = new CharacteristicsReaderBase(characteristics);
    }
    cameraId = id;
  }

  /** Construct a compat camera characteristics based on the input platform camera characteristics */
  public static CameraCharacteristicsCompat create(
      CameraCharacteristics characteristics, String id) {
    return new CameraCharacteristicsCompat(characteristics, id);
  }

  /** Gets the associated value of a characteristics key. */
  public Object get(CameraCharacteristics.Key key) {
    // The sensor orientation is always read directly, never from the cache.
    if (isSensorOrientationKey(key)) {
      return reader.read(key);
    }

    Object cachedValue;
    synchronized (this) {
      cachedValue = valueCache.get(key);
      if (cachedValue == null) {
        cachedValue = reader.read(key);
        if (cachedValue != null) {
          valueCache.put(key, cachedValue);
        }
      }
    }

    return cachedValue;
  }

  /**
   * Gets the {@link StreamConfigurations} associated with the camera device.
   *
   * @throws IllegalArgumentException if the StreamConfigurationMap is null or cannot be read
   */
  public StreamConfigurations getStreamConfigurationMap() {
    if (streamConfigurationMap == null) {
      StreamConfigurationMap map;
      try {
        map = (StreamConfigurationMap) get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
      } catch (NullPointerException npe) {
        throw new IllegalArgumentException(npe.getMessage());
      } catch (AssertionError ae) {
        throw new IllegalArgumentException(ae.getMessage());
      }
      if (map == null) {
        throw new IllegalArgumentException("StreamConfigurationMap is null!");
      }
      streamConfigurationMap =
          StreamConfigurations.wrap(map, new OutputSizeCorrector(cameraId));
    }

    return streamConfigurationMap;
  }

  public final boolean isSensorOrientationKey(CameraCharacteristics.Key key) {
    return key.equals(CameraCharacteristics.SENSOR_ORIENTATION);
  }

  /**
   * Returns whether CONTROL_AVAILABLE_SETTINGS_OVERRIDES contains the value 1. Always false below
   * API level 34.
   */
  public boolean supportsSettingsOverride() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      int[] availableSettings =
          (int[]) reader.read(CameraCharacteristics.CONTROL_AVAILABLE_SETTINGS_OVERRIDES);
      if (availableSettings != null) {
        for (int setting : availableSettings) {
          if (setting == CameraCharacteristics.CONTROL_SETTINGS_OVERRIDE_ZOOM) {
            return true;
          }
        }
      }
    }
    return false;
  }
}
