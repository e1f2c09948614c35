package app.core;

/**
 * A tile of the home tab's services grid: its icon and its label.
 */
public class ServiceItem {
    public int icon;
    public String name;

    public ServiceItem(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
