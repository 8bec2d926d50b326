/*
 * Builds protobuf field descriptors for options with tag 1, errorCode with tag 2 and durationMs
 * with tag 3, and exposes one shared INSTANCE as an ObjectEncoder.
 */
package unnamed;

public final class ErrorEventEncoder implements ObjectEncoder {

  public static final ErrorEventEncoder INSTANCE = new ErrorEventEncoder();

  static {
    // The tag order differs from DurationEventEncoder, where durationMs is tag 1, so each
    // encoder's numbering stands alone.
    FieldDescriptor.Builder optionsBuilder = FieldDescriptor.builder("options");
    ProtoTagBuilder optionsTag = new ProtoTagBuilder();
    optionsTag.setTag(1);
    optionsBuilder.withProperty(optionsTag.build()).build();
    FieldDescriptor.Builder errorCodeBuilder = FieldDescriptor.builder("errorCode");
    ProtoTagBuilder errorCodeTag = new ProtoTagBuilder();
    errorCodeTag.setTag(2);
    errorCodeBuilder.withProperty(errorCodeTag.build()).build();
    FieldDescriptor.Builder durationMsBuilder = FieldDescriptor.builder("durationMs");
    ProtoTagBuilder durationMsTag = new ProtoTagBuilder();
    durationMsTag.setTag(3);
    durationMsBuilder.withProperty(durationMsTag.build()).build();
  }

  @Override
  public final void encode(Object value, Object context) {
    // Rejects a null value before the context cast.
    Preconditions2.checkNotNull(value);
    EncoderContext ctx = (EncoderContext) context;
    throw null;
  }
}
