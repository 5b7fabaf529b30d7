package hr.norteren;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

/**
 * Animates a Rect by moving each edge in a straight line between start and end.
 */
final class RectEvaluator implements TypeEvaluator {
    RectEvaluator() {
    }

    @Override
    public final Object evaluate(float f, Object obj, Object obj2) {
        Rect start = (Rect) obj;
        Rect end = (Rect) obj2;
        return new Rect(interpolate(start.left, end.left, f), interpolate(start.top, end.top, f), interpolate(start.right, end.right, f), interpolate(start.bottom, end.bottom, f));
    }

    private static int interpolate(int i, int i2, float f) {
        // The result is truncated toward zero. For example, 0 to 100 at f = 0.255 gives 25.
        return (int) (((float) i) + (f * ((float) (i2 - i))));
    }
}
