import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's score server, which cannot be had here. It keeps scores in memory and
 * answers the two calls the game makes, on 127.0.0.1 at the port given on its command line (8080
 * if none):
 * GET /wapsite/SubmitScore.asp?game=..&name=..&score=..&series=.. stores a name and score;
 * GET /wapsite/ShowScore.asp?game=..&series=..&top=N answers the N highest, highest first, as
 * name~~score~~name~~score.
 */
public class ScoreServer {

    private final List<String> names = new ArrayList<>();
    private final List<Integer> scores = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    // Starts the server on the port; 0 picks a free one, which getAddress() then tells.
    public static HttpServer start(int port) throws IOException {
        ScoreServer scoreServer = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/wapsite/SubmitScore.asp", scoreServer::submit);
        server.createContext("/wapsite/ShowScore.asp", scoreServer::show);
        server.start();
        return server;
    }

    // Keeps the list sorted, highest first; an equal score goes after the ones already there.
    private synchronized void submit(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        int score = Integer.parseInt(query.get("score"));
        int at = 0;
        while (at < scores.size() && scores.get(at) >= score) {
            at++;
        }
        names.add(at, query.get("name"));
        scores.add(at, score);
        answer(exchange, "");
    }

    private synchronized void show(HttpExchange exchange) throws IOException {
        int top = Integer.parseInt(query(exchange).get("top"));
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < top && i < scores.size(); i++) {
            if (i > 0) {
                rows.append("~~");
            }
            rows.append(names.get(i)).append("~~").append(scores.get(i));
        }
        answer(exchange, rows.toString());
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
