/*
 * Returns a blurred, resized copy of a bitmap, or null for a null input or a radius below 1. The
 * input is scaled by scale and copied into a mutable bitmap. Then each pixel's RGB becomes a
 * triangle-weighted average of the pixels within radius, using a ring buffer that slides so each
 * step costs the same whatever the radius. Alpha is taken unchanged from the scaled copy, and the
 * caller's bitmap is left as it was.
 */
package com.nordano.android.util.miscellaneous;

import android.graphics.Bitmap;

/**
 * Holds no state, so one instance can be reused for any number of calls.
 */
public class BitmapBlur {
    // Stack blur: a horizontal pass into r/g/b, then a vertical pass back into pix
    public Bitmap blur(Bitmap sentBitmap, float scale, int radius) {
        Bitmap bitmap;

        if (sentBitmap != null) {
            // Example: scale 0.25 on 400x200 gives 100x50, which cuts the work by 16 and widens
            // the blur relative to the picture. A scale that rounds a side to 0 makes
            // createScaledBitmap throw IllegalArgumentException.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(sentBitmap, Math.round(sentBitmap.getWidth() * scale), Math.round(sentBitmap.getHeight() * scale), false);
            bitmap = scaledBitmap.copy(scaledBitmap.getConfig(), true);

            if (radius < 1) {
                return null;
            }

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pix = new int[w * h];
            bitmap.getPixels(pix, 0, w, 0, 0, w, h);

            int wm = w - 1;
            int hm = h - 1;
            int wh = w * h;
            // Window width. Radius 2 gives 5 pixels.
            int div = (radius * 2) + 1;

            int[] r = new int[wh];
            int[] g = new int[wh];
            int[] b = new int[wh];
            int p, yi, yw, yp;
            // Caches, per column (first pass) or per row (second pass), the clamped index of the
            // pixel that enters the window. It is filled on the first row or column and reused for
            // the rest.
            int[] vmin = new int[Math.max(w, h)];
            // divsum becomes (radius+1)^2, the total of the triangle weights. Radius 2 has weights
            // 1,2,3,2,1, summing to 9 = 3^2.
            int divsum = (div + 1) >> 1;
            divsum *= divsum;
            // Lookup table for weighted sum / divsum. A sum is at most 255*divsum, so 256*divsum
            // entries cover every value. dv[i] = i/9 for radius 2 replaces a division per channel
            // per pixel.
            int[] dv = new int[256 * divsum];

            for (int i = 0; i < 256 * divsum; i++) {
                dv[i] = (i / divsum);
            }

            yw = yi = 0;
            // Ring buffer of div RGB triples holding the pixels currently in the window.
            int[][] stack = new int[div][3];
            int stackPointer;
            int stackStart, x, y, i;
            int rbs;
            int rSum, gSum, bSum, rInSum, gInSum, bInSum, rOutSum, gOutSum, bOutSum;
            // Peak weight, given to the centre pixel. Weight falls by 1 per step away from it.
            int r0 = radius + 1;
            int n = 0;
            while (n < h) {
                // Primes the window for this row. Positions left of column 0 repeat column 0, and
                // each pixel is weighted r0 - |i|. The out sums hold the centre and left half, the
                // in sums hold the right half.
                rSum = gSum = bSum = rInSum = gInSum = bInSum = rOutSum = gOutSum = bOutSum = 0;
                for (i = -radius; i <= radius; i++) {
                    p = pix[yi + Math.min(wm, Math.max(i, 0))];
                    int[] sir = stack[i + radius];
                    sir[0] = (p & 0xff0000) >> 16;
                    sir[1] = (p & 0xff00) >> 8;
                    sir[2] = (p & 0xff);
                    rbs = r0 - Math.abs(i);
                    rSum += sir[0] * rbs;
                    gSum += sir[1] * rbs;
                    bSum += sir[2] * rbs;
                    if (i > 0) {
                        rInSum += sir[0];
                        gInSum += sir[1];
                        bInSum += sir[2];
                    } else {
                        rOutSum += sir[0];
                        gOutSum += sir[1];
                        bOutSum += sir[2];
                    }
                }
                stackPointer = radius;
                x = 0;
                // Each step writes the current average and then slides right. Subtracting the out
                // sums lowers every left-side weight by one. The oldest stack slot leaves the out
                // sums and is refilled with the pixel entering on the right, which is added to the
                // in sums and the sum. The pixel that becomes the new centre moves from the in
                // sums to the out sums.
                while (x < w) {
                    r[yi] = dv[rSum];
                    g[yi] = dv[gSum];
                    b[yi] = dv[bSum];
                    rSum -= rOutSum;
                    gSum -= gOutSum;
                    bSum -= bOutSum;
                    stackStart = stackPointer - radius + div;
                    int[] sir = stack[(stackStart) % div];
                    rOutSum -= sir[0];
                    gOutSum -= sir[1];
                    bOutSum -= sir[2];
                    if (n == 0) {
                        // Entering column, clamped to the last column so the right edge repeats.
                        // It is the same for every row, so it is computed only on row 0.
                        vmin[x] = Math.min(x + radius + 1, wm);
                    }
                    // yw is the start of the current row in pix.
                    p = pix[yw + vmin[x]];
                    sir[0] = (p & 0xff0000) >> 16;
                    sir[1] = (p & 0xff00) >> 8;
                    sir[2] = (p & 0xff);
                    rInSum += sir[0];
                    gInSum += sir[1];
                    bInSum += sir[2];
                    rSum += rInSum;
                    gSum += gInSum;
                    bSum += bInSum;
                    stackPointer = (stackPointer + 1) % div;
                    sir = stack[(stackPointer) % div];
                    rOutSum += sir[0];
                    gOutSum += sir[1];
                    bOutSum += sir[2];
                    rInSum -= sir[0];
                    gInSum -= sir[1];
                    bInSum -= sir[2];
                    yi++;
                    x++;
                }
                yw += w;
                n++;
            }
            x = 0;
            // Vertical pass. It reads the row-blurred r/g/b arrays and writes the final colours
            // back into pix, column by column.
            while (x < w) {
                rInSum = gInSum = bInSum = rOutSum = gOutSum = bOutSum = rSum = gSum = bSum = 0;
                // yp starts radius rows above the top, and Math.max(0, yp) clamps those reads to
                // row 0.
                yp = -radius * w;
                for (i = -radius; i <= radius; i++) {
                    yi = Math.max(0, yp) + x;
                    int[] sir = stack[i + radius];
                    sir[0] = r[yi];
                    sir[1] = g[yi];
                    sir[2] = b[yi];
                    rbs = r0 - Math.abs(i);
                    rSum += r[yi] * rbs;
                    gSum += g[yi] * rbs;
                    bSum += b[yi] * rbs;
                    if (i > 0) {
                        rInSum += sir[0];
                        gInSum += sir[1];
                        bInSum += sir[2];
                    } else {
                        rOutSum += sir[0];
                        gOutSum += sir[1];
                        bOutSum += sir[2];
                    }
                    // yp stops advancing once i reaches hm, so window rows below the last row read
                    // the last row.
                    if (i < hm) {
                        yp += w;
                    }
                }
                yi = x;
                stackPointer = radius;
                for (y = 0; y < h; y++) {
                    // Keeps the original alpha and packs the three averaged channels back into
                    // ARGB.
                    pix[yi] = (0xff000000 & pix[yi]) | (dv[rSum] << 16) | (dv[gSum] << 8) | dv[bSum];
                    rSum -= rOutSum;
                    gSum -= gOutSum;
                    bSum -= bOutSum;
                    stackStart = stackPointer - radius + div;
                    int[] sir = stack[stackStart % div];
                    rOutSum -= sir[0];
                    gOutSum -= sir[1];
                    bOutSum -= sir[2];
                    if (x == 0) {
                        // Stored pre-multiplied by w, because here it indexes a row offset in the
                        // flat arrays.
                        vmin[y] = Math.min(y + r0, hm) * w;
                    }
                    p = x + vmin[y];
                    sir[0] = r[p];
                    sir[1] = g[p];
                    sir[2] = b[p];
                    rInSum += sir[0];
                    gInSum += sir[1];
                    bInSum += sir[2];
                    rSum += rInSum;
                    gSum += gInSum;
                    bSum += bInSum;
                    stackPointer = (stackPointer + 1) % div;
                    sir = stack[stackPointer];
                    rOutSum += sir[0];
                    gOutSum += sir[1];
                    bOutSum += sir[2];
                    rInSum -= sir[0];
                    gInSum -= sir[1];
                    bInSum -= sir[2];
                    yi += w;
                }
                x++;
            }
            // Writes the result into the mutable copy made at the start.
            bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        } else bitmap = null;

        return bitmap;
    }
}
