/*
 * Registers protobuf field descriptors for detectorOptions with tag 1 and errorCode with tag 2,
 * and exposes one shared instance as an ObjectEncoder.
 */
package unnamed;

public final class DetectorEventEncoder implements ObjectEncoder {

  public static final DetectorEventEncoder INSTANCE = new DetectorEventEncoder();

  static {
    FieldDescriptor.Builder detectorOptionsBuilder = FieldDescriptor.builder("detectorOptions");
    ProtoTagBuilder detectorOptionsTag = new ProtoTagBuilder();
    detectorOptionsTag.setTag(1);
    detectorOptionsBuilder.withProperty(detectorOptionsTag.build()).build();
    FieldDescriptor.Builder errorCodeBuilder = FieldDescriptor.builder("errorCode");
    ProtoTagBuilder errorCodeTag = new ProtoTagBuilder();
    errorCodeTag.setTag(2);
    errorCodeBuilder.withProperty(errorCodeTag.build()).build();
  }

  @Override
  public final void encode(Object value, Object context) {
    // A null value is rejected by checkNotNull before the context is cast, and a context of any
    // other type throws ClassCastException.
    Preconditions2.checkNotNull(value);
    EncoderContext ctx = (EncoderContext) context;
    throw null;
  }
}
