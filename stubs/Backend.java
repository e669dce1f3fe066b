/*
 * Stand-in for the app's backend, which is not part of this project and can't be had here: the
 * services/ folder (login.php, logout.php, update_profile.php) and the scraping service's api/Admin,
 * answering in the shapes that the app reads. JDK only. Its candidates and the free dates of each
 * test centre come from stubs/backend-data.txt; what the app sends (device id, profile, session) is
 * kept in memory. Start it from the project folder: java stubs/Backend.java [port] (default 8080).
 */
package stubs;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    static class Candidate {
        String licence, reference, user, password, deviceId;
        boolean signedIn;
        final List<String[]> fields = new ArrayList<>();
        final Map<String, String> profile = new HashMap<>();
    }

    private final Map<String, Candidate> candidates = new HashMap<>(); // by application reference
    private final Map<String, List<String>> dates = new HashMap<>();   // by test centre
    private final HttpServer server;

    public Backend(int port) throws IOException {
        Candidate last = null;
        for (String line : Files.readAllLines(Paths.get("stubs", "backend-data.txt"))) {
            String[] c = line.split("\t");
            if (c[0].equals("candidate")) {
                last = new Candidate();
                last.licence = c[1];
                last.reference = c[2];
                last.user = c[3];
                last.password = c[4];
                candidates.put(last.reference, last);
            } else if (c[0].equals("field")) {
                last.fields.add(new String[]{c[1], c[2]});
            } else if (c[0].equals("dates")) {
                dates.put(c[1], Arrays.asList(c).subList(2, c.length));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        serve("/services/login.php", this::login);
        serve("/services/update_profile.php", this::updateProfile);
        serve("/services/logout.php", this::logout);
        serve("/ScrapingServiceForUKDriving/api/Admin", this::availableDates);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String deviceId(String reference) {
        return candidates.get(reference).deviceId;
    }

    public synchronized Map<String, String> profile(String reference) {
        return new HashMap<>(candidates.get(reference).profile);
    }

    // login.php: the app's multipart body (ref_id, licence_no, device_id)
    private String login(HttpExchange exchange) throws IOException {
        Map<String, String> in = new HashMap<>();
        String boundary = exchange.getRequestHeaders().getFirst("Content-Type").replaceFirst(".*boundary=", "");
        Pattern part = Pattern.compile("name=\"([^\"]*)\"\r\n\r\n(.*)\r\n", Pattern.DOTALL);
        for (String p : body(exchange).split(Pattern.quote("--" + boundary))) {
            Matcher m = part.matcher(p);
            if (m.find()) {
                in.put(m.group(1), m.group(2));
            }
        }
        Candidate c = candidates.get(in.get("ref_id"));
        if (c == null || !c.licence.equalsIgnoreCase(String.valueOf(in.get("licence_no")).trim())) {
            return "{\"status\":\"failed\"}";
        }
        c.deviceId = in.get("device_id");
        c.signedIn = true;
        List<String> rows = new ArrayList<>();
        for (String[] f : c.fields) {
            rows.add("{\"field\":" + quote(f[0]) + ",\"value\":" + quote(f[1]) + "}");
        }
        return "{\"status\":\"success\",\"admin_username\":" + quote(c.user) + ",\"admin_passwd\":"
                + quote(c.password) + ",\"list\":[" + String.join(",", rows) + "]}";
    }

    // update_profile.php: form fields ref_id, f_name, l_name, contact, email
    private String updateProfile(HttpExchange exchange) throws IOException {
        Map<String, String> in = form(exchange);
        Candidate c = candidates.get(in.get("ref_id"));
        if (c == null) {
            return "{\"status\":\"failed\"}";
        }
        for (String key : new String[]{"f_name", "l_name", "contact", "email"}) {
            c.profile.put(key, in.get(key));
        }
        return "{\"status\":\"success\"}";
    }

    // logout.php: form field ref_id; ends that candidate's session
    private String logout(HttpExchange exchange) throws IOException {
        Candidate c = candidates.get(form(exchange).get("ref_id"));
        if (c == null || !c.signedIn) {
            return "{\"status\":\"failed\"}";
        }
        c.signedIn = false;
        return "{\"status\":\"success\"}";
    }

    // api/Admin: JSON {Id, Licence, RequestType, OldDate, NewDate}; OldDate names the test centre
    private String availableDates(HttpExchange exchange) throws IOException {
        Map<String, String> in = new HashMap<>();
        Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body(exchange));
        while (m.find()) {
            in.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
        }
        boolean known = candidates.values().stream()
                .anyMatch(c -> c.user.equals(in.get("Id")) && c.password.equals(in.get("Licence")));
        if (!known) {
            return "{\"Status\":\"Invalid credentials\"}";
        }
        if (!"GetAvailable".equals(in.get("RequestType"))) {
            return "{\"Status\":\"Unknown request type\"}";
        }
        List<String> free = dates.get(in.get("OldDate"));
        if (free == null) {
            return "{\"Status\":\"Unknown test centre\"}";
        }
        List<String> quoted = new ArrayList<>();
        free.forEach(d -> quoted.add(quote(d)));
        return "{\"Status\":\"success\",\"AvalibleDates\":[" + String.join(",", quoted) + "]}";
    }

    private interface Handler {
        String answer(HttpExchange exchange) throws IOException;
    }

    private void serve(String path, Handler handler) {
        server.createContext(path, exchange -> {
            String answer;
            synchronized (this) {
                answer = handler.answer(exchange);
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> in = new HashMap<>();
        for (String pair : body(exchange).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                in.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return in;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in on http://localhost:" + backend.port() + "/services/ and /ScrapingServiceForUKDriving/api/Admin");
    }
}
