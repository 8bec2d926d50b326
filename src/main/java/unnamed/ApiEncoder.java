/*
 * Singleton encoder whose static block builds a descriptor named "api" holding one property tagged
 * 1; encode passes the request to Intrinsics.checkNotNull and casts the content argument to
 * ObjectEncoderContext.
 */
package unnamed;

public final class ApiEncoder implements Encoder {
    public static final ApiEncoder INSTANCE = new ApiEncoder() ;
    public static final EncoderConfig DESCRIPTOR;

    static {
        EncoderConfig.Builder descriptorBuilder = EncoderConfig.builder("api");
        ConfigBuilder configBuilder = new ConfigBuilder();
        configBuilder.setTag(1);
        DESCRIPTOR = descriptorBuilder.addProperty(configBuilder.build()).build();
    }

    @Override
    public final void encode(Object requestData, Object content) {
        Intrinsics.checkNotNull(requestData);
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) content;
        throw null;
    }
}
