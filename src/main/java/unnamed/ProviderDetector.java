/*
 * Each check only looks for keys in the session map, so the answer reflects the latest gateway
 * reply recorded there.
 */
package unnamed;

/**
 * Tells the kind of gateway from what it answered (WisprSession.session()). WISPrLoggerService asks
 * in the order below and takes the first match.
 */
public class ProviderDetector {

    /** A WISPr gateway: its XML gave a LoginURL. */
    public static boolean isWispr() {
        // A session holding both LoginURL and uamip counts as WISPr, because this check comes
        // first.
        return WisprSession.session().containsKey("LoginURL");
    }

    /** A UAM gateway with a CHAP challenge. */
    public static boolean isChapUam() {
        // isChapUam and isPlainUam split on challenge, so exactly one of them holds whenever uamip
        // is present.
        return WisprSession.session().containsKey("uamip") && WisprSession.session().containsKey("challenge");
    }

    /** A UAM gateway without a challenge. */
    public static boolean isPlainUam() {
        return WisprSession.session().containsKey("uamip") && !WisprSession.session().containsKey("challenge");
    }

    /** Any other gateway that redirected to a login page. */
    public static boolean isLoginPage() {
        return WisprSession.session().containsKey("location");
    }
}
