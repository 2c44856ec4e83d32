/*
 * Shows the contact entries passed in the items argument as a list, each row with a title,
 * subtitle and tinted arrow, and opens an entry's link when tapped. A blank 40 dp header sits
 * above the rows. Links starting with tel: open the dialer, mailto: opens a mail app, and any
 * other link opens in a Custom Tab.
 */
package london.secondscreen;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import london.secondscreen.entities.ContactItem;

public class ContactsFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private ArrayList<ContactItem> mItems;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when no items argument was given; then no adapter is set and the list stays
        // empty.
        mItems = getArguments().getParcelableArrayList("items");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);

        // 40 dp converted to pixels for the screen density, for example 80 px at a density of 2.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        View header = new View(getContext());
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, px));
        // The header shifts list positions by one; onItemClick reads items through the ListView,
        // which accounts for that shift.
        mListView.addHeaderView(header);

        if (mItems != null) {
            mListView.setAdapter(new ContactsAdapter(mItems));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header was added without data, so tapping it gives null here and the method returns.
        ContactItem item = (ContactItem) parent.getItemAtPosition(position);
        if (item == null || TextUtils.isEmpty(item.link)) {
            return;
        }

        // Any exception while starting the target, such as no app able to handle the link, is
        // caught and the tap then does nothing.
        try {
            if (item.link.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(item.link));
                startActivity(intent);
            } else if (item.link.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(item.link));
                startActivity(intent);
            } else {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(getContext(), Uri.parse(item.link));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Adapter over the fragment's item list; each row's id is simply its position.
     */
    private class ContactsAdapter extends BaseAdapter {
        private final ArrayList<ContactItem> mItems;

        public ContactsAdapter(ArrayList<ContactItem> items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is only rebound; a new row is inflated only when none is offered.
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                convertView = layoutInflater.inflate(R.layout.contacts_item_row, parent, false);
            }

            ContactItem item = (ContactItem) getItem(position);

            TextView title = (TextView) convertView.findViewById(R.id.title);
            TextView subTitle = (TextView) convertView.findViewById(R.id.sub_title);
            ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);

            title.setText(item.title);
            subTitle.setText(item.subTitle);
            // Tints the arrow with the list text colour, painting the colour over the image's own
            // shape.
            arrow.getDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.list_text_color), PorterDuff.Mode.SRC_ATOP);

            return convertView;
        }
    }
}
