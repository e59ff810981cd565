/*
 * Checks AppConfig's settings accessors and the PreferenceStore behind them. Values put through
 * one accessor are read through another with typed getters, absent keys answer with defaults, and
 * a saved server reply is read back over the bundled config.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings store's shared keys, its answers for missing keys, and the config lookup over it. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void everyNameReachesOneStoreAndKey() {
        AppConfig config = AppConfig.getInstance();
        // assertSame rather than assertEquals: all four names must return one instance, so a write
        // through any of them is seen through all.
        assertSame(config.getPreferences(), config.getPreferenceStore());
        assertSame(config.getPreferences(), config.getPrefs());
        assertSame(config.getPreferences(), config.getSettings());

        // written as Preferences and SplashThread write, read as the receivers and screens read
        config.getPreferenceStore().put("AUTOSTART", true);
        config.getSettings().put("LASTKNOWLOCATIONID", 0L);
        config.getPrefs().setLong("TIMEATSTARTUP", 1234L);
        config.getPreferences().put("WIFISCANINTERVAL", 15);
        assertTrue(config.getPreferences().isEnabled("AUTOSTART"));
        assertTrue(config.getPreferences().getBoolean("AUTOSTART"));
        assertEquals(1234L, config.getSettings().getLong("TIMEATSTARTUP"));
        assertEquals(15, config.getSettings().getInt("WIFISCANINTERVAL"));
        assertEquals(15L, config.getSettings().getLong("WIFISCANINTERVAL"));
        assertTrue(config.getPrefs().contains("LASTKNOWLOCATIONID"));
    }

    @Test
    public void missingKeysAnswerEmptyZeroAndFalse() {
        PreferenceStore store = AppConfig.getInstance().getPreferences();
        assertEquals("", store.getString("VERSION_NEW_FROM_SERVER"));
        assertEquals(0, store.getInt("NETWORKID"));
        assertEquals(0L, store.getLong("CURRENTDATAUSAGE"));
        assertFalse(store.isEnabled("ISON"));
        // Only contains tells a stored false from a missing key, since isEnabled answers false for
        // both.
        assertFalse(store.contains("ISON"));
    }

    @Test
    public void savedServerConfigOverridesBundledConfig() {
        // Before any save, getConfigValue answers from the bundled values and getPreference gives
        // null, so the reads after saveConfig can only have come from the saved reply.
        assertEquals("false", AppUtils.getConfigValue("SIM_Support"));
        assertEquals("http://127.0.0.1:18080/", AppConfig.getServerConfig().getSERVERHOSTMONETIZATION());
        assertNull(AppUtils.getPreference("nfCallBackMode"));

        Map<String, String> reply = new HashMap<String, String>();
        reply.put("nfCallBackMode", "2");
        reply.put("SecretKey", "k1");
        // Every key of the map is expected to be stored, both the one read through getConfig and
        // SecretKey read straight from the store.
        AppUtils.saveConfig(reply);
        assertEquals("2", AppUtils.getConfig("nfCallBackMode"));
        assertEquals("k1", AppConfig.getInstance().getPreferenceStore().getString("SecretKey"));
    }

}
