/*
 * Wraps the Intent constructor that names a target class, giving an explicit intent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/** Builds the explicit intents that open the app's own components. */
public class IntentFactory
{
	public static Intent create(Context context, Class<?> component)
	{
		return new Intent(context, component);
	}
}
