/*
 * Singleton encoder for a record of four fields: inferenceCommonLogEvent, imageInfo, errorCode and
 * params. Its static block builds descriptors with protobuf tags 1 to 4, in that order, and stores
 * none of them. encode runs the Preconditions2 check on the object and then casts the context to
 * EncoderContext; neither step writes data.
 */
package unnamed;

public final class ImageInfoEncoder implements ObjectEncoder {
    public static final ImageInfoEncoder INSTANCE = new ImageInfoEncoder();

    static {
        // Each descriptor is named, given its tag through a fresh ProtobufTagBuilder and built,
        // and the built result is dropped.
        FieldDescriptor.Builder inferenceCommonLogEvent = FieldDescriptor.builder("inferenceCommonLogEvent");
        ProtobufTagBuilder builder = new ProtobufTagBuilder();
        builder.tag(1);
        inferenceCommonLogEvent.withProperty(builder.build()).build();
        FieldDescriptor.Builder imageInfo = FieldDescriptor.builder("imageInfo");
        ProtobufTagBuilder builder2 = new ProtobufTagBuilder();
        builder2.tag(2);
        imageInfo.withProperty(builder2.build()).build();
        FieldDescriptor.Builder errorCode = FieldDescriptor.builder("errorCode");
        ProtobufTagBuilder builder3 = new ProtobufTagBuilder();
        builder3.tag(3);
        errorCode.withProperty(builder3.build()).build();
        FieldDescriptor.Builder params = FieldDescriptor.builder("params");
        ProtobufTagBuilder builder4 = new ProtobufTagBuilder();
        builder4.tag(4);
        params.withProperty(builder4.build()).build();
    }

    @Override
    public final void encode(Object object, Object context) {
        Preconditions2.check(object);
        EncoderContext encoderContext = (EncoderContext) context;
        // This encoder writes no fields and always fails.
        throw null;
    }
}
