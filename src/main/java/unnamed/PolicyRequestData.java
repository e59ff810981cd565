/*
 * devices starts as an empty list and is never null, while location stays null until a caller sets
 * it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Devices and optional location of a policy pull request. */
public class PolicyRequestData {
    public List<ImeiDevice> devices = new ArrayList<ImeiDevice>();
    public GeoPoint location;
}
