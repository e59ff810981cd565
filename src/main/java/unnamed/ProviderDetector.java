package unnamed;

/**
 * Tells the kind of gateway from what it answered (WisprSession.session()). WISPrLoggerService asks
 * in order First, Second, Third, Fourth and takes the first match.
 */
public class ProviderDetector {

    /** A WISPr gateway: its XML gave a LoginURL. */
    public static boolean isFirst() {
        return WisprSession.session().containsKey("LoginURL");
    }

    /** A UAM gateway with a CHAP challenge. */
    public static boolean isSecond() {
        return WisprSession.session().containsKey("uamip") && WisprSession.session().containsKey("challenge");
    }

    /** A UAM gateway without a challenge. */
    public static boolean isThird() {
        return WisprSession.session().containsKey("uamip") && !WisprSession.session().containsKey("challenge");
    }

    /** Any other gateway that redirected to a login page. */
    public static boolean isFourth() {
        return WisprSession.session().containsKey("location");
    }
}
