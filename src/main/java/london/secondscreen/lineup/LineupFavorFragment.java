/*
 * Lists the artists passed to newInstance, grouped under one header per day, and lets the user
 * open a profile or remove a favourite. onCreate sorts the artists and builds mItems, a list of
 * Date headers each followed by its Artist rows, which ArtistsFavorAdapter binds in onViewCreated.
 * The fragment is the adapter's click listener, and each click finds the tapped row by its
 * position tag. A favourite press removes that row, and its header if the day is left empty, then
 * rebinds the whole list.
 */
package london.secondscreen.lineup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import london.secondscreen.DividerItemDecoration;
import london.secondscreen.R;
import london.secondscreen.alarm.AlarmReceiver;
import london.secondscreen.entities.Artist;
import london.secondscreen.utils.LongUtils;

public class LineupFavorFragment extends Fragment implements View.OnClickListener {
    private TextView mEmptyTextView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ArtistsFavorAdapter mAdapter;
    private List<Object> mItems;

    public static LineupFavorFragment newInstance(ArrayList<Artist> artists) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("artists", artists);
        LineupFavorFragment fragment = new LineupFavorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Hour used as the cutoff in compareTime; the default 6 gives 21,600,000 ms.
        int lineupStartHour = prefs.getInt("lineupStartHour", 6);
        final long HOUR = 60 * 60 * 1000L;
        final long startTime = lineupStartHour * HOUR;

        boolean dateAscending = true;
        // Only the time order within a day follows this string; days are ordered by getDayDate
        // alone, whatever it says.
        String sortOrder = getString(R.string.sort_order);
        if (!"ASC".equals(sortOrder)) {
            dateAscending = false;
        }
        // compareTime orders descending, so ascending order needs the sign flipped
        final int reverse = dateAscending ? -1 : 1;

        Comparator<Artist> comparator = new Comparator<Artist>() {
            public int compare(Artist a1, Artist a2) {
                int dateResult = LongUtils.compare(a1.getDayDate(), a2.getDayDate());
                if (dateResult != 0) {
                    return dateResult;
                }
                return reverse * compareTime(a1.getStartTime(), a2.getStartTime());
            }

            // The arguments reach LongUtils.compare swapped, and a start at or before the cutoff
            // counts as late. For example, with a 6:00 cutoff, comparing 22:00 (79,200,000) with
            // 02:00 (7,200,000) returns 1, and with reverse at -1 the 22:00 set sorts first.
            private int compareTime(long start1, long start2) {
                if (start2 == start1) return 0;
                if (start2 <= startTime && start1 <= startTime) {
                    return LongUtils.compare(start2, start1);
                }
                if (start2 <= startTime) {
                    return 1;
                }
                if (start1 <= startTime) {
                    return -1;
                }
                return LongUtils.compare(start2, start1);
            }
        };
        List<Artist> artists = getArguments().getParcelableArrayList("artists");
        Collections.sort(artists, comparator);

        mItems = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date prevDate = null;
        for (Artist artist : artists) {
            calendar.setTime(new Date(artist.getDayDate()));
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Date curDate = calendar.getTime();
            // A header is added whenever an artist's UTC-midnight date differs from the previous
            // artist's, so each run of same-day artists gets one header.
            if (prevDate == null || prevDate.compareTo(curDate) != 0) {
                mItems.add(curDate);
                prevDate = curDate;
            }
            mItems.add(artist);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lineup_favor, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mEmptyTextView = (TextView) view.findViewById(R.id.empty_view);

        mRecyclerView.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter keeps this same list object, so removals in onClick change its data directly
        // and only need the notify call.
        mAdapter = new ArtistsFavorAdapter(getContext(), mItems, this);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.hor_divider));
        mRecyclerView.setAdapter(mAdapter);
        adjustEmptyView();
    }

    /**
     * Once the last favourite is removed its header goes with it, so mItems ends up empty and the
     * message shows.
     */
    public void adjustEmptyView() {
        if (mItems == null || mItems.isEmpty()) {
            mEmptyTextView.setVisibility(View.VISIBLE);
        } else {
            mEmptyTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Header rows have no tag and are ignored here, while set rows and their favourite buttons
        // carry an Integer position from the adapter.
        if (v.getTag() == null || !(v.getTag() instanceof Integer)) return;
        switch (v.getId()) {
            case R.id.favor_button:
                int position = (int) v.getTag();
                Artist artist = (Artist) mItems.get(position);
                // Every row here is a favourite, so toggling normally removes it; the row is
                // dropped below whatever the toggle returns.
                boolean isSelected = FavoritesModel.toggleItem(getContext(), Long.toString(artist.getId()));
                v.setSelected(isSelected);
                // The reminder goes with the favourite, as in StageFragment.
                AlarmReceiver.clearReminder(getContext(), (int) artist.getId());
                // After removal, position points at the row that followed. mItems starts with a
                // header, so a set row's position is at least 1 and position - 1 is in range. For
                // example, [Sat, A, Sun, B] with A removed at 1 leaves [Sat, Sun, B], where Sat
                // comes right before Sun and is dropped.
                mItems.remove(position);
                // A day left with no artist loses its header row.
                if (mItems.get(position - 1) instanceof Date && (position == mItems.size() || mItems.get(position) instanceof Date)) {
                    mItems.remove(position - 1);
                }
                // A full rebind is needed because every row after the removed one now has a stale
                // position tag.
                mAdapter.notifyDataSetChanged();
                adjustEmptyView();
                getActivity().supportInvalidateOptionsMenu();
                break;
            default:
                // A set row's body was tapped, so its artist goes to ArtistProfileActivity as the
                // "artist" parcel that activity requires.
                int itemPosition = (int) v.getTag();
                Artist item = (Artist) mItems.get(itemPosition);
                Intent intent = new Intent(getContext(), ArtistProfileActivity.class);
                intent.putExtra("artist", item);
                startActivity(intent);
                break;
        }
    }

}
