/*
 * Singleton encoder for one errorCode field with protobuf tag 1. The descriptor built in the
 * static block is kept nowhere, and encode only checks the object and casts the context to
 * EncoderContext.
 */
package unnamed;

public final class ErrorCodeEncoder implements ObjectEncoder {
    public static final ErrorCodeEncoder INSTANCE = new ErrorCodeEncoder();

    static {
        FieldDescriptor.Builder errorCode = FieldDescriptor.builder("errorCode");
        ProtobufTagBuilder builder = new ProtobufTagBuilder();
        builder.tag(1);
        errorCode.withProperty(builder.build()).build();
    }

    @Override
    public final void encode(Object object, Object context) {
        Preconditions2.check(object);
        EncoderContext encoderContext = (EncoderContext) context;
        // This encoder writes no fields and always fails.
        throw null;
    }
}
