/*
 * Extension schema for lite messages that reports no extensions: hasExtensions always returns
 * false and findExtensionByNumber always returns null. Every other method first runs
 * TypeCheck.check on its argument and then throws. makeImmutable reaches the same throw through
 * getExtensions.
 */
package unnamed;

import java.util.Map;

public final class MapFieldSchemaLite extends ExtensionSchema {

    @Override
    public FieldSet getExtensions(Object message) {
        TypeCheck.check(message);
        // Throwing a null expression raises a NullPointerException.
        throw null;
    }

    @Override
    public Object parseExtension(Object containerMessage, Reader reader, Object extensionObject, ExtensionRegistry registry,
            FieldSet extensions, Object unknownFields, UnknownFieldSchema unknownFieldSchema) {
        TypeCheck.check(extensionObject);
        throw null;
    }

    @Override
    public FieldSet getMutableExtensions(Object message) {
        TypeCheck.check(message);
        throw null;
    }

    @Override
    public boolean hasExtensions(MessageLite message) {
        return false;
    }

    @Override
    public void parseLengthPrefixedMessageSetItem(Reader reader, Object extension, ExtensionRegistry registry,
            FieldSet extensions) {
        TypeCheck.check(extension);
        throw null;
    }

    @Override
    public int extensionNumber(Map.Entry entry) {
        // Only the entry's key is checked; its value is never read.
        TypeCheck.check(entry.getKey());
        throw null;
    }

    @Override
    public void serializeExtension(Writer writer, Map.Entry entry) {
        TypeCheck.check(entry.getKey());
        throw null;
    }

    @Override
    public Object findExtensionByNumber(ExtensionRegistry registry, MessageLite defaultInstance, int number) {
        registry.findExtension(defaultInstance, number);
        return null;
    }

    @Override
    public void makeImmutable(Object message) {
        getExtensions(message).makeImmutable();
    }

    @Override
    public void parseMessageSetItem(ByteString data, Object extension, ExtensionRegistry registry, FieldSet extensions) {
        TypeCheck.check(extension);
        throw null;
    }
}
