/*
 * Keeps the login type and the logged-in flag in the PreferenceStore obtained from AppConfig, and
 * a submitted profile in memory only. A single lazily created instance is shared. Its profile
 * methods synchronize on that instance, so saving and merging do not interleave.
 * updateSubscriberData, also reached through refreshProfile, fills a subscriber's blank fields
 * from the saved profile in place.
 */
package unnamed;

import com.welnolio.easyconnect.database.pojo.PojoSubscriberData;

/**
 * Which social login ("isGoogleLogin", "isFaceBookLogin") finished, and whether the user is
 * logged in, kept in the settings so they outlive the process (the logged-in flag is the
 * "isAlreadyLogin" setting the screens write next to it). It also keeps the profile submitted on
 * the registration form and merges it into the subscriber sent to the server.
 */
public class LoginStateManager {
    private static final String KEY_LOGIN_TYPE = "loginType";
    private static final String KEY_LOGGED_IN = "isAlreadyLogin";

    /**
     * Created on the first getInstance call. The synchronized static method keeps two threads from
     * creating separate instances.
     */
    private static LoginStateManager instance;

    /**
     * Lives only in memory, so unlike the login type and flag it is gone after the process
     * restarts.
     */
    private PojoSubscriberData profile;

    public static synchronized LoginStateManager getInstance() {
        if (instance == null) {
            instance = new LoginStateManager();
        }
        return instance;
    }

    private PreferenceStore store() {
        // The store is looked up on every call rather than cached.
        return AppConfig.getInstance().getPreferences();
    }

    /** The finished login's type, or null when none is recorded. */
    public String getLoginType() {
        String type = store().getString(KEY_LOGIN_TYPE);
        // An empty stored string counts as no type.
        return (type == null || type.length() == 0) ? null : type;
    }

    public void setLoginType(String loginType) {
        // Null removes the key, so getLoginType then returns null rather than an empty string.
        if (loginType == null) {
            store().remove(KEY_LOGIN_TYPE);
        } else {
            store().putString(KEY_LOGIN_TYPE, loginType);
        }
    }

    public boolean isLoggedIn() {
        return store().getBoolean(KEY_LOGGED_IN);
    }

    public void setLoggedIn(boolean loggedIn) {
        store().putBoolean(KEY_LOGGED_IN, loggedIn);
    }

    public synchronized void saveProfile(PojoSubscriberData submitted) {
        profile = submitted;
    }

    /** Fills what the subscriber lacks (name, user name, gender, birth date, email) from the saved profile. */
    public synchronized PojoSubscriberData updateSubscriberData(PojoSubscriberData subscriber) {
        // With no subscriber, the saved profile itself is returned, and it may be null.
        if (subscriber == null) {
            return profile;
        }
        // There is nothing to merge without a profile, and merging an object into itself would
        // change nothing.
        if (profile == null || profile == subscriber) {
            return subscriber;
        }
        // Empty strings count as missing. A subscriber with first name "" takes the profile's
        // first name, while a non-empty one is kept.
        if (isEmpty(subscriber.getFirstName())) {
            subscriber.setFirstName(profile.getFirstName());
        }
        if (isEmpty(subscriber.getLastName())) {
            subscriber.setLastName(profile.getLastName());
        }
        if (isEmpty(subscriber.getUserName())) {
            subscriber.setUserName(profile.getUserName());
        }
        if (isEmpty(subscriber.getGender())) {
            subscriber.setGender(profile.getGender());
        }
        if (isEmpty(subscriber.getEmail())) {
            subscriber.setEmail(profile.getEmail());
        }
        // The birth date is checked only for null.
        if (subscriber.getBirthDate() == null) {
            subscriber.setBirthDate(profile.getBirthDate());
        }
        // The subscriber passed in is changed in place and returned.
        return subscriber;
    }

    public PojoSubscriberData refreshProfile(PojoSubscriberData subscriber) {
        return updateSubscriberData(subscriber);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
