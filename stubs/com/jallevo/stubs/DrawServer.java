/*
 * Stand-in for the app's own servers (https://draws.example, https://app-server.example and
 * https://stats.example), which can't be had. One HTTP server on loopback answers what the app
 * asks of them, from draws.csv beside this file: made-up draws of the game (id, date, 6 numbers
 * out of 36, the bonus number). The app reaches it through ServerClient's one setting, the system
 * property "uzsharqona.server" (default http://127.0.0.1:8088).
 *
 * Start: java stubs/com/jallevo/stubs/DrawServer.java [port] [draws.csv]
 */
package com.jallevo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DrawServer {
    public static final String DATA = "stubs/com/jallevo/stubs/draws.csv";

    private final List<String> draws;
    private final Set<String> tokens = new HashSet<>();
    private HttpServer server;

    public DrawServer(String dataFile) throws IOException {
        draws = Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        DrawServer server = new DrawServer(args.length > 1 ? args[1] : DATA);
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("Draw server on http://127.0.0.1:" + server.port());
    }

    /** Starts on the port (0 picks a free one). */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String answer;
        int status = 200;
        switch (exchange.getRequestURI().getPath()) {
            case "/draws":
                answer = "{\"JsonRespDrawData\":[" + drawsAfter(query.get("after")) + "]}";
                break;
            case "/token":
                tokens.add(query.get("token"));
                answer = "{\"registered\":true,\"tokens\":" + tokens.size() + "}";
                break;
            case "/sync":
                answer = "{\"synced\":true,\"newDraws\":" + countAfter(query.get("lastDrawId")) + "}";
                break;
            case "/share":
                answer = "{\"text\":\"Version " + query.get("version") + ": " + draws.size()
                        + " draws of 6 numbers out of 36 and a bonus number\"}";
                break;
            case "/info":
                answer = "{\"draws\":" + draws.size() + ",\"lastDrawId\":" + id(draws.get(draws.size() - 1))
                        + ",\"tokenRegistered\":" + tokens.contains(query.get("token")) + "}";
                break;
            default:
                status = 404;
                answer = "{\"error\":\"unknown path\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static int id(String line) {
        return Integer.parseInt(line.substring(0, line.indexOf(',')));
    }

    private static int after(String lastDrawId) {
        return lastDrawId == null || lastDrawId.isEmpty() ? 0 : Integer.parseInt(lastDrawId);
    }

    private int countAfter(String lastDrawId) {
        int after = after(lastDrawId);
        int count = 0;
        for (String line : draws) {
            if (id(line) > after) {
                count++;
            }
        }
        return count;
    }

    /** The draws after the id as JSON objects: drawID, drawDate, numbers and jokers. */
    private String drawsAfter(String lastDrawId) {
        int after = after(lastDrawId);
        StringBuilder json = new StringBuilder();
        for (String line : draws) {
            String[] f = line.split(",");
            if (id(line) > after) {
                json.append(json.length() > 0 ? "," : "").append("{\"drawID\":").append(f[0])
                        .append(",\"drawDate\":\"").append(f[1]).append("\",\"numbers\":[")
                        .append(String.join(",", Arrays.copyOfRange(f, 2, 8)))
                        .append("],\"jokers\":[").append(f[8]).append("]}");
            }
        }
        return json.toString();
    }
}
