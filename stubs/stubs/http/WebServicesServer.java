// Stand-in for the app's web services (HTTP): one small server on 127.0.0.1 at the port it is given
// (the URL string resources point at http://127.0.0.1:8080). It answers form POSTs in the shape the
// app parses. Built in: /reports (the values the app stores under a report type; ReportSender) and
// /feedback (keeps each message; DataUploader). Other services are added with route().
package stubs.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebServicesServer {

    /** One service: the posted form fields in, the response body out. */
    public interface Endpoint {
        String answer(Map<String, String> form);
    }

    private final HttpServer server;
    private final Map<String, String> reports = new ConcurrentHashMap<>();
    private final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();

    public WebServicesServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route("/reports", form -> {
            String value = reports.get(String.valueOf(form.get("type")));
            return value == null ? "status=NONE;" : "status=OK;data=" + value + ";";
        });
        route("/feedback", form -> {
            feedback.add(form);
            return "status=OK;";
        });
    }

    public WebServicesServer route(String path, Endpoint endpoint) {
        server.createContext(path, exchange -> reply(exchange, endpoint));
        return this;
    }

    /** The value /reports hands out for a report type. */
    public void putReport(String type, String value) {
        reports.put(type, value);
    }

    /** The feedback forms received so far. */
    public List<Map<String, String>> getFeedback() {
        return feedback;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, Endpoint endpoint) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] answer = endpoint.answer(parseForm(body)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new ConcurrentHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Runs the server on its own: java stubs.http.WebServicesServer [port]. */
    public static void main(String[] args) throws IOException {
        new WebServicesServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
    }
}
