/*
 * PullPolicyTask parses this only for request type 1; toString joins code and message, for example
 * "PolicyStatus 0 done".
 */
package unnamed;

/** Reply of a policy status request (request type 1). */
public class PolicyStatus {
    public int responseCode;
    public String responseMessage;

    @Override
    public String toString() {
        return "PolicyStatus " + responseCode + " " + responseMessage;
    }
}
