package london.secondscreen.entities;

/**
 * One entry of the user's notification list; date is in epoch milliseconds. Like a push, it names
 * what it is about: a shareable by type and id, and the user who caused it.
 */
public class Notification {

    private String userPhoto;

    private String fullName;

    private String message;

    private long date;

    private String shareableType;

    private long shareableId;

    private String userName;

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

    public String getShareableType() {
        return shareableType;
    }

    public long getShareableId() {
        return shareableId;
    }

    public String getUserName() {
        return userName;
    }
}
