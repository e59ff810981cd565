/*
 * Answers whether this app holds a permission, counting a null context or permission as denied.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

/** Runtime permission check: PERMISSION_GRANTED or PERMISSION_DENIED, as checkSelfPermission. */
public class PermissionHelper
{
	public static int checkPermission(Context context, String permission)
	{
		if (context == null || permission == null)
			return PackageManager.PERMISSION_DENIED;
		// From Android 6 checkSelfPermission reports runtime grants; before that, checking against
		// the app's own process and uid gives the install-time grant.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return context.checkSelfPermission(permission);
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
