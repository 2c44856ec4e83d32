/*
 * Tracks the TouchableSpan under the finger for one touch gesture. It marks that span pressed and
 * selects its text from ACTION_DOWN, and it clears both when the finger slides off the span or
 * when any other action ends the gesture. The one field carries the span from the down event
 * through the moves to that last event. Every event is still handed to LinkMovementMethod
 * afterwards.
 */
package london.secondscreen.controls;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement that shows a TouchableSpan pressed while it is touched. The click itself is left to
 * LinkMovementMethod, which calls the span's onClick when the finger is lifted on it.
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {

    /**
     * The span hit at ACTION_DOWN. It is null when the touch began outside every span, or once the
     * finger has slid off the span.
     */
    private TouchableSpan mPressedSpan;

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mPressedSpan = getPressedSpan(textView, spannable, event);
            if (mPressedSpan != null) {
                mPressedSpan.setPressed(true);
                Selection.setSelection(spannable, spannable.getSpanStart(mPressedSpan),
                        spannable.getSpanEnd(mPressedSpan));
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // The spans are compared by identity, so sliding onto another span unpresses just like
            // sliding onto plain text. The new span is not pressed, because only ACTION_DOWN
            // assigns this field.
            if (mPressedSpan != null && mPressedSpan != getPressedSpan(textView, spannable, event)) {
                mPressedSpan.setPressed(false);
                mPressedSpan = null;
                Selection.removeSelection(spannable);
            }
        } else if (mPressedSpan != null) {
            mPressedSpan.setPressed(false);
            mPressedSpan = null;
            Selection.removeSelection(spannable);
        }
        // Always delegates, even after clearing, so that the click and the link focus handling
        // still happen.
        return super.onTouchEvent(textView, spannable, event);
    }

    private TouchableSpan getPressedSpan(TextView textView, Spannable spannable, MotionEvent event) {
        // Turns view coordinates into layout coordinates by removing the padding and adding the
        // scroll. For example, a touch at x 120 with 16 of left padding and no scroll gives layout
        // x 104.
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        int line = textView.getLayout().getLineForVertical(y);
        int offset = textView.getLayout().getOffsetForHorizontal(line, x);
        // A zero-length range returns the spans lying at that character offset. When several
        // overlap there, the first in the returned array wins.
        TouchableSpan[] spans = spannable.getSpans(offset, offset, TouchableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
