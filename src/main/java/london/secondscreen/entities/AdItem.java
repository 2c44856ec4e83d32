/*
 * Plain data holder for an ad: id, user, image, video and thumbnail strings, content, link and
 * user profile.
 */
package london.secondscreen.entities;

public class AdItem {

    public long id;

    public String user;

    public String image;

    public String video;

    public String thumbnail;

    public String content;

    public String link;

    public User userProfile;
}
