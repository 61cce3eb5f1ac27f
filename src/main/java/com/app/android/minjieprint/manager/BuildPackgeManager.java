/*
 * Turns a bitmap into compressed cyan, magenta and yellow dot data and builds the 44-byte header
 * packets that go with it. The constructor converts each image once through the inner class.
 * Pixels are split into three ink levels, either by table interpolation or by inverting RGB, and
 * may be error-diffused to four levels. They are then spread as single bits into per-ink buffers,
 * packed eight to a byte, interleaved in 86-byte blocks and PackBits-compressed. The dot counters
 * are outer fields that each conversion resets and refills, so buildPacket_First reports the image
 * converted last. The instance packet builders only read what the constructor produced, while the
 * two static builders need no instance; the headers start with four 0x80 flag bytes followed by
 * big-endian 4-byte fields.
 */
package com.app.android.minjieprint.manager;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.app.android.minjieprint.bean.PrintSettingInfo;
import com.app.android.minjieprint.util.BitmapUtil;
import com.app.android.minjieprint.util.PackBits;

import java.io.IOException;
import java.util.Random;

public class BuildPackgeManager {

    // Dot counts per color
    int cCount = 0;
    int mCount = 0;
    int yCount = 0;
    /**
     * Counters named with B tally pixels whose halftoned value has bit 0x80 set, and the others
     * tally bit 0x40, so a value of 255 adds to both and 0 to neither. They sit on the outer
     * object, so every DataFamet pass resets and rewrites the same six counters.
     */
    int cBCount = 0;
    int mBCount = 0;
    int yBCount = 0;

    /**
     * When true, the constructor also converts bitmap_copy without row offsets and both instance
     * packet builders carry two payloads. When false, one image is converted with its channels
     * shifted by row offsets.
     */
    boolean isOld = false;

    Bitmap bitmap_first = null;
    /**
     * Created in both modes, but only converted to print data when isOld is true.
     */
    Bitmap bitmap_copy = null;


    byte[] imageData_first;
    /**
     * Null unless isOld is true; the instance packet builders read it only in that mode.
     */
    byte[] imageData_copy;


    /**
     * md5Ink picks table interpolation plus error diffusion over plain RGB inversion with no
     * diffusion, and isOld picks the two-image layout over the one-image one. Every conversion
     * runs here, so all the heavy work happens at construction time.
     */
    public BuildPackgeManager(Bitmap bitmap_first, boolean md5Ink, boolean isOld) {
        this.bitmap_first = bitmap_first;
        bitmap_copy = BitmapUtil.convertBitmap(bitmap_first);
        this.isOld = isOld;
        if (isOld) {
            DataFamet first_fames = new DataFamet(this.bitmap_first);
            DataFamet copy_fames = new DataFamet(bitmap_copy);
            imageData_first = first_fames.getImageData(true, false, md5Ink);
            // Runs after the first image's pass and resets the shared counters, so in old mode the
            // counts that buildPacket_First sends are the copy's.
            imageData_copy = copy_fames.getImageData(false, false, md5Ink);

        } else {
            DataFamet first_fames = new DataFamet(this.bitmap_first);
            // is1_C is true only here, so only the single-image mode keeps the 10- and 24-row
            // offsets that buildPacket_First adds to the reported height.
            imageData_first = first_fames.getImageData(true, true, md5Ink);
        }

    }


    /**
     * Converts one bitmap into one compressed byte array. Its int buffers are allocated once and
     * never cleared, and extractPixelData can zero its offset fields for good, so each instance
     * suits a single getImageData call, which is how the constructor uses it.
     */
    private class DataFamet {

        int imgWidth = 0;
        int imgHeight = 0;
        int arrLength ;
        int imgLength ;

        /**
         * Extra rows, each of 2 * imgWidth entries, by which one of each channel's two bit planes
         * is pushed down in offset mode.
         */
        int lo_hi_offset = 10;
        int offset_bytes = 0;
        /**
         * Rows by which magenta is pushed down from cyan in offset mode; yellow is pushed twice as
         * far, which is why arrLength reserves cmy_offset * 2 extra rows.
         */
        int cmy_offset = 24;
        int m_offset_bytes = 0;
        int y_offset_bytes = 0;

