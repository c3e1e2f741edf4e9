package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SDK's account and data server (the sign-in service, which is not rebuilt): a small
 * in-memory HTTP server on 127.0.0.1 that answers the server protocol written down in GAPS.md.
 * Every reply is HTTP 200 with JSON {"code", "msg", "data"}; the code field carries 200 or 4xx.
 */
public class AccountServer {

    private static class Account {
        final String uid;
        final String accessToken = newToken();
        final String userName;
        final Map<String, Boolean> bindInfo = new LinkedHashMap<>();
        boolean firstLogin = true;

        Account(String uid, String userName) {
            this.uid = uid;
            this.userName = userName;
            bindInfo.put("google_play", false);
            bindInfo.put("email", false);
            bindInfo.put("face_book", false);
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Set<String> issuedTokens = new HashSet<>();
    private final Map<String, Account> accountsByKey = new HashMap<>();
    private final Map<String, Account> accountsByToken = new HashMap<>();

    private AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on the port (0 = a free port). */
    public static AccountServer start(int port) {
        try {
            return new AccountServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("AccountServer cannot start on port " + port, e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The form params of every request to the path (e.g. "track/events"), in order. */
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = received.get(path);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        String reply;
        try (InputStream in = exchange.getRequestBody()) {
            Map<String, String> params = parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                received.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
                reply = answer(path, params).toString();
            }
        } catch (JSONException e) {
            reply = "{\"code\":400,\"msg\":\"bad request\",\"data\":null}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        if (path.startsWith("user/")) {
            String tokenKey = path.equals("user/login_verify") ? "token" : "common_token";
            if (!issuedTokens.contains(p.get(tokenKey))) {
                return reply(403, "invalid " + tokenKey, JSONObject.NULL);
            }
        }
        switch (path) {
            case "common/token":
                String token = newToken();
                issuedTokens.add(token);
                return reply(200, "success", token);
            case "user/guest_login":
                return login(account("guest:" + p.get("device_id"), "Guest"));
            case "user/silent_login":
                Account known = accountsByToken.get(p.get("access_token"));
                return known == null ? reply(401, "unknown access_token", JSONObject.NULL) : login(known);
            case "user/login":
                String id = firstOf(p, "id", "user_id", "email", "uid");
                if (id == null) {
                    return reply(400, "no login id", JSONObject.NULL);
                }
                Account user = account("login" + p.get("login_type") + ":" + id, "User");
                String loginFlag = bindFlag(p.get("login_type"), "1", "2", "3");
                if (loginFlag != null) {
                    user.bindInfo.put(loginFlag, true);
                }
                return login(user);
            case "user/bind":
                Account bound = accountsByToken.get(p.get("access_token"));
                String flag = bindFlag(p.get("bind_type"), "2", "3", "4");
                if (bound == null) {
                    return reply(401, "unknown access_token", JSONObject.NULL);
                }
                if (flag == null) {
                    return reply(400, "unknown bind_type", JSONObject.NULL);
                }
                bound.bindInfo.put(flag, true);
                return login(bound);
            case "user/login_verify":
                String data = p.get("cch_login_data");
                if (data == null || data.isEmpty()) {
                    return reply(400, "empty cch_login_data", JSONObject.NULL);
                }
                return login(account("channel:" + data, "Player"));
            case "track/events":
                return reply(200, "success", JSONObject.NULL);
            case "pay/verify":
                if (!accountsByToken.containsKey(p.get("access_token"))) {
                    return reply(403, "unknown access_token", JSONObject.NULL);
                }
                if (p.get("purchase_token") == null || p.get("purchase_token").isEmpty()) {
                    return reply(400, "no purchase_token", JSONObject.NULL);
                }
                return reply(200, "success", new JSONObject().put("order_id", p.getOrDefault("order_id", "")));
            case "translate/text":
                String text = p.getOrDefault("text", "");
                String source = p.get("source");
                if (source == null || source.isEmpty() || source.equals("auto")) {
                    source = detect(text);
                }
                return reply(200, "success", new JSONObject()
                        .put("translated_text", "[" + p.get("target") + "] " + text).put("source", source));
            case "translate/detect":
                return reply(200, "success", new JSONObject().put("language", detect(p.getOrDefault("text", ""))));
            case "translate/languages":
                return reply(200, "success", new JSONArray().put("en").put("ja").put("ko").put("zh"));
            default:
                return reply(404, "unknown path " + path, JSONObject.NULL);
        }
    }

    /** The account under the key, made on first use. */
    private Account account(String key, String namePrefix) {
        Account account = accountsByKey.get(key);
        if (account == null) {
            String uid = String.valueOf(100000 + accountsByKey.size() + 1);
            account = new Account(uid, namePrefix + uid);
            accountsByKey.put(key, account);
            accountsByToken.put(account.accessToken, account);
        }
        return account;
    }

    /** Replies with the account; first_login is 1 only on the account's first login. */
    private JSONObject login(Account account) throws JSONException {
        JSONObject detail = new JSONObject()
                .put("user_name", account.userName)
                .put("bind_info", new JSONObject(account.bindInfo));
        JSONObject data = new JSONObject()
                .put("uid", account.uid)
                .put("access_token", account.accessToken)
                .put("first_login", account.firstLogin ? 1 : 0)
                .put("user_detail", detail);
        account.firstLogin = false;
        return reply(200, "success", data);
    }

    private static JSONObject reply(int code, String msg, Object data) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data);
    }

    /** Judges the language by script: kana ja, Hangul ko, Han zh, else en. */
    private static String detect(String text) {
        boolean han = false;
        boolean hangul = false;
        for (int cp : text.codePoints().toArray()) {
            Character.UnicodeScript script = Character.UnicodeScript.of(cp);
            if (script == Character.UnicodeScript.HIRAGANA || script == Character.UnicodeScript.KATAKANA) {
                return "ja";
            }
            hangul |= script == Character.UnicodeScript.HANGUL;
            han |= script == Character.UnicodeScript.HAN;
        }
        return hangul ? "ko" : han ? "zh" : "en";
    }

    /** The bind_info flag that the type number stands for, as the caller numbers them; null for any other. */
    private static String bindFlag(String type, String googlePlay, String faceBook, String email) {
        return googlePlay.equals(type) ? "google_play" : faceBook.equals(type) ? "face_book"
                : email.equals(type) ? "email" : null;
    }

    private static String firstOf(Map<String, String> params, String... keys) {
        for (String key : keys) {
            String value = params.get(key);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return null;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Runs the server on a plain JVM (android-all on the class path for org.json): java ... AccountServer [port] */
    public static void main(String[] args) {
        AccountServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("AccountServer listening on http://127.0.0.1:" + server.getPort() + "/");
    }
}
