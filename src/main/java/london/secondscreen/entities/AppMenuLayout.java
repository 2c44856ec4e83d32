/*
 * Holds a menu layout's column count and its size ratio as plain fields.
 */
package london.secondscreen.entities;

public class AppMenuLayout {

    public int columns;

    public float sizeRatio;
}
