/*
 * The three defaults form a chain, so overriding any one of them is enough. An implementer that
 * overrides onRegistration still gets the reply. One that overrides onServerResponse skips the
 * other two unless it calls them itself.
 */
package unnamed;

/**
 * Receives the reply of a ServerRequestTask: the reply text ("" when the request failed) and the
 * request id it was started with. Implementers override one of the three names;
 * ServerRequestTask calls onServerResponse, which hands on to onResponse, which hands on to
 * onRegistration.
 */
public interface RegistrationCallback {

    default void onServerResponse(String response, int requestId) {
        onResponse(response, requestId);
    }

    default void onResponse(String response, int requestId) {
        onRegistration(response, requestId);
    }

    default void onRegistration(String response, int requestId) {
    }
}
