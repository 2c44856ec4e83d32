/*
 * Autocomplete field that applies a custom font and delays filtering until typing pauses. Each
 * filter request cancels the one still waiting and schedules a new one on the handler, so only the
 * last text typed within the delay reaches the superclass filter. Picking a suggestion writes "@"
 * plus the chosen user's user name into the field.
 */
package london.secondscreen.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

import london.secondscreen.R;
import london.secondscreen.entities.User;

public class UsersAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private static final int MESSAGE_TEXT_CHANGED = 100;
    /**
     * Delay in milliseconds between the last text change and the real filter run.
     */
    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 750;

    private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

    public UsersAutoCompleteTextView(Context context) {
        super(context);
        init(null);
    }

    public UsersAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public UsersAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        init(attrs);
    }

    /**
     * Loads the font named by the fontName attribute from the assets "fonts/" folder, or the
     * brandable light font when no attributes or no name are given.
     */
    private void init(AttributeSet attrs) {
        Typeface tf = null;
        if (attrs != null) {
            TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFont);
            String fontName = styledAttrs.getString(R.styleable.CustomFont_fontName);
            try {
                if (fontName != null) {
                    tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                }
            } finally {
                // Recycling in finally releases the typed array even if loading the font throws.
                styledAttrs.recycle();
            }
        }

        if (tf == null) {
            tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getContext().getString(R.string.brandable_font_light));
        }
        setTypeface(tf, Typeface.NORMAL);
    }

    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Calls the superclass method directly, since calling the override would only
            // reschedule the message. obtainMessage(what, obj) leaves arg1 at 0, so the key code
            // passed on is always 0.
            UsersAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }

    };

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Dropping the waiting message restarts the delay: text typed at 0 ms and again at 500 ms
        // is filtered once, at 1250 ms.
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text), mAutoCompleteDelay);
    }

    @Override
    public void onFilterComplete(int count) {
        super.onFilterComplete(count);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        // Assumes every adapter item is a User; a user named "user1" becomes "@user1".
        return '@' + ((User) selectedItem).getUserName();
    }

}
