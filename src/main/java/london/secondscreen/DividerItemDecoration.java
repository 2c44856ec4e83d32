/*
 * Gives chosen RecyclerView rows a bottom gap as tall as the divider drawable and paints the
 * drawable into that gap. getItemOffsets and onDraw both ask hasDivider, so the reserved space and
 * the painted divider always match for a row. setCallback replaces the default rule and applies
 * from the next layout and draw.
 */
package london.secondscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a horizontal divider drawable under rows. Without a Callback every row but the last gets
 * one; with a Callback, the rows whose adapter position it accepts.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public interface Callback {
        boolean isDrawDivider(int position);
    }

    private final Drawable mDivider;

    private Callback mCallback;

    public DividerItemDecoration(Context context, int drawableRes) {
        mDivider = ContextCompat.getDrawable(context, drawableRes);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        // A child with no adapter position, for instance while the adapter's data is changing,
        // gets neither gap nor divider.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        if (mCallback != null) {
            return mCallback.isDrawDivider(position);
        }
        // Example: with 10 items, positions 0 to 8 get a divider and position 9 does not.
        return position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? mDivider.getIntrinsicHeight() : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // The divider starts just below the child's bottom margin, inside the gap that
                // getItemOffsets reserved, and spans the list's width minus its side padding.
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
                mDivider.draw(c);
            }
        }
    }
}
