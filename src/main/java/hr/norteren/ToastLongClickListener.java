package hr.norteren;

import android.view.View;
import android.widget.Toast;

/** For long hold over button we show a small popup with description of the action. */
final class ToastLongClickListener implements View.OnLongClickListener
{
    final int messageResId;
    final boolean consumeLongClick;     // true consumes the long click so the parent container does not handle it

    /**
     * Always consumes the long click. messageResId must be a valid string resource;
     * tintImageButton only attaches this for positive ids.
     */
    ToastLongClickListener(int messageResId)
    {
        this.messageResId = messageResId;
        this.consumeLongClick = true;
    }

    @Override
    public boolean onLongClick(View view)
    {
        Toast.makeText(view.getContext(), view.getContext().getResources().getString(this.messageResId), Toast.LENGTH_SHORT).show();
        return this.consumeLongClick;
    }
}
