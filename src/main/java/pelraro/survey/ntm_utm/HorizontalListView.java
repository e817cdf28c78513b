/*
 * Lays the adapter's rows out left to right and scrolls them sideways with scrollTo. Each layout
 * pass measures every row at its natural width and the view's full height, and records the total
 * width in contentWidth, which bounds every scroll. The two touch methods share lastX.
 * onInterceptTouchEvent lets a gesture through to the rows until the finger has moved sideways
 * past the touch slop, then claims it, and onTouchEvent turns each move into a scroll. Any adapter
 * data change only requests a layout, and onLayout then rebuilds the rows from the adapter.
 */
package pelraro.survey.ntm_utm;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays its adapter's rows out side by side and scrolls them sideways. A tap on a row is an item
 * click; a clickable view inside a row (such as a chip's remove button) takes its own click.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private int contentWidth;
    private float lastX;
    private boolean dragging;
    /**
     * Sideways distance in pixels, taken from the platform's scaled touch slop, that a finger must
     * cover before the gesture counts as a drag.
     */
    private final int slop;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter so that its changes no longer relayout this view.
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        // The new adapter must not be null, because it is registered on directly.
        adapter.registerDataSetObserver(observer);
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // No selection is kept, so there is never a selected view and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // x is the left edge of the next row, and it grows by each row's width.
        int x = 0, height = bottom - top, count = adapter == null ? 0 : adapter.getCount();
        // Drops extra children from the end when the adapter has shrunk. For example, 5 children
        // and a count of 3 removes children 3 and 4.
        if (getChildCount() > count) removeViewsInLayout(count, getChildCount() - count);
        for (int i = 0; i < count; i++) {
            // rows stay attached when the adapter hands them back, so a pending click survives a layout pass
            View old = getChildAt(i), child = adapter.getView(i, old, this);
            // Only a different view is swapped in, and it goes at the same index, so reused rows
            // are never detached.
            if (child != old) {
                if (old != null) removeViewInLayout(old);
                LayoutParams params = child.getLayoutParams();
                // Passing true keeps addViewInLayout from requesting another layout while this one
                // is running.
                addViewInLayout(child, i, params != null ? params : generateDefaultLayoutParams(), true);
            }
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            // The listener is set again on each pass so that its position matches the row's
            // current index.
            child.setOnClickListener(new ItemClickListener(i));
            x += child.getMeasuredWidth();
        }
        // Rows 100, 80 and 120 pixels wide give 300. In a view 200 wide, the scroll may then run
        // from 0 to 100.
        contentWidth = x;
        // When the content is narrower than the view, the upper bound is negative, and max pins
        // the scroll to 0.
        scrollTo(Math.max(0, Math.min(getScrollX(), contentWidth - getWidth())), 0);
    }

    class ItemClickListener implements View.OnClickListener {
        private final int position;

        ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            performItemClick(view, position, adapter.getItemId(position));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A down event resets the drag and returns false, so the row under the finger still
        // receives the down and can click.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - lastX) > slop) {
            // From here on, returning true takes the rest of the gesture from the child, which
            // cancels its pending click.
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Moving the finger left scrolls right. With lastX 200 and a new x of 150, scrollX
            // goes from 0 to 50, clamped to contentWidth minus the width.
            int x = getScrollX() + (int) (lastX - event.getX());
            scrollTo(Math.max(0, Math.min(x, contentWidth - getWidth())), 0);
            lastX = event.getX();
        }
        // Every event is consumed so that moves keep arriving, even when no row took the down.
        return true;
    }
}
