/*
 * Lays children side by side horizontally and pages between them by scrolling its own content.
 * Move events drag the scroll offset directly. On release, a fling faster than SNAP_VELOCITY moves
 * one page, and a slower release snaps to whichever page holds the viewport centre. Snapping
 * starts a Scroller animation that computeScroll drives frame by frame, records mCurrentScreen and
 * notifies the PageSnapListener. onMeasure uses mCurrentScreen to restore the offset after a size
 * change.
 */
package com.pelvotro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.pelvotro.utils.LogUtil;

public class NavigationLayout extends ViewGroup {
	
	
	/**
	 * Fling threshold in pixels per second, compared against the velocity computed with units of
	 * 1000 on ACTION_UP.
	 */
	private static final int	SNAP_VELOCITY	= 600;

	private Scroller mScroller;
	
	private VelocityTracker	mVelocityTracker;
	
	private float mLastMotionX;
	
	private int mDefaultScreen = 0;
	
	/**
	 * Target page index, set by snapToPage as soon as an animation starts rather than when it
	 * ends; onMeasure scrolls back to it and flings page relative to it.
	 */
	private int mCurrentScreen;
	
	private PageSnapListener mSnapListener;
	
	public NavigationLayout(Context context) {
		super(context);
		init(context);
	}

	public NavigationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NavigationLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Clamps the target into 0..childCount-1, then animates from the current offset to
	 * target*width over twice the pixel distance in ms. For example, width 480, scrollX 300 and
	 * target 1 give delta 180 and 360 ms. The listener fires in both branches, even when already
	 * aligned, and fires at animation start, not at its end.
	 */
	private void snapToPage(int whichScreen, boolean showSearchView) {
		try{
			whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
			if (getScrollX() != (whichScreen * getWidth())) {
				int delta = whichScreen * getWidth() - getScrollX();
				mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
				mCurrentScreen = whichScreen;
				invalidate();
				
				if (mSnapListener != null) {
					mSnapListener.onSnap(showSearchView);
				}
			} else {
				if (mSnapListener != null) {
					mSnapListener.onSnap(showSearchView);
				}
			}
		}catch(Exception e){
			LogUtil.error("NavigationLayout==>", "snapToScreen", e);
		}
	}
	
	private void init(Context context) {
		try{
			mCurrentScreen = mDefaultScreen;
			mScroller = new Scroller(context);
		}catch(Exception e){
			LogUtil.error("NavigationLayout==>", "init", e);
		}
	}
	
	/**
	 * Rounds to the nearest page by adding half a width before integer division: with width 480,
	 * scrollX 250 gives 490/480 = page 1, and scrollX 230 gives 470/480 = page 0.
	 */
	private void snapToCurrent(boolean showSearchView) {
		int newX = getScrollX() + getWidth() / 2;
		int whitchScreen = newX / getWidth();
		snapToPage(whitchScreen, showSearchView);
	}
	
	/**
	 * deltaX is positive when the finger moves left, which scrolls toward later pages. Drags are
	 * refused only when already at or before the first page's edge moving back, or at or past the
	 * last page's start moving forward.
	 */
	private boolean IsCanMove(int detlaX) {
		try{
			if (getScrollX() <= 0 && detlaX < 0 || getScrollX() >= (getChildCount() - 1) * getWidth() && detlaX > 0)
				return false;
		}catch(Exception e){
			LogUtil.error("NavigationLayout==>", "IsCanMove", e);
		}
		return true;
	}
	
	public final void setOnSnapListener(PageSnapListener listener) {
		mSnapListener = listener;
	}

	/**
	 * Called while drawing; as long as the Scroller still has an animation step, it applies the
	 * interpolated offset and posts another frame, which carries a snap to completion.
	 */
	@Override
	public void computeScroll() {
		try{
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				postInvalidate();
			}
		}catch(Exception e){
			LogUtil.error("NavigationLayout==>", "computeScroll", e);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		try{
			// Children are placed only when the bounds changed; visible children go left to right
			// from x=0 at their measured widths, and GONE children take no space. Elsewhere, page
			// offsets are index*getWidth(), which match these positions when every child's width
			// equals the layout width.
			if (changed) {
				int childLeft = 0;
				final int childCount = getChildCount();

				for (int i = 0; i < childCount; i++) {
					final View childView = getChildAt(i);
					if (childView.getVisibility() != View.GONE) {
						final int childWidth = childView.getMeasuredWidth();
						childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
						childLeft += childWidth;
					}
				}
			}
		}catch(Exception e){
			LogUtil.error("NavigationLayout==>", "onLayout", e);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every child gets the parent's own specs, so each page is measured to the layout's size;
		// the final scrollTo keeps the current page in view after a resize.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		try{
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int childCount = getChildCount();
			
			for(int i = 0;i < childCount;i++){
				getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
			}
			
			this.scrollTo(mCurrentScreen * width, 0);
		}catch(Exception e){
			LogUtil.error("NavigationLayout==>", "onMeasure", e);
		}
	}
	
	/**
	 * Returns true for every event, so this view consumes the whole gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try{
			int action = event.getAction();
			float x = event.getX();
			switch (action) {
			
			case MotionEvent.ACTION_DOWN:
				// The tracker is created and fed the down event only when absent. An in-flight
				// snap is stopped so the drag continues from the offset where it stopped.
				if (mVelocityTracker == null) {
					mVelocityTracker = VelocityTracker.obtain();
					mVelocityTracker.addMovement(event);
				}
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
				mLastMotionX = x;
				break;
				
			case MotionEvent.ACTION_MOVE:
				// Previous x minus current x, so a finger moving 20 px left gives 20. mLastMotionX
				// advances only on accepted moves, so refused moves add up into the next delta.
				int deltaX = (int) (mLastMotionX - x);
				if (IsCanMove(deltaX)) {
					if (mVelocityTracker != null) {
						mVelocityTracker.addMovement(event);
					}
					mLastMotionX = x;
					scrollBy(deltaX, 0);
				}
				break;
				
			case MotionEvent.ACTION_UP:
				int velocityX = 0;
				if (mVelocityTracker != null) {
					mVelocityTracker.addMovement(event);
					mVelocityTracker.computeCurrentVelocity(1000);
					velocityX = (int) mVelocityTracker.getXVelocity();
				}
				
				// Positive velocity means the finger moved right, so the view goes back a page;
				// for example, 800 px/s on page 2 snaps to page 1. The index checks stop a fling
				// at either end from asking for a page out of range.
				if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
					snapToPage(mCurrentScreen - 1, false);
				} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
					snapToPage(mCurrentScreen + 1, false);
				} else {
					// A slow release snaps to the nearest page and passes true only when that page
					// is the last child.
					if ((getScrollX() + getWidth() / 2) / getWidth() == (getChildCount() - 1)) {
						snapToCurrent(true);
					} else {
						snapToCurrent(false);
					}
				}
				
				// The tracker is returned to the pool after each gesture; the next ACTION_DOWN
				// obtains a new one.
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				break;
			default:
				break;
			}
		}catch(Exception e){
			LogUtil.error("NavigationLayout==>", "onTouchEvent", e);
		}
		return true;
	}

}
