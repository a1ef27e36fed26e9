/*
 * Stand-in for the app's HTTP API (terminals, dates, timings and cargo details), a server that
 * can't be had here. It answers from the data file stubs/api-data.json by filtering on the query,
 * and with 404 and an empty body where nothing matches. The app's URLs stay as written: start()
 * makes this server the JVM's HTTP proxy (http.proxyHost/http.proxyPort on 127.0.0.1), so their
 * .example hosts reach it. HTTPS requests reach the same answers through a CONNECT tunnel on
 * https.proxyPort and a TLS server whose self-signed api.example certificate (stubs/api-tls.p12)
 * becomes the JVM's trust store. Cargo details, which carry a booking's codes, are served over
 * HTTPS only.
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {

    private static final DateTimeFormatter DATE_ID = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter DATE_SHOWN = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final String KEYS = Paths.get("stubs", "api-tls.p12").toString();
    private static final String KEYS_PASSWORD = "stand-in";

    private final JSONObject data;
    private HttpServer plain;
    private HttpsServer secure;
    private ServerSocket tunnel;

    private ApiServer(JSONObject data) {
        this.data = data;
    }

    /** Starts the stand-in on free loopback ports and points the JVM's HTTP and HTTPS proxies at it. */
    public static ApiServer start() throws IOException, JSONException, GeneralSecurityException {
        String text = new String(Files.readAllBytes(Paths.get("stubs", "api-data.json")),
                StandardCharsets.UTF_8);
        ApiServer api = new ApiServer(new JSONObject(text));
        InetAddress loopback = InetAddress.getLoopbackAddress();
        api.plain = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        api.plain.createContext("/", api::handle);
        api.plain.start();
        api.secure = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        api.secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
        api.secure.createContext("/", api::handle);
        api.secure.start();
        api.tunnel = new ServerSocket(0, 0, loopback);
        Thread accepter = new Thread(api::acceptTunnels);
        accepter.setDaemon(true);
        accepter.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(api.plain.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(api.tunnel.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", KEYS);
        System.setProperty("javax.net.ssl.trustStorePassword", KEYS_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return api;
    }

    public void stop() throws IOException {
        tunnel.close();
        secure.stop(0);
        plain.stop(0);
    }

    private static SSLContext tls() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(KEYS))) {
            keys.load(in, KEYS_PASSWORD.toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, KEYS_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        return context;
    }

    /** Answers each CONNECT with 200 and then pipes the tunnel's bytes to and from the TLS server. */
    private void acceptTunnels() {
        while (true) {
            try {
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                // The request head ends with a blank line: four line-break bytes in a row.
                for (int b, breaks = 0; breaks < 4 && (b = in.read()) != -1; ) {
                    breaks = b == '\r' || b == '\n' ? breaks + 1 : 0;
                }
                client.getOutputStream().write(
                        "HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket server = new Socket(InetAddress.getLoopbackAddress(), secure.getAddress().getPort());
                pipe(in, server.getOutputStream(), server);
                pipe(server.getInputStream(), client.getOutputStream(), client);
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    private static void pipe(InputStream from, OutputStream to, Socket closeAtEnd) {
        Thread copier = new Thread(() -> {
            try {
                from.transferTo(to);
            } catch (IOException ignored) {
                // the other side closed
            }
            try {
                closeAtEnd.close();
            } catch (IOException ignored) {
                // already closed
            }
        });
        copier.setDaemon(true);
        copier.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Object answer;
        try {
            answer = answer(uri.getPath(), query(uri.getRawQuery()), exchange instanceof HttpsExchange);
        } catch (JSONException e) {
            answer = null;
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    /** The JSON answer for a path and its query (cargo only over TLS), or null where nothing matches. */
    private Object answer(String path, Map<String, String> q, boolean overTls) throws JSONException {
        switch (path) {
            case "/api/terminals/":
                if ("true".equalsIgnoreCase(q.get("dates"))) {
                    return new JSONObject().put("terminals", terminals(null)).put("dates", dates());
                }
                if (q.containsKey("departure_terminal")) {
                    JSONArray arrivals = terminals(q.get("departure_terminal"));
                    return arrivals.length() == 0 ? null : new JSONObject().put("terminals", arrivals);
                }
                return null;
            case "/api/timings/":
                return timings(q.get("departure"), q.get("arrival"), q.get("date"));
            case "/api/cargo/details/":
                return overTls ? consignment(q.get("booking_id"), q.get("track_id")) : null;
            default:
                return null;
        }
    }

    /**
     * With departure null: the terminals that some route leaves from. Else: the terminals that a
     * route from that departure reaches.
     */
    private JSONArray terminals(String departure) throws JSONException {
        JSONArray all = data.getJSONArray("terminals");
        JSONArray routes = data.getJSONArray("routes");
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            String tid = String.valueOf(all.getJSONObject(i).getInt("tid"));
            for (int r = 0; r < routes.length(); r++) {
                JSONObject route = routes.getJSONObject(r);
                boolean match = departure == null
                        ? tid.equals(String.valueOf(route.getInt("departure")))
                        : departure.equals(String.valueOf(route.getInt("departure")))
                                && tid.equals(String.valueOf(route.getInt("arrival")));
                if (match) {
                    found.put(all.getJSONObject(i));
                    break;
                }
            }
        }
        return found;
    }

    /** The coming days from today, as many as the data file's "days". */
    private JSONArray dates() throws JSONException {
        JSONArray dates = new JSONArray();
        LocalDate day = LocalDate.now();
        for (int i = 0; i < data.getInt("days"); i++, day = day.plusDays(1)) {
            dates.put(new JSONObject()
                    .put("did", Integer.parseInt(day.format(DATE_ID)))
                    .put("date", day.format(DATE_SHOWN)));
        }
        return dates;
    }

    /** The timings of the route on a served date, or null where there are none. */
    private JSONArray timings(String departure, String arrival, String dateId) throws JSONException {
        JSONArray dates = dates();
        boolean served = false;
        for (int i = 0; i < dates.length(); i++) {
            served |= String.valueOf(dates.getJSONObject(i).getInt("did")).equals(dateId);
        }
        if (!served) {
            return null;
        }
        JSONArray routes = data.getJSONArray("routes");
        for (int r = 0; r < routes.length(); r++) {
            JSONObject route = routes.getJSONObject(r);
            if (String.valueOf(route.getInt("departure")).equals(departure)
                    && String.valueOf(route.getInt("arrival")).equals(arrival)) {
                JSONArray timings = route.getJSONArray("timings");
                return timings.length() == 0 ? null : timings;
            }
        }
        return null;
    }

    /**
     * The consignment with that booking id and web track code, or null. Items and history are
     * left out where the data file has none.
     */
    private JSONObject consignment(String bookingId, String trackId) throws JSONException {
        JSONArray consignments = data.getJSONArray("consignments");
        for (int i = 0; i < consignments.length(); i++) {
            JSONObject consignment = consignments.getJSONObject(i);
            if (consignment.getString("booking_id").equals(bookingId)
                    && consignment.getString("track_id").equals(trackId)) {
                return new JSONObject()
                        .put("details", consignment.getJSONObject("details"))
                        .putOpt("items", consignment.opt("items"))
                        .putOpt("history", consignment.opt("history"));
            }
        }
        return null;
    }
}
