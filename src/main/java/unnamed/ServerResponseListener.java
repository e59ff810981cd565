/*
 * Callback contract for a server reply, paired with the id of the request it answers.
 */
package unnamed;

/**
 * Receives a server reply and the request id it answers (WelnolioRegistration's form requests).
 */
public interface ServerResponseListener {
    void onServerResponse(String response, int requestId);
}
