/*
 * PolicyManager takes its policies from here; toString counts a null list as 0, for example
 * "PolicyResponse 0 done, 0 policies".
 */
package unnamed;

import java.util.List;

/** Reply of a policy pull (request type 2): the policies the server holds for this device and place. */
public class PolicyResponse {
    public int responseCode;
    public String responseMessage;
    public List<PolicyProfile> policies;

    @Override
    public String toString() {
        return "PolicyResponse " + responseCode + " " + responseMessage + ", "
                + (policies == null ? 0 : policies.size()) + " policies";
    }
}
