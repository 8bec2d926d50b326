/*
 * Encoder singleton whose static descriptor names the field optionsType and tags it with protobuf
 * field number 1.
 */
package unnamed;

public final class OptionsTypeEncoder implements ObjectEncoder {
  public static final OptionsTypeEncoder INSTANCE = new OptionsTypeEncoder();

  public static final FieldDescriptor DESCRIPTOR;

  static {
    // Built once when the class loads, so DESCRIPTOR is ready before any encode call.
    FieldDescriptor.Builder builder = FieldDescriptor.builder("optionsType");
    AtProtobuf annotation = new AtProtobuf();
    annotation.tag(1);
    DESCRIPTOR = builder.withProperty(annotation.build()).build();
  }

  @Override
  public final void encode(Object value, Object context) {
    TypeCheck.check(value);
    EncoderContext ctx = (EncoderContext) context;
    throw null;
  }
}
