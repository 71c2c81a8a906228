/*
 * Color-string helpers: one moves an alpha byte from the end of a nine-character string to the
 * front, the other parses a color and falls back to a default when parsing fails.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextUtils;

import org.jetbrains.annotations.NotNull;

public class ColorUtils {

    public static String normalizeColor(String color) {
        // Only nine-character strings are rearranged, for example "#11223344" becomes "#44112233";
        // the first character is not checked.
        if (!TextUtils.isEmpty(color) && 9 == color.length()) {
            String rgb = color.substring(1, 7);
            color = "#" + color.substring(7) + rgb;
            return color;
        } else {
            return color;
        }
    }

    public static int parseColorOrDefault(@NotNull String hex, @NotNull String defaultHex) {
        int parseColor;
        try {
            // Color.parseColor throws for unknown names or bad hex, and the catch then parses the
            // fallback instead.
            parseColor = Color.parseColor(hex);
        } catch (Exception e) {
            parseColor = Color.parseColor(defaultHex);
        }

        return parseColor;
    }

}
