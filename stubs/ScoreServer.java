// ScoreServer: a plain stand-in for the game's global score server, which can't be had here.
// It listens on the loopback address, keeps the scores in memory and answers the two requests
// that GameController sends to the suite's Score-URL:
//   GET /scores                  the top ten, one "NAME SCORE" line each, highest first
//   GET /scores?name=N&score=S   records one score and answers one line with the rank it reached
// Start: java stubs/ScoreServer.java [port]   (8080 by default, the port of the pom's Score-URL)
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer {

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    static HttpServer start(int port) throws IOException {
        final List<String> names = new ArrayList<String>();
        final List<Integer> scores = new ArrayList<Integer>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/scores", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String name = null;
            String score = null;
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] parts = pair.split("=", 2);
                String value = parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "";
                if (parts[0].equals("name")) {
                    name = value;
                } else if (parts[0].equals("score")) {
                    score = value;
                }
            }
            int status = 200;
            StringBuilder body = new StringBuilder();
            synchronized (scores) {
                if (!exchange.getRequestMethod().equals("GET")) {
                    status = 405;
                    body.append("Only GET is served\n");
                } else if (query == null) {
                    for (int i = 0; i < scores.size() && i < 10; i++) {
                        body.append(names.get(i)).append(' ').append(scores.get(i)).append('\n');
                    }
                } else if (name == null || name.trim().isEmpty() || score == null || !score.matches("\\d{1,9}")) {
                    status = 400;
                    body.append("A name and a score are needed\n");
                } else {
                    // Equal scores keep their order of arrival.
                    int value = Integer.parseInt(score);
                    int rank = 0;
                    while (rank < scores.size() && scores.get(rank) >= value) {
                        rank++;
                    }
                    names.add(rank, name.trim());
                    scores.add(rank, value);
                    body.append("RANK ").append(rank + 1).append(" OF ").append(scores.size()).append('\n');
                }
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        System.out.println("Score server stand-in on http://localhost:" + server.getAddress().getPort() + "/scores");
        return server;
    }
}
