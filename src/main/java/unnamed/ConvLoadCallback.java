/*
 * Receives a loaded conversation list plus whether more pages remain, or an ImError on failure.
 */
package unnamed;

import java.util.List;

public interface ConvLoadCallback {
    void onSuccess(List<Conversation> convList, boolean hasMore);

    void onFailure(ImError error);
}