        // Color lookup table; the first entry is the number of levels per channel
        int[] colorMap = {9, 203, 188, 182, 167, 207, 187, 127, 223, 188, 97, 227, 180, 67, 230, 174, 42, 234, 175, 23,
                236, 181, 10, 236, 191, 0, 236, 201, 188, 150, 196, 175, 162, 199, 147, 174, 208, 108, 182, 195, 77,
                189, 180, 36, 216, 190, 14, 226, 198, 5, 229, 208, 0, 223, 213, 183, 110, 205, 169, 121, 210, 152, 136,
                212, 119, 142, 223, 87, 152, 202, 46, 178, 220, 22, 192, 222, 8, 200, 226, 0, 201, 226, 181, 79, 213,
                168, 87, 217, 152, 97, 220, 123, 107, 224, 91, 118, 230, 58, 133, 235, 33, 147, 236, 12, 161, 237, 0,
                170, 236, 180, 49, 219, 170, 51, 222, 152, 62, 226, 129, 71, 229, 98, 84, 231, 67, 88, 237, 40, 104,
                239, 17, 118, 241, 0, 132, 242, 177, 25, 222, 169, 27, 226, 154, 34, 229, 133, 41, 232, 108, 49, 235,
                68, 56, 237, 45, 65, 240, 22, 78, 243, 0, 94, 245, 172, 10, 226, 167, 10, 229, 154, 14, 232, 136, 19,
                235, 115, 24, 237, 88, 30, 239, 47, 36, 241, 25, 43, 243, 0, 59, 246, 171, 2, 228, 164, 0, 231, 155, 1,
                233, 139, 5, 236, 119, 8, 238, 97, 10, 240, 68, 13, 242, 24, 18, 243, 0, 25, 246, 168, 0, 231, 163, 0,
                232, 155, 0, 234, 143, 0, 236, 125, 0, 239, 105, 0, 241, 82, 0, 243, 48, 0, 245, 0, 0, 246, 208, 182,
                137, 164, 199, 147, 127, 220, 162, 97, 225, 158, 67, 229, 155, 42, 233, 156, 23, 236, 164, 10, 236, 174,
                0, 236, 188, 201, 164, 159, 172, 166, 160, 143, 167, 164, 108, 170, 156, 75, 178, 154, 45, 189, 158, 16,
                222, 179, 3, 227, 184, 0, 217, 189, 196, 116, 192, 171, 114, 192, 142, 124, 189, 114, 135, 175, 84, 144,
                169, 53, 156, 168, 26, 183, 191, 6, 200, 203, 0, 201, 204, 189, 82, 207, 171, 74, 214, 148, 86, 211,
                118, 97, 204, 90, 104, 181, 62, 118, 177, 33, 129, 171, 14, 156, 200, 0, 174, 217, 183, 49, 214, 170,
                40, 223, 152, 49, 225, 125, 61, 224, 93, 72, 216, 68, 81, 198, 41, 92, 176, 17, 110, 186, 0, 136, 224,
                179, 25, 220, 167, 15, 228, 154, 20, 230, 132, 31, 232, 105, 41, 231, 69, 49, 225, 45, 60, 212, 23, 76,
                210, 0, 97, 228, 175, 8, 225, 164, 0, 229, 154, 2, 231, 137, 7, 235, 113, 16, 237, 85, 23, 235, 46, 30,
                226, 22, 43, 224, 0, 61, 232, 172, 0, 227, 159, 0, 221, 151, 0, 223, 139, 0, 229, 120, 1, 236, 96, 4,
                239, 67, 9, 236, 25, 13, 228, 0, 25, 232, 168, 0, 231, 158, 0, 213, 151, 0, 215, 139, 0, 219, 123, 0,
                224, 103, 0, 228, 80, 0, 227, 49, 0, 228, 0, 0, 224, 217, 181, 68, 174, 198, 69, 124, 209, 110, 98, 220,
                128, 70, 226, 126, 45, 231, 128, 25, 234, 134, 11, 236, 145, 0, 234, 158, 212, 156, 87, 181, 156, 102,
                138, 173, 111, 111, 168, 117, 79, 177, 118, 44, 205, 128, 18, 222, 134, 3, 227, 149, 0, 218, 165, 198,
                127, 123, 175, 117, 136, 142, 130, 132, 118, 138, 136, 87, 147, 132, 56, 155, 132, 28, 168, 136, 6, 193,
                155, 0, 193, 162, 197, 82, 170, 175, 79, 173, 145, 87, 163, 117, 97, 159, 92, 109, 149, 63, 119, 144,
                34, 132, 144, 13, 155, 161, 0, 171, 176, 192, 46, 191, 174, 44, 196, 151, 50, 189, 124, 62, 183, 93, 72,
                175, 70, 82, 158, 42, 95, 153, 16, 111, 155, 0, 140, 187, 186, 23, 207, 172, 14, 213, 153, 18, 203, 133,
                31, 202, 105, 43, 195, 71, 50, 184, 51, 59, 163, 24, 74, 161, 0, 103, 192, 182, 4, 218, 169, 0, 217,
                152, 0, 210, 137, 5, 214, 114, 17, 212, 86, 27, 204, 48, 32, 192, 26, 43, 185, 0, 66, 199, 177, 0, 224,
                161, 0, 212, 148, 0, 202, 137, 0, 207, 120, 0, 216, 95, 5, 217, 66, 11, 209, 25, 16, 200, 0, 31, 203,
                175, 0, 225, 160, 0, 207, 148, 0, 196, 137, 0, 200, 122, 0, 206, 102, 0, 210, 78, 0, 209, 47, 0, 208, 0,
                0, 202, 227, 162, 30, 191, 182, 2, 142, 206, 21, 98, 211, 88, 71, 221, 100, 47, 227, 99, 28, 231, 102,
                13, 234, 112, 0, 233, 123, 225, 139, 25, 195, 141, 45, 150, 173, 42, 107, 187, 62, 73, 195, 75, 45, 208,
                81, 21, 220, 87, 4, 225, 107, 0, 217, 135, 213, 123, 53, 185, 119, 80, 154, 126, 80, 121, 138, 90, 87,
                143, 91, 58, 155, 94, 28, 182, 102, 7, 192, 115, 0, 194, 140, 195, 96, 92, 179, 84, 112, 149, 89, 113,
                116, 102, 107, 94, 112, 112, 66, 121, 109, 37, 133, 108, 10, 149, 114, 0, 167, 127, 198, 51, 144, 179,
                49, 148, 154, 55, 149, 121, 62, 137, 93, 72, 133, 71, 86, 124, 43, 96, 121, 15, 112, 122, 0, 139, 143,
                192, 16, 190, 179, 22, 177, 156, 27, 170, 128, 31, 160, 102, 43, 155, 72, 52, 148, 51, 62, 133, 23, 75,
                130, 0, 100, 140, 197, 0, 202, 175, 3, 191, 157, 3, 184, 133, 6, 176, 113, 17, 175, 85, 28, 170, 51, 34,
                158, 29, 42, 145, 0, 63, 149, 188, 0, 214, 169, 0, 197, 154, 0, 185, 134, 0, 180, 119, 1, 185, 95, 7,
                186, 66, 13, 178, 27, 17, 168, 0, 34, 171, 187, 0, 216, 167, 0, 196, 152, 0, 184, 135, 0, 179, 120, 0,
                184, 101, 0, 188, 77, 0, 185, 47, 0, 183, 0, 0, 177, 235, 152, 10, 211, 162, 0, 168, 186, 0, 116, 208,
                8, 72, 213, 65, 49, 222, 75, 29, 227, 76, 14, 231, 81, 0, 230, 89, 227, 130, 0, 213, 136, 5, 170, 165,
                1, 123, 185, 4, 75, 199, 22, 43, 208, 34, 23, 218, 44, 6, 221, 65, 0, 216, 104, 217, 110, 6, 197, 114,
                31, 167, 122, 25, 127, 148, 24, 85, 161, 35, 52, 173, 45, 28, 186, 55, 7, 194, 75, 0, 193, 112, 204, 93,
                39, 183, 89, 61, 157, 93, 64, 128, 101, 60, 96, 113, 68, 66, 120, 69, 38, 132, 70, 9, 149, 77, 0, 167,
                103, 191, 69, 67, 180, 54, 87, 157, 57, 96, 123, 64, 91, 93, 76, 85, 71, 88, 87, 46, 97, 85, 15, 112,
                84, 0, 135, 94, 198, 27, 131, 186, 26, 131, 161, 33, 131, 131, 35, 125, 98, 43, 113, 71, 53, 109, 49,
                65, 100, 23, 77, 98, 0, 103, 112, 205, 1, 170, 182, 9, 165, 161, 12, 156, 137, 11, 148, 109, 16, 139,
                83, 28, 135, 51, 35, 125, 30, 43, 113, 0, 67, 124, 202, 0, 189, 179, 0, 176, 159, 0, 164, 138, 0, 156,
                116, 0, 154, 94, 6, 154, 65, 14, 147, 27, 17, 138, 0, 35, 140, 198, 0, 199, 176, 0, 181, 157, 0, 167,
                138, 0, 160, 118, 0, 157, 100, 0, 160, 76, 0, 159, 46, 0, 156, 0, 0, 149, 236, 140, 0, 224, 149, 0, 191,
                174, 0, 148, 189, 0, 94, 207, 0, 49, 215, 44, 29, 223, 52, 15, 227, 57, 0, 226, 62, 223, 129, 0, 215,
                132, 0, 183, 156, 0, 148, 174, 0, 102, 186, 0, 53, 202, 1, 24, 212, 6, 7, 216, 33, 0, 213, 75, 212, 113,
                0, 205, 108, 0, 180, 120, 0, 145, 145, 0, 104, 162, 0, 60, 175, 3, 28, 188, 9, 6, 195, 37, 0, 191, 83,
                205, 92, 5, 190, 89, 19, 170, 90, 20, 140, 100, 12, 102, 124, 12, 65, 138, 17, 32, 152, 29, 12, 161, 49,
                0, 168, 80, 196, 69, 25, 178, 64, 44, 157, 64, 49, 132, 69, 46, 102, 77, 41, 74, 90, 49, 47, 99, 49, 18,
                116, 53, 0, 141, 77, 187, 44, 43, 183, 28, 66, 162, 30, 75, 134, 35, 75, 100, 43, 70, 70, 57, 64, 50,
                67, 65, 24, 79, 63, 0, 104, 68, 199, 8, 121, 189, 8, 119, 167, 13, 115, 142, 16, 111, 112, 19, 103, 78,
                26, 92, 49, 35, 87, 28, 46, 78, 0, 70, 88, 208, 0, 154, 186, 0, 145, 165, 2, 135, 144, 1, 129, 119, 1,
                123, 92, 5, 119, 63, 13, 113, 29, 17, 103, 0, 30, 99, 207, 0, 172, 184, 0, 158, 164, 0, 146, 142, 0,
                138, 120, 0, 132, 97, 0, 129, 75, 0, 129, 44, 0, 125, 0, 0, 119, 239, 133, 0, 230, 144, 2, 202, 168, 0,
                171, 182, 0, 130, 191, 0, 77, 204, 0, 29, 217, 26, 14, 223, 34, 0, 223, 40, 222, 127, 0, 215, 129, 0,
                191, 149, 0, 163, 166, 0, 130, 178, 0, 87, 187, 0, 39, 199, 0, 7, 209, 9, 0, 208, 54, 210, 114, 0, 204,
                110, 0, 184, 118, 0, 157, 139, 0, 125, 155, 0, 88, 165, 0, 45, 177, 0, 6, 191, 9, 0, 189, 62, 199, 99,
                0, 195, 91, 0, 178, 92, 0, 150, 99, 0, 118, 123, 0, 82, 139, 0, 41, 153, 1, 6, 168, 17, 0, 167, 60, 194,
                76, 2, 184, 69, 11, 169, 67, 12, 145, 71, 10, 115, 78, 5, 79, 103, 5, 43, 119, 8, 14, 130, 24, 0, 142,
                58, 188, 52, 16, 174, 42, 30, 156, 41, 35, 135, 45, 34, 109, 51, 31, 81, 57, 25, 52, 68, 29, 25, 83, 33,
                0, 110, 53, 184, 25, 24, 182, 7, 51, 165, 7, 57, 141, 13, 57, 114, 19, 56, 80, 26, 52, 48, 39, 43, 28,
                48, 45, 0, 71, 47, 204, 2, 105, 186, 0, 97, 168, 0, 91, 148, 1, 88, 123, 3, 85, 94, 5, 81, 60, 11, 73,
                28, 18, 66, 0, 34, 68, 209, 0, 133, 189, 0, 124, 170, 0, 114, 149, 0, 108, 125, 0, 102, 99, 0, 97, 72,
                0, 95, 43, 0, 91, 0, 0, 86, 245, 127, 0, 233, 140, 3, 210, 162, 0, 187, 176, 0, 155, 186, 0, 116, 193,
                0, 66, 202, 0, 13, 218, 11, 0, 221, 19, 225, 123, 0, 215, 127, 0, 195, 143, 0, 171, 160, 0, 146, 170, 0,
                112, 179, 0, 70, 185, 0, 22, 198, 0, 0, 204, 37, 213, 115, 0, 203, 111, 0, 185, 114, 0, 162, 133, 0,
                137, 149, 0, 105, 159, 0, 66, 168, 0, 17, 183, 0, 0, 186, 45, 200, 102, 0, 194, 97, 0, 178, 96, 0, 157,
                97, 0, 130, 120, 0, 99, 136, 0, 62, 148, 0, 13, 163, 2, 0, 165, 46, 189, 86, 0, 185, 78, 0, 173, 78, 0,
                154, 78, 0, 129, 79, 0, 95, 105, 0, 60, 122, 0, 12, 135, 3, 0, 141, 44, 183, 64, 0, 175, 54, 6, 163, 53,
                5, 146, 56, 4, 123, 59, 4, 98, 60, 2, 59, 85, 2, 17, 99, 4, 0, 112, 39, 182, 38, 5, 169, 26, 17, 154,
                27, 19, 137, 29, 20, 115, 32, 20, 90, 36, 19, 62, 39, 14, 29, 48, 12, 0, 77, 34, 181, 11, 11, 173, 2,
                35, 159, 3, 35, 140, 3, 35, 118, 4, 36, 94, 6, 36, 61, 10, 34, 25, 20, 23, 0, 35, 27, 202, 0, 78, 185,
                0, 75, 169, 0, 68, 150, 0, 65, 128, 0, 63, 102, 0, 60, 71, 0, 57, 40, 0, 53, 0, 0, 49, 246, 125, 0, 229,
                138, 0, 212, 160, 0, 191, 174, 0, 167, 183, 0, 135, 190, 0, 97, 195, 0, 52, 203, 0, 0, 219, 0, 234, 118,
                0, 216, 116, 0, 196, 137, 0, 176, 155, 0, 156, 166, 0, 126, 175, 0, 89, 181, 0, 44, 190, 0, 0, 197, 0,
                219, 113, 0, 205, 111, 0, 192, 106, 0, 168, 131, 0, 146, 147, 0, 118, 158, 0, 83, 166, 0, 38, 176, 0, 0,
                178, 0, 203, 104, 0, 196, 102, 0, 184, 99, 0, 170, 95, 0, 141, 120, 0, 112, 138, 0, 79, 148, 0, 34, 159,
                0, 0, 157, 0, 185, 90, 0, 184, 90, 0, 176, 88, 0, 163, 84, 0, 147, 79, 0, 111, 108, 0, 77, 125, 0, 33,
                137, 0, 0, 134, 0, 172, 70, 0, 174, 73, 0, 166, 72, 0, 154, 70, 0, 138, 68, 0, 118, 61, 0, 76, 91, 0,
                33, 108, 0, 0, 109, 0, 170, 51, 0, 167, 52, 0, 156, 50, 0, 143, 49, 0, 128, 49, 0, 108, 47, 0, 84, 41,
                0, 36, 70, 0, 0, 79, 0, 175, 28, 0, 165, 29, 0, 152, 28, 0, 137, 27, 0, 120, 26, 0, 100, 25, 0, 76, 23,
                0, 45, 19, 0, 0, 43, 0, 179, 0, 0, 165, 0, 0, 150, 0, 0, 135, 0, 0, 116, 0, 0, 94, 0, 0, 68, 0, 0, 36,
                0, 0, 0, 0, 0};

