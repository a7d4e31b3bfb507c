/*
 * Immutable once built. AppLoader creates one per feed entry, the adapters show its name and icon,
 * and the exit screen opens its url when a tile is tapped.
 */
package bravetor.videojoiner.parser;

/**
 * One app of the feed: its name, the address of its icon and the link that opens it.
 */
public class AppItem {

    private final String name, icon, url;

    public AppItem(String name, String icon, String url) {
        this.name = name;
        this.icon = icon;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
