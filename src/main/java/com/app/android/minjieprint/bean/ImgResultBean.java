package com.app.android.minjieprint.bean;

import java.io.Serializable;
import java.util.List;

/**
 * OCR answer: one entry per recognised line.
 */
public class ImgResultBean implements Serializable {
    public List<Words> words_result;
    public int words_result_num;

    public static class Words implements Serializable {
        public String words;
    }
}
