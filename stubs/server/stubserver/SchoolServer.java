package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the schools' portal servers, which can't be reached from here: the hosts
 * www/ww2/hillside of portal.example, app-portal.example (and gallery.app-portal.example),
 * parentapp.example, and www.school-portal.example. A small working server on this machine's
 * loopback, HTTPS on port 443 and plain HTTP on port 80, that answers the requests the app sends.
 * Every answer is computed from its own data, read from stubs/seed.json at start and changed by
 * the app's registrations, token sends, edits and deletes while it runs.
 *
 * The JVM that runs the app reaches it through -Djdk.net.hosts.file=stubs/hosts and trusts its
 * certificate through -Djavax.net.ssl.trustStore=stubs/tls/stub.p12 (both set in pom.xml).
 */
public class SchoolServer {

    private static SchoolServer running;

    private final String dir = System.getProperty("eschool.stubs", "stubs");
    private JsonObject data;
    private final byte[] picture;

    /** The forgotten-password mails sent: school, email, username and lang of each. */
    public final List<Map<String, String>> mailsSent = new ArrayList<>();

    /** Starts the server once for this JVM and returns it. */
    public static synchronized SchoolServer start() throws Exception {
        if (running == null) {
            running = new SchoolServer();
            running.listen();
        }
        return running;
    }

    private SchoolServer() throws IOException {
        picture = Files.readAllBytes(Paths.get(dir, "picture.png"));
        reset();
    }

