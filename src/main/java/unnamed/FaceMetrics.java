/*
 * An immutable lite message that holds an int and two doubles, with one shared default instance
 * registered with LiteMessageBase when the class loads. dynamicMethod dispatches on an integer
 * code: 1 returns the memoized byte, 3 builds message info from the default instance, 4 and 5
 * create a fresh message or builder, and 6 returns the default. Only two of the fields are
 * exposed, by the getters.
 */
package unnamed;

public final class FaceMetrics extends LiteMessageBase implements LiteMessageLike {

    private static final FaceMetrics defaultInstance = new FaceMetrics();
    // zzd, zze and zzf are looked up by name through the message info
    private int zzd;
    private double zze;
    private double zzf;
    /**
     * Starts at 2 until the default branch of dynamicMethod sets it to 0 or 1, and case 1 returns
     * it unchanged.
     */
    private byte memoizedIsInitialized = 2;

    static {
        LiteMessageBase.registerDefaultInstance(FaceMetrics.class, defaultInstance);
    }

    public static FaceMetrics getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * Returns the same shared object as getDefaultInstance, not a new empty message.
     */
    public static FaceMetrics getEmptyInstance() {
        return defaultInstance;
    }

    @Override
    public final Object dynamicMethod(
            int method, Object arg0, Object arg1) {
        switch (method) {
            case 1:
                return memoizedIsInitialized;
            case 3: {
                Object[] objects = {"", "", ""};
                return LiteMessageBase.newMessageInfo(defaultInstance, "", objects);
            }
            case 4:
                return new FaceMetrics();
            case 5:
                return new FaceMetricsBuilder(null);
            case 6:
                return defaultInstance;
            default:
                // Any unlisted code, including 2, stores 0 when arg0 is null and 1 otherwise, then
                // returns null.
                memoizedIsInitialized = arg0 == null ? (byte) 0 : (byte) 1;
                return null;
        }
    }

    public final double getThreshold() {
        return zze;
    }

    public final double getConfidence() {
        return zzf;
    }
}
