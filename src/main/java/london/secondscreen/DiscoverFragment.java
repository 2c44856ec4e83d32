package london.secondscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * MainActivity's "discover" entry: every post or the trending ones, switched by two tab buttons
 * as on the event screen. Each is a NewsFeedFragment, with isEverythingFlag or isTrendingFlag, in
 * discover_frame.
 */
public class DiscoverFragment extends Fragment implements View.OnClickListener {

    private Button mTbtEverything;
    private Button mTbtTrending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discover, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTbtEverything = (Button) view.findViewById(R.id.tbt_everything);
        mTbtTrending = (Button) view.findViewById(R.id.tbt_trending);
        mTbtEverything.setOnClickListener(this);
        mTbtTrending.setOnClickListener(this);
        // Back from another entry, or after recreation, the feed shown before is kept.
        Fragment feed = getChildFragmentManager().findFragmentById(R.id.discover_frame);
        if (feed == null) {
            showFeed(false);
        } else {
            select(feed.getArguments().getBoolean("isTrendingFlag"));
        }
    }

    @Override
    public void onClick(View view) {
        if (!view.isSelected()) {
            showFeed(view == mTbtTrending);
        }
    }

    private void showFeed(boolean trending) {
        select(trending);
        Bundle bundle = new Bundle();
        bundle.putBoolean(trending ? "isTrendingFlag" : "isEverythingFlag", true);
        Fragment fragment = new NewsFeedFragment();
        fragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(R.id.discover_frame, fragment).commit();
    }

    private void select(boolean trending) {
        mTbtEverything.setSelected(!trending);
        mTbtTrending.setSelected(trending);
    }
}
