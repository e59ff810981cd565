package zw.co.econet.wifizone;

import static org.junit.Assert.assertEquals;

import com.welnolio.easyconnect.database.pojo.PojoSubscriberData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppDatabase;
import zw.co.econet.wifizone.ui.Dashboard;
import zw.co.econet.wifizone.ui.TermCondition;

/** The start job: a new install ends on the terms, a registered device on the Dashboard. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void newInstallOpensTerms() throws Exception {
        assertEquals(TermCondition.class, StartExample.start().getClass());
    }

    @Test
    public void registeredDeviceOpensDashboard() throws Exception {
        PojoSubscriberData subscriber = new PojoSubscriberData();
        subscriber.setImei(StartExample.DEVICE_ID);
        AppDatabase.getInstance().open();
        AppDatabase.getInstance().saveSubscriber(subscriber);
        AppDatabase.getInstance().close();
        assertEquals(Dashboard.class, StartExample.start().getClass());
    }
}
