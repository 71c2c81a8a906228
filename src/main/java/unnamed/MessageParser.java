package unnamed;

/**
 * Parses MessageType from bytes or a stream with an extension registry.
 */
public interface MessageParser<MessageType> {
    MessageType parseFrom(ProtoByteString data, ProtoExtensionRegistry registry) throws ProtoParseException;

    MessageType parsePartialFrom(ProtoInputStream input, ProtoExtensionRegistry registry) throws ProtoParseException;
}
