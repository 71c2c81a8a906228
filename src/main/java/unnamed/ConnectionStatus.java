/*
 * Connection states with integer codes; fromCode maps a code back, so 4 yields AUTHED while any
 * unmatched value, such as 7 or -1, yields UNCONNECTED.
 */
package unnamed;

public enum ConnectionStatus {
    UNCONNECTED(0),
    CONNECTING(1),
    CONNECTED(2),
    AUTHING(3),
    AUTHED(4);

    ConnectionStatus(int value) {
        this.code = value;
    }

    public static ConnectionStatus fromCode(int value) {
        switch (value) {
            default:
                return UNCONNECTED;
            case 1:
                return CONNECTING;
            case 2:
                return CONNECTED;
            case 3:
                return AUTHING;
            case 4:
        }
        return AUTHED;
    }

    public final int code;
}
