package miui.util;

import android.graphics.Bitmap;

/** Stand-in for MIUI's image helper: fastBlur writes a box blur of src into dst. */
public final class ImageUtils {
    private ImageUtils() {
    }

    /** Blurs src with a box of the given radius (two passes) into dst of the same size. */
    public static void fastBlur(Bitmap src, Bitmap dst, int radius) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        boxPass(in, out, w, h, radius, 1, w);
        boxPass(out, in, h, w, radius, w, 1);
        dst.setPixels(in, 0, w, 0, 0, w, h);
    }

    /** Averages each line (lines of length len, step apart; line starts lineStep apart). */
    private static void boxPass(int[] from, int[] to, int len, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int p = from[base + k * step];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                to[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
