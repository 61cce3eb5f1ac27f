package com.app.android.minjieprint.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Standard PackBits run-length coding: a header n of 0..127 is followed by n+1 literal bytes, a
 * header of -1..-127 by one byte repeated 1-n times. Runs of three or more become repeats.
 */
public class PackBits {

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = data.length;
        int i = 0;
        while (i < n) {
            int run = 1;
            while (i + run < n && run < 128 && data[i + run] == data[i]) {
                run++;
            }
            if (run >= 3) {
                out.write(1 - run);
                out.write(data[i]);
                i += run;
                continue;
            }
            // 字面量一直延续到下一个三字节重复或 128 字节
            int start = i;
            while (i < n && i - start < 128
                    && !(i + 2 < n && data[i] == data[i + 1] && data[i] == data[i + 2])) {
                i++;
            }
            out.write(i - start - 1);
            out.write(data, start, i - start);
        }
        return out.toByteArray();
    }
}
