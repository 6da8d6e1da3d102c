/*
 * Stand-in for the SDK's backend server: the endpoints of the game shell's calls (issue 4).
 */
package stubserver;

final class ShellEndpoints {

    private ShellEndpoints() {
    }

    static void register(BackendServer server) {
    }
}
