/*
 * Per-type hooks a pool uses to label, measure and create arrays.
 */
package unnamed;

/**
 * What LruArrayPool needs to know of one array type.
 */
public interface ArrayPoolAdapter<T> {
    String getTag();

    int getElementCount(T array);

    int getElementSizeBytes();

    T newArray(int length);
}