        Bitmap bitmap;

        // Bit depth data buffers (1 pixel is 2 bits deep)
        int[] cByte;
        /**
         * Each entry is 0 or 1 and stands for one bit, and mergeCMYData later packs eight entries
         * into a byte. A row takes 2 * imgWidth entries, two per pixel.
         */
        int[] mByte;
        int[] yByte;

        /**
         * The tmp arrays hold each ink's 0-255 level per pixel in row-major order; the HT arrays
         * hold those levels after the optional error diffusion.
         */
        int[] cByte_tmp;
        int[] mByte_tmp;
        int[] yByte_tmp;
        int[] cByte_HT;
        int[] mByte_HT;
        int[] yByte_HT;
        /**
         * Packed bytes of all three inks, interleaved in 86-byte blocks; this is the input to
         * PackBits.
         */
        byte[] bytesArr_sum;


        // After processing
        byte[] imageData;

        public DataFamet(Bitmap bitmap) {
            this.bitmap = bitmap;
            imgWidth = this.bitmap.getWidth();
            imgHeight = this.bitmap.getHeight();
            // Leaves room for imgHeight plus 10 plus 48 rows, at two entries per pixel. For a 100
            // x 50 bitmap, arrLength = 100 * (50 + 58) * 2 = 21600, offset_bytes = 2000,
            // m_offset_bytes = 4800 and y_offset_bytes = 9600.
            arrLength = (imgWidth * (imgHeight + lo_hi_offset + cmy_offset * 2)) * 2;
            offset_bytes = imgWidth * lo_hi_offset * 2;
            m_offset_bytes = imgWidth * cmy_offset * 2;
            y_offset_bytes = imgWidth * cmy_offset * 2 * 2;

            cByte = new int[arrLength];
            mByte = new int[arrLength];
            yByte = new int[arrLength];


            imgLength = imgWidth * imgHeight;
            cByte_tmp = new int[imgLength];
            mByte_tmp = new int[imgLength];
            yByte_tmp = new int[imgLength];
            cByte_HT = new int[imgLength];
            mByte_HT = new int[imgLength];
            yByte_HT = new int[imgLength];

        }


