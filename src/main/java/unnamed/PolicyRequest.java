/*
 * Sits between PullPolicyRequest and PolicyRequestData in the JSON body; data can only be set
 * here.
 */
package unnamed;

/** The "request" part of a policy pull: {"data": ...}. */
public class PolicyRequest {
    private PolicyRequestData data;

    public void setData(PolicyRequestData data) {
        this.data = data;
    }
}
