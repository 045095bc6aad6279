/*
 * Builds every item view up front into one horizontal LinearLayout, then maps touches to items
 * itself. dispatchTouchEvent feeds each event to a GestureDetector before the children see it. A
 * hit test against the child rectangles turns a tap or a long press into a position.
 */
package com.selnolix.multiscreen.mobile.IntelligentControl.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontally scrolling strip of the adapter's item views, laid out in one row. Taps and long
 * presses on an item reach the AdapterView-style listeners (the parent argument is null), even when
 * the item view consumes the touch itself. As in a list, a long press whose listener returns false
 * is followed by a click when the finger lifts. isUpAction is false while a finger is down.
 */
public class HorizontialScrollView extends HorizontalScrollView {

	/**
	 * Set only by dispatchTouchEvent; it is volatile, so a read on another thread sees the latest
	 * value.
	 */
	public volatile boolean isUpAction = true;

	private LinearLayout mContainer;
	private ButtontListAdapter mAdapter;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
	private GestureDetector mGestureDetector;
	/** Item of an unhandled long press, clicked on release; -1 when there is none. */
	private int mClickOnUp = -1;

	public HorizontialScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer);

		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				performItemClick(getPosition(e));
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				int position = getPosition(e);
				if (position >= 0 && mOnItemLongClickListener != null) {
					boolean handled = mOnItemLongClickListener.onItemLongClick(null,
							mContainer.getChildAt(position), position, mAdapter.getItemId(position));
					if (!handled) {
						mClickOnUp = position;
					}
				}
			}
		});
	}

	public void setAdapter(ButtontListAdapter adapter) {
		mAdapter = adapter;
		// All views are rebuilt from scratch, one for each adapter position and none recycled, so
		// a long adapter creates all its views at once.
		mContainer.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			mContainer.addView(adapter.getView(i, null, mContainer));
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			isUpAction = false;
			// A new touch clears any pending click left over from an earlier gesture.
			mClickOnUp = -1;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isUpAction = true;
			break;
		default:
			break;
		}
		// The detector runs before the children get the event, so it sees the whole stream even
		// when an item view consumes the touch.
		mGestureDetector.onTouchEvent(ev);
		// Example: a long press on item 3 whose listener returns false sets mClickOnUp to 3; this
		// ACTION_UP then fires the click for 3 and clears it. ACTION_CANCEL fires no click.
		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && mClickOnUp >= 0) {
			performItemClick(mClickOnUp);
			mClickOnUp = -1;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void performItemClick(int position) {
		if (position >= 0 && mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(null, mContainer.getChildAt(position), position,
					mAdapter.getItemId(position));
		}
	}

	/**
	 * Position of the item under the event, or -1.
	 */
	private int getPosition(MotionEvent e) {
		// Converts view coordinates into the container's coordinates. For example, a tap at x 50
		// with the strip scrolled by 300 is tested at x 350 against the child hit rectangles.
		int x = (int) e.getX() + getScrollX() - mContainer.getLeft();
		int y = (int) e.getY() + getScrollY() - mContainer.getTop();
		Rect rect = new Rect();
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			View child = mContainer.getChildAt(i);
			child.getHitRect(rect);
			if (rect.contains(x, y)) {
				return i;
			}
		}
		return -1;
	}
}
