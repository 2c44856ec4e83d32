/*
 * Gives fragments a shared base. It binds the posting service from onCreate to onDestroy. It shows
 * snackbars for lost connectivity and for sending posts or a send error, reports a screen view to
 * Analytics on each start, and tints menu icons. The service listener and the connectivity
 * receiver are added in onResume and removed in onPause, so callbacks arrive only while the
 * fragment is resumed. adjustSendingPostState is the one path from service state to the sending
 * snackbar, and the offline snackbar is not shown while that one exists.
 */
package london.secondscreen;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import london.secondscreen.posting.PostingService;

public class BaseFragment extends Fragment implements PostingService.Listener {

    /**
     * Null until the service connects and again after it disconnects, so every use checks for null
     * first.
     */
    private PostingService mPostingService;
    /**
     * Each snackbar field is non-null only while its bar exists, and every dismiss here sets the
     * field back to null.
     */
    private Snackbar mOfflineSnackBar;
    private Snackbar mPostingSnackBar;
    /**
     * Set in onViewCreated; onStart relies on it already being set.
     */
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding is asynchronous, so the first onResume can run before mPostingService is set.
        // The connection callback covers that case.
        getContext().bindService(new Intent(getContext(), PostingService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getContext().unregisterReceiver(mNetworkBroadcastReceiver);
        if (mPostingService != null) {
            mPostingService.removeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getContext().registerReceiver(mNetworkBroadcastReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        if (mPostingService != null) {
            mPostingService.addListener(this);
            // Each resume retries sending any pending posts.
            mPostingService.sendPosts();
        }
        // Brings the sending snackbar up to date; this does nothing until the service has
        // connected.
        adjustSendingPostState(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unbindService(mServiceConnection);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Obtain the shared Tracker instance.
        UILApplication application = UILApplication.getApplication(getContext());
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void onStart() {
        super.onStart();

        String name = this.getClass().getSimpleName();
        // The runtime subclass's simple name is used, so each subclass is reported as its own
        // screen.
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                // Mutating first keeps the tint from spreading to other users of the same drawable
                // resource.
                drawable.mutate();
                drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.actionbar_icon_color), PorterDuff.Mode.SRC_ATOP);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    private void showOffline(boolean show) {
        if (show) {
            // A sending snackbar takes priority, so the offline bar is not shown while one exists.
            if (mPostingSnackBar != null) {
                return;
            }

            if (mOfflineSnackBar != null) {
                mOfflineSnackBar.show();
            } else {
                mOfflineSnackBar = Snackbar.make(getView(), "No Internet Connection", Snackbar.LENGTH_INDEFINITE);
                mOfflineSnackBar.setAction("Close", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing the field lets the next offline broadcast build a new bar.
                        mOfflineSnackBar.dismiss();
                        mOfflineSnackBar = null;
                    }
                });
                mOfflineSnackBar.setActionTextColor(Color.WHITE);
                ((ViewGroup) mOfflineSnackBar.getView()).setBackgroundColor(Color.RED);
                mOfflineSnackBar.show();
            }
        } else {
            if (mOfflineSnackBar != null) {
                mOfflineSnackBar.dismiss();
                mOfflineSnackBar = null;
            }
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast assumes the in-process LocalBinder that PostingService returns.
            PostingService.LocalBinder binder = (PostingService.LocalBinder) iBinder;
            mPostingService = binder.getService();
            // On connect, pending posts are sent at once and the snackbar is set to match.
            mPostingService.sendPosts();
            adjustSendingPostState(null);
            // Added only while resumed, to match the removal in onPause; otherwise onResume adds
            // it later.
            if (isResumed()) {
                mPostingService.addListener(BaseFragment.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (mPostingService != null) {
                mPostingService.removeListener(BaseFragment.this);
            }
            mPostingService = null;
        }
    };


    private final BroadcastReceiver mNetworkBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each connectivity broadcast checks availability again and shows or hides the offline
            // bar.
            showOffline(!UILApplication.isNetworkAvailable(getContext()));
        }
    };

    @Override
    public void onStartSending() {
        adjustSendingPostState(null);
    }

    @Override
    public void onFinishSending(String error) {
        adjustSendingPostState(error);
    }

    /**
     * Reuses an existing bar by changing its text, and builds one only while the fragment has a
     * view. The Close action is set again on every call: after an error it also retries sending,
     * and otherwise it only dismisses.
     */
    private void showSendingPosts(boolean show, String error) {
        if (show) {
            if (mPostingSnackBar != null) {
                if (error != null) {
                    mPostingSnackBar.setText("Cannot sent posts: " + error);
                } else {
                    mPostingSnackBar.setText("Sending posts...");
                }
                mPostingSnackBar.show();
            } else {
                View view = getView();
                if (view != null) {
                    if (error != null) {
                        mPostingSnackBar = Snackbar.make(view, "Cannot sent posts: " + error, Snackbar.LENGTH_INDEFINITE);
                    } else {
                        mPostingSnackBar = Snackbar.make(view, "Sending posts...", Snackbar.LENGTH_INDEFINITE);
                    }
                    mPostingSnackBar.setActionTextColor(Color.WHITE);
                    ((ViewGroup) mPostingSnackBar.getView()).setBackgroundColor(Color.GRAY);
                    mPostingSnackBar.show();
                }
            }
            // Still null here when there was no view to attach a new bar to.
            if (mPostingSnackBar != null) {
                if (error != null) {
                    mPostingSnackBar.setAction("Close", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mPostingSnackBar.dismiss();
                            mPostingSnackBar = null;
                            if (mPostingService != null) {
                                mPostingService.sendPosts();
                            }
                        }
                    });
                } else {
                    mPostingSnackBar.setAction("Close", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mPostingSnackBar.dismiss();
                            mPostingSnackBar = null;
                        }
                    });
                }
            }
        } else {
            if (mPostingSnackBar != null) {
                mPostingSnackBar.dismiss();
                mPostingSnackBar = null;
            }
        }
    }

    /**
     * Sending takes priority over an error, and an error over hiding. For example,
     * onFinishSending("timeout") with isSending false shows "Cannot sent posts: timeout", and a
     * later onStartSending passes null and shows "Sending posts...".
     */
    public void adjustSendingPostState(String error) {
        if (mPostingService == null) {
            return;
        }
        if (mPostingService.isSending()) {
            showSendingPosts(true, null);
        } else if (error != null) {
            showSendingPosts(true, error);
        } else {
            showSendingPosts(false, null);
        }
    }

    /**
     * Copies only title and type into the new fragment's arguments, and replaces whatever is in
     * the given container.
     */
    public void showComingSoon(int container) {
        Fragment fragment = new ComingSoonFragment();
        if (getArguments() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getArguments().getString("title"));
            bundle.putString("type", getArguments().getString("type"));
            fragment.setArguments(bundle);
        }

        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(container, fragment).commit();
    }
}
