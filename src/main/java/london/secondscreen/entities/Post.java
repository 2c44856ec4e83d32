/*
 * Holds a feed post or a battle on top of Shareable's id, date and like state. The Parcel code
 * writes Shareable's four fields first, through its getters and setters, and then Post's own
 * fields, reading them back in that same order. A battle parcels its nested data as well:
 * battleUsers through User.CREATOR, and children through Post's own CREATOR, so a whole tree of
 * replies travels in one parcel. getFullName reuses User's name builder.
 */
package london.secondscreen.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A post of the feed, or a battle: a battle has battleUsers, its replies as children, and a winner
 * once completed. The full name is built from the first and last names.
 */
public class Post extends Shareable implements Parcelable {

    private long userId;

    private String userName;

    private String firstName;

    private String lastName;

    private String userPhoto;

    private String title;

    private String text;

    private String photoFile;

    private String videoFile;

    private String thumbnail;

    private long viewCount;

    private int numberOfComments;

    private int numberOfShares;

    private boolean verified;

    private boolean live;

    private boolean completed;

    /**
     * Boxed so that "no winner" is null and not confused with a user id of 0.
     */
    private Long winnerUserId;

    private ArrayList<User> battleUsers;

    private List<Post> children;

    public Post() {
    }

    /**
     * Restores the inherited Shareable fields first, through their setters, in the same order
     * writeToParcel writes them.
     */
    protected Post(Parcel in) {
        setId(in.readLong());
        setDate(in.readLong());
        setLiked(in.readByte() != 0);
        setNumberOfLikes(in.readInt());
        userId = in.readLong();
        userName = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        userPhoto = in.readString();
        title = in.readString();
        text = in.readString();
        photoFile = in.readString();
        videoFile = in.readString();
        thumbnail = in.readString();
        viewCount = in.readLong();
        numberOfComments = in.readInt();
        numberOfShares = in.readInt();
        verified = in.readByte() != 0;
        live = in.readByte() != 0;
        completed = in.readByte() != 0;
        // readValue returns null or a Long, matching the value and null tag that writeValue writes
        // below.
        winnerUserId = (Long) in.readValue(Long.class.getClassLoader());
        // Uses User.CREATOR for each element, and a null list is read back as null.
        battleUsers = in.createTypedArrayList(User.CREATOR);
        // Recursive: each child is read by this same constructor, together with its own children.
        children = in.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The inherited fields are written through their getters, keeping the order the
        // constructor reads.
        dest.writeLong(getId());
        dest.writeLong(getDate());
        dest.writeByte((byte) (isLiked() ? 1 : 0));
        dest.writeInt(getNumberOfLikes());
        dest.writeLong(userId);
        dest.writeString(userName);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(userPhoto);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(photoFile);
        dest.writeString(videoFile);
        dest.writeString(thumbnail);
        dest.writeLong(viewCount);
        dest.writeInt(numberOfComments);
        dest.writeInt(numberOfShares);
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeByte((byte) (live ? 1 : 0));
        dest.writeByte((byte) (completed ? 1 : 0));
        // writeValue records a type tag before the value, so a null winner survives the round
        // trip.
        dest.writeValue(winnerUserId);
        dest.writeTypedList(battleUsers);
        // Each child writes its own subtree through writeToParcel.
        dest.writeTypedList(children);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFullName() {
        // Missing parts are dropped: a first name of "Ann" with a null last name gives "Ann".
        return User.fullName(firstName, lastName);
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPhotoFile() {
        return photoFile;
    }

    public void setPhotoFile(String photoFile) {
        this.photoFile = photoFile;
    }

    public String getVideoFile() {
        return videoFile;
    }

    public void setVideoFile(String videoFile) {
        this.videoFile = videoFile;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getViewCount() {
        return viewCount;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public int getNumberOfComments() {
        return numberOfComments;
    }

    public void setNumberOfComments(int numberOfComments) {
        this.numberOfComments = numberOfComments;
    }

    public int getNumberOfShares() {
        return numberOfShares;
    }

    public void setNumberOfShares(int numberOfShares) {
        this.numberOfShares = numberOfShares;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    /**
     * completed has no setter, so it comes only from parsing or from a Parcel.
     */
    public boolean isCompleted() {
        return completed;
    }

    public Long getWinnerUserId() {
        return winnerUserId;
    }

    /**
     * Returns the stored list itself, so changes to it show up in this post.
     */
    public ArrayList<User> getBattleUsers() {
        return battleUsers;
    }

    public void setBattleUsers(ArrayList<User> battleUsers) {
        this.battleUsers = battleUsers;
    }

    public List<Post> getChildren() {
        return children;
    }

    public void setChildren(List<Post> children) {
        this.children = children;
    }
}
