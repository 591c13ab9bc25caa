package com.normevik.seawasp.lite.game;

import android.graphics.Bitmap;

import com.normevik.seawasp.lite.gameengine.SpriteBase;

import javax.microedition.khronos.opengles.GL10;

public class SpriteTorpedo extends SpriteBase {
	/**
	 * The torpedo texture is set in the parent class
	 */
	public SpriteTorpedo(GL10 gl, Bitmap result) {
		super(gl, result);
	}

	/**
	 * Constructor - creates the Sprite passin it's ID
	 * @param textureId
	 */
	public SpriteTorpedo(int textureId, int textureWidth, int textureHeight)
	{
		super(textureId, textureWidth, textureHeight);
	}

	public SpriteTorpedo(SpriteTorpedo temp)
	{
		super(temp);
	}

	@Override
	public final void updateSprite(long gameTime)
	{
		// A mover must be assigned before the first update. Unlike SpriteEnemy, there is no null
		// check here.
		mover.moveSprite(this, gameTime);
	}
	
	@Override
	/**
	 * Used to create a copy of this subclass.
	 */
	public final SpriteTorpedo createCopy() {
		return new SpriteTorpedo(this);
	}
}
