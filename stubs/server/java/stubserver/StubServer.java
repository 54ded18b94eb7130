// Stand-in for the app's web service (appserver.radio.example) and logo host (cdn.radio.example), for tests and local runs.
// Answers from a JSON data file re-read on every request. Usage: StubServer [data file] [port]
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    // Station JSON keys the app reads; "updated" and "logo_changed" stay in the data file
    private static final String[] STRING_KEYS = {"name", "description", "streaming", "relay", "imagen", "logo_webp",
            "frequency", "long_description", "website", "facebook"};
    private static final String[] INT_KEYS = {"status", "player_type"};

    private static final DateTimeFormatter DATA_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter LAST_UPDATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter CHANGED = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    private static final Pattern STATIONS = Pattern.compile("/api/[^/]+/stations");
    private static final Pattern IMAGES = Pattern.compile("/api/[^/]+/stations/images");
    private static final Pattern DELETED = Pattern.compile("/api/[^/]+/stations/deleted");
    private static final Pattern NOTICES = Pattern.compile("/api/[^/]+/notices");
    private static final Pattern DETAIL = Pattern.compile("/api/[^/]+/station/([^/]+)");
    private static final Pattern REPORT = Pattern.compile("/api/station/(bad|good)");

    // the log goes to stdout, or is appended to the file named by -Dstub.log
    private static final PrintStream out = open_log();
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private static Path data_file;
    private static byte[] logo_png;
    private static byte[] stream_mp3;

    public static void main(String[] args) throws Exception {
        data_file = Paths.get(args.length > 0 ? args[0] : "stubs/server/data.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        // key: -Dstub.keystore, else server.jks beside the data file, else stubs/server/server.jks
        Path beside = data_file.toAbsolutePath().resolveSibling("server.jks");
        String keystore = System.getProperty("stub.keystore", Files.exists(beside) ? beside.toString() : "stubs/server/server.jks");
        char[] password = System.getProperty("stub.keystore.password", "stubpass").toCharArray();

        logo_png = make_png();
        // the stream: a 2-second MP3 tone kept beside the key
        stream_mp3 = Files.readAllBytes(Paths.get(keystore).resolveSibling("stream.mp3"));

        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        log("STUB SERVER READY on 127.0.0.1:" + port + " data " + data_file.toAbsolutePath());
    }

    private static PrintStream open_log() {
        String file = System.getProperty("stub.log");
        try {
            return new PrintStream(file == null ? new FileOutputStream(FileDescriptor.out) : new FileOutputStream(file, true), true, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static synchronized void log(String line) {
        out.println(line);
        out.flush();
    }

    private static void handle(HttpExchange ex) {
        try {
            log(ex.getRequestMethod() + " " + ex.getRequestURI());
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = query(ex.getRequestURI().getRawQuery());
            Matcher m;

            if (path.startsWith("/sites/default/files/")) {
                send(ex, 200, "image/png", logo_png);
            } else if (path.startsWith("/stream/")) {
                send(ex, 200, "audio/mpeg", stream_mp3);
            } else if (STATIONS.matcher(path).matches()) {
                send_json(ex, stations_list(params.get("last_update")));
            } else if (IMAGES.matcher(path).matches()) {
                send_json(ex, images_list(params.get("changed")));
            } else if (DELETED.matcher(path).matches()) {
                send_json(ex, deleted_list(params.get("last_update")));
            } else if (NOTICES.matcher(path).matches()) {
                JsonObject result = new JsonObject();
                result.add("notices", array(load(), "notices"));
                send_json(ex, result);
            } else if ((m = REPORT.matcher(path)).matches()) {
                log("REPORT " + m.group(1) + " nid=" + params.get("nid") + " name=" + params.get("name")
                        + " url=" + params.get("url") + " app=" + params.get("app"));
                JsonObject result = new JsonObject();
                result.addProperty("status", "ok");
                send_json(ex, result);
            } else if (path.equals("/api/song_name")) {
                JsonObject songs = load().getAsJsonObject("songs");
                String id = params.get("id");
                JsonObject result = new JsonObject();
                result.addProperty("name", songs != null && id != null && songs.has(id) ? songs.get(id).getAsString() : "");
                send_json(ex, result);
            } else if ((m = DETAIL.matcher(path)).matches()) {
                JsonArray list = new JsonArray();
                for (JsonElement e : array(load(), "stations")) {
                    if (e.getAsJsonObject().get("nid").getAsString().equals(m.group(1))) {
                        list.add(station_out(e.getAsJsonObject()));
                    }
                }
                send_json(ex, stations(list));
            } else {
                send(ex, 404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log("ERROR " + e);
            try {
                send(ex, 500, "application/json", "{\"error\":\"server\"}".getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /*==================== answers ====================*/

    // the date a request parameter gives, or null (everything) when it has none
    private static LocalDate since(String value, DateTimeFormatter format) {
        return value == null || value.isEmpty() ? null : LocalDate.parse(value, format);
    }

    private static JsonObject stations_list(String last_update) throws Exception {
        LocalDate since = since(last_update, LAST_UPDATE);
        JsonArray list = new JsonArray();
        for (JsonElement e : array(load(), "stations")) {
            JsonObject station = e.getAsJsonObject();
            if (on_or_after(station, "updated", since)) {
                list.add(station_out(station));
            }
        }
        return stations(list);
    }

    private static JsonObject images_list(String changed) throws Exception {
        LocalDate since = since(changed, CHANGED);
        JsonArray list = new JsonArray();
        for (JsonElement e : array(load(), "stations")) {
            JsonObject station = e.getAsJsonObject();
            String logo = station.has("logo_webp") ? station.get("logo_webp").getAsString() : "";
            if (!logo.isEmpty() && on_or_after(station, "logo_changed", since)) {
                JsonObject item = new JsonObject();
                item.add("nid", station.get("nid"));
                item.addProperty("logo_webp", logo);
                list.add(item);
            }
        }
        return stations(list);
    }

    private static JsonObject deleted_list(String last_update) throws Exception {
        LocalDate since = since(last_update, LAST_UPDATE);
        JsonArray list = new JsonArray();
        for (JsonElement e : array(load(), "deleted")) {
            JsonObject deleted = e.getAsJsonObject();
            if (on_or_after(deleted, "date", since)) {
                JsonObject item = new JsonObject();
                item.add("nid", deleted.get("nid"));
                list.add(item);
            }
        }
        return stations(list);
    }

    // the station as the app reads it: every key present, dates left out
    private static JsonObject station_out(JsonObject station) {
        JsonObject result = new JsonObject();
        result.addProperty("nid", station.get("nid").getAsInt());
        for (String key : STRING_KEYS) {
            result.addProperty(key, station.has(key) ? station.get(key).getAsString() : "");
        }
        for (String key : INT_KEYS) {
            result.addProperty(key, station.has(key) ? station.get(key).getAsInt() : 0);
        }
        return result;
    }

    private static boolean on_or_after(JsonObject item, String key, LocalDate since) {
        if (since == null) {
            return true;
        }
        return item.has(key) && !LocalDate.parse(item.get(key).getAsString(), DATA_DATE).isBefore(since);
    }

    private static JsonObject stations(JsonArray list) {
        JsonObject result = new JsonObject();
        result.add("stations", list);
        return result;
    }

    /*==================== helpers ====================*/

    private static JsonObject load() throws Exception {
        return JsonParser.parseString(Files.readString(data_file, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonArray array(JsonObject data, String key) {
        return data.has(key) ? data.getAsJsonArray(key) : new JsonArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send_json(HttpExchange ex, JsonObject body) throws Exception {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // placeholder logo: a solid 64x64 square
    private static byte[] make_png() throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(46, 125, 50));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }
}
