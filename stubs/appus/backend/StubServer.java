// Stand-in for the app's backend server (not reachable here): an HTTP server on the JDK's HttpServer that answers every
// RequestService endpoint from Backend's in-memory state, and serves the files, captcha and QR images, pages and app package
// it links to. Codes a real server would e-mail or text go to the outbox (and stdout).
package appus.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final Backend backend = new Backend();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-backend");
        t.setDaemon(true);
        return t;
    });

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on port (0 = a free port). */
    public static StubServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** Base URL ending in "/", for ApiConstant.HOST. */
    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Everything sent so far: e-mail and SMS codes and captcha answers, one line each. */
    public List<String> outbox() {
        synchronized (backend) { return new ArrayList<>(backend.outbox); }
    }

    /** The latest 6-digit code sent to this e-mail address or mobile number, or null. */
    public String lastCode(String to) {
        synchronized (backend) { return backend.lastSent.get(to.trim().toLowerCase()); }
    }

    /** The answer of the latest captcha image handed out, or null. */
    public String captcha() {
        synchronized (backend) { return backend.lastCaptcha; }
    }

    /** Creates an account with a verified e-mail ("": none, it then logs in by number); returns its new 16-digit number. */
    public String createAccount(String email, String password, String fullName) {
        synchronized (backend) { return backend.createAccount(email, password, fullName); }
    }

    /** The customer id of the account with this number. */
    public long idOf(String number) {
        synchronized (backend) { return Backend.existing(backend.byNumber(number)).id; }
    }

    /** Another user acting on their own phone: runs an authenticated API call as that account; returns the reply's data as JSON. */
    public String callAs(String number, String path, String json) {
        synchronized (backend) { return GSON.toJson(backend.callAs(number, path, JsonParser.parseString(json).getAsJsonObject(), url()).data()); }
    }

    /** Sets the latest app version offered by getVersion/setUpInfo (default 1, "1.0.0", not forced). */
    public void setLatestVersion(int versionCode, String versionName, boolean force) {
        synchronized (backend) { backend.setVersion(versionCode, versionName, force); }
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8866);
        System.out.println("Stub backend listening on " + s.url());
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String hostPort = ex.getRequestHeaders().getFirst("Host");
            if (hostPort == null) hostPort = ex.getLocalAddress().getAddress().getHostAddress() + ":" + port();
            String base = "http://" + hostPort + "/";
            if (ex.getRequestMethod().equals("POST") && path.startsWith("api/")) {
                String host = hostPort.startsWith("[") ? hostPort.substring(0, hostPort.indexOf(']') + 1) : hostPort.split(":")[0];
                reply(ex, 200, "application/json;charset=UTF-8", api(ex, path, base, host).getBytes(StandardCharsets.UTF_8));
            } else if (ex.getRequestMethod().equals("GET")) {
                get(ex, path, base);
            } else {
                reply(ex, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private String api(HttpExchange ex, String path, String base, String host) throws IOException {
        Headers h = ex.getRequestHeaders();
        byte[] raw = ex.getRequestBody().readAllBytes();
        Map<String, Object> env = new LinkedHashMap<>();
        try {
            Backend.Reply r;
            if (path.equals("api/imageUpload/v1/avatar")) {
                r = upload(h.getFirst("Content-Type"), raw, base);
            } else {
                String type = h.getFirst("Content-Type");
                if (type == null || !type.contains("json")) throw new Backend.Fail(10001, "Content-Type must be application/json");
                if (h.getFirst("appKey") == null || h.getFirst("sign") == null || h.getFirst("timestamp") == null
                        || !h.getFirst("timestamp").matches("\\d+")) throw new Backend.Fail(10002, "Missing or invalid signature headers");
                String text = new String(raw, StandardCharsets.UTF_8);
                JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                synchronized (backend) { r = backend.call(path, h.getFirst("authToken"), body, base, host); }
            }
            env.put("code", 0);
            env.put("msg", r.msg());
            env.put("data", r.data());
        } catch (Backend.Fail f) {
            env.put("code", f.code);
            env.put("msg", f.getMessage());
        } catch (JsonParseException | IllegalStateException e) {
            env.put("code", 10003);
            env.put("msg", "Malformed request body");
        }
        return GSON.toJson(env);
    }

    /** Parses the multipart avatar form and hands it to the backend. */
    private Backend.Reply upload(String contentType, byte[] raw, String base) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0 || !contentType.startsWith("multipart/form-data")) throw new Backend.Fail(10004, "Expected a multipart/form-data body");
        String boundary = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        String s = new String(raw, StandardCharsets.ISO_8859_1);
        Map<String, String> form = new HashMap<>();
        String fileName = null, fileType = null;
        byte[] file = null;
        for (int at = s.indexOf(boundary); at >= 0 && !s.startsWith("--", at + boundary.length()); ) {
            int head = at + boundary.length(), body = s.indexOf("\r\n\r\n", head), end = s.indexOf("\r\n" + boundary, body);
            if (body < 0 || end < 0) throw new Backend.Fail(10004, "Malformed multipart body");
            String headers = s.substring(head, body), name = find(headers, "\\bname=\"([^\"]*)\""), fn = find(headers, "filename=\"([^\"]*)\"");
            if (fn != null) {
                fileName = fn;
                fileType = find(headers, "(?i)content-type:\\s*([^\\r\\n;]+)");
                file = Arrays.copyOfRange(raw, body + 4, end);
            } else if (name != null) {
                form.put(name, new String(raw, body + 4, end - body - 4, StandardCharsets.UTF_8));
            }
            at = end + 2;
        }
        synchronized (backend) { return backend.avatar(form, fileName, fileType, file, base); }
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private void get(HttpExchange ex, String path, String base) throws IOException {
        String[] seg = path.split("/");
        String last = seg[seg.length - 1], id = last.replace(".png", "");
        byte[] out = null;
        String type = "image/png";
        synchronized (backend) {
            Backend.Blob file = seg.length == 2 && seg[0].equals("files") ? backend.files.get(last) : null;
            if (file != null) {
                out = file.data();
                type = file.type();
            } else if (path.matches("captcha/\\d+\\.png") && backend.captchas.containsKey(Long.parseLong(id))) {
                out = png(captchaImage(backend.captchas.get(Long.parseLong(id)), Long.parseLong(id)));
            } else if (path.matches("qr/\\d{16}\\.png") && backend.byNumber(id) != null) {
                out = png(qrImage(base + "u/" + id));
            } else if (path.matches("u/\\d{16}") && backend.byNumber(id) != null) {
                Backend.Customer u = backend.byNumber(id);
                out = page(u.p("fullName").isEmpty() ? u.no : u.p("fullName"), "Number " + u.no + ". Scan this code with the app to call.");
                type = "text/html;charset=UTF-8";
            } else if (path.matches("page/[A-Za-z]+")) {
                String title = last.replaceAll("([a-z])([A-Z])", "$1 $2").replaceAll(" En$", "");
                out = page(Character.toUpperCase(title.charAt(0)) + title.substring(1), "This page is served by the local stand-in backend.");
                type = "text/html;charset=UTF-8";
            }
        }
        if (out == null) reply(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        else reply(ex, 200, type, out);
    }

    private static byte[] page(String title, String text) {
        String t = title.replace("&", "&amp;").replace("<", "&lt;");
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t + "</h1><p>"
                + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static BufferedImage captchaImage(String answer, long seed) {
        Random r = new Random(seed);
        BufferedImage im = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(r.nextInt(0xFFFFFF)));
            g.drawLine(r.nextInt(100), r.nextInt(40), r.nextInt(100), r.nextInt(40));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        for (int i = 0; i < answer.length(); i++) {
            AffineTransform t = g.getTransform();
            g.setColor(new Color(r.nextInt(120), r.nextInt(120), r.nextInt(160)));
            g.rotate((r.nextDouble() - 0.5) * 0.5, 15 + i * 22, 22);
            g.drawString(answer.substring(i, i + 1), 6 + i * 22, 30);
            g.setTransform(t);
        }
        g.dispose();
        return im;
    }

    private static BufferedImage qrImage(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage im = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            for (int x = 0; x < m.getWidth(); x++)
                for (int y = 0; y < m.getHeight(); y++) im.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            return im;
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(BufferedImage im) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "png", o);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return o.toByteArray();
    }
}
