/*
 * Declares three field descriptors for encoding an ML log event: inferenceCommonLogEvent,
 * imageInfo and detectorOptions, with tags 1, 2 and 3. The descriptors are built once in the
 * static initializer and shared through the INSTANCE singleton.
 */
package unnamed;

public final class MlLogEventEncoder implements EventEncoder {
    /**
     * The singleton holds no state; all configuration lives in the static descriptors.
     */
    public static final MlLogEventEncoder INSTANCE = new MlLogEventEncoder();
    public static final EncoderConfig inferenceCommonLogEventDescriptor;
    public static final EncoderConfig imageInfoDescriptor;
    public static final EncoderConfig detectorOptionsDescriptor;

    @Override
    public final void encode(Object obj, Object objectEncoderContext) {
        Checks.check(obj);
        EncoderContext encoderContext = (EncoderContext) objectEncoderContext;
        throw null;
    }

    static {
        // Each field repeats the same steps: start a builder with the field name, build a property
        // carrying the tag, then attach it. A new field would repeat these steps with the next
        // unused tag, 4.
        EncoderConfig.Builder inferenceBuilder = EncoderConfig.builder("inferenceCommonLogEvent");
        ConfigBuilder configBuilder = new ConfigBuilder();
        configBuilder.setTag(1);
        inferenceCommonLogEventDescriptor = inferenceBuilder.withProperty(configBuilder.build()).build();
        EncoderConfig.Builder imageInfoBuilder = EncoderConfig.builder("imageInfo");
        ConfigBuilder configBuilder2 = new ConfigBuilder();
        configBuilder2.setTag(2);
        imageInfoDescriptor = imageInfoBuilder.withProperty(configBuilder2.build()).build();
        EncoderConfig.Builder detectorOptionsBuilder = EncoderConfig.builder("detectorOptions");
        ConfigBuilder configBuilder3 = new ConfigBuilder();
        configBuilder3.setTag(3);
        detectorOptionsDescriptor = detectorOptionsBuilder.withProperty(configBuilder3.build()).build();
    }
}
