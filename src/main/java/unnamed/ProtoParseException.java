package unnamed;

/**
 * Thrown by MessageParser when the input is not a valid message.
 */
public class ProtoParseException extends Exception {
}
