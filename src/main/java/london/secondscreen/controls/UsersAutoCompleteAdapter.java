/*
 * Feeds an auto-complete dropdown with users found on the server. The Filter returned by getFilter
 * runs the search synchronously on the filter's worker thread, then hands the list to
 * publishResults. publishResults swaps mUsers and notifies the view, and getCount, getItem and
 * getView all read that list. Each getFilter call builds a new Filter, but every one of them
 * writes the same mUsers.
 */
package london.secondscreen.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import london.secondscreen.UILApplication;
import london.secondscreen.entities.User;
import london.secondscreen.entities.response.PageResponse;
import london.secondscreen.services.IUsersApi;

import retrofit2.Response;

/**
 * Suggests users for the typed text, searched on the server without a leading "@". Each row shows
 * "@userName", the form UsersAutoCompleteTextView inserts.
 */
public class UsersAutoCompleteAdapter extends BaseAdapter implements Filterable {

    /**
     * The size argument of each search request, sent with 0 as the first argument.
     */
    private static final int PAGE_SIZE = 10;

    private final Context mContext;
    private final IUsersApi mUsersApi;
    /**
     * Replaced as a whole on each publish and never changed in place. It starts empty, so getCount
     * is 0 before the first filtering.
     */
    private List<User> mUsers = new ArrayList<>();

    public UsersAutoCompleteAdapter(Context context) {
        mContext = context;
        // One API client per adapter, created from the application's REST adapter and reused by
        // every search.
        mUsersApi = UILApplication.getRestAdapter(context).create(IUsersApi.class);
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public User getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the user's server id.
        return mUsers.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated rows are reused. The cast below relies on the root of
            // simple_dropdown_item_1line being a TextView.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) convertView).setText("@" + getItem(position).getUserName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's worker thread, so the call is made synchronously. A failed
                // call leaves the results empty.
                FilterResults results = new FilterResults();
                // A null constraint skips the request and returns results with no values and a
                // count of 0.
                if (constraint != null) {
                    // Trims the text, then drops a single leading "@", so "  @ann " searches for
                    // "ann".
                    String search = constraint.toString().trim().replaceFirst("^@", "");
                    try {
                        Response<PageResponse<User>> response = mUsersApi.searchUsers(0, PAGE_SIZE, search, null).execute();
                        // A non-successful response leaves the results empty, the same as an
                        // IOException.
                        if (response.isSuccessful()) {
                            results.values = response.body().data;
                            results.count = response.body().data.size();
                        }
                    } catch (IOException ignored) {
                    }
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Null values, from a null constraint, a failed call or an error response, become
                // an empty list. The dropdown then clears instead of keeping the rows of an
                // earlier search.
                mUsers = results.values != null ? (List<User>) results.values : new ArrayList<User>();
                notifyDataSetChanged();
            }
        };
    }
}
