package london.secondscreen.entities;

/**
 * A comment on a post or a battle, as the server sends it.
 */
public class Comment extends Shareable {

    private long userId;

    private String userPhoto;

    private String fullName;

    private String text;

    public long getUserId() {
        return userId;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getFullName() {
        return fullName;
    }

    public String getText() {
        return text;
    }
}
