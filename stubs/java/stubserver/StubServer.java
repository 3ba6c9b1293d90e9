/*
 * Stand-in of the app's REST server for runs and tests: a small HTTP server on 127.0.0.1 that keeps
 * accounts, passwords, tokens, nicknames, avatars, reset codes and client info in memory and answers
 * only the endpoints the app's jobs call. Failures are a 4xx status with {"errcode": N}, codes that
 * ExceptionUtils maps to error_* strings. It cannot mail: a reset code is written to its log.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final String TOKEN_HEADER = "X-SOLVODEX-USER-TOKEN";

    public static final int ERR_BAD_REQUEST = 40001;     // a required field is missing or malformed
    public static final int ERR_ACCOUNT_EXISTS = 40006;  // register: the email is taken
    public static final int ERR_NO_ACCOUNT = 40007;      // no account has this email
    public static final int ERR_WRONG_PASSWORD = 40008;  // login, or the old password on change
    public static final int ERR_WRONG_CODE = 40010;      // foundback: no such reset code
    public static final int ERR_NOT_SIGNED_IN = 40100;   // missing or unknown token (status 401)
    public static final int ERR_FORBIDDEN = 40106;       // the token belongs to another user (status 403)
    public static final int ERR_NOT_FOUND = 404;

    private static final Pattern USER = Pattern.compile("/v1/user/([^/]+)");
    private static final Pattern CLIENT_INFO = Pattern.compile("/v1/user/([^/]+)/client_info");

    private static class Account {
        String uid, email, password, nickname, avatar = "";
        JsonObject clientInfo;
    }

    private static class ApiError extends RuntimeException {
        final int status, errcode;

        ApiError(int status, int errcode) {
            super("errcode " + errcode);
            this.status = status;
            this.errcode = errcode;
        }
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Random random = new SecureRandom();
    private final Map<String, Account> byEmail = new HashMap<>();
    private final Map<String, Account> byUid = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();      // token -> uid
    private final Map<String, String> resetCodes = new HashMap<>();  // email -> code
    private final Map<String, byte[]> files = new HashMap<>();       // path below url() -> bytes
    private int nextUid = 1000, nextFile;
    private String offeredVersion = "1.6.3.22070302";
    private String downloadPath;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        setOfferedVersion(offeredVersion);
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL, with a trailing slash, to use as the app's server setting. */
    public String url() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets the version the upgrade check offers and generates the file served as that version. */
    public synchronized void setOfferedVersion(String version) {
        files.remove(downloadPath);
        offeredVersion = version;
        downloadPath = "files/update/app-" + version + ".apk";
        byte[] bytes = new byte[64 * 1024];
        new Random(version.hashCode()).nextBytes(bytes);
        byte[] head = ("stand-in package, version " + version + "\n").getBytes(StandardCharsets.UTF_8);
        System.arraycopy(head, 0, bytes, 0, head.length);
        files.put(downloadPath, bytes);
    }

    public synchronized byte[] offeredFile() {
        return files.get(downloadPath).clone();
    }

    /** The reset code the mail would have carried for this email, until it is used; else null. */
    public synchronized String lastResetCode(String email) {
        return resetCodes.get(email);
    }

    public synchronized JsonObject clientInfo(String email) {
        Account a = byEmail.get(email);
        return a == null || a.clientInfo == null ? null : a.clientInfo.deepCopy();
    }

    /** The user info the app reads back (uid, email, nickname, avatar), or null. */
    public synchronized JsonObject user(String email) {
        Account a = byEmail.get(email);
        return a == null ? null : userJson(a);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Matcher m;
            byte[] file = files.get(path.substring(1));
            if (method.equals("GET") && file != null) {
                send(ex, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : imageType(file), file);
                return;
            }
            JsonObject out = new JsonObject();
            if (method.equals("POST") && path.equals("/v1/user_register")) {
                JsonObject in = body(ex);
                String email = field(in, "email"), password = field(in, "password"), nickname = field(in, "nickname");
                if (byEmail.containsKey(email)) throw new ApiError(400, ERR_ACCOUNT_EXISTS);
                Account a = new Account();
                a.uid = String.valueOf(nextUid++);
                a.email = email;
                a.password = password;
                a.nickname = nickname;
                byEmail.put(email, a);
                byUid.put(a.uid, a);
                out.addProperty("uid", a.uid);
            } else if (method.equals("POST") && path.equals("/v1/user_auth")) {
                JsonObject in = body(ex);
                Account a = account(field(in, "phone/email"));
                if (!a.password.equals(field(in, "password"))) throw new ApiError(400, ERR_WRONG_PASSWORD);
                String token = newToken();
                tokens.put(token, a.uid);
                out.addProperty("token", token);
                out.addProperty("refresh_token", newToken());
                out.addProperty("uid", a.uid);
            } else if (method.equals("POST") && path.equals("/v1/user/password/forgot")) {
                Account a = account(field(body(ex), "phone/email"));
                String code = String.format("%06d", random.nextInt(1000000));
                resetCodes.put(a.email, code);
                System.out.println("[stub server] reset code for " + a.email + ": " + code);
            } else if (method.equals("POST") && path.equals("/v1/user/password/foundback")) {
                JsonObject in = body(ex);
                Account a = account(field(in, "phone/email"));
                String password = field(in, "new_password");
                if (!field(in, "verifycode").equals(resetCodes.get(a.email))) throw new ApiError(400, ERR_WRONG_CODE);
                resetCodes.remove(a.email);
                setPassword(a, password);
            } else if (method.equals("PUT") && path.equals("/v1/user/password/reset")) {
                Account a = signedIn(ex);
                JsonObject in = body(ex);
                String password = field(in, "new_password");
                if (!a.password.equals(field(in, "old_password"))) throw new ApiError(400, ERR_WRONG_PASSWORD);
                setPassword(a, password);
            } else if (method.equals("POST") && path.equals("/v1/user/avatar/upload")) {
                Account a = signedIn(ex);
                String img = field(body(ex), "img");
                byte[] bytes;
                try {
                    bytes = Base64.getMimeDecoder().decode(img.substring(img.indexOf(',') + 1));
                } catch (IllegalArgumentException e) {
                    throw new ApiError(400, ERR_BAD_REQUEST);
                }
                if (bytes.length == 0) throw new ApiError(400, ERR_BAD_REQUEST);
                files.remove(a.avatar);
                a.avatar = "files/avatar/" + a.uid + "-" + (++nextFile);
                files.put(a.avatar, bytes);
                out.addProperty("avatar", a.avatar);
            } else if ((m = CLIENT_INFO.matcher(path)).matches() && method.equals("POST")) {
                self(ex, m.group(1)).clientInfo = body(ex);
            } else if ((m = USER.matcher(path)).matches() && method.equals("GET")) {
                out = userJson(self(ex, m.group(1)));
            } else if ((m = USER.matcher(path)).matches() && method.equals("PUT")) {
                Account a = self(ex, m.group(1));
                a.nickname = field(body(ex), "nickname");
            } else if (method.equals("GET") && path.equals("/v1/upgrade/check")) {
                out.addProperty("version", offeredVersion);
                out.addProperty("name", "app");
                out.addProperty("appName", "app " + offeredVersion);
                out.addProperty("downUrl", url() + downloadPath);
            } else {
                throw new ApiError(404, ERR_NOT_FOUND);
            }
            send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (ApiError e) {
            sendError(ex, e.status, e.errcode);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendError(ex, 500, 50000);
        } finally {
            ex.close();
        }
    }

    private JsonObject body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        try {
            JsonObject o = gson.fromJson(buf.toString("UTF-8"), JsonObject.class);
            if (o != null) return o;
        } catch (RuntimeException e) {
            // malformed JSON falls through to the error below
        }
        throw new ApiError(400, ERR_BAD_REQUEST);
    }

    /** A required, non-empty string field. */
    private static String field(JsonObject in, String name) {
        JsonElement e = in.get(name);
        if (e == null || !e.isJsonPrimitive() || e.getAsString().isEmpty()) throw new ApiError(400, ERR_BAD_REQUEST);
        return e.getAsString();
    }

    private Account account(String email) {
        Account a = byEmail.get(email);
        if (a == null) throw new ApiError(400, ERR_NO_ACCOUNT);
        return a;
    }

    private Account signedIn(HttpExchange ex) {
        String uid = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst(TOKEN_HEADER)));
        if (uid == null) throw new ApiError(401, ERR_NOT_SIGNED_IN);
        return byUid.get(uid);
    }

    private Account self(HttpExchange ex, String uid) {
        Account a = signedIn(ex);
        if (!a.uid.equals(uid)) throw new ApiError(403, ERR_FORBIDDEN);
        return a;
    }

    /** A new password ends every session of the account. */
    private void setPassword(Account a, String password) {
        a.password = password;
        tokens.values().removeIf(a.uid::equals);
    }

    private JsonObject userJson(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", a.uid);
        o.addProperty("email", a.email);
        o.addProperty("nickname", a.nickname);
        o.addProperty("avatar", a.avatar);
        return o;
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String imageType(byte[] b) {
        if (b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 2 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8) return "image/jpeg";
        return "application/octet-stream";
    }

    private static void sendError(HttpExchange ex, int status, int errcode) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", errcode);
        send(ex, status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Runs the server alone: args [port [offered version]]; the port is 8080 by default, 0 takes a free one. */
    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 1) s.setOfferedVersion(args[1]);
        System.out.println("[stub server] listening at " + s.url());
    }
}
