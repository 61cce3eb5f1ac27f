/*
 * Generic server reply whose data carries a status code and message.
 */
package com.app.android.minjieprint.responce;

public class CommResponce extends BaseResponce {
    public Data data;

    public static class Data {
        public String code;
        public String msg;
    }
}
