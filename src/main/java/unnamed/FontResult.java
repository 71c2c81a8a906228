package unnamed;

/**
 * Passed through ResourceBridge; it reads no member of it.
 */
public final class FontResult {
}
