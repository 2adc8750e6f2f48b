// Stand-in for org.wysaid's CGEImageHandler (android-gpuimage-plus, not served), a GPU filter
// renderer. Only the calls the app makes; "@blur lerp <level>" is done as a plain box blur on the
// CPU (radius grows with the level), other filters leave the image as it is.
package org.wysaid.nativePort;

import android.graphics.Bitmap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CGEImageHandler {
    private static final Pattern BLUR = Pattern.compile("@blur\\s+lerp\\s+([0-9.]+)");
    private Bitmap source;
    private String config = "";
    private Bitmap result;

    public boolean initWithBitmap(Bitmap bmp) {
        // Only a reference is kept; the real handler uploads the bitmap into a GPU texture.
        source = bmp;
        return bmp != null;
    }

    public void setFilterWithConfig(String config) {
        this.config = config == null ? "" : config;
    }

    public void processFilters() {
        result = source.copy(Bitmap.Config.ARGB_8888, true);
        Matcher m = BLUR.matcher(config);
        if (!m.find()) return;
        int w = result.getWidth(), h = result.getHeight();
        // This radius formula belongs to this stub, not the real GPU filter: level 0.5 on a
        // 400×300 image gives 0.5×400/20 = radius 10.
        int radius = Math.max(1, Math.round(Float.parseFloat(m.group(1)) * Math.max(w, h) / 20f));
        int[] pixels = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        blurPass(pixels, tmp, w, h, radius, 1, w);
        blurPass(tmp, pixels, h, w, radius, w, 1);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    public Bitmap getResultBitmap() {
        return result;
    }

    public void release() {
        source = null;
        result = null;
    }

    // Averages each pixel with its neighbours within radius along lines of length len (step apart),
    // lines being lineStep apart; edges are clamped.
    private static void blurPass(int[] src, int[] dst, int lines, int len, int radius, int lineStep, int step) {
        int count = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            long[] sum = new long[4];
            for (int k = -radius; k <= radius; k++) add(sum, src[base + clamp(k, len) * step], 1);
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = (int) (sum[0] / count) << 24 | (int) (sum[1] / count) << 16
                        | (int) (sum[2] / count) << 8 | (int) (sum[3] / count);
                add(sum, src[base + clamp(i + radius + 1, len) * step], 1);
                add(sum, src[base + clamp(i - radius, len) * step], -1);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    private static void add(long[] sum, int c, int sign) {
        sum[0] += sign * (c >>> 24);
        sum[1] += sign * ((c >> 16) & 0xff);
        sum[2] += sign * ((c >> 8) & 0xff);
        sum[3] += sign * (c & 0xff);
    }
}
