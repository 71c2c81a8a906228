/*
 * Robolectric test of ImageUtils on an hdpi screen of 240 dpi. A blank 12 by 8 PNG is made with
 * ImageIO, encoded with java.util.Base64, and decoded back into a BitmapDrawable whose size shows
 * the scaling.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class ImageUtilsTest {

    @Test
    public void base64PngIsDecodedScaledToTheScreen() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Only the pixel size matters here, so the image is left blank.
        ImageIO.write(new BufferedImage(12, 8, BufferedImage.TYPE_INT_ARGB), "png", png);
        String encoded = Base64.getEncoder().encodeToString(png.toByteArray());

        // A 480 dpi image on a 240 dpi screen comes out at half its size.
        Bitmap bitmap = ((BitmapDrawable) ImageUtils.decodeDrawable(encoded,
                RuntimeEnvironment.getApplication())).getBitmap();
        // Traced: 12 * 240 / 480 = 6 and 8 * 240 / 480 = 4.
        assertEquals(6, bitmap.getWidth());
        assertEquals(4, bitmap.getHeight());
        // No density given: 240 dpi, so no scaling.
        bitmap = ((BitmapDrawable) ImageUtils.decodeDrawableWithDensity(encoded,
                RuntimeEnvironment.getApplication(), 0)).getBitmap();
        assertEquals(12, bitmap.getWidth());

        // Text that is not Base64 gives null rather than an exception.
        assertNull(ImageUtils.decodeDrawable("not base64 ***", RuntimeEnvironment.getApplication()));
    }
}
