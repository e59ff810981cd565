/*
 * Shows the stored message as a short Android toast, in the stored context, each time it is run.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

public class ToastRunnable implements Runnable {
    private final Context context;
    String message;

    public ToastRunnable(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
