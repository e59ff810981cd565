/*
 * Latitude and longitude, both held as text.
 */
package unnamed;

/** Location sent with a policy pull request. */
public class GeoPoint {
    public String latitude;
    public String longitude;
}
