/*
 * Stand-in for the SDK's backend server: the endpoints of push (issue 9).
 */
package stubserver;

final class PushEndpoints {

    private PushEndpoints() {
    }

    static void register(BackendServer server) {
    }
}
