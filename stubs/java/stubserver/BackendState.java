/*
 * Stand-in for the SDK's backend server: its shared in-memory state. Each area's endpoint file
 * keeps what only it uses; what several areas share (the users) lives here.
 */
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BackendState {

    /** A WA account: its id, its current login token and the platform accounts bound to it. */
    public static final class User {
        public final String userId;
        public String token;
        /** platform ("WINGA", "GOOGLE", ...) -> platformUserId */
        public final Map<String, String> bindings = new ConcurrentHashMap<String, String>();

        public User(String userId, String token) {
            this.userId = userId;
            this.token = token;
        }
    }

    /** userId -> user, filled by login. */
    public static final Map<String, User> users = new ConcurrentHashMap<String, User>();

    private BackendState() {
    }
}
