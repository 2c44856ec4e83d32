/*
 * Forces its height to the width it is offered times mSizeRatio, then lets RelativeLayout lay out
 * its children inside that exact height.
 */
package london.secondscreen.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose height is its width times the size ratio: square at the default 1, half
 * as high at 0.5.
 */
public class SquareRelativeLayout extends RelativeLayout {

    private float mSizeRatio = 1.0f;

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSizeRatio(float sizeRatio) {
        mSizeRatio = sizeRatio;
        // The new ratio only takes effect at the next measure pass, so a layout is requested.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size of the width spec is read, and the parent's height spec is ignored. For
        // example, a width of 300 with a ratio of 0.5 gives an EXACTLY height of 150.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Math.round(width * mSizeRatio), MeasureSpec.EXACTLY));
    }
}
