/*
 * Click listener that does nothing, shared through the single INSTANCE field.
 */
package hr.norteren.reader;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(View v) {
    }
}
