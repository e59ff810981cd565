/*
 * Within a profile, PolicyManager takes the usable set with the lowest priority value.
 */
package unnamed;

/** One prioritised access entry of a policy: a lower priority value is preferred. */
public class PolicySet {
    public int priority;
    public PolicyConnection connection;
}
