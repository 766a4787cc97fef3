/*
 * STAND-IN, part of QueueServer: the endpoints of the queue server that version B of the app
 * (scb/activity, scb/service) calls. Its login (/QueqSupport/Board/Login) takes and answers the
 * same JSON as the program's login, its UpdateProcess (/QueqSupport/Board/UpdateProcess) the
 * program's, with the user token in X-QueqSupport-UserToken. Its socket (/socket?user_token=...)
 * is the program's socket in QueueServer (INIT [..], EVENT {..}, PING answered with PONG). An
 * operator (or a test) can set `unreachable`: the login and UpdateProcess then drop the connection,
 * as a server that can't be reached does.
 */
package stubs;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

public final class VersionBEndpoints {
    private final QueueServer server;
    public volatile boolean unreachable;

    VersionBEndpoints(QueueServer server) {
        this.server = server;
    }

    /** The answer to a version B request, or null when the path is none of version B's. */
    MockResponse handle(String path, RecordedRequest request) {
        if (path.equals("/QueqSupport/Board/Login") && "POST".equals(request.getMethod())) {
            return unreachable ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) : server.login(request);
        }
        if (path.equals("/QueqSupport/Board/UpdateProcess") && "POST".equals(request.getMethod())) {
            return unreachable ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
                    : server.updateProcess(request, "X-QueqSupport-UserToken");
        }
        return null;
    }
}
