package com.normevik.seawasp.lite.game;

import android.graphics.Bitmap;

import com.normevik.seawasp.lite.gameengine.SpriteBase;

import javax.microedition.khronos.opengles.GL10;

public class SpriteExplosion extends SpriteBase {
	public static final int TYPE_UNSPECIFIED = 0;
	public static final int TYPE_ENEMY       = 1;
	public static final int TYPE_TORPEDO     = 2;

    private int    frameDelay;
    public int type;

	/**
	 * "Copy constructor".
	 * @param temp
	 */
	public SpriteExplosion(SpriteExplosion temp) {
		//  Copy from SpriteBase, it will copy most stuff for us.
		super(temp);
		this.frameDelay = temp.frameDelay;
		this.type  = temp.type;
	}

	/**
     * Costructor for the SpriteExplosion class, the sprite texture is passed as argument
	 * @param gl
	 * @param texture
	 * @param frameDelay
	 * @param type
	 */
	public SpriteExplosion(GL10 gl, Bitmap texture, int frameDelay, int type) {
		super(gl, texture);
		this.type  = type;
		this.frameDelay = frameDelay;
	}

	public SpriteExplosion(int 	textureId,
			               int 	textureWidth,
			               int 	textureHeight, 
			               int 	frameDelay,
			               int	type) {
		super(textureId, textureWidth, textureHeight);
		this.type  = type;
		this.frameDelay = frameDelay; 
	}

	public final void setFrameDelay(int frameDelay) {
		this.frameDelay = frameDelay;
	}

	public final int getFrameDelay() {
		return this.frameDelay;
	}

	@Override
	public final void updateSprite(long gameTime) {
        // Advances at most one frame per call, however much time passed.
        if(gameTime - this.lastUpdateTime > this.frameDelay)
        {
            // On the last frame the sprite is flagged for removal instead of looping.
            if(this.getFrame() == this.getFrameSequenceLength()  - 1)
            {
                this.flagForRemoval();
            }
            else
            {
                this.nextFrame();
            }
            this.lastUpdateTime = gameTime;
        }
	}

	@Override
	public final void reset() {
		super.reset();
		// Reused copies restart the animation from the first frame.
		this.setFrame(0);
	}
	
	@Override
	/**
	 * Used to create a copy of this subclass.
	 */
	public final SpriteExplosion createCopy() {
		return new SpriteExplosion(this);
	}
}
