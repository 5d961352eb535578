// Stand-in for the game's REST API server: accounts/fb, sessions, users/{id}, users/{id}/email,
// config, purchases and payouts, answering the JSON that RestUtil's callers read. Signed calls are
// checked with the user's access key against the headers that
// com.syvotec.linxgames.rest.RestHeaderGenerator sends:
//   Date: <RFC 1123 date, GMT>   Content-Type: <type, when the request names one>
//   Content-MD5: <hex MD5 of the body, when the request keeps one>
//   Authorization: STUDIO <userid>:<base64 HmacSHA1(access key, METHOD\nMD5\nTYPE\nDATE\nPATH[?QUERY])>
// Errors answer with an HTTP error status and {error, error_msg, desc}. Users live in memory only.
package standin.rest;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RestStandIn {

    public static final String AUTH_SCHEME = "STUDIO";
    public static final String DATE_PATTERN = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";
    public static final int START_LIVES = 5, MAX_LIVES = 5, START_CANNONBALLS = 3, START_CREDITS = 50;
    public static final long LIFE_INTERVAL_MS = 20L * 60 * 1000;
    public static final long KEY_LIFETIME_SEC = 24L * 60 * 60;
    public static final long MAX_CLOCK_SKEW_MS = 15L * 60 * 1000;
    /** SKUs: the app files every id containing "lives" under lives, the rest under cannonballs. */
    public static final String[] PRODUCT_IDS = {"qb.lives.5", "qb.lives.15", "qb.cannonballs.5", "qb.cannonballs.20"};
    /** {wins, prize}: the prize the app shows when the streak reaches the wins. */
    public static final String[][] WIN_THRESHOLDS = {{"3", "100"}, {"5", "400"}, {"10", "1000"}};

    /** One purchase transaction, created by POST purchases/{sku}, completed by PUT purchases/{sku}/{txn}. */
    public static class Purchase {
        public String txn, sku, userid, token;
    }

    static class ApiError extends Exception {
        final int status;
        final String code, msg, desc;

        ApiError(int status, String code, String msg, String desc) {
            super(code);
            this.status = status;
            this.code = code;
            this.msg = msg;
            this.desc = desc;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, User> usersByFb = new HashMap<String, User>();
    private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private int userCount = 0;
    /** For tests: Facebook ids whose sign-in this server refuses, and how far its clock runs ahead of this machine's (ms). */
    public final Set<String> refusedFacebookIds = ConcurrentHashMap.newKeySet();
    public volatile long clockSkewMs = 0;

    public RestStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "rest-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public synchronized User user(String userid) {
        return userid == null ? null : users.get(userid);
    }

    public synchronized User userForFacebook(String fbId, String name) {
        User u = usersByFb.get(fbId);
        if (u == null) {
            u = new User();
            u.userid = String.valueOf(1000 + (++userCount));
            u.fbId = fbId;
            u.name = name;
            u.email = "";
            u.photo = "";
            u.level = 1;
            u.credits = START_CREDITS;
            u.cannonballs = START_CANNONBALLS;
            u.lives = START_LIVES;
            users.put(u.userid, u);
            usersByFb.put(fbId, u);
        } else if (name != null && !name.isEmpty()) {
            u.name = name;
        }
        return u;
    }

    /** Adds the free lives that have come due since the last look. */
    public synchronized void refreshLives(User u) {
        long now = System.currentTimeMillis();
        while (u.lives < MAX_LIVES && u.nextLifeAt > 0 && now >= u.nextLifeAt) {
            u.lives++;
            u.nextLifeAt += LIFE_INTERVAL_MS;
        }
        if (u.lives >= MAX_LIVES)
            u.nextLifeAt = 0;
        else if (u.nextLifeAt == 0)
            u.nextLifeAt = now + LIFE_INTERVAL_MS;
    }

    /** Takes one life (for a lost match); starts the free-life timer. False when none was left. */
    public synchronized boolean useLife(User u) {
        refreshLives(u);
        if (u.lives <= 0)
            return false;
        u.lives--;
        refreshLives(u);
        return true;
    }

    public synchronized List<Purchase> purchases(String userid) {
        List<Purchase> list = new ArrayList<Purchase>();
        for (Purchase p : purchases.values())
            if (p.userid.equals(userid))
                list.add(p);
        return list;
    }

    public static String sign(byte[] data, String accessKey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(accessKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text the Authorization signature covers. */
    public static String stringToSign(String method, String contentMd5, String contentType, String date, String path) {
        return method + "\n" + contentMd5 + "\n" + contentType + "\n" + date + "\n" + path;
    }

    public static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String newKey() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            byte[] in = readAll(ex.getRequestBody());
            JsonObject json = route(ex, in);
            body = gson.toJson(json);
        } catch (ApiError e) {
            status = e.status;
            JsonObject err = new JsonObject();
            err.addProperty("error", e.code);
            err.addProperty("error_msg", e.msg);
            err.addProperty("desc", e.desc);
            body = gson.toJson(err);
        } catch (RuntimeException e) {
            status = 500;
            JsonObject err = new JsonObject();
            err.addProperty("error", "undefined");
            err.addProperty("error_msg", "server");
            err.addProperty("desc", String.valueOf(e));
            body = gson.toJson(err);
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private JsonObject route(HttpExchange ex, byte[] in) throws ApiError {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String[] seg = path.replaceAll("^/+|/+$", "").split("/");
        String res = seg[0];

        if (!method.equals("GET") && !method.equals("POST") && !method.equals("PUT"))
            throw new ApiError(405, "unrecognized-method", "method", "Method " + method + " is not served");

        if (res.equals("accounts") && seg.length == 2 && seg[1].equals("fb") && method.equals("POST"))
            return accountsFb(form(in));
        if (res.equals("sessions") && seg.length == 1 && method.equals("POST"))
            return sessions(form(in));
        if (res.equals("config") && seg.length == 1 && method.equals("GET"))
            return config();

        if (res.equals("users") || res.equals("purchases") || res.equals("payouts")) {
            synchronized (this) {
                User me = checkSignature(ex, in);
                if (res.equals("users") && seg.length == 2 && method.equals("GET"))
                    return profile(seg[1]);
                if (res.equals("users") && seg.length == 3 && seg[2].equals("email") && method.equals("PUT"))
                    return setEmail(me, seg[1], new String(in, StandardCharsets.UTF_8).trim());
                if (res.equals("purchases") && seg.length == 1 && method.equals("GET"))
                    return purchaseList(purchases(me.userid));
                if (res.equals("purchases") && seg.length == 2 && method.equals("POST"))
                    return createPurchase(me, seg[1]);
                if (res.equals("purchases") && seg.length == 3 && method.equals("GET"))
                    return purchaseInfo(me, seg[1], seg[2]);
                if (res.equals("purchases") && seg.length == 3 && method.equals("PUT"))
                    return completePurchase(me, seg[1], seg[2], new String(in, StandardCharsets.UTF_8).trim());
                if (res.equals("payouts") && seg.length == 1 && method.equals("POST"))
                    return payout(me, form(in).get("amount"));
            }
        }
        throw new ApiError(404, "not-found", "resource", "No resource " + method + " " + path);
    }

    private JsonObject accountsFb(Map<String, String> params) throws ApiError {
        String token = params.get("access_token");
        String[] parts = token == null ? new String[0] : token.split(":", 3);
        if (parts.length < 3 || !parts[0].equals("fb-standin") || parts[1].isEmpty() || refusedFacebookIds.contains(parts[1]))
            throw new ApiError(401, "invalid-token", "access_token", "The Facebook login could not be verified.");
        synchronized (this) {
            return newSession(userForFacebook(parts[1], parts[2]));
        }
    }

    private synchronized JsonObject sessions(Map<String, String> params) throws ApiError {
        User u = user(params.get("userid"));
        String rKey = params.get("renewal_key");
        if (u == null || u.renewalKey == null || !u.renewalKey.equals(rKey))
            throw new ApiError(401, "invalid-renewal-key", "renewal_key", "The session can not be renewed.");
        return newSession(u);
    }

    private JsonObject newSession(User u) {
        u.accessKey = newKey();
        u.renewalKey = newKey();
        u.expiration = System.currentTimeMillis() / 1000 + KEY_LIFETIME_SEC;
        JsonObject o = new JsonObject();
        o.addProperty("userid", u.userid);
        o.addProperty("access_key", u.accessKey);
        o.addProperty("expiration", String.valueOf(u.expiration));
        o.addProperty("renewal_key", u.renewalKey);
        return o;
    }

    private JsonObject config() {
        JsonObject o = new JsonObject();
        JsonArray ids = new JsonArray();
        for (String id : PRODUCT_IDS)
            ids.add(id);
        o.add("product_ids", ids);
        JsonArray th = new JsonArray();
        for (String[] t : WIN_THRESHOLDS) {
            JsonObject w = new JsonObject();
            w.addProperty("wins", t[0]);
            w.addProperty("prize", t[1]);
            th.add(w);
        }
        o.add("win_thresholds", th);
        return o;
    }

    /** Checks the signed headers; gives the caller. Runs with this locked. */
    private User checkSignature(HttpExchange ex, byte[] body) throws ApiError {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || auth.trim().isEmpty())
            throw new ApiError(401, "no-auth-header", "auth", "The request is not signed.");
        int colon = auth.lastIndexOf(':');
        if (!auth.startsWith(AUTH_SCHEME + " ") || colon < 0)
            throw new ApiError(401, "invalid-auth", "auth", "The Authorization header can not be read.");
        String userid = auth.substring(AUTH_SCHEME.length() + 1, colon).trim();
        String signature = auth.substring(colon + 1).trim();
        User u = users.get(userid);
        if (u == null || u.accessKey == null || u.expiration * 1000 < System.currentTimeMillis())
            throw new ApiError(401, "invalid-access-key", "access_key", "The access key is unknown or expired.");

        String date = ex.getRequestHeaders().getFirst("Date");
        if (date == null || date.isEmpty())
            throw new ApiError(400, "missing-data-header", "date", "The Date header is missing.");
        long time;
        try {
            SimpleDateFormat f = new SimpleDateFormat(DATE_PATTERN, Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            time = f.parse(date).getTime();
        } catch (ParseException e) {
            throw new ApiError(400, "invalid-date-format", "date", "The Date header can not be read.");
        }
        if (Math.abs(time - (System.currentTimeMillis() + clockSkewMs)) > MAX_CLOCK_SKEW_MS)
            throw new ApiError(401, "stale", "date", "The request date is too far from the server's clock.");

        String md5 = header(ex, "Content-MD5");
        if (!md5.isEmpty() && !md5.equalsIgnoreCase(md5Hex(body)))
            throw new ApiError(401, "unmatched-signature", "body", "The body does not match its Content-MD5.");
        String path = ex.getRequestURI().getRawPath();
        if (ex.getRequestURI().getRawQuery() != null)
            path += "?" + ex.getRequestURI().getRawQuery();
        String expected = sign(stringToSign(ex.getRequestMethod(), md5, header(ex, "Content-Type"), date, path)
                .getBytes(StandardCharsets.UTF_8), u.accessKey);
        if (!expected.equals(signature))
            throw new ApiError(401, "unmatched-signature", "signature", "The signature does not match.");
        return u;
    }

    private JsonObject profile(String userid) throws ApiError {
        User u = user(userid);
        if (u == null)
            throw new ApiError(404, "not-found", "userid", "No user " + userid);
        refreshLives(u);
        JsonObject lives = new JsonObject();
        lives.addProperty("count", String.valueOf(u.lives));
        long next = u.nextLifeAt > 0 ? Math.max(0, (u.nextLifeAt - System.currentTimeMillis()) / 1000) : 0;
        lives.addProperty("next", String.valueOf(next));
        JsonObject gp = new JsonObject();
        gp.addProperty("level", String.valueOf(u.level));
        gp.addProperty("credits", String.valueOf(u.credits));
        gp.addProperty("streak", String.valueOf(u.streak));
        gp.addProperty("cannonballs", String.valueOf(u.cannonballs));
        gp.add("lives", lives);
        JsonObject o = new JsonObject();
        o.addProperty("userid", u.userid);
        o.addProperty("name", u.name);
        o.addProperty("photo", u.photo);
        o.addProperty("fb_id", u.fbId);
        o.addProperty("email", u.email);
        o.add("gameProfile", gp);
        return o;
    }

    private JsonObject setEmail(User me, String userid, String email) throws ApiError {
        if (!me.userid.equals(userid))
            throw new ApiError(403, "forbidden", "userid", "Only the own email can be set.");
        if (!email.contains("@"))
            throw new ApiError(400, "invalid-email", "email", "The email address is not valid.");
        me.email = email;
        JsonObject o = new JsonObject();
        o.addProperty("userid", me.userid);
        o.addProperty("email", me.email);
        return o;
    }

    private static int skuAmount(String sku) {
        int dot = sku.lastIndexOf('.');
        return Integer.parseInt(sku.substring(dot + 1));
    }

    private static boolean knownSku(String sku) {
        for (String id : PRODUCT_IDS)
            if (id.equals(sku))
                return true;
        return false;
    }

    private JsonObject createPurchase(User me, String sku) throws ApiError {
        if (!knownSku(sku))
            throw new ApiError(404, "unknown-product", "sku", "No product " + sku);
        Purchase p = new Purchase();
        p.txn = newKey();
        p.sku = sku;
        p.userid = me.userid;
        purchases.put(p.txn, p);
        JsonObject o = new JsonObject();
        o.addProperty("txn_id", p.txn);
        return o;
    }

    private JsonObject purchaseInfo(User me, String sku, String txn) {
        List<Purchase> list = new ArrayList<Purchase>();
        Purchase p = purchases.get(txn);
        if (p != null && p.userid.equals(me.userid) && p.sku.equals(sku))
            list.add(p);
        return purchaseList(list);
    }

    private JsonObject purchaseList(List<Purchase> list) {
        JsonArray arr = new JsonArray();
        for (Purchase p : list) {
            JsonObject o = new JsonObject();
            o.addProperty("txn", p.txn);
            o.addProperty("sku", p.sku);
            o.addProperty("token", p.token);
            arr.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("purchases", arr);
        return o;
    }

    private JsonObject completePurchase(User me, String sku, String txn, String token) throws ApiError {
        Purchase p = purchases.get(txn);
        if (p == null || !p.userid.equals(me.userid) || !p.sku.equals(sku))
            throw new ApiError(404, "unknown-transaction", "txn", "No transaction " + txn + " for " + sku);
        if (token.isEmpty())
            throw new ApiError(400, "missing-token", "token", "The purchase token is missing.");
        if (p.token == null) {
            p.token = token;
            if (sku.contains("lives")) {
                me.lives += skuAmount(sku);
                refreshLives(me);
            } else {
                me.cannonballs += skuAmount(sku);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("txn_id", p.txn);
        o.addProperty("sku", p.sku);
        return o;
    }

    private JsonObject payout(User me, String amount) throws ApiError {
        int amt;
        try {
            amt = Integer.parseInt(amount == null ? "" : amount.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "invalid-amount", "amount", "The amount is not a number.");
        }
        if (amt <= 0 || amt > me.credits)
            throw new ApiError(400, "insufficient-credits", "credits", "Not enough credits for " + amt + ".");
        me.credits -= amt;
        JsonObject o = new JsonObject();
        o.addProperty("amount", String.valueOf(amt));
        o.addProperty("credits", String.valueOf(me.credits));
        return o;
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> map = new HashMap<String, String>();
        String s = new String(body, StandardCharsets.UTF_8);
        for (String pair : s.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                map.put(k, v);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}
