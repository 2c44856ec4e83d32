/*
 * Shows a festival lineup as one page per stage for a chosen day, plus a second tab that lists
 * favourite artists and offers a share action. On view creation it starts a background read of the
 * cached lineup and a server request side by side. Both end in showArtists, which groups artists
 * into mData by UTC day and by stage; showDate then builds a pager adapter for one day's sorted
 * stages. The options menu is rebuilt on each invalidation: a day spinner on the first tab once
 * dates exist, and a share button on the second. The tab strip lives in the activity's app bar, so
 * the fragment adds, hides, shows and removes it itself.
 */
package london.secondscreen.lineup;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ShareActionProvider;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import london.secondscreen.BaseFragment;
import london.secondscreen.R;
import london.secondscreen.UILApplication;
import london.secondscreen.dialogs.ErrorDialog;
import london.secondscreen.entities.Artist;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.ILineupApi;
import london.secondscreen.services.ServerException;

import retrofit2.Call;

public class LineupFragment extends BaseFragment {
    /**
     * Pending cache read, set to null once it delivers or is cancelled; while it is non-null, its
     * result may still arrive.
     */
    private LoadTask mLoadTask;
    /**
     * Server request in flight; while it is non-null, loadData will not start a second one.
     */
    private Call<List<Artist>> mCall;

    /**
     * Distinct UTC-midnight days present in mData, in ascending order; spinner positions index
     * into this list.
     */
    private List<Date> mDates;
    /**
     * Artists grouped as day (UTC midnight), then stage, then artists in received order; each
     * showArtists call rebuilds it from scratch.
     */
    private Map<Date, Map<Stage, ArrayList<Artist>>> mData;
    private List<Artist> mAllArtist;

    private Spinner mFilterSpinner;
    /**
     * Day shown on the first tab; null when the lineup is empty.
     */
    private Date mCurrentDate;

    private ViewPager mViewPager;
    private LineupPagerAdapter mPagerAdapter;
    /**
     * Stages of mCurrentDate in Stage order; pager position n shows the n-th stage.
     */
    private List<Stage> mCurrentStages;
    /**
     * Stage page to return to when the user leaves the favourites tab.
     */
    private int mStageIndex;

    private TabLayout mTabLayout;

    private ILineupApi mLineupService;
    private ShareActionProvider mShareActionProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLineupService = UILApplication.getRestAdapter(getContext()).create(ILineupApi.class);

