package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Chaining notification builder over the platform's Notification.Builder.
 */
public class NotificationCompatBuilder {

    private final Notification.Builder builder;

    public NotificationCompatBuilder(Context context) {
        builder = new Notification.Builder(context).setWhen(System.currentTimeMillis());
    }

    public NotificationCompatBuilder setSmallIcon(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public NotificationCompatBuilder setContentTitle(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public NotificationCompatBuilder setContentText(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    public NotificationCompatBuilder setLargeIcon(Bitmap icon) {
        builder.setLargeIcon(icon);
        return this;
    }

    public NotificationCompatBuilder addAction(int icon, CharSequence title, PendingIntent intent) {
        builder.addAction(icon, title, intent);
        return this;
    }

    public NotificationCompatBuilder setContentIntent(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public NotificationCompatBuilder setStyle(InboxStyle style) {
        builder.setStyle(style.style);
        return this;
    }

    public Notification build() {
        return builder.build();
    }
}
