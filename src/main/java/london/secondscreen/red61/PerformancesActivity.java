/*
 * Lists the ticketing API's performances and overlays what is already in the user's basket. Each
 * time the activity resumes, or on pull-to-refresh, load fetches events and then all performances,
 * and pairs each event with one performance. If a basket session id is stored, it then calls
 * loadBasket for the basket products. The single mCall field holds whichever request is in flight:
 * it blocks a second chain from starting and is what onDestroy cancels. The adapter shares mItems
 * and mProducts, so they are refilled in place and followed by notifyDataSetChanged.
 */
package london.secondscreen.red61;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import london.secondscreen.BaseActivity;
import london.secondscreen.DividerItemDecoration;
import london.secondscreen.R;
import london.secondscreen.UILApplication;
import london.secondscreen.dialogs.ErrorDialog;
import london.secondscreen.red61.client.IRed61Api;
import london.secondscreen.red61.client.PerformancesRequest;
import london.secondscreen.red61.client.ViaApiEvent;
import london.secondscreen.red61.client.ViaApiPerformance;
import london.secondscreen.red61.client.ViaApiProductDetails;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.ServerException;

import retrofit2.Call;

public class PerformancesActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, PerformancesAdapter.OnItemClickListener {

    private IRed61Api mRed61Api;
    /**
     * Request in flight, or null when idle; it is replaced by the performances call when events
     * succeed and reset to null on every other completion path, so load and loadBasket stay
     * blocked only while a request is running.
     */
    private Call mCall;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private PerformancesAdapter mAdapter;
    /**
     * Typed as Object because the adapter renders String entries as title rows and Item entries as
     * performance rows; this activity only ever adds Item entries.
     */
    private List<Object> mItems;
    /**
     * Basket products for the stored session; stays empty when there is no session.
     */
    private List<ViaApiProductDetails> mProducts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red61_activity_performances);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupActionBar();

        mRed61Api = UILApplication.getRestAdapter(this).create(IRed61Api.class);
        mItems = new ArrayList<>();
        mProducts = new ArrayList<>();

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets these same list instances, so later clear and add calls on them change
        // what it shows without building a new adapter.
        mAdapter = new PerformancesAdapter(this, mItems, mProducts, this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this,
                R.drawable.hor_divider));

        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refetches the list and basket totals each time the
        // activity returns to the foreground.
        load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the pending request. The failure handlers ignore the resulting
        // "Canceled" message.
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.red61_basket, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.basket) {
            Intent intent = new Intent(this, BasketActivity.class);
            // If a BasketActivity is already in the task, the activities above it are finished and
            // it is brought forward instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The back arrow shows unless the caller passed showBackButton=false; a missing extra
            // counts as true.
            actionBar.setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("showBackButton", true));
        }
    }

    /**
     * Sends the events request, then the performances request from its success callback, and
     * possibly loadBasket after that, so at most one request of the chain is pending at a time.
     */
    public void load() {
        if (mCall != null) {
            return;
        }
        // Set by hand because a programmatic load, as from onResume, does not start the spinner.
        mSwipeRefreshLayout.setRefreshing(true);
        mCall = mRed61Api.events();
        mCall.enqueue(new CallbackHandler<List<ViaApiEvent>>(this) {
            @Override
            public void onSuccess(final List<ViaApiEvent> events) {
                mCall = mRed61Api.performances(new PerformancesRequest(null));
                mCall.enqueue(new CallbackHandler<List<ViaApiPerformance>>(PerformancesActivity.this) {
                    @Override
                    public void onSuccess(List<ViaApiPerformance> performances) {
                        // Must be cleared before loadBasket is called below, because loadBasket
                        // returns at once while mCall is set.
                        mCall = null;
                        mItems.clear();
                        // Keeps the events' order and takes the first performance whose event id
                        // matches; events with no performance are dropped and further performances
                        // of the same event ignored, e.g. events A, B with performances A1, A2, C1
                        // give one row, A with A1.
                        for (ViaApiEvent event : events) {
                            for (ViaApiPerformance performance : performances) {
                                if (event.getId().equals(performance.getEventid())) {
                                    mItems.add(new Item(event, performance));
                                    break;
                                }
                            }
                        }
                        String sessionId = PreferenceManager.getDefaultSharedPreferences(
                                PerformancesActivity.this).getString("red61_sessionId", null);
                        // Without a session the basket is treated as empty and the spinner stops
                        // here; with one, loadBasket stops it when it completes.
                        if (sessionId != null) {
                            loadBasket(sessionId);
                        } else {
                            mProducts.clear();
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // Notified now so rows appear before the basket totals arrive; loadBasket
                        // notifies again when they do.
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Reset before the cancellation check so the guard never stays set after a
                        // failure.
                        mCall = null;
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (t != null && t.getMessage() != null && t.getMessage().equals("Canceled")) {
                            return;
                        }
                        // A ServerException's own message is shown; any other error, including a
                        // null throwable, is reported as a connection problem.
                        if (t instanceof ServerException) {
                            ErrorDialog.showErrorMessage(PerformancesActivity.this,
                                    getString(R.string.something_wrong), t.getMessage());
                        } else {
                            ErrorDialog.showErrorMessage(PerformancesActivity.this,
                                    getString(R.string.something_wrong),
                                    getString(R.string.internet_connection));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable t) {
                // An events failure ends the chain here, so performances are never requested.
                mCall = null;
                mSwipeRefreshLayout.setRefreshing(false);
                if (t != null && t.getMessage() != null && t.getMessage().equals("Canceled")) {
                    return;
                }
                if (t instanceof ServerException) {
                    ErrorDialog.showErrorMessage(PerformancesActivity.this,
                            getString(R.string.something_wrong), t.getMessage());
                } else {
                    ErrorDialog.showErrorMessage(PerformancesActivity.this,
                            getString(R.string.something_wrong),
                            getString(R.string.internet_connection));
                }
            }
        });
    }

    /**
     * Fetches the basket products for the given session and stores them for the adapter's per-row
     * totals; it does nothing while another request is pending.
     */
    public void loadBasket(String sessionId) {
        if (mCall != null) {
            return;
        }
        mSwipeRefreshLayout.setRefreshing(true);
        mCall = mRed61Api.getBasketItems(sessionId);
        mCall.enqueue(new CallbackHandler<List<ViaApiProductDetails>>(PerformancesActivity.this) {
            @Override
            public void onSuccess(List<ViaApiProductDetails> productList) {
                mCall = null;
                mSwipeRefreshLayout.setRefreshing(false);
                mProducts.clear();
                // Contents are replaced, not merged, so products removed from the basket disappear
                // from the totals.
                mProducts.addAll(productList);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable t) {
                mCall = null;
                mSwipeRefreshLayout.setRefreshing(false);
                if (t != null && t.getMessage() != null && t.getMessage().equals("Canceled")) {
                    return;
                }
                // An expired basket is handled quietly: the stored session id is removed, so the
                // next load skips the basket request, and the totals are cleared without showing a
                // dialog.
                if (t != null && t.getMessage() != null && t.getMessage().equals("Basket Expired")) {
                    PreferenceManager.getDefaultSharedPreferences(
                            PerformancesActivity.this).edit().remove("red61_sessionId").apply();
                    mProducts.clear();
                    mAdapter.notifyDataSetChanged();
                } else if (t instanceof ServerException) {
                    ErrorDialog.showErrorMessage(PerformancesActivity.this,
                            getString(R.string.something_wrong), t.getMessage());
                } else {
                    ErrorDialog.showErrorMessage(PerformancesActivity.this,
                            getString(R.string.something_wrong),
                            getString(R.string.internet_connection));
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        load();
    }

    @Override
    public void onItemClicked(int position) {
        // The cast holds because load only puts Item entries into mItems.
        final Item item = (Item) mItems.get(position);
        Intent intent = new Intent(this, PerformanceActivity.class);
        intent.putExtra("eventId", item.event.getId());
        intent.putExtra("performanceId", item.performance.getId());
        startActivity(intent);
    }
}
