package london.secondscreen.entities;

/**
 * A category entry: it opens its children when it has any, else its url, else its icon.
 */
public class Category {

    private long id;

    private String name;

    private String icon;

    private String url;

    private int numberOfChildren;

    public long getId() {
        return id;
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

    public int getNumberOfChildren() {
        return numberOfChildren;
    }
}
