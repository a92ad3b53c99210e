// Stand-in for the clock server, which can't be had (README: Stand-ins).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the clock server, which can't be had: a small HTTP server on loopback that serves
 * the catalogue from its data file clocks.json page by page, counts each use of a clock, records
 * the daily reports, and serves the clock pictures and the guide page.
 */
public class ClockServer {
    public static final int PAGE_SIZE = 10;

    public final HttpServer server;
    public final JsonArray clocks;
    /**
     * One "date clock_id" entry per daily report received.
     */
    public final List<String> dayLiveReports = new ArrayList<>();

    public ClockServer(int port) throws IOException {
        try (InputStream in = ClockServer.class.getResourceAsStream("clocks.json")) {
            clocks = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/clock/list", exchange -> {
            int page = Integer.parseInt(form(exchange).getOrDefault("page", "1"));
            JsonArray list = new JsonArray();
            String base = "http://127.0.0.1:" + port + "/";
            synchronized (clocks) {
                for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(page * PAGE_SIZE, clocks.size()); i++) {
                    JsonObject clock = clocks.get(i).getAsJsonObject().deepCopy();
                    clock.addProperty("pic", base + clock.get("pic").getAsString());
                    list.add(clock);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            JsonObject body = new JsonObject();
            body.addProperty("code", 0);
            body.add("data", data);
            send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/clock/use", exchange -> {
            String clockId = form(exchange).get("clock_id");
            synchronized (clocks) {
                for (int i = 0; i < clocks.size(); i++) {
                    JsonObject clock = clocks.get(i).getAsJsonObject();
                    if (clock.get("clock_id").getAsString().equals(clockId)) {
                        clock.addProperty("used", clock.get("used").getAsInt() + 1);
                    }
                }
            }
            sendOk(exchange);
        });
        server.createContext("/report/day_live", exchange -> {
            String clockId = form(exchange).get("clock_id");
            synchronized (dayLiveReports) {
                dayLiveReports.add(LocalDate.now() + " " + clockId);
            }
            sendOk(exchange);
        });
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring(1);
            try (InputStream in = ClockServer.class.getResourceAsStream(path)) {
                if (in == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8", in.readAllBytes());
                }
            }
        });
    }

    public static ClockServer start(int port) throws IOException {
        ClockServer clockServer = new ClockServer(port);
        clockServer.server.start();
        return clockServer;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The times a clock was used, as the catalogue now shows it.
     */
    public int used(int clockId) {
        synchronized (clocks) {
            for (int i = 0; i < clocks.size(); i++) {
                JsonObject clock = clocks.get(i).getAsJsonObject();
                if (clock.get("clock_id").getAsInt() == clockId) {
                    return clock.get("used").getAsInt();
                }
            }
        }
        return -1;
    }

    public static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> values = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    public static void sendOk(HttpExchange exchange) throws IOException {
        send(exchange, 200, "application/json", "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
