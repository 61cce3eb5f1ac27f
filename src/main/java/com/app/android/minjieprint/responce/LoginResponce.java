/*
 * Login reply: a status code, a message and, in uid, the session token.
 */
package com.app.android.minjieprint.responce;

public class LoginResponce extends BaseResponce {
    public Data data;

    public static class Data {
        public String code;
        public String msg;
        public String uid;//token
    }
}
