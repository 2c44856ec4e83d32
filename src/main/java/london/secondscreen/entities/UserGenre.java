/*
 * Three values for a user's genre: male, female or other.
 */
package london.secondscreen.entities;

public enum UserGenre {

    GENRE_MALE, GENRE_FEMALE, GENRE_OTHER

}
