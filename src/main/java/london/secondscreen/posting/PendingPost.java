/*
 * Plain data for one queued post; timeStamp doubles as its storage key.
 */
package london.secondscreen.posting;

public class PendingPost {

    public long timeStamp;
    public String photoFile;
    public String videoPath;
    public String videoThumbnailPath;
    public String text;
    public Long eventId;
    public boolean deleteFile;


}
