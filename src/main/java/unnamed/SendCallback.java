/*
 * Outcome of a send or resend: the resulting ChatMessage or a SendError.
 */
package unnamed;

public interface SendCallback {
    void onSuccess(ChatMessage message);
    void onFailure(SendError error);
}
