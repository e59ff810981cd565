/*
 * Covers the drawer, using About as the host screen, along with the Wi-Fi enable and disable
 * buttons, the avatar, the button art and the bundled info pages. Each test sets MENU_TITLE_PREF,
 * starts a screen with start and drives it either with clicks or with raw MotionEvents dispatched
 * to the DrawerLayout. settle advances the main looper's clock two seconds so drawer animations
 * and delayed posts finish. Results are read from views and prefs, and through the notification
 * and dialog shadows.
 */
package zw.co.econet.wifizone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppConfig;
import unnamed.PreferenceStore;
import zw.co.econet.wifizone.R;

/** The drawer screens: drawer and its edge drag, Wi-Fi buttons, avatar, info pages. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {
    private Context context;
    private PreferenceStore prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = AppConfig.getInstance().getPreferences();
        prefs.putString("MENU_TITLE_PREF", "Wi-Fi Zone");
    }

    @After
    public void tearDown() {
        prefs.putString("LOCALE_KEY", "English"); // EliteConnect keeps the last locale it read
    }

    private <T extends Activity> T start(Class<T> screen) {
        T a = Robolectric.buildActivity(screen, new Intent(context, screen)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void settle() {
        // idleFor moves the looper's clock forward, so delayed work such as the drawer settling
        // runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void drawerRowsOpenTheirScreensAndCloseTheDrawer() {
        About about = start(About.class);
        ListView list = about.findViewById(R.id.left_drawer);
        String[] titles = about.getResources().getStringArray(R.array.menu_array);
        Class<?>[] screens = {Dashboard.class, GoogelMapActivity.class, Preferences.class, About.class,
                TermCondition.class, FAQActivty.class, ContactUsActivty.class};
        // Seven rows, matched by index to the screens above and to the titles in menu_array.
        assertEquals(7, list.getAdapter().getCount());
        // The drawer is opened before the rows are clicked, and it must have closed again once the
        // loop ends.
        about.findViewById(R.id.call).performClick();
        settle();
        for (int i = 0; i < 7; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.drawer_item_title)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.drawer_item_icon)).getDrawable());
            list.performItemClick(row, i, i);
            Intent started = shadowOf(about).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Every row starts its screen single-top, only the terms row at index 4 passes
            // HIDE_OPTION true, and the clicked index is saved as selectedposition.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
            assertEquals(i == 4, started.getBooleanExtra("HIDE_OPTION", false));
            assertEquals(i, prefs.getInt("selectedposition"));
        }
        settle();
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    @Test
    public void callImageOpensAndClosesTheDrawer() {
        About about = start(About.class);
        View drawer = about.findViewById(R.id.left_drawer);
        assertEquals(View.INVISIBLE, drawer.getVisibility());
        about.findViewById(R.id.call).performClick();
        settle();
        assertEquals(View.VISIBLE, drawer.getVisibility());
        // Open means the drawer's left edge is at 0; closed, it sits its own width to the left.
        assertEquals(0, drawer.getLeft());
        about.findViewById(R.id.call).performClick();
        settle();
        assertEquals(View.INVISIBLE, drawer.getVisibility());
        assertEquals(-drawer.getWidth(), drawer.getLeft());
        // The home item acts as the drawer toggle, reports itself handled and opens the closed
        // drawer again.
        assertTrue(about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home))); // the toggle
        settle();
        assertEquals(0, drawer.getLeft());
    }

    @Test
    public void dragFromTheLeftEdgeOpensTheDrawer() {
        About about = start(About.class);
        View drawer = about.findViewById(R.id.left_drawer);
        long t0 = SystemClock.uptimeMillis();
        touch(about, t0, t0, MotionEvent.ACTION_DOWN, 3);
        for (int i = 1; i <= 6; i++) {
            touch(about, t0, t0 + 10 * i, MotionEvent.ACTION_MOVE, 3 + 25 * i);
        }
        // the edge drag captures it at the first move (x=28), then it follows the finger
        assertEquals(View.VISIBLE, drawer.getVisibility());
        // The moves run x=28, 53, 78, 103, 128 and 153; followed from the capture at 28, the
        // drawer has moved 153 - 28 = 125 px, so its left is 125 minus its width.
        assertEquals(125 - drawer.getWidth(), drawer.getLeft());
        // Releasing lets it settle fully open: left 0, offset 1 and still the drawer with left
        // gravity.
        touch(about, t0, t0 + 70, MotionEvent.ACTION_UP, 153);
        settle();
        assertEquals(0, drawer.getLeft());
        assertEquals(1f, about.drawerLayout.getDrawerViewOffset(drawer), 0f);
        assertEquals(drawer, about.drawerLayout.findDrawerWithGravity(Gravity.LEFT));
    }

    @Test
    public void aTouchHeldAtTheLeftEdgePeeksTheDrawerUntilItIsLifted() {
        About about = start(About.class);
        View drawer = about.findViewById(R.id.left_drawer);
        long t0 = SystemClock.uptimeMillis();
        touch(about, t0, t0, MotionEvent.ACTION_DOWN, 3);
        touch(about, t0, t0 + 50, MotionEvent.ACTION_UP, 3); // a tap drops the pending peek
        settle();
        assertEquals(0f, about.drawerLayout.getDrawerViewOffset(drawer), 0f);
        t0 = SystemClock.uptimeMillis();
        touch(about, t0, t0, MotionEvent.ACTION_DOWN, 3);
        // Holding the finger still for 300 ms starts the peek, leaving the drawer partly shown
        // with its left between minus its width and 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertTrue(drawer.getLeft() > -drawer.getWidth() && drawer.getLeft() < 0);
        touch(about, t0, t0 + 300, MotionEvent.ACTION_UP, 3);
        settle();
        // Lifting the finger ends the peek, and the drawer closes again.
        assertEquals(0f, about.drawerLayout.getDrawerViewOffset(drawer), 0f);
        assertEquals(View.INVISIBLE, drawer.getVisibility());
    }

    /**
     * Builds one single-pointer event at y=100 with the gesture's down time, hands it to the
     * DrawerLayout and recycles it once dispatched.
     */
    private static void touch(About about, long down, long at, int action, float x) {
        MotionEvent e = MotionEvent.obtain(down, at, action, x, 100f, 0);
        about.drawerLayout.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void wifiButtonsSwitchBetweenTheTwoStates() {
        // With ISON removed the screen starts in the off state: enable shown, disable hidden.
        prefs.remove("ISON");
        About about = start(About.class);
        View enable = about.findViewById(R.id.enable_btn);
        View disable = about.findViewById(R.id.disable_btn);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(View.VISIBLE, enable.getVisibility());
        assertEquals(View.INVISIBLE, disable.getVisibility());

        enable.performClick();
        assertTrue(prefs.getBoolean("ISON"));
        assertEquals(View.INVISIBLE, enable.getVisibility());
        assertEquals(View.VISIBLE, disable.getVisibility());
        // Turning on posts notification 1, whose text is the MENU_TITLE_PREF value set in setUp
        // followed by "is running.".
        assertEquals("Wi-Fi Zone is running.", shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(about.getString(R.string.configuration_saved_sucessfully), shadowOf(message).getMessage().toString());

        disable.performClick();
        assertFalse(prefs.getBoolean("ISON"));
        assertEquals(View.VISIBLE, enable.getVisibility());
        assertEquals(View.INVISIBLE, disable.getVisibility());
        // Turning off cancels notification 1 and shows a progress dialog while Wi-Fi is being
        // disabled.
        assertNull(shadowOf(nm).getNotification(1));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(about.getString(R.string.disabling_wifi), shadowOf(progress).getMessage().toString());
    }

    @Test
    public void buttonArtShowsOnTheActionBarAndTellsTheWifiStatesApart() throws Exception {
        assertNotEquals(0xFF212121, fill(R.drawable.menuicon)); // the dark action bar's colour
        // The enable and disable art must differ at the sampled point, so the two states can be
        // told apart.
        assertNotEquals(fill(R.drawable.btn_wifi_enable), fill(R.drawable.btn_wifi_disable));
    }

    /** The colour at the left middle of a drawable's image: the shape its word is written on. */
    private int fill(int drawable) throws Exception {
        // ImageIO decodes the raw resource file itself; the pixel sampled is at x=3, halfway down.
        BufferedImage image = ImageIO.read(context.getResources().openRawResource(drawable));
        return image.getRGB(3, image.getHeight() / 2);
    }

    @Test
    public void avatarLoadsTheStoredImageAndNameShows() throws Exception {
        // A name unique to each run keeps files from clashing, and the 10x10 size lets the loaded
        // bitmap be recognised by its width.
        File png = new File(context.getCacheDir(), "avatar" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        prefs.putString("fbgoogleName", "Tariro Moyo");
        prefs.putString("imageURL", "file://" + png.getAbsolutePath());
        About about = start(About.class);
        ImageView avatar = about.findViewById(R.id.avatar);
        assertEquals("Tariro Moyo", ((TextView) about.findViewById(R.id.name)).getText().toString());
        // Waits up to 200 tries of 20 ms, idling the main looper each time so the loader's result
        // is delivered.
        for (int i = 0; i < 200 && width(avatar) != 10; i++) { // loaded on the loader's own threads
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(10, width(avatar));

        prefs.putString("imageURL", "");
        // An empty imageURL falls back to the placeholder drawable, recognised by its 48 px width.
        assertEquals(48, width(start(About.class).<ImageView>findViewById(R.id.avatar))); // placeholder
    }

    private static int width(ImageView view) {
        // -1 stands for a drawable that is not a bitmap, such as none set yet, so the wait loop
        // keeps going.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
    }

    @Test
    public void infoScreensShowTitleAndBundledPageRightToLeftInArabic() {
        // Each row holds the screen class, title view id, expected title string, WebView id and
        // asset page name.
        Object[][] screens = {{About.class, R.id.text_top, R.string.aboutus, R.id.webabout, "aboutus.html"},
                {FAQActivty.class, R.id.tv_titletext, R.string.actionbar_FAQ, R.id.wv_faq, "faq.html"},
                {ContactUsActivty.class, R.id.text_top, R.string.contactus, R.id.webcontact, "contactus.html"}};
        prefs.remove("LOCALE_KEY"); // a language never saved must not fail
        start(FAQActivty.class);
        for (Object[] s : screens) {
            prefs.putString("LOCALE_KEY", "English");
            @SuppressWarnings("unchecked")
            Activity a = start((Class<Activity>) s[0]);
            assertEquals(a.getString((Integer) s[2]), ((TextView) a.findViewById((Integer) s[1])).getText().toString());
            // The page must come from the app's bundled assets, checked through the last URL the
            // WebView shadow recorded.
            assertEquals("file:///android_asset/" + s[4], shadowOf((WebView) a.findViewById((Integer) s[3])).getLastLoadedUrl());
            assertEquals(View.LAYOUT_DIRECTION_LTR, a.getWindow().getDecorView().getLayoutDirection());
            // Arabic must flip the whole window to right-to-left, while the English start just
            // before it stays left-to-right.
            prefs.putString("LOCALE_KEY", "Arabic");
            @SuppressWarnings("unchecked")
            Activity rtl = start((Class<Activity>) s[0]);
            assertEquals(View.LAYOUT_DIRECTION_RTL, rtl.getWindow().getDecorView().getLayoutDirection());
        }
    }
}
