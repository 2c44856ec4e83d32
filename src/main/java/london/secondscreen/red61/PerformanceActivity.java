/*
 * Shows one performance of an event and lets the user set how many tickets of each price row sit
 * in a stored basket. onCreate starts three independent requests, for the event title, the
 * performance title and time, and the prices; when prices arrive, showPrices builds the Row list
 * and fills quantities from any stored basket. A tap on plus or minus goes through onClick to
 * setTickets, which creates a basket first if none is stored and then sends the new absolute
 * quantity. mCall holds the basket request in flight, and setTickets starts nothing while it is
 * set; a row's number changes only after the server accepts it.
 */
package london.secondscreen.red61;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import london.secondscreen.BaseActivity;
import london.secondscreen.R;
import london.secondscreen.UILApplication;
import london.secondscreen.dialogs.ErrorDialog;
import london.secondscreen.red61.client.CreateBasketResponse;
import london.secondscreen.red61.client.IRed61Api;
import london.secondscreen.red61.client.TicketsRequest;
import london.secondscreen.red61.client.ViaApiEvent;
import london.secondscreen.red61.client.ViaApiPerformance;
import london.secondscreen.red61.client.ViaApiPerformancePrice;
import london.secondscreen.red61.client.ViaApiPerformancePrices;
import london.secondscreen.red61.client.ViaApiPriceConcession;
import london.secondscreen.red61.client.ViaApiProductDetails;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.ServerException;

import retrofit2.Call;

/**
 * One performance of an event with its prices: a row for each concession of each price band,
 * whose buttons set that row's ticket quantity in the basket. The basket's session id is kept in
 * the preference red61_sessionId; a basket is created when none is stored.
 */
public class PerformanceActivity extends BaseActivity implements View.OnClickListener {

    private IRed61Api mRed61Api;
    /**
     * The basket request in flight. While it is set, taps on the rows are ignored.
     */
    private Call mCall;
    /**
     * Read from the "performanceId" extra; it is used to request the prices, to match basket items
     * to this screen and to fill every TicketsRequest.
     */
    private String mPerformanceId;
    private LinearLayout mPricesView;
    /**
     * Every row shown, in display order; used to match basket items and to reset all quantities
     * when the basket expires.
     */
    private final List<Row> mRows = new ArrayList<>();

    /**
     * One concession of one price band and its quantity in the basket.
     */
    private static class Row {
        /**
         * priceBandId and concessionId together identify the row, both when matching basket
         * products and when building a TicketsRequest.
         */
        int priceBandId;
        int concessionId;
        /**
         * The last quantity the server reported or accepted; onClick derives the next quantity
         * from it.
         */
        int quantity;
        TextView quantityView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red61_activity_performance);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mFinishOnUp = true;

        // The API is built from the application's shared REST adapter.
        mRed61Api = UILApplication.getRestAdapter(this).create(IRed61Api.class);
        mPerformanceId = getIntent().getStringExtra("performanceId");
        mPricesView = (LinearLayout) findViewById(R.id.prices);