        /**
         * Runs the steps in a fixed order, each feeding the next through fields. Separation fills
         * the tmp arrays, halftoning fills the HT arrays, extraction fills the bit buffers and
         * counters, merging fills bytesArr_sum and compression fills imageData.
         */
        public byte[] getImageData(boolean isOne, boolean is1_C, boolean md5Ink) {

            ink_seperation_colormap(cByte_tmp, mByte_tmp, yByte_tmp, imgWidth, imgHeight, md5Ink);


            // Without diffusion the raw levels pass through unchanged and extraction reads their
            // top two bits directly. A cyan level of 200 (0xC8) sets both bits; 100 (0x64) sets
            // only 0x40.
            if (md5Ink) {
                floyd_steinberg_mbpp(cByte_tmp, imgWidth, imgHeight, cByte_HT);
                floyd_steinberg_mbpp(mByte_tmp, imgWidth, imgHeight, mByte_HT);
                floyd_steinberg_mbpp(yByte_tmp, imgWidth, imgHeight, yByte_HT);
            } else {
                System.arraycopy(cByte_tmp, 0, cByte_HT, 0, imgLength);
                System.arraycopy(mByte_tmp, 0, mByte_HT, 0, imgLength);
                System.arraycopy(yByte_tmp, 0, yByte_HT, 0, imgLength);
            }

            // Extract pixel data
            // isOne: first image or copy;  is1_C: keep the row offsets
            extractPixelData(isOne, is1_C);
            // cmy merge

            mergeCMYData();

            // Data compression

            packbitsEncode();

            // Null if PackBits.compress threw, since packbitsEncode only prints the exception.
            return imageData;
        }


        /**
         * Sets buffer entries for each pixel and ink from bits 0x80 and 0x40 of the halftoned
         * value, and counts the bits that are set. After diffusion the values are 0, 64, 128 or
         * 255, so 64 sets only the 0x40 bit, 128 only the 0x80 bit and 255 both.
         */
        private void extractPixelData(boolean isOne, boolean is1_C) {

            // Initialize variables
            cCount = 0;
            mCount = 0;
            yCount = 0;
            cBCount = 0;
            mBCount = 0;
            yBCount = 0;

           // These are the instance's fields, so the zeroing is permanent for this DataFamet. With
           // all three offsets at zero, every ink writes within the first 2 * imgLength entries
           // and the rest of each buffer stays 0.
           if(!is1_C){
                offset_bytes = 0;
                m_offset_bytes = 0;
                y_offset_bytes = 0;
            }


            // j is incremented alongside i and always equals it, so the odd/even test is on the
            // flat pixel index, not the column. With an odd image width, the pattern shifts by one
            // from row to row.
            for (int i = 0, j = 0; i < imgLength; i++) {
                // Odd pixel index
                if (j % 2 == 1) {
                    // On odd pixels the 0x80 bit goes to slot 2j + 1 and the 0x40 bit to slot 2j,
                    // the reverse of even pixels. In offset mode, slot 2j is always pushed down by
                    // lo_hi_offset rows and slot 2j + 1 never is. With the offsets at zero, isOne
                    // true and false land on the same slots.
                    if ((cByte_HT[i] & 0x80) == 0x80) {
                        cBCount++;
                        if (isOne) {
                            cByte[j * 2 + 1] = 1;
                        } else {
                            cByte[offset_bytes + j * 2 + 1 + y_offset_bytes] = 1;
                        }
                    }
                    if ((cByte_HT[i] & 0x40) == 0x40) {
                        cCount++;
                        if (isOne) {
                            cByte[j * 2 + offset_bytes] = 1;
                        } else {
                            cByte[j * 2 + y_offset_bytes] = 1;
                        }
                    }
                    if ((mByte_HT[i] & 0x80) == 0x80) {
                        mBCount++;
                        if (isOne) {
                            mByte[j * 2 + 1 + m_offset_bytes] = 1;
                        } else {
                            mByte[offset_bytes + j * 2 + 1 + m_offset_bytes] = 1;
                        }
                    }
                    if ((mByte_HT[i] & 0x40) == 0x40) {
                        mCount++;
                        if (isOne) {
                            mByte[offset_bytes + j * 2 + m_offset_bytes] = 1;
                        } else {
                            mByte[j * 2 + m_offset_bytes] = 1;
                        }
                    }
                    if ((yByte_HT[i] & 0x80) == 0x80) {
                        yBCount++;
                        if (isOne) {
                            yByte[y_offset_bytes + j * 2 + 1] = 1;
                        } else {
                            yByte[j * 2 + 1 + offset_bytes] = 1;
                        }
                    }
                    if ((yByte_HT[i] & 0x40) == 0x40) {
                        yCount++;
                        if (isOne) {
                            yByte[y_offset_bytes + offset_bytes + j * 2] = 1;
                        } else {
                            yByte[j * 2] = 1;
                        }
                    }
                }
                // Even pixel index
                else {
                    // On even pixels the 0x80 bit goes to slot 2j and the 0x40 bit to slot 2j + 1.
                    // The largest index ever written is y_offset_bytes + offset_bytes + 2 *
                    // (imgLength - 1) + 1, which equals arrLength - 1; for 100 x 50 that is 9600 +
                    // 2000 + 9999 = 21599.
                    if ((cByte_HT[i] & 0x80) == 0x80) {
                        cBCount++;
                        if (isOne) {
                            cByte[offset_bytes + j * 2] = 1;
                        } else {
                            cByte[y_offset_bytes + j * 2] = 1;
                        }
                    }
                    if ((cByte_HT[i] & 0x40) == 0x40) {
                        cCount++;
                        if (isOne) {
                            cByte[j * 2 + 1] = 1;
                        } else {
                            cByte[y_offset_bytes + offset_bytes + j * 2 + 1] = 1;
                        }
                    }
                    if ((mByte_HT[i] & 0x80) == 0x80) {
                        mBCount++;
                        if (isOne) {
                            mByte[offset_bytes + j * 2 + m_offset_bytes] = 1;
                        } else {
                            mByte[j * 2 + m_offset_bytes] = 1;
                        }
                    }
                    if ((mByte_HT[i] & 0x40) == 0x40) {
                        mCount++;
                        if (isOne) {
                            mByte[j * 2 + 1 + m_offset_bytes] = 1;
                        } else {
                            mByte[offset_bytes + j * 2 + 1 + m_offset_bytes] = 1;
                        }
                    }
                    if ((yByte_HT[i] & 0x80) == 0x80) {
                        yBCount++;
                        if (isOne) {
                            yByte[y_offset_bytes + offset_bytes + j * 2] = 1;
                        } else {
                            yByte[j * 2] = 1;
                        }
                    }
                    if ((yByte_HT[i] & 0x40) == 0x40) {
                        yCount++;
                        if (isOne) {
                            yByte[y_offset_bytes + j * 2 + 1] = 1;
                        } else {
                            yByte[j * 2 + 1 + offset_bytes] = 1;
                        }
                    }
                }
                j++;
            }
        }

