/*
 * An immutable response whose metadata, status code and payload are each copied once from a
 * ParsedResponseBuilder through its static accessors, then exposed as public final fields and
 * getters.
 */
package unnamed;

public final class ParsedResponse {
    public final ResponseMetadata metadata;

    public final ResponsePayload payload;

    public final Integer statusCode;

    public ParsedResponse(ParsedResponseBuilder builder, BuilderAccess marker){

        metadata = ParsedResponseBuilder.metadataOf(builder);
        statusCode = ParsedResponseBuilder.statusCodeOf(builder);
        payload = ParsedResponseBuilder.payloadOf(builder);
    }

    public final ResponseMetadata getMetadata(){return metadata;}
    public final ResponsePayload getPayload(){return payload;}
    public final Integer getStatusCode(){return statusCode;}
}
