package unnamed;

/**
 * Tells the kind of gateway from what it answered (WisprSession.replies). WISPrLoggerService asks
 * in order First, Second, Third, Fourth and takes the first match.
 */
public class ProviderDetector {

    /** A WISPr gateway: its XML gave a LoginURL. */
    public static boolean isFirst() {
        return WisprSession.replies.containsKey("LoginURL");
    }

    /** A UAM gateway with a CHAP challenge. */
    public static boolean isSecond() {
        return WisprSession.replies.containsKey("uamip") && WisprSession.replies.containsKey("challenge");
    }

    /** A UAM gateway without a challenge. */
    public static boolean isThird() {
        return WisprSession.replies.containsKey("uamip") && !WisprSession.replies.containsKey("challenge");
    }

    /** Any other gateway that redirected to a login page. */
    public static boolean isFourth() {
        return WisprSession.replies.containsKey("location");
    }
}
