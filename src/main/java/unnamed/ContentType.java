/*
 * Enum whose constants carry an int code; its only constant has the code -1.
 */
package unnamed;

/**
 * The kind of a message's content; value is what toJson writes.
 */
public enum ContentType {
    CONTENT_TYPE_UNKNOWN(-1);

    public final int value;

    ContentType(int value) {
        this.value = value;
    }
}
