package london.secondscreen.entities;

/**
 * One entry of the user's notification list; date is in epoch milliseconds.
 */
public class Notification {

    private String userPhoto;

    private String fullName;

    private String message;

    private long date;

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getFullName() {
        return fullName;
    }

    public String getMessage() {
        return message;
    }

    public long getDate() {
        return date;
    }
}
