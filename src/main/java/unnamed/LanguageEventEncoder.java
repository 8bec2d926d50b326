/*
 * Builds one protobuf field descriptor, identifiedLanguage with tag 1, and exposes a shared
 * INSTANCE as an ObjectEncoder.
 */
package unnamed;

public final class LanguageEventEncoder implements ObjectEncoder {

  public static final LanguageEventEncoder INSTANCE = new LanguageEventEncoder();

  static {
    FieldDescriptor.Builder identifiedLanguageBuilder = FieldDescriptor.builder("identifiedLanguage");
    ProtoTagBuilder identifiedLanguageTag = new ProtoTagBuilder();
    identifiedLanguageTag.setTag(1);
    identifiedLanguageBuilder.withProperty(identifiedLanguageTag.build()).build();
  }

  @Override
  public final void encode(Object value, Object context) {
    // A null value is rejected before the context cast.
    Preconditions2.checkNotNull(value);
    EncoderContext ctx = (EncoderContext) context;
    throw null;
  }
}
