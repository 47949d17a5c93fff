/*
 * Only when the finger lifts does it map the touch to a character offset and look for a URLSpan
 * there. On a hit, the listener gets the first span's URL and the event is consumed. Any other
 * touch, and any miss, goes to LinkMovementMethod's own handling.
 */
package com.mellavo.eesylib.ui;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Hands the URL of a tapped link in a TextView to a listener instead of opening it.
 */
public class TextViewLinkHandler extends LinkMovementMethod {

    public interface OnMovementListener {
        void onClick(String link);
    }

    private final OnMovementListener listener;

    public TextViewLinkHandler(OnMovementListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }
        // Turns the touch point into layout coordinates by removing the padding and adding the
        // scroll, since the Layout ignores both.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        // Finds the line from y, then the character on that line nearest to x.
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        // A zero-length range returns the spans that cover that offset.
        URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
        if (links.length > 0) {
            listener.onClick(links[0].getURL());
            return true;
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
