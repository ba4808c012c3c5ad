/*
 * BackendStub: a stand-in for the app's backend, for tests and local runs; it is not the real service.
 * One port answers every call the app makes once the system property cfr.backend.url points at it
 * (NetworkConstants.rebase keeps each call's path): the radio API at the root, the account API under
 * api/, the podcast catalog (content/, catalog/, podcasts/select, rss/), directory search (search),
 * reverse geocoding (reverse), the asset bucket (example-assets/, cfr-assets/, any *.png), device
 * events (device_events), social audio (api/AddUserHandle, api/GetAudioTweets), the predictive model
 * (predictive/forecasters/), media files with ranges (media/), live streams with ICY titles (stream/),
 * lyrics (lyrics/), web pages (web/) and the what's-on-live WebSocket (whatson/live).
 * Seed data: stubs/data (JSON; audio made by stubs/make-media.sh). Users, tokens, likes, follows,
 * rewards, listening time, devices and events live in memory. Mail it would send is at stub/outbox,
 * received events at stub/events. Billing always answers unpaid.
 * Start: java -cp <gson jar> stubs/src/com/miravo/stubs/BackendStub.java [port]   (data: -Dstub.data=dir)
 */
package com.miravo.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class BackendStub implements Closeable {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern MEDIA_NAME = Pattern.compile("[A-Za-z0-9._-]+");

    private final Path data;
    private final ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stub");
        t.setDaemon(true);
        return t;
    });

    // Seed data
    private final JsonArray stations, markets, formats, artists, tracks, shortcasts, social;
    private final JsonObject channels, podcasts, hero, dj, rewards, app, predictive;
    private final String blacklist;
    private final Set<String> knownDevices = new HashSet<>();             // device ids the backend knew before this run
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final String started = java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC));

    // State
    private final Map<String, String> tokens = new HashMap<>();              // bearer token -> account
    private final Map<String, JsonObject> users = new HashMap<>();           // email -> user
    private final Map<String, JsonObject> devices = new HashMap<>();         // device id -> registration
    private final Map<String, Map<Integer, int[]>> reactions = new HashMap<>(); // account -> track -> {state, skips, last action}
    private final Map<String, LinkedHashMap<Integer, Long>> recent = new HashMap<>(); // account -> track -> last touch
    private final Map<String, Set<Integer>> follows = new HashMap<>();       // account -> artist ids
    private final Map<String, Boolean> rewardsOptIn = new HashMap<>();       // device id -> opted in
    private final Map<String, Map<String, Double>> tsl = new HashMap<>();    // device id -> day -> seconds
    private final Map<String, Set<String>> handles = new HashMap<>();        // device id -> social handles
    private final JsonArray events = new JsonArray(), outbox = new JsonArray();

    public BackendStub(int port, Path dataDir) throws IOException {
        data = dataDir;
        stations = load("stations.json").getAsJsonArray();
        markets = load("markets.json").getAsJsonArray();
        formats = load("formats.json").getAsJsonArray();
        artists = load("artists.json").getAsJsonArray();
        tracks = load("tracks.json").getAsJsonArray();
        shortcasts = load("shortcasts.json").getAsJsonArray();
        social = load("social.json").getAsJsonArray();
        channels = load("channels.json").getAsJsonObject();
        podcasts = load("podcasts.json").getAsJsonObject();
        hero = load("hero.json").getAsJsonObject();
        dj = load("dj.json").getAsJsonObject();
        rewards = load("rewards.json").getAsJsonObject();
        app = load("app.json").getAsJsonObject();
        predictive = load("predictive.json").getAsJsonObject();
        blacklist = Files.readString(data.resolve("blacklist.txt"));
        for (JsonElement d : load("devices.json").getAsJsonArray()) knownDevices.add(d.getAsString());
        for (JsonElement u : load("users.json").getAsJsonArray()) {
            JsonObject o = u.getAsJsonObject();
            JsonObject user = newUser(s(o, "email"), s(o, "password"), o);
            user.addProperty("verified", o.get("verified").getAsBoolean());
        }
        server = new ServerSocket(port, 50, InetAddress.getByName("0.0.0.0"));
        Thread accept = new Thread(this::acceptLoop, "backend-stub-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts on [port] (0 = any free port) with the data folder of -Dstub.data, else stubs/data. */
    public static BackendStub start(int port) throws IOException {
        return new BackendStub(port, Paths.get(System.getProperty("stub.data", "stubs/data")));
    }

    public static void main(String[] args) throws Exception {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on " + stub.baseUrl() + " (run the app with -Dcfr.backend.url=" + stub.baseUrl() + ")");
        Thread.currentThread().join();
    }

    public int port() { return server.getLocalPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    @Override public void close() throws IOException { server.close(); pool.shutdownNow(); }

    // ---------------------------------------------------------------- HTTP

    private static final class Req {
        String method, path, base;
        final Map<String, String> q = new HashMap<>(), h = new HashMap<>();
        byte[] body = new byte[0];
        String q(String k) { return q.getOrDefault(k, ""); }
        String h(String k) { return h.getOrDefault(k, ""); }
        int qi(String k, int def) { try { return Integer.parseInt(q(k)); } catch (NumberFormatException e) { return def; } }
        Double num(String k) { // header or query value
            String v = h.containsKey(k) ? h(k) : q(k);
            try { return v.isBlank() ? null : Double.valueOf(v); } catch (NumberFormatException e) { return null; }
        }
        JsonObject json() {
            JsonElement e = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
        String device() { return h.containsKey("device-id") ? h("device-id") : h("device_id"); }
    }

    private record Res(int code, String type, byte[] body) {}

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                pool.execute(() -> serve(socket));
            } catch (IOException | RejectedExecutionException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            socket.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            String[] requestLine = line.split(" ");
            Req r = new Req();
            r.method = requestLine[0];
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                int c = h.indexOf(':');
                if (c > 0) r.h.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
            }
            if (r.h("transfer-encoding").equalsIgnoreCase("chunked")) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) body.write(in.readNBytes(n));
                readLine(in);
                r.body = body.toByteArray();
            } else if (r.h.containsKey("content-length")) {
                r.body = in.readNBytes(Integer.parseInt(r.h("content-length")));
            }
            String target = requestLine[1];
            int qi = target.indexOf('?');
            r.path = URLDecoder.decode(qi < 0 ? target : target.substring(0, qi), StandardCharsets.UTF_8).replaceFirst("^/+", "");
            if (qi >= 0) for (String kv : target.substring(qi + 1).split("&")) {
                int e = kv.indexOf('=');
                if (!kv.isEmpty()) r.q.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8),
                        e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
            }
            r.base = "http://" + (r.h.containsKey("host") ? r.h("host") : "127.0.0.1:" + port()) + "/";
            if (r.path.equals("whatson/live")) { webSocket(socket, in, out, r); return; }
            if (r.path.startsWith("stream/")) { liveStream(out, r, r.path.substring(7)); return; }
            Res res;
            try {
                if (r.path.startsWith("media/")) res = media(r, out);
                else if (r.path.matches(".*\\.(png|jpe?g|webp)")) res = new Res(200, "image/png", png(r.path.hashCode()));
                else synchronized (this) { res = route(r); }
                if (res == null) res = error(404, "No route for " + r.method + " /" + r.path, 404);
            } catch (Exception e) {
                res = error(500, String.valueOf(e), 500);
            }
            if (res.code() != 0) write(out, r, res);
        } catch (IOException | RuntimeException e) {
            // client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    private void write(OutputStream out, Req r, Res res) throws IOException {
        byte[] body = res.body();
        String extra = "";
        boolean text = !res.type().startsWith("image/") && !res.type().startsWith("audio/");
        if (text) body = new String(body, StandardCharsets.UTF_8).replace("{base}", r.base).getBytes(StandardCharsets.UTF_8);
        int code = res.code();
        if (text && code == 200 && r.method.equals("GET")) {
            CRC32 crc = new CRC32();
            crc.update(body);
            String etag = "\"" + Long.toHexString(crc.getValue()) + "\"";
            extra = "ETag: " + etag + "\r\nCache-Control: no-cache\r\nLast-Modified: " + started + "\r\n";
            if (etag.equals(r.h("if-none-match"))) { code = 304; body = new byte[0]; }
        }
        head(out, code, res.type(), extra + "Content-Length: " + body.length + "\r\n");
        if (!r.method.equals("HEAD")) out.write(body);
        out.flush();
    }

    private static void head(OutputStream out, int code, String type, String headers) throws IOException {
        String reason = switch (code) {
            case 200 -> "OK"; case 201 -> "Created"; case 206 -> "Partial Content"; case 304 -> "Not Modified";
            case 400 -> "Bad Request"; case 401 -> "Unauthorized"; case 403 -> "Forbidden"; case 404 -> "Not Found";
            case 409 -> "Conflict"; case 416 -> "Range Not Satisfiable"; default -> "Status";
        };
        out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nConnection: close\r\n" + headers + "\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
    }

    private static Res json(int code, JsonElement e) {
        return new Res(code, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static Res ok(Object... kv) { return json(200, obj(kv)); }

    private static Res text(String type, String s) { return new Res(200, type, s.getBytes(StandardCharsets.UTF_8)); }

    private static Res error(int http, String message, int code) {
        return json(http, obj("status", false, "message", message, "code", code));
    }

    // ---------------------------------------------------------------- routes

    private Res route(Req r) throws Exception {
        String p = r.path, m = r.method;
        String[] g;
        boolean get = m.equals("GET") || m.equals("HEAD"), post = m.equals("POST");
        // Radio API (the root)
        if (get && p.equals("stations")) return json(200, stationList(r.num("latitude"), r.num("longitude")));
        if (get && (g = match("devices/location/([^/]+)", p)) != null) return zipCode(g[0]);
        if (get && p.equals("devices/current")) {
            int version = r.qi("version", 0);
            return ok("current", version >= i(app, "latest_version"), "force_update", version < i(app, "min_version"));
        }
        if ((post || m.equals("PUT")) && p.equals("devices")) {
            JsonObject body = r.json(), device = body.has("device") ? body.getAsJsonObject("device") : body;
            devices.put(device.has("device_id") ? s(device, "device_id") : r.device(), device);
            return json(post ? 201 : 200, obj("device", device));
        }
        if (get && p.equals("faidr_radio/channels")) return json(200, channelList());
        if (p.startsWith("purchases/")) return unpaid(r);
        if (p.equals("rewards/registration") && (post || m.equals("DELETE"))) {
            rewardsOptIn.put(r.device(), post);
            return ok("opted_in", post);
        }
        if (get && p.equals("rewards/status")) return json(200, rewardsStatus(r.device()));
        if (post && p.equals("tsl")) {
            Map<String, Double> days = tsl.computeIfAbsent(r.device(), k -> new TreeMap<>());
            r.json().getAsJsonObject("tsl").entrySet().forEach(e -> days.put(e.getKey(), e.getValue().getAsDouble()));
            return ok("days", days.size(), "total_seconds", days.values().stream().mapToDouble(d -> d).sum());
        }
        if (get && p.equals("catalogs/1")) return json(200, hero);
        if (get && p.equals("stations/format_audio_ids")) return ok("formats", preloadFormats());
        if (get && p.equals("stations/audio_ids")) return ok("stations", preloadStations());
        if (get && p.equals("cfr/audio_preloads")) return ok("formats", preloadFormats(), "stations", preloadStations());
        if (get && p.equals("cfr/secure_url")) return audioFor(track(r.qi("audio_id", -1)), true);
        if (get && p.equals("cfr/audio")) return audioFor(r.q.containsKey("station_code") ? nowPlayingTrack(r.q("station_code"))
                : trackByName(r.q("track_name"), r.q("artist_name")), false);
        if (get && p.equals("cfr/status")) return ok("status", "ok", "time", Instant.now().getEpochSecond());
        if (get && (g = match("predictive/forecasters/(current|binary)", p)) != null) return predictiveModel(g[0]);
        if (get && (g = match("predictive/files/([A-Za-z0-9._-]+)", p)) != null) {
            Path f = data.resolve("predictive").resolve(g[0]);
            return Files.isRegularFile(f) ? new Res(200, "application/octet-stream", Files.readAllBytes(f)) : null;
        }
        // Account API (api/)
        if (p.startsWith("api/auth/")) return auth(r, p.substring(9));
        if (post && p.equals("api/AddUserHandle")) return addHandles(r);
        if (post && p.equals("api/GetAudioTweets")) return audioPosts(r);
        if (p.startsWith("api/")) {
            String account = tokens.get(r.h("authorization").replaceFirst("^Bearer ", ""));
            return account == null ? error(401, "Unauthorized", 401) : accountApi(r, p.substring(4), account);
        }
        // Podcasts, directory, geocoding, bucket, events
        if (get && (g = match("content/catalogs/([^/]+)", p)) != null) return podcastCatalog(g[0], r.qi("depth", 3));
        if (get && p.equals("catalog/utils/discovery_ids_blacklist.txt")) return text("text/plain; charset=utf-8", blacklist);
        if (post && p.equals("podcasts/select")) {
            JsonArray out = new JsonArray();
            for (JsonElement id : r.json().getAsJsonArray("itunes_ids")) {
                JsonObject show = show(id.getAsString());
                if (show != null) out.add(showJson(show));
            }
            return json(200, out);
        }
        if (get && p.equals("search")) return directorySearch(r.q("term"), r.qi("limit", 50));
        if (get && (g = match("rss/([^/]+)", p)) != null) return show(g[0]) == null ? null : text("application/rss+xml; charset=utf-8", rss(show(g[0])));
        if (get && p.equals("reverse")) return reverseGeocode(r.num("lat"), r.num("lon"));
        if (get && p.equals("example-assets/shortcasts/shortcasts.json")) return json(200, shortcasts);
        if (get && p.equals("example-assets/faidr_radio/artists")) return json(200, discoverArtists());
        if (get && p.matches("(cfr-assets/)?dj/faidr_dj_audios_v2\\.json")) return json(200, dj);
        if (get && p.equals("cfr-assets/android-opensource-licenses.txt"))
            return text("text/plain; charset=utf-8", "This app uses open-source libraries; each is used under its own licence.\n");
        if (post && p.equals("device_events")) {
            JsonArray list = r.json().getAsJsonArray("events");
            for (JsonElement e : list) events.add(obj("source", "device_events", "device", r.device(), "event", e));
            return ok("received", list.size());
        }
        if (get && (g = match("lyrics/(\\d+)", p)) != null) {
            JsonObject t = track(Integer.parseInt(g[0]));
            return t == null ? null : ok("track", obj("lyrics", s(t, "lyrics"), "copyright", "(c) " + s(t, "release_date").substring(0, 4) + " " + s(artistOf(t), "name")));
        }
        if (get && (g = match("web/(rewards|rules|terms|claim)", p)) != null) return text("text/html; charset=utf-8", webPage(g[0]));
        if (get && p.equals("stub/outbox")) return json(200, filter(outbox, "to", r.q("email")));
        if (get && p.equals("stub/events")) return json(200, events);
        return null;
    }

    private static String[] match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        if (!m.matches()) return null;
        String[] groups = new String[m.groupCount()];
        for (int i = 0; i < groups.length; i++) groups[i] = m.group(i + 1);
        return groups;
    }

    // ---------------------------------------------------------------- radio API

    private JsonArray stationList(Double lat, Double lon) {
        Set<Integer> near = new HashSet<>();
        if (lat != null && lon != null) for (JsonElement mk : markets) {
            JsonObject o = mk.getAsJsonObject();
            if (km(lat, lon, o.get("latitude").getAsDouble(), o.get("longitude").getAsDouble()) <= 250) near.add(i(o, "id"));
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : stations) {
            JsonObject st = e.getAsJsonObject().deepCopy(), marketList = new JsonObject();
            JsonArray ms = new JsonArray();
            boolean inMarket = false;
            for (JsonElement id : st.getAsJsonArray("market_ids")) {
                JsonObject mk = find(markets, "id", id.getAsString());
                ms.add(obj("id", i(mk, "id"), "name", s(mk, "name"), "state", s(mk, "state")));
                inMarket |= near.contains(id.getAsInt());
            }
            if (lat != null && lon != null && !inMarket) continue;
            String code = s(st, "feed_code");
            st.addProperty("format", s(find(formats, "id", s(st, "format_id")), "label"));
            st.addProperty("stream_url", "{base}stream/" + code);
            st.addProperty("small_logo_url", "{base}images/stations/" + code + "-small.png");
            st.addProperty("big_logo_url", "{base}images/stations/" + code + ".png");
            st.addProperty("tile_url", "{base}images/stations/" + code + "-tile.png");
            st.add("markets", ms);
            st.addProperty("in_current_market", inMarket);
            st.add("bumpers", arr(obj("url", "{base}media/bumper-" + code + ".mp3", "at_feed_start", true, "at_stream_start", false)));
            st.remove("market_ids");
            st.remove("playlist");
            out.add(st);
        }
        return out;
    }

    private Res zipCode(String zip) {
        for (JsonElement mk : markets)
            for (JsonElement z : mk.getAsJsonObject().getAsJsonArray("zips"))
                if (s(z.getAsJsonObject(), "zipcode").equals(zip)) return json(200, z);
        return error(404, "Unknown zip code " + zip, 404);
    }

    private JsonObject channelList() {
        JsonObject out = channels.deepCopy();
        for (JsonElement c : out.getAsJsonArray("onDemandChannels")) {
            JsonObject ch = c.getAsJsonObject();
            ch.addProperty("imgURL", "{base}images/channels/" + s(ch, "id") + ".png");
            for (JsonElement e : ch.getAsJsonArray("shows")) {
                JsonObject show = e.getAsJsonObject(), t = track(i(show, "track"));
                show.addProperty("url", "{base}media/" + s(t, "media"));
                show.addProperty("duration", String.valueOf(Math.round(seconds(s(t, "media")))));
                show.remove("track");
            }
        }
        for (JsonElement c : out.getAsJsonArray("broadcastChannels")) {
            JsonObject ch = c.getAsJsonObject();
            ch.addProperty("url", "{base}stream/" + s(ch, "id"));
            ch.addProperty("imgURL", "{base}images/channels/" + s(ch, "id") + ".png");
            ch.remove("playlist");
        }
        return out;
    }

    /** Subscription status and receipt verification: a stand-in can verify no store purchase, so always unpaid. */
    private Res unpaid(Req r) {
        JsonObject sub = app.getAsJsonObject("subscription");
        return ok("id", r.device(), "status", 0, "status_code", "SUBSCRIPTION_REQUIRED", "title", s(sub, "title"),
                "description", s(sub, "description"), "message", s(sub, "message"), "button_text", s(sub, "button_text"),
                "offer_presentation_count", "0", "product_ids", sub.get("product_ids"));
    }

    private JsonObject rewardsStatus(String device) {
        boolean in = rewardsOptIn.getOrDefault(device, false);
        int perEntry = i(rewards, "seconds_per_entry");
        double listened = tsl.getOrDefault(device, Map.of()).values().stream().mapToDouble(d -> d).sum();
        JsonObject current = rewards.getAsJsonObject("current").deepCopy(), prior = rewards.getAsJsonObject("prior").deepCopy();
        current.addProperty("entries", in ? (int) (listened / perEntry) : 0);
        prior.addProperty("entries", 0);
        return obj("programs", obj("opted_in", in, "total_time", perEntry, "current_time", in ? (int) (listened % perEntry) : 0,
                "prior_rewards", prior, "current_rewards", current));
    }

    private JsonArray preloadFormats() {
        JsonArray out = new JsonArray();
        for (JsonElement f : formats) {
            JsonObject o = f.getAsJsonObject().deepCopy();
            o.add("audio_ids", trackIds(s(o, "id"), false));
            o.add("discovr_audio_ids", trackIds(s(o, "id"), true));
            out.add(o);
        }
        return out;
    }

    /** A playing station's own cover content, under the bucket the app asks for it by: "_STATION:<format_id>", once for each format a station plays. */
    private JsonArray preloadStations() {
        JsonArray out = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonElement e : stations) {
            String format = s(e.getAsJsonObject(), "format_id");
            if (seen.add(format)) out.add(obj("id", "_STATION:" + format, "audio_ids", trackIds(format, false), "discovr_audio_ids", trackIds(format, true)));
        }
        return out;
    }

    private JsonArray trackIds(String formatId, boolean discovr) {
        JsonArray ids = new JsonArray();
        for (JsonElement e : tracks) {
            JsonObject a = artistOf(e.getAsJsonObject());
            if (s(a, "format_id").equals(formatId) && a.get("is_discovr_artist").getAsBoolean() == discovr) ids.add(i(e.getAsJsonObject(), "id"));
        }
        return ids;
    }

    private Res audioFor(JsonObject t, boolean secure) {
        if (t == null) return error(404, "Unknown audio", 404);
        JsonObject a = artistOf(t);
        JsonObject o = obj("audio_id", s(t, "id"), "title", s(t, "title"), "subtitle", s(a, "name"),
                "album_art_url", "{base}images/albums/" + s(t, "id") + ".png", "track_genre", formatLabel(a),
                "track_length", (int) Math.round(seconds(s(t, "media"))), "song_detail_album_name", s(t, "album"),
                "song_detail_artist_name", s(a, "name"), "song_detail_track_name", s(t, "title"),
                "song_detail_lyric_url", "{base}lyrics/" + s(t, "id"), "album_release_date", s(t, "release_date"),
                "lyrics", s(t, "lyrics"), "skip_to_seconds_remaining", 0, "is_from_discovr", a.get("is_discovr_artist"), "trace", "stub");
        if (secure) o.addProperty("secure_url", "{base}media/" + s(t, "media"));
        return json(200, o);
    }

    private JsonObject trackByName(String title, String artist) {
        for (JsonElement e : tracks) {
            JsonObject t = e.getAsJsonObject();
            if (s(t, "title").equalsIgnoreCase(title.trim()) && s(artistOf(t), "name").equalsIgnoreCase(artist.trim())) return t;
        }
        return null;
    }

    private Res predictiveModel(String kind) throws IOException {
        JsonObject model = predictive.getAsJsonObject(kind).deepCopy();
        Path tflite = data.resolve("predictive/keras.tflite");
        if (Files.isRegularFile(tflite)) {
            CRC32 crc = new CRC32();
            crc.update(Files.readAllBytes(tflite));
            model.addProperty("tflite_crc32", Long.toHexString(crc.getValue()).toUpperCase(Locale.ROOT));
        }
        model.addProperty("tflite_model_url", "{base}predictive/files/keras.tflite");
        model.addProperty("mean_url", "{base}predictive/files/mean.csv");
        model.addProperty("std_url", "{base}predictive/files/std.csv");
        return json(200, model);
    }

    // ---------------------------------------------------------------- account API

    private Res auth(Req r, String action) {
        JsonObject body = r.json();
        String email = s(body, "email").trim().toLowerCase(Locale.ROOT);
        JsonObject user = users.get(email);
        String[] g;
        switch (action) {
            case "device-auth": {
                String device = r.h.containsKey("device_id") ? r.h("device_id") : r.device();
                if (device.isBlank()) return error(400, "device_id header missing", 400);
                boolean isNew = !knownDevices.contains(device) && !tokens.containsValue("device:" + device);
                return ok("status", true, "message", "Device authorized", "data", obj("token", token("device:" + device), "isNewUser", isNew));
            }
            case "signup":
                if (!email.contains("@") || s(body, "password").length() < 6) return error(400, "A valid email and a password of 6 or more characters are needed", 400);
                if (user != null) return error(409, "An account with this email already exists", 101);
                sendVerification(newUser(email, s(body, "password"), body));
                return json(201, obj("message", "We sent a verification link to " + email));
            case "verify-credentials":
                return ok("status", true, "code", user != null ? 101 : 102, "message", user != null ? "This email is already registered" : "This email is available");
            case "login":
                if (user == null || !hash(s(user, "salt"), s(body, "password")).equals(s(user, "hash"))) return error(401, "Incorrect email or password", 401);
                if (!user.get("verified").getAsBoolean()) return error(403, "Please verify your email before signing in", 101);
                return ok("status", true, "message", "Signed in", "data", obj("token", token("user:" + email)));
            case "send_verification":
                if (user == null) return error(404, "No account uses this email", 404);
                if (user.get("verified").getAsBoolean()) return error(400, "This email is already verified", 400);
                sendVerification(user);
                return ok("message", "Verification email sent to " + email);
            case "forgot-password":
                if (user == null) return error(404, "No account uses this email", 102);
                String reset = UUID.randomUUID().toString();
                user.addProperty("reset_token", reset);
                outbox.add(obj("to", email, "kind", "reset-password", "token", reset, "link", "faidr://reset-password/" + reset + "?email=" + email));
                return ok("message", "Check your email for a link to reset your password", "code", -1);
            case "reset-password":
                if (user == null || !user.has("reset_token") || !s(user, "reset_token").equals(s(body, "token")) || s(body, "password").length() < 6)
                    return error(400, "This reset link is not valid", 102);
                user.remove("reset_token");
                user.addProperty("hash", hash(s(user, "salt"), s(body, "password")));
                return ok("message", "Password updated", "code", -1);
            default:
                if (r.method.equals("GET") && (g = match("verify-email/([^/]+)", action)) != null) {
                    for (JsonObject u : users.values()) {
                        if (!g[0].equals(s(u, "verify_token")) || !(r.q("emailId").isEmpty() || r.q("emailId").equalsIgnoreCase(s(u, "email")))) continue;
                        if (System.currentTimeMillis() - u.get("verify_issued").getAsLong() > 86_400_000L) break;
                        u.addProperty("verified", true);
                        u.remove("verify_token");
                        return ok("status", true, "user_id", s(u, "user_id"), "code", -1, "message", "Email verified",
                                "data", obj("token", token("user:" + s(u, "email"))));
                    }
                    return error(400, "This link has expired", 102);
                }
                return null;
        }
    }

    private JsonObject newUser(String email, String password, JsonObject details) {
        String salt = UUID.randomUUID().toString();
        JsonObject u = obj("email", email.toLowerCase(Locale.ROOT), "user_id", String.valueOf(users.size() + 1), "salt", salt,
                "hash", hash(salt, password), "verified", false);
        for (String k : List.of("date_of_birth", "gender", "latitude", "longitude", "zip_code")) if (details.has(k)) u.add(k, details.get(k));
        users.put(s(u, "email"), u);
        return u;
    }

    private void sendVerification(JsonObject user) {
        String t = UUID.randomUUID().toString(), email = s(user, "email");
        user.addProperty("verify_token", t);
        user.addProperty("verify_issued", System.currentTimeMillis());
        outbox.add(obj("to", email, "kind", "verify-email", "token", t, "link", "https://api.signup.example/account-verify/" + t + "?emailId=" + email));
    }

    private String token(String account) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, account);
        return t;
    }

    private static String hash(String salt, String password) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Res accountApi(Req r, String p, String account) {
        String[] g;
        boolean get = r.method.equals("GET") || r.method.equals("HEAD"), post = r.method.equals("POST");
        Map<Integer, int[]> mine = reactions.computeIfAbsent(account, k -> new HashMap<>());
        Set<Integer> followed = follows.computeIfAbsent(account, k -> new TreeSet<>());
        if (post && (g = match("analytics/audios/(\\d+)/reaction", p)) != null) {
            int id = Integer.parseInt(g[0]), action = r.json().get("likeStatus").getAsInt();
            if (track(id) == null) return error(404, "Track not found", 404);
            int[] st = mine.computeIfAbsent(id, k -> new int[3]);
            switch (action) {
                case 1, 2 -> st[0] = action;
                case 3 -> st[0] = st[0] == 1 ? 0 : st[0];
                case 4 -> st[0] = st[0] == 2 ? 0 : st[0];
                case 5 -> st[1]++;
                default -> { return error(400, "likeStatus must be 1 to 5", 400); }
            }
            st[2] = action;
            touch(account, id);
            String[] said = {"", "Track liked", "Track disliked", "Like removed", "Dislike removed", "Track skipped"};
            return ok("code", -1, "status", true, "message", said[action], "data", obj("skipped_count", st[1]));
        }
        if (post && (g = match("analytics/artist/reactions/(\\d+)", p)) != null) {
            JsonObject a = find(artists, "id", g[0]);
            if (a == null) return error(404, "Artist not found", 404);
            boolean follow = r.json().get("followStatus").getAsInt() == 1;
            if (follow) followed.add(i(a, "id")); else followed.remove(i(a, "id"));
            return ok("code", -1, "status", true, "message", (follow ? "You are following " : "You unfollowed ") + s(a, "name"));
        }
        if (get && p.equals("analytics/artist/reactions")) {
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement e : artists) {
                JsonObject a = e.getAsJsonObject();
                boolean f = followed.contains(i(a, "id"));
                if (f || r.qi("reaction_type", 0) == 0)
                    list.add(obj("id", i(a, "id"), "name", s(a, "name"), "picture_url", "{base}images/artists/" + s(a, "id") + ".png", "reaction_type", f ? 1 : 0));
            }
            return ok("code", -1, "status", true, "message", "ok", "data", page(list, r, "followed_artists"));
        }
        if (get && p.equals("analytics/artist/reactions/count"))
            return ok("code", -1, "status", true, "message", "ok", "data", obj("follower_count", followed.size()));
        if (get && p.equals("analytics/reactions")) {
            int wanted = r.qi("likeStatus", 1);
            List<Integer> ids = new ArrayList<>(recent.getOrDefault(account, new LinkedHashMap<>()).keySet());
            Collections.reverse(ids);
            List<JsonElement> list = new ArrayList<>();
            for (int id : ids) {
                int[] st = mine.getOrDefault(id, new int[3]);
                if (wanted == 0 || st[0] == wanted) list.add(audioItem(track(id), st));
            }
            return ok("code", -1, "status", true, "message", "ok", "data", page(list, r, "audios"));
        }
        if (get && p.equals("content/liked_count"))
            return ok("code", -1, "message", "ok", "data", obj("liked_count", mine.values().stream().filter(st -> st[0] == 1).count()));
        if (get && (g = match("content/mobile-track/(\\d+)", p)) != null) {
            JsonObject t = track(Integer.parseInt(g[0]));
            if (t == null) return error(404, "Track not found", 404);
            int state = mine.getOrDefault(i(t, "id"), new int[3])[0];
            JsonObject tj = trackJson(t), a = artistOf(t);
            tj.add("artist_details", arr(profile(a, followed, false)));
            tj.addProperty("album_title", s(t, "album"));
            tj.addProperty("album_name", s(t, "album"));
            tj.addProperty("lyrics", s(t, "lyrics"));
            tj.add("genre_ids", arr(obj("id", s(a, "format_id"), "name", formatLabel(a))));
            tj.addProperty("track_length", (int) Math.round(seconds(s(t, "media"))));
            return ok("code", -1, "status", true, "message", "ok",
                    "data", obj("user_reaction", state == 0 ? null : String.valueOf(state), "track", tj));
        }
        if (get && (g = match("artists/mobile[-_]artist/(\\d+)(/status|/tracks)?", p)) != null) {
            JsonObject a = find(artists, "id", g[0]);
            if (a == null) return json(404, obj("status", false, "message", "Artist not found", "code", 404,
                    "data", obj("is_available", false, "artist_id", Integer.parseInt(g[0]))));
            if ("/status".equals(g[1]))
                return ok("status", true, "message", "ok", "code", -1, "data", obj("is_available", true, "artist_id", i(a, "id")));
            if ("/tracks".equals(g[1])) {
                JsonArray all = tracksOf(a);
                return ok("code", -1, "status", true, "message", "ok", "data", obj("all_tracks", all, "artist_id", i(a, "id"),
                        "artist_name", s(a, "name"), "has_tracks", all.size() > 0, "total_count", all.size()));
            }
            return ok("status", true, "message", "ok", "code", -1, "data", profile(a, followed, true));
        }
        if (post && p.matches("analytics/(track_event|play_events)")) {
            JsonObject body = r.json();
            events.add(obj("source", p, "account", account, "event", body));
            try {
                touch(account, body.get("track_id").getAsInt());
            } catch (RuntimeException noTrack) {
                // events without a track id only get stored
            }
            return ok("status", true, "message", "Event recorded", "data", new JsonObject());
        }
        return null;
    }

    private void touch(String account, int trackId) {
        if (track(trackId) == null) return;
        LinkedHashMap<Integer, Long> mine = recent.computeIfAbsent(account, k -> new LinkedHashMap<>());
        mine.remove(trackId);
        mine.put(trackId, System.currentTimeMillis());
    }

    private static JsonObject page(List<JsonElement> all, Req r, String key) {
        int per = Math.max(1, r.qi("per_page", 25)), pageNo = Math.max(1, r.qi("page", 1));
        JsonArray slice = new JsonArray();
        all.stream().skip((long) (pageNo - 1) * per).limit(per).forEach(slice::add);
        return obj(key, slice, "pagination", obj("total_pages", (all.size() + per - 1) / per, "current_page", pageNo,
                "per_page", per, "total_count", all.size()));
    }

    private JsonObject trackJson(JsonObject t) {
        JsonObject a = artistOf(t);
        double sec = seconds(s(t, "media"));
        return obj("id", i(t, "id"), "title", s(t, "title"), "artist_id", i(a, "id"), "artist_name", s(a, "name"),
                "artist_picture_url", "{base}images/artists/" + s(a, "id") + ".png", "album", s(t, "album"),
                "duration_seconds", (int) Math.round(sec), "duration_formatted", mmss(sec),
                "album_art_url", "{base}images/albums/" + s(t, "id") + ".png", "list_album_art_url", "{base}images/albums/" + s(t, "id") + "-small.png",
                "explicit", t.get("explicit"), "is_featured", t.get("is_featured"), "airplay_enabled", true, "state", "published",
                "play_url", "{base}media/" + s(t, "media"), "s3_filename", s(t, "media"), "audio_type", "track",
                "isrc", s(t, "isrc"), "release_date", s(t, "release_date"));
    }

    private JsonObject audioItem(JsonObject t, int[] st) {
        JsonObject j = trackJson(t);
        return obj("id", i(t, "id"), "track_name", s(t, "title"), "artist_name", j.get("artist_name"), "artist_id", j.get("artist_id"),
                "artist_picture_url", j.get("artist_picture_url"), "album_art_url", j.get("album_art_url"), "album_name", s(t, "album"),
                "list_album_art_url", j.get("list_album_art_url"), "play_url", j.get("play_url"), "duration_seconds", j.get("duration_seconds"),
                "duration_formatted", j.get("duration_formatted"), "explicit", t.get("explicit"), "edit_flags", new JsonObject(),
                "s3_filename", s(t, "media"), "skipped_count", st[1],
                "reaction_type", obj("like", st[0] == 1, "dislike", st[0] == 2, "unlike", st[2] == 3, "undislike", st[2] == 4));
    }

    private JsonArray tracksOf(JsonObject artist) {
        JsonArray out = new JsonArray();
        for (JsonElement e : tracks) if (i(e.getAsJsonObject(), "artist_id") == i(artist, "id")) out.add(trackJson(e.getAsJsonObject()));
        return out;
    }

    private JsonObject profile(JsonObject a, Set<Integer> followed, boolean withTracks) {
        JsonObject o = a.deepCopy();
        boolean f = followed.contains(i(a, "id"));
        o.addProperty("picture_url", "{base}images/artists/" + s(a, "id") + ".png");
        for (String k : List.of("social_media", "streaming_platforms"))
            for (JsonElement pl : o.getAsJsonArray(k)) pl.getAsJsonObject().addProperty("icon_url", "{base}images/platforms/" + s(pl.getAsJsonObject(), "platform") + ".png");
        JsonArray similar = new JsonArray();
        for (JsonElement e : artists)
            if (i(e.getAsJsonObject(), "id") != i(a, "id"))
                similar.add(obj("id", i(e.getAsJsonObject(), "id"), "name", s(e.getAsJsonObject(), "name"), "picture_url", "{base}images/artists/" + s(e.getAsJsonObject(), "id") + ".png"));
        o.add("similar_artists", similar);
        if (withTracks) {
            JsonArray all = tracksOf(a), featured = new JsonArray(), regular = new JsonArray();
            for (JsonElement t : all) (t.getAsJsonObject().get("is_featured").getAsBoolean() ? featured : regular).add(t);
            o.add("tracks", obj("total_count", all.size(), "featured_count", featured.size(), "regular_count", regular.size(),
                    "has_tracks", all.size() > 0, "featured_tracks", featured, "regular_tracks", regular, "all_tracks", all));
        }
        o.addProperty("is_following", f);
        o.addProperty("is_followed", f);
        o.addProperty("reaction_type", f ? 1 : 0);
        return o;
    }

    // ---------------------------------------------------------------- social audio

    private Res addHandles(Req r) {
        JsonArray out = new JsonArray();
        Set<String> mine = handles.computeIfAbsent(r.device(), k -> new TreeSet<>());
        for (JsonElement e : r.json().getAsJsonArray("handles")) {
            String handle = s(e.getAsJsonObject(), "handle").replaceFirst("^@", "");
            JsonObject known = find(social, "handle", handle);
            if (known == null) { out.add(obj("handle", handle, "status", "404")); continue; }
            mine.add(handle);
            out.add(obj("handle", handle, "status", "200", "id", "0")); // "0": no post delivered yet
        }
        return ok("handles", out);
    }

    private Res audioPosts(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : r.json().getAsJsonArray("handles")) {
            JsonObject ask = e.getAsJsonObject(), known = find(social, "handle", s(ask, "handle").replaceFirst("^@", ""));
            if (known == null) continue;
            long since = ask.has("id") ? Long.parseLong(s(ask, "id")) : 0;
            for (JsonElement pe : known.getAsJsonArray("posts")) {
                JsonObject post = pe.getAsJsonObject();
                if (Long.parseLong(s(post, "id")) > since)
                    out.add(obj("handle", s(known, "handle"), "id", s(post, "id"), "text", s(post, "text"),
                            "created_at", s(post, "created_at"), "url", "{base}media/" + s(post, "media")));
            }
        }
        return ok("handles", out);
    }

    // ---------------------------------------------------------------- podcasts, directory, geocoding, assets

    private JsonObject show(String id) { return find(podcasts.getAsJsonArray("shows"), "id", id); }

    private JsonObject showJson(JsonObject show) {
        JsonObject o = show.deepCopy();
        o.remove("episodes");
        o.addProperty("url", "{base}rss/" + s(show, "id"));
        o.addProperty("image_url", "{base}images/podcasts/" + s(show, "id") + ".png");
        o.addProperty("thumbnail_url", "{base}images/podcasts/" + s(show, "id") + "-small.png");
        o.addProperty("item_type", show.has("shows") ? "catalog" : "podcast");
        o.addProperty("layout", "podcast");
        JsonArray items = new JsonArray(); // a category entry lists its shows
        if (show.has("shows")) for (JsonElement id : show.getAsJsonArray("shows")) items.add(showJson(show(id.getAsString())));
        o.add("items", items);
        return o;
    }

    private Res podcastCatalog(String id, int depth) {
        JsonObject catalog = podcasts.getAsJsonObject("catalog");
        if (!s(catalog, "id").equals(id)) return null;
        JsonArray sections = new JsonArray();
        for (JsonElement e : catalog.getAsJsonArray("sections")) sections.add(catalogSection(e.getAsJsonObject(), depth));
        return ok("id", id, "title", s(catalog, "title"), "url", "{base}content/catalogs/" + id, "item_type", s(catalog, "item_type"),
                "layout", s(catalog, "layout"), "image_url", "{base}images/catalogs/" + id + ".png", "items", sections);
    }

    /** A catalog section; a section of sections (the categories) holds them, each with its shows, one level down. */
    private JsonObject catalogSection(JsonObject sec, int depth) {
        JsonObject o = obj("id", s(sec, "id"), "title", s(sec, "title"), "url", "{base}content/catalogs/" + s(sec, "id"),
                "item_type", s(sec, "item_type"), "layout", s(sec, "layout"), "image_url", "{base}images/sections/" + s(sec, "id") + ".png",
                "ad_free", sec.get("ad_free"));
        JsonArray items = new JsonArray();
        if (depth >= 2 && sec.has("sections")) for (JsonElement sub : sec.getAsJsonArray("sections")) items.add(catalogSection(sub.getAsJsonObject(), depth - 1));
        else if (depth >= 2) for (JsonElement showId : sec.getAsJsonArray("shows")) items.add(showJson(show(showId.getAsString())));
        o.add("items", items);
        return o;
    }

    private Res directorySearch(String term, int limit) {
        List<String> words = Arrays.stream(term.toLowerCase(Locale.ROOT).split("\\s+")).filter(w -> !w.isEmpty()).toList();
        JsonArray results = new JsonArray();
        for (JsonElement e : podcasts.getAsJsonArray("shows")) {
            JsonObject sh = e.getAsJsonObject();
            String hay = (s(sh, "title") + " " + s(sh, "author") + " " + s(sh, "description") + " " + sh.get("itunes_genres")).toLowerCase(Locale.ROOT);
            if (words.isEmpty() || !words.stream().allMatch(hay::contains) || results.size() >= limit) continue;
            results.add(obj("wrapperType", "track", "kind", "podcast", "collectionId", Long.parseLong(s(sh, "id")), "trackId", Long.parseLong(s(sh, "id")),
                    "collectionName", s(sh, "title"), "artistName", s(sh, "author"), "feedUrl", "{base}rss/" + s(sh, "id"),
                    "artworkUrl100", "{base}images/podcasts/" + s(sh, "id") + ".png", "primaryGenreName", s(sh, "itunes_genre"),
                    "genres", sh.get("itunes_genres"), "trackCount", sh.getAsJsonArray("episodes").size()));
        }
        return ok("resultCount", results.size(), "results", results);
    }

    private String rss(JsonObject show) {
        String id = s(show, "id"), image = "{base}images/podcasts/" + id + ".png";
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">\n<channel>\n");
        el(x, "title", s(show, "title"));
        el(x, "description", s(show, "description"));
        el(x, "itunes:summary", s(show, "description"));
        el(x, "itunes:author", s(show, "author"));
        el(x, "link", "{base}rss/" + id);
        x.append("<itunes:image href=\"").append(image).append("\"/>\n<image><url>").append(image).append("</url></image>\n");
        for (JsonElement e : show.getAsJsonArray("episodes")) {
            JsonObject ep = e.getAsJsonObject();
            String url = "{base}media/" + s(ep, "media");
            int sec = (int) Math.round(seconds(s(ep, "media")));
            x.append("<item>\n<guid isPermaLink=\"false\">").append(esc(s(ep, "guid"))).append("</guid>\n");
            el(x, "title", s(ep, "title"));
            el(x, "description", s(ep, "description"));
            el(x, "pubDate", s(ep, "pubDate"));
            el(x, "itunes:duration", String.format("%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60));
            el(x, "link", url);
            x.append("<enclosure url=\"").append(url).append("\" length=\"").append(bytes(s(ep, "media")).length).append("\" type=\"audio/mpeg\"/>\n");
            x.append("<itunes:image href=\"{base}images/episodes/").append(esc(s(ep, "guid"))).append(".png\"/>\n</item>\n");
        }
        return x.append("</channel>\n</rss>\n").toString();
    }

    private static void el(StringBuilder x, String name, String value) {
        x.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append(">\n");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Res reverseGeocode(Double lat, Double lon) {
        if (lat == null || lon == null) return json(400, obj("error", "lat and lon are required"));
        JsonObject best = null;
        double bestKm = 300;
        for (JsonElement e : markets) {
            JsonObject mk = e.getAsJsonObject();
            double d = km(lat, lon, mk.get("latitude").getAsDouble(), mk.get("longitude").getAsDouble());
            if (d <= bestKm) { bestKm = d; best = mk; }
        }
        if (best == null) return json(404, obj("error", "Unable to geocode"));
        return ok("place_id", i(best, "id"), "lat", String.valueOf(lat), "lon", String.valueOf(lon),
                "display_name", s(best, "city") + ", " + s(best, "state") + ", " + s(best, "country"),
                "address", obj("city", s(best, "city"), "state", s(best, "state"), "country", s(best, "country"), "country_code", s(best, "country_code")));
    }

    private JsonObject discoverArtists() {
        JsonArray list = new JsonArray();
        for (JsonElement e : artists) {
            JsonObject a = e.getAsJsonObject();
            if (!a.get("is_discovr_artist").getAsBoolean()) continue;
            JsonArray socials = new JsonArray(), ids = new JsonArray();
            for (JsonElement pl : a.getAsJsonArray("social_media")) {
                JsonObject o = pl.getAsJsonObject();
                socials.add(obj("label", s(o, "platform"), "link", s(o, "url"), "image", "{base}images/platforms/" + s(o, "platform") + ".png"));
            }
            JsonArray own = tracksOf(a);
            for (JsonElement t : own) ids.add(i(t.getAsJsonObject(), "id"));
            list.add(obj("id", s(a, "id"), "name", s(a, "name"), "format", obj("id", s(a, "format_id"), "label", formatLabel(a)),
                    "bio", obj("image", "{base}images/artists/" + s(a, "id") + ".png", "intro", s(a, "bio"), "socials", socials,
                            "sample", own.isEmpty() ? "" : s(own.get(0).getAsJsonObject(), "play_url")),
                    "audios", ids));
        }
        return obj("live", app.get("discover_live"), "artists", list);
    }

    private String webPage(String page) {
        String body = switch (page) {
            case "rewards" -> "<h1>Listen and win</h1><p>Every hour you listen earns an entry.</p>"
                    + "<p><a href=\"faidr-internal://rewards/optin\">Join</a> | <a href=\"faidr-internal://close\">Not now</a></p>";
            case "claim" -> "<h1>Claim your prize</h1><p><a href=\"faidr-internal://rewards/confirm\">Confirm</a></p>";
            case "rules" -> "<h1>Rules</h1><p>One entry per hour of listening while opted in.</p>";
            default -> "<h1>Terms</h1><p>Test terms for the stand-in backend.</p>";
        };
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page + "</title></head><body>" + body + "</body></html>";
    }

    // ---------------------------------------------------------------- media, live streams, what's on

    private Res media(Req r, OutputStream out) throws IOException {
        String name = r.path.substring(6);
        if (!MEDIA_NAME.matcher(name).matches() || !Files.isRegularFile(data.resolve("media").resolve(name))) return null;
        byte[] b = bytes(name);
        long from = 0, to = b.length - 1;
        Matcher range = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(r.h("range"));
        boolean partial = range.matches() && !(range.group(1).isEmpty() && range.group(2).isEmpty());
        if (partial) {
            if (range.group(1).isEmpty()) from = Math.max(0, b.length - Long.parseLong(range.group(2)));
            else { from = Long.parseLong(range.group(1)); if (!range.group(2).isEmpty()) to = Math.min(to, Long.parseLong(range.group(2))); }
            if (from >= b.length) return new Res(416, "audio/mpeg", new byte[0]);
        }
        int len = (int) (to - from + 1);
        head(out, partial ? 206 : 200, "audio/mpeg", "Accept-Ranges: bytes\r\nContent-Length: " + len + "\r\n"
                + (partial ? "Content-Range: bytes " + from + "-" + to + "/" + b.length + "\r\n" : ""));
        if (!r.method.equals("HEAD")) out.write(b, (int) from, len);
        out.flush();
        return new Res(0, "", new byte[0]);
    }

    /** A station (feed code) or broadcast channel (id): its name and the track ids it loops. */
    private Map.Entry<String, JsonArray> mount(String code) {
        for (JsonElement e : stations)
            if (s(e.getAsJsonObject(), "feed_code").equalsIgnoreCase(code)) return Map.entry(s(e.getAsJsonObject(), "name"), e.getAsJsonObject().getAsJsonArray("playlist"));
        for (JsonElement e : channels.getAsJsonArray("broadcastChannels"))
            if (s(e.getAsJsonObject(), "id").equalsIgnoreCase(code)) return Map.entry(s(e.getAsJsonObject(), "title"), e.getAsJsonObject().getAsJsonArray("playlist"));
        return null;
    }

    /** The playlist runs on the wall clock: returns {index of the track on air, the time it started (epoch ms)}. */
    private long[] onAir(JsonArray playlist) {
        long total = 0, now = System.currentTimeMillis();
        for (JsonElement id : playlist) total += ms(track(id.getAsInt()));
        long start = now - now % total;
        for (int i = 0; ; i++) {
            long d = ms(track(playlist.get(i).getAsInt()));
            if (now < start + d) return new long[]{i, start};
            start += d;
        }
    }

    private JsonObject nowPlayingTrack(String code) {
        Map.Entry<String, JsonArray> m = mount(code);
        return m == null ? null : track(m.getValue().get((int) onAir(m.getValue())[0]).getAsInt());
    }

    private void liveStream(OutputStream out, Req r, String code) throws IOException {
        Map.Entry<String, JsonArray> m = mount(code);
        if (m == null) { write(out, r, error(404, "No stream " + code, 404)); return; }
        boolean icy = r.h("icy-metadata").equals("1");
        int metaint = 8192, untilMeta = metaint;
        head(out, 200, "audio/mpeg", "Cache-Control: no-cache\r\nicy-name: " + m.getKey() + "\r\nicy-br: 24\r\n" + (icy ? "icy-metaint: " + metaint + "\r\n" : ""));
        out.flush();
        if (r.method.equals("HEAD")) return;
        JsonArray playlist = m.getValue();
        long start = System.currentTimeMillis();
        double playedMs = 0;
        try {
            for (int i = (int) onAir(playlist)[0]; ; i = (i + 1) % playlist.size()) {
                JsonObject t = track(playlist.get(i).getAsInt());
                byte[] audio = bytes(s(t, "media"));
                double bytesPerMs = audio.length / (double) ms(t);
                String title = s(artistOf(t), "name") + " - " + s(t, "title");
                // A music station (broadcast channel) names its track in key=value pairs, with the ids the player reads.
                if (find(channels.getAsJsonArray("broadcastChannels"), "id", code) != null) title = "title=" + s(t, "title") + ",artist=" + s(artistOf(t), "name") + ",album=" + s(t, "album")
                        + ",audioId=" + s(t, "id") + ",imageUrl=" + r.base + "images/albums/" + s(t, "id") + ".png,lyricsUrl=" + r.base + "lyrics/" + s(t, "id");
                for (int off = 0; off < audio.length; ) {
                    int n = Math.min(Math.min(4096, audio.length - off), icy ? untilMeta : 4096);
                    out.write(audio, off, n);
                    off += n;
                    playedMs += n / bytesPerMs;
                    if (icy && (untilMeta -= n) == 0) {
                        byte[] text = title == null ? new byte[0] : ("StreamTitle='" + title.replace("'", "") + "';").getBytes(StandardCharsets.UTF_8);
                        byte[] block = new byte[1 + (text.length + 15) / 16 * 16];
                        block[0] = (byte) ((text.length + 15) / 16);
                        System.arraycopy(text, 0, block, 1, text.length);
                        out.write(block);
                        title = null; // the title goes out once per track
                        untilMeta = metaint;
                    }
                    out.flush();
                    long ahead = (long) playedMs - 3000 - (System.currentTimeMillis() - start); // 3 s head start
                    if (ahead > 0) Thread.sleep(ahead);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void webSocket(Socket socket, InputStream in, OutputStream out, Req r) throws IOException {
        String key = r.h("sec-websocket-key");
        if (key.isEmpty()) { write(out, r, error(400, "WebSocket upgrade expected", 400)); return; }
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
        } catch (Exception e) { throw new IOException(e); }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + accept + "\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        socket.setSoTimeout(1000);
        DataInputStream frames = new DataInputStream(in);
        Map<String, String> sentFor = new HashMap<>();
        List<String> codes = new ArrayList<>();
        stations.forEach(e -> codes.add(s(e.getAsJsonObject(), "feed_code")));
        channels.getAsJsonArray("broadcastChannels").forEach(e -> codes.add(s(e.getAsJsonObject(), "id")));
        while (true) {
            for (String code : codes) { // one WhatsOnLive frame per mount each time its track changes
                JsonArray playlist = mount(code).getValue();
                long[] now = onAir(playlist);
                JsonObject t = track(playlist.get((int) now[0]).getAsInt()), next = track(playlist.get((int) (now[0] + 1) % playlist.size()).getAsInt());
                String startTime = Instant.ofEpochMilli(now[1]).toString();
                if (startTime.equals(sentFor.put(code, startTime))) continue;
                String msg = GSON.toJson(obj("MountName", code, "StartTime", startTime, "Artist", s(artistOf(t), "name"), "Title", s(t, "title"),
                        "Album", s(t, "album"), "AudioId", s(t, "id"), "ImageUrl", "{base}images/albums/" + s(t, "id") + ".png",
                        "LyricsUrl", "{base}lyrics/" + s(t, "id"), "NextTrack", s(artistOf(next), "name") + " - " + s(next, "title"),
                        "Duration", String.valueOf(Math.round(seconds(s(t, "media")))))).replace("{base}", r.base);
                frame(out, 0x81, msg.getBytes(StandardCharsets.UTF_8));
            }
            try {
                int b0 = frames.readUnsignedByte(), b1 = frames.readUnsignedByte();
                long len = b1 & 127;
                if (len == 126) len = frames.readUnsignedShort(); else if (len == 127) len = frames.readLong();
                byte[] mask = new byte[4], payload = new byte[(int) len];
                if ((b1 & 128) != 0) frames.readFully(mask);
                frames.readFully(payload);
                for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                if ((b0 & 15) == 8) { frame(out, 0x88, Arrays.copyOf(payload, Math.min(2, payload.length))); return; }
                if ((b0 & 15) == 9) frame(out, 0x8A, payload);
            } catch (SocketTimeoutException tick) {
                // no client frame this second
            }
        }
    }

    private static void frame(OutputStream out, int first, byte[] payload) throws IOException {
        out.write(first);
        if (payload.length < 126) out.write(payload.length);
        else if (payload.length < 65536) { out.write(126); out.write(payload.length >> 8); out.write(payload.length); }
        else { out.write(127); out.write(ByteBuffer.allocate(8).putLong(payload.length).array()); }
        out.write(payload);
        out.flush();
    }

    private byte[] bytes(String mediaName) {
        return files.computeIfAbsent(mediaName, n -> {
            try { return Files.readAllBytes(data.resolve("media").resolve(n)); } catch (IOException e) { throw new UncheckedIOException(e); }
        });
    }

    private long ms(JsonObject track) { return Math.round(seconds(s(track, "media")) * 1000); }

    /** Duration of an MP3 file, counted frame by frame (MPEG 1, 2 and 2.5, layer III). */
    private double seconds(String mediaName) {
        byte[] b = bytes(mediaName);
        int[] kbps1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}, kbps2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        int pos = b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3' ? 10 + ((b[6] & 127) << 21 | (b[7] & 127) << 14 | (b[8] & 127) << 7 | (b[9] & 127)) : 0;
        long samples = 0;
        int rate = 0;
        while (pos + 4 <= b.length) {
            int h = (b[pos] & 255) << 24 | (b[pos + 1] & 255) << 16 | (b[pos + 2] & 255) << 8 | (b[pos + 3] & 255);
            int version = h >> 19 & 3, layer = h >> 17 & 3, bitrate = h >> 12 & 15, rateIndex = h >> 10 & 3;
            if ((h & 0xFFE00000) != 0xFFE00000 || version == 1 || layer != 1 || bitrate == 0 || bitrate == 15 || rateIndex == 3) { pos++; continue; }
            rate = new int[]{44100, 48000, 32000}[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int frameSamples = version == 3 ? 1152 : 576;
            pos += frameSamples / 8 * 1000 * (version == 3 ? kbps1 : kbps2)[bitrate] / rate + (h >> 9 & 1);
            samples += frameSamples;
        }
        return rate == 0 ? 0 : samples / (double) rate;
    }

    private static String mmss(double seconds) {
        long s = Math.round(seconds);
        return s / 60 + ":" + String.format("%02d", s % 60);
    }

    /** A plain 200x200 PNG in one colour picked from [seed]. */
    private static byte[] png(int seed) throws IOException {
        int size = 200, rgb = seed & 0x7F7F7F | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + size * 3];
            for (int x = 0; x < size; x++) { row[1 + 3 * x] = (byte) (rgb >> 16); row[2 + 3 * x] = (byte) (rgb >> 8); row[3 + 3 * x] = (byte) rgb; }
            for (int y = 0; y < size; y++) z.write(row);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put(new byte[3]).array());
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(t);
        out.write(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- data helpers

    private JsonElement load(String name) throws IOException {
        try (Reader in = Files.newBufferedReader(data.resolve(name))) { return JsonParser.parseReader(in); }
    }

    private JsonObject track(int id) { return find(tracks, "id", String.valueOf(id)); }

    private JsonObject artistOf(JsonObject track) { return find(artists, "id", s(track, "artist_id")); }

    private String formatLabel(JsonObject artist) { return s(find(formats, "id", s(artist, "format_id")), "label"); }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) if (e.isJsonObject() && s(e.getAsJsonObject(), key).equalsIgnoreCase(value)) return e.getAsJsonObject();
        return null;
    }

    private static JsonArray filter(JsonArray list, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) if (value.isEmpty() || s(e.getAsJsonObject(), key).equalsIgnoreCase(value)) out.add(e);
        return out;
    }

    private static String s(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : o.get(k).toString();
    }

    private static int i(JsonObject o, String k) { return o.get(k).getAsInt(); }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    private static JsonArray arr(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    /** A JSON object from key/value pairs (String, Number, Boolean, JsonElement or null). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement e ? e
                    : v instanceof Number n ? new JsonPrimitive(n) : v instanceof Boolean b ? new JsonPrimitive(b) : new JsonPrimitive(v.toString()));
        }
        return o;
    }
}
