package com.normevik.seawasp.lite.gfxwidgets;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.normevik.seawasp.lite.Config;
import com.normevik.seawasp.lite.gfxengine.Rectangle;
import com.normevik.seawasp.lite.gfxengine.Renderable;

import javax.microedition.khronos.opengles.GL10;

/**
 * Indicator type widget that displays the position within a larger area.
 * Can also be used to move this displayed area around, but requires also some
 * code in addition. This is not a full scrollbar by itself.
 */
public class GLScrollBar implements Renderable.iRenderer {
	
	public static final int MODE_HORIZONTAL = 1;
	public static final int MODE_VERTICAL = 2;
	
	private static final int BARTHICKNESS = 3;
	private static final int MINBARSIZE = 10;
	
	private int mode = 0;
	
	private int xPos;
	private int yPos;
	
	private Rectangle indicatorRect;
	
	/**
	 * Size of "real" widget (width for horizontal, height for vertical).
	 */
	private int visibleSize;
	/**
	 * Size of area to scroll in (comes from outside).
	 */
	private int scrollableAreaSize;
	
	/**
	 * Maximum position to scroll to (scrollableAreaSize - visibleSize).
	 */
	private int maxScrollPos;
	
	/**
	 * The scrollbar position.
	 */
	private int thisScrollPos;
	
	/**
	 * The size of the indicator bar shown inside this scrollbar.
	 */
	private int barSize;

	/**
	 * Constructor to create a new scrollbar that can be used to control something.
	 * @param xPos Left screen coordinate (x-axis)
	 * @param yPos Top screen coordinate (y-axis, topleft of screen is 320, 0)
	 * @param visibleSize The width (horizontal) or height (vertical) of the "real" widget.
	 * @param scrollableAreaSize The width (horizontal) or height (vertical) of the area to scroll within.
	 * @param hvMode Orientation of this scrollbar (horizontal or vertical)
	 */
	public GLScrollBar(int xPos, int yPos, int visibleSize, int scrollableAreaSize, int hvMode) {
		this.xPos = xPos;
		this.yPos = yPos;
		this.visibleSize = visibleSize;
		this.scrollableAreaSize = scrollableAreaSize;
		// Never negative; it is 0 when the area fits in the visible size.
		this.maxScrollPos = Math.max(this.scrollableAreaSize - this.visibleSize, 0); // max. scrolling pos
		// The bar is proportional to the visible share. Visible 200 and area 800 give 200 / 800 *
		// 200 = 50, and the result is never below 10 pixels.
		this.barSize = (int)(visibleSize / (float) scrollableAreaSize * visibleSize);
		this.barSize = Math.max(barSize, MINBARSIZE);
 
		if (hvMode == MODE_HORIZONTAL) {
			this.mode = MODE_HORIZONTAL;
			indicatorRect = new Rectangle(xPos, yPos, barSize, BARTHICKNESS);
		} else {
			this.mode = MODE_VERTICAL;
			indicatorRect = new Rectangle(xPos, Config.DESIRED_HEIGHT - yPos - barSize, BARTHICKNESS, barSize);
		}
		// 16.16 fixed point, so 65536 is 1.0. This gives white at alpha 20480 / 65536 = 0.3125.
		indicatorRect.setBodyColor(Renderable.OPAQUE, Renderable.OPAQUE, Renderable.OPAQUE, 20480); // fixed-point RGBA
	}
	
	/**
	 * Get the current scroll position of the widget.
	 * @return The scroll position.
	 */
	public int getScrollPos() {
		return thisScrollPos;
	}
	
	/**
	 * Set the current scroll position.
	 * @param pos The scroll position.
	 */
	public void setScrollPos(int pos) {
		// Clamps to 0..maxScrollPos, then repositions the bar without moving it further.
		if (pos <= 0)
			thisScrollPos = 0;
		else
			if (pos >= maxScrollPos)
				thisScrollPos = maxScrollPos;
			else
				thisScrollPos = pos;
		updateIndicatorPos(0, 0);
	}
	
	public void onInit(GL10 gl) {
		
	}

	public void onDeinit(GL10 gl) {
		
	}

	public void render(GL10 gl, int x, int y, int subTexId) {
		// The rectangle keeps absolute coordinates, so the passed x and y are not used.
		indicatorRect.render(gl, 0, 0, 0);
	}

	private GestureDetector gestureDetector;
	
	/**
	 * Handle touch events here to move the indicator. Pass them through from the
	 * GLSurfaceView object!
	 * @param e The MotionEvent object to handle
	 */
	public boolean onTouchEvent(MotionEvent e) {
		if (gestureDetector == null) {
			// Created on the first touch. With long press disabled, holding the finger still and
			// then moving keeps producing scroll events.
			gestureDetector  = new GestureDetector(new OwnGestureListener());
			gestureDetector.setIsLongpressEnabled(false);
		}
		return gestureDetector.onTouchEvent(e);
	}

	private class OwnGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// onScroll distances are the previous position minus the current one, so dragging left
			// or up increases the scroll position.
			updateIndicatorPos((int) distanceX, (int) distanceY);
			return true;
		}
	}

	private final void updateIndicatorPos(int distX, int distY) {
		int dist;
		float indicatorBarPos;

		if (mode == MODE_HORIZONTAL)
			dist = distX;
		else
			dist = distY;
		
		// The result stays within 0..maxScrollPos.
		if (dist < 0)
			thisScrollPos = Math.max(thisScrollPos+dist, 0);
		else
			thisScrollPos = Math.min(thisScrollPos+dist, maxScrollPos);
			
		// Maps the scroll position onto the free track. Visible 200, bar 50, max 600 and pos 300
		// give 150 / 600 * 300 = 75. With nothing to scroll, the bar stays at the start.
		indicatorBarPos = (visibleSize - barSize) / (float) Math.max(maxScrollPos, 1) * thisScrollPos;
		
		if (mode == MODE_HORIZONTAL)
			indicatorRect.setPos((int)(xPos + indicatorBarPos), yPos);
		else
			indicatorRect.setPos(xPos, (int)(Config.DESIRED_HEIGHT - (yPos + indicatorBarPos + barSize)));		
	}

}
