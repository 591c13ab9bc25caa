/*
 * Shows one of several reward levels as two stacked labels plus an upgrade button, and reports a
 * press of that button to a GLRewardListener. Levels are added in order with appendFace, setFace
 * picks the shown level and enables the button from the player's points, and render draws it.
 * Touch events go straight to the button, whose click returns through onClick.
 */
package com.normevik.seawasp.lite.gfxwidgets;

import android.view.MotionEvent;

import com.normevik.seawasp.lite.gfxengine.ComposedLabel;
import com.normevik.seawasp.lite.gfxengine.Renderable;

import javax.microedition.khronos.opengles.GL10;

public class GLRewardWidget implements Renderable.iRenderer, GLClickListener {
	private static final int BUTTONX = 320+35;

	private GLButton buttonUpgrade;
	private GLRewardListener callback;
	private ComposedLabel facesLine1[];
	private ComposedLabel facesLine2[];
	private int line2YOffset;
	private int[] price;
	private int faceCount;
	private int currentFace;
	private int nextFreeFace;

	public GLRewardWidget(int maxFaces, GLRewardListener callback) {
		facesLine1 = new ComposedLabel[maxFaces];
		facesLine2 = new ComposedLabel[maxFaces];
		price = new int[maxFaces];
		faceCount = maxFaces;
		nextFreeFace = 0;
		this.callback = callback;
		
		buttonUpgrade = new GLButton(0,0,90,46);
		buttonUpgrade.setOnClickListener(this);
	}
	
	public GLButton getButton() {
		return buttonUpgrade;
	}
	
	public void appendFace(ComposedLabel line1, ComposedLabel line2,
			int cost) {
		// The gap between the lines comes from the first appended label: a height of 25 gives 20.
		// If the result is 0, the next call computes it again.
		if (line2YOffset == 0) {
			line2YOffset = line1.getHeight() - 5;
		}
		// Slots fill from 0 in call order; at most maxFaces calls fit.
		facesLine1[nextFreeFace] = line1;
		facesLine2[nextFreeFace] = line2;
		price[nextFreeFace] = cost;
		nextFreeFace++;
	}
	
	public int getPrice() {
		return price[currentFace];
	}

	public void setFace(int face, int rewardPoints) {
		// Indices are clamped: with 3 faces, -1 shows face 0 and 7 shows face 2.
		if (face < 0)
			currentFace = 0;
		else
			if (face >= faceCount)
				currentFace = faceCount - 1;
			else
				currentFace = face;

		// reward points
		if (face < faceCount-1 && rewardPoints >= price[currentFace]) {
			buttonUpgrade.setEnabled(true);
		} else
			buttonUpgrade.setEnabled(false);
	}
	
	public void onInit(GL10 gl) {}

	public void onDeinit(GL10 gl) {}

	public void render(GL10 gl, int x, int y, int subTexture) {
		facesLine1[currentFace].render(gl, x, y, -1);
		y -= line2YOffset;
		facesLine2[currentFace].render(gl, x, y, -1);
		buttonUpgrade.setPos(BUTTONX, y);
		buttonUpgrade.render(gl, BUTTONX, y, 0);
	}

	public void onClick(GLWidgetBase button, int firemode) {
		callback.onRewardSelected(this);
	}
	
	public final boolean handleMotionEvent(MotionEvent evt) {
		return buttonUpgrade.handleMotionEvent(evt);
	}

	public interface GLRewardListener {
		void onRewardSelected(GLRewardWidget source);
	}
}
