package unnamed;

/**
 * Passed through CompletionCallback; it reads no member of it.
 */
public final class ImError {
}
