// Stand-in for OpenCV's Android loader (the Android part of OpenCV can't run on this JVM): it
// loads the native library that the openpnp OpenCV build bundles for the host machine.
package org.opencv.android;

public class OpenCVLoader {
    public static boolean initLocal() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
