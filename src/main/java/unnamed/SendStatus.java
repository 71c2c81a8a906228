/*
 * Send state of a message, with integer codes matching the SDK status values that ChatMessage
 * passes in. fromCode maps 0, 1 and 2 and turns every other code, including -1, into
 * SEND_STATUS_UNKNOWN.
 */
package unnamed;

public enum SendStatus {
    SEND_STATUS_UNKNOWN(-1),

    /**
     * 发送成功
     */
    SEND_STATUS_SENT_SUCCESS(0),

    /**
     * 发送中
     */
    SEND_STATUS_SENDING(1),

    /**
     * 发送失败
     */
    SEND_STATUS_SEND_FAIL(2);

    /**
     * Written to JSON as "status" by ChatMessage.toJson.
     */
    final int code;

    SendStatus(int code) {
        this.code = code;
    }

    public static SendStatus fromCode(int code) {
        switch (code) {
            case 0:
                return SEND_STATUS_SENT_SUCCESS;
            case 1:
                return SEND_STATUS_SENDING;
            case 2:
                return SEND_STATUS_SEND_FAIL;
            default:
                return SEND_STATUS_UNKNOWN;
        }
    }
}
