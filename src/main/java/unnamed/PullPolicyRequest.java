/*
 * The outermost object of the body; PullPolicyTask serialises it with JsonMapper.
 */
package unnamed;

/** Body of a policy pull: {"request": {"data": ...}}. */
public class PullPolicyRequest {
    private PolicyRequest request;

    public void setRequest(PolicyRequest request) {
        this.request = request;
    }
}
