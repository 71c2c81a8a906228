/*
 * Kinds of conversation change, each pairing a numeric code with a label equal to the constant's
 * name. ConversationManager fixes one constant per SDK change event to choose which listener
 * callback runs.
 */
package unnamed;

public enum ConvChangeType {
    TYPE_LAST_MESSAGE_CHANGED(2, "TYPE_LAST_MESSAGE_CHANGED"),
    TYPE_BIZ_TYPE_CHANGED(3, "TYPE_BIZ_TYPE_CHANGED"),
    TYPE_UNREAD_COUNT_CHANGED(4, "TYPE_UNREAD_COUNT_CHANGED"),
    TYPE_EXTENSION_CHANGED(5, "TYPE_EXTENSION_CHANGED"),
    TYPE_NOTIFICATION_CHANGED(8, "TYPE_NOTIFICATION_CHANGED"),
    TYPE_TOP_CHANGED(9, "TYPE_TOP_CHANGED"),
    TYPE_DRAFT_CHANGED(10, "TYPE_DRAFT_CHANGED");

    private int code;
    private String label;

    ConvChangeType(int code, String label) {
        this.code = code;
        this.label = label;
    }
}
