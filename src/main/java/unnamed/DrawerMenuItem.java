/*
 * Immutable pair of a drawer row's title text and icon resource id, read by DrawerMenuAdapter when
 * it binds rows.
 */
package unnamed;

/** One navigation drawer row: its title and icon resource (-1 for none). */
public class DrawerMenuItem {
    private final String title;
    private final int icon;

    public DrawerMenuItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