        // Without this, onCreateOptionsMenu is never called, and the day spinner and share button
        // never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lineup, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.app_bar);
        mTabLayout = (TabLayout) LayoutInflater.from(getContext()).inflate(R.layout.tab_layout, appBarLayout, false);
        // The tab strip goes into the activity's app bar rather than this fragment's layout, which
        // is why onDestroyView must remove it and onStart/onStop toggle it.
        appBarLayout.addView(mTabLayout);

        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.lineup_tab_all));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.lineup_tab_favorites));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Causes onCreateOptionsMenu to run again, so the menu switches between the day
                // spinner and the share button.
                getActivity().supportInvalidateOptionsMenu();

                // Favourites tab: the current stage position is saved and a fresh adapter is set;
                // its getCount is 1 and its only page is the favourites list, rebuilt from
                // FavoritesModel now.
                if (mTabLayout.getSelectedTabPosition() != 0) {
                    mStageIndex = mViewPager.getCurrentItem();
                    mPagerAdapter = new LineupPagerAdapter(getChildFragmentManager());
                    mViewPager.setAdapter(mPagerAdapter);
                } else {
                    // Back on the first tab: rebuilds the day's stages and returns to the saved
                    // stage; with no date loaded, the pager is cleared instead.
                    showDate(mCurrentDate, mStageIndex);
                }
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {}
            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });

        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        // 10dp on each side converted to pixels; with clipToPadding off, neighbouring pages show
        // inside the padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        mViewPager.setPadding(padding, 0, padding, 0);
        mViewPager.setClipToPadding(false);
        mViewPager.setPageMargin(0);

        // Both sources feed showArtists; the cache is shown only until the server's lineup comes.
        mLoadTask = new LoadTask();
        mLoadTask.execute();

        loadData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is rebuilt from nothing on every invalidation, so old items are dropped before
        // either branch inflates its own.
        menu.clear();

        if (mTabLayout.getSelectedTabPosition() == 1) { // show favorites share button
            inflater.inflate(R.menu.share, menu);
            mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_share));
            // Needs both the provider and the loaded artists; before the lineup arrives, no intent
            // is set.
            setShareIntent();
        } else if (mDates != null && mDates.size() != 0) { // show tab "All" with spinner

            inflater.inflate(R.menu.lineup, menu);
            mFilterSpinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.menu_line_up));
            mFilterSpinner.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.actionbar_icon_color), PorterDuff.Mode.SRC_ATOP);

            SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.UK);
            // Day names are taken in UTC to match the UTC-midnight keys in mDates; in a zone west
            // of UTC, a key would format as the previous day's name.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));

            CharSequence[] dates = new CharSequence[mDates.size()];
            for (int i = 0; i < mDates.size(); ++i) {
                dates[i] = format.format(mDates.get(i));
            }

            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getActivity(), R.layout.actionbar_spinner_dropdown,
                    android.R.id.text1, dates);
            adapter.setDropDownViewResource(R.layout.actionbar_spinner);
            mFilterSpinner.setAdapter(adapter);

            if (mCurrentDate != null) {
                // Restores the chosen day after a menu rebuild; animate is false, so the spinner
                // jumps straight there.
                mFilterSpinner.setSelection(mDates.indexOf(mCurrentDate), false);
            }

            mFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The listener can fire after the fragment has left its activity; then nothing
                    // is done.
                    if (getActivity() == null) return;

                    // The spinner reports its selection when it is laid out; skipping the day
                    // already shown stops that report from resetting the pager to the first stage.
                    if (position < mDates.size() && !mDates.get(position).equals(mCurrentDate)) {
                        mCurrentDate = mDates.get(position);
                        // A newly picked day always opens on its first stage.
                        showDate(mCurrentDate, 0);
                    }
                }

                @Override public void onNothingSelected(AdapterView<?> parent) {}
            });

        }
    }

    private void setShareIntent() {
        // Without the share provider or loaded artists there is nothing to build.
        if (mShareActionProvider == null || mAllArtist == null) return;

        ArrayList<Artist> favorArtists = new ArrayList<>();
        for (Artist artist : mAllArtist) {
            if (FavoritesModel.containsItem(getContext(), Long.toString(artist.getId()))) {
                favorArtists.add(artist);
            }
        }

        // With no favourites, the provider keeps whatever intent it already had.
        if (favorArtists.size() == 0) return;

        // cmp by day and start time
        Collections.sort(favorArtists, new Comparator<Artist>() {
            @Override
            public int compare(Artist lhs, Artist rhs) {
                // When both day and start time are equal it returns 0, and Collections.sort is
                // stable, so such artists keep their order from mAllArtist.
                return lhs.getDayDate() < rhs.getDayDate() ? -1 : lhs.getDayDate() == rhs.getDayDate() ?
                        (
                                lhs.getStartTime() < rhs.getStartTime() ? -1 : lhs.getStartTime() == rhs.getStartTime() ? 0 : 1
                        ) : 1;
            }
        });

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.UK);
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM", Locale.UK);
        TimeZone tz = TimeZone.getTimeZone("UTC");
        timeFormat.setTimeZone(tz);
        dateFormat.setTimeZone(tz);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(tz);

        StringBuilder shareText = new StringBuilder("My Line up:");
        for (Artist artist : favorArtists) {
            // The day is cut to UTC midnight, as in showArtists, so the printed date matches the
            // day grouping.
            calendar.setTime(new Date(artist.getDayDate()));
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            shareText.append("\n");
            // Each line reads name / stage / day-of-month and short month / start - finish, with
            // times formatted in UTC.
            shareText.append(String.format(Locale.getDefault(), "%s / %s / %s %s - %s",
                    artist.getName(), artist.getStage(),
                    dateFormat.format(calendar.getTime()), timeFormat.format(artist.getStartTime()), timeFormat.format(artist.getFinishTime())));
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString());
        shareIntent.setType("text/plain");

        mShareActionProvider.setShareIntent(shareIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mLoadTask != null) {
            // cancel(false) lets a running read finish but keeps onPostExecute from running, so
            // showArtists is never called on a destroyed fragment.
            mLoadTask.cancel(false);
            mLoadTask = null;
        }

        if (mCall != null) {
            // Stops the pending request; the handler's getActivity and isAdded checks cover a
            // reply that still arrives.
            mCall.cancel();
            mCall = null;
        }
    }

    public void showArtists(List<Artist> artists) {
        // Kept whole for the favourites page and the share text, which filter it through
        // FavoritesModel.
        mAllArtist = artists;

        mData = new HashMap<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));

        for (Artist artist : artists) {
            // Cuts each dayDate to 00:00:00.000 UTC, so all artists of one day share a single map
            // key; values at 18:00 and 23:59 UTC on the same day fall into one group.
            calendar.setTime(new Date(artist.getDayDate()));
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date date = calendar.getTime();

            Map<Stage, ArrayList<Artist>> dateArtists = mData.get(date);
            if (dateArtists == null) {
                dateArtists = new HashMap<>();
                mData.put(date, dateArtists);
            }

            // Stage equality is by name only, so artists with the same stage name share one list
            // even when their order numbers differ; the key kept is the first Stage created for
            // that day.
            Stage stage = new Stage(artist.getStage(), artist.getStageOrderNumber());
            ArrayList<Artist> stageArtists = dateArtists.get(stage);
            if (stageArtists == null) {
                stageArtists = new ArrayList<>();
                dateArtists.put(stage, stageArtists);
            }

            stageArtists.add(artist);
        }

        mDates = new ArrayList<>(mData.keySet());
        // Date compares by millisecond value, so days sort chronologically.
        Collections.sort(mDates);

        if (mDates.size() > 0) {
            mCurrentDate = mDates.get(0);
        } else {
            mCurrentDate = null;
        }

        // Every reload returns to the first day and the first stage.
        showDate(mCurrentDate, 0);
    }

    public void showDate(Date date, int stageIndex) {
        // Clearing the adapter empties the pager for an empty lineup or an unknown day.
        if (date == null) {
            mPagerAdapter = null;
            mViewPager.setAdapter(null);
            return;
        }

        Map<Stage, ArrayList<Artist>> dateStages = mData.get(date);
        if (dateStages == null) {
            mPagerAdapter = null;
            mViewPager.setAdapter(null);
            return;
        }

        mCurrentStages = new ArrayList<>(dateStages.keySet());

        // Sorted by order number, then by name; see Stage.compareTo.
        Collections.sort(mCurrentStages);

        mPagerAdapter = new LineupPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // Called after setAdapter so the position refers to the new day's stages; ViewPager limits
        // it to the range of existing pages.
        mViewPager.setCurrentItem(stageIndex);
    }

    public void loadData() {
        // Only one request runs at a time; both callbacks clear mCall, so the next call can start
        // a new one.
        if (mCall != null) return;

        CallbackHandler<List<Artist>> handler = new CallbackHandler<List<Artist>>(getContext()) {
            @Override
            public void onSuccess(List<Artist> data) {
                // Cleared first so a later loadData can still run when the early return below is
                // taken.
                mCall = null;

                if (getActivity() == null)  { // destroyed
                    return;
                }

                // The cache is refreshed before display, so the next start shows this lineup; an
                // empty list leaves the cache empty.
                LineupModel.save(getContext(), data);
                // The cache still loading would replace the fresh lineup, so its load is cancelled.
                if (mLoadTask != null) {
                    mLoadTask.cancel(false);
                    mLoadTask = null;
                }
                if (data.size() == 0) {
                    // An empty lineup from the server shows a coming-soon screen in the activity's
                    // content frame instead of the pager.
                    showComingSoon(R.id.content_frame);
                } else {
                    showArtists(data);
                    // Rebuilds the menu so the spinner lists the new dates.
                    getActivity().supportInvalidateOptionsMenu();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                mCall = null;

                if (!isAdded()) return; // fragment has been destroyed

                // Only server-reported errors are shown; any other failure leaves the cached
                // lineup, if any, on screen with no message.
                if (t instanceof ServerException) {
                    ErrorDialog.showErrorMessage(getActivity(), getString(R.string.something_wrong), t.getMessage());
                }
            }
        };

        // The sort_order string resource is passed as the request's argument.
        mCall = mLineupService.artists(getString(R.string.sort_order));
        mCall.enqueue(handler);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mTabLayout != null) {
            // The tab strip belongs to the activity's app bar, which outlives this view, so it is
            // removed here; otherwise the next onViewCreated would add a second strip.
            AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.app_bar);
            appBarLayout.removeView(mTabLayout);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mTabLayout != null) {
            // Hidden in onStop so these tabs do not stay on the shared app bar while this fragment
            // is stopped.
            mTabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mTabLayout != null) {
            mTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the cached lineup off the main thread; it is cancelled from onDestroy or when the
     * server lineup arrives, and a cancelled task never reaches onPostExecute.
     */
    private class LoadTask extends AsyncTask<Void, Void, List<Artist>> {
        @Override
        protected List<Artist> doInBackground(Void... params) {
            return LineupModel.load(getContext());
        }

        @Override
        protected void onPostExecute(List<Artist> artists) {
            // Cleared first so loadData's success handler does not cancel a task that has already
            // delivered.
            mLoadTask = null;

            // An empty cache yields an empty list, which leaves the pager cleared.
            showArtists(artists);
            // The day spinner and the share button come with the artists.
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * The pages depend on the selected tab and day, so a new instance is set whenever either
     * changes, rather than updating this one.
     */
    public class LineupPagerAdapter extends FragmentStatePagerAdapter {
        public LineupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (mTabLayout.getSelectedTabPosition() != 0) { // favorites
                ArrayList<Artist> favorArtists = new ArrayList<>();
                // Before the lineup has loaded there are no favourites to show.
                for (Artist artist : mAllArtist == null ? Collections.<Artist>emptyList() : mAllArtist) {
                    if (FavoritesModel.containsItem(getContext(), Long.toString(artist.getId()))) {
                        favorArtists.add(artist);
                    }
                }
                return LineupFavorFragment.newInstance(favorArtists);
            } else {
                // Position n is the n-th stage in mCurrentStages; its artists come from
                // mCurrentDate's group.
                Stage stage = mCurrentStages.get(position);
                ArrayList<Artist> artists = mData.get(mCurrentDate).get(stage);
                return StageFragment.newInstance(stage.name, artists);
            }
        }

        @Override
        public Parcelable saveState() {
            // Returning null keeps no page state, so after a restore the pages are recreated from
            // the current data.
            return null;
        }

        @Override
        public int getCount() {
            if (mTabLayout.getSelectedTabPosition() != 0) {
                // The favourites tab has a single page.
                return 1;
            }
            return mCurrentStages.size();
        }
    }

    /**
     * Key for a stage within one day: equality and hash use only the name, while ordering uses
     * orderNum first and name second.
     */
    static class Stage implements Comparable<Stage> {
        public String name;
        public int orderNum;

        public Stage(String name, int orderNum) {
            this.name = name;
            this.orderNum = orderNum;
        }

        @Override
        public boolean equals(Object o) {
            // Compares names only; orderNum plays no part, in line with hashCode.
            return name.equals(((Stage) o).name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public int compareTo(@NonNull Stage another) {
            // For example, ("Tent", 1) sorts before ("Arena", 2); with equal order numbers,
            // "Arena" comes before "Tent".
            return orderNum == another.orderNum ? name.compareTo(another.name) : (orderNum < another.orderNum ? -1 : 1);
        }
    }
}
