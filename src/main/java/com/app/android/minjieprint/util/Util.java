/*
 * Small static helpers: string lookup through the application context, dp-to-px rounding,
 * zero-padded serial numbers, the app's version name, and assembling a print packet whose header
 * fields putInt writes as big-endian 32-bit values.
 */
package com.app.android.minjieprint.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.app.android.minjieprint.MyApplication;

public class Util {

    public static String getString(int resId) {
        // Relies on MyApplication.context being set before first use.
        return MyApplication.context.getResources().getString(resId);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to the nearest integer; 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * At least four digits, zero padded: 1 gives "0001".
     */
    public static String getSerialNumber(int number) {
        // Longer numbers are not cut: 12345 stays "12345".
        return String.format("%04d", number);
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * The 44-byte header of BuildPackgeManager (flag, length, check 0, type 0x88, height, zero
     * counts) followed by the image data.
     */
    public static byte[] buildPacket(byte[] imageData, int height) {
        // Bytes 8 to 11 and 20 to 43 stay zero from array creation; 300 bytes of image data make a
        // 344-byte packet.
        byte[] packet = new byte[44 + imageData.length];
        for (int i = 0; i < 4; i++) {
            packet[i] = (byte) 0x80;
        }
        // The length field sits at offset 4; for 300 bytes it holds 00 00 01 2C.
        putInt(packet, 4, imageData.length);
        putInt(packet, 12, 0x88);
        putInt(packet, 16, height);
        System.arraycopy(imageData, 0, packet, 44, imageData.length);
        return packet;
    }

    private static void putInt(byte[] data, int offset, int value) {
        // The most significant byte comes first; each (byte) cast keeps only the low 8 bits of its
        // shift.
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }
}
