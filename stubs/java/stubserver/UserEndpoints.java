/*
 * Stand-in for the SDK's backend server: the endpoints of login (issue 5).
 */
package stubserver;

final class UserEndpoints {

    private UserEndpoints() {
    }

    static void register(BackendServer server) {
    }
}
