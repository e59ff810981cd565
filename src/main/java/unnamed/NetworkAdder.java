package unnamed;

import android.content.Context;

import com.welnolio.wifi.pojo.PojoConnection;

/**
 * Adds a Wi-Fi network built from the given connection parameters and returns its network ID.
 */

interface NetworkAdder {
    /**
     * ConnectTask treats a return of -1, or any thrown exception, as failure.
     */
    int addNetwork(Context context, PojoConnection connection);
}