        /**
         * Packs each ink's 0/1 entries into bytes, eight entries per byte with the first entry in
         * the lowest bit, then interleaves the three inks. For example, entries 1, 0, 1, 0, 0, 0,
         * 0, 0 become 0b00000101 = 5.
         */
        private void mergeCMYData() {
            // Integer division, so any entries past the last full group of eight are left out. The
            // 21600 entries of the 100 x 50 example give 2700 bytes per ink.
            int w = cByte.length / 8;
            int h = 1;
            byte[] cBA = new byte[w * h];
            byte[] mBA = new byte[w * h];
            byte[] yBA = new byte[w * h];
            int i = 0;
            for (i = 0; i < w * h; i++) {
                byte tmp = 0;
                // Entries are only 0 or 1, so adding the shifted values is the same as OR-ing
                // bits. When the eighth entry is set, the byte reads as negative, but it holds the
                // same bit pattern.
                for (int j = 0; j < 8; j++) {
                    tmp += cByte[i * 8 + j] << j;
                }
                cBA[i] = tmp;
            }

            for (i = 0; i < w * h; i++) {
                byte tmp = 0;
                for (int j = 0; j < 8; j++) {
                    tmp += mByte[i * 8 + j] << j;
                }
                mBA[i] = tmp;
            }


            for (i = 0; i < w * h; i++) {
                byte tmp = 0;
                for (int j = 0; j < 8; j++) {
                    tmp += yByte[i * 8 + j] << j;
                }
                yBA[i] = tmp;
            }

            // Interleave blocks of 86 bytes in y, m, c order
            bytesArr_sum = new byte[w * h * 3];
            // Only whole 86-byte blocks are copied, each as yellow, then magenta, then cyan, for
            // 258 bytes per block. With 2700 bytes per ink, 31 blocks cover 2666 bytes; the last
            // 34 bytes of each ink are not copied and the final 102 bytes of bytesArr_sum stay 0.
            int ray_num = (w * h) / 86;
            for (i = 0; i < ray_num; i++) {
                for (int j = 0; j < 86; j++)
                    bytesArr_sum[i * 86 * 3 + j] = yBA[i * 86 + j];
                for (int j = 0; j < 86; j++)
                    bytesArr_sum[i * 86 * 3 + 86 + j] = mBA[i * 86 + j];
                for (int j = 0; j < 86; j++)
                    bytesArr_sum[i * 86 * 3 + 86 + 86 + j] = cBA[i * 86 + j];
            }

        }

