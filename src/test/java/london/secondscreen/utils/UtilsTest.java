/*
 * Checks the email test, the image size ratio read from a URL's width and height query values, and
 * finding a YouTube video id in a link.
 */
package london.secondscreen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void emailCheckAcceptsOnlyAddresses() {
        assertTrue(Utils.isValidEmail("ann@example.com"));
        assertFalse(Utils.isValidEmail("ann@"));
        assertFalse(Utils.isValidEmail(""));
    }

    @Test
    public void aSizeRatioComesFromTheQueryOrElseTheDefault() {
        // The ratio is height over width: 300 / 400 = 0.75.
        assertEquals(0.75f, ImageScreenAdjuster.getSizeRatio("https://img.example/a.jpg?width=400&height=300", 1.0f), 0);
        // A width that is not a number gives the default that was passed in.
        assertEquals(1.0f, ImageScreenAdjuster.getSizeRatio("https://img.example/a.jpg?width=wide&height=300", 1.0f), 0);
        // A zero width also gives the default instead of a division by zero.
        assertEquals(1.0f, ImageScreenAdjuster.getSizeRatio("https://img.example/a.jpg?width=0&height=300", 1.0f), 0);
    }

    @Test
    public void youtubeIdComesFromWatchAndShortLinks() {
        assertEquals("dQw4w9WgXcQ", Utils.findYoutubeId("https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=3"));
        assertEquals("dQw4w9WgXcQ", Utils.findYoutubeId("https://youtu.be/dQw4w9WgXcQ"));
        // A link that is neither a watch link nor a short link gives null.
        assertNull(Utils.findYoutubeId("https://example.com/video.mp4"));
    }
}
