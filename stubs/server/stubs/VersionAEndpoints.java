/*
 * STAND-IN, part of QueueServer: the endpoints of the staff service that the app's older version
 * A (scb/SplashScreen and its board scb/ActivityShowQueue) uses. Staff login (login_name,
 * password, board_token from stubs/version-a.json), Portal/Master/ReqLanguage, and the board
 * socket Broadcast/wsSubscribe.ashx, which answers PING with PONG and sends BLANK, SHOW_QUEUES and
 * ANNOUNCE_QUEUE when the operator calls a queue or blanks a board.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class VersionAEndpoints {

    static final class Data {
        List<Staff> staff = new ArrayList<>();
        List<Object> languages = new ArrayList<>();
    }

    static final class Staff {
        String login_name = "", password = "", board_token = "", location_name = "", printer_text = "", queueline_list;
        int user_type, counter_no;
    }

    /** A called queue as the board shows it. */
    static final class Called {
        String q_no;
        int c_no;

        Called(String qNo, int cNo) {
            q_no = qNo;
            c_no = cNo;
        }
    }

    static final String HELP = "a-call <board_token> <q_no> <counter_no> | a-blank <board_token>";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Data data;
    private final Map<String, String> tokens = new HashMap<>();                  // user_token -> board_token
    private final Map<String, List<Called>> called = new HashMap<>();            // board_token -> one per counter
    private final Map<String, List<Called>> latest = new HashMap<>();            // board_token -> newest first
    private final Map<String, List<WebSocket>> sockets = new HashMap<>();        // board_token -> open sockets
    private int pings;

    VersionAEndpoints(Path dataFile) throws IOException {
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = GSON.fromJson(r, Data.class);
        }
        for (Staff s : data.staff) {
            called.put(s.board_token, new ArrayList<>());
            latest.put(s.board_token, new ArrayList<>());
            sockets.put(s.board_token, new CopyOnWriteArrayList<>());
        }
    }

    /** The response for a version A request, or null when the path is none of them. */
    MockResponse handle(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (path.endsWith("/Staff_v2/Login") && "POST".equals(request.getMethod())) return login(request);
        if (path.endsWith("/Portal/Master/ReqLanguage") && "POST".equals(request.getMethod())) return languages();
        if (path.endsWith("/Broadcast/wsSubscribe.ashx")) return socket(request);
        return null;
    }

    private static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(GSON.toJson(body));
    }

    private MockResponse login(RecordedRequest request) {
        JsonObject body;
        try {
            body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        } catch (RuntimeException e) {
            body = new JsonObject();
        }
        Map<String, Object> m = new LinkedHashMap<>();
        for (Staff s : data.staff) {
            if (s.login_name.equals(string(body, "login_name")) && s.password.equals(string(body, "password"))
                    && s.board_token.equals(string(body, "board_token"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                synchronized (this) {
                    tokens.put(token, s.board_token);
                }
                m.put("result", "0000");
                m.put("result_desc", "success");
                m.put("user_token", token);
                m.put("user_type", s.user_type);
                m.put("counter_no", s.counter_no);
                m.put("location_name", s.location_name);
                m.put("printer_text", s.printer_text);
                m.put("queueline_list", s.queueline_list);
                return json(m);
            }
        }
        m.put("result", "E0004");
        m.put("result_desc", "Invalid login name, password or board token");
        return json(m);
    }

    private static String string(JsonObject o, String name) {
        try {
            return o.get(name).getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private MockResponse languages() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("return_code", "0000");
        m.put("return_message", "success");
        m.put("lstLanguage", data.languages);
        return json(m);
    }

    private MockResponse socket(RecordedRequest request) {
        String board = request.getRequestUrl().queryParameter("board_token");
        String user = request.getRequestUrl().queryParameter("user_token");
        synchronized (this) {
            if (board == null || !board.equals(tokens.get(user))) {
                return new MockResponse().setResponseCode(401).setBody("invalid board or user token");
            }
        }
        List<WebSocket> list = sockets.get(board);
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                list.add(ws);
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                if (text.trim().equals("PING")) {
                    synchronized (VersionAEndpoints.this) {
                        pings++;
                    }
                    ws.send("PONG");
                }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                list.remove(ws);
                ws.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                list.remove(ws);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                list.remove(ws);
            }
        });
    }

    private List<WebSocket> board(String boardToken) {
        List<WebSocket> list = sockets.get(boardToken);
        if (list == null) throw new IllegalArgumentException("unknown board token " + boardToken);
        return list;
    }

    /**
     * Calls q_no to a counter: the board's tiles (one per counter) and latest list (newest first,
     * at most 10) change, then SHOW_QUEUES and ANNOUNCE_QUEUE go out. Returns the messages sent.
     */
    public synchronized String call(String boardToken, String qNo, int counterNo) {
        List<WebSocket> list = board(boardToken);
        List<Called> tiles = called.get(boardToken);
        tiles.removeIf(c -> c.c_no == counterNo);
        tiles.add(new Called(qNo, counterNo));
        tiles.sort((a, b) -> Integer.compare(a.c_no, b.c_no));
        List<Called> last = latest.get(boardToken);
        last.add(0, new Called(qNo, counterNo));
        if (last.size() > 10) last.remove(10);
        Map<String, Object> show = new LinkedHashMap<>();
        show.put("queue_called_list", tiles);
        show.put("queue_latest_called_list", last);
        Map<String, Object> announce = new LinkedHashMap<>();
        announce.put("announce_text", qNo);
        announce.put("counter_no", counterNo);
        announce.put("language_id", 1);
        String showMessage = "SHOW_QUEUES " + GSON.toJson(show);
        String announceMessage = "ANNOUNCE_QUEUE " + GSON.toJson(announce);
        for (WebSocket ws : list) {
            ws.send(showMessage);
            ws.send(announceMessage);
        }
        return showMessage + "\n" + announceMessage;
    }

    /** Empties the board and sends BLANK. */
    public synchronized String blank(String boardToken) {
        List<WebSocket> list = board(boardToken);
        called.get(boardToken).clear();
        latest.get(boardToken).clear();
        for (WebSocket ws : list) ws.send("BLANK");
        return "BLANK";
    }

    /** Closes the board's sockets, as a server restart would. */
    public void drop(String boardToken) {
        for (WebSocket ws : board(boardToken)) ws.close(1001, "going away");
    }

    public int openSockets(String boardToken) {
        return board(boardToken).size();
    }

    public synchronized int pings() {
        return pings;
    }

    /** Carries out an operator command of version A; false when the line is none. */
    boolean command(String[] a) {
        switch (a[0]) {
            case "a-call":
                System.out.println(call(a[1], a[2], Integer.parseInt(a[3])));
                return true;
            case "a-blank":
                System.out.println(blank(a[1]));
                return true;
            default:
                return false;
        }
    }
}
