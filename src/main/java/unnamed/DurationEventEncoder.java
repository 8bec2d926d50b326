/*
 * Builds protobuf field descriptors for durationMs, errorCode, options and pageCount with tags 1
 * through 4 in that order, and exposes a single shared INSTANCE as an ObjectEncoder.
 */
package unnamed;

public final class DurationEventEncoder implements ObjectEncoder {

  public static final DurationEventEncoder INSTANCE = new DurationEventEncoder();

  static {
    // Each descriptor is built from its field name plus a ProtoTagBuilder property carrying the
    // tag number, and the tags must stay unique within this message.
    FieldDescriptor.Builder durationMsBuilder = FieldDescriptor.builder("durationMs");
    ProtoTagBuilder durationMsTag = new ProtoTagBuilder();
    durationMsTag.setTag(1);
    durationMsBuilder.withProperty(durationMsTag.build()).build();
    FieldDescriptor.Builder errorCodeBuilder = FieldDescriptor.builder("errorCode");
    ProtoTagBuilder errorCodeTag = new ProtoTagBuilder();
    errorCodeTag.setTag(2);
    errorCodeBuilder.withProperty(errorCodeTag.build()).build();
    FieldDescriptor.Builder optionsBuilder = FieldDescriptor.builder("options");
    ProtoTagBuilder optionsTag = new ProtoTagBuilder();
    optionsTag.setTag(3);
    optionsBuilder.withProperty(optionsTag.build()).build();
    FieldDescriptor.Builder pageCountBuilder = FieldDescriptor.builder("pageCount");
    ProtoTagBuilder pageCountTag = new ProtoTagBuilder();
    pageCountTag.setTag(4);
    pageCountBuilder.withProperty(pageCountTag.build()).build();
  }

  @Override
  public final void encode(Object value, Object context) {
    // A null value fails checkNotNull first, and a context that is not an EncoderContext fails at
    // the cast.
    Preconditions2.checkNotNull(value);
    EncoderContext ctx = (EncoderContext) context;
    throw null;
  }
}
