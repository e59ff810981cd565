/*
 * Runs the app database through three flows and checks what later reads return. A subscriber is
 * saved between begin and end, then read back after a close and reopen. Location rows are wiped
 * and reinserted in one transaction, then listed and searched. A connection and a profile are
 * written twice by the same find, update and insert steps, then joined by profile name. Each test
 * takes its handle from AppDatabase.getInstance(), and only the first test opens and closes it
 * explicitly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.welnolio.easyconnect.database.pojo.PojoLocation;
import com.welnolio.easyconnect.database.pojo.PojoProfile;
import com.welnolio.easyconnect.database.pojo.PojoSubscriberData;
import com.welnolio.wifi.pojo.PojoConnection;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The registration status, location rows and Wi-Fi profile rows of the app database. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    @Test
    public void registrationIsCountedByDevice() {
        AppDatabase db = AppDatabase.getInstance();
        db.open();
        // Zero before the save is the baseline, so the 1 seen after reopening can only come from
        // the subscriber saved below.
        assertEquals(0, db.getRegistrationStatus("356938035643809"));
        PojoSubscriberData subscriber = new PojoSubscriberData();
        subscriber.setUserName("tendai");
        subscriber.setImei("356938035643809");
        // as RegistrationActivity stores it: between begin and end, with no commit call
        db.beginTransaction();
        db.saveSubscriber(subscriber);
        db.endTransaction();
        db.close();

        // Reopening before the reads means the counts are taken on a fresh open, not on the open
        // the save ran under.
        db.open();
        assertEquals(1, db.getRegistrationStatus("356938035643809"));
        assertEquals(1, db.countDevices("356938035643809"));
        // A device that was never saved is expected to count 0, even though one registration row
        // now exists.
        assertEquals(0, db.getUserCount("000000000000000"));
        assertEquals("tendai", db.getSubscriber("356938035643809").getUserName());
        db.deleteTable("registration");
        assertEquals(0, db.checkRegistration("356938035643809"));
        db.close();
    }

    @Test
    public void locationsAreReplacedAndSearched() {
        AppDatabase db = AppDatabase.getInstance();
        // This row is written outside the transaction so that deleteAll has something to remove;
        // the search for its name at the end expects no match.
        db.insertLocation(7, "Old Mall", -17.8, 31.0, 50.0, "shopping_mall", "gone", "z1", null, null);
        db.beginTransaction();
        db.deleteAll("location");
        db.insertLocation(1, "Joina City", -17.8292, 31.0522, 100.0, "shopping_mall", "Jason Moyo Ave", "z2", "a", "b");
        db.insertLocation(2, "Parirenyatwa", -17.8144, 31.0412, 80.0, "hospital", "Mazowe St", "z3", null, null);
        db.commitTransaction();

        // Rows are expected in the order inserted, so index 0 is id 1; the 1e-9 tolerance lets the
        // doubles compare as written.
        ArrayList<PojoLocation> all = db.getLocations();
        assertEquals(2, all.size());
        PojoLocation first = all.get(0);
        assertEquals(1, first.getLocationId());
        assertEquals(-17.8292, first.getLatitude(), 1e-9);
        assertEquals(100.0, first.getRadius(), 1e-9);
        assertEquals("a", first.getParam1());
        // The lower-case query matches a value stored capitalised in the seventh insert argument
        // rather than in the name, so the search is expected to ignore case and to look beyond the
        // name.
        assertEquals("Parirenyatwa", db.searchLocations("mazowe").get(0).getLocationName());
        assertEquals(0, db.searchLocations("Old Mall").size());
    }

    @Test
    public void policyConnectionJoinsActiveProfile() {
        AppConfig.getInstance().getPreferences().putString("imei", "356938035643809");
        AppDatabase db = AppDatabase.getInstance();
        PojoConnection connection = new PojoConnection();
        connection.setSsid("Econet WiFi");
        connection.setPassword("secret");
        connection.setSecurity("WPA/WPA2 PSK");
        connection.setActive(true);
        PojoProfile profile = new PojoProfile();
        profile.setName("policy1");
        profile.setActive(true);

        // the steps Preferences.onPolicyResponse takes, twice: the second replaces the first
        for (int i = 0; i < 2; i++) {
            db.beginTransaction();
            // On the second pass both find calls see the first pass's rows, so updateRow runs
            // before each insert; the single connection and single profile asserted below show the
            // pair is expected to replace rows, not add them.
            if (db.findConnection("Econet WiFi") != null)
                db.updateRow("connection", new String[] { "ssid" }, new String[] { "Econet WiFi" });
            db.insertConnection(connection);
            db.commitTransaction();
            db.beginTransaction();
            if (db.findProfile("policy1") != null)
                db.updateRow("profile", new String[] { "name" }, new String[] { "policy1" });
            db.insertProfile(profile);
            db.setActiveProfile("policy1", "Econet WiFi");
            db.commitTransaction();
        }

        // One row that carries the password shows setActiveProfile linked the profile to the
        // connection's ssid; an unknown profile gives an empty list, not null.
        ArrayList<PojoConnection> connections = db.getProfiles("policy1");
        assertEquals(1, connections.size());
        assertEquals("secret", connections.get(0).getPassword());
        assertNotNull(db.getConnection("Econet WiFi"));
        assertNull(db.getConnection("Other"));
        assertEquals(1, db.countProfiles("356938035643809"));
        assertEquals(0, db.getProfiles("none").size());
    }
}
