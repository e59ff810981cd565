/*
 * Implementers must cast response according to requestType and must handle null.
 */
package unnamed;

/**
 * Receives the reply of a PullPolicyTask: a PolicyResponse for request type 2, a PolicyStatus for
 * type 1, or null when the request failed.
 */
public interface PolicyCallback {
    void onPolicyResponse(Object response, int requestType);
}
