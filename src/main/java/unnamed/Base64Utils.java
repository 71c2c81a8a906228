/*
 * Thin wrapper over Android's Base64 decoder with the DEFAULT flags.
 */
package unnamed;

import android.util.Base64;

public final class Base64Utils {
    /**
     * Throws IllegalArgumentException on bad Base64.
     */
    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
