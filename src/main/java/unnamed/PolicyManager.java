/*
 * Static state shared by every caller. setPolicy only stores the reply; applyPolicy must be called
 * after it to choose the profile and set that the getters return. Both choices use strict
 * less-than, so on equal priorities the first in list order wins.
 */
package unnamed;

/**
 * Holds the last policy pulled from the ANDSF server and the profile and set chosen from it: the
 * profile with the lowest priority value that has a set with a connection, and that profile's set
 * with the lowest priority value.
 */
public class PolicyManager {
    private static PolicyResponse policy;
    private static PolicyProfile activePolicy;
    private static PolicySet policySet;

    public static void setPolicy(PolicyResponse response) {
        policy = response;
    }

    public static void applyPolicy() {
        // Clearing first means a missing policy or list leaves both getters returning null, not an
        // earlier choice.
        activePolicy = null;
        policySet = null;
        if (policy == null || policy.policies == null) {
            return;
        }
        for (PolicyProfile profile : policy.policies) {
            PolicySet best = bestSet(profile);
            // A profile with no usable set is skipped even if its priority is lowest; for example,
            // profile A with priority 2 and a usable set wins over B with priority 1 and none.
            if (best != null && (activePolicy == null || profile.priority < activePolicy.priority)) {
                activePolicy = profile;
                policySet = best;
            }
        }
    }

    private static PolicySet bestSet(PolicyProfile profile) {
        PolicySet best = null;
        if (profile.sets != null) {
            for (PolicySet set : profile.sets) {
                // Sets without a connection or ssid can never be chosen.
                if (set.connection != null && set.connection.ssid != null
                        && (best == null || set.priority < best.priority)) {
                    best = set;
                }
            }
        }
        return best;
    }

    public static PolicyProfile getActivePolicy() {
        return activePolicy;
    }

    public static PolicySet getPolicySet() {
        return policySet;
    }
}
