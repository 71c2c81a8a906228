/*
 * Closes streams while swallowing any error, and turns a Base64 string into a drawable that is
 * scaled for the device screen.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;
import java.io.Closeable;

public class ImageUtils {
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable == null) {
                return;
            }
            closeable.close();
        } catch (Throwable ignored) {}
    }

    public static Drawable decodeDrawable(String base64, Context context) {
        // Treats the image as drawn for DENSITY_XXHIGH, so it is scaled from that density to the
        // screen's density.
        return decodeDrawableWithDensity(base64, context, DisplayMetrics.DENSITY_XXHIGH);
    }

    public static Drawable decodeDrawableWithDensity(String base64, Context context, int density) {
        ByteArrayInputStream inputStream = null;
        BitmapDrawable bitmapDrawable = null;
        try {
            inputStream = new ByteArrayInputStream(Base64Utils.decode(base64));
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A non-positive density falls back to DENSITY_HIGH. Setting inDensity and
            // inTargetDensity makes the decoder rescale, e.g. 480 to 240 dpi halves each side.
            if (density <= 0) {
                density = DisplayMetrics.DENSITY_HIGH;
            }
            options.inDensity = density;
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            options.inTargetDensity = displayMetrics.densityDpi;
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        } catch (Throwable th) {
        }
        closeQuietly(inputStream);
        // Any failure while decoding leaves the result null, and the stream is closed either way.
        return bitmapDrawable;
    }
}
