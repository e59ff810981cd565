/*
 * PolicyManager compares priority across profiles; toString gives, for example, "home (priority
 * 1)".
 */
package unnamed;

import java.util.List;

/** One policy (rule) of the ANDSF reply: a lower priority value is preferred. */
public class PolicyProfile {
    public String name;
    public int priority;
    public List<PolicySet> sets;

    @Override
    public String toString() {
        return name + " (priority " + priority + ")";
    }
}
