/*
 * Holds a user profile and passes it between components as a Parcelable in a fixed field order.
 * The gender is parcelled as its enum name, and the birth date parts as tagged values, so that
 * null survives the round trip. Equality and hashCode depend on the id alone. The static fullName
 * helper is shared with Post.
 */
package london.secondscreen.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user profile. Two users are equal when their ids are, so lists find a user by id. The full name
 * is built from the first and last names; the birth date parts are null when not given.
 */
public class User implements Parcelable {

    private long id;

    private String userName;

    private String firstName;

    private String lastName;

    private String email;

    private String photoImage;

    private String coverImage;

    private String bio;

    private String city;

    private String country;

    private UserGenre gender;

    private Integer dayOfBirth;

    private Integer monthOfBirth;

    private Integer yearOfBirth;

    private long numberOfFollowers;

    private long numberOfFollowing;

    private long rating;

    private boolean verified;

    private boolean following;

    private boolean blocked;

    private boolean receiveClientEmails;

    private boolean receiveSecondScreenEmails;

    public User() {
    }

    /**
     * Reads in writeToParcel's order. The three birth values and gender come before the counts and
     * the flags.
     */
    protected User(Parcel in) {
        id = in.readLong();
        userName = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        photoImage = in.readString();
        coverImage = in.readString();
        bio = in.readString();
        city = in.readString();
        country = in.readString();
        // The gender travels as its enum constant name, and a null name means no gender. valueOf
        // throws IllegalArgumentException for a name that is not a UserGenre constant.
        String genre = in.readString();
        gender = genre == null ? null : UserGenre.valueOf(genre);
        // Each birth part is read as a tagged value, giving null or an Integer to match
        // writeValue.
        dayOfBirth = (Integer) in.readValue(Integer.class.getClassLoader());
        monthOfBirth = (Integer) in.readValue(Integer.class.getClassLoader());
        yearOfBirth = (Integer) in.readValue(Integer.class.getClassLoader());
        numberOfFollowers = in.readLong();
        numberOfFollowing = in.readLong();
        rating = in.readLong();
        verified = in.readByte() != 0;
        following = in.readByte() != 0;
        blocked = in.readByte() != 0;
        receiveClientEmails = in.readByte() != 0;
        // The flags are read as single bytes in the order written: verified, following, blocked,
        // then the two email settings.
        receiveSecondScreenEmails = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(userName);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(photoImage);
        dest.writeString(coverImage);
        dest.writeString(bio);
        dest.writeString(city);
        dest.writeString(country);
        // Writes the constant name, or a null string when there is no gender, so the reader above
        // can tell the two apart.
        dest.writeString(gender == null ? null : gender.name());
        // writeValue records a type tag, so a null birth part is written and read back as null.
        dest.writeValue(dayOfBirth);
        dest.writeValue(monthOfBirth);
        dest.writeValue(yearOfBirth);
        dest.writeLong(numberOfFollowers);
        dest.writeLong(numberOfFollowing);
        dest.writeLong(rating);
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeByte((byte) (following ? 1 : 0));
        dest.writeByte((byte) (blocked ? 1 : 0));
        dest.writeByte((byte) (receiveClientEmails ? 1 : 0));
        dest.writeByte((byte) (receiveSecondScreenEmails ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Only the id counts, so copies of one user with different follow or block state compare
        // equal. This lets list lookups find a user by id alone.
        return o instanceof User && ((User) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of the id into the low 32 bits, so users with equal ids always
        // get equal hashes, as equals requires.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * "Ann Lee" from "Ann" and "Lee"; a missing part is left out.
     */
    static String fullName(String firstName, String lastName) {
        // Null parts become empty before joining and the result is trimmed. A null first name with
        // "Lee" gives "Lee", and two null parts give an empty string.
        return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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
        return fullName(firstName, lastName);
    }

    public String getEmail() {
        return email;
    }

    public String getPhotoImage() {
        return photoImage;
    }

    public void setPhotoImage(String photoImage) {
        this.photoImage = photoImage;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getBio() {
        return bio;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public UserGenre getGender() {
        return gender;
    }

    public Integer getDayOfBirth() {
        return dayOfBirth;
    }

    public Integer getMonthOfBirth() {
        return monthOfBirth;
    }

    public Integer getYearOfBirth() {
        return yearOfBirth;
    }

    public long getNumberOfFollowers() {
        return numberOfFollowers;
    }

    public long getNumberOfFollowing() {
        return numberOfFollowing;
    }

    public long getRating() {
        return rating;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isFollowing() {
        return following;
    }

    /**
     * following and blocked have setters, so they can change on an existing User. Changing them
     * never affects equals, which reads only the id.
     */
    public void setFollowing(boolean following) {
        this.following = following;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isReceiveClientEmails() {
        return receiveClientEmails;
    }

    public boolean isReceiveSecondScreenEmails() {
        return receiveSecondScreenEmails;
    }
}
