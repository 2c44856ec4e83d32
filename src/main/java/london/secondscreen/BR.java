/*
 * Holds one constant, _all, with the value zero.
 */
package london.secondscreen;

public class BR {
    public static final int _all = 0;
}
