/*
 * Converts between dp and px using the device display density, scales colour channels toward black
 * or white, and maps a wind speed to a Beaufort-style force from 0 to 18.
 */
package beldalor.android.util;

import android.content.Context;

public class ValueUtil {
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds non-negative results to nearest, e.g. 3dp at density
        // 1.5 is 4.5 + 0.5, giving 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 颜色加深
     *
     * @param c         ：颜色
     * @param intensity ：0.0f - 1.0f，越小颜色越深
     */
    public static int getDarkColor(int c, float intensity) {
        // Alpha is kept aside and added back unchanged; the RGB bits never overlap it, so the
        // addition recombines them.
        int a = (c & 0xff000000);
        int rgb = (c & 0x00ffffff);

        // Out-of-range intensity is treated as 1, which leaves the colour unchanged.
        if (intensity > 1 || intensity < 0)
            intensity = 1;
        int r = (int) Math.floor(rgb / 0x10000); // red
        int g = (int) Math.floor((rgb - r * 0x10000) / 0x100); // green
        int b = rgb - r * 0x10000 - g * 0x100; // blue
        // Each channel is scaled toward 0, e.g. 0xFF804020 at 0.5 becomes 0xFF402010.
        r = (int) (r * intensity);
        g = (int) (g * intensity);
        b = (int) (b * intensity);
        rgb = r * 0x10000 + g * 0x100 + b;
        return rgb + a;
    }

    /**
     * 颜色变浅
     *
     * @param c         ：颜色
     * @param intensity ：0.0f - 1.0f，越小颜色越浅
     */
    public static int getLightColor(int c, float intensity) {
        // Intensity 0 short-circuits to opaque white and drops the input alpha.
        if (intensity == 0)
            return 0xffffffff;

        int a = (c & 0xff000000);
        int rgb = (c & 0x00ffffff);

        if (intensity > 1 || intensity < 0)
            intensity = 1;
        int r = (int) Math.floor(rgb / 0x10000); // red
        int g = (int) Math.floor((rgb - r * 0x10000) / 0x100); // green
        int b = rgb - r * 0x10000 - g * 0x100; // blue
        // Each channel moves toward 256 by the fraction 1 - intensity, e.g. red 128 at 0.5 becomes
        // 256 - 64 = 192.
        r = (int) (256 - (256 - r) * intensity);
        g = (int) (256 - (256 - g) * intensity);
        b = (int) (256 - (256 - b) * intensity);
        rgb = r * 0x10000 + g * 0x100 + b;
        return rgb + a;
    }

    public static int getBeaufortScale(float windSpeed) {
        if (windSpeed <= 0) return 0;

        // Speed is rounded to one decimal before comparison, so 3.34 becomes 3.3 and maps to force
        // 2 while 3.35 becomes 3.4 and maps to 3.
        double ws = Math.round(windSpeed * 10) / 10.0;
        if (ws <= 0.2) {
            return 0;
        } else if (ws <= 1.5) {
            return 1;
        } else if (ws <= 3.3) {
            return 2;
        } else if (ws <= 5.4) {
            return 3;
        } else if (ws <= 7.9) {
            return 4;
        } else if (ws <= 10.7) {
            return 5;
        } else if (ws <= 13.8) {
            return 6;
        } else if (ws <= 17.1) {
            return 7;
        } else if (ws <= 20.7) {
            return 8;
        } else if (ws <= 24.4) {
            return 9;
        } else if (ws <= 28.4) {
            return 10;
        } else if (ws <= 32.6) {
            return 11;
        } else if (ws <= 36.9) {
            return 12;
        } else if (ws <= 41.4) {
            return 13;
        } else if (ws <= 46.1) {
            return 14;
        } else if (ws <= 50.9) {
            return 15;
        } else if (ws <= 56.0) {
            return 16;
        } else if (ws <= 61.2) {
            return 17;
        } else {
            return 18;
        }
    }
}
