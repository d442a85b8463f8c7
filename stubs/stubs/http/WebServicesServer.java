// Stand-in for the app's web services (HTTP): one small server on 127.0.0.1 at the port it is given
// (the URL string resources point at http://127.0.0.1:8080). It answers form POSTs in the shape the
// app parses. Built in: /reports (the values the app stores under a report type; ReportSender),
// /feedback (keeps each message; DataUploader), the account services /register, /login, /profile,
// /profile/get and /profile/set (accounts kept in memory; ActivityAccReg, ActivityAccLg,
// ActivityAccProfile), /news (the items added with addNews; ActivityNewsWS), /license, the
// licence server, which always refuses (LicenseSync), and /documents/Sample.zpl, the sample command
// file that the online reprint screen downloads and fills (ActivityOnlineReprint). Other services
// and documents are added with route(), fixed bytes (images) with serve().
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
    /** Registered accounts by user name: their form (email, password) and, once set, their profile. */
    private final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();
    private final List<Map<String, String>> news = new CopyOnWriteArrayList<>();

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
        route("/register", form -> {
            String user = form.get("user");
            if (user == null || user.isEmpty() || form.get("email") == null || form.get("password") == null)
                return "status=FAILED;";
            if (accounts.putIfAbsent(user, new ConcurrentHashMap<>(form)) != null)
                return "status=REFUSED;";
            return "status=OK;user=" + user + ";";
        });
        // The user logs in with the e-mail; the answer carries the user name the account was registered with.
        route("/login", form -> {
            for (Map.Entry<String, Map<String, String>> account : accounts.entrySet())
                if (account.getValue().get("email").equals(form.get("user")) && account(account.getKey(), form.get("password")) != null)
                    return "status=OK;user=" + account.getKey() + ";";
            return "status=REJECTED;";
        });
        route("/profile", form -> account(form.get("username"), form.get("password")) == null
                ? "status=ERROR;" : "status=OK;user=" + form.get("username") + ";");
        route("/profile/set", form -> {
            Map<String, String> account = account(form.get("username"), form.get("password"));
            if (account == null)
                return "status=ERROR;";
            for (String field : PROFILE_FIELDS)
                account.put(field, form.getOrDefault(field, ""));
            return "status=OK;user=" + form.get("username") + ";";
        });
        route("/profile/get", form -> {
            Map<String, String> account = account(form.get("username"), form.get("password"));
            StringBuilder json = new StringBuilder("{\"profiles\":[");
            if (account != null) {
                json.append("{\"profile\":{");
                for (String field : PROFILE_FIELDS)
                    json.append('"').append(field).append("\":").append(quote(account.getOrDefault(field, ""))).append(field.equals("phone") ? "" : ",");
                json.append("}}");
            }
            return json.append("]}").toString();
        });
        route("/news", form -> {
            if (form.get("apikey") == null || form.get("apikey").isEmpty())
                return "{\"error\":\"apikey missing\"}";
            StringBuilder json = new StringBuilder("{\"news_group\":[");
            for (Map<String, String> item : news) {
                json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"news\":{");
                String separator = "";
                for (Map.Entry<String, String> field : item.entrySet()) {
                    json.append(separator).append(quote(field.getKey())).append(':').append(quote(field.getValue()));
                    separator = ",";
                }
                json.append("}}");
            }
            return json.append("]}").toString();
        });
        route("/license", form -> "status=REFUSED;");
        // A ZPL label whose [[name]] lines are the placeholders the reprint screen fills.
        route("/documents/Sample.zpl", form -> "^XA\n^FO50,50^A0N,40,40^FD[[Product]]^FS\n^FO50,110^A0N,30,30^FD[[Price]]^FS\n^XZ\n");
    }

    public WebServicesServer route(String path, Endpoint endpoint) {
        server.createContext(path, exchange -> reply(exchange, endpoint));
        return this;
    }

    /** A fixed document (a news image, say) that path hands out byte for byte. */
    public WebServicesServer serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        return this;
    }

    private static final String[] PROFILE_FIELDS = {"email", "firstName", "lastName", "address", "city", "zip", "country", "phone"};

    private Map<String, String> account(String user, String password) {
        Map<String, String> account = user == null ? null : accounts.get(user);
        return account != null && account.get("password").equals(password) ? account : null;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    /** One news item that /news hands out: its fields (id, newsTitle, newsSummary, ...) by name. */
    public void addNews(Map<String, String> item) {
        news.add(item);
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
