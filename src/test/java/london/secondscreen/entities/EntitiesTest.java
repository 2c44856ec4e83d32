/*
 * Checks that a post saved with PostsModel.save under a key and read back with PostsModel.load
 * keeps its full name, its battle opponents and its replies.
 */
package london.secondscreen.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.util.ArrayList;
import java.util.Collections;

import london.secondscreen.preferences.PostsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntitiesTest {

    /**
     * Builds a post with one battle opponent (id 7) and one reply (id 2).
     */
    private static Post battle() {
        User opponent = new User();
        opponent.setId(7);
        Post reply = new Post();
        reply.setId(2);
        reply.setFirstName("Bo");
        Post post = new Post();
        post.setId(1);
        post.setDate(5);
        post.setFirstName("Ann");
        post.setLastName("Lee");
        post.setBattleUsers(new ArrayList<>(Collections.singletonList(opponent)));
        post.setChildren(new ArrayList<>(Collections.singletonList(reply)));
        return post;
    }

    private static User user(long id) {
        User user = new User();
        user.setId(id);
        return user;
    }

    @Test
    public void cachedPostsKeepNamesAndBattle() {
        Context context = RuntimeEnvironment.getApplication();
        PostsModel.save(context, Collections.singletonList(battle()), "posts");
        Post post = PostsModel.load(context, "posts").get(0);

        assertEquals("Ann Lee", post.getFullName());
        // user(7) is a new object, so this holds only if User equality compares content such as
        // the id.
        assertTrue(post.getBattleUsers().contains(user(7)));
        assertEquals(2, post.getChildren().get(0).getId());
    }
}
