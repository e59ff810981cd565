package unnamed;

import zw.co.econet.wifizone.R;

/**
 * String resource ids of the push, receiver, login and policy messages.
 */
public final class StringRes {

    public static final int messagesforyou = R.string.messagesforyou;
    public static final int appname = R.string.application_name;
    public static final int viewdetail = R.string.viewdetail;
    public static final int gcm_unregistered = R.string.gcm_unregistered;
    public static final int gcm_deleted = R.string.gcm_deleted;
    public static final int gcm_error = R.string.gcm_error;
    public static final int gcm_recoverable_error = R.string.gcm_recoverable_error;
    public static final int signal_strength_low = R.string.signal_strength_low;
    public static final int could_not_connect = R.string.could_not_connect;
    public static final int logged_in_wifi = R.string.logged_in_wifi;
    public static final int authsuccess = R.string.authsuccess;
    public static final int autherror = R.string.autherror;
    public static final int logoffsuccess = R.string.logoffsuccess;
    public static final int error = R.string.error;
    public static final int andsf_server_notvalid = R.string.andsf_server_notvalid;

    private StringRes() {
    }
}
