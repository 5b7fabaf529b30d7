/*
 * Gives touch feedback to tinted image buttons on pre-Lollipop devices: it greys the drawable on
 * press and restores the theme tint on release or cancel. It returns false, so the view's own
 * click and long-click handling still runs.
 */
package hr.norteren;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/** Highlights the image while it is touched and restores the theme tint on release.
 * Used for PRE-LOLLIPOP devices. */
final class TintTouchListener implements View.OnTouchListener
{
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        ImageView imageView = (ImageView) v;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                imageView.getDrawable().setColorFilter(0xFF808080, PorterDuff.Mode.SRC_ATOP);
                imageView.invalidate();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The grey filter is cleared before tintDrawable reapplies the theme colour.
                imageView.getDrawable().clearColorFilter();
                ThemeUtils.tintDrawable(imageView.getDrawable());
                imageView.invalidate();
                break;
        }
        return false;
    }
}
