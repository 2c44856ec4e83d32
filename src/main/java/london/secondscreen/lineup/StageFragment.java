/*
 * Lists the artists of one stage in a RecyclerView and handles taps on its rows. The stage name
 * and the artists arrive as fragment arguments. ArtistsAdapter sends clicks back to onClick, with
 * the row position in the view's tag. Tapping the favourite button toggles the favourite and
 * schedules or clears a reminder; tapping anywhere else opens the artist's profile.
 */
package london.secondscreen.lineup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import java.util.Date;
import java.util.TimeZone;

import london.secondscreen.DividerItemDecoration;
import london.secondscreen.R;
import london.secondscreen.alarm.AlarmReceiver;
import london.secondscreen.entities.Artist;

public class StageFragment extends Fragment implements View.OnClickListener {
    private TextView mTitleText;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    
    private ArtistsAdapter mAdapter;

    private String mStage;
    private ArrayList<Artist> mArtists;

    /**
     * Data goes into arguments rather than fields so that a fragment recreated by the system gets
     * the same stage and artists.
     */
    public static StageFragment newInstance(String stageName, ArrayList<Artist> artists) {
        Bundle argumentBundle = new Bundle();
        argumentBundle.putString("stage", stageName);
        // Artist must be Parcelable for this; onCreate reads the list back.
        argumentBundle.putParcelableArrayList("artists", artists);

        StageFragment fragment = new StageFragment();
        fragment.setArguments(argumentBundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStage = getArguments().getString("stage");
        mArtists = getArguments().getParcelableArrayList("artists");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stage, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        mTitleText = (TextView) v.findViewById(R.id.title);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(false);

        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mTitleText.setText(mStage);

        // This fragment is the click listener, so its onClick serves every row.
        mAdapter = new ArtistsAdapter(getContext(), mArtists, this);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.hor_divider));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with an Integer row position are handled; anything else is ignored.
        if (v.getTag() == null|| !(v.getTag() instanceof Integer)) return;

        if (v.getId() == R.id.favor_button) {
            int position = (int) v.getTag();
            Artist artist = mArtists.get(position);

            // A true result marks the button selected and schedules a reminder; false unselects it
            // and clears the reminder; both use the artist id cast to int as the alarm id.
            if (FavoritesModel.toggleItem(getContext(), Long.toString(artist.getId()))) {
                v.setSelected(true);
                addReminder(getContext(), artist);
            } else {
                v.setSelected(false);
                AlarmReceiver.clearReminder(getContext(), (int) artist.getId());
            }

        } else {
            int position = (int) v.getTag();
            Artist artist = mArtists.get(position);

            Intent intent = new Intent(getContext(), ArtistProfileActivity.class);
            intent.putExtra("artist", artist);
            startActivity(intent);
        }
    }

    /**
     * Schedules a notification 15 minutes before the artist's start, only if that moment is still
     * in the future.
     */
    public static void addReminder(Context context, Artist artist) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        startCalendar.setTime(new Date(artist.getStartTime()));

        // The start time's hour and minute are read in UTC, then applied to the artist's day in
        // the device's default time zone.
        int hours = startCalendar.get(Calendar.HOUR_OF_DAY);

        Calendar calendar = Calendar.getInstance();

        calendar.setTime(new Date(artist.getDayDate()));
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Start hours up to and including this one count as the next calendar morning; the default
        // is 6.
        int lineupStartHour = preferences.getInt("lineupStartHour", 6);

        // With the default 6, a 01:30 start is scheduled for 01:15 on the next calendar day, while
        // a 23:00 start stays on the same day at 22:45; a 06:45 start also moves.
        if (hours <= lineupStartHour) {              // next day
            calendar.add(Calendar.DATE, 1);
        }

        calendar.add(Calendar.MINUTE, -15); // 15 min before notify

        // If the reminder time has already passed, nothing is scheduled.
        if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
            String alertMessage = context.getString(R.string.lineup_message, artist.getName(), 15, artist.getStage());

            // The int id matches the one clearReminder gets in onClick, so unfavouriting removes
            // this reminder.
            AlarmReceiver.addReminder(
                    context,
                    (int) artist.getId(),
                    alertMessage,
                    Long.toString(artist.getId()), "lineup", null, calendar);
        }
    }
}