        /**
         * On IOException the stack trace is printed and imageData stays null, which getImageData
         * then returns.
         */
        private void packbitsEncode() {
            try {
                imageData = PackBits.compress(bytesArr_sum);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        /**
         * Maps one RGB value to three ink levels from the colorMap grid. It finds the grid cube
         * that holds the color, picks one of six tetrahedra in it by the order of the fractional
         * distances along r, g and b, and blends four corners with weights that sum to 1. For
         * r=100, g=40, b=10 with 9 levels, the fractions 0.125, 0.25 and 0.3125 give tetrahedron 3
         * and weights 0.6875, 0.0625, 0.125 and 0.125; the results are truncated to int.
         */
        private int[] color_convert_with_tetrahedral_interpolation(
                int r, int g, int b, int level) {
            int[] output = new int[3];
            int cube_number;
            // find holds eight corners of three values each. The offsets are: +0 low corner, +3
            // red high, +6 green high, +9 blue high, +12 red and green high, +15 red and blue
            // high, +18 green and blue high, +21 all high.
            int find[] = get_nearest_neighbors(r, g, b, level);

            if (r == 255 && g == 255 && b == 255) {
                output[0] = 0;
                output[1] = 0;
                output[2] = 0;
            }

            cube_number = determine_tetrahral_number(r, g, b, level);
            // 256 / (level - 1) is integer division before Math.ceil sees it, so the grid step is
            // 32 for 9 levels. Each distance stays below the step, so each fraction is at least 0
            // and below 1.
            int offset_int = (int) Math.ceil((256 / (level - 1)));
            double offset = (double) offset_int;
            double r_distance = compute_distance_from_lowest_node(r, level);
            double r_point = r_distance / offset;
            double g_distance = compute_distance_from_lowest_node(g, level);
            double g_point = g_distance / offset;
            double b_distance = compute_distance_from_lowest_node(b, level);
            double b_point = b_distance / offset;

            // Each case walks from the low corner to the all-high corner along three edges, in the
            // order of the fractions. In case 1 (g >= b >= r) the path is low, green high, green
            // and blue high, all high, which keeps every weight non-negative.
            for (int i = 0; i < 3; i++) {
                switch (cube_number) {
                    case 1:
                        output[i] = (int) ((1 - g_point) * find[i]
                                + (g_point - b_point) * find[i + 6]
                                + (b_point - r_point) * find[i + 18]
                                + (r_point) * find[i + 21]);
                        break;
                    case 2:
                        output[i] = (int) ((1 - b_point) * find[i]
                                + (b_point - r_point) * find[i + 9]
                                + (r_point - g_point) * find[i + 15]
                                + (g_point) * find[i + 21]);
                        break;
                    case 3:
                        output[i] = (int) ((1 - b_point) * find[i]
                                + (b_point - g_point) * find[i + 9]
                                + (g_point - r_point) * find[i + 18]
                                + (r_point) * find[i + 21]);
                        break;
                    case 4:
                        output[i] = (int) ((1 - r_point) * find[i]
                                + (r_point - g_point) * find[i + 3]
                                + (g_point - b_point) * find[i + 12]
                                + (b_point) * find[i + 21]);
                        break;
                    case 5:
                        output[i] = (int) ((1 - g_point) * find[i]
                                + (g_point - r_point) * find[i + 6]
                                + (r_point - b_point) * find[i + 12]
                                + (b_point) * find[i + 21]);
                        break;
                    case 6:
                        output[i] = (int) ((1 - r_point) * find[i]
                                + (r_point - b_point) * find[i + 3]
                                + (b_point - g_point) * find[i + 15]
                                + (g_point) * find[i + 21]);
                        break;
                    // A tetrahedron number of -1 matches no case, so the output stays at the zeros
                    // that new int[3] gave it.
                    default:
                        break;
                }
            }

            return output;
        }


        /**
         * Halftones one ink plane to the levels 0, 64, 128 and 255 by error diffusion, scanning
         * each row left to right. err1 carries error into the current row and err2 collects error
         * for the next row; the two are rotated after each row.
         */
        private void floyd_steinberg_mbpp(int[] image_data, int img_width, int img_height, int[] outData) {
            // Error diffusion to four levels with randomized thresholds

            int[] zero_line = new int[imgWidth];
            int[] err1 = new int[imgWidth];
            int[] err2 = new int[imgWidth];
            for (int index = 0; index < imgWidth; index++) {
                err1[index] = 0;
                err2[index] = 0;
                zero_line[index] = 0;
            }
            int[] breakpoints = {64, 128, 255};
            Random random = new Random();
            Random random1 = new Random();
            Random random2 = new Random();

            for (int i = 0; i < img_height; i++) {
                for (int j = 0; j < img_width; j++) {
                    int k = 50;
                    // Thresholds are redrawn for every pixel. random.nextInt(50) gives 0 to 49, so
                    // x lies in 39..88, y in 103..152 and z in 230..279, and the output can differ
                    // from run to run.
                    int x = random.nextInt(k) + (breakpoints[0] - (k / 2));
                    int y = random1.nextInt(k) + (breakpoints[1] - (k / 2));
                    int z = random2.nextInt(k) + (breakpoints[2] - (k / 2));
                    int quant_error;
                    // For example, a level of 100 with no carried error and thresholds x = 60, y =
                    // 130 falls in the second band, so 64 is written and the error is 36.
                    if ((image_data[(i * img_width + j)] + err1[j]) < x) {
                        quant_error = image_data[(i * img_width + j)] + err1[j];
                        outData[(i * img_width + j)] = 0;

                    } else if ((image_data[(i * img_width + j)] + err1[j]) < y) {
                        quant_error = image_data[(i * img_width + j)] + err1[j] - breakpoints[0];
                        outData[(i * img_width + j)] = breakpoints[0];
                    } else if ((image_data[(i * img_width + j)] + err1[j]) < z) {
                        quant_error = image_data[(i * img_width + j)] + err1[j] - breakpoints[1];
                        outData[(i * img_width + j)] = breakpoints[1];
                    } else {
                        quant_error = image_data[(i * img_width + j)] + err1[j] - breakpoints[2];
                        outData[(i * img_width + j)] = breakpoints[2];
                    }

                    // The error is input plus carried error minus the chosen level. A zero error
                    // has nothing to spread. Rows run left to right, so the is_odd weights are the
                    // ones that give 7/16 to the right neighbour, which is not yet quantized.
                    if (quant_error != 0) {
                        diffuse(quant_error, j, true, err1, err2);
                    }
                }
                // The error collected for the next row becomes the current row's error, and err2
                // is cleared by copying the zero line, so error never travels more than one row
                // down.
                System.arraycopy(err2, 0, err1, 0, imgWidth);
                System.arraycopy(zero_line, 0, err2, 0, imgWidth);
            }
        }

        /**
         * Adds shares of value to the neighbours. weights[0] and [2] go to the left and right
         * pixel of odd_line, and weights[1], [4] and [3] go to the left, same and right pixel of
         * even_line. Each share is rounded up, so an error of 36 gives the right pixel ceil(15.75)
         * = 16, below-left 7, below 12 and below-right 3, 38 in all; negative errors round toward
         * zero.
         */
        private void diffuse(int value, int abscissa, boolean is_odd, int[] odd_line, int[] even_line) {
            /**
             * Distributes an error to adjacent pixel on the current and next lines
             */

            double[] weights = new double[5];

            if (is_odd) {
                weights[0] = 0.0;
                weights[1] = 3.0 / 16.0;
                weights[2] = 7.0 / 16.0;
                weights[3] = 1.0 / 16.0;
                weights[4] = 5.0 / 16.0;
            } else {
                weights[0] = 7.0 / 16.0;
                weights[1] = 1.0 / 16.0;
                weights[2] = 0.0;
                weights[3] = 3.0 / 16.0;
                weights[4] = 5.0 / 16.0;
            }
            if (abscissa > 0) {
                // At the left edge the left shares are dropped rather than moved elsewhere, and
                // the same happens to the right shares at the last column.
                odd_line[abscissa - 1] += (int) Math.ceil((double) value * weights[0]);
                even_line[abscissa - 1] += (int) Math.ceil((double) value * weights[1]);
            }

            if (abscissa < odd_line.length - 1) {
                odd_line[abscissa + 1] += (int) Math.ceil((double) value * weights[2]);
                even_line[abscissa + 1] += (int) Math.ceil((double) value * weights[3]);
            }

            even_line[abscissa] += (int) Math.ceil((double) value * weights[4]);
        }


        /**
         * Returns the grid index of an 8-bit value. The +1 moves a value one below a multiple of
         * the step up to the next node: with step 32, 94 gives 2, 95 gives 96 / 32 = 3, 100 gives
         * 3 and 255 gives 8.
         */
        private int get_node_index_from_8bit_value(int input, int n_levels) {
            int index = 0;

            index = (input + 1) / (int) Math.ceil(256 / (n_levels - 1));

            return index;
        }

        /**
         * Returns the value's offset above its node, from -1 to 30 for step 32. The -1 left by
         * values such as 95 (95 - 96) is clamped to 0, while 100 gives 100 - 96 = 4.
         */
        private int compute_distance_from_lowest_node(int input, int n_levels) {
            int remainder = 0;
            int index = 0;
            int distance = 0;

            index = get_node_index_from_8bit_value(input, n_levels);

            remainder = input
                    - (index * (int) Math.ceil(256 / (n_levels - 1)));

            if (remainder < 1)
                distance = 0;
            else
                distance = remainder;

            return distance;
        }

        /**
         * Despite the names, y, m and c are the r, g and b distances. The six branches cover the
         * six orderings of the three distances, and ties go to whichever branch tests first; for
         * example, all equal gives 1.
         */
        private int determine_tetrahral_number(int r, int g, int b, int level) {
            int tetrahral_number = 0;
            int y = compute_distance_from_lowest_node(r, level);
            int m = compute_distance_from_lowest_node(g, level);
            int c = compute_distance_from_lowest_node(b, level);

            if (m >= c && c >= y) {
                tetrahral_number = 1;
            } else if (c > y && y > m) {
                tetrahral_number = 2;
            } else if (c > m && m >= y) {
                tetrahral_number = 3;
            } else if (y >= m && m > c) {
                tetrahral_number = 4;
            } else if (m > y && y >= c) {
                tetrahral_number = 5;
            } else if (y >= c && c >= m) {
                tetrahral_number = 6;
            } else {
                tetrahral_number = -1;
            }

            return tetrahral_number;
        }

        /**
         * True when no step up to a higher node is needed: the value is on a multiple of the step,
         * or it is 255, whose index 8 would otherwise point one node past the top. 0 and 96 are on
         * nodes; 95 and 100 are not.
         */
        private boolean does_8bit_value_fall_on_node(int value, int n_levels) {
            if (value % (int) Math.ceil(256 / (n_levels - 1)) == 0
                    || value == 255) {
                return true;
            } else
                return false;
        }

        // r, g and b are node indices here, not 8-bit values
        private int get_colormap_array_index(int r, int g, int b, int column,
                                             int levels) {
            // Red varies fastest, then green, then blue, with three columns per node, and the +1
            // skips the level count at colorMap[0]. For 9 levels, node (1, 2, 3) starts at 3 * (1
            // + 18 + 243) + 1 = 787, and node (8, 8, 8) ends at 2187, so the table needs 1 + 3 *
            // 729 entries.
            int index = 0;

            index = 3 * (r + (g * levels) + (levels * levels * b))
                    + 1 + column;

            return index;
        }

        /**
         * Reads the eight corners of the grid cube around the color, in the layout that
         * color_convert_with_tetrahedral_interpolation expects. An axis already on a node uses the
         * same index for low and high, so that edge collapses to a point.
         */
        private int[] get_nearest_neighbors(int r, int g, int b, int levels) {
            int neigh[] = new int[24];
            int red_index = get_node_index_from_8bit_value(r, levels);
            int green_index = get_node_index_from_8bit_value(g, levels);
            int blue_index = get_node_index_from_8bit_value(b, levels);
            int red_high_index;
            int green_high_index;
            int blue_high_index;

            if (!does_8bit_value_fall_on_node(r, levels))
                red_high_index = red_index + 1;
            else
                red_high_index = red_index;

            if (!does_8bit_value_fall_on_node(g, levels))
                green_high_index = green_index + 1;
            else
                green_high_index = green_index;

            if (!does_8bit_value_fall_on_node(b, levels))
                blue_high_index = blue_index + 1;
            else
                blue_high_index = blue_index;

            for (int i = 0; i < 3; i++) {
                neigh[i + 0] = colorMap[get_colormap_array_index(red_index,
                        green_index, blue_index, i, levels)];
                neigh[i + 3] = colorMap[get_colormap_array_index(
                        red_high_index, green_index, blue_index, i, levels)];
                neigh[i + 6] = colorMap[get_colormap_array_index(red_index,
                        green_high_index, blue_index, i, levels)];
                neigh[i + 9] = colorMap[get_colormap_array_index(red_index,
                        green_index, blue_high_index, i, levels)];
                neigh[i + 12] = colorMap[get_colormap_array_index(
                        red_high_index, green_high_index, blue_index, i, levels)];
                neigh[i + 15] = colorMap[get_colormap_array_index(
                        red_high_index, green_index, blue_high_index, i, levels)];
                neigh[i + 18] = colorMap[get_colormap_array_index(red_index,
                        green_high_index, blue_high_index, i, levels)];
                neigh[i + 21] = colorMap[get_colormap_array_index(
                        red_high_index, green_high_index, blue_high_index, i,
                        levels)];
            }

            return neigh;
        }

        /**
         * Fills the three ink planes row by row at flat index row * width + column. With md5ink it
         * interpolates the table using colorMap[0] as the level count; otherwise each ink is the
         * complement of one channel.
         */
        private void ink_seperation_colormap(int[] c_data, int[] m_data, int[] y_data,
                                             int img_width, int img_height,
                                             boolean md5ink) {

            int[] output = new int[3];
            int r = 0;
            int g = 0;
            int b = 0;
            int color;
            for (int i = 0; i < img_height; i++) {

                for (int j = 0; j < img_width; j++) {
                    // getPixel takes x then y, so j is the column and i the row.
                    color = bitmap.getPixel(j, i);
                    r = Color.red(color);
                    g = Color.green(color);
                    b = Color.blue(color);
                    if (md5ink) {

                        output = color_convert_with_tetrahedral_interpolation(
                                r, g, b, colorMap[0]);
                        c_data[i * img_width + j] = output[0];
                        m_data[i * img_width + j] = output[1];
                        y_data[i * img_width + j] = output[2];
                    } else {
                        // For example, a pixel with r = 200 gives a cyan level of 55.
                        c_data[i * img_width + j] = (255 - r);
                        m_data[i * img_width + j] = (255 - g);
                        y_data[i * img_width + j] = (255 - b);
                    }

                }
            }
        }

    }

    /**
     * @param bean print settings (printout way, trigger mode, delay between 2 messages, printing precision)
     * @return Sending package structure
     */
    public static byte[] buildPacket_printsetting(PrintSettingInfo bean) {

        // Holds eleven 4-byte fields: four 0x80 flag bytes, a zero length, a zero check word,
        // message type 138 (0x8A), the bean's type, trigger mode, message delay and printing
        // precision, then three zero words.
        byte[] returnStr = new byte[44];


        byte[] flag = new byte[]{(byte) (1 << 7), (byte) (1 << 7), (byte) (1 << 7), (byte) (1 << 7)};
        byte[] lenthByte = intToByte(0);
        byte[] checkData = intToByte(0);
        byte[] msgType = intToByte(138);
        byte[] type_byte = intToByte(bean.type);
        byte[] mode_byte = intToByte(bean.trigger_mode);
        byte[] messageDelay_byte = intToByte(bean.message_delay);
        byte[] printPrecision_byte = intToByte(bean.printing_precision);

        byte[] offset1 = intToByte(0);
        byte[] offset2 = intToByte(0);
        byte[] offset3 = intToByte(0);

        System.arraycopy(flag, 0, returnStr, 0, 4);
        System.arraycopy(lenthByte, 0, returnStr, 0 + 4, 4);
        System.arraycopy(checkData, 0, returnStr, 0 + 8, 4);
        System.arraycopy(msgType, 0, returnStr, 0 + 12, 4);
        System.arraycopy(type_byte, 0, returnStr, 0 + 16, 4);
        System.arraycopy(mode_byte, 0, returnStr, 0 + 20, 4);
        System.arraycopy(messageDelay_byte, 0, returnStr, 0 + 24, 4);
        System.arraycopy(printPrecision_byte, 0, returnStr, 0 + 28, 4);
        System.arraycopy(offset1, 0, returnStr, 0 + 32, 4);
        System.arraycopy(offset2, 0, returnStr, 0 + 32 + 4, 4);
        System.arraycopy(offset3, 0, returnStr, 0 + 32 + 4 + 4, 4);



        return returnStr;
    }


    /**
     * Uses the same 44-byte framing with message type 0x89, the height word at offset 16 and 24
     * zero bytes at offsets 20 to 43.
     */
    public static byte[] buildPacket_mutiFile(int height) {

        byte[] returnStr = new byte[44];
        byte[] twoPicture = new byte[24];
        for (int i = 0; i < 24; i++)
            twoPicture[i] = 0;

        byte[] flag = new byte[]{(byte) (1 << 7), (byte) (1 << 7), (byte) (1 << 7), (byte) (1 << 7)};
        byte[] lenthByte = intToByte(0);
        byte[] checkData = intToByte(0);
        byte[] msgType = intToByte(0x89);
        byte[] height_byte = intToByte(height);

        System.arraycopy(flag, 0, returnStr, 0, 4);
        System.arraycopy(lenthByte, 0, returnStr, 0 + 4, 4);
        System.arraycopy(checkData, 0, returnStr, 0 + 8, 4);
        System.arraycopy(msgType, 0, returnStr, 0 + 12, 4);
        System.arraycopy(height_byte, 0, returnStr, 0 + 16, 4);
        System.arraycopy(twoPicture, 0, returnStr, 0 + 20, 24);

        return returnStr;
    }


    /**
     * Builds the header for the data from buildPacket_sencond. Offset 4 holds the first image's
     * compressed length, offset 8 the copy's length in old mode or 0, offset 12 type 0x88, offset
     * 16 the height, and offsets 20 to 43 the six dot counters in the order cB, mB, yB, c, m, y.
     */
    public byte[] buildPacket_First() {
        byte[] returnStr = new byte[44];

        int byteLength;
        int packetHeight;

        if (isOld) {
            byteLength = (imageData_copy.length);
            packetHeight = bitmap_first.getHeight();
        } else {
            byteLength = 0;
            // Adds the same 10 + 24 + 24 rows that arrLength reserved for the offset planes, so
            // the height matches the buffer's row count: 50 + 58 = 108 for a 50-row bitmap.
            packetHeight = bitmap_first.getHeight() + 10 + 24 + 24;
        }

        byte[] flag = new byte[]{(byte) (1 << 7), (byte) (1 << 7), (byte) (1 << 7), (byte) (1 << 7)};
        byte[] lenthByte = intToByte(imageData_first.length);
        byte[] checkData = intToByte(byteLength);
        byte[] msgType = intToByte(0x88);
        byte[] height = intToByte(packetHeight);

        byte[] cBCount_byte = intToByte(cBCount);
        byte[] mBCount_byte = intToByte(mBCount);
        byte[] yBCount_byte = intToByte(yBCount);
        byte[] cCount_byte = intToByte(cCount);
        byte[] mCount_byte = intToByte(mCount);
        byte[] yCount_byte = intToByte(yCount);

        System.arraycopy(flag, 0, returnStr, 0, 4);
        System.arraycopy(lenthByte, 0, returnStr, 0 + 4, 4);
        System.arraycopy(checkData, 0, returnStr, 0 + 8, 4);
        System.arraycopy(msgType, 0, returnStr, 0 + 12, 4);
        System.arraycopy(height, 0, returnStr, 0 + 16, 4);
        System.arraycopy(cBCount_byte, 0, returnStr, 0 + 20, 4);
        System.arraycopy(mBCount_byte, 0, returnStr, 0 + 20 + 4, 4);
        System.arraycopy(yBCount_byte, 0, returnStr, 0 + 20 + 4 + 4, 4);
        System.arraycopy(cCount_byte, 0, returnStr, 0 + 20 + 4 + 4 + 4, 4);
        System.arraycopy(mCount_byte, 0, returnStr, 0 + 20 + 4 + 4 + 4 + 4, 4);
        System.arraycopy(yCount_byte, 0, returnStr, 0 + 20 + 4 + 4 + 4 + 4 + 4, 4);

        return returnStr;
    }


    /**
     * Builds the payload: the first image's compressed bytes, followed in old mode by the copy's.
     * Its length therefore equals the length word in buildPacket_First's header, plus the check
     * word in old mode.
     */
    public byte[] buildPacket_sencond() {

        byte[] returnStr;
        if (isOld)
            returnStr = new byte[imageData_first.length + imageData_copy.length];
        else
            returnStr = new byte[imageData_first.length];

        if (isOld) {
            System.arraycopy(imageData_first, 0, returnStr, 0, imageData_first.length);
            System.arraycopy(imageData_copy, 0, returnStr, imageData_first.length, imageData_copy.length);
        } else {
            System.arraycopy(imageData_first, 0, returnStr, 0, imageData_first.length);
        }


        return returnStr;
    }

    /*convert int to big-endian byte[]*/
    private static byte[] intToByte(int paramInt) {
        // Writes the most significant byte first, so 138 becomes 00 00 00 8A and -1 becomes FF FF
        // FF FF.
        return new byte[]{
                (byte) ((paramInt >> 24) & 0xFF),
                (byte) ((paramInt >> 16) & 0xFF),
                (byte) ((paramInt >> 8) & 0xFF),
                (byte) (paramInt & 0xFF)
        };
    }


}
