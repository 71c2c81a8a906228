package unnamed;

/**
 * Input type of MessageParser.
 */
public final class ProtoByteString {
}
