/*
 * Starts a drag in DynamicListView when a row is long-pressed, recording which item moves and
 * replacing its row with a hover image.
 */
package hr.norteren;

import android.view.View;
import android.widget.AdapterView;

final class DragLongClickListener implements AdapterView.OnItemLongClickListener {
    final DynamicListView listView;

    DragLongClickListener(DynamicListView dynamicListView) {
        this.listView = dynamicListView;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int pressedPosition, long id) {
        if (this.listView.onDragStartListener != null) {
            this.listView.onDragStartListener.run();
        }
        this.listView.hoverOffset = 0;
        // The row comes from the last recorded touch-down point, not from pressedPosition, and the
        // adapter position becomes a child index by subtracting the first visible position.
        int position = this.listView.pointToPosition(this.listView.downX, this.listView.downY);
        int visiblePosition = position - this.listView.getFirstVisiblePosition();
        View selectedView = this.listView.getChildAt(visiblePosition);
        // mobileItemId must be set before refreshNeighbours, which is called with it below.
        this.listView.mobileItemId = this.listView.getAdapter().getItemId(position);
        this.listView.hoverDrawable = DynamicListView.createHoverDrawable(this.listView, selectedView);
        // Hiding the row leaves only the hover image visible while it is dragged.
        selectedView.setVisibility(View.INVISIBLE);
        DynamicListView.beginDrag(this.listView);
        DynamicListView.refreshNeighbours(this.listView, this.listView.mobileItemId);
        // Returning true consumes the press, so no click follows.
        return true;
    }
}
