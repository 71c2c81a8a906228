package unnamed;

/**
 * Input type of MessageParser.
 */
public final class ProtoInputStream {
}
