/*
 * Keeps an active drag in a DynamicListView in step with rows entering or leaving the screen, and
 * reports scroll-state changes back to the list. Each onScroll call is compared with the previous
 * one, and it acts only while a drag is active with a valid item id.
 */
package hr.norteren;

import android.widget.AbsListView;

final class DynamicScrollListener implements AbsListView.OnScrollListener {
    private int firstVisible;
    private int lastFirstVisible = -1;
    private int lastVisibleCount = -1;
    final DynamicListView listView;
    private int scrollState;
    private int visibleCount;

    DynamicScrollListener(DynamicListView dynamicListView) {
        this.listView = dynamicListView;
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisible = firstVisibleItem;
        this.visibleCount = visibleItemCount;
        // -1 marks the first call; seeding the last values with the current ones means that call
        // never counts as a change.
        this.lastFirstVisible = this.lastFirstVisible == -1 ? this.firstVisible : this.lastFirstVisible;
        this.lastVisibleCount = this.lastVisibleCount == -1 ? this.visibleCount : this.lastVisibleCount;
        if (this.firstVisible != this.lastFirstVisible && this.listView.isDragging && this.listView.mobileItemId != -1) {
            DynamicListView.refreshNeighbours(this.listView, this.listView.mobileItemId);
            this.listView.handleDragMove();
        }
        // The bottom edge is firstVisible plus visibleCount, e.g. 3 + 7 = 10; a change there also
        // triggers a refresh, so both checks may fire in one call.
        if ((this.firstVisible + this.visibleCount) != (this.lastFirstVisible + this.lastVisibleCount) && this.listView.isDragging && this.listView.mobileItemId != -1) {
            DynamicListView.refreshNeighbours(this.listView, this.listView.mobileItemId);
            this.listView.handleDragMove();
        }
        this.lastFirstVisible = this.firstVisible;
        this.lastVisibleCount = this.visibleCount;
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
        this.scrollState = scrollState;
        this.listView.pendingScrolls = this.scrollState;
        // Nothing happens before any item has been seen. On reaching idle, an auto-scrolling drag
        // continues through updateScrolling; otherwise a pending waitingForScroll ends the drag.
        if (this.visibleCount > 0) {
            if (this.scrollState == SCROLL_STATE_IDLE) {
                if (this.listView.isDragging && this.listView.isScrolling) {
                    this.listView.updateScrolling();
                } else if (this.listView.waitingForScroll) {
                    this.listView.stopDragging();
                }
            }
        }
    }
}
