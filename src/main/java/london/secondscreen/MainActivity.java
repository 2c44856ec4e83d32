/*
 * Hosts the main screen: a navigation drawer whose entries come from a menu model, and a content
 * frame that shows one fragment per entry. onCreate builds the drawer, opens the first entry on a
 * fresh start, registers the push token until that is flagged as sent, starts the license check
 * and the posting service, and prefetches lineup, sitemap and category data that has never been
 * cached. Each drawer item's id is its index in mMenuItems, so selection, unread counters and
 * lookups all go through that list. Fragments sit on the back stack under their content string, so
 * choosing an entry again returns to its existing fragment. License results reach the UI as
 * messages to mHandler.
 */
package london.secondscreen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.List;

import london.secondscreen.controls.CustomTypefaceSpan;
import london.secondscreen.entities.AppMenu;
import london.secondscreen.entities.Artist;
import london.secondscreen.entities.Category;
import london.secondscreen.entities.Notification;
import london.secondscreen.entities.User;
import london.secondscreen.entities.response.PageResponse;
import london.secondscreen.entities.response.UrlResponse;
import london.secondscreen.gcm.RegistrationIntentService;
import london.secondscreen.lineup.LineupFragment;
import london.secondscreen.lineup.LineupModel;
import london.secondscreen.posting.PostingService;
import london.secondscreen.preferences.ItemsModel;
import london.secondscreen.preferences.ManagePreferences;
import london.secondscreen.preferences.MenuModel;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.ICategoryApi;
import london.secondscreen.services.ILineupApi;
import london.secondscreen.services.INotificationsApi;
import london.secondscreen.services.ISitemapApi;
import london.secondscreen.utils.ImageScreenAdjuster;
import london.secondscreen.utils.PictureTransformer;
import london.secondscreen.utils.Utils;

