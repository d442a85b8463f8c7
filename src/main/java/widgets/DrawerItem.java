package widgets;

/** One row of a navigation drawer: the header (logo), a section title, or an entry with an icon. */
public class DrawerItem {

    final boolean header;
    final String title;
    final int icon;

    public DrawerItem(boolean header) {
        this(header, null, 0);
    }

    public DrawerItem(String title) {
        this(false, title, 0);
    }

    public DrawerItem(String title, int icon) {
        this(false, title, icon);
    }

    private DrawerItem(boolean header, String title, int icon) {
        this.header = header;
        this.title = title;
        this.icon = icon;
    }
}
