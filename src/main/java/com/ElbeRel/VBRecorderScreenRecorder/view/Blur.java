package com.ElbeRel.VBRecorderScreenRecorder.view;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Box blur run three times across and down, which comes close to a Gaussian blur. The result is a
 * new bitmap; the one passed in is left as it was.
 */
public class Blur {

    public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        for (int pass = 0; pass < 3; pass++) {
            // Rows first, from pixels into temp, then columns, from temp back into pixels.
            boxBlur(pixels, temp, h, w, w, 1, radius);
            boxBlur(temp, pixels, w, h, 1, w, radius);
        }

        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel with the radius pixels on either side along its line, channel by channel.
     * Pixels past either end of a line count as copies of the end pixel. A line starts at
     * line * lineStep in the array, and its pixels are step apart.
     */
    private static void boxBlur(int[] in, int[] out, int lines, int length, int lineStep, int step, int radius) {
        int div = radius + radius + 1;
        int last = length - 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int sumA = 0, sumR = 0, sumG = 0, sumB = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + Math.min(Math.max(i, 0), last) * step];
                sumA += p >>> 24;
                sumR += (p >> 16) & 0xff;
                sumG += (p >> 8) & 0xff;
                sumB += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((sumA / div) << 24) | ((sumR / div) << 16) | ((sumG / div) << 8) | (sumB / div);

                // Slides the window one pixel on: the pixel at its left end leaves, the next one
                // past its right end comes in.
                int pOut = in[start + Math.max(i - radius, 0) * step];
                int pIn = in[start + Math.min(i + radius + 1, last) * step];
                sumA += (pIn >>> 24) - (pOut >>> 24);
                sumR += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                sumG += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                sumB += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }
}
