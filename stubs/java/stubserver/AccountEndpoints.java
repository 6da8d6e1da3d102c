/*
 * Stand-in for the SDK's backend server: the endpoints of the account manager: bind, unbind, new account (issue 6).
 */
package stubserver;

final class AccountEndpoints {

    private AccountEndpoints() {
    }

    static void register(BackendServer server) {
    }
}
