package hr.norteren;

import android.animation.TypeEvaluator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

// List view whose items can be reordered by long-pressing and dragging them.
public class DynamicListView extends ListView {
    private static final TypeEvaluator rectEvaluator = new RectEvaluator();
    private final int edgeMargin = 15;
    private final int longPressDelay = 150;

    int downX = -1;
    int downY = -1;

    BitmapDrawable hoverDrawable;
    Rect hoverBounds;
    Rect originalBounds;
    int hoverOffset = 0;
    boolean isDragging = false;
    boolean isScrolling = false;
    Runnable onDragStartListener;
    private Runnable onDragEndListener;
    private final int scrollEdge = 15;
    private final int scrollStep = 10;
    private int scrollSpeed = 0;

    // Last known touch event to calculate delta coordinates for next draw.
    private int lastTouchY = -1;
    private final int nullPosition = -1;
    /**
     * -1 (nullId) means no item for these three ids.
     */
    private long aboveItemId = -1;
    long mobileItemId = -1;
    private long belowItemId = -1;
    private final int nullId = -1;
    private int activePointerId = -1;
    boolean waitingForScroll = false;
    int pendingScrolls = 0;

    private AdapterView.OnItemLongClickListener longClickListener = new DragLongClickListener(this);
    private AbsListView.OnScrollListener scrollListener = new DynamicScrollListener(this);

    static void refreshNeighbours(DynamicListView view, long itemId) {
        view.updateNeighbourIds(itemId);
    }

    static boolean beginDrag(DynamicListView view) {
        view.isDragging = true;
        return true;
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOnItemLongClickListener(longClickListener);
        setOnScrollListener(scrollListener);
        // scrollSpeed = 15 / density, truncated. Density 2.0 gives 7, so each auto-scroll step
        // moves 7 * 10 = 70 px; density 3.0 gives 5, or 50 px.
        float scrollPixels = (float) scrollEdge;
        float scrollDensity = context.getResources().getDisplayMetrics().density;
        scrollSpeed = (int) (scrollPixels / scrollDensity);
    }

    public final void setOnDragStartListener(Runnable listener) {
        onDragStartListener = listener;
    }

    public final void setOnDragEndListener(Runnable listener) {
        onDragEndListener = listener;
    }


    /**
     * Records the adapter ids at position - 1 and position + 1 around itemId, which later decide
     * when the dragged row swaps.
     */
    private void updateNeighbourIds(long itemId) {
        View view = getViewForId(itemId);
        int position;
        if (view == null) {
            position = nullPosition;
        } else {
            position = getPositionForView(view);
        }

        aboveItemId = getAdapter().getItemId(position - 1);
        belowItemId = getAdapter().getItemId(position + 1);
    }


    /**
     * Searches only visible children, so a row scrolled off screen yields null. Child i maps to
     * adapter position first visible + i.
     */
    public final View getViewForId(long id) {
        int firstVisibleChild = getFirstVisiblePosition();

        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            long itemId = getAdapter().getItemId(firstVisibleChild + i);

            if (itemId == id)
                return v;
        }

        return null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The hover bitmap is drawn after the children, so it floats above the rows.
        super.dispatchDraw(canvas);

        if (hoverDrawable != null) {
            hoverDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerId;
        int deltaY;
        boolean dragging;
        // Only a move during a drag breaks out of this block to move the hover cell; every other
        // path hands the event to ListView.
        dragMove:
        {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    activePointerId = event.getPointerId(0);
                    break;
                case MotionEvent.ACTION_UP:
                    stopDragging();
                    break;
                case MotionEvent.ACTION_MOVE:
                    pointerId = activePointerId;
                    if (pointerId != -1) {
                        lastTouchY = (int) event.getY(event.findPointerIndex(pointerId));
                        // Measured from downY, which handleDragMove resets after each swap.
                        deltaY = lastTouchY - downY;
                        dragging = isDragging;
                        if (dragging) break dragMove;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    cancelDrag();
                    break;
                default:
                    break;
                // A secondary pointer went up: stop dragging if it was the active one.
                case MotionEvent.ACTION_POINTER_UP:
                    // Bits 8–15 of the action hold the index of the pointer that went up.
                    int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    if (event.getPointerId(pointerIndex) == this.activePointerId)
                        stopDragging();
            }

            // Invoke super's method to trigger clicking of items, scrolling
            return super.onTouchEvent(event);
        }

        // New top = start top + finger delta + hoverOffset; the left edge stays fixed, so the cell
        // moves only vertically.
        hoverBounds.offsetTo(originalBounds.left, originalBounds.top + deltaY + hoverOffset);
        hoverDrawable.setBounds(hoverBounds);
        invalidate();
        handleDragMove();
        isScrolling = false;
        updateScrolling();
        // super is skipped while dragging, so ListView does no scrolling or clicking on these
        // moves.
        return false;
    }


