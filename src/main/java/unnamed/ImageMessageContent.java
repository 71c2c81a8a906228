/*
 * Copies the SDK's image message fields (local path, MIME type, URLs, blurred preview bytes,
 * dimensions, size, file type and orientation) into plain fields. Missing values fall back to -1
 * for numbers and to UNKNOWN for the enums. fillJson adds nothing, so the JSON carries only the
 * contentType written by MessageContent.toJson.
 */
package unnamed;

import com.alibaba.android.ark.AIMMsgImageContent;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImageMessageContent extends MessageContent {
    private String localPath;
    private String mimeType;
    private String originalUrl;
    private byte[] blurredData;
    /**
     * -1 means the value was not supplied, for example when the SDK content is null.
     */
    private int width = -1;
    private int height = -1;
    private int size = -1;
    private String thumbnailUrl;
    private ImageFileType fileType = ImageFileType.IMAGE_FILE_TYPE_UNKNOWN;
    private ImageOrientation orientation = ImageOrientation.ORIENTATION_UNKNOWN;

    public ImageMessageContent() { }

    public ImageMessageContent(AIMMsgImageContent content) {
        this.contentType = ContentType.CONTENT_TYPE_IMAGE;
        // A null SDK content leaves every field at its default, while contentType is still set to
        // image.
        if(content != null) {
            this.localPath = content.localPath;
            this.mimeType = content.mimeType;
            this.originalUrl = content.originalUrl;
            this.thumbnailUrl = content.thumbnailUrl;
            this.blurredData = content.blurredData;
            this.width = content.width;
            this.height = content.height;
            this.size = content.size;
            // Enum fields are converted through their integer values, and a null SDK enum keeps
            // the UNKNOWN default.
            if(content.fileType != null) {
                this.fileType = ImageFileType.fromValue(content.fileType.getValue());
            }
            if(content.orientation != null) {
                this.orientation = ImageOrientation.fromValue(content.orientation.getValue());
            }
        }
    }

    @Override
    protected final void fillJson(JSONObject object) throws JSONException { }
}
