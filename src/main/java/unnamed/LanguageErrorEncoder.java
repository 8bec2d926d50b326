/*
 * Encoder singleton with a static initializer that builds descriptors for the language and
 * errorCode fields, tagged 1 and 2.
 */
package unnamed;

public final class LanguageErrorEncoder implements ValueEncoder {
    public static final LanguageErrorEncoder INSTANCE = new LanguageErrorEncoder();

    static {
        EncodedField.Builder languageBuilder = EncodedField.builder("language");
        FieldTagBuilder fieldTagBuilder = new FieldTagBuilder();
        fieldTagBuilder.tag(1);
        languageBuilder.withProperty(fieldTagBuilder.build()).build();
        EncodedField.Builder errorCodeBuilder = EncodedField.builder("errorCode");
        FieldTagBuilder fieldTagBuilder2 = new FieldTagBuilder();
        fieldTagBuilder2.tag(2);
        errorCodeBuilder.withProperty(fieldTagBuilder2.build()).build();
    }

    /**
     * The value goes through ObjectChecks.check, then target is cast to EncoderContext. Any other
     * target type fails with ClassCastException.
     */
    @Override // unnamed.ValueEncoder
    public final void encode(Object value, Object target) {
        ObjectChecks.check(value);
        EncoderContext context = (EncoderContext) target;
        throw null;
    }
}
