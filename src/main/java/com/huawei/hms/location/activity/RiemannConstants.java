/*
 * Constants for the location activity-recognition kit: the name and storage directory of a model
 * file, the request path and service tags used to fetch its download URL, and preference keys for
 * its file name, save time and version.
 */
package com.huawei.hms.location.activity;

import com.huawei.hms.location.activity.util.Un7zUtil;

import java.io.File;

import unnamed.ContextHolder;

public class RiemannConstants {
    public static final String KIT_NAME = "Location";

    public static final String LOCATION_ACTIVITY_KIT = "Location-ACTIVITY-";

    public static final String MODEL_FILE_NAME = "Ml_Location.net";

    /**
     * Computed once at class load from the context held by ContextHolder, ending in a separator so
     * a name such as MODEL_FILE_NAME can be appended directly.
     */
    public static final String MODEL_FILE_PATH = Un7zUtil.getFilePath(ContextHolder.getContext()) + File.separator;

    /**
     * Seven days in milliseconds: 7 * 24 * 3600 = 604800, then times 1000L gives 604,800,000 as a
     * long.
     */
    public static final long MODEL_SPECIFY_INTERVAL = 7 * 24 * 3600 * 1000L;

    public static final String REQUEST_DOWNLOAD_FILE = "/location/v1/getFileDownloadUrl";

    public static final String SERVICE_TYPE = "activitityRecognition";

    public static final String SP_MODEL_FILE_NAME = "spModelFileName";

    public static final String SP_MODEL_LAST_SAVE_TIME = "spModelLastTime";

    public static final String SP_MODEL_VERSION_NUM = "spModelVersionNum";

    public static final String SPLIT = "-";

    public static final String SUB_TYPE = "01";

}
