/*
 * Sends an image file to the OCR endpoint and delivers the reply to a listener on the main thread.
 * recGeneralBasic reads and uploads the file on a new background thread through post and readAll.
 * Any exception, whether from a missing file, a network error or an error status, becomes an
 * error_msg JSON. The listener is therefore called once, with either the service reply or that
 * error.
 */
package com.app.android.minjieprint.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.app.android.minjieprint.manager.Config;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文字识别：把图片发给 OCR 服务 (服务器地址 + "/ocr")，结果 JSON 在主线程回调
 */
public class RecognizeService {

    public interface ServiceListener {
        /**
         * 成功时为服务返回的 JSON ({"words_result":[{"words":..}],"words_result_num":N})，
         * 失败时为 {"error_msg":..}
         */
        void onResult(String result);
    }

    public static void recGeneralBasic(Context ctx, final String filePath, final ServiceListener listener) {
        // Bound to the main looper whatever thread calls in, so onResult always runs on the UI
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    // The whole file is read into memory before the connection opens, and the
                    // server address is looked up fresh for each request.
                    result = post(Config.getServerUrl() + "/ocr", readAll(new FileInputStream(filePath)));
                } catch (Exception e) {
                    JsonObject error = new JsonObject();
                    error.addProperty("error_msg", String.valueOf(e));
                    result = error.toString();
                }
                final String json = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(json);
                    }
                });
            }
        }).start();
    }

    private static String post(String url, byte[] image) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The connection must be made within 10 s, and the reply may take up to 60 s before a
            // read times out.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = conn.getOutputStream();
            out.write(image);
            out.close();
            // 4xx/5xx 时 getInputStream 抛 IOException，按失败处理
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        // Copies in 4 KB chunks until end of stream; for example, a 10000-byte file takes reads of
        // 4096, 4096 and 1808 bytes.
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toByteArray();
    }
}
