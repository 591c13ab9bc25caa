package com.normevik.seawasp.lite.gfxengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

/**
 * A texture of text labels. Between beginAdding and endAdding each add draws a string into one
 * bitmap of the given power-of-two size, left to right in rows, and cuts a SubTexture around it;
 * label ids are 0, 1, 2... in the order added. endAdding makes the bitmap the GL texture.
 */
public class LabelMaker extends Texture2D {

	private final boolean mFullColor;
	private final int mStrikeWidth;
	private final int mStrikeHeight;
	private int mState = STATE_NEW;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private int mU;
	private int mV;
	private int mLineHeight;

	/**
	 * @param fullColor true for coloured text, false for an alpha-only texture
	 * @param strikeWidth width of the label texture, a power of two
	 * @param strikeHeight height of the label texture, a power of two
	 */
	public LabelMaker(boolean fullColor, int strikeWidth, int strikeHeight) {
		super(0, strikeWidth, strikeHeight);
		mFullColor = fullColor;
		mStrikeWidth = strikeWidth;
		mStrikeHeight = strikeHeight;
	}

	/**
	 * Starts a new, empty set of labels.
	 */
	public void beginAdding(GL10 gl) {
		mSubTextures.clear();
		mBitmap = Bitmap.createBitmap(mStrikeWidth, mStrikeHeight,
				mFullColor ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ALPHA_8);
		mCanvas = new Canvas(mBitmap);
		mU = 0;
		mV = 0;
		mLineHeight = 0;
		mState = STATE_ADDING;
	}

	/**
	 * Draws the text with the paint as it is now and returns the new label's id.
	 */
	public int add(GL10 gl, String text, Paint paint) {
		if (mState != STATE_ADDING) throw new IllegalStateException("LabelMaker: add outside beginAdding/endAdding");
		final int width = (int) Math.ceil(paint.measureText(text));
		final int height = (int) Math.ceil(paint.getFontSpacing());
		// A label that does not fit on this row starts the next one.
		if (mU + width > mStrikeWidth) {
			mU = 0;
			mV += mLineHeight;
			mLineHeight = 0;
		}
		if (width > mStrikeWidth || mV + height > mStrikeHeight)
			throw new IllegalArgumentException("LabelMaker: no room for \"" + text + "\"");
		// The baseline lies the ascent below the label's top row.
		mCanvas.drawText(text, mU, mV - paint.ascent(), paint);
		mSubTextures.add(new SubTexture(mStrikeWidth, mStrikeHeight, mU, mV, 0, width, height));
		mU += width;
		mLineHeight = Math.max(mLineHeight, height);
		return mSubTextures.size() - 1;
	}

	/**
	 * Makes the labels drawn so far the GL texture; they can be drawn from then on.
	 */
	public void endAdding(GL10 gl) {
		if (mState != STATE_ADDING) throw new IllegalStateException("LabelMaker: endAdding without beginAdding");
		createTexture(gl, mBitmap);
		mBitmap.recycle();
		mBitmap = null;
		mCanvas = null;
		mState = STATE_DRAWING;
	}

	public float getWidth(int labelId) {
		return mSubTextures.get(labelId).width;
	}

	public float getHeight(int labelId) {
		return mSubTextures.get(labelId).height;
	}

	/**
	 * Drops the labels and, with a context, the GL texture; beginAdding may follow.
	 */
	@Override
	public void shutdown(GL10 gl) {
		super.shutdown(gl);
		mState = STATE_NEW;
	}
}
