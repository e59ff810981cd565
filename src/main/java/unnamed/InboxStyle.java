package unnamed;

import android.app.Notification;

/**
 * Inbox-style notification body: one line per message.
 */
public class InboxStyle {

    final Notification.InboxStyle style = new Notification.InboxStyle();

    public InboxStyle addLine(CharSequence line) {
        style.addLine(line);
        return this;
    }
}
