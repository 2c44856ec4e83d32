package london.secondscreen.entities;

import java.util.ArrayList;

/**
 * A side menu entry. content is a URI whose scheme picks the screen; icon names a drawable.
 */
public class AppMenu {

    private String title;

    private String content;

    private String icon;

    private AppMenuConfig android;

    private AppMenuLayout layout;

    private ArrayList<ContactItem> contacts;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public AppMenuConfig getAndroid() {
        return android;
    }

    public AppMenuLayout getLayout() {
        return layout;
    }

    public ArrayList<ContactItem> getContacts() {
        return contacts;
    }
}
