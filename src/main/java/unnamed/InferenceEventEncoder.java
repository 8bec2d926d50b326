/*
 * Shared encoder for an inference event. Its static setup builds protobuf field descriptors for
 * logEventKey, eventCount and inferenceDurationStats with tags 1, 2 and 3, and encode checks its
 * data before it throws.
 */
package unnamed;

/** Encoder for handling inference events. */
public final class InferenceEventEncoder implements ObjectEncoder {
  /**
   * Has no fields, so one instance serves every caller.
   */
  public static final InferenceEventEncoder INSTANCE = new InferenceEventEncoder();

  // The field descriptors are built here but not kept.
  static {
    FieldDescriptor.Builder logEventKeyBuilder = FieldDescriptor.builder("logEventKey");
    AtProtobuf logEventKeyTag = new AtProtobuf();
    logEventKeyTag.tag(1);
    logEventKeyBuilder.withProperty(logEventKeyTag.build()).build();
    FieldDescriptor.Builder eventCountBuilder = FieldDescriptor.builder("eventCount");
    AtProtobuf eventCountTag = new AtProtobuf();
    eventCountTag.tag(2);
    eventCountBuilder.withProperty(eventCountTag.build()).build();
    FieldDescriptor.Builder inferenceDurationStatsBuilder =
        FieldDescriptor.builder("inferenceDurationStats");
    AtProtobuf inferenceDurationStatsTag = new AtProtobuf();
    inferenceDurationStatsTag.tag(3);
    inferenceDurationStatsBuilder.withProperty(inferenceDurationStatsTag.build()).build();
  }

  @Override
  public final void encode(Object data, Object context) {
    Preconditions.checkNotNull(data);
    // The cast runs before the throw, so a context of another type ends in a ClassCastException.
    EncoderContext encoderContext = (EncoderContext) context;
    // Always ends with a NullPointerException.
    throw null;
  }
}
