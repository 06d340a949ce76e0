/*
 * A horizontal AdapterView for TV. Items are placed in a row at a pixel offset, mScrollX; every
 * layout pass discards all children and asks the adapter for new views of the visible range. Touch
 * drags change the offset, and the D-pad changes the selection through setSelection, which scrolls
 * the item into view. Item width is measured once from item 0 and reset when the adapter or its
 * data changes.
 */
package com.norrelin.googlephotostv.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.norrelin.googlephotostv.R;

/**
 * A horizontal list for TV. The D-pad moves the selection (OnItemSelectedListener) and centre or
 * enter clicks it (OnItemClickListener); a drag scrolls and a tap clicks. Items are laid out side
 * by side, all as wide as the first one, with dividerWidth pixels between them.
 */
public class DetailHListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private final int mDividerWidth;
    /**
     * 0 means not measured; layoutChildren measures it from item 0 and keeps it at 1 or more.
     */
    private int mItemWidth;
    /**
     * Pixels scrolled from the start of the row; layoutChildren clamps it to the row's range.
     */
    private int mScrollX;
    /**
     * Adapter position of the leftmost child; child i is position mFirst + i.
     */
    private int mFirst;
    private int mSelected = INVALID_POSITION;
    private final GestureDetector mGestures;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Resetting the width makes the next layout remeasure item 0 for the new data.
            mItemWidth = 0;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public DetailHListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailHListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
        mDividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth, 0);
        a.recycle();
        setFocusable(true);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which scrolls the row forward.
                mScrollX += (int) distanceX;
                layoutChildren();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Only the x coordinate is tested, because every child spans the full height.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        int position = getFirstVisiblePosition() + i;
                        return performItemClick(child, position, mAdapter.getItemId(position));
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mScrollX = 0;
        mSelected = INVALID_POSITION;
        // Triggers a fresh measure and layout for the new adapter.
        mObserver.onChanged();
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirst;
    }

    @Override
    public View getSelectedView() {
        // Returns null when the selected item is scrolled out of view, because getChildAt is out
        // of range.
        return getChildAt(mSelected - getFirstVisiblePosition());
    }

    /**
     * Selects the item, scrolls it into view and tells the OnItemSelectedListener.
     */
    @Override
    public void setSelection(int position) {
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        mSelected = position;
        int step = mItemWidth + mDividerWidth;
        int visible = getWidth() - getPaddingLeft() - getPaddingRight();
        // Scrolls the least needed to show the item. With item width 200, divider 10, visible
        // width 600 and scroll 0, position 5 starts at 1050; max(min(0, 1050), 1050 + 200 - 600) =
        // 650, so the item's right edge lands on the visible edge.
        mScrollX = Math.max(Math.min(mScrollX, position * step), position * step + mItemWidth - visible);
        layoutChildren();
        OnItemSelectedListener listener = getOnItemSelectedListener();
        if (listener != null) {
            listener.onItemSelected(this, getSelectedView(), position, mAdapter.getItemId(position));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When the height is not fixed, the height of item 0 plus padding is used, capped by an
        // AT_MOST limit.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            View first = mAdapter.getView(0, null, this);
            LayoutParams lp = first.getLayoutParams();
            first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren();
    }

    private View makeChild(int position, int height) {
        // A new view each time, with no convertView; the adapter builds every child again on each
        // layout.
        View child = mAdapter.getView(position, null, this);
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        addViewInLayout(child, -1, lp, true);
        return child;
    }

    /**
     * Adds and places the children that show between the scroll position and the right edge.
     */
    private void layoutChildren() {
        removeAllViewsInLayout();
        if (mAdapter == null || mAdapter.getCount() == 0 || getWidth() == 0) {
            invalidate();
            return;
        }
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mItemWidth == 0) {
            mItemWidth = Math.max(1, makeChild(0, height).getMeasuredWidth());
            removeAllViewsInLayout();
        }
        int step = mItemWidth + mDividerWidth;
        int visible = getWidth() - getPaddingLeft() - getPaddingRight();
        // The scroll is clamped so the last item ends at the right edge: 10 items at step 210 in
        // 600 pixels allow at most 2100 - 10 - 600 = 1490.
        mScrollX = Math.max(0, Math.min(mScrollX, mAdapter.getCount() * step - mDividerWidth - visible));
        mFirst = mScrollX / step;
        // Subtracting the scroll offsets the first child; scroll 300 at step 210 gives mFirst 1,
        // drawn at padding - 90.
        int x = getPaddingLeft() + mFirst * step - mScrollX;
        // Stops at the right edge, so only items that show, partly or fully, are added.
        for (int i = mFirst; i < mAdapter.getCount() && x < getWidth(); i++) {
            View child = makeChild(i, height);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + height);
            x += step;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestures.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // On first focus, item 0 is selected so the D-pad has a starting point.
        if (gainFocus && mSelected == INVALID_POSITION) {
            setSelection(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // At either end the key goes to super, so focus can move to a neighbouring view.
                if (mSelected > 0) {
                    setSelection(mSelected - 1);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (mAdapter != null && mSelected < mAdapter.getCount() - 1) {
                    setSelection(mSelected + 1);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (mSelected != INVALID_POSITION) {
                    return performItemClick(getSelectedView(), mSelected, mAdapter.getItemId(mSelected));
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
