/*
 * Interpolates between two Rect values for property animators, moving each edge linearly and
 * returning a new Rect per frame.
 */
package hr.norteren;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

final class RectEvaluator implements TypeEvaluator {
    RectEvaluator() {
    }

    @Override
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        Rect start = (Rect) startValue;
        Rect end = (Rect) endValue;
        // Both values must be Rects. Each edge is computed on its own; e.g. left 0 to 100 at
        // fraction 0.5 gives 50.
        return new Rect(interpolate(start.left, end.left, fraction), interpolate(start.top, end.top, fraction), interpolate(start.right, end.right, fraction), interpolate(start.bottom, end.bottom, fraction));
    }

    private static int interpolate(int start, int end, float fraction) {
        // The result is truncated toward zero. For example, 0 to 100 at fraction 0.255 gives 25.
        return (int) (start + fraction * (end - start));
    }
}
