/*
 * Drives the screens that the drawer's menu opens, under Robolectric, starting each test from a
 * signed-in session with storage permissions granted. menu reads the server's settings to find an
 * entry, and categories builds the same arguments the main screen gives a CategoryFragment. show
 * hosts any fragment in a bare BaseActivity's content frame. The grid helper waits for a
 * RecyclerView to fill, and the tap helpers click a row or a tile's thumbnail and return the
 * intent that the click started. A test then builds the next activity from that intent, which is
 * how the contacts, category, web and site map flows are followed.
 */
package london.secondscreen;

import static london.secondscreen.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import london.secondscreen.entities.AppMenu;
import london.secondscreen.preferences.ManagePreferences;
import london.secondscreen.services.IDomainsApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The contacts, category, site map and web screens that the drawer's menu opens. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Before
    public void setUp() throws Exception {
        Screens.start();
        Screens.signIn("alice");
        // Granting through the application's shadow means that permission checks in any activity
        // built later find these permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The server's menu entry whose content starts with scheme. */
    private static AppMenu menu(String scheme) throws Exception {
        // Each call asks the server for its settings afresh with a synchronous execute, so the
        // entry reflects what the server holds right now. The first entry whose content starts
        // with scheme wins.
        for (AppMenu menu : UILApplication.getRestAdapter(Screens.context()).create(IDomainsApi.class).settings()
                .execute().body().menuConfig) {
            if (menu.getContent().startsWith(scheme)) {
                return menu;
            }
        }
        // When no entry matches, the test fails with the scheme as the message instead of getting
        // null back.
        throw new AssertionError(scheme);
    }

    /** fragment in content_frame, with the arguments that MainActivity.handleMenuItemSelected gives it. */
    private static View show(Fragment fragment, Bundle arguments) {
        // setup takes the activity through create, start and resume before its layout is replaced,
        // so the fragment is added to a resumed host.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.setContentView(R.layout.activity_host);
        fragment.setArguments(arguments);
        // commitNow adds the fragment synchronously, so getView below already returns the inflated
        // view; a plain commit would leave it null at this point.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
        return fragment.getView();
    }

    private static Intent tap(ListView list, int position) {
        // position serves as both the position and the id. getChildAt counts visible children, so
        // position is only a child index while the list is unscrolled. getNextStartedActivity
        // consumes the recorded intent, so each tap's intent can be read only once.
        list.performItemClick(list.getChildAt(position), position, position);
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    /** The arguments MainActivity gives the menu's category://info entry. */
    private static View categories(String subType) throws Exception {
        AppMenu info = menu("category://info");
        Bundle bundle = new Bundle();
        // The column count and size ratio come from the server's layout for the entry, so the
        // grid's shape follows the settings; subType is the only value a caller chooses.
        bundle.putInt("columns", info.getLayout().columns);
        bundle.putFloat("sizeRatio", info.getLayout().sizeRatio);
        bundle.putString("subType", subType);
        bundle.putString("title", info.getTitle());
        bundle.putString("type", "category");
        return show(new CategoryFragment(), bundle);
    }

    private static RecyclerView grid(View view, int count) {
        RecyclerView grid = view.findViewById(R.id.recycler_view);
        // Waits until the adapter holds exactly count items and the last one is laid out, so a
        // later tap on any position from 0 to count - 1 finds a view holder.
        await(() -> grid.getAdapter().getItemCount() == count && grid.findViewHolderForAdapterPosition(count - 1) != null);
        return grid;
    }

    private static Intent tap(RecyclerView grid, int position) {
        // The thumbnail inside the tile is clicked, not the tile's root view.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail).performClick();
        return shadowOf((Activity) grid.getContext()).getNextStartedActivity();
    }

    @Test
    public void contactsOpenTheDialerMailOrTheWebsite() throws Exception {
        AppMenu contacts = menu("contacts");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("items", contacts.getContacts());
        bundle.putString("title", contacts.getTitle());
        bundle.putString("type", "contacts");
        ListView list = show(new ContactsFragment(), bundle).findViewById(R.id.list_view);
        // The rows are filled after show returns, so the test waits for a known row's text before
        // tapping.
        await(() -> Screens.shows(list, "Box office"));
        // Row 0 is the blank header.
        assertEquals(Intent.ACTION_DIAL, tap(list, 1).getAction());
        assertEquals("mailto:info@secondscreen.test", tap(list, 2).getDataString());
        assertEquals("https://secondscreen.example", tap(list, 3).getDataString());
    }

    @Test
    public void categoryGridOpensItsSubcategoriesAndItsPhoto() throws Exception {
        View info = categories("info");
        // Four tiles: tile 3 opens a subcategory and tile 0 a photo, as the taps below use.
        RecyclerView grid = grid(info, 4);
        // A pull to refresh while a later page loads (as if the server had one) shows the first
        // page again.
        CategoryFragment fragment = (CategoryFragment) ((BaseActivity) info.getContext()).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        // Forcing mLastPage to false lets loadData start a page request even though the server's
        // data fits on one page; onRefresh then runs while that request is in flight.
        ReflectionHelpers.setField(fragment, "mLastPage", false);
        fragment.loadData();
        fragment.onRefresh();
        // mCall goes back to null once no request is pending, which is when the grid is checked
        // again for the same four tiles.
        await(() -> ReflectionHelpers.getField(fragment, "mCall") == null);
        grid(info, 4);
        // The intent from tile 3 builds the nested category screen, whose own content frame holds
        // a two-tile grid.
        CategoryActivity nested = Robolectric.buildActivity(CategoryActivity.class, tap(grid, 3)).setup().get();
        assertEquals("Food and drink", nested.getTitle().toString());
        assertTrue(Screens.shows(grid(nested.findViewById(R.id.content_frame), 2), "Street food"));

        // tap(grid, 0) reads the next intent from the first grid's activity, not from the nested
        // screen.
        Activity viewer = Robolectric.buildActivity(PhotoViewActivity.class, tap(grid, 0)).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        // The pager holds a single page, and its image view reports hasImage once the bitmap has
        // decoded.
        await(() -> pager.getChildCount() == 1 && ((SubsamplingScaleImageView) pager.getChildAt(0)).hasImage());
    }

    @Test
    public void aCategoryOfNothingYetIsComingSoon() throws Exception {
        BaseActivity host = (BaseActivity) categories("nothing").getContext();
        // The swap to ComingSoonFragment happens after categories has returned, hence the await on
        // the fragment's type.
        await(() -> host.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ComingSoonFragment);
    }

    @Test
    public void aCategorysLinkOpensItsWebPageWhoseLinksLeaveIt() throws Exception {
        // Tile 1 of the four-tile info grid is the web link.
        Intent link = tap(grid(categories("info"), 4), 1);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, link).setup().get();
        WebView page = web.findViewById(R.id.web);
        assertEquals("Website", web.getTitle().toString());
        assertEquals("https://secondscreen.example", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getUseWideViewPort());
        // The return value is not checked here; the ACTION_VIEW intent started next shows that the
        // link was handed to another app.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://secondscreen.example/shop");
        assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());
        // A link that no app opens is not followed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // true means the WebView does not load the link itself either.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "unknown:link"));
    }

    @Test
    public void siteMapShowsTheServersMapImage() {
        // As MainActivity's sitemap:// entry starts it.
        ActivityController<SitemapActivity> controller = Robolectric.buildActivity(SitemapActivity.class).setup();
        SubsamplingScaleImageView image = controller.get().findViewById(R.id.image);
        await(image::hasImage);
        assertTrue(ManagePreferences.getSiteMapUrl(controller.get()).endsWith("sitemap.png"));
        // Turned, the screen shows the map again.
        controller.recreate();
        SubsamplingScaleImageView turned = controller.get().findViewById(R.id.image);
        await(turned::hasImage);
    }
}
