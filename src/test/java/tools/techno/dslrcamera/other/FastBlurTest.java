/*
 * Blurs a 10 by 4 bitmap with a vertical black-to-white edge between columns 4 and 5. Every row is
 * the same, so the column pass changes nothing and only the row pass is checked.
 */
package tools.techno.dslrcamera.other;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FastBlurTest {

    /** Ten columns, black on the left half and white on the right. */
    private static Bitmap edge() {
        Bitmap bitmap = Bitmap.createBitmap(10, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        for (int x = 5; x < 10; x++) {
            for (int y = 0; y < 4; y++) {
                bitmap.setPixel(x, y, Color.WHITE);
            }
        }
        return bitmap;
    }

    @Test
    public void aSharpEdgeIsSoftenedAndTheSourceLeftAsItWas() {
        Bitmap source = edge();
        Bitmap blurred = FastBlur.doBlur(source, 1, false);
        assertEquals(Color.BLACK, blurred.getPixel(0, 0));
        // Radius 1 averages columns 3 to 5: (0 + 0 + 255) / 3 = 85, that is 0x55; column 5 gets (0
        // + 255 + 255) / 3 = 170, that is 0xaa. Alpha stays 255 because every pixel is opaque.
        assertEquals(0xff555555, blurred.getPixel(4, 0));
        assertEquals(0xffaaaaaa, blurred.getPixel(5, 3));
        assertEquals(Color.WHITE, blurred.getPixel(9, 3));
        assertTrue(source.sameAs(edge()));
    }

    @Test
    public void radiusZeroGivesTheSharpPictureBack() {
        Bitmap source = edge();
        Bitmap result = FastBlur.doBlur(source, 0, false);
        // With canReuseInBitmap false, radius 0 still returns a new bitmap, equal to the source in
        // content.
        assertNotSame(source, result);
        assertTrue(result.sameAs(source));
    }
}
