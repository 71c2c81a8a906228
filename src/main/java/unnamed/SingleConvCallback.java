/*
 * Receives one Conversation on success or an ImError on failure.
 */
package unnamed;

public interface SingleConvCallback {
    void onSuccess(Conversation conv);

    void onFailure(ImError error);
}
