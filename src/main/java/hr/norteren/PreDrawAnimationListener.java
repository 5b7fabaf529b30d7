/*
 * Runs once, just before the next frame after a drag swap. It slides the swapped row from its old
 * position into its new one and keeps the dragged row hidden.
 */
package hr.norteren;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

final class PreDrawAnimationListener implements ViewTreeObserver.OnPreDrawListener {

    final int hoverDelta;

    final DynamicListView listView;

    final ViewTreeObserver observer;

    final long itemId;

    final int previousTop;

    PreDrawAnimationListener(DynamicListView listView, ViewTreeObserver observer, long itemId, int hoverDelta, int previousTop) {
        this.listView = listView;
        this.observer = observer;
        this.itemId = itemId;
        this.hoverDelta = hoverDelta;
        this.previousTop = previousTop;
    }

    @Override
    public final boolean onPreDraw() {
        // Removing itself first makes the listener one-shot.
        this.observer.removeOnPreDrawListener(this);
        View moving = this.listView.getViewForId(this.listView.mobileItemId);
        if (moving != null) {
            // The dragged item's view is looked up again by id and hidden, since after layout it
            // may be a different view.
            moving.setVisibility(View.INVISIBLE);
        }
        View child = this.listView.getViewForId(this.itemId);
        this.listView.hoverOffset += this.hoverDelta;
        // E.g. previousTop 200 and a new top of 260 give a translation of -60, which then animates
        // to 0 over 150 ms.
        child.setTranslationY(this.previousTop - child.getTop());
        ObjectAnimator.ofFloat(child, View.TRANSLATION_Y, new float[]{0.0f}).setDuration(150).start();
        return true;
    }
}
