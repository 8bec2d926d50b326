/*
 * Holds five string fields and two nested MetadataMessage values behind getters, plus one shared
 * default instance that is created and registered with BaseMessage when the class loads.
 * BaseMessage reaches the class through dynamicMethod, which maps an operation number to a fresh
 * instance, a builder, the default instance or message-layout info.
 */
package unnamed;

public final class BarcodeOptions extends BaseMessage implements ReadableMessage {
    private static final BarcodeOptions DEFAULT_INSTANCE;
    private int bitField0;
    private String label_ = "";
    private String format_ = "";
    private String source_ = "";
    private String version_ = "";
    private String description_ = "";
    private MetadataMessage options_;
    private MetadataMessage metadata_;

    static {
        // The static initializer registers the default, so it exists before any caller can ask for
        // it.
        DEFAULT_INSTANCE = new BarcodeOptions();
        BaseMessage.registerDefault(BarcodeOptions.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(int operation, Object arg0, Object arg1) {
        // Operations shift to zero-based indexes: operation 4 gives index 3 and a fresh instance,
        // 6 gives index 5 and the shared default, 3 gives index 2 and the layout info built from
        // eight empty entries, and 2, 0 or anything above 6 falls through to null.
        int index = operation - 1;
        if (index == 0) return (byte) 1;
        if (index != 2) {
            if (index == 3) return new BarcodeOptions();
            if (index != 4) {
                if (index != 5) return null;
                return DEFAULT_INSTANCE;
            }
            return new DefaultBuilder(null);
        }
        Object[] defaultTypes = new Object[]{"", "", "", "", "", "", "", ""};
        return BaseMessage.newMessageInfo(DEFAULT_INSTANCE, "", defaultTypes);
    }

    public final MetadataMessage getOptions() {
        MetadataMessage options = this.options_;
        // An unset nested message reads as MetadataMessage's default instance, so this getter and
        // getMetadata never return null.
        return options == null ? MetadataMessage.getDefaultInstance() : options;
    }

    public final MetadataMessage getMetadata() {
        MetadataMessage metadata = this.metadata_;
        return metadata == null ? MetadataMessage.getDefaultInstance() : metadata;
    }

    public final String getFormat() {
        return this.format_;
    }

    public final String getSource() {
        return this.source_;
    }

    public final String getVersion() {
        return this.version_;
    }

    public final String getDescription() {
        return this.description_;
    }

    public final String getLabel() {
        return this.label_;
    }

    public static BarcodeOptions getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public static BarcodeOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
