package com.normevik.seawasp.lite.gameengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.normevik.seawasp.lite.gfxwidgets.GLCheckbox;

import javax.microedition.khronos.opengles.GL10;

/**
 * One screen of the game. The GameLoop calls the current state once a frame and hands it the
 * input; every callback does nothing unless a screen overrides it.
 */
public abstract class GameState {

	protected Context context;
	protected GameLoop gameLoop;

	public GameState(Context context, GameLoop gameLoop) {
		this.context = context;
		this.gameLoop = gameLoop;
	}

	/**
	 * Builds the screen's GL resources; runs on the GL thread with a live context.
	 */
	public void initialize(GL10 gl) {}

	public void onActivate(GL10 gl) {}

	public void onDeactivate(GL10 gl) {}

	/**
	 * Updates the screen and queues its drawing on Renderable.renderQ.
	 */
	public void updateScene(GL10 gl) {}

	public void onPause() {}

	public void onResume() {}

	public boolean handleKeyEvent(KeyEvent event) {
		return false;
	}

	public boolean handleTouchEvent(MotionEvent event) {
		return false;
	}

	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Reads a picture from the /res/drawable directory; recycle it once the texture is made.
	 */
	protected final Bitmap loadBitmap(int resID) {
		return GLCheckbox.loadBitmap(context, resID);
	}
}
