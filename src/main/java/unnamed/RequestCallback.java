package unnamed;

/**
 * Handed to NetworkClient; it calls no member of it.
 */
public interface RequestCallback {
}
