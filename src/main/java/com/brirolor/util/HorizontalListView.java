/*
 * An adapter change only sets a flag; the next onMeasure rebuilds every child. onLayout then
 * places the children side by side from the left padding and records the content width, and
 * scrollTo keeps every scroll between 0 and that width minus the view's width. Drags scroll
 * directly, flings run through the Scroller and advance in computeScroll, and taps are matched to
 * a child after adding the scroll offset.
 */
package com.brirolor.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out left to right that scrolls sideways by drag and fling. Every item view is built
 * once per data change (the lists shown here are short) and the row scrolls as a whole. A tap
 * delivers an item click, unless it lands on a clickable view inside the item, which handles its
 * own click as in a ListView.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private boolean mDataChanged;
	private boolean mScrolling;
	private int mContentWidth;
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	/**
	 * Flags a rebuild instead of doing it, so several changes before the next layout pass cost one
	 * rebuild.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops a running fling; returning true lets the detector see the rest of
				// the gesture.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// From here on, onInterceptTouchEvent returns true, and the parent is asked not to
				// take the drag.
				mScrolling = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				scrollTo(getScrollX() + (int) dx, 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// The velocity is negated because the scroll offset moves against the finger: a
				// leftward fling at -1000 px/s starts the offset growing at 1000, bounded by 0 and
				// maxScroll.
				mScroller.fling(getScrollX(), 0, (int) -vx, 0, 0, maxScroll(), 0, 0);
				postInvalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Children are laid out in content coordinates: with the row scrolled by 200, a
				// tap at 50 lands at 250, inside a child spanning 240 to 340.
				float x = e.getX() + getScrollX(), y = e.getY();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
							&& y < child.getBottom()) {
						if (!handlesClick(child, x - child.getLeft(), y - child.getTop())) {
							performItemClick(child, i, mAdapter.getItemId(i));
						}
						break;
					}
				}
				return true;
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
		// Calling onChanged directly rebuilds for the new adapter, or clears all children when the
		// adapter is null.
		scrollTo(0, 0);
		mObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mDataChanged) {
			mDataChanged = false;
			removeAllViewsInLayout();
			int count = mAdapter == null ? 0 : mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				// convertView is always null, so no view is reused between rebuilds.
				View child = mAdapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = generateDefaultLayoutParams();
				}
				addViewInLayout(child, -1, lp, true);
			}
		}
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// A positive width is used exactly; 0, wrap or match parent get an unbounded width, so
			// such a child takes its own measured width.
			int childWidthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width,
					MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec,
					getPaddingTop() + getPaddingBottom(), lp.height));
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// Only when the height is not fixed does it follow the tallest child plus padding; the
		// width stays as super measured it.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			setMeasuredDimension(getMeasuredWidth(), resolveSize(maxHeight + getPaddingTop()
					+ getPaddingBottom(), heightMeasureSpec));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		mContentWidth = x + getPaddingRight();
		// Re-clamps against the new content width: content of 500 in a 300 view allows 200, and if
		// content shrinks to 350 a scroll of 200 drops to 50.
		scrollTo(getScrollX(), 0);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(Math.max(0, Math.min(x, maxScroll())), 0);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Each new gesture starts with the children allowed to take it.
			mScrolling = false;
		}
		boolean handled = mGesture.onTouchEvent(ev);
		// The detector sees every event, including those a child consumes.
		return super.dispatchTouchEvent(ev) || handled;
	}

	/** Once a drag starts the children get a cancel and the row takes the rest of the gesture. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mScrolling;
	}

	private int maxScroll() {
		return Math.max(0, mContentWidth - getWidth());
	}

	/** Whether the view, or one of its descendants under (x, y) in its coordinates, is clickable. */
	private static boolean handlesClick(View v, float x, float y) {
		if (v.isClickable()) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View c = g.getChildAt(i);
				// Converts to the child's coordinates; invisible and gone children are skipped.
				float cx = x + g.getScrollX() - c.getLeft(), cy = y + g.getScrollY() - c.getTop();
				if (c.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < c.getWidth()
						&& cy < c.getHeight() && handlesClick(c, cx, cy)) {
					return true;
				}
			}
		}
		return false;
	}
}
