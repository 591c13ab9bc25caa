package com.normevik.seawasp.lite.gameengine;

import android.graphics.Bitmap;

import com.normevik.seawasp.lite.gfxengine.Sprite2D;

import javax.microedition.khronos.opengles.GL10;

/**
 * basic sprite with a mover object, a mover value, a removal flag and the time of its last update.
 * mover allows you to use same sprites for different purposes
 */
public abstract class SpriteBase extends Sprite2D {

	protected boolean removeSprite;
	
	protected Mover mover;
	protected int moverValue;
	protected long lastUpdateTime;
	public SpriteBase(GL10 gl, Bitmap bitmap) {
		super(gl, bitmap);
	}
	public SpriteBase(int textureId, int textureWidth, int textureHeight) {
		super(textureId, textureWidth, textureHeight);
	}
	/**
	 * The mover is copied by reference, so copies share one Mover. The removal flag is copied too.
	 */
	public SpriteBase(SpriteBase spr) {
		super(spr);
		mover = spr.mover;
		moverValue = spr.moverValue;
		removeSprite = spr.removeSprite;
		lastUpdateTime = spr.lastUpdateTime;
	}

	/**
	 * abstract copy constructor. if you have a virtual copy constructor (done by the concrete object) you may have a guarantee to get the object back you wanted. 
	 * @return copy of this object
	 */
	abstract public SpriteBase createCopy();
	/**
	 * changes the mover for this sprite
	 * @param aMover the new mover
	 */
	public final void setMover(Mover aMover) {
		mover = aMover;
	}
	
	public final Mover getMover() {
		return mover;
	}
	/**
	 * returns true if this sprite is set to removal
	 * @return true if this sprite is set to removal
	 */
	public boolean shouldSpriteBeRemoved() {
		return removeSprite;
	}
	/**
	 * flags the sprite for removal
	 */
	public final void flagForRemoval() {
		removeSprite = true;
	}
	/**
	 * resets the sprite - just call this each time you take a sprite from the pool
	 */
	public void reset() {
		removeSprite = false;
		// Each colour channel is set to full intensity, giving an untinted, opaque sprite.
		colR = OPAQUE;
		colG = OPAQUE;
		colB = OPAQUE;
		colA = OPAQUE;
		// Every checkout starts the sprite's timing from the current wall-clock time.
		lastUpdateTime = System.currentTimeMillis();
	}
	
	public final int getMoverValue() {
		return moverValue;
	}
	public final void setMoverValue(int value) {
		moverValue = value;
	}
	public final void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	public final long getLastUpdateTime() {
		return lastUpdateTime;
	}
	/**
	 * update current sprite's movement (to be called before render)
	 * @param time time value passed on by the caller
	 */
	public abstract void updateSprite(long time);
}
