/*
 * Routes taps on the navigation drawer list to screens. The tapped position is first saved under
 * "selectedposition" in the activity's preferences; then positions 0 to 6 each log the choice,
 * start their screen from the activity's base context and close the drawer, while any other
 * position is only saved.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elitecorelib.core.EliteSession;

import zw.co.econet.wifizone.ui.About;
import zw.co.econet.wifizone.ui.BaseActivity;
import zw.co.econet.wifizone.ui.ContactUsActivty;
import zw.co.econet.wifizone.ui.Dashboard;
import zw.co.econet.wifizone.ui.FAQActivty;
import zw.co.econet.wifizone.ui.GoogelMapActivity;
import zw.co.econet.wifizone.ui.Preferences;
import zw.co.econet.wifizone.ui.TermCondition;

/**
 * Listener that handles navigation drawer click events
 */
public class DrawerItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Supplies the preferences, the base context for each intent and the drawerLayout that each
     * case closes.
     */
    final BaseActivity activity;

    private DrawerItemClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    public DrawerItemClickListener(BaseActivity activity, ActionBarToggleListener toggle) {
        this(activity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Written before the switch, so the position is saved even when no case matches, and
        // before the new screen starts.
        BaseActivity.getPrefs(activity).putInt("selectedposition", position);
        // Case numbers must follow the order of the drawer's rows: 0 Dashboard, 1 nearby Wi-Fi
        // map, 2 Preferences, 3 About, 4 terms and conditions, 5 FAQ, 6 Contact Us.
        switch (position) {
            case 0:
                EliteSession.eLog.debug("BaseActivity", "User click on Dashboard Screen");
                Intent intent = new Intent(activity.getBaseContext(), Dashboard.class);
                // Every case uses this same launch flag and calls drawerLayout.closeDrawers() after starting;
                // keep new rows alike.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // With FLAG_ACTIVITY_SINGLE_TOP, choosing the screen already on top of the task
                // reuses that instance through onNewIntent instead of stacking a second copy.
                activity.startActivity(intent);
                activity.drawerLayout.closeDrawers();
                break;
            case 1:
                EliteSession.eLog.debug("BaseActivity", "User click on Near by Wifi Screen");
                Intent nearIntent = new Intent(activity.getBaseContext(), GoogelMapActivity.class);
                nearIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(nearIntent);
                activity.drawerLayout.closeDrawers();
                break;
            case 2:
                EliteSession.eLog.debug("BaseActivity", "User click on Preferences Screen");
                Intent preferenceIntent = new Intent(activity.getBaseContext(), Preferences.class);
                preferenceIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(preferenceIntent);
                activity.drawerLayout.closeDrawers();
                break;
            case 3:
                EliteSession.eLog.debug("BaseActivity", "User click on About Screen");
                Intent aboutIntent = new Intent(activity.getBaseContext(), About.class);
                aboutIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(aboutIntent);
                activity.drawerLayout.closeDrawers();
                break;
            case 4:
                EliteSession.eLog.debug("BaseActivity", "User click on Terms and Condition Screen");
                Intent termsIntent = new Intent(activity.getBaseContext(), TermCondition.class);
                termsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Only the terms row passes HIDE_OPTION, set to true, to the screen it starts.
                termsIntent.putExtra("HIDE_OPTION", true);
                activity.startActivity(termsIntent);
                activity.drawerLayout.closeDrawers();
                break;
            case 5:
                EliteSession.eLog.debug("BaseActivity", "User click on FAQ Screen");
                Intent faqIntent = new Intent(activity.getBaseContext(), FAQActivty.class);
                faqIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(faqIntent);
                activity.drawerLayout.closeDrawers();
                break;
            case 6:
                EliteSession.eLog.debug("BaseActivity", "User click on ContactUs Screen");
                Intent contactIntent = new Intent(activity.getBaseContext(), ContactUsActivty.class);
                contactIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(contactIntent);
                activity.drawerLayout.closeDrawers();
                break;
        }
    }
}
