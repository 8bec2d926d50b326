/*
 * Protobuf message class with one default instance, registered through GeneratedMessage when the
 * class loads. dynamicMethod answers the runtime's requests with that default instance, a new
 * instance, a new ProtoMessageBuilder, or message info that names ProtoItem.
 */
package unnamed;

public final class ProtoMessage extends GeneratedMessage implements MessageOrBuilder {
  private static final ProtoMessage DEFAULT_INSTANCE = new ProtoMessage();
  // The fields below are reached by name through the message info.
  private int zzd;
  private String zze = "";
  private ProtobufList zzf = GeneratedMessage.emptyProtobufList();

  static {
    GeneratedMessage.registerDefaultInstance(ProtoMessage.class, DEFAULT_INSTANCE);
  }

  public static ProtoMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  // Dispatches on the requested operation code (1, 3, 4, 5, 6); other codes yield null.
  @Override
  public final Object dynamicMethod(int method, Object arg0, Object arg1) {
    // Because of the shift by one, case 0 is code 1 and case 2 is code 3; there is no case 1, so
    // code 2 returns null.
    switch (method - 1) {
      case 0:
        return (byte) 1;
      case 2: {
        Object[] objects = new Object[] {
          "",
          "",
          "",
          ProtoItem.class,
        };
        return GeneratedMessage.newMessageInfo(DEFAULT_INSTANCE, "", objects);
      }
      case 3:
        return new ProtoMessage();
      case 4:
        return new ProtoMessageBuilder(null);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        return null;
    }
  }
}
