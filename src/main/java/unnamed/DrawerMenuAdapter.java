/*
 * Feeds a list of DrawerMenuItem to a list view, one row per item, reusing row views the list
 * hands back. getView fills each row's icon and title from the item at the same position. The
 * position also serves as the item id.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import zw.co.econet.wifizone.R;

/** Rows of the navigation drawer: icon and title of each {@link DrawerMenuItem}. */
public class DrawerMenuAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The caller's list is used directly, not copied.
     */
    private final ArrayList<DrawerMenuItem> items;

    public DrawerMenuAdapter(Context context, ArrayList<DrawerMenuItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DrawerMenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
        DrawerMenuItem item = items.get(position);
        ImageView icon = row.findViewById(R.id.drawer_item_icon);
        // -1 marks a row with no icon. The image is cleared so that a recycled row does not keep
        // another item's icon.
        if (item.getIcon() != -1) {
            icon.setImageResource(item.getIcon());
        } else {
            icon.setImageDrawable(null);
        }
        ((TextView) row.findViewById(R.id.drawer_item_title)).setText(item.getTitle());
        return row;
    }
}
