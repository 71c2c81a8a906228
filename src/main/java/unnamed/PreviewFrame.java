package unnamed;

/**
 * Passed through CameraCallback; it reads no member of it.
 */
public final class PreviewFrame {
}
