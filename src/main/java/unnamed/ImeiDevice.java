/*
 * Pairs a device id with its IMEI, both held as text.
 */
package unnamed;

/** One device of a policy pull request. */
public class ImeiDevice {
    public String id;
    public String imei;
}
