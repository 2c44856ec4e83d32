package london.secondscreen.entities;

import java.util.List;

/**
 * A named poll whose votes are songs.
 */
public class Poll {

    private String name;

    private List<Song> votes;

    public String getName() {
        return name;
    }

    public List<Song> getVotes() {
        return votes;
    }
}
