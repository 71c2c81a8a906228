package unnamed;

/**
 * Adapter for int[]; raw, so LruArrayPool can take it as the adapter of any array class it serves.
 */
@SuppressWarnings("rawtypes")
public final class IntArrayAdapter implements ArrayPoolAdapter {
    @Override
    public String getTag() {
        return "IntegerArrayPool";
    }

    @Override
    public int getElementCount(Object array) {
        return ((int[]) array).length;
    }

    @Override
    public int getElementSizeBytes() {
        return Integer.BYTES;
    }

    @Override
    public Object newArray(int length) {
        return new int[length];
    }
}
