/*
 * Stand-in for the app's HTTP API (terminals, dates, timings and cargo details), a server that
 * can't be had here. It answers from the data file stubs/api-data.json by filtering on the query,
 * and with 404 and an empty body where nothing matches. The app's URLs stay as written: start()
 * makes this server the JVM's HTTP proxy (http.proxyHost/http.proxyPort on 127.0.0.1), so their
 * .example hosts reach it.
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {

    private static final DateTimeFormatter DATE_ID = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter DATE_SHOWN = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private final JSONObject data;

    private ApiServer(JSONObject data) {
        this.data = data;
    }

    /** Starts the stand-in on a free loopback port and points the JVM's HTTP proxy at it. */
    public static HttpServer start() throws IOException, JSONException {
        String text = new String(Files.readAllBytes(Paths.get("stubs", "api-data.json")),
                StandardCharsets.UTF_8);
        ApiServer api = new ApiServer(new JSONObject(text));
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", api::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Object answer;
        try {
            answer = answer(uri.getPath(), query(uri.getRawQuery()));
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

    /** The JSON answer for a path and its query, or null where nothing matches. */
    private Object answer(String path, Map<String, String> q) throws JSONException {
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
                return consignment(q.get("booking_id"), q.get("track_id"));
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

    /** The consignment with that booking id and web track code, or null. */
    private JSONObject consignment(String bookingId, String trackId) throws JSONException {
        JSONArray consignments = data.getJSONArray("consignments");
        for (int i = 0; i < consignments.length(); i++) {
            JSONObject consignment = consignments.getJSONObject(i);
            if (consignment.getString("booking_id").equals(bookingId)
                    && consignment.getString("track_id").equals(trackId)) {
                return new JSONObject()
                        .put("details", consignment.getJSONObject("details"))
                        .put("items", consignment.getJSONArray("items"))
                        .put("history", consignment.getJSONArray("history"));
            }
        }
        return null;
    }
}
