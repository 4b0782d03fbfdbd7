/*
 * Blurs a bitmap by copying its pixels into an int array, running blurLines over every row and
 * then every column, and writing the array back. blurLines keeps one running sum per channel, in
 * add's order alpha, red, green, blue.
 */
package tools.techno.dslrcamera.other;

import android.graphics.Bitmap;

/**
 * A box blur: every pixel becomes the mean of the (2 * radius + 1) pixels around it, first along
 * the rows and then along the columns, with the edge pixels repeated past the border.
 */
public class FastBlur {

    /**
     * Returns the picture blurred with the given radius. With canReuseInBitmap false the given
     * bitmap stays as it was and a blurred copy is returned; a radius below 1 gives it back sharp.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blurLines(pixels, w, h, 1, w, radius);
        blurLines(pixels, h, w, w, 1, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs `lines` lines of `length` pixels each. Neighbours in a line lie `step` apart in the
     * array and lines start `stride` apart. A running sum per channel slides along the line.
     */
    private static void blurLines(int[] pixels, int length, int lines, int step, int stride, int radius) {
        // The line is copied out first because results overwrite pixels while later windows still
        // need the original values.
        int[] line = new int[length];
        int[] sums = new int[4];
        int count = 2 * radius + 1;
        for (int l = 0; l < lines; l++) {
            int start = l * stride;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[start + i * step];
            }
            sums[0] = sums[1] = sums[2] = sums[3] = 0;
            // Indices are clamped, so with radius 2 the first window counts line[0] three times,
            // for -2, -1 and 0.
            for (int i = -radius; i <= radius; i++) {
                add(sums, line[Math.min(Math.max(i, 0), length - 1)], 1);
            }
            for (int i = 0; i < length; i++) {
                pixels[start + i * step] = (sums[0] / count) << 24 | (sums[1] / count) << 16
                        | (sums[2] / count) << 8 | sums[3] / count;
                // Slides the window one pixel on by dropping index i - radius and adding i +
                // radius + 1, both clamped so the edge pixels repeat.
                add(sums, line[Math.max(i - radius, 0)], -1);
                add(sums, line[Math.min(i + radius + 1, length - 1)], 1);
            }
        }
    }

    private static void add(int[] sums, int color, int sign) {
        sums[0] += sign * (color >>> 24);
        sums[1] += sign * ((color >> 16) & 0xff);
        sums[2] += sign * ((color >> 8) & 0xff);
        sums[3] += sign * (color & 0xff);
    }
}
