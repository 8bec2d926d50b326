/*
 * Singleton encoder for an object with fields detectorOptions, errorCode and durationMs. Its
 * static block builds a descriptor for each, with protobuf tags 1, 2 and 3, but keeps none of
 * them. encode runs the Preconditions2 check on the object and casts the context to
 * EncoderContext, and neither step writes anything.
 */
package unnamed;

public final class DetectorOptionsEncoder implements ObjectEncoder {
    public static final DetectorOptionsEncoder INSTANCE = new DetectorOptionsEncoder();

    static {
        FieldDescriptor.Builder detectorOptions = FieldDescriptor.builder("detectorOptions");
        ProtobufTagBuilder builder = new ProtobufTagBuilder();
        builder.tag(1);
        detectorOptions.withProperty(builder.build()).build();
        FieldDescriptor.Builder errorCode = FieldDescriptor.builder("errorCode");
        ProtobufTagBuilder builder2 = new ProtobufTagBuilder();
        builder2.tag(2);
        errorCode.withProperty(builder2.build()).build();
        FieldDescriptor.Builder durationMs = FieldDescriptor.builder("durationMs");
        ProtobufTagBuilder builder3 = new ProtobufTagBuilder();
        builder3.tag(3);
        durationMs.withProperty(builder3.build()).build();
    }

    @Override
    public final void encode(Object obj, Object context) {
        Preconditions2.check(obj);
        // The cast throws ClassCastException first when the context is of another type.
        EncoderContext encoderContext = (EncoderContext) context;
        // This encoder writes no fields and always fails.
        throw null;
    }
}
