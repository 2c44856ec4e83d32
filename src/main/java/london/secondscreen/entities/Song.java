/*
 * Holds one song of an event, with its like state, and passes it between components as a
 * Parcelable. The fields are written and read in the same order. Only liked and numberOfLikes have
 * setters, so a like can update the song in place.
 */
package london.secondscreen.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A song of an event that users vote for by liking it.
 */
public class Song implements Parcelable {

    private long id;

    private long eventId;

    private String title;

    private String subTitle;

    private String photoImage;

    private boolean liked;

    private long numberOfLikes;

    public Song() {
    }

    /**
     * Must mirror writeToParcel: two longs, three strings, one byte for liked, then a long.
     */
    protected Song(Parcel in) {
        id = in.readLong();
        eventId = in.readLong();
        title = in.readString();
        subTitle = in.readString();
        photoImage = in.readString();
        // A byte of 1 means liked. Any nonzero byte reads back as true.
        liked = in.readByte() != 0;
        // numberOfLikes is a long here, unlike the int count in Shareable, so it is read with
        // readLong.
        numberOfLikes = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(eventId);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(photoImage);
        dest.writeByte((byte) (liked ? 1 : 0));
        dest.writeLong(numberOfLikes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Also used by Event to rebuild its song list from a Parcel.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    public long getId() {
        return id;
    }

    public long getEventId() {
        return eventId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getPhotoImage() {
        return photoImage;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public long getNumberOfLikes() {
        return numberOfLikes;
    }

    /**
     * Paired with setLiked to keep the count in step when the like state changes.
     */
    public void setNumberOfLikes(long numberOfLikes) {
        this.numberOfLikes = numberOfLikes;
    }
}
