/*
 * Shows the basket: on resume it fetches events, then performances, then, if a session id is
 * stored in default shared preferences, that session's basket items, and builds list rows from
 * them. One field, mCall, holds whichever request is in flight, and load, loadBasket and pay
 * return at once while it is set. Rows pair an event with a performance, and events related to
 * basket events follow under a text header. Paying requests a checkout and opens PaymentActivity
 * with the returned URL. A successful result shows a dialog and empties the list.
 */
package london.secondscreen.red61;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import london.secondscreen.BaseActivity;
import london.secondscreen.DividerItemDecoration;
import london.secondscreen.R;
import london.secondscreen.UILApplication;
import london.secondscreen.dialogs.ErrorDialog;
import london.secondscreen.red61.client.CheckoutRequest;
import london.secondscreen.red61.client.CheckoutResponse;
import london.secondscreen.red61.client.IRed61Api;
import london.secondscreen.red61.client.PerformancesRequest;
import london.secondscreen.red61.client.ViaApiEvent;
import london.secondscreen.red61.client.ViaApiListElement;
import london.secondscreen.red61.client.ViaApiPerformance;
import london.secondscreen.red61.client.ViaApiProductDetails;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.ServerException;

import retrofit2.Call;

public class BasketActivity extends BaseActivity implements PerformancesAdapter.OnItemClickListener {

    /**
     * Request code for PaymentActivity, matched in onActivityResult so that only that activity's
     * result can clear the basket.
     */
    static final int PAYMENT_RESULT = 1;

    private IRed61Api mRed61Api;
    /**
     * The request in flight, or null. Each success and failure callback sets it back to null, and
     * load, loadBasket and pay do not start a second request while it is set.
     */
    private Call mCall;

    private View mContainerView;

    private ProgressBar mProgressBar;

    private RecyclerView mRecyclerView;

    private PerformancesAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Adapter rows: Item objects, plus one String header before any related events. The list is
     * cleared and refilled in place and never reassigned, so the instance passed to the adapter in
     * onCreate is the one that changes. Each change is followed by notifyDataSetChanged.
     */
    private List<Object> mItems;

