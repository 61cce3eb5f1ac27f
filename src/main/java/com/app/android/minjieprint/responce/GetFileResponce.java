/*
 * Reply listing saved files, each item holding one record as JSON text.
 */
package com.app.android.minjieprint.responce;

import java.util.List;

public class GetFileResponce extends BaseResponce {
    public List<Item> data;

    public static class Item {
        public String content;//一个 LocalFileInfo 的 JSON
    }
}
