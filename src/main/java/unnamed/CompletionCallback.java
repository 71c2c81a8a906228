/*
 * Result callback for operations that yield no value: either success or an ImError.
 */
package unnamed;

public interface CompletionCallback {
    void onSuccess();

    void onFailure(ImError error);
}
