package london.secondscreen;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EndlessRecyclerOnScrollListenerTest {

    private int mLastVisible;
    private int mLoads;

    @Test
    public void loadsMoreOnlyWhenScrolledDownNearTheEnd() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(RuntimeEnvironment.getApplication()) {
            @Override
            public int getItemCount() {
                return 20;
            }

            @Override
            public int findLastVisibleItemPosition() {
                return mLastVisible;
            }
        };
        EndlessRecyclerOnScrollListener listener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                mLoads++;
            }
        };

        mLastVisible = 14;
        listener.onScrolled(null, 0, 10);
        assertEquals(0, mLoads);

        mLastVisible = 15;
        listener.onScrolled(null, 0, -10);
        assertEquals(0, mLoads);
        listener.onScrolled(null, 0, 10);
        assertEquals(1, mLoads);
    }
}
