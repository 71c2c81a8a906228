package unnamed;

/**
 * Handed to EventLogger; it calls no member of it.
 */
public interface LogCallback {
}
