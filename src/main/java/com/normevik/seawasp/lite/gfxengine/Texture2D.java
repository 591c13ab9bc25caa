/*
 * Uploads a bitmap as an OpenGL texture with nearest filtering and edge clamping, cuts it into
 * SubTexture regions kept in an indexed list, and draws one region at a screen position.
 * createSubTextures returns the list index of the first region it adds, and that index is later
 * passed to render and getSubTexture as spriteId. The render mode, the first-frame flag and the
 * last-bound-texture cache are static, so they are shared by every instance. render takes the OES
 * draw-texture crop path only after setFastestRenderMode has picked it and at least one sprite has
 * been drawn through the matrix path since the last reset.
 */
package com.normevik.seawasp.lite.gfxengine;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.normevik.seawasp.lite.Config;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class Texture2D extends Renderable implements Renderable.iRenderer
{
	/**
	 * Virtual screen size; DPad places its right-hand buttons against WINDOWWIDTH.
	 */
	public static final int WINDOWWIDTH	= 480;
	public static final int WINDOWHEIGHT = 320;
	public static final int MODE_DEFAULT = 0;
	public static final int MODE_DRAWTEX = 1;
	
	protected static final int STATE_NEW = 0;
	protected static final int STATE_INITIALIZED = 1;
	protected static final int STATE_ADDING = 2;
	protected static final int STATE_DRAWING = 3;
	
	private static int renderMode = MODE_DEFAULT;
	/**
	 * Cache of the texture last bound by render or createTexture, used to skip redundant
	 * glBindTexture calls. Binds in other code do not update it.
	 */
	private static int lastBoundTexId = 0xA55A;
	/**
	 * While true, render uses the matrix path once and clears the flag, so the draw-tex path only
	 * starts from the second sprite after setFirstFrame or setFastestRenderMode.
	 */
	private static boolean firstFrame = true;

	protected int mTextureId;
	protected int mTextureWidth;
	protected int mTextureHeight;
	/**
	 * Regions cut from this texture, in creation order; indices returned by createSubTextures
	 * refer to positions in this list.
	 */
	protected ArrayList<SubTexture> mSubTextures;
	
	public Texture2D(GL10 gl, Bitmap bitmap)
	{
		mSubTextures = new ArrayList<SubTexture>();
		createTexture(gl, bitmap);
	}
	public Texture2D(int textureId, int width, int height)
	{
		mTextureId = textureId;
		mTextureWidth = width;
		mTextureHeight = height;
		mSubTextures = new ArrayList<SubTexture>();
	}
	/**
	 * The subtexture list is shared by reference, so regions added through either instance show up
	 * in both, and shutdown on one clears the list for both.
	 */
	public Texture2D(Texture2D src)
	{
		mTextureId = src.mTextureId;
		mTextureWidth = src.mTextureWidth;
		mTextureHeight = src.mTextureHeight;
		mSubTextures = src.mSubTextures;
	}
	/**
	 * Clears the regions and, when a GL context is given, deletes the texture name; with null gl
	 * only the list is cleared.
	 */
	public void shutdown(GL10 gl)
	{
		mSubTextures.clear();
		if(gl!=null)
		{
			int[] hack = new int[1];
			hack[0] = mTextureId;
			gl.glDeleteTextures( 1, hack, 0);
		}
	}
	public final void onDeinit(GL10 gl) {}
	public final void onInit(GL10 gl) {}
	
	protected final int createTexture(GL10 gl, Bitmap bitmap)
	{
		mTextureWidth = bitmap.getWidth();
		mTextureHeight = bitmap.getHeight();
		// x & (x-1) clears the lowest set bit, so it is zero only for powers of two (256 & 255 =
		// 0, but 320 & 319 = 256); a size of zero also passes.
		if((mTextureWidth & (mTextureWidth-1))!=0)throw new IllegalArgumentException("Texture2D bitmap width not a power of two!");
		if((mTextureHeight & (mTextureHeight-1))!=0)throw new IllegalArgumentException("Texture2D bitmap height not a power of two!");
		int[] textures = new int[1];
		gl.glGenTextures( 1, textures, 0);
		mTextureId = textures[0];
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);
	    // Recording the bind lets the next render of this texture skip its own glBindTexture.
	    lastBoundTexId = mTextureId;
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
	    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
	    gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);
	    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

		return mTextureId;
	}
	/**
	 * Cuts the whole texture into a row-major grid and returns the index of the first new cell. A
	 * 256x128 texture with 32x32 sprites gives 8 columns and 4 rows, 32 regions, left to right
	 * then top to bottom. Pixels past the last full cell are ignored, and a zero sprite size
	 * throws ArithmeticException.
	 */
	public final int createSubTextures(int spriteWidth, int spriteHeight)
	{
		int subTexturesX = mTextureWidth / spriteWidth;
		int subTexturesY = mTextureHeight / spriteHeight;
		int retVal = mSubTextures.size();
		for(int y = 0; y < subTexturesY; y++)
		{
			for(int x = 0; x < subTexturesX; x++)
			{
				// Calculate texture coordinates
				int u = x*spriteWidth;
				int v = y*spriteHeight;
				// Add subtexture to texture object
				mSubTextures.add(new SubTexture(mTextureWidth, mTextureHeight, u, v, 0, spriteWidth, spriteHeight));
			}
		}
		return retVal;
	}
	/**
	 * Adds frames consecutive regions from (offsetX, offsetY), stepping right by spriteWidth and
	 * wrapping to x 0 one row down when a frame would cross the right edge. With a 256-wide
	 * texture, offset 192 and width 32, the frames go to x 192, then 224, then wrap to 0. With
	 * frames 0 nothing is added and the current list size is returned.
	 */
	public final int createSubTextures(int offsetX, int offsetY, int spriteWidth, int spriteHeight, int frames)
	{
		// Make sure texture is large enough
		// TODO: Support spritesheets larger than one texture
		if(offsetX + spriteWidth > mTextureWidth ||
			offsetY + spriteHeight > mTextureHeight)
			throw new IllegalArgumentException("TexturedLayer: Subtexture exceeds texture!");
		
		int frameOffsetX = offsetX;
		int frameOffsetY = offsetY;
		int retVal = mSubTextures.size();
		for(int i = 0; i < frames; i++, frameOffsetX += spriteWidth)
		{
			if(frameOffsetX + spriteWidth > mTextureWidth)
			{
				frameOffsetX = 0;
				frameOffsetY += spriteHeight;
				if(frameOffsetY + spriteHeight > mTextureHeight)
					throw new IllegalArgumentException("TexturedLayer: Frame of subtexture exceeds texture!");
			}
			// Add sprite to texture object
			mSubTextures.add(new SubTexture(mTextureWidth, mTextureHeight, frameOffsetX, frameOffsetY, 0, spriteWidth, spriteHeight));

		}
		return retVal;
	}
	/**
	 * @param spriteId id of subtexture as index in mSubTextures
	 */
	public final void render(GL10 gl, int x, int y, int spriteId)
	{
		// Get texture that includes sprite
		SubTexture spriteTex = mSubTextures.get(spriteId);
		// Skips glBindTexture when the shared cache already holds this texture id.
		if(mTextureId != lastBoundTexId)
		{
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);
			lastBoundTexId = mTextureId;
		}
		// The crop path needs draw-tex mode, a matrix-path draw since the last reset, and a region
		// flagged for it; it draws in window coordinates at the region's own width and height.
		if(renderMode==MODE_DRAWTEX && !firstFrame && spriteTex.useDrawTex)
		{
			GL11 gl11 = (GL11)gl;
			gl11.glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, spriteTex.mCrop, 0);
			((GL11Ext) gl).glDrawTexiOES(x, y, 0, (int)spriteTex.width, (int)spriteTex.height);
		}
		else
		{
			// Any matrix-path draw ends the first-frame state for all instances.
			firstFrame = false;
			gl.glPushMatrix();
			float floorX = (float) Math.floor(x);
			float floorY = (float) Math.floor(y);
			gl.glTranslatef(floorX, floorY, 0);
			spriteTex.render(gl);
			gl.glPopMatrix();
		}
	}
	public static final void setFirstFrame()
	{
		firstFrame = true;
	}
	
	public static final void setFastestRenderMode(GL10 gl)
	{
		// Use drawTexiOES when it is supported and not disabled in the config
		if(!SubTexture.supportsDrawTex(gl) || Config.disableDrawTex)renderMode = MODE_DEFAULT;
		else
		{
			renderMode = MODE_DRAWTEX;
			firstFrame = true;// the next sprite is drawn through the default path
		}
	}
	public final int getTextureId()
	{
		return mTextureId;
	}
	public final int getTextureWidth()
	{
		return mTextureWidth;
	}
	public final int getTextureHeight()
	{
		return mTextureHeight;
	}

	/**
	 * Throws IndexOutOfBoundsException for an id that no createSubTextures call has returned.
	 */
	public final SubTexture getSubTexture(int subTextureId)
	{
		return mSubTextures.get(subTextureId);
	}
}
