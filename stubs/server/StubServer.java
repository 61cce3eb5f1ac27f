/*
 * Stand-in for the app's own server (accounts, server label list, logos), which is not available:
 * a small HTTP server (JDK com.sun.net.httpserver) on loopback that keeps everything in memory.
 * Form POSTs answer JSON shaped like the app's responce classes; /ocr is OcrHandler.
 * Run: java server.StubServer [port]   (default 8090; the app reads the address from Config)
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;

import javax.imageio.ImageIO;

public class StubServer {
    static final String OK = "200";
    static final String FAIL = "400";

    /** account -> password */
    static Map<String, String> passwords = new HashMap<>();
    /** account -> the last code sent to it (also printed to the log) */
    public static Map<String, String> codes = new HashMap<>();
    /** token -> account */
    static Map<String, String> tokens = new HashMap<>();
    /** account -> its labels, each the JSON of one label */
    static Map<String, List<String>> docs = new HashMap<>();

    /** groupName -> child groups -> logo names */
    static final String[][][] LOGOS = {
            {{"常用"}, {"箭头", "上", "下", "左", "右"}, {"符号", "对勾", "叉号", "星形"}},
            {{"安全标识"}, {"警示", "注意安全", "当心触电"}, {"禁止", "禁止吸烟", "禁止通行"}},
    };

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = start(port);
        System.out.println("StubServer on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts on 127.0.0.1 with empty accounts; port 0 takes any free port. */
    public static HttpServer start(int port) {
        passwords.clear();
        codes.clear();
        tokens.clear();
        docs.clear();
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", StubServer::handle);
            server.createContext("/ocr", new OcrHandler());
            server.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> f = form(ex);
        String account = f.get("account");
        Object answer;
        switch (ex.getRequestURI().getPath()) {
            case "/login":
                if (!passwords.containsKey(account)) {
                    answer = result(FAIL, "账号不存在", null);
                } else if (!passwords.get(account).equals(f.get("password"))) {
                    answer = result(FAIL, "密码错误", null);
                } else {
                    answer = result(OK, "登录成功", newToken(account));
                }
                break;
            case "/checkmobile":
                answer = account != null && account.matches("1\\d{10}") ? result(OK, "", null) : result(FAIL, "手机号格式不正确", null);
                break;
            case "/sendcode":
                String code = String.format("%06d", new Random().nextInt(1000000));
                // The code is not sent to the phone: it is only kept in codes and printed to
                // standard output, so whoever tests registration or reset reads it from the server
                // log.
                codes.put(account, code);
                System.out.println("StubServer: code for " + account + " is " + code);
                answer = result(OK, "验证码已发送", null);
                break;
            case "/smsregister":
                if (passwords.containsKey(account)) {
                    answer = result(FAIL, "该手机号已注册", null);
                } else if (!checkCode(account, f.get("code"))) {
                    answer = result(FAIL, "验证码错误", null);
                } else {
                    passwords.put(account, f.get("password"));
                    answer = result(OK, "注册成功", newToken(account));
                }
                break;
            case "/reset":
                if (!passwords.containsKey(account)) {
                    answer = result(FAIL, "账号不存在", null);
                } else if (!checkCode(account, f.get("code"))) {
                    answer = result(FAIL, "验证码错误", null);
                } else {
                    passwords.put(account, f.get("password"));
                    answer = result(OK, "修改成功", null);
                }
                break;
            case "/docs":
            case "/upload":
                String owner = tokens.get(f.get("token"));
                if (owner == null) {
                    send(ex, 401, "text/plain", "token".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                List<String> list = docs.computeIfAbsent(owner, k -> new ArrayList<>());
                if (ex.getRequestURI().getPath().equals("/upload")) {
                    list.add(f.get("content"));
                    answer = result(OK, "", null);
                    break;
                }
                List<Map<String, String>> items = new ArrayList<>();
                for (String content : list) {
                    items.add(Collections.singletonMap("content", content));
                }
                answer = Collections.singletonMap("data", items);
                break;
            case "/logos":
                answer = Collections.singletonMap("data", logoGroups("http://" + ex.getRequestHeaders().getFirst("Host")));
                break;
            case "/icon":
                send(ex, 200, "image/png", icon(ex.getRequestURI().getQuery()));
                return;
            default:
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    static boolean checkCode(String account, String code) {
        return code != null && code.equals(codes.get(account));
    }

    static String newToken(String account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        return token;
    }

    static Map<String, Object> result(String code, String msg, String uid) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("code", code);
        data.put("msg", msg);
        if (uid != null) {
            data.put("uid", uid);
        }
        return Collections.singletonMap("data", data);
    }

    static List<Map<String, Object>> logoGroups(String base) throws IOException {
        List<Map<String, Object>> groups = new ArrayList<>();
        for (String[][] g : LOGOS) {
            List<Map<String, Object>> children = new ArrayList<>();
            for (int i = 1; i < g.length; i++) {
                List<Map<String, String>> logos = new ArrayList<>();
                for (int j = 1; j < g[i].length; j++) {
                    Map<String, String> logo = new LinkedHashMap<>();
                    logo.put("name", g[i][j]);
                    logo.put("icon", base + "/icon?name=" + URLEncoder.encode(g[i][j], "UTF-8"));
                    logos.add(logo);
                }
                Map<String, Object> child = new LinkedHashMap<>();
                child.put("groupName", g[i][0]);
                child.put("logoList", logos);
                children.add(child);
            }
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("groupName", g[0][0]);
            group.put("childList", children);
            groups.add(group);
        }
        return groups;
    }

    /** A 64x64 PNG: a disc in a colour taken from the logo's name. */
    static byte[] icon(String query) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(String.valueOf(query).hashCode() & 0xffffff));
        g.fillOval(4, 4, 56, 56);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        Scanner s = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String body = s.hasNext() ? s.next() : "";
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                f.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return f;
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
