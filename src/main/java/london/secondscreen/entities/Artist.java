/*
 * Holds one lineup artist and carries it between components as a Parcelable. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so the two must
 * always change together. Android rebuilds instances through CREATOR, and the setters let code
 * build or adjust an Artist outside parsing.
 */
package london.secondscreen.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An artist of the lineup. dayDate is the day of the set, startTime and finishTime its times, all
 * in epoch milliseconds.
 */
public class Artist implements Parcelable {

    private long id;

    private long date;

    private String name;

    private String stage;

    private int stageOrderNumber;

    private long dayDate;

    private long startTime;

    private long finishTime;

    private String photoFile;

    private String bio;

    private String facebookURL;

    private String twitterURL;

    private String instagramURL;

    private String youtubeURL;

    private String spotifyURL;

    /**
     * Leaves every field at its default: 0 for the numbers and null for the strings.
     */
    public Artist() {
    }

    /**
     * Must read the same types in the same order that writeToParcel writes them. If a string were
     * added to one side only, every later field would shift, for example bio would be read into
     * photoFile.
     */
    protected Artist(Parcel in) {
        id = in.readLong();
        date = in.readLong();
        name = in.readString();
        stage = in.readString();
        // stageOrderNumber is the only int here. Reading it with readLong would consume the bytes
        // of the fields after it.
        stageOrderNumber = in.readInt();
        dayDate = in.readLong();
        startTime = in.readLong();
        finishTime = in.readLong();
        // The strings may be null, and writeString with readString returns a null as null.
        photoFile = in.readString();
        bio = in.readString();
        facebookURL = in.readString();
        twitterURL = in.readString();
        instagramURL = in.readString();
        youtubeURL = in.readString();
        spotifyURL = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor above.
        dest.writeLong(id);
        dest.writeLong(date);
        dest.writeString(name);
        dest.writeString(stage);
        dest.writeInt(stageOrderNumber);
        dest.writeLong(dayDate);
        dest.writeLong(startTime);
        dest.writeLong(finishTime);
        dest.writeString(photoFile);
        dest.writeString(bio);
        dest.writeString(facebookURL);
        dest.writeString(twitterURL);
        dest.writeString(instagramURL);
        dest.writeString(youtubeURL);
        dest.writeString(spotifyURL);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Android looks up this exact static field name to rebuild an Artist from a Parcel.
     */
    public static final Creator<Artist> CREATOR = new Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        @Override
        public Artist[] newArray(int size) {
            // Returns an array of nulls of the requested size, used when arrays of artists are
            // read from a Parcel.
            return new Artist[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public int getStageOrderNumber() {
        return stageOrderNumber;
    }

    public void setStageOrderNumber(int stageOrderNumber) {
        this.stageOrderNumber = stageOrderNumber;
    }

    public long getDayDate() {
        return dayDate;
    }

    public void setDayDate(long dayDate) {
        this.dayDate = dayDate;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public String getPhotoFile() {
        return photoFile;
    }

    public void setPhotoFile(String photoFile) {
        this.photoFile = photoFile;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getFacebookURL() {
        return facebookURL;
    }

    public void setFacebookURL(String facebookURL) {
        this.facebookURL = facebookURL;
    }

    public String getTwitterURL() {
        return twitterURL;
    }

    public void setTwitterURL(String twitterURL) {
        this.twitterURL = twitterURL;
    }

    public String getInstagramURL() {
        return instagramURL;
    }

    public void setInstagramURL(String instagramURL) {
        this.instagramURL = instagramURL;
    }

    public String getYoutubeURL() {
        return youtubeURL;
    }

    public void setYoutubeURL(String youtubeURL) {
        this.youtubeURL = youtubeURL;
    }

    public String getSpotifyURL() {
        return spotifyURL;
    }

    public void setSpotifyURL(String spotifyURL) {
        this.spotifyURL = spotifyURL;
    }
}
