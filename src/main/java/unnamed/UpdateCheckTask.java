/*
 * A scheduled job that copies the server-announced app version, force-upgrade flag and upgrade
 * address from the saved configuration into preferences. It does nothing while no version has been
 * saved.
 */
package unnamed;

import com.welnolio.easyconnect.EliteConnect;
import com.elitecorelib.core.EliteSession;

/**
 * Takes the app version the server's configuration announces (androidVersion, with
 * androidForceUpgrade and androidUpgradeUrl, saved from the registration reply) into the settings
 * the Dashboard's upgrade dialog reads. A version not seen before opens the dialog again, unless it
 * is the installed one.
 */
public class UpdateCheckTask implements ScheduledTask {

    @Override
    public String getName() {
        return "UpdateCheckTask";
    }

    @Override
    public void execute() {
        String version = AppUtils.getConfigValue("androidVersion");
        if (version == null || version.length() == 0) {
            return;
        }
        PreferenceStore settings = AppConfig.getInstance().getPreferences();
        // Only a changed version resets VERSION_ALREADYUPDATED, so a repeat run with the same
        // version keeps whatever the dialog recorded. The flag starts true when the announced
        // version equals the installed one, for example 2.1 announced with 2.1 installed.
        if (!version.equals(settings.getString("VERSION_NEW_FROM_SERVER"))) {
            settings.putString("VERSION_NEW_FROM_SERVER", version);
            settings.putBoolean("VERSION_ALREADYUPDATED",
                    version.equals(AppUtils.getAppVersion(EliteConnect.getInstance().getContext())));
        }
        // The force flag and the URL are rewritten on every run, even when the version is
        // unchanged, and a null value is stored as an empty string.
        String force = AppUtils.getConfigValue("androidForceUpgrade");
        settings.putString("VERSION_FORCE_UPGRADE", force == null ? "" : force);
        String url = AppUtils.getConfigValue("androidUpgradeUrl");
        settings.putString("VERSION_FORCE_URL", url == null ? "" : url);
        EliteSession.eLog.debug("UpdateCheckTask", "server version " + version);
    }
}
