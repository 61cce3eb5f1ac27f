// Stand-in for the OCR cloud service behind RecognizeService: hands the posted image to Debian's
// tesseract-ocr (chi_sim + eng) and answers in the service's JSON shape.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * POST /ocr, body = image bytes. Answers {"words_result":[{"words":"..."}],"words_result_num":N},
 * one entry per non-empty recognised line; 500 with {"error_msg":...} when tesseract fails.
 */
public class OcrHandler implements HttpHandler {
    static final String LANGS = "chi_sim+eng";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File image = File.createTempFile("ocr", ".img");
        int status = 200;
        JsonObject answer = new JsonObject();
        try {
            Files.copy(exchange.getRequestBody(), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Process p = new ProcessBuilder("tesseract", image.getPath(), "stdout", "-l", LANGS,
                    "-c", "preserve_interword_spaces=1").redirectError(ProcessBuilder.Redirect.INHERIT).start();
            String text = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IOException("tesseract exit " + p.exitValue());
            }
            JsonArray words = new JsonArray();
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    JsonObject w = new JsonObject();
                    w.addProperty("words", line.trim());
                    words.add(w);
                }
            }
            answer.add("words_result", words);
            // Only words_result and words_result_num are set; the cloud service's answers also
            // carry a log_id, which this stub never returns.
            answer.addProperty("words_result_num", words.size());
        } catch (Exception e) {
            status = 500;
            // Failures carry only error_msg, while the cloud service's error answers also hold an
            // error_code.
            answer.addProperty("error_msg", String.valueOf(e));
        } finally {
            image.delete();
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }
}
