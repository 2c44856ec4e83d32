/*
 * Shows a zoomable site map image. Its URL comes first from the value cached in preferences and is
 * then refreshed through the sitemap API. The image is stored in the external storage directory
 * under the URL's last path segment, and ImageLoader downloads it only when that file is missing.
 * Loading starts only once storage permission is available, either straight from onViewCreated or
 * from the permission callback. The instance is retained, so an in-flight mCall survives a
 * rotation while the view fields are re-bound.
 */
package london.secondscreen;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

import london.secondscreen.entities.response.UrlResponse;
import london.secondscreen.preferences.ManagePreferences;
import london.secondscreen.services.CallbackHandler;
import london.secondscreen.services.ISitemapApi;
import london.secondscreen.utils.ImageLoader;
import london.secondscreen.utils.Utils;

import retrofit2.Call;

public class SitemapFragment extends Fragment {
    private ISitemapApi mSitemapApi;
    private SubsamplingScaleImageView mImageView;
    private View mProgressBar;
    /**
     * A non-null value means a sitemap request is in flight; loadSiteMap will not start another,
     * and both callbacks reset it to null.
     */
    private Call<UrlResponse> mCall;
    /**
     * The file name of the map now shown, used by setImage to skip reloading the same image.
     */
    private String mCurrentMapFile;
    private static final int REQUEST_STORAGE_PERMISSION = 10;

    public SitemapFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so mCall survives. View fields are reassigned in
        // onViewCreated, and mCurrentMapFile is cleared there, as a new view shows no map yet.
        setRetainInstance(true);
        mSitemapApi = UILApplication.getRestAdapter(getContext()).create(ISitemapApi.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sitemap, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImageView = (SubsamplingScaleImageView) view.findViewById(R.id.image);
        mProgressBar = view.findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.GONE);
        mCurrentMapFile = null;

        // load() runs here only when mayRequestExternalStorage returns true; otherwise it runs
        // from onRequestPermissionsResult after a grant.
        if (PermissionUtils.mayRequestExternalStorage(REQUEST_STORAGE_PERMISSION, this)) {
            load();
        }
    }

    /**
     * With a cached URL, the cached map is shown at once while a refresh runs without the progress
     * bar. With no cached URL, the fetch shows the progress bar. If the refreshed URL has the same
     * last path segment, setImage returns early and nothing reloads.
     */
    public void load() {
        String mapUrl = ManagePreferences.getSiteMapUrl(getContext());
        if (TextUtils.isEmpty(mapUrl)) {
            loadSiteMap(true);
        }
        else {
            loadSiteMap(false);
            setImage(mapUrl);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void loadSiteMap(boolean showProgressBar) {
        if (mCall != null)
            return;
        if (showProgressBar)
            mProgressBar.setVisibility(View.VISIBLE);
        mCall = mSitemapApi.getSiteMap();
        mCall.enqueue(new CallbackHandler<UrlResponse>(getContext()) {
            @Override
            public void onSuccess(UrlResponse response) {
                // mCall is cleared before the detach check, so a later load() can fetch again even
                // when this response arrived with no activity.
                mCall = null;
                if (getActivity() == null)
                    return;
                // The new URL is cached, so the next visit can show the map before the network
                // answers.
                ManagePreferences.setSiteMapUrl(getContext(), response.url);
                mProgressBar.setVisibility(View.GONE);
                setImage(response.url);
            }

            @Override
            public void onFailure(Throwable t) {
                mCall = null;
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    public void setImage(String url) {
        Uri uri = Uri.parse(url);
        if (mCurrentMapFile != null && mCurrentMapFile.equals(uri.getLastPathSegment()))
            return;
        mCurrentMapFile = uri.getLastPathSegment();
        final File file = new File(Utils.getExternalStorageDirectory(), mCurrentMapFile);
        if (file.exists()) {
            mImageView.setImage(ImageSource.uri(file.getAbsolutePath()));
        }
        else {
            mProgressBar.setVisibility(View.VISIBLE);
            // The Handler is bound to the thread calling setImage, which is the main thread in
            // these callers, so the loader's completion is posted back there before the views are
            // touched.
            final Handler handler = new Handler();
            ImageLoader.loadImage(url, file, new ImageLoader.Callback() {
                @Override
                public void onLoad() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The view may be gone by the time the download ends, so nothing is
                            // touched once the fragment has no activity.
                            if (getActivity() == null)
                                return;
                            mProgressBar.setVisibility(View.GONE);
                            mImageView.setImage(ImageSource.uri(file.getAbsolutePath()));
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION: {
                if (PermissionUtils.onRequestPermissionsResult(requestCode, grantResults)) {
                    // After a grant, load() is posted with a 100 ms delay; a denial only shows a
                    // toast, and no map loads until the view is created again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            load();
                        }
                    }, 100);
                }
                else {
                    Toast.makeText(getContext(), R.string.permissions_denied, Toast.LENGTH_LONG).show();
                }
            } break;

        }
    }
}
