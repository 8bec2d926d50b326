/*
 * Encoder singleton for a benchmark configuration, with a static initializer that builds field
 * descriptors for name, stages and runMiniBenchmark.
 */
package unnamed;

public final class BenchmarkConfigEncoder implements ValueEncoder {
    public static final BenchmarkConfigEncoder INSTANCE = new BenchmarkConfigEncoder();

    static {
        // Each descriptor is built from the field name plus a tag property, numbered 1, 2 and 3 in
        // declaration order.
        EncodedField.Builder nameBuilder = EncodedField.builder("name");
        FieldTagBuilder fieldTagBuilder = new FieldTagBuilder();
        fieldTagBuilder.tag(1);
        nameBuilder.withProperty(fieldTagBuilder.build()).build();
        EncodedField.Builder stagesBuilder = EncodedField.builder("stages");
        FieldTagBuilder fieldTagBuilder2 = new FieldTagBuilder();
        fieldTagBuilder2.tag(2);
        stagesBuilder.withProperty(fieldTagBuilder2.build()).build();
        EncodedField.Builder runMiniBenchmarkBuilder = EncodedField.builder("runMiniBenchmark");
        FieldTagBuilder fieldTagBuilder3 = new FieldTagBuilder();
        fieldTagBuilder3.tag(3);
        runMiniBenchmarkBuilder.withProperty(fieldTagBuilder3.build()).build();
    }

    /**
     * The value first goes through ObjectChecks.check. The target must be an EncoderContext, or
     * the cast throws ClassCastException.
     */
    @Override // unnamed.ValueEncoder
    public final void encode(Object value, Object target) {
        ObjectChecks.check(value);
        EncoderContext context = (EncoderContext) target;
        throw null;
    }
}
