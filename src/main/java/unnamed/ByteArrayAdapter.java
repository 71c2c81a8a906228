/*
 * Describes byte arrays to a pool: the element count is the length and each element is one byte,
 * so an array of length 1024 counts as 1024 bytes.
 */
package unnamed;

/**
 * Adapter for byte[]; raw, so LruArrayPool can take it as the adapter of any array class it serves.
 */
@SuppressWarnings("rawtypes")
public final class ByteArrayAdapter implements ArrayPoolAdapter {
    @Override
    public String getTag() {
        return "ByteArrayPool";
    }

    @Override
    public int getElementCount(Object array) {
        // The cast means that handing this adapter any array other than byte[] throws
        // ClassCastException.
        return ((byte[]) array).length;
    }

    @Override
    public int getElementSizeBytes() {
        return Byte.BYTES;
    }

    @Override
    public Object newArray(int length) {
        return new byte[length];
    }
}
