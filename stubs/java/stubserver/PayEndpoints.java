/*
 * Stand-in for the SDK's backend server: the endpoints of payment (issue 7).
 */
package stubserver;

final class PayEndpoints {

    private PayEndpoints() {
    }

    static void register(BackendServer server) {
    }
}