import retrofit2.Call;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

	private final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Request code passed to the Play services error dialog when the problem can be resolved by
	 * the user.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Matched exactly against a menu item's content to find the entry that gets the unread
	 * counter.
	 */
	private static final String NOTIFICATIONS_URI = "notifications://";

	/**
	 * Built in onCreate; doCheck must not run before that.
	 */
	private LicenseChecker mChecker;

	// A handler on the UI thread.
	private Handler mHandler;
	/**
	 * Forwards license results to mHandler instead of touching views itself.
	 */
	private LicenseCheckerCallback mLicenseCheckerCallback;

	/**
	 * Message codes for mHandler; the two values must stay distinct, since handleMessage switches
	 * on them.
	 */
	private final int SHOW_LICENSE_DIALOG = 4;
	private final int SHOW_MESSAGE_DIALOG = 2;

	/**
	 * Request code that ties the storage permission result back to checkCache.
	 */
	private static final int REQUEST_CACHE_PERMISSION = 1000;

	/**
	 * Loaded by loadMenu; the position of each entry is also the id of its drawer item.
	 */
	private List<AppMenu> mMenuItems;

	private DrawerLayout mDrawerLayout;
	private NavigationView mNavigationView;

	/**
	 * Each call field is non-null only while its request is in flight, which keeps the matching
	 * load method from starting a second request.
	 */
	private Call<List<Artist>> mLineupCall;
	private Call<UrlResponse> mSiteMapCall;
	private Call<PageResponse<Notification>> mNotificationCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Created in onCreate, so it runs on the main thread; license callbacks post here, and the
		// switch casts msg.obj to a Boolean for the license dialog and to a String for the message
		// dialog.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case SHOW_LICENSE_DIALOG:
						showLicenseDlg((Boolean) msg.obj);
						break;
					case SHOW_MESSAGE_DIALOG:
						showMessageDlg("Info", (String) msg.obj);
						break;
				}
				return false;
			}
		});

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		mDrawerLayout = findViewById(R.id.drawer_layout);
		// Opening the drawer refreshes the unread counter from the stored count before the drawer
		// shows.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				checkNewNotifications(ManagePreferences.getUserPreferences(MainActivity.this));
				super.onDrawerOpened(drawerView);
			}
		};
		toggle.getDrawerArrowDrawable().setColorFilter(ContextCompat.getColor(this, R.color.actionbar_icon_color), PorterDuff.Mode.SRC_ATOP);
		mDrawerLayout.setDrawerListener(toggle);
		toggle.syncState();

		mNavigationView = (NavigationView) findViewById(R.id.nav_view);
		mNavigationView.setNavigationItemSelectedListener(this);
		// The header, the live hub view and the menu are set up before any entry is selected,
		// because handleMenuItemSelected and the counters read mMenuItems.
		View headerView = mNavigationView.inflateHeaderView(R.layout.nav_header_main);
		configNavHeader(headerView);
		configLiveHub(mNavigationView);
		loadMenu(mNavigationView);

		// On a fresh start the first menu entry becomes the initial fragment and the first back
		// stack entry; after recreation the fragment manager restores the fragments, so only the
		// title is set again.
		if (savedInstanceState == null) {
			if (mMenuItems.size() > 0) {
				handleMenuItemSelected(mMenuItems.get(0));
			}
		} else {
			// Each fragment has its own title. Set it now!
			updateState();
		}

		// Registration is skipped when Play services are missing; checkPlayServices then shows a
		// dialog or finishes.
		if (checkPlayServices()) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			// The service starts on each launch until this flag reads true.
			if (!sharedPreferences.getBoolean("sentTokenToServer1", false)) {
				String token = FirebaseInstanceId.getInstance().getToken();
				Intent i = new Intent(this, RegistrationIntentService.class);
				i.putExtra("token", token);
				startService(i);
			}
		}

		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		mChecker = new LicenseChecker(this, new ServerManagedPolicy(this, UILApplication.getObfuscator(this)), getString(R.string.base64_public_key));
		doCheck();

		// If any of the menu items use lineup, sitemap, or categories...
		if (UILApplication.isNetworkAvailable(this)) {
			// Stops at the first entry that needs cached data, so storage permission is requested
			// at most once; if it is already held checkCache runs now, otherwise
			// onRequestPermissionsResult runs it after the user answers.
			for (int j = 0; j < mMenuItems.size(); j++) {
				AppMenu appMenu = mMenuItems.get(j);
				if (appMenu.getContent() != null && (appMenu.getContent().startsWith("category://") || appMenu.getContent().startsWith("lineup://") || appMenu.getContent().startsWith("sitemap://"))) {
					if (PermissionUtils.mayRequestWriteExternalStorage(REQUEST_CACHE_PERMISSION, this)) {
						checkCache();
					}
					break;
				}
			}
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			//Check if a post uri with a postId was passed. If yes launch post detail activity.
			if (bundle.containsKey("postUri")) {
				// Only the postId query parameter is used; a post uri without one opens nothing.
				Uri postUri = bundle.getParcelable("postUri");
				String id = postUri.getQueryParameter("postId");

				if (id != null) {
					//We have this url. Load it in the new post detail activity
					Intent i = new Intent(MainActivity.this, PostDetailActivity.class);
					i.putExtra("title", getString(R.string.title_post));
					i.putExtra("postId", Long.parseLong(id));
					startActivity(i);
				}
			}
		}

		//Start the PostingService
		startService(new Intent(this, PostingService.class));

		// Each push or pop changes the visible fragment, so the toolbar title is refreshed from
		// its arguments.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				updateState();
			}
		});
	}

	public void checkCache() {
		//This one is for lineup
		boolean cached = ManagePreferences.isFirstCached(this, "lineup");
		if (!cached) {
			loadLineup();
		}

		boolean siteMap = ManagePreferences.isFirstCached(this, "siteMap");
		if (!siteMap) {
			loadSiteMap();
		}

		for (int i = 0; i < mMenuItems.size(); i++) {
			AppMenu appMenu = mMenuItems.get(i);
			if (appMenu.getContent() != null && appMenu.getContent().startsWith("category://")) {
				Uri uri = Uri.parse(appMenu.getContent());
				boolean category = ManagePreferences.isFirstCached(this, "category" + uri.getHost());
				if (!category) {
					loadCategories(uri.getHost());
				}
			}
		}
	}

	/**
	 * Reads the title that handleMenuItemSelected stored in the fragment's arguments; a missing or
	 * empty title leaves the current one.
	 */
	public void updateState() {
		//this method is used in the first load and in the back method to display a title
		Fragment currentFragmentInContentFrame = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (currentFragmentInContentFrame != null) {
			if (currentFragmentInContentFrame.getArguments() != null) {
				String title = currentFragmentInContentFrame.getArguments().getString("title");
				if (!TextUtils.isEmpty(title)) {
					setTitle(title);
				}
			}
		}
	}

	/**
	 * The first entry opened in onCreate is on the back stack too, so popping the last entry would
	 * leave an empty content frame; the activity finishes instead.
	 */
	@Override
	public void onBackPressed() {
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		} else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
			//If there is only one fragment in the back stack, close the app.
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on each resume so the counter reflects notifications that arrived while the
		// activity was in the background.
		if (UILApplication.isNetworkAvailable(this)) {
			loadNotificationCount();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.news_feed, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.search:
				Intent i = new Intent(MainActivity.this, UsersActivity.class);
				i.putExtra("title", getString(R.string.title_search_users));
				startActivity(i);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Picks the target in a fixed order: an explicit fragment class from the entry's android
	 * config, then an explicit activity class, then the content uri scheme. Entries that start an
	 * activity, open a browser tab or send mail return early; every other path builds a fragment
	 * with title and type arguments and shows it in the content frame. Entries with no content do
	 * nothing.
	 */
	public void handleMenuItemSelected(AppMenu appMenu) {
		String menuUri = appMenu.getContent();
		if (menuUri == null) {
			return;
		}

		Fragment fragment = null;
		Bundle bundle = null;

		// Parse the content to figure out what to launch
		Uri uri = Uri.parse(menuUri);
		bundle = new Bundle();
		String type = uri.getScheme().toLowerCase();

		if (appMenu.getAndroid() != null && !TextUtils.isEmpty(appMenu.getAndroid().fragment)) {
			String className = appMenu.getAndroid().fragment;
			try {
				// The class needs a public no-argument constructor; any failure to find, build or
				// cast it falls back to the coming soon fragment.
				Class<?> clazz = Class.forName(className);
				Constructor<?> constructor = clazz.getConstructor();
				fragment = (Fragment) constructor.newInstance();
			} catch (Exception e) {
				fragment = new ComingSoonFragment();
			}
		} else if (appMenu.getAndroid() != null && !TextUtils.isEmpty(appMenu.getAndroid().activity)) {
			//Open a new activity
			String className = appMenu.getAndroid().activity;
			try {
				Class<?> clazz = Class.forName(className);
				Intent i = new Intent(this, clazz);
				// Only WebActivity gets the content uri as its url along with the fit-to-screen
				// flag; other activities receive just the title.
				if (clazz.equals(WebActivity.class)) {
					//Make sure we will pass the fitToScreen attribute
					i.putExtra("url", menuUri);
					i.putExtra("fitToScreen", true);
				}
				i.putExtra("title", appMenu.getTitle());
				startActivity(i);
				return;
			} catch (Exception e) {
				//If the activity can not be opened, show the coming soon fragment instead
				fragment = new ComingSoonFragment();
			}
		} else {
			switch (type) {

				case "newsfeed":
					fragment = new NewsFeedFragment();
					break;

				// Same fragment as the news feed, told by the flag to show live streams.
				case "livestreams":
					fragment = new NewsFeedFragment();
					bundle.putBoolean("isLiveStreamsFlag", true);
					break;

				case "discover":
					fragment = new DiscoverFragment();
					break;

				case "gallery":
					fragment = new GalleryFragment();
					break;

				case "lineup":
					fragment = new LineupFragment();
					break;

				case "events":
					fragment = new EventsFragment();
					break;

				case "category":
					fragment = new CategoryFragment();
					// Get the # of columns for this category from the menu layout or from the config resources
					int columns = getResources().getInteger(R.integer.category_columns);
					if (appMenu.getLayout() != null && appMenu.getLayout().columns != 0) {
						columns = appMenu.getLayout().columns;
					}
					bundle.putInt("columns", columns);

					// Get the size ratio of items in the category
					float ratio = Float.parseFloat(getString(R.string.category_size_ratio));
					if (appMenu.getLayout() != null && appMenu.getLayout().sizeRatio != 0) {
						ratio = appMenu.getLayout().sizeRatio;
					}
					bundle.putFloat("sizeRatio", ratio);
					bundle.putString("subType", uri.getHost());
					break;

				case "notifications":
					fragment = new NotificationsFragment();
					break;

				case "settings":
					Intent i = new Intent(MainActivity.this, SettingsActivity.class);
					startActivity(i);
					return;//start a new activity
				case "sitemap":
					i = new Intent(MainActivity.this, SitemapActivity.class);
					startActivity(i);
					return;//start a new activity
				case "votes":
					fragment = new VotesFragment();
					break;

				case "contacts":
					fragment = new ContactsFragment();
					if (appMenu.getContacts() != null) {
						// Without contacts in the entry the fragment receives no items list.
						bundle.putParcelableArrayList("items", appMenu.getContacts());
					}
					break;

				case "https":
				case "http": {
					//If this is an https:// or http:// link we should launch it in a custom tab activity
					CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
					intentBuilder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));

					CustomTabsIntent customTabsIntent = intentBuilder.build();
					customTabsIntent.launchUrl(this, uri);
					return;
				}

				case "mailto": {
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setData(uri);
					startActivity(intent);
					return;
				}

				case "secondscreen": {
					//Get the redirectURL from secondscreen://redirect?url=https://example.com/redirect-url
					//Use this URL to launch a custom tab
					String redirectURL = uri.getQueryParameter("url");
					// Without a url parameter nothing opens. With one, the target gets a token
					// query parameter only when an auth token is stored, so a signed-out user
					// opens the bare address.
					if (!TextUtils.isEmpty(redirectURL)) {
						CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
						intentBuilder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));

						CustomTabsIntent customTabsIntent = intentBuilder.build();

						Uri myUri = Uri.parse(redirectURL);
						Uri.Builder uriBuilder = myUri.buildUpon();
						String authToken = ManagePreferences.getAuthToken(this);
						//If the user is authorized, we should add the auth token to the URL
						if (authToken != null) {
							uriBuilder.appendQueryParameter("token", authToken);
						}
						myUri = uriBuilder.build();
						customTabsIntent.launchUrl(this, myUri);
					}
					return;
				}

				default:
					// Any unknown scheme still produces a fragment, so the code after the switch
					// always has one to show.
					fragment = new ComingSoonFragment();
			}
		}

		bundle.putString("title", appMenu.getTitle());
		bundle.putString("type", type);
		fragment.setArguments(bundle);
		// The back stack entry is named by the whole content, so that two entries of one kind
		// (category://a and category://b) keep their own fragments.
		if (getSupportFragmentManager().popBackStackImmediate(menuUri, 0)) {
			//Fragment will be auto-opened from popBackStackImmediate.
		} else {
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(menuUri).commit();
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();
		// The trailing placeholder item added by loadMenu has this id; every other id is an index
		// into mMenuItems.
		if (id == 99999) {
			return true;
		}
		AppMenu appMenu = mMenuItems.get(id);
		handleMenuItemSelected(appMenu);
		mDrawerLayout.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * The live hub view is looked up in the activity layout and may be absent; only when present
	 * does it get a click handler and a tinted logo.
	 */
	public void configLiveHub(NavigationView navigationView) {
		View livelayout = findViewById(R.id.live_hub_layout);

		if (livelayout != null) {
			livelayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Failures to start the view intent, such as no app able to handle it, are
					// swallowed.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("http://vendor.example"));
						startActivity(intent);
					} catch (Exception e) {
						//Ignored.
					}
				}
			});

			Drawable drawable = ((ImageView) livelayout.findViewById(R.id.live_hub_logo)).getDrawable();
			drawable.setColorFilter(ContextCompat.getColor(this, R.color.livehub_text_color), PorterDuff.Mode.SRC_ATOP);
		}
	}

	public void configNavHeader(View headerView) {
		ImageView imageView = headerView.findViewById(R.id.imageView);
		TextView textView = headerView.findViewById(R.id.textView);
		TextView subTextView = headerView.findViewById(R.id.subTextView);

		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_userphoto_menu).showImageForEmptyUri(R.drawable.ic_userphoto_menu).showImageOnFail(R.drawable.ic_userphoto_menu).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new PictureTransformer()).build();

		final User user = ManagePreferences.getUserPreferences(this);
		textView.setText(user.getFullName());
		subTextView.setText("@" + user.getUserName());
		ImageLoader.getInstance().displayImage(user.getPhotoImage(), imageView, options, null);

		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, UserProfileActivity.class);
				i.putExtra("title", "@" + user.getUserName());
				i.putExtra("userName", user.getUserName());
				startActivity(i);
				mDrawerLayout.closeDrawer(GravityCompat.START);
			}
		});
	}

	public void loadMenu(NavigationView navigationView) {
		// Items are added with group 1, an id equal to the list index and the same order value
		// 100, so they keep list order and the id-to-index mapping holds.
		mMenuItems = MenuModel.load(this);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + getString(R.string.brandable_font_light));

		//Get the menu from the navigationView. Add items using this menu
		Menu menu = navigationView.getMenu();
		for (int i = 0; i < mMenuItems.size(); i++) {
			AppMenu appMenu = mMenuItems.get(i);
			MenuItem item = menu.add(1, i, 100, appMenu.getTitle());
			if (appMenu.getIcon() != null) {
				// The icon string is looked up as a drawable resource name; an unknown name leaves
				// the item without an icon.
				Integer drawable = Utils.getResourceId(this, appMenu.getIcon(), "drawable");
				if (drawable != null) {
					item.setIcon(drawable);
				}
			}

			if (!TextUtils.isEmpty(appMenu.getContent()) && appMenu.getContent().equals(NOTIFICATIONS_URI)) {
				// Only the notifications entry gets the counter layout; setMenuCounter finds its
				// text view there.
				item.setActionView(R.layout.menu_counter);
			}

			SpannableString s = new SpannableString(item.getTitle());
			// The span covers the whole title, from 0 to its length, so every character uses the
			// light brand font.
			s.setSpan(new CustomTypefaceSpan("", font), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			item.setTitle(s);
		}
		//Empty placeholder item; selecting it does nothing
		menu.add(1, 99999, 100, "");
	}

	/**
	 * Asks the server for the sitemap address, stores it, marks the sitemap as cached and
	 * downloads the file into external storage under the address's last path segment; an address
	 * ending in /maps/site.png is saved as site.png. A failed request only clears the in-flight
	 * call, so the flag stays unset and the next checkCache tries again.
	 */
	public void loadSiteMap() {
		if(mSiteMapCall != null){
			return;
		}
		ISitemapApi iSitemapApi = UILApplication.getRestAdapter(this).create(ISitemapApi.class);
		mSiteMapCall = iSitemapApi.getSiteMap();
		CallbackHandler<UrlResponse> callbackHandler = new CallbackHandler<UrlResponse>(this) {
			@Override
			public void onSuccess(final UrlResponse sitemap) {
				mSiteMapCall = null;
				ManagePreferences.setSiteMapUrl(MainActivity.this, sitemap.url);
				ManagePreferences.setFirstCached(MainActivity.this, "siteMap", true);

				Uri uri = Uri.parse(sitemap.url);
				File file = new File(Utils.getExternalStorageDirectory(), uri.getLastPathSegment());

				london.secondscreen.utils.ImageLoader.loadImage(sitemap.url, file, null);
			}

			@Override
			public void onFailure(Throwable t) {
				mSiteMapCall = null;
			}
		};
		mSiteMapCall.enqueue(callbackHandler);
	}

	/**
	 * Stores the artist list, marks the lineup cached and warms the image cache with each artist
	 * photo adjusted to a 55 dp size; at density 2 that gives 110 pixels. The list is sorted by
	 * the order named in resources, and artists without a photo file are skipped.
	 */
	public void loadLineup(){
		if(mLineupCall != null){
			return;
		}
		ILineupApi iLineupApi = UILApplication.getRestAdapter(this).create(ILineupApi.class);
		CallbackHandler<List<Artist>> callbackHandler = new CallbackHandler<List<Artist>>(this) {
			@Override
			public void onSuccess(final List<Artist> artists) {
				mLineupCall = null;
				// Saving goes through the base context, so it is skipped when there is none.
				if (MainActivity.this.getBaseContext() != null) {
					LineupModel.save(MainActivity.this.getBaseContext(), artists);

					ManagePreferences.setFirstCached(MainActivity.this, "lineup", true);

					DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.empty_icon).showImageForEmptyUri(R.drawable.empty_icon).showImageOnFail(R.drawable.empty_icon).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
					int sizePx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, MainActivity.this.getResources().getDisplayMetrics());

					for(int i = 0; i<artists.size(); i++){
						Artist artist = artists.get(i);
						if (!TextUtils.isEmpty(artist.getPhotoFile())) {
							String adjusted = ImageScreenAdjuster.adjustImageUrl(artist.getPhotoFile(), sizePx);
							ImageLoader.getInstance().loadImage(adjusted, options, null);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable t) {
				mLineupCall = null;
			}
		};
		mLineupCall = iLineupApi.artists(getString(R.string.sort_order));
		mLineupCall.enqueue(callbackHandler);
	}

	/**
	 * Unlike the other loaders this one has no in-flight field; each call sends a new request for
	 * the first page of PAGE_SIZE categories under subType. On success the page is stored under
	 * the category store name, the category flag is set, and icons are downloaded only for leaf
	 * categories (no children) that have no url but do have an icon.
	 */
	public void loadCategories(final String subType){
		ICategoryApi iCategoryApi = UILApplication.getRestAdapter(this).create(ICategoryApi.class);
		CallbackHandler<PageResponse<Category>> callbackHandler = new CallbackHandler<PageResponse<Category>>(this) {
			@Override
			public void onSuccess(final PageResponse<Category> response) {
				ItemsModel.save(MainActivity.this, response.data, CategoryFragment.getStoreName(subType, null));
				ManagePreferences.setFirstCached(MainActivity.this, "category" + subType, true);

				for (Category category : response.data) {
					if (category.getNumberOfChildren() == 0 && TextUtils.isEmpty(category.getUrl()) && !TextUtils.isEmpty(category.getIcon())) {
						Uri uri = Uri.parse(category.getIcon());
						File file = new File(Utils.getExternalStorageDirectory(), uri.getLastPathSegment());

						london.secondscreen.utils.ImageLoader.loadImage(category.getIcon(), file, null);
					}
				}
			}
		};

		Call<PageResponse<Category>> call = iCategoryApi.categories(subType, null, 0, CategoryFragment.PAGE_SIZE);
		call.enqueue(callbackHandler);
	}

	/**
	 * Receives the result of checkAccess; allow leaves the app running, while dontAllow and
	 * applicationError hand a dialog request to mHandler unless the activity is finishing.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		@Override
		public void dontAllow(final int policyReason) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			// Should not allow access. In most cases, the app should assume
			// the user has access unless it encounters this. If it does,
			// the app should inform the user of their unlicensed ways
			// and then either shut down the app or limit the user to a
			// restricted set of features.
			// In this example, we show a dialog that takes the user to Market.
			// If the reason for the lack of license is that the service is
			// unavailable or there is another problem, we display a
			// retry button on the dialog and a different message.
			mHandler.sendMessage(mHandler.obtainMessage(SHOW_LICENSE_DIALOG, policyReason == Policy.RETRY));
		}

		@Override
		public void applicationError(final int errorCode) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			// This is a polite way of saying the developer made a mistake
			// while setting up or calling the license checker library.
			// Please examine the error code and fix the error.
			String result = String.format(getString(R.string.application_error), errorCode);

			mHandler.sendMessage(mHandler.obtainMessage(SHOW_MESSAGE_DIALOG, result));
		}

		@Override
		public void allow(int reason) {
			//If we allow nothing happens
		}
	}

	// Show google license error dialog
	public void showLicenseDlg(boolean bRetry) {
		new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title).setMessage(bRetry ? R.string.unlicensed_dialog_retry_body : R.string.unlicensed_dialog_body).setPositiveButton(bRetry ? R.string.retry_button : R.string.buy_button, new DialogInterface.OnClickListener() {
			boolean mRetry = bRetry;

			public void onClick(DialogInterface dialog, int which) {
				if (mRetry) {
					doCheck();
					return;
				} else {
					finish();

					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + getPackageName()));
					startActivity(marketIntent);
				}
			}
		}).setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		}).create().show();
	}

	// Show google license generic error dialog
	public void showMessageDlg(String title, String message) {
		// Not cancelable, so the dialog stays until OK is pressed.
		AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
		alert.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDlg = alert.create();
		alertDlg.show();
	}

	// Called to launch license check
	private void doCheck() {
		mChecker.checkAccess(mLicenseCheckerCallback);
	}

	/**
	 * Requests page 0 with size 1, since only totalElements is needed. The first result for a user
	 * becomes the stored baseline; the new count is the absolute difference from it, so a baseline
	 * of 10 and a total of 13 store 3. The stored baseline is written here only while it is still
	 * unset (-1).
	 */
	public void loadNotificationCount() {
		if(mNotificationCall != null){
			return;
		}
		INotificationsApi iNotificationsApi = UILApplication.getRestAdapter(this).create(INotificationsApi.class);
		mNotificationCall = iNotificationsApi.notifications(0, 1);
		CallbackHandler<PageResponse<Notification>> callbackHandler = new CallbackHandler<PageResponse<Notification>>(this) {
			@Override
			public void onSuccess(final PageResponse<Notification> notificationPageResponse) {
				mNotificationCall = null;
				User user = ManagePreferences.getUserPreferences(MainActivity.this);
				if (user != null) {
					long current = ManagePreferences.getTotalNotificationCount(MainActivity.this, user.getId(), -1);
					if (current == -1) {
						//not initialized yet. first time installed.
						current = notificationPageResponse.totalElements;
						ManagePreferences.setTotalNotificationCount(MainActivity.this, user.getId(), current);
					}
					//calculate new ones.
					long diff = notificationPageResponse.totalElements - current;
					ManagePreferences.setNewNotificationCount(MainActivity.this, user.getId(), Math.abs(diff));

					checkNewNotifications(user);
				}
			}

			@Override
			public void onFailure(Throwable t) {
				mNotificationCall = null;
			}
		};
		mNotificationCall.enqueue(callbackHandler);
	}

	/**
	 * Reads the stored unread count and applies it to every entry whose content is the
	 * notifications uri, using the entry's index as its menu item id.
	 */
	private void checkNewNotifications(User user) {
		if (user == null) {
			return;
		}
		long unread = ManagePreferences.getNewNotificationCount(this, user.getId());
		for (int i = 0; i < mMenuItems.size(); i++) {
			String uri = mMenuItems.get(i).getContent();
			if (NOTIFICATIONS_URI.equals(uri)) {
				setMenuCounter(mNavigationView, i, unread);
			}
		}
	}

	/**
	 * A positive count is shown as text; zero hides the text as INVISIBLE, so it keeps its space
	 * in the layout. Items without the counter layout are left alone.
	 */
	private void setMenuCounter(NavigationView navigationView, int itemId, long count) {
		TextView view = null;
		MenuItem item = navigationView.getMenu().findItem(itemId);
		if (item == null) {
			return;
		}

		View actionView = item.getActionView();
		if (actionView != null) {
			view = actionView.findViewById(R.id.text);
			view.setText(count > 0 ? String.valueOf(count) : null);
			view.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Returns false whenever Play services are unavailable: a fixable problem shows the platform's
	 * error dialog, anything else finishes the activity.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The 100 ms delay posts checkCache after the permission callback returns instead of
		// running it inside the callback; a denial only shows a toast, so nothing is cached this
		// launch.
		if (requestCode == REQUEST_CACHE_PERMISSION) {
			if (PermissionUtils.onRequestPermissionsResult(requestCode, grantResults)) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						checkCache();
					}
				}, 100);
			} else {
				Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_LONG).show();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
