/*
 * Singleton encoder for a record with fields inferenceCommonLogEvent, options,
 * identifyLanguageResult and identifyPossibleLanguagesResult. Its static block builds descriptors
 * with protobuf tags 1 to 4, in that order, and discards each one. encode runs the Preconditions2
 * check on the object and casts the context to EncoderContext without writing any field.
 */
package unnamed;

public final class LanguageIdentifyEncoder implements ObjectEncoder {
    public static final LanguageIdentifyEncoder INSTANCE = new LanguageIdentifyEncoder();

    static {
        FieldDescriptor.Builder inferenceCommonLogEvent = FieldDescriptor.builder("inferenceCommonLogEvent");
        ProtobufTagBuilder builder = new ProtobufTagBuilder();
        builder.tag(1);
        inferenceCommonLogEvent.withProperty(builder.build()).build();
        FieldDescriptor.Builder options = FieldDescriptor.builder("options");
        ProtobufTagBuilder builder2 = new ProtobufTagBuilder();
        builder2.tag(2);
        options.withProperty(builder2.build()).build();
        FieldDescriptor.Builder identifyLanguageResult = FieldDescriptor.builder("identifyLanguageResult");
        ProtobufTagBuilder builder3 = new ProtobufTagBuilder();
        builder3.tag(3);
        identifyLanguageResult.withProperty(builder3.build()).build();
        FieldDescriptor.Builder identifyPossibleLanguagesResult = FieldDescriptor.builder("identifyPossibleLanguagesResult");
        ProtobufTagBuilder builder4 = new ProtobufTagBuilder();
        builder4.tag(4);
        identifyPossibleLanguagesResult.withProperty(builder4.build()).build();
    }

    @Override
    public final void encode(Object object, Object context) {
        Preconditions2.check(object);
        // The cast fails with ClassCastException for any context that is not an EncoderContext.
        EncoderContext encoderContext = (EncoderContext) context;
        // This encoder writes no fields and always fails.
        throw null;
    }
}
