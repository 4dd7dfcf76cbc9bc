package unnamed;

/** A menu: its title, its items, its kind (0 carousel, 1 list, 2 text page, 3 zone/act panel) and its cursor. */
public final class MenuItem {

    public String title;
    public String[] items;
    public int type;
    public int selected;
    public MenuItem parent;
    public MenuItem next;

    public MenuItem(String title, String[] items, int type) {
        this.title = title;
        this.items = items;
        this.type = type;
    }

    public final int count() {
        return type == 3 ? 6 : items.length;
    }

    public final void setSelectedText(String text) {
        items[selected] = text;
    }
}