    /**
     * Basket contents from the last successful loadBasket, kept in place for the adapter like
     * mItems.
     */
    private List<ViaApiProductDetails> mProducts;
    /**
     * These stay null until load first succeeds. loadBasket walks both lists, so it has to run
     * after load has filled them.
     */
    private List<ViaApiEvent> mEvents;
    private List<ViaApiPerformance> mPerformances;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red61_activity_basket);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupActionBar();


        mRed61Api = UILApplication.getRestAdapter(this).create(IRed61Api.class);

        mItems = new ArrayList<Object>();
        mProducts = new ArrayList<ViaApiProductDetails>();

        mContainerView = findViewById(R.id.container);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.GONE);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(false);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new PerformancesAdapter(this, mItems, mProducts, this);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.hor_divider));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // load runs on every resume, including the return from PaymentActivity, so the list is
        // rebuilt against whatever session id is stored at that moment. It does nothing if a
        // request is still running.
        load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels whichever request is still running when the activity is destroyed. The load and
        // loadBasket failure callbacks skip their dialog for a failure whose message is Canceled.
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        // Show the Up button in the action bar.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // The showBackButton extra hides the Up arrow when false; without the extra the arrow
            // shows.
            ab.setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("showBackButton", true));
        }
    }

    public void pay(View view) {
        // Nothing is sent while another request runs or when the list has no rows.
        if (mCall != null || mItems.size() == 0)
            return;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        String sessionId = sp.getString("red61_sessionId", null);

        CheckoutRequest request = new CheckoutRequest();
        request.deliveryOption = 4;
        request.sessionId = sessionId;

        // Hides the list behind the progress bar until the checkout answers.
        showProgress(true);

        mCall = mRed61Api.checkout(request);
        mCall.enqueue(new CallbackHandler<CheckoutResponse>(this) {
            @Override
            public void onSuccess(CheckoutResponse response) {
                // Cleared first so that a later pay or load can start once this response is
                // handled.
                mCall = null;

                showProgress(false);

                Intent intent = new Intent(BasketActivity.this, PaymentActivity.class);
                intent.putExtra("url", response.paymentUrl);
                intent.putExtra("title", getString(R.string.title_red61_tickets));
                // Started for a result so that onActivityResult learns whether PaymentActivity
                // reached its confirmation URL.
                startActivityForResult(intent, PAYMENT_RESULT);
            }

            @Override
            public void onFailure(Throwable t) {
                mCall = null;

                showProgress(false);

                // A ServerException's message is shown to the user as it is; any other failure is
                // reported as a connection problem.
                if (t instanceof ServerException) {
                    ErrorDialog.showErrorMessage(BasketActivity.this, getString(R.string.something_wrong), t.getMessage());
                } else {
                    ErrorDialog.showErrorMessage(BasketActivity.this, getString(R.string.something_wrong), getString(R.string.internet_connection));
                }
            }
        });
    }

    @Override
    public void onItemClicked(int position) {
        // position indexes mItems directly, so the adapter's positions must match that list.
        Object object = mItems.get(position);

        // The related-events header row is a String and opens nothing.
        if (object instanceof Item) {
            Item item = (Item) object;

            Intent intent = new Intent(this, PerformanceActivity.class);
            intent.putExtra("eventId", item.event.getId());
            intent.putExtra("performanceId", item.performance.getId());
            startActivity(intent);
        }
    }

    public void showProgress(final boolean show) {
        // Swaps the list container and the progress bar: true hides the container and shows the
        // bar, false does the reverse. Each view gets its visibility at once, then fades its alpha
        // over the system short animation time and sets the same visibility again when the fade
        // ends.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mContainerView.setVisibility(show ? View.GONE : View.VISIBLE);
        mContainerView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mContainerView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressBar.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void load() {
        if (mCall != null)
            return;

        showProgress(true);

        mCall = mRed61Api.events();

        mCall.enqueue(new CallbackHandler<List<ViaApiEvent>>(this) {
            @Override
            public void onSuccess(final List<ViaApiEvent> events) {

                // mCall is replaced here, not cleared, so the guard stays held from the events
                // request through the performances request. The performances request starts only
                // after events arrive.
                mCall = mRed61Api.performances(new PerformancesRequest(null));
                mCall.enqueue(new CallbackHandler<List<ViaApiPerformance>>(BasketActivity.this) {
                    @Override
                    public void onSuccess(List<ViaApiPerformance> performances) {
                        // Cleared before loadBasket is called, because loadBasket would otherwise
                        // return at once on its own mCall check.
                        mCall = null;

                        mEvents = events;
                        mPerformances = performances;

                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BasketActivity.this);

                        String sessionId = sp.getString("red61_sessionId", null);

                        // Without a stored session the spinner is hidden here and the rows are
                        // left as they were. With a session, loadBasket hides the spinner when the
                        // basket answers.
                        if (sessionId != null) {
                            loadBasket(sessionId);
                        } else {
                            showProgress(false);
                        }

                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        mCall = null;

                        showProgress(false);

                        // A failure whose message is exactly Canceled ends quietly, with no
                        // dialog.
                        if (t != null && t.getMessage() != null && t.getMessage().equals("Canceled"))
                            return;

                        if (t instanceof ServerException) {
                            ErrorDialog.showErrorMessage(BasketActivity.this, getString(R.string.something_wrong), t.getMessage());
                        } else {
                            ErrorDialog.showErrorMessage(BasketActivity.this, getString(R.string.something_wrong), getString(R.string.internet_connection));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable t) {
                mCall = null;

                showProgress(false);

                if (t != null && t.getMessage() != null && t.getMessage().equals("Canceled"))
                    return;

                if (t instanceof ServerException) {
                    ErrorDialog.showErrorMessage(BasketActivity.this, getString(R.string.something_wrong), t.getMessage());
                } else {
                    ErrorDialog.showErrorMessage(BasketActivity.this, getString(R.string.something_wrong), getString(R.string.internet_connection));
                }
            }
        });
    }

    public void loadBasket(final String sessionId) {
        if (mCall != null)
            return;

        showProgress(true);

        mCall = mRed61Api.getBasketItems(sessionId);
        mCall.enqueue(new CallbackHandler<List<ViaApiProductDetails>>(this) {
            @Override
            public void onSuccess(List<ViaApiProductDetails> products) {
                mCall = null;

                showProgress(false);

                mProducts.clear();
                mProducts.addAll(products);

                // Rows follow mEvents order. Each event adds one row, with its first performance
                // in mPerformances that the basket holds.
                mItems.clear();
                // Example: events [A, B], performances A1, A2, B1 in that order, and basket
                // products for A2 and B1. A's first performance that the basket holds is A2, so
                // the rows are (A, A2) then (B, B1). An event with no performance in the basket
                // adds no row.
                for (ViaApiEvent event: mEvents) {
                    performances:
                    for (ViaApiPerformance performance: mPerformances) {
                        if (event.getId().equals(performance.getEventid())) {
                            for (ViaApiProductDetails product: mProducts) {
                                if (performance.getId().equals(product.getPerformanceid())) {
                                    mItems.add(new Item(event, performance));
                                    // The labelled break ends the scan of this event's
                                    // performances, not just the product loop.
                                    break performances;
                                }
                            }
                        }
                    }
                }

                // Related rows are gathered in a separate list and appended after the loop,
                // because adding to mItems while iterating it would throw
                // ConcurrentModificationException.
                List<Object> relatedItems = new ArrayList<Object>();
                for (Object o: mItems) {
                    if (!(o instanceof Item))
                        continue;

                    Item item = (Item) o;

                    if (item.event.getRelatedEvents() == null || item.event.getRelatedEvents().isEmpty())
                        continue;

                    // Each related id found in mEvents adds that event with its first performance
                    // in mPerformances, whether or not the basket holds it. A related event with
                    // no performance adds nothing. An event related to two basket events is added
                    // twice.
                    for (ViaApiListElement event: item.event.getRelatedEvents()) {
                        for (ViaApiEvent relatedEvent: mEvents) {
                            if (relatedEvent.getId().equals(event.getId())) {
                                for (ViaApiPerformance performance: mPerformances) {
                                    if (relatedEvent.getId().equals(performance.getEventid())) {
                                        relatedItems.add(new Item(relatedEvent, performance));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // The header goes in only when at least one related row exists, so no empty
                // section is shown.
                if (!relatedItems.isEmpty()) {
                    mItems.add("Related events");
                    mItems.addAll(relatedItems);
                }

                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable t) {
                mCall = null;

                showProgress(false);

                if (t != null && t.getMessage() != null && t.getMessage().equals("Canceled"))
                    return;

                // An expired basket drops the stored session id, so the next load skips the basket
                // request, and its rows, so nothing is left to pay.
                if (t != null && t.getMessage() != null && t.getMessage().equals("Basket Expired")) {
                    PreferenceManager.getDefaultSharedPreferences(BasketActivity.this).edit().remove("red61_sessionId").apply();

                    // The rows and products are cleared here as well, so the list empties now
                    // rather than on the next resume.
                    mItems.clear();
                    mProducts.clear();
                    mAdapter.notifyDataSetChanged();
                } else if (t instanceof ServerException) {
                    ErrorDialog.showErrorMessage(BasketActivity.this, getString(R.string.something_wrong), t.getMessage());
                } else {
                    ErrorDialog.showErrorMessage(BasketActivity.this, getString(R.string.something_wrong), getString(R.string.internet_connection));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or abandoned payment changes nothing, and the basket rows stay.
        if (resultCode == RESULT_OK && requestCode == PAYMENT_RESULT) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Payment");
            builder.setMessage("Payment successful");
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();

            // PaymentActivity has already removed the session id on confirmation. So the load that
            // follows on resume fetches no basket, and the list stays empty.
            mItems.clear();
            mProducts.clear();
            mAdapter.notifyDataSetChanged();
        }
    }
}
