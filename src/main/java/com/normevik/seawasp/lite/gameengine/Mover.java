package com.normevik.seawasp.lite.gameengine;

/**
 * Base class for sprite mover behavior. Allows different move modes to be assigned to sprites on the fly.
 */
public abstract class Mover {
	/**
	 * Moves sprite according to the specific mover's behavior.
	 * @param spr sprite to move
	 * @param deltaT time value passed on by the caller
	 * @return mover specific result value
	 */
	public abstract int moveSprite(SpriteBase spr, long deltaT);
	
	/**
	 * basic screensize information for the movers
	 */
	protected static int screenW, screenH;
	/**
	 * Static, so a single size is shared by all movers and must be set before any mover reads
	 * screenW or screenH.
	 */
	public static final void setScreenSize(int aScreenW, int aScreenH) {
		screenW = aScreenW;
		screenH = aScreenH;
	}
}
