/*
 * Wraps a focusable PopupWindow that holds one inflated layout, sized to its content and dropped
 * down below the anchor, aligned to the anchor's end edge.
 */
package london.secondscreen.battle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A tooltip popup that shows the given layout under an anchor view. A touch outside it or on it
 * closes it.
 */
public class TooltipWindow {

    private final PopupWindow mPopupWindow;

    public TooltipWindow(ViewGroup root, Context context, int layoutRes) {
        // The layout is inflated against root only to get layout params. It is not attached to
        // root, because the popup holds it.
        View content = LayoutInflater.from(context).inflate(layoutRes, root, false);
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable lets the popup close on touches outside it. Transparent keeps the
        // layout's own look.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Reports whether the popup is on screen, for instance to skip calling showToolTip again.
     */
    public boolean isTooltipShown() {
        return mPopupWindow.isShowing();
    }

    public void showToolTip(View anchor) {
        mPopupWindow.showAsDropDown(anchor, 0, 0, Gravity.END);
    }
}