        // These three requests are not ordered against each other: each fills its own view, so
        // they may arrive in any order.
        mRed61Api.event(getIntent().getStringExtra("eventId")).enqueue(new CallbackHandler<ViaApiEvent>(this) {
            @Override
            public void onSuccess(ViaApiEvent event) {
                setTitle(event.getTitle());
            }

            @Override
            public void onFailure(Throwable t) {
                showError(t);
            }
        });
        mRed61Api.performance(mPerformanceId).enqueue(new CallbackHandler<ViaApiPerformance>(this) {
            @Override
            public void onSuccess(ViaApiPerformance performance) {
                ((TextView) findViewById(R.id.title)).setText(performance.getTitle());
                // Server datetimes are GMT; they show in the device's zone, as in the list.
                TextView dateView = (TextView) findViewById(R.id.description);
                try {
                    // The server text is parsed as GMT and shown in the device's zone and locale,
                    // so a time ending 19:30:00 shows as 20:30 on a device one hour ahead of GMT.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
                    format.setTimeZone(TimeZone.getTimeZone("GMT"));
                    dateView.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,
                            Locale.getDefault()).format(format.parse(performance.getDatetime())));
                } catch (Exception e) {
                    // Any exception while parsing or formatting, for example text in another
                    // pattern, leaves the raw server text on screen.
                    dateView.setText(performance.getDatetime());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                showError(t);
            }
        });
        mRed61Api.prices(mPerformanceId).enqueue(new CallbackHandler<ViaApiPerformancePrices>(this) {
            @Override
            public void onSuccess(ViaApiPerformancePrices prices) {
                showPrices(prices);
            }

            @Override
            public void onFailure(Throwable t) {
                showError(t);
            }
        });
    }

    /**
     * Inflates one row per concession of each price band, so two bands with three concessions each
     * give six rows. Both buttons of a row carry the same Row as their tag, which is how onClick
     * finds the row.
     */
    private void showPrices(ViaApiPerformancePrices prices) {
        for (ViaApiPerformancePrice price : prices.getPrices()) {
            for (ViaApiPriceConcession concession : price.getConcessions()) {
                View view = getLayoutInflater().inflate(R.layout.red61_price_item_row, mPricesView, false);
                Row row = new Row();
                row.priceBandId = price.getPricebandid();
                row.concessionId = concession.getConcessionid();
                row.quantityView = (TextView) view.findViewById(R.id.quantity);
                ((TextView) view.findViewById(R.id.title)).setText(
                        price.getDescription() + ", " + concession.getTitle());
                ((TextView) view.findViewById(R.id.price)).setText("£" + concession.getConcPrice());
                view.findViewById(R.id.minus).setTag(row);
                view.findViewById(R.id.minus).setOnClickListener(this);
                view.findViewById(R.id.plus).setTag(row);
                view.findViewById(R.id.plus).setOnClickListener(this);
                // Every row starts at zero until the stored basket, if any, reports its
                // quantities.
                showQuantity(row, 0);
                mRows.add(row);
                mPricesView.addView(view);
            }
        }

        // Tickets of this performance already in a stored basket show on their rows.
        final String sessionId = getDefaultPreferences().getString("red61_sessionId", null);
        // With no stored basket there is nothing to show, and every row stays at zero.
        if (sessionId == null) {
            return;
        }
        // Setting mCall blocks taps until the basket contents arrive; otherwise a tap would count
        // from zero and overwrite the quantity already in the basket.
        mCall = mRed61Api.getBasketItems(sessionId);
        mCall.enqueue(new CallbackHandler<List<ViaApiProductDetails>>(this) {
            @Override
            public void onSuccess(List<ViaApiProductDetails> products) {
                mCall = null;
                // A product counts only if its performance, band and concession all match a row,
                // so tickets for other performances in the same basket are skipped.
                for (ViaApiProductDetails product : products) {
                    for (Row row : mRows) {
                        if (mPerformanceId.equals(product.getPerformanceid())
                                && row.priceBandId == product.getPricebandid()
                                && row.concessionId == product.getConcessionid()) {
                            showQuantity(row, product.getQuantity());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Clearing mCall lets taps work again even though the basket contents could not be
                // loaded.
                mCall = null;
                showError(t);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Row row = (Row) v.getTag();
        // For example, a row at 2 goes to 3 on plus and 1 on minus; at 0, minus gives -1, which is
        // dropped.
        int quantity = row.quantity + (v.getId() == R.id.plus ? 1 : -1);
        if (quantity >= 0) {
            setTickets(row, quantity);
        }
    }

    /**
     * Sets the row's quantity in the stored basket, creating the basket first when none is stored.
     */
    private void setTickets(final Row row, final int quantity) {
        // A tap made while a request is in flight is lost rather than queued; because row.quantity
        // has not changed yet, quick repeated taps do not stack up.
        if (mCall != null) {
            return;
        }
        final String sessionId = getDefaultPreferences().getString("red61_sessionId", null);
        if (sessionId == null) {
            mCall = mRed61Api.createBasket();
            mCall.enqueue(new CallbackHandler<CreateBasketResponse>(this) {
                @Override
                public void onSuccess(CreateBasketResponse basket) {
                    mCall = null;
                    // The new session id is stored before the retry, so the recursive call finds
                    // it and goes straight to setting the tickets.
                    getDefaultPreferences().edit().putString("red61_sessionId", basket.sessionId).apply();
                    setTickets(row, quantity);
                }

                @Override
                public void onFailure(Throwable t) {
                    mCall = null;
                    showError(t);
                }
            });
            return;
        }

        TicketsRequest request = new TicketsRequest();
        request.priceBandId = row.priceBandId;
        request.concessionId = row.concessionId;
        // The quantity is the absolute count for this row, not a change from the current count.
        request.quantity = quantity;
        request.performanceId = mPerformanceId;
        mCall = mRed61Api.setTickets(sessionId, request);
        mCall.enqueue(new CallbackHandler<Object>(this) {
            @Override
            public void onSuccess(Object basket) {
                mCall = null;
                // The row changes only after success, so a failed request leaves the previous
                // number on screen.
                showQuantity(row, quantity);
            }

            @Override
            public void onFailure(Throwable t) {
                mCall = null;
                // An expired basket is forgotten, with its tickets; the next tap creates a new one.
                if (t != null && "Basket Expired".equals(t.getMessage())) {
                    getDefaultPreferences().edit().remove("red61_sessionId").apply();
                    // Every row goes back to zero, since all the tickets were in the forgotten
                    // basket.
                    for (Row each : mRows) {
                        showQuantity(each, 0);
                    }
                }
                showError(t);
            }
        });
    }

    private void showQuantity(Row row, int quantity) {
        // The only place row.quantity is written, which keeps the number and its view in step.
        row.quantity = quantity;
        row.quantityView.setText(String.valueOf(quantity));
    }

    /**
     * The preferences that PerformancesActivity, BasketActivity and PaymentActivity read.
     */
    private SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    private void showError(Throwable t) {
        // A reply can arrive after the activity is destroyed; no dialog is shown then.
        if (isDestroyed()) {
            return;
        }
        // A ServerException carries the server's own message; any other failure is reported as a
        // connection problem.
        ErrorDialog.showErrorMessage(this, getString(R.string.something_wrong),
                t instanceof ServerException ? t.getMessage() : getString(R.string.internet_connection));
    }
}
