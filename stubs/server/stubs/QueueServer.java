/*
 * STAND-IN for the hospital queue server (Hospital20_V2) that the app logs in to and gets queue
 * events from; the real server can't be had here. It checks logins against stubs/stations.json,
 * keeps each station's queue list, sends INIT/EVENT messages over the WebSocket when an operator
 * (stdin commands or the public methods) calls, clears, finishes or moves queues, and records the
 * ids that UpdateProcess receives. HTTP and WebSocket handling is OkHttp's mockwebserver.
 *
 * Run: java -cp <test class path> stubs.QueueServer [port=8089] [data=stubs/stations.json]
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class QueueServer {

    /** One entry of the data file. */
    static final class Station {
        String login_name = "", password = "", station_code = "";
        String hospital_name = "", station_name = "", room_name = "", parameter = "";
        List<StationRef> station_list = new ArrayList<>();
        List<Room> rooms = new ArrayList<>();
    }

    static final class StationRef {
        int station_id;
        String station_name;
    }

    static final class Room {
        int r_id;
        String room;
    }

    /** Same fields as the app's model/Queue. */
    static final class Queue {
        int q_id;
        String q_no;
        int r_id;
        int s_id;
        String room = "";
        String event_type;
        String status;
        int status_id;
        String datetime;
        int id;
        String lang = "th";

        Queue copy() {
            return GSON.fromJson(GSON.toJson(this), Queue.class);
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Logger MWS_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final Map<String, Station> stations = new LinkedHashMap<>();   // by station_code, file order
    private final Map<String, String> tokens = new HashMap<>();            // user_token -> station_code
    private final Map<String, List<Queue>> queues = new HashMap<>();       // station_code -> held queues, newest first
    private final Map<String, List<WebSocket>> sockets = new HashMap<>();  // station_code -> open sockets
    private final List<String[]> updates = new ArrayList<>();              // {user_token, id} from UpdateProcess
    private int nextQueueId = 1;
    private int nextEventId = 1;
    private final byte[] logo;
    private final MockWebServer server = new MockWebServer();
    private String baseUrl;
    public final VersionBEndpoints versionB = new VersionBEndpoints(this);
    /** Older version A's endpoints, with their data file beside the stations file. */
    public final VersionAEndpoints versionA;

    public QueueServer(String dataFile) throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            for (Station s : GSON.fromJson(r, Station[].class)) {
                stations.put(s.station_code, s);
                queues.put(s.station_code, new ArrayList<>());
                sockets.put(s.station_code, new CopyOnWriteArrayList<>());
            }
        }
        logo = makeLogo();
        versionA = new VersionAEndpoints(Paths.get(dataFile).resolveSibling("version-a.json"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
    }

    public void start(int port) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server.start(loopback, port);
        baseUrl = "http://" + loopback.getHostAddress() + ":" + server.getPort();
    }

    /** Starts on a free port. */
    public void start() throws IOException {
        start(0);
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void shutdown() throws IOException {
        synchronized (this) {
            for (List<WebSocket> list : sockets.values()) {
                for (WebSocket ws : list) ws.close(1001, "server shutdown");
                list.clear();
            }
        }
        server.shutdown();
    }

    // ---------------------------------------------------------------- HTTP

    private MockResponse handle(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        MockResponse versionB = this.versionB.handle(path, request);
        if (versionB != null) return versionB;
        MockResponse a = versionA.handle(request);
        if (a != null) return a;
        boolean apiPrefix = path.startsWith("/Hospital20_V2/") || path.startsWith("/QueqHospital20_V2/");
        if (apiPrefix && path.endsWith("/Authen/Login_V2") && "POST".equals(request.getMethod())) {
            return login(request);
        }
        if (apiPrefix && path.endsWith("/APIService/UpdateProcess") && "POST".equals(request.getMethod())) {
            return updateProcess(request, "X-QueqHospital-UserToken");
        }
        if (path.equals("/socket")) {
            return socket(request);
        }
        if (path.equals("/logo.png")) {
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(logo));
        }
        return new MockResponse().setResponseCode(404).setBody("not found: " + path);
    }

    private static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(GSON.toJson(body));
    }

    private static Map<String, Object> result(String code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("return_code", code);
        m.put("return_message", message);
        return m;
    }

    private static JsonObject bodyObject(RecordedRequest request) {
        try {
            JsonElement e = JsonParser.parseString(request.getBody().readUtf8());
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String field(JsonObject o, String name) {
        try {
            return o.get(name).getAsString().trim();
        } catch (RuntimeException e) { // missing, null or not a plain value
            return "";
        }
    }

    /** Base URL as the client sees it (its Host header), else the bound address. */
    private String hostBase(RecordedRequest request) {
        String host = request.getHeader("Host");
        return host == null || host.isEmpty() ? baseUrl : "http://" + host;
    }

    MockResponse login(RecordedRequest request) {
        JsonObject body = bodyObject(request);
        if (body == null) return json(result("E0002", "Invalid input value"));
        String loginName = field(body, "login_name");
        String password = field(body, "password");
        String stationCode = field(body, "station_code");
        if (loginName.isEmpty() || password.isEmpty() || stationCode.isEmpty()) {
            return json(result("E0002", "Invalid input value"));
        }
        Station s = stations.get(stationCode);
        if (s == null || !s.login_name.equals(loginName) || !s.password.equals(password)) {
            return json(result("E0004", "Invalid login name, password or station code"));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (this) {
            tokens.put(token, s.station_code);
        }
        String base = hostBase(request);
        Map<String, Object> m = result("0000", "success");
        m.put("user_name", s.login_name);
        m.put("hospital_name", s.hospital_name);
        m.put("station_name", s.station_name);
        m.put("room_name", s.room_name);
        m.put("user_token", token);
        m.put("hospital_logo", base + "/logo.png");
        m.put("parameter", s.parameter);
        m.put("zone_links", base + "/zone?station_code=" + s.station_code);
        m.put("zone_links_socket", base.replaceFirst("^http", "ws") + "/socket?station_code=" + s.station_code
                + "&user_token=" + token);
        m.put("station_list", s.station_list);
        return json(m);
    }

    /** Takes the user token from the header [tokenHeader]. */
    MockResponse updateProcess(RecordedRequest request, String tokenHeader) {
        String token = request.getHeader(tokenHeader);
        synchronized (this) {
            if (token == null || !tokens.containsKey(token)) {
                return json(result("E0401", "Invalid user token"));
            }
        }
        JsonObject body = bodyObject(request);
        int id;
        try {
            id = body.get("id").getAsInt();
        } catch (RuntimeException e) {
            return json(result("E0002", "Invalid input value"));
        }
        synchronized (this) {
            updates.add(new String[] {token, String.valueOf(id)});
        }
        System.out.println("UpdateProcess id " + id + " (token " + token + ")");
        return json(result("0000", "success"));
    }

    private MockResponse socket(RecordedRequest request) {
        String token = request.getRequestUrl().queryParameter("user_token");
        String asked = request.getRequestUrl().queryParameter("station_code");
        final String stationCode;
        synchronized (this) {
            stationCode = token == null ? null : tokens.get(token);
        }
        if (stationCode == null || (asked != null && !asked.equals(stationCode))) {
            return new MockResponse().setResponseCode(401).setBody("invalid user token");
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                synchronized (QueueServer.this) {
                    sockets.get(stationCode).add(ws);
                    ws.send("INIT " + GSON.toJson(queues.get(stationCode)));
                }
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                // answered in the caller's case (version B sends "PING" and looks for "PONG")
                if (text.trim().equalsIgnoreCase("ping")) ws.send(text.trim().equals("PING") ? "PONG" : "pong");
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                sockets.get(stationCode).remove(ws);
                ws.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                sockets.get(stationCode).remove(ws);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                sockets.get(stationCode).remove(ws);
            }
        });
    }

    // ---------------------------------------------------------------- operator

    private Station station(String stationCode) {
        Station s = stations.get(stationCode);
        if (s == null) throw new IllegalArgumentException("unknown station " + stationCode);
        return s;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Stamps the event (type, status, new id, current time) and sends it to the station's sockets. */
    private String send(String stationCode, Queue q, String eventType, String status, int statusId) {
        return send(stationCode, q, eventType, status, statusId, now());
    }

    private String send(String stationCode, Queue q, String eventType, String status, int statusId, String datetime) {
        q.event_type = eventType;
        q.status = status;
        q.status_id = statusId;
        q.id = nextEventId++;
        q.datetime = datetime;
        String message = "EVENT " + GSON.toJson(q);
        for (WebSocket ws : sockets.get(stationCode)) ws.send(message);
        return message;
    }

    private Queue held(String stationCode, int qId) {
        for (Queue q : queues.get(stationCode)) if (q.q_id == qId) return q;
        throw new IllegalArgumentException("queue " + qId + " is not held for station " + stationCode);
    }

    /** CAL of q_no to room r_id, for the station's first station id. Returns the message sent. */
    public synchronized String call(String stationCode, String qNo, int rId) {
        return call(stationCode, qNo, rId, station(stationCode).station_list.get(0).station_id);
    }

    /** CAL of q_no to room r_id for station id s_id. Returns the message sent. */
    public synchronized String call(String stationCode, String qNo, int rId, int sId) {
        Station s = station(stationCode);
        Room room = null;
        for (Room r : s.rooms) if (r.r_id == rId) room = r;
        if (room == null) throw new IllegalArgumentException("station " + stationCode + " has no room " + rId);
        boolean known = false;
        for (StationRef ref : s.station_list) known |= ref.station_id == sId;
        if (!known) throw new IllegalArgumentException("station " + stationCode + " has no station id " + sId);

        List<Queue> list = queues.get(stationCode);
        Queue q = null;
        for (Queue h : list) if (h.q_no.equals(qNo)) q = h;
        if (q == null) {
            q = new Queue();
            q.q_id = nextQueueId++;
            q.q_no = qNo;
        }
        list.remove(q);
        q.r_id = rId;
        q.s_id = sId;
        q.room = room.room;
        list.add(0, q);
        return send(stationCode, q, "CAL", "เรียก (Calling)", 2);
    }

    /** CLR: empties the station's list. Returns the message sent. */
    public synchronized String clear(String stationCode) {
        return clear(stationCode, now());
    }

    /** CLR due at datetime (yyyy-MM-dd HH:mm:ss); boards act on it only once that time has come. */
    public synchronized String clear(String stationCode, String datetime) {
        Station s = station(stationCode);
        queues.get(stationCode).clear();
        Queue q = new Queue();
        q.q_id = -1;
        q.q_no = "";
        q.r_id = -1;
        q.s_id = s.station_list.get(0).station_id;
        return send(stationCode, q, "CLR", "ล้าง (Cleared)", 0, datetime);
    }

    /** FIN of a held queue; it leaves the list. Returns the message sent. */
    public synchronized String finish(String stationCode, int qId) {
        station(stationCode);
        Queue q = held(stationCode, qId);
        queues.get(stationCode).remove(q);
        return send(stationCode, q.copy(), "FIN", "เสร็จสิ้น (Finished)", 3);
    }

    /** MVO of a held queue; it leaves the list. Returns the message sent. */
    public synchronized String move(String stationCode, int qId) {
        station(stationCode);
        Queue q = held(stationCode, qId);
        queues.get(stationCode).remove(q);
        return send(stationCode, q.copy(), "MVO", "ย้าย (Moved out)", 4);
    }

    /** Ids received by UpdateProcess, in order. */
    public synchronized List<Integer> receivedUpdateIds() {
        List<Integer> ids = new ArrayList<>();
        for (String[] u : updates) ids.add(Integer.parseInt(u[1]));
        return ids;
    }

    /** Number of open WebSockets of a station (tests wait for the app to connect). */
    public int openSockets(String stationCode) {
        return sockets.get(station(stationCode).station_code).size();
    }

    /** Held queues per station, open sockets, and what UpdateProcess received. */
    public synchronized String list() {
        StringBuilder b = new StringBuilder();
        for (Station s : stations.values()) {
            b.append(s.station_code).append(" (").append(s.login_name).append(", ")
                    .append(sockets.get(s.station_code).size()).append(" socket(s)):");
            if (queues.get(s.station_code).isEmpty()) b.append(" no queues");
            b.append('\n');
            for (Queue q : queues.get(s.station_code)) b.append("  ").append(GSON.toJson(q)).append('\n');
        }
        b.append("UpdateProcess received:");
        if (updates.isEmpty()) b.append(" nothing");
        for (String[] u : updates) b.append("\n  id ").append(u[1]).append(" token ").append(u[0]);
        return b.toString();
    }

    // ---------------------------------------------------------------- helpers and main

    private static byte[] makeLogo() throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x1565C0));
        g.fillOval(0, 0, 64, 64);
        g.setColor(Color.WHITE);
        g.fillRect(26, 12, 12, 40);
        g.fillRect(12, 26, 40, 12);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static final String HELP = "commands: call <station_code> <q_no> <r_id> [s_id] | clear <station_code>"
            + " | finish <station_code> <q_id> | move <station_code> <q_id> | list | quit | " + VersionAEndpoints.HELP;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String data = args.length > 1 ? args[1] : "stubs/stations.json";
        MWS_LOG.setLevel(Level.WARNING);
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        QueueServer server = new QueueServer(data);
        server.start(port);
        System.out.println("Queue server stand-in at " + server.baseUrl());
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] a = line.trim().split("\\s+");
            try {
                switch (a[0]) {
                    case "":
                        break;
                    case "call":
                        System.out.println(a.length > 4
                                ? server.call(a[1], a[2], Integer.parseInt(a[3]), Integer.parseInt(a[4]))
                                : server.call(a[1], a[2], Integer.parseInt(a[3])));
                        break;
                    case "clear":
                        System.out.println(server.clear(a[1]));
                        break;
                    case "finish":
                        System.out.println(server.finish(a[1], Integer.parseInt(a[2])));
                        break;
                    case "move":
                        System.out.println(server.move(a[1], Integer.parseInt(a[2])));
                        break;
                    case "list":
                        System.out.println(server.list());
                        break;
                    case "quit":
                    case "exit":
                        server.shutdown();
                        return;
                    default:
                        if (!server.versionA.command(a)) System.out.println(HELP);
                }
            } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
                System.out.println("error: " + (e instanceof ArrayIndexOutOfBoundsException ? HELP : e.getMessage()));
            }
        }
        server.shutdown();
    }
}
