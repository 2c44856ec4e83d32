/*
 * Inserts a loaded ad into a shared item list at the first slot among 2, 18, 34 and so on that
 * holds no ad, then reports that slot to the callback unless cancelLoad cleared it.
 */
package london.secondscreen.ads;

import java.util.List;

public class AdBase {

    public interface OnLoad {
        void onLoad(int index);
    }

    private OnLoad mCallback;

    public AdBase(final OnLoad callback) {
        mCallback = callback;
    }

    public void cancelLoad() {
        mCallback = null;
    }

    protected void onLoad(final AdBase ad, final List<Object> items) {
        if (mCallback != null) {
            int index = -1;
            for (int i = 0; i < items.size(); i++) {
                final Object item = items.get(i);

                // If index 2 already holds an ad, 18 is tried next; a list of fewer than three
                // items gets no ad.
                if (i % 16 == 2 && !(item instanceof AdBase)) {
                    items.add(i, ad);
                    index = i;
                    break;
                }
            }

            if (index != -1)
                mCallback.onLoad(index);
        }
    }
}
