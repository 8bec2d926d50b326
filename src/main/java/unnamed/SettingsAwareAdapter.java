/*
 * A ProtoBuilder started from ProtoMessage's default instance and usable as a MessageOrBuilder.
 */
package unnamed;

public final class SettingsAwareAdapter extends ProtoBuilder
implements MessageOrBuilder {
    public SettingsAwareAdapter(BuilderMarker marker) {
        super(ProtoMessage.getDefaultInstance());
    }
}
