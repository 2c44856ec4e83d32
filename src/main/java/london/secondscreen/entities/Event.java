/*
 * Holds an event parsed from the server and passes it between components as a Parcelable, together
 * with its songs, which are nested through Song's CREATOR. setFollowing is the only setter, so the
 * follow flag is the only value that can change after creation.
 */
package london.secondscreen.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An event; dates are epoch milliseconds. songs is never null unless the server sends null.
 */
public class Event implements Parcelable {

    private long id;

    private String name;

    private String photoImage;

    private String venue;

    private long numberOfTracking;

    private long startDate;

    private long endDate;

    private boolean following;

    /**
     * Starts as an empty list and is replaced by the parsed value or by the list read from a
     * Parcel.
     */
    private List<Song> songs = new ArrayList<>();

    private String ticketLink;

    public Event() {
    }

    /**
     * Must read in writeToParcel's order. The byte for following comes before the song list and
     * ticketLink.
     */
    protected Event(Parcel in) {
        id = in.readLong();
        name = in.readString();
        photoImage = in.readString();
        venue = in.readString();
        numberOfTracking = in.readLong();
        startDate = in.readLong();
        endDate = in.readLong();
        // The boolean travels as one byte, 1 for true and 0 for false. Any nonzero byte reads back
        // as true.
        following = in.readByte() != 0;
        // Reads a count, then builds each Song with Song.CREATOR. A null list written by
        // writeTypedList is read back as null, not as an empty list.
        songs = in.createTypedArrayList(Song.CREATOR);
        ticketLink = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(photoImage);
        dest.writeString(venue);
        dest.writeLong(numberOfTracking);
        dest.writeLong(startDate);
        dest.writeLong(endDate);
        dest.writeByte((byte) (following ? 1 : 0));
        // Each song is written with its own writeToParcel, so Song's field order is nested inside
        // this one.
        dest.writeTypedList(songs);
        dest.writeString(ticketLink);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoImage() {
        return photoImage;
    }

    public String getVenue() {
        return venue;
    }

    public long getNumberOfTracking() {
        return numberOfTracking;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public List<Song> getSongs() {
        return songs;
    }

    public String getTicketLink() {
        return ticketLink;
    }
}
