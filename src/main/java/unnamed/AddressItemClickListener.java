/*
 * Maps a tap on a row of the address list to the Address at the same index and passes it, with the
 * activity, to GoogelMapActivity.showAddressFor.
 */
package unnamed;

import android.location.Address;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import zw.co.econet.wifizone.ui.GoogelMapActivity;

/**
 * A row of the geocoded address list: shows that address on the map.
 */
public class AddressItemClickListener implements AdapterView.OnItemClickListener {
    final GoogelMapActivity activity;
    final ArrayList<Address> addresses;

    public AddressItemClickListener(GoogelMapActivity activity, ArrayList<Address> addresses) {
        this.activity = activity;
        this.addresses = addresses;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes the list directly, so the list must hold the addresses in the
        // order the adapter shows them; a position past its end throws IndexOutOfBoundsException.
        GoogelMapActivity.showAddressFor(activity, addresses.get(position));
    }
}
