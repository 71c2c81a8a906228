package unnamed;

/**
 * Handed to WeakViewHolder; it calls no member of it.
 */
public interface ViewOwner {
}
