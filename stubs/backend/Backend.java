// Replacement for the app's job-portal backend and for the Google Places autocomplete service,
// which cannot be had here. Own code written from the app's callers: one HTTPS server on
// 127.0.0.1:443 with in-memory state loaded from stubs/seed.json. The build maps the app's host
// names to 127.0.0.1 and makes the certificate (see build/prepare.sh and the README).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    /** The app's token_is_invalid string: the app compares response_msg with it. */
    static final String TOKEN_IS_INVALID = "Token is invalid";
    private static final String[] MONTHS = new DateFormatSymbols(Locale.US).getShortMonths();
    private static HttpsServer server;

    static JsonObject seed;
    static final Map<String, JsonObject> users = new LinkedHashMap<>();
    public static final Map<String, String> tokens = new HashMap<>();
    static final List<JsonObject> jobs = new ArrayList<>();
    /** Uploaded and generated files by their path under /app/webroot/files/. */
    public static final Map<String, byte[]> files = new HashMap<>();
    /** What the contact form sent. */
    public static final List<JsonObject> contactMessages = new ArrayList<>();
    private static int nextId;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Replacement backend listening on https://127.0.0.1:443 (Ctrl-C stops it)");
    }

    /** Starts the server once per JVM, with the seed state. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        reset();
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/tls/backend.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", Backend::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Throws away everything saved and loads the seed data again. */
    public static synchronized void reset() {
        seed = JsonParser.parseReader(new InputStreamReader(Backend.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        users.clear();
        tokens.clear();
        jobs.clear();
        files.clear();
        contactMessages.clear();
        nextId = 100;
        for (JsonElement job : seed.getAsJsonArray("jobs")) {
            JsonObject j = job.getAsJsonObject();
            Calendar posted = Calendar.getInstance();
            posted.add(Calendar.DAY_OF_MONTH, -j.get("posted_days_ago").getAsInt());
            j.addProperty("date", formatDate(posted.getTime()));
            j.addProperty("view_count", 0);
            j.addProperty("logo", "");
            j.addProperty("profile_image", "");
            j.addProperty("url", "https://jobportal.example/jobs/view/" + j.get("id").getAsString());
            jobs.add(j);
        }
        for (JsonElement candidate : seed.getAsJsonArray("candidates")) {
            JsonObject user = candidate.getAsJsonObject();
            for (String list : new String[]{"educations", "experience", "coverletter"}) {
                for (JsonElement item : user.getAsJsonArray(list)) {
                    item.getAsJsonObject().addProperty("id", newId());
                }
            }
            for (String list : new String[]{"certificates", "alerts", "saved", "applied"}) {
                user.add(list, new JsonArray());
            }
            users.put(user.get("user_id").getAsString(), user);
        }
    }

    static String newId() {
        return String.valueOf(nextId++);
    }

    static String formatDate(Date date) {
        return new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(date);
    }

    // ---- HTTP ----

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getPath();
            Request request = new Request(exchange);
            synchronized (Backend.class) {
                if (path.startsWith("/app/webroot/files/")) {
                    reply = files.get(path.substring("/app/webroot/files/".length()));
                    type = "application/octet-stream";
                    if (reply == null) {
                        status = 404;
                        reply = new byte[0];
                    }
                } else if (path.equals("/maps/api/place/autocomplete/json")) {
                    // Only the input query parameter is passed on here, so the key and every other
                    // autocomplete parameter are ignored; the Google Places autocomplete service
                    // instead answers with status REQUEST_DENIED when a request carries no valid
                    // key.
                    reply = Places.autocomplete(request.query.get("input")).getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/apps/candidates/")) {
                    reply = Endpoints.call(path.substring("/apps/candidates/".length()), request).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    status = 404;
                    reply = failure("Not found").toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = failure("Server error: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    static JsonObject reply(String status, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("response_status", status);
        reply.addProperty("response_msg", message);
        if (data != null) {
            reply.add("response_data", data);
        }
        return reply;
    }

    static JsonObject success(String message, JsonElement data) {
        return reply("success", message, data);
    }

    static JsonObject failure(String message) {
        return reply("failure", message, null);
    }

    /** One request: its query, its form or multipart fields and files, jsonData and the token. */
    static class Request {
        final Map<String, String> query;
        final Map<String, String> form = new HashMap<>();
        final Map<String, Upload> uploads = new HashMap<>();
        final JsonObject json;
        final String token;

        Request(HttpExchange exchange) throws IOException {
            query = parseForm(exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
            } else {
                form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            String jsonData = form.containsKey("jsonData") ? form.get("jsonData") : query.get("jsonData");
            json = jsonData == null || jsonData.isEmpty() ? new JsonObject() : JsonParser.parseString(jsonData).getAsJsonObject();
            String header = exchange.getRequestHeaders().getFirst("token");
            token = header == null ? "" : header;
        }

        /** A jsonData field as text, "" when it is missing. */
        String get(String key) {
            JsonElement value = json.get(key);
            return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
        }

        private static Map<String, String> parseForm(String text) {
            Map<String, String> fields = new HashMap<>();
            if (text == null || text.isEmpty()) {
                return fields;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
            return fields;
        }

        /** Splits a multipart/form-data body at its boundary; parts with a filename are uploads. */
        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headersStart = start + delimiter.length;
                if (headersStart + 2 > body.length || (body[headersStart] == '-' && body[headersStart + 1] == '-')) {
                    break;
                }
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                int next = indexOf(body, delimiter, headersEnd);
                if (headersEnd < 0 || next < 0) {
                    break;
                }
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                if (fileName != null) {
                    String partType = "application/octet-stream";
                    for (String line : headers.split("\r\n")) {
                        if (line.toLowerCase(Locale.US).startsWith("content-type:")) {
                            partType = line.substring(13).trim();
                        }
                    }
                    uploads.put(name, new Upload(fileName, partType, content));
                } else if (name != null) {
                    form.put(name, new String(content, StandardCharsets.UTF_8));
                }
                start = next;
            }
        }

        private static String attribute(String headers, String key) {
            int at = headers.indexOf(" " + key + "=\"");
            if (at < 0) {
                at = headers.indexOf(";" + key + "=\"");
            }
            if (at < 0) {
                return null;
            }
            int from = at + key.length() + 3;
            return headers.substring(from, headers.indexOf('"', from));
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    /** An uploaded file. */
    static class Upload {
        final String fileName, type;
        final byte[] content;

        Upload(String fileName, String type, byte[] content) {
            this.fileName = fileName;
            this.type = type;
            this.content = content;
        }
    }

    static String monthName(int month) {
        return MONTHS[month - 1];
    }

}
