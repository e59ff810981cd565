/*
 * Looks up the alarm's existing broadcast PendingIntent and, if there is one, cancels both the
 * alarm and the intent, so NotificationReceiver stops firing.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welnolio.easyconnect.task.receiver.NotificationReceiver;

/**
 * Cancels the repeating alarm NotificationReceiver.startAlarm() arms: the same broadcast
 * PendingIntent (request code 0, explicit intent to NotificationReceiver, no flags: the flags are
 * part of what identifies a PendingIntent).
 */
public class NotificationCanceller {

  public void cancel() {
    final Context context = AppConfig.getInstance().getContext();
    final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
        new Intent(context, NotificationReceiver.class),
        PendingIntent.FLAG_NO_CREATE);
    if (alarmIntent != null) {
      ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent);
      // Cancelling the PendingIntent itself drops it, so a later lookup with FLAG_NO_CREATE finds
      // none.
      alarmIntent.cancel();
    }
  }
}
