/*
 * Stand-in for the ticket server, which can't be had here. It serves the endpoints of the app's
 * Retrofit interface (communicator/ConcertadosApi) from a data file, and records the scans posted
 * to it while it runs. JDK only; start it with
 *
 *     java stubs/TicketServer.java 8080 stubs/sample-data.txt
 *
 * and store http://127.0.0.1:8080/ as the server URL on the app's Settings screen.
 *
 * The data file has one record a line, fields separated by "|", and # for comments:
 *     key|<API key>
 *     event|<event id>|<name>
 *     date|<event id>|<date id>|<start>
 *     ticket|<event id>|<date id, empty when valid on every date>|<barcode>|<seller>
 *     order|<barcode>,<barcode>...|<EventOrder field>=<value>|...
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class TicketServer {

    private static final Pattern EVENT_PATH = Pattern.compile(
            "/api/v1/events/([^/]+)(?:/dates/([^/]+))?/(dates|barcodes|barcodes/scans|orders/barcodes/([^/]+))");
    private static final Pattern BARCODE_BODY = Pattern.compile("\"barcode\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final Set<String> keys = new HashSet<>();
    private final Map<String, String> events = new LinkedHashMap<>();
    private final List<String[]> dates = new ArrayList<>();
    private final List<String[]> tickets = new ArrayList<>();
    private final List<Map<String, String>> orders = new ArrayList<>();
    /** Scans posted since the start: api key, barcode, time, event id, date id. */
    private final List<String[]> scans = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        TicketServer data = new TicketServer();
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                data.add(line.split("\\|", -1));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", data::handle);
        server.start();
        System.out.println("Ticket server stand-in listening on http://127.0.0.1:" + args[0] + "/");
    }

    private void add(String[] f) {
        switch (f[0]) {
            case "key": keys.add(f[1]); break;
            case "event": events.put(f[1], f[2]); break;
            case "date": dates.add(f); break;
            case "ticket": tickets.add(f); break;
            case "order":
                Map<String, String> order = new LinkedHashMap<>();
                order.put("barcodes", f[1]);
                for (int i = 2; i < f.length; i++) {
                    String[] pair = f[i].split("=", 2);
                    order.put(pair[0], pair[1]);
                }
                orders.add(order);
                break;
            default: throw new IllegalArgumentException("unknown record: " + f[0]);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String key = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        String path = exchange.getRequestURI().getPath();
        Matcher m = EVENT_PATH.matcher(path);
        String method = exchange.getRequestMethod();
        if (!keys.contains(key)) {
            send(exchange, 401, null);
        } else if (path.equals("/token_info") && method.equals("GET")) {
            send(exchange, 200, null);
        } else if (path.equals("/api/v1/events") && method.equals("GET")) {
            send(exchange, 200, array(events.entrySet().stream()
                    .map(e -> object("id", e.getKey(), "name", e.getValue())).collect(Collectors.toList())));
        } else if (!m.matches() || !events.containsKey(m.group(1))) {
            send(exchange, 404, null);
        } else {
            String event = m.group(1);
            String date = m.group(2);
            String what = m.group(3);
            if (what.equals("dates") && date == null && method.equals("GET")) {
                send(exchange, 200, array(dates.stream().filter(d -> d[1].equals(event))
                        .map(d -> object("id", d[2], "start", d[3])).collect(Collectors.toList())));
            } else if (what.equals("barcodes") && method.equals("GET")) {
                send(exchange, 200, array(tickets.stream().filter(t -> inScope(t, event, date))
                        .map(t -> object("barcode", t[3], "seller", t[4])).collect(Collectors.toList())));
            } else if (what.equals("barcodes/scans") && method.equals("GET")) {
                send(exchange, 200, array(scans.stream()
                        .filter(s -> s[3].equals(event) && (date == null || date.equals(s[4])))
                        .map(s -> object("apiKey", s[0], "barcode", s[1], "dateCreated", s[2]))
                        .collect(Collectors.toList())));
            } else if (what.equals("barcodes/scans") && method.equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Matcher b = BARCODE_BODY.matcher(body);
                send(exchange, b.find() ? scan(key, b.group(1).replaceAll("\\\\(.)", "$1"), event, date) : 400, null);
            } else if (m.group(4) != null && date == null && method.equals("GET")) {
                String barcode = m.group(4);
                Map<String, String> order = orders.stream()
                        .filter(o -> Arrays.asList(o.get("barcodes").split(",")).contains(barcode))
                        .findFirst().orElse(null);
                send(exchange, order == null ? 404 : 200, order == null ? null : order(order));
            } else {
                send(exchange, 404, null);
            }
        }
    }

    /** A ticket without a date id is valid on every date of its event. */
    private static boolean inScope(String[] ticket, String event, String date) {
        return ticket[1].equals(event) && (date == null || ticket[2].isEmpty() || ticket[2].equals(date));
    }

    private int scan(String key, String barcode, String event, String date) {
        List<String[]> withBarcode = tickets.stream().filter(t -> t[3].equals(barcode)).collect(Collectors.toList());
        long inScope = withBarcode.stream().filter(t -> inScope(t, event, date)).count();
        long scanned = scans.stream().filter(s -> s[1].equals(barcode) && s[3].equals(event)).count();
        if (withBarcode.isEmpty()) {
            return 404;
        } else if (inScope == 0) {
            return 417;
        } else if (scanned >= inScope) {
            return 409;
        }
        scans.add(new String[]{key, barcode, new Date().toString(), event, date});
        return 201;
    }

    private static String order(Map<String, String> order) {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> field : order.entrySet()) {
            if (!field.getKey().equals("barcodes")) {
                json.append(quote(field.getKey())).append(':').append(quote(field.getValue())).append(',');
            }
        }
        List<String> barcodes = Arrays.stream(order.get("barcodes").split(","))
                .map(TicketServer::quote).collect(Collectors.toList());
        return json.append("\"barcodes\":").append(array(barcodes)).append('}').toString();
    }

    private static String object(String... namesAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(quote(namesAndValues[i])).append(':')
                    .append(quote(namesAndValues[i + 1]));
        }
        return json.append('}').toString();
    }

    private static String array(List<String> items) {
        return "[" + String.join(",", items) + "]";
    }

    private static String quote(String value) {
        if (value == null) {
            return "null";
        }
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + code);
    }
}
