/*
 * Drives the ticket screens through Robolectric against the ticket API that the app reaches
 * through UILApplication.getRestAdapter. Each test first calls Screens.start and Screens.signIn.
 * It then builds each next activity from the intent that the screen before it started, and waits
 * with await for results that arrive later on the main looper. The basket is known only by a
 * session id kept under "red61_sessionId" in the default shared preferences, which the tests seed,
 * replace or read back. Payment runs in a web view whose client either loads a URL in place or
 * finishes the payment screen with a result that the test hands back to the basket.
 */
package london.secondscreen;

import static london.secondscreen.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import london.secondscreen.red61.BasketActivity;
import london.secondscreen.red61.PaymentActivity;
import london.secondscreen.red61.PerformanceActivity;
import london.secondscreen.red61.PerformancesActivity;
import london.secondscreen.red61.client.IRed61Api;
import london.secondscreen.red61.client.PerformancesRequest;
import london.secondscreen.red61.client.TicketsRequest;
import london.secondscreen.red61.client.ViaApiPerformance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

    /**
     * RecyclerView gives a null view holder for a row that is not laid out yet, so this throws
     * NullPointerException unless the caller has first awaited a holder at that position.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** The quantity on the VIP, full price row, the third of the performance's prices. */
    private static String vipQuantity(PerformanceActivity performance) {
        LinearLayout prices = performance.findViewById(R.id.prices);
        // Gives null while fewer than three price rows exist, so an await written as
        // "0".equals(...) stays false during loading instead of throwing; calling equals on the
        // result directly is fine only once the rows are there.
        return prices.getChildCount() < 3 ? null
                : ((TextView) prices.getChildAt(2).findViewById(R.id.quantity)).getText().toString();
    }

    @Test
    public void twoTicketsGoIntoTheBasketAndArePaidFor() throws Exception {
        Screens.start();
        Screens.signIn("alice");
        // The controller is kept so the list can later be paused and resumed; setup() runs create,
        // start and resume in one go.
        ActivityController<PerformancesActivity> performancesController =
                Robolectric.buildActivity(PerformancesActivity.class).setup();
        PerformancesActivity performances = performancesController.get();
        RecyclerView performanceList = performances.findViewById(R.id.recycler_view);
        await(() -> performanceList.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Jazz Night", text(performanceList, 0, R.id.title));
        // Robolectric records the intent of a started activity but does not launch it, so the test
        // builds the performance screen itself from getNextStartedActivity.
        performanceList.findViewHolderForAdapterPosition(0).itemView.performClick();

        // Two taps on VIP, full price put two tickets in a new basket.
        PerformanceActivity performance = Robolectric.buildActivity(PerformanceActivity.class,
                shadowOf(performances).getNextStartedActivity()).setup().get();
        // A quantity of "0" on the VIP row means the prices have loaded for a basket that does not
        // yet hold any tickets.
        await(() -> "0".equals(vipQuantity(performance)) && "Jazz Night".contentEquals(performance.getTitle()));
        View vip = ((LinearLayout) performance.findViewById(R.id.prices)).getChildAt(2);
        assertEquals("VIP, Full price", ((TextView) vip.findViewById(R.id.title)).getText().toString());
        vip.findViewById(R.id.plus).performClick();
        // Waiting for "1" before the second tap makes the final "2" the result of two separate
        // updates rather than one.
        await(() -> vipQuantity(performance).equals("1"));
        vip.findViewById(R.id.plus).performClick();
        await(() -> vipQuantity(performance).equals("2"));

        // Back in the list the row counts them; its menu opens the basket.
        performancesController.pause().resume();
        await(() -> text(performanceList, 0, R.id.quantity).equals("2 tic."));
        // Two VIP full-price tickets at £45.00 each give the row total of £90.00.
        assertEquals("£90.00", text(performanceList, 0, R.id.price));
        // The basket menu item starts the basket screen, which is built from the recorded intent
        // in the same way.
        shadowOf(performances).clickMenuItem(R.id.basket);
        BasketActivity basket = Robolectric.buildActivity(BasketActivity.class,
                shadowOf(performances).getNextStartedActivity()).setup().get();
        RecyclerView basketList = basket.findViewById(R.id.recycler_view);
        await(() -> basketList.findViewHolderForAdapterPosition(0) != null);
        assertEquals("2 tic.", text(basketList, 0, R.id.quantity));

        // Opened again from the basket, the performance shows the tickets it holds.
        basketList.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The await for "2" shows that the performance screen takes its quantities from the
        // basket, not only from taps made on it.
        PerformanceActivity again = Robolectric.buildActivity(PerformanceActivity.class,
                shadowOf(basket).getNextStartedActivity()).setup().get();
        await(() -> "2".equals(vipQuantity(again)));

        // Checkout opens the payment page; its pay link is the app's confirmation URL.
        basket.pay(null);
        // peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity call
        // on the next line still gets it; the intent appears only after pay has done its work.
        await(() -> shadowOf(basket).peekNextStartedActivity() != null);
        Intent request = shadowOf(basket).getNextStartedActivity();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, request).setup().get();
        WebView web = payment.findViewById(R.id.web);
        String page;
        // Robolectric's web view renders nothing, so the page's HTML is fetched directly from the
        // last URL the payment screen loaded.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Passing the page as the message shows the whole HTML if the amount is missing.
        assertTrue(page, page.contains("Pay &pound;90.00"));
        // The payment provider's own pages and redirects load in the payment screen.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://secondscreen.example/secure"));
        // Takes the href of the element with id "pay" out of the HTML.
        Matcher pay = Pattern.compile("id=\"pay\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(pay.find());
        // Handing the pay link to the client finishes the payment screen with RESULT_OK and clears
        // the stored session id, as the next three asserts check.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pay.group(1));
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        assertNull(PreferenceManager.getDefaultSharedPreferences(basket).getString("red61_sessionId", null));

        // Robolectric does not route activity results, so the result is delivered to the basket by
        // hand; the basket then shows the success dialog.
        shadowOf(basket).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertEquals("Payment successful", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void leavingTheListWhileItLoadsShowsNoError() throws Exception {
        Screens.start();
        Screens.signIn("alice");
        // Left while the events load.
        Robolectric.buildActivity(PerformancesActivity.class).create().start().resume().pause().stop().destroy();
        Screens.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Left while the basket loads.
        String sessionId = UILApplication.getRestAdapter(Screens.context()).create(IRed61Api.class)
                .createBasket().execute().body().sessionId;
        PreferenceManager.getDefaultSharedPreferences(Screens.context()).edit().putString("red61_sessionId", sessionId).apply();
        ActivityController<PerformancesActivity> controller = Robolectric.buildActivity(PerformancesActivity.class).setup();
        SwipeRefreshLayout refresh = controller.get().findViewById(R.id.refresh);
        // Waiting for the first load to end leaves loadBasket as the only request in flight when
        // the activity is torn down.
        await(() -> !refresh.isRefreshing());
        controller.get().loadBasket(sessionId);
        controller.pause().stop().destroy();
        Screens.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A new basket holding one full-price standard ticket for the second performance listed, Jazz Night's second. */
    private static String basketWithATicket() throws IOException {
        IRed61Api red61 = UILApplication.getRestAdapter(Screens.context()).create(IRed61Api.class);
        String sessionId = red61.createBasket().execute().body().sessionId;
        // get(1) takes the second entry, so the API must list at least two performances.
        ViaApiPerformance show = red61.performances(new PerformancesRequest(null)).execute().body().get(1);
        TicketsRequest tickets = new TicketsRequest();
        tickets.performanceId = show.getId();
        tickets.priceBandId = 1;
        tickets.concessionId = 11;
        tickets.quantity = 1;
        // The result of setTickets is not checked; because the call is synchronous, the ticket is
        // in the basket before the id is returned.
        red61.setTickets(sessionId, tickets).execute();
        return sessionId;
    }

    @Test
    public void anExpiredBasketIsForgottenQuietly() throws Exception {
        Screens.start();
        Screens.signIn("alice");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Screens.context());
        // The app is expected to drop an id the API no longer accepts, and the await on null shows
        // that it did.
        preferences.edit().putString("red61_sessionId", "expired").apply();
        PerformancesActivity performances = Robolectric.buildActivity(PerformancesActivity.class).setup().get();
        RecyclerView performanceList = performances.findViewById(R.id.recycler_view);
        await(() -> preferences.getString("red61_sessionId", null) == null);
        await(() -> performanceList.findViewHolderForAdapterPosition(0) != null);

        // The basket's rows go when it expires, and nothing is left to pay.
        preferences.edit().putString("red61_sessionId", basketWithATicket()).apply();
        ActivityController<BasketActivity> basket = Robolectric.buildActivity(BasketActivity.class).setup();
        RecyclerView basketList = basket.get().findViewById(R.id.recycler_view);
        await(() -> basketList.findViewHolderForAdapterPosition(0) != null);
        // A working basket is swapped for an unknown id while the screen is open; the resume that
        // follows reloads the basket, which clears the key and empties the rows without an error
        // dialog.
        preferences.edit().putString("red61_sessionId", "expired").apply();
        basket.pause().resume();
        await(() -> preferences.getString("red61_sessionId", null) == null);
        assertEquals(0, basketList.getAdapter().getItemCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aCancelledPaymentKeepsTheBasket() throws Exception {
        Screens.start();
        Screens.signIn("alice");
        String sessionId = basketWithATicket();
        PreferenceManager.getDefaultSharedPreferences(Screens.context()).edit().putString("red61_sessionId", sessionId).apply();
        BasketActivity basket = Robolectric.buildActivity(BasketActivity.class).setup().get();
        RecyclerView basketList = basket.findViewById(R.id.recycler_view);
        await(() -> basketList.findViewHolderForAdapterPosition(0) != null);

        // The same checkout path as in the paid test, but with a basket built directly through the
        // API.
        basket.pay(null);
        await(() -> shadowOf(basket).peekNextStartedActivity() != null);
        Intent request = shadowOf(basket).getNextStartedActivity();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, request).setup().get();
        WebView web = payment.findViewById(R.id.web);
        // The cancel URL finishes the payment screen with RESULT_CANCELED and leaves the stored
        // session id unchanged.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "lovesupreme://tickets//cancel");
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        assertEquals(sessionId, PreferenceManager.getDefaultSharedPreferences(basket).getString("red61_sessionId", null));
        // A cancelled result with null data must not show any dialog.
        shadowOf(basket).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
