/*
 * Stand-in for the OpenWeatherMap API, which can't be reached here. It answers
 * GET /data/2.5/weather and /data/2.5/forecast/daily (lat, lon, units, appid) from the readings in
 * stubs/places.csv, for the place nearest to lat and lon, converted for units=imperial. Like the
 * real API, it answers 401 to any appid other than its key.
 * Start: java -cp target/classes stubs.OpenWeatherMapServer PORT KEY; the app reaches it through the
 * JVM's http.proxyHost and http.proxyPort.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OpenWeatherMapServer {
    private final List<String[]> rows = new ArrayList<>();
    private final String apiKey;

    private OpenWeatherMapServer(String apiKey) {
        this.apiKey = apiKey;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("OpenWeatherMap stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on this machine, taking apiKey as the appid; port 0 takes a free one. */
    public static HttpServer start(int port, String apiKey) throws IOException {
        OpenWeatherMapServer api = new OpenWeatherMapServer(apiKey);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                OpenWeatherMapServer.class.getResourceAsStream("/places.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#") && !line.isEmpty()) {
                    api.rows.add(line.split(","));
                }
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/data/2.5/weather", exchange -> api.answer(exchange, false));
        server.createContext("/data/2.5/forecast/daily", exchange -> api.answer(exchange, true));
        server.start();
        return server;
    }

    private void answer(HttpExchange exchange, boolean forecast) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        // Only appid, lat, lon and units are read; q, id, zip, cnt, lang and mode, which the real
        // API takes, are ignored.
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }

        int status = 200;
        String body;
        if (!apiKey.equals(query.get("appid"))) {
            status = 401;
            body = "{\"cod\":401,\"message\":\"Invalid API key.\"}";
        } else {
            try {
                String[] place = nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
                // Any units but imperial leave the Celsius and meters per second of places.csv, so
                // the default gives Celsius here, where the real API gives Kelvin.
                boolean imperial = "imperial".equals(query.get("units"));
                body = forecast ? forecast(place, imperial) : current(place, imperial);
            } catch (NumberFormatException | NullPointerException e) {
                status = 400;
                body = "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}";
            }
        }

        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Today's row of the place nearest to lat and lon. */
    private String[] nearest(double lat, double lon) {
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] row : rows) {
            double dLat = Double.parseDouble(row[2]) - lat;
            double dLon = (Double.parseDouble(row[3]) - lon) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (row[4].equals("0") && distance < bestDistance) {
                best = row;
                bestDistance = distance;
            }
        }
        return best;
    }

    private String current(String[] row, boolean imperial) {
        long midnight = todayUtc();
        // The body has fewer fields than the real API's: no coord, dt, id or cod; sunrise and
        // sunset are today's UTC midnight plus the row's minutes.
        return String.format(Locale.ROOT, "{\"name\":\"%s\",\"sys\":{\"country\":\"%s\",\"sunrise\":%d,\"sunset\":%d},"
                        + "\"weather\":[{\"id\":%s,\"main\":\"%s\"}],\"main\":{\"temp\":%s,\"temp_min\":%s,\"temp_max\":%s,"
                        + "\"pressure\":%s,\"humidity\":%s},\"visibility\":%s,\"wind\":{\"speed\":%s},\"clouds\":{\"all\":%s}}",
                row[0], row[1], midnight + Long.parseLong(row[15]) * 60, midnight + Long.parseLong(row[16]) * 60,
                row[5], row[6], temperature(row[7], imperial), temperature(row[8], imperial), temperature(row[9], imperial),
                row[10], row[11], row[12], speed(row[13], imperial), row[14]);
    }

    private String forecast(String[] today, boolean imperial) {
        long noon = todayUtc() + 12 * 3600;
        StringBuilder list = new StringBuilder();
        // Every row of the place is listed, each dated at noon UTC plus its day offset, however
        // many days were asked for.
        for (String[] row : rows) {
            if (row[0].equals(today[0])) {
                list.append(list.length() == 0 ? "" : ",").append(String.format(Locale.ROOT,
                        "{\"dt\":%d,\"temp\":{\"day\":%s,\"min\":%s,\"max\":%s},\"pressure\":%s,\"humidity\":%s,"
                                + "\"weather\":[{\"id\":%s,\"main\":\"%s\"}],\"speed\":%s,\"clouds\":%s}",
                        noon + Long.parseLong(row[4]) * 86400, temperature(row[7], imperial), temperature(row[8], imperial),
                        temperature(row[9], imperial), row[10], row[11], row[5], row[6], speed(row[13], imperial), row[14]));
            }
        }
        return String.format("{\"city\":{\"name\":\"%s\",\"country\":\"%s\"},\"list\":[%s]}", today[0], today[1], list);
    }

    /** Today's midnight, UTC, in Unix seconds: the times in places.csv count from it. */
    private static long todayUtc() {
        return LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    }

    private static String temperature(String celsius, boolean imperial) {
        return imperial ? String.format(Locale.ROOT, "%.2f", Double.parseDouble(celsius) * 9 / 5 + 32) : celsius;
    }

    private static String speed(String metersPerSecond, boolean imperial) {
        return imperial ? String.format(Locale.ROOT, "%.2f", Double.parseDouble(metersPerSecond) * 2.23694) : metersPerSecond;
    }
}