    /** Back to the seed data, as a fresh server. */
    public synchronized void reset() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dir, "seed.json")), StandardCharsets.UTF_8))
                .getAsJsonObject();
        mailsSent.clear();
    }

    private void listen() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(Paths.get(dir, "tls", "stub.p12").toFile())) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        for (HttpServer server : new HttpServer[] {https, http}) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "school-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Object answer = answer(exchange.getRequestURI().getPath(), params(exchange));
            if (answer == null) {
                status = 404;
                body = new byte[0];
            } else if (answer instanceof byte[]) {
                // Typed as bytes: the JVM hands image/* answers to its AWT handlers, Android hands over the stream.
                type = "application/octet-stream";
                body = (byte[]) answer;
            } else {
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query string's and the form body's fields. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** A JSON answer, picture bytes, or null for "not found". */
    synchronized Object answer(String path, Map<String, String> p) {
        String[] parts = path.split("/", 3);
        if (parts.length < 3) {
            return null;
        }
        String first = parts[1], rest = parts[2];
        switch (first + "/" + rest) {
            case "app/parent_api/check_server_no.php":
                return checkServerNo(p);
            case "app/parent_api/registeruser.php":
                return register(p);
            case "eschool/parent_api/tokenregister.php":
                return registerToken(p);
            case "portal/parent_api/get_school_info.php":
                return schoolInfo(p);
            default:
                break;
        }
        JsonObject school = school(first);
        if (school == null) {
            return null;
        }
        if (rest.equals("images/school_logo.jpg")) {
            return picture;
        }
        if (rest.startsWith("appgallery/admin/upload_thumb/") || rest.startsWith("appgallery/admin/upload/")) {
            return albumHasPicture(first, rest.substring(rest.lastIndexOf('/') + 1)) ? picture : null;
        }
        if (rest.startsWith("parent/files/slp/")) {
            String file = rest.substring("parent/files/slp/".length());
            return sharedPicture("growth_news", first, file) || sharedPicture("learning_path", first, file) ? picture : null;
        }
        switch (rest) {
            case "parent_api/check_teacher_right.php":
                return rights(first, p);
            case "parent_api/fetch_notice_list.php":
                return list("notices", first, p.get("parent_id"), p.get("teacher_notice"), p.get("sign_status"));
            case "parent_api/fetch_message_list.php":
                return list("messages", first, p.get("parent_id"), p.get("teacher_notice"), p.get("read_status"));
            case "parent_api/command.php":
                return command(first, p);
            case "parent_api/check_login_username.php":
                return login(first, p);
            case "parent_api/fetch_gallery_list.php":
                return rows("albums", first, "id", "title", "content", "filename", "publish_start_date", "disable_download");
            case "parent_api/fetch_gallery_item.php":
                return albumPhotos(first, p.get("gal_id"));
            case "parent_api/fetch_video_list.php":
                return rows("videos", first, "id", "title", "filename", "publish_start_date");
            case "parent_api/fetch_growth_news_ip.php":
                return rows("growth_news", first, "id", "title", "content", "filename", "publish_date");
            case "parent_api/fetch_learning_path_ip.php":
                return rows("learning_path", first, "id", "title", "content", "filename", "publish_date");
            default:
                return null;
        }
    }

    private JsonObject checkServerNo(Map<String, String> p) {
        JsonObject school = school(p.get("schoolcode"));
        if (school == null) {
            return error("noschool");
        }
        JsonObject answer = ok();
        answer.addProperty("server_no", str(school, "server_no"));
        return answer;
    }

    private JsonObject register(Map<String, String> p) {
        JsonObject school = school(p.get("schoolcode"));
        if (school == null) {
            return error("noschool");
        }
        JsonObject account = null;
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "school").equals(p.get("schoolcode")) && str(a, "username").equals(p.get("username"))) {
                account = a;
            }
        }
        if (account == null) {
            return error("nouser");
        }
        if (!str(account, "password").equals(p.get("password"))) {
            return error("wrongpassword");
        }
        addToken(account, p.get("regId"));
        JsonObject answer = ok();
        answer.addProperty("parent_id", str(account, "parent_id"));
        answer.addProperty("parent_no", str(account, "parent_no"));
        answer.addProperty("layout_mode", str(account, "layout_mode"));
        answer.addProperty("school_name", str(school, "name_zh"));
        answer.addProperty("school_name_eng", str(school, "name_en"));
        answer.addProperty("server_no", str(school, "server_no"));
        return answer;
    }

    private JsonObject registerToken(Map<String, String> p) {
        JsonObject account = account(p.get("school_code"), p.get("parent_id"), p.get("parent_no"));
        if (account == null) {
            return error("nouser");
        }
        addToken(account, p.get("token"));
        return ok();
    }

    private JsonObject schoolInfo(Map<String, String> p) {
        JsonObject school = school(p.get("code"));
        if (school == null) {
            return error("noschool");
        }
        JsonObject answer = ok();
        answer.addProperty("school_name_en", str(school, "name_en"));
        answer.addProperty("school_name_zh", str(school, "name_zh"));
        answer.addProperty("logo_version", str(school, "logo_version"));
        return answer;
    }

    /** The account's rights and its school's switches, with its unread counts. */
    private JsonObject rights(String schoolCode, Map<String, String> p) {
        JsonObject account = account(schoolCode, p.get("parent_id"), p.get("parent_no"));
        if (account == null) {
            return error("nouser");
        }
        JsonObject school = school(schoolCode);
        JsonObject answer = ok();
        for (Map.Entry<String, JsonElement> e : school.getAsJsonObject("switches").entrySet()) {
            answer.add(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, JsonElement> e : account.getAsJsonObject("rights").entrySet()) {
            answer.add(e.getKey(), e.getValue());
        }
        if (school.has("motto")) {
            answer.addProperty("school_motto", str(school, "motto"));
        }
        String parentId = str(account, "parent_id");
        answer.addProperty("message_unread", String.valueOf(list("messages", schoolCode, parentId, "0", "0").size()));
        answer.addProperty("notice_unread", String.valueOf(list("notices", schoolCode, parentId, "0", "0").size()));
        return answer;
    }

    /** One parent's notices or messages of one kind (teacher or not) and read status. */
    private JsonArray list(String kind, String schoolCode, String parentId, String teacherNotice, String read) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(kind)) {
            JsonObject item = e.getAsJsonObject();
            if (str(item, "school").equals(schoolCode) && str(item, "parent_id").equals(parentId)
                    && str(item, "teacher_notice").equals(teacherNotice) && str(item, "read").equals(read)) {
                rows.add(pick(item, "id", "title", "sub_title", "remark", "read"));
            }
        }
        return rows;
    }

    private JsonObject command(String schoolCode, Map<String, String> p) {
        String cmd = String.valueOf(p.get("cmd"));
        if (cmd.equals("delmsg")) {
            // The message list posts message_id and parent_id, the notice list id and student_id.
            boolean removed = p.containsKey("message_id")
                    ? remove("messages", schoolCode, p.get("message_id"), p.get("parent_id"))
                    : remove("notices", schoolCode, p.get("id"), p.get("student_id"));
            return removed ? ok("deleted") : error("nomessage");
        }
        if (cmd.equals("edituser")) {
            JsonObject account = account(schoolCode, p.get("parent_id"), p.get("parent_no"));
            if (account == null) {
                return error("nouser");
            }
            String password = p.getOrDefault("password", "");
            if (!password.isEmpty() && !password.equals(p.get("password_confirm"))) {
                return error("Passwords do not match");
            }
            if (!password.isEmpty()) {
                account.addProperty("password", password);
            }
            if (!p.getOrDefault("email", "").isEmpty()) {
                account.addProperty("email", p.get("email"));
            }
            return ok("Account updated");
        }
        if (cmd.equals("password")) {
            for (JsonElement e : data.getAsJsonArray("accounts")) {
                JsonObject a = e.getAsJsonObject();
                if (str(a, "school").equals(p.get("school_code")) && str(a, "email").equalsIgnoreCase(p.get("email"))) {
                    Map<String, String> mail = new HashMap<>();
                    mail.put("school", str(a, "school"));
                    mail.put("email", str(a, "email"));
                    mail.put("username", str(a, "username"));
                    mail.put("lang", p.get("lang"));
                    mailsSent.add(mail);
                    return ok("mail sent");
                }
            }
            return error("Unknown email address");
        }
        return error("unknown command");
    }

    private JsonObject login(String schoolCode, Map<String, String> p) {
        JsonObject account = account(schoolCode, p.get("parent_id"), p.get("parent_no"));
        if (account == null) {
            return error("nouser");
        }
        JsonObject answer = ok();
        answer.addProperty("login_username", str(account, "username"));
        answer.addProperty("login_email", str(account, "email"));
        answer.add("remember_password", account.get("remember_password"));
        answer.addProperty("password", str(account, "password"));
        return answer;
    }

    private JsonArray albumPhotos(String schoolCode, String albumId) {
        for (JsonElement e : data.getAsJsonArray("albums")) {
            JsonObject album = e.getAsJsonObject();
            if (str(album, "school").equals(schoolCode) && str(album, "id").equals(albumId)) {
                return album.getAsJsonArray("photos");
            }
        }
        return new JsonArray();
    }

    private boolean albumHasPicture(String schoolCode, String file) {
        for (JsonElement e : data.getAsJsonArray("albums")) {
            JsonObject album = e.getAsJsonObject();
            if (str(album, "school").equals(schoolCode)
                    && (str(album, "filename").equals(file) || album.getAsJsonArray("photos").contains(new JsonPrimitive(file)))) {
                return true;
            }
        }
        return false;
    }

    private boolean sharedPicture(String kind, String schoolCode, String file) {
        for (JsonElement e : data.getAsJsonArray(kind)) {
            JsonObject item = e.getAsJsonObject();
            if (str(item, "school").equals(schoolCode) && ("," + str(item, "filename") + ",").contains("," + file + ",")) {
                return true;
            }
        }
        return false;
    }

    private JsonArray rows(String kind, String schoolCode, String... fields) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(kind)) {
            if (str(e.getAsJsonObject(), "school").equals(schoolCode)) {
                rows.add(pick(e.getAsJsonObject(), fields));
            }
        }
        return rows;
    }

    private boolean remove(String kind, String schoolCode, String id, String parentId) {
        for (Iterator<JsonElement> i = data.getAsJsonArray(kind).iterator(); i.hasNext(); ) {
            JsonObject item = i.next().getAsJsonObject();
            if (str(item, "school").equals(schoolCode) && str(item, "id").equals(id) && str(item, "parent_id").equals(parentId)) {
                i.remove();
                return true;
            }
        }
        return false;
    }

    private static void addToken(JsonObject account, String token) {
        if (token == null || token.equals("0")) {
            return;
        }
        if (!account.has("tokens")) {
            account.add("tokens", new JsonArray());
        }
        account.getAsJsonArray("tokens").add(token);
    }

    /** A school by its code, or null. */
    public synchronized JsonObject school(String code) {
        for (JsonElement e : data.getAsJsonArray("schools")) {
            if (str(e.getAsJsonObject(), "code").equals(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** An account by school, parent id and parent number, or null. */
    public synchronized JsonObject account(String schoolCode, String parentId, String parentNo) {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "school").equals(schoolCode) && str(a, "parent_id").equals(parentId) && str(a, "parent_no").equals(parentNo)) {
                return a;
            }
        }
        return null;
    }

    /** Whether the list of that kind (notices, messages, ...) still holds the item. */
    public synchronized boolean has(String kind, String id) {
        for (JsonElement e : data.getAsJsonArray(kind)) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject pick(JsonObject item, String... fields) {
        JsonObject row = new JsonObject();
        for (String field : fields) {
            row.addProperty(field, item.has(field) ? str(item, field) : "0");
        }
        return row;
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) ? o.get(field).getAsString() : "";
    }

    private static JsonObject ok() {
        return ok("");
    }

    private static JsonObject ok(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", false);
        answer.addProperty("error_msg", message);
        return answer;
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", true);
        answer.addProperty("error_msg", message);
        return answer;
    }
}