    // When the hover cell is moving, swap elements if its top-edge has passed the top of
    // the neighbour above or below. This is for the list itself and not for the ghost cell.
    final void handleDragMove() {
        int deltaY = lastTouchY - downY;
        // This is the hover cell's current top; a swap happens once it passes a neighbour's top.
        int hoverTop = originalBounds.top + hoverOffset + deltaY;
        View below = getViewForId(belowItemId);
        View mobile = getViewForId(mobileItemId);
        View above = getViewForId(aboveItemId);
        boolean isBelow = false;
        boolean isAbove = false;

        if (below != null && hoverTop > below.getTop())
            isBelow = true;

        if (above != null && hoverTop < above.getTop())
            isAbove = true;

        // Swap mobile row with next if either above or below one is expected.
        if (!isBelow && !isAbove)
            return;

        long switchId = isBelow ? belowItemId : aboveItemId;
        View switchView = isBelow ? below : above;
        int originalItem = getPositionForView(mobile);
        int switchItem = getPositionForView(switchView);
        // The adapter must be a HeaderViewListAdapter wrapping a SubredditAdapter; anything else
        // throws ClassCastException.
        SubredditAdapter adapter = (SubredditAdapter) ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter();
        ArrayList items = adapter.getSubreddits();

        // Out of bounds?
        if (switchItem >= items.size())
            return;

        if (switchView == null)
            throw new RuntimeException("switch view is null");


        // The actual swapping.
        swapItems(items, originalItem, switchItem);

        adapter.notifyDataSetChanged();
        // Makes the next delta relative to the swap point, so one finger step cannot trigger a
        // second swap.
        downY = lastTouchY;
        // Read before the adapter change takes effect in layout, and passed to the pre-draw
        // listener as the row's old top.
        int switchViewStartTop = switchView.getTop();
        // Recomputed so the next swap compares against the moved row's new neighbours.
        updateNeighbourIds(mobileItemId);

        // The listener runs before the next frame, after the children have been laid out for the
        // swapped data.
        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnPreDrawListener(new PreDrawAnimationListener(this,
                observer,
                switchId,
                deltaY,
                switchViewStartTop));
    }


    // Swaps two items in the list.
    private static void swapItems(ArrayList items, int index1, int index2) {
        Object obj1 = items.get(index1);
        items.set(index1, items.get(index2));
        items.set(index2, obj1);
    }


    // Make cells un-focused. Stop dragging
    final void stopDragging() {
        View mobile = getViewForId(mobileItemId);

        if (isDragging || waitingForScroll) {
            isDragging = false;
            waitingForScroll = false;
            isScrolling = false;
            activePointerId = -1;


            // A pending auto-scroll defers the end of the drag; waitingForScroll stays true so a
            // later call can finish it.
            if (pendingScrolls != 0) {
                waitingForScroll = true;
                return;
            }

            // Snaps the hover rect back onto the row's current position.
            hoverBounds.offsetTo(originalBounds.left, mobile.getTop());

            // Items hidden while dragging are INVISIBLE, so these need
            // to be restored now.
            for (int i = 0; i < this.getChildCount(); ++i) {
                View child = getChildAt(i);

                if (child.getVisibility() == View.INVISIBLE)
                    child.setVisibility(View.VISIBLE);
            }

            aboveItemId = nullId;
            mobileItemId = nullId;
            belowItemId = nullId;
            hoverDrawable = null;
            setEnabled(true);
            invalidate();
            if (onDragEndListener != null)
                onDragEndListener.run();
        } else {
            cancelDrag();
        }
    }


    // Discards the current drag operation and restores the view to the non-drag state
    private void cancelDrag() {
        View mobileView = getViewForId(mobileItemId);

        if (isDragging) {
            aboveItemId = nullId;
            mobileItemId = nullId;
            belowItemId = nullId;
            mobileView.setVisibility(View.VISIBLE);
            hoverDrawable = null;
            invalidate();
        }

        isDragging = false;
        isScrolling = false;
        activePointerId = -1;
    }

    final void updateScrolling() {
        // Called for its side effect: shouldAutoScroll starts the scroll, and its result is kept
        // here.
        isScrolling = shouldAutoScroll(hoverBounds);
    }


    /*
        Scrolls the list when the dragged rect touches the top or bottom edge of
        the view. Returns whether it scrolled.
     */
    private boolean shouldAutoScroll(Rect dragRect) {
        // The scroll distance measured in pixels
        int scrollTop = computeVerticalScrollOffset();
        // The total scrollable range.
        int totalScroll = computeVerticalScrollRange();
        // The height of the listview control itself.
        int listHeight = getHeight();
        // The height of the vertical scroll bar slider.
        int sliderSize = computeVerticalScrollExtent();
        // Distance of the top of the dragged rect from the top of the viewport.
        int dragRectTop = dragRect.top;
        // The height of the dragged rect.
        int dragRectHeight = dragRect.height();

        // Scroll up while the rect is at the top edge and the list is not at its top.
        if (dragRectTop <= 0 && scrollTop > 0) {
            // The second argument is the duration, so the scroll is immediate. The result is 70 px
            // at density 2.
            smoothScrollBy(-scrollSpeed * scrollStep, 0);
            return true;
        }

        // Scroll down while the rect is at the bottom edge and the list is not at its end.
        if (dragRectTop + dragRectHeight >= listHeight && scrollTop + sliderSize < totalScroll) {
            // The condition above means content remains below the viewport.
            smoothScrollBy(scrollSpeed * scrollStep, 0);
            return true;
        }

        return false;
    }


    // Builds the hover bitmap of the given child with a black border and sets up its bounds.
    static BitmapDrawable createHoverDrawable(DynamicListView view, View child) {
        int width = child.getWidth();
        int height = child.getHeight();
        int top = child.getTop();
        int left = child.getLeft();
        Bitmap bitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
        child.draw(new Canvas(bitmap));
        Canvas canvas = new Canvas(bitmap);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the rect edge, so about 7.5 of its 15 px fall inside the
        // bitmap.
        paint.setStrokeWidth(15.0F);
        paint.setColor(Color.BLACK);
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        canvas.drawRect(rect, paint);
        BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
        // originalBounds fixes the row's position at drag start; hoverBounds is a separate copy
        // that moves, so the origin stays put.
        view.originalBounds = new Rect(left, top, width + left, height + top);
        view.hoverBounds = new Rect(view.originalBounds);
        drawable.setBounds(view.hoverBounds);
        return drawable;
    }
}
