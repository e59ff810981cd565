/*
 * Shows PojoLocation items in a list, each row a TextView holding the location's name. Rows are
 * inflated from the layout passed in, or reused when the list offers one.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welnolio.easyconnect.database.pojo.PojoLocation;

import java.util.ArrayList;

import zw.co.econet.wifizone.ui.GoogelMapActivity;

/**
 * The local search results: one row per location, showing its name.
 */
public class LocationListAdapter extends ArrayAdapter<PojoLocation> {
    final GoogelMapActivity activity;
    final int layout;

    public LocationListAdapter(Context context, GoogelMapActivity activity, int layout, ArrayList<PojoLocation> locations) {
        // ArrayAdapter keeps the list and answers getCount and getItem from it.
        super(context, layout, locations);
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflated layout's root must be a TextView, or the cast throws ClassCastException.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false));
        row.setText(getItem(position).getLocationName());
        return row;
    }
}
