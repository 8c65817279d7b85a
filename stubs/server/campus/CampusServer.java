/*
 * Stand-in for the campus portal server (User.server, Constants.SERVER), which can't be had here.
 * It does the work the app and its assets ask of that server, on 127.0.0.1 with the JDK's HTTP server:
 *   POST /login                    form userName, password: the user JSON that cc.zalvania.bean.User reads,
 *                                  every URL pointing here; a wrong password: 403 with the reason
 *   GET  /page/NAME                a plain page for each URL it hands out
 *   GET  /upgrade                  the upgrade JSON (cc.zalvania.utils.Upgrade) of the version it offers
 *   GET  /app.apk                  the package that the upgrade JSON names (--apk=FILE)
 *   GET  /icons/NAME.png           a tab icon
 *   POST /uploadify/uploadify/file multipart, file field "uploadify": stores it, answers its id and URL
 *   GET  /files/ID                 a stored upload
 * Run: java stubs/server/campus/CampusServer.java PORT name:password... [--version=X.Y.Z] [--feature=TEXT] [--apk=FILE]
 * PORT 0 takes any free port.
 */
package campus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class CampusServer {
    /** One upload as the server parsed it: its text fields, and the file's name and bytes. */
    public static class Upload {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public String fileName;
        public byte[] file;
    }

    private final HttpServer http;
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, String> settings = new HashMap<>();
    public final List<Upload> uploads = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        CampusServer server = new CampusServer(Integer.parseInt(args[0]), java.util.Arrays.copyOfRange(args, 1, args.length));
        System.out.println("campus server at " + server.url());
    }

    public CampusServer(int port, String... args) throws IOException {
        for (String arg : args) {
            if (arg.startsWith("--")) {
                settings.put(arg.substring(2, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else {
                accounts.put(arg.substring(0, arg.indexOf(':')), arg.substring(arg.indexOf(':') + 1));
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        ex.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
        ex.getResponseHeaders().add("Access-Control-Allow-Headers", "Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (ex.getRequestMethod().equals("OPTIONS")) {
                send(ex, 204, null, new byte[0]);
            } else if (path.equals("/login")) {
                login(ex, form(new String(body, StandardCharsets.UTF_8)));
            } else if (path.startsWith("/page/")) {
                String name = path.substring(6);
                send(ex, 200, "text/html", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name
                        + "</title></head><body><h1>" + name + "</h1><script>function back(){app.doBack();}"
                        + "function reFresh(){location.reload();}</script></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/upgrade")) {
                upgrade(ex);
            } else if (path.equals("/app.apk") && settings.containsKey("apk")) {
                send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(Paths.get(settings.get("apk"))));
            } else if (path.startsWith("/icons/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", icon(path.hashCode()));
            } else if (path.equals("/uploadify/uploadify/file")) {
                upload(ex, body);
            } else if (path.startsWith("/files/")) {
                int id = Integer.parseInt(path.substring(7));
                synchronized (uploads) {
                    send(ex, 200, "application/octet-stream", uploads.get(id - 1).file);
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void login(HttpExchange ex, Map<String, String> form) throws IOException {
        String userName = form.get("userName"), password = form.get("password");
        if (userName == null || password == null || !password.equals(accounts.get(userName))) {
            send(ex, 403, "text/plain", "用户名或密码错误".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = url();
        String json = "{\"server\":" + quote(base) + ",\"userName\":" + quote(userName) + ",\"password\":" + quote(password)
                + ",\"mainUrl\":" + quote(base + "/page/main") + ",\"mailUrl\":" + quote(base + "/page/mail")
                + ",\"menuUrl\":" + quote(base + "/page/menu") + ",\"userUrl\":" + quote(base + "/page/user")
                + ",\"qrCodeUrl\":" + quote(base + "/page/qrcode") + ",\"msgDetailUrl\":" + quote(base + "/page/msg")
                + ",\"upgradeUrl\":" + quote(base + "/upgrade")
                + ",\"buttonData\":[" + button("首页", base + "/page/main", "首页", "首页")
                + "," + button("点名", base + "/page/day", "点名", "点名")
                + "," + button("班级", base + "/page/class", "班级", "班级")
                + "," + button("消息", base + "/page/mail", "消息", "消息")
                + "," + button("资料", base + "/page/info", base + "/icons/info.png", base + "/icons/info_active.png")
                + "],\"topData\":[" + button("扫码", null, "二维码扫描", null) + "," + button("校园门户", null, null, null)
                + "," + button("设置", base + "/page/setting", "设置", null) + "]}";
        send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void upgrade(HttpExchange ex) throws IOException {
        String apk = settings.get("apk");
        long length = apk == null ? 0 : Files.size(Paths.get(apk));
        String json = "{\"version\":" + quote(settings.getOrDefault("version", "2.3.4"))
                + ",\"feature\":" + quote(settings.getOrDefault("feature", "")) + ",\"appurl\":" + quote(url() + "/app.apk")
                + ",\"fileLen\":" + length + ",\"cacheControl\":0}";
        send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Upload upload = new Upload();
        if (type != null && type.contains("boundary=")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            // ISO-8859-1 keeps every byte as one char, so the file's bytes come back unchanged
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0 || !part.endsWith("\r\n")) continue;
                String headers = part.substring(0, end);
                byte[] content = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                String name = attribute(headers, "name"), fileName = attribute(headers, "filename");
                if (fileName != null && name.equals("uploadify")) {
                    upload.fileName = fileName;
                    upload.file = content;
                } else if (name != null) {
                    upload.fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
        }
        if (upload.file == null) {
            send(ex, 200, "application/json", "{\"flag\":false,\"succeed\":false,\"info\":\"没有上传文件\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int id;
        synchronized (uploads) {
            uploads.add(upload);
            id = uploads.size();
        }
        String json = "{\"flag\":true,\"succeed\":true,\"uploadifyId\":" + id + ",\"tempFile\":" + quote(url() + "/files/" + id) + "}";
        send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    private static byte[] icon(int seed) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        int rgb = Color.HSBtoRGB((seed & 0xff) / 255f, 0.7f, 0.8f);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String button(String title, String url, String icon, String activeIcon) {
        return "{\"title\":" + quote(title) + ",\"url\":" + quote(url) + ",\"icon\":" + quote(icon)
                + ",\"activeIcon\":" + quote(activeIcon) + "}";
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String quote(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
