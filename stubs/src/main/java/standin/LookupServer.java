// Stand-in for the ip-api.com lookup service (it can't be reached here): answers from stubs/locations.txt.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * GET /json/ADDRESS?fields=... answers {"status":"success","country":"...","countryCode":"..."} for
 * an address in the table, {"status":"fail"} otherwise. Table lines: address, code, country.
 */
public final class LookupServer {
    private LookupServer() {
    }

    /** Usage: LookupServer [ADDRESS [PORT [TABLE]]], by default 127.0.0.1 80 stubs/locations.txt. */
    public static void main(String[] args) throws IOException {
        String address = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        start(address, port, Path.of(args.length > 2 ? args[2] : "stubs/locations.txt"));
        System.out.println("lookup service on " + address + ":" + port);
    }

    public static HttpServer start(String address, int port, Path table) throws IOException {
        Map<String, String[]> locations = new HashMap<>();
        for (String line : Files.readAllLines(table)) {
            String[] fields = line.trim().split("\\s+", 3);
            if (fields.length == 3 && !line.startsWith("#")) {
                locations.put(fields[0], new String[] {fields[2], fields[1]});
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext("/json/", exchange -> answer(exchange, locations));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Map<String, String[]> locations) throws IOException {
        // getPath() drops the query string, so the fields parameter is ignored and a success
        // always carries country and countryCode, where ip-api.com returns only the fields asked
        // for.
        String ip = exchange.getRequestURI().getPath().substring("/json/".length());
        String[] location = locations.get(ip);
        String json = location == null ? "{\"status\":\"fail\"}"
            : "{\"status\":\"success\",\"country\":\"" + location[0] + "\",\"countryCode\":\"" + location[1] + "\"}";
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
