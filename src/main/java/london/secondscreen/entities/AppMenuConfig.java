/*
 * Holds the activity and fragment names, as strings, for a menu entry.
 */
package london.secondscreen.entities;

public class AppMenuConfig {

    public String activity;

    public String fragment;
}
