/*
 * Checks AppUtils statics end to end. Push text is run through extract, decode and split; a server
 * Wi-Fi profile is parsed by Gson, saved in three calls and read back from the preferences and the
 * database; and milliseconds and bytes are converted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.welnolio.easyconnect.database.pojo.PojoWiFiProfiles;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push text handling, the server's Wi-Fi profiles and the dashboard figures. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void pushTextIsExtractedDecodedAndSplit() {
        // The input mixes plus signs and percent escapes, and the expected text shows both become
        // spaces while the bar characters survive decoding.
        String decoded = AppUtils.decodeMessage(AppUtils.extractMessage("message=Free+WiFi+at+Joina|%20Visit%20us%20|"));
        assertEquals("Free WiFi at Joina| Visit us |", decoded);
        // Splitting is expected to trim each piece and to drop the empty piece after the last bar.
        assertEquals(Arrays.asList("Free WiFi at Joina", "Visit us"), AppUtils.splitMessages(decoded));
        assertEquals(Arrays.asList("plain"), AppUtils.splitMessage(AppUtils.extractMessage("plain")));
    }

    @Test
    public void serverWifiProfileBecomesActiveProfileWithItsNetworks() {
        PojoWiFiProfiles profile = new Gson().fromJson(
                "{\"androidSettingName\":\"EconetProfile\",\"wifiSettingSet\":[{\"ssidName\":\"Econet WiFi\"},{\"ssidName\":\"Econet Guest\"}]}",
                PojoWiFiProfiles.class);
        AppUtils.saveWifiProfile(profile);
        AppUtils.saveWifiSetting(profile.getAndroidSettingName(), profile.getWifiSettingSet());
        AppUtils.saveWifiConnections(profile.getAndroidSettingName(), profile.getWifiSettingSet());

        String active = AppConfig.getInstance().getPreferences().getString("ACTIVEPROFILE");
        assertEquals("EconetProfile", active);
        // The two connections come back in wifiSettingSet order: the second ssid sits at index 1.
        assertEquals(2, AppDatabase.getInstance().getProfiles(active).size());
        assertEquals("Econet Guest", AppDatabase.getInstance().getProfiles(active).get(1).getSsid());
    }

    @Test
    public void usageFigures() {
        // 3665000 ms is 3665 s, which is 1 h, 1 min and 5 s; 1000 bytes times 8 gives 8000 bits,
        // or 8 kilobits.
        assertEquals("01:01:05", AppUtils.formatDuration(3665000L));
        assertEquals("00:00:00", AppUtils.formatTime(0L));
        assertEquals(8L, AppUtils.toKilobits(1000L));
    }
}
