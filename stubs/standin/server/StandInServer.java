// Stand-in for the taxi company's customer API (/json/customer_api/*.php on taxi.example and the
// other names in stubs/hosts) and for Google's Geocoding and Directions APIs (maps.googleapis.com):
// http on 127.0.0.1:80, https on 127.0.0.1:443 (the customer API answers on https only). Users
// and rides live in memory; models, vehicles, packages, cancellation reasons and named places come
// from stubs/standin/server/data.json.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    static final String API = "/json/customer_api/";
    static final String SCREEN_FORM = "MMM dd, yyyy hh:mm a", SERVER_FORM = "yyyy-MM-dd HH:mm:ss";
    static final String ABOUT_LINK = "http://taxi-app.example/about.html";

    private static boolean started;
    private static JsonObject data;
    private static final Map<String, User> users = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Map<String, String> codes = Collections.synchronizedMap(new HashMap<>());
    private static final Map<String, Ride> rides = Collections.synchronizedMap(new LinkedHashMap<>());

    record User(String id, String name, String email, String mobile, String password) {
    }

    static class Ride {
        String id, ref, userId, start, end, status = "A";
        double km, fare;
        Date doj;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in server on http://127.0.0.1:80 and https://127.0.0.1:443");
        new CountDownLatch(1).await();
    }

    /** Starts both servers once; ports already bound (another instance) count as started. */
    public static synchronized void start() {
        if (started) return;
        try {
            String file = System.getProperty("standin.data", "stubs/standin/server/data.json");
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
            for (int port : new int[]{80, 443}) {
                try {
                    InetSocketAddress at = new InetSocketAddress("127.0.0.1", port);
                    HttpServer s = port == 80 ? HttpServer.create(at, 50) : HttpsServer.create(at, 50);
                    if (s instanceof HttpsServer) ((HttpsServer) s).setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                    s.createContext("/", StandInServer::handle);
                    s.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "standin-server");
                        t.setDaemon(true);
                        return t;
                    }));
                    s.start();
                } catch (BindException e) {
                    System.out.println("Stand-in server: port " + port + " already in use, assuming it is already running");
                }
            }
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("Stand-in server could not start: " + e, e);
        }
    }

    /** The last code sent to this mobile by sms_verify.php, or null. */
    public static String sentCode(String mobile) {
        return codes.get(mobile);
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("standin.keystore", System.getProperty("javax.net.ssl.keyStore", "target/standin.jks"));
        char[] pw = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void handle(HttpExchange ex) throws IOException {
        if (!(ex instanceof HttpsExchange) && ex.getRequestURI().getPath().startsWith(API)) {
            // The customer API is served over https only; plain http is sent there, as a real server would.
            ex.getResponseHeaders().set("Location", "https://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
            ex.sendResponseHeaders(301, -1);
            ex.close();
            return;
        }
        String type = "application/json; charset=utf-8", body;
        int code = 200;
        try {
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            byte[] in = ex.getRequestBody().readAllBytes();
            if (in.length > 0) params(new String(in, StandardCharsets.UTF_8)).forEach(q::putIfAbsent);
            String path = ex.getRequestURI().getPath();
            JsonArray places = data.getAsJsonArray("places");
            // No API key is checked here, while Google's Geocoding and Directions APIs refuse
            // requests without a valid key.
            if (path.equals("/maps/api/geocode/json")) {
                // Only reverse geocoding by latlng is answered: an address query has no latlng and
                // gets INVALID_REQUEST here, whereas Google's API geocodes the address.
                body = Geo.geocode(places, q.get("latlng"));
            } else if (path.equals("/maps/api/directions/xml")) {
                type = "application/xml; charset=utf-8";
                body = Geo.directions(places, q.get("origin"), q.get("destination"));
            } else if (path.equals("/about.html")) {
                type = "text/html; charset=utf-8";
                body = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>About us</title></head><body>"
                        + "<h1>About us</h1><p>We run a round-the-clock taxi service across Bengaluru: book a ride now "
                        + "or up to ten days ahead, choose a cab model and a package, and track your rides in the app.</p>"
                        + "<p>Customer care: care@taxi-app.example</p></body></html>";
            } else if (path.startsWith(API) && path.endsWith(".php")) {
                body = api(path.substring(API.length(), path.length() - 4), q).toString();
            } else {
                code = 404;
                body = fail("Not found: " + path).toString();
            }
        } catch (RuntimeException e) {
            body = fail("Server error: " + e.getMessage()).toString();
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
        return m;
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static JsonObject answer(boolean status, String message, JsonObject d) {
        JsonObject meta = new JsonObject();
        meta.addProperty("status", status);
        meta.addProperty("message", message);
        return obj("meta", meta, "data", d == null ? new JsonObject() : d);
    }

    static JsonObject ok(String message, JsonObject d) {
        return answer(true, message, d);
    }

    static JsonObject fail(String message) {
        return answer(false, message, null);
    }

    /** A JSON object from key, value pairs (values: JsonElement or String). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] instanceof JsonElement) o.add((String) kv[i], (JsonElement) kv[i + 1]);
            else o.addProperty((String) kv[i], (String) kv[i + 1]);
        return o;
    }

    static JsonElement copy(String table) {
        return data.get(table).deepCopy();
    }

    static JsonObject find(String table, String idKey, String id) {
        for (JsonElement e : data.getAsJsonArray(table))
            if (e.getAsJsonObject().get(idKey).getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static double fare(JsonObject pack, JsonObject model, double km) {
        double v = pack.get("base_fare").getAsDouble() + km * model.get("per_km").getAsDouble() * pack.get("km_factor").getAsDouble();
        return Math.round(v * 100) / 100.0;
    }

    static Date date(String s, String pattern) {
        if (s == null) return null;
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setLenient(false);
        try {
            return f.parse(s.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    static String serverDate(Date d) {
        return new SimpleDateFormat(SERVER_FORM, Locale.ENGLISH).format(d);
    }

    private static JsonObject api(String name, Map<String, String> q) {
        String mobile = q.getOrDefault("mobile", "").trim();
        User user = users.get(q.get("user_id"));
        synchronized (StandInServer.class) {
            switch (name) {
                case "sms_verify": return smsVerify(mobile, q.get("pass_code"));
                case "register": return register(q, mobile);
                case "login": return login(mobile, q.get("password"));
                case "myaccount": {
                    if (user == null) return fail("Unknown user");
                    return ok("Account details", obj("customer_name", user.name(), "email", user.email(), "mobile", user.mobile()));
                }
                case "cab_list": return ok("Cab list", obj("categories", copy("categories"), "model", copy("model"), "vehicle", copy("vehicle")));
                case "package": return ok("Packages", obj("package", copy("package")));
                case "cancellationreason": return ok("Cancellation reasons", obj("reason", copy("reason")));
                case "aboutus": return ok("About us", obj("link", ABOUT_LINK));
                case "fareestimation": {
                    JsonObject pack = find("package", "package_id", q.getOrDefault("package_id", "")), model = find("model", "model_id", q.getOrDefault("model_id", ""));
                    double km = num(q.get("km"));
                    if (pack == null || model == null || Double.isNaN(km) || km < 0) return fail("Unable to estimate the fare");
                    return ok("Fare estimation", obj("fare", money(fare(pack, model, km))));
                }
                case "booking": return booking(q, user);
                case "upcoming": return upcoming(user);
                case "myrides": return myRides(user);
                case "cancel":
                case "reschedule": return change(name, q, user);
                default: return fail("Unknown service: " + name);
            }
        }
    }

    static double num(String s) {
        try {
            return s == null ? Double.NaN : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile().equals(mobile)) return u;
        return null;
    }

    private static JsonObject smsVerify(String mobile, String code) {
        if (mobile.isEmpty() || code == null || code.isEmpty()) return fail("Mobile number and code are required");
        if (byMobile(mobile) != null) return fail("Mobile number already registered");
        codes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return ok("Verification code sent to " + mobile, null);
    }

    private static JsonObject register(Map<String, String> q, String mobile) {
        String name = q.getOrDefault("cus_name", "").trim(), email = q.getOrDefault("email", "").trim(), pw = q.getOrDefault("password", "");
        if (name.isEmpty() || email.isEmpty() || mobile.isEmpty() || pw.isEmpty()) return fail("Name, email, mobile number and password are required");
        if (byMobile(mobile) != null) return fail("Mobile number already registered");
        User u = new User(String.valueOf(101 + users.size()), name, email, mobile, pw);
        users.put(u.id(), u);
        return ok("Registration successful", obj("user_id", u.id()));
    }

    private static JsonObject login(String mobile, String pw) {
        User u = byMobile(mobile);
        if (u == null || !u.password().equals(pw)) return fail("Invalid mobile number or password");
        return ok("Login successful", obj("user_id", u.id()));
    }

    private static JsonObject booking(Map<String, String> q, User user) {
        if (user == null) return fail("Unknown user");
        JsonObject model = find("model", "model_id", q.getOrDefault("model_id", "")), pack = find("package", "package_id", q.getOrDefault("package_id", ""));
        if (model == null) return fail("Unknown cab model");
        if (pack == null) return fail("Unknown package");
        Date doj = date(q.get("doj"), SCREEN_FORM);
        if (doj == null) return fail("Invalid date of journey");
        double sLat = num(q.get("start_latitude")), sLng = num(q.get("start_longitude")), eLat = num(q.get("end_latitude")), eLng = num(q.get("end_longitude"));
        if (Double.isNaN(sLat + sLng + eLat + eLng)) return fail("Invalid pickup or drop location");
        Ride r = new Ride();
        r.id = String.valueOf(rides.size() + 1);
        r.ref = "JT" + (10000 + rides.size() + 1);
        r.userId = user.id();
        r.start = q.getOrDefault("start_address", "");
        r.end = q.getOrDefault("end_address", "");
        r.doj = doj;
        r.km = Geo.km(sLat, sLng, eLat, eLng);
        r.fare = fare(pack, model, r.km);
        rides.put(r.id, r);
        return ok("Your ride has been booked", obj("reference_id", r.ref, "ride_id", r.id));
    }

    private static List<Ride> ridesOf(User user, boolean sortAscending) {
        List<Ride> l = new ArrayList<>();
        for (Ride r : rides.values()) if (r.userId.equals(user.id())) l.add(r);
        l.sort((a, b) -> sortAscending ? a.doj.compareTo(b.doj) : b.doj.compareTo(a.doj));
        return l;
    }

    private static JsonObject upcoming(User user) {
        if (user == null) return fail("Unknown user");
        JsonArray accept = new JsonArray(), cancelled = new JsonArray();
        Date now = new Date();
        for (Ride r : ridesOf(user, true)) {
            if (!r.status.equals("C") && !r.doj.after(now)) continue;
            (r.status.equals("C") ? cancelled : accept).add(obj("ride_id", r.id, "doj", serverDate(r.doj),
                    "start_address", r.start, "end_address", r.end, "ride_status", r.status));
        }
        return ok("Upcoming and cancelled rides", obj("accept", accept, "cancelled", cancelled));
    }

    private static JsonObject myRides(User user) {
        if (user == null) return fail("Unknown user");
        JsonArray done = new JsonArray();
        Date now = new Date();
        for (Ride r : ridesOf(user, false)) {
            if (r.status.equals("C") || r.doj.after(now)) continue;
            done.add(obj("distance", money(r.km), "tot_fare", money(r.fare), "start_time", serverDate(r.doj),
                    "start_address", r.start, "end_address", r.end));
        }
        return ok(done.size() == 0 ? "No rides yet" : "Ride history", obj("ride_details", done));
    }

    private static JsonObject change(String name, Map<String, String> q, User user) {
        if (user == null) return fail("Unknown user");
        Ride r = rides.get(q.getOrDefault("ride_id", ""));
        if (r == null || !r.userId.equals(user.id())) return fail("No such ride");
        if (name.equals("cancel")) {
            if (find("reason", "reason_id", q.getOrDefault("reason_id", "")) == null) return fail("Please choose a reason for cancelling");
            if (r.status.equals("C")) return fail("This ride is already cancelled");
            r.status = "C";
            return ok("Your ride has been cancelled", null);
        }
        Date doj = date(q.get("doj"), "yyyy-M-d H:m:s");
        if (doj == null) return fail("Invalid date of journey");
        r.doj = doj;
        r.status = "A";
        return ok("Your ride has been rescheduled to " + serverDate(doj), null);
    }
}
