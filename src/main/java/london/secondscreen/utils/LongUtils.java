package london.secondscreen.utils;

public class LongUtils {

    /**
     * -1, 0 or 1 as lhs is less than, equal to or greater than rhs.
     */
    public static int compare(long lhs, long rhs) {
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }
}
