/*
 * Single-value enum; TRANSFORMED is the only origin it can name.
 */
package unnamed;

/**
 * What a decoded result was encoded from.
 */
public enum EncodedType {
    TRANSFORMED
}
