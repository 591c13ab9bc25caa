/*
 * Draws a two-state toggle as a 32-pixel icon from a shared sprite sheet, with a label sub-texture
 * beside it, and turns a touch gesture into a confirmed state change. The static initialize loads
 * the sheet once for all instances, and setSoundManager supplies the shared sound player. Each
 * instance then needs setTexture before it renders and a listener before a tap completes. During a
 * press the flipped state is shown as a preview, reverted if the finger leaves or the gesture is
 * cancelled, and committed on release inside, which notifies the listener with FIRE_UP and plays a
 * sound.
 */
package com.normevik.seawasp.lite.gfxwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import com.normevik.seawasp.lite.R;
import com.normevik.seawasp.lite.game.SoundManager;
import com.normevik.seawasp.lite.gfxengine.Renderable;
import com.normevik.seawasp.lite.gfxengine.SubTexture;
import com.normevik.seawasp.lite.gfxengine.Texture2D;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Custom checkbox widget.
 */
public class GLCheckbox extends GLWidgetBase implements Renderable.iRenderer {
	
	/**
	 * Side length of each icon cell in the sprite sheet and on screen; it also sets the minimum
	 * widget height and where the label starts.
	 */
	private static final int CHECKBOXSIZE = 32;
	private static final int CHECKBOXGAP = 5;
	
	/**
	 * Shared by every checkbox and filled by initialize and setSoundManager, so both must run
	 * before any checkbox renders or completes a tap.
	 */
	private static SoundManager soundManager;
	private static Texture2D checkboxTex;
	private static int iconChecked;
	private static int iconUnchecked;
	
	private boolean isChecked;
	/**
	 * The clicklistener to notify on click
	 */
	private GLClickListener clickListener;
	
	private Texture2D labelTex;
	private int labelSubTex;
	private int yOffset;
	private int labelY;

	/**
	 * State before the current press began; MOVE, CANCEL and UP go back to it so the shown state
	 * can be previewed and rolled back.
	 */
	private boolean lastCheckedState;
	
	public GLCheckbox(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		// Height is raised to at least 42 so the icon keeps a margin: a request of 30 gives 42,
		// while 60 stays 60.
		this.height = Math.max(height, CHECKBOXSIZE + 10);
	}
	
	public final void setTexture(Texture2D labelTex, int subTexture) {
		this.labelTex = labelTex;
		labelSubTex = subTexture;
		SubTexture subTex = labelTex.getSubTexture(subTexture);
		// Centres the icon vertically in the widget: height 42 gives (42 - 32) / 2 = 5. It uses
		// the height at call time.
		yOffset = (this.height - CHECKBOXSIZE) / 2;
		// Centres the label against the icon: a label 20 high gives (32 - 20) / 2 = 6, and a label
		// taller than 32 gives a negative shift.
		labelY = (CHECKBOXSIZE - (int) subTex.height) / 2; 
	}

	public final void setPos(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * x and y come from the render queue, which addToRenderQ fills with the widget's own position;
	 * the label starts 37 pixels right of the icon.
	 */
	public final void render(GL10 gl, int x, int y, int subTexture) {
		if (isChecked)
			checkboxTex.render(gl, x, yOffset + y, iconChecked);
		else
			checkboxTex.render(gl, x, yOffset + y, iconUnchecked);
		labelTex.render(gl, x + CHECKBOXSIZE + CHECKBOXGAP, yOffset + y + labelY, labelSubTex);
	}

	public final void addToRenderQ() {
		renderQ.addToRenderQ(this, this.x, this.y, 0);
	}
	
	/**
	 * Set the callback to invoke on button click.
	 * @param a The listener to notify.
	 */
	public final void setOnClickListener(GLClickListener a) {
		clickListener = a;
	}

	public final void onInit(GL10 gl) {}

	public final void onDeinit(GL10 gl) {}

	public final boolean handleMotionEvent(MotionEvent evt) {
		boolean retVal = false;
		int x= (int)evt.getX();
		int y= (int)evt.getY();
		
		// Only a DOWN inside and a release inside return true; MOVE and CANCEL never claim the
		// event.
		switch (evt.getAction()) {

		case MotionEvent.ACTION_DOWN:
			if (isInside(x, y)) {
				// Claims the press in the field shared by all widgets, so the later events of this
				// gesture act only on this checkbox, and flips the state at once as feedback.
				selectedWidget = this;
				lastCheckedState = isChecked;
				isChecked = !isChecked;
				retVal = true;
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			if (isInside(x, y)) {
				if (this == selectedWidget)
					isChecked = !lastCheckedState; // pressed
			} else {
				if (this == selectedWidget)
					isChecked = lastCheckedState; // not inside -> restore original state
			}
			break;
			
		case MotionEvent.ACTION_CANCEL:
			if (this == selectedWidget) {
				isChecked = lastCheckedState; // restore original state
				selectedWidget = null;
			}
			break;
			
		case MotionEvent.ACTION_UP:
			// Only the widget that took the DOWN reacts; the listener and sound manager must be
			// set by this point.
			if (this == selectedWidget) {
				if (isInside(x, y)) {
					isChecked = !lastCheckedState; // confirm changed state
					clickListener.onClick(this, GLClickListener.FIRE_UP);
					soundManager.playSoundFx(SoundManager.FX_MENUITEMSELECTED);
					retVal = true;
				} else {
					isChecked = lastCheckedState; // released outside -> restore original state
				}
				// Released in both cases, so the next DOWN can claim any widget.
				selectedWidget = null;
			}
			break;
		}
		
		return retVal;
	}	
	
	public static final void initialize(GL10 gl, Context context) {
		Bitmap bitmap = loadBitmap(context, R.drawable.checkbox);
		checkboxTex = new Texture2D(gl, bitmap);
		bitmap.recycle();
		// Checked icon is the left 32x32 cell of the sheet; unchecked is the cell starting at x
		// 32.
		iconChecked = checkboxTex.createSubTextures(0, 0, CHECKBOXSIZE, CHECKBOXSIZE, 1);
		iconUnchecked = checkboxTex.createSubTextures(CHECKBOXSIZE, 0, CHECKBOXSIZE, CHECKBOXSIZE, 1);		
	}

	/**
	 * Reads a picture from the /res/drawable directory and returns it as Bitmap.
	 * Can be recycled right after texture creation.
	 */
	public static final Bitmap loadBitmap(Context context, int resID) {
		InputStream is = context.getResources().openRawResource(resID);
		Bitmap bmp;
		// The stream is closed whether or not decoding throws, and a failure to close is ignored.
		try {
			bmp = BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return bmp;
	}	
	
	/**
	 * Sets the given SoundManager to this class. It will be used to play sound effects.
	 * @param mgr The SoundManager to use.
	 */
	public static final void setSoundManager(SoundManager mgr) {
		soundManager = mgr;
	}
	
	/**
	 * Changes only the stored state, with no listener call and no sound; a press in progress still
	 * sets its own result on release.
	 */
	public void setChecked (boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	public boolean isChecked() {
		return isChecked;
	}
}
