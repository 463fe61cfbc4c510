/*
 * Checks NavigationLayout as a horizontal pager. Children sit side by side one page width apart,
 * and a fast swipe moves one page. Nothing scrolls left of the first page, and a slow drag snaps
 * to the nearer page. Each snap reports a boolean to the listener, collected in snaps, which is
 * true when the page reached is the last one.
 */
package com.pelvotro.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationLayoutTest {
	/**
	 * JUnit makes a new instance for each test, so this list always starts empty.
	 */
	private final List<Boolean> snaps = new ArrayList<Boolean>();

	/** A swipe from x0 to x1, fast or slow by the step dt, then the snap animation run to its end. */
	private void swipe(NavigationLayout layout, float x0, float x1, long dt) {
		// All three events share one down time, and the move and up come dt apart. With dt=10 an
		// 80-pixel swipe runs at 8 px/ms, which the tests treat as fast; dt=1000 gives 0.08 px/ms,
		// a slow drag.
		long t = SystemClock.uptimeMillis();
		layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 10, 0));
		layout.onTouchEvent(MotionEvent.obtain(t, t + dt, MotionEvent.ACTION_MOVE, x1, 10, 0));
		layout.onTouchEvent(MotionEvent.obtain(t, t + 2 * dt, MotionEvent.ACTION_UP, x1, 10, 0));
		// computeScroll is called by hand because nothing is drawn here to call it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		layout.computeScroll();
	}

	private NavigationLayout threePages() {
		NavigationLayout layout = new NavigationLayout(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 3; i++)
			layout.addView(new View(RuntimeEnvironment.getApplication()));
		layout.setOnSnapListener(snaps::add);
		// An exact 100x200 measure makes each page 100 pixels wide, so page n starts at left 100*n
		// and showing it means scrollX 100*n.
		layout.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
		layout.layout(0, 0, 100, 200);
		return layout;
	}

	@Test
	public void pagesSideBySideAndSwipes() {
		NavigationLayout layout = threePages();
		assertEquals(100, layout.getChildAt(1).getLeft());
		assertEquals(200, layout.getChildAt(2).getLeft());
		assertEquals(200, layout.getChildAt(2).getBottom());
		// An 80-pixel right-to-left swipe reaches page 1 (scrollX 100), which is not the last, so
		// the listener gets false.
		swipe(layout, 90, 10, 10);
		assertEquals(100, layout.getScrollX());
		assertEquals(List.of(false), snaps);
		// The first of these swipes reaches page 2 (scrollX 200, true). The next cannot pass the
		// last page, so scrollX stays 200, and the third snap report is true.
		swipe(layout, 90, 10, 10);
		swipe(layout, 90, 10, 10);
		assertEquals(200, layout.getScrollX());
		assertEquals(true, snaps.get(2));
	}

	@Test
	public void noSwipePastTheFirstPage() {
		NavigationLayout layout = threePages();
		// A left-to-right swipe on page 0 must leave scrollX at 0.
		swipe(layout, 10, 90, 10);
		assertEquals(0, layout.getScrollX());
	}

	@Test
	public void slowDragSnapsToTheNearerPageAndTellsWhetherItIsTheLast() {
		NavigationLayout layout = threePages();
		swipe(layout, 90, 10, 10);
		swipe(layout, 90, 10, 10);
		snaps.clear();
		// Starting from page 2, a slow 70-pixel drag back passes the 50-pixel midpoint and settles
		// on page 1 (false). The slow drag forward then returns to page 2 (true).
		swipe(layout, 10, 80, 1000);
		assertEquals(100, layout.getScrollX());
		swipe(layout, 80, 10, 1000);
		assertEquals(200, layout.getScrollX());
		assertEquals(List.of(false, true), snaps);
	}
}
