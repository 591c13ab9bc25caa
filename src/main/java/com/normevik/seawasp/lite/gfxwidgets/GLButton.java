/*
 * A rectangular button made of an optional filled body, an optional outline and an optional
 * texture face, each in separate up and down looks. handleMotionEvent tracks presses through the
 * selectedWidget shared among widgets, so only the first button touched becomes pressed. It calls
 * the click listener on press, on release or both, as listenerMode sets, and plays the menu sound
 * each time. setSoundManager and setOnClickListener must be called before any click is reported,
 * because both are used without a null check. Drawing goes through the render queue via
 * addToRenderQ, which calls render with the button position.
 */
package com.normevik.seawasp.lite.gfxwidgets;

import android.view.MotionEvent;

import com.normevik.seawasp.lite.game.SoundManager;
import com.normevik.seawasp.lite.gfxengine.Renderable;
import com.normevik.seawasp.lite.gfxengine.SubTexture;
import com.normevik.seawasp.lite.gfxengine.Texture2D;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLButton extends GLWidgetBase implements Renderable.iRenderer
{
	/**
	 * Four corners plus a repeat of the first; the triangle fan uses the first four and the line
	 * strip uses all five to close the outline.
	 */
	private static final int VERTEXCOUNT = 5;
	private static SoundManager soundManager;
	
	// Bit mask: FIRE_UP notifies on release, FIRE_DOWN on press
	public int listenerMode = GLClickListener.FIRE_UP;
	private Texture2D texture2D;
	private boolean enabled = true;
	private boolean pushed;
	private int upFaceX;
	private int upFaceY;
	private int downFaceX;
	private int downFaceY;
	private int upFaceSubTexId;
	private int downFaceSubTexId;
	private boolean drawBorder;
	private boolean drawBody;
	private int bodyUpR;
	private int bodyUpG;
	private int bodyUpB;
	private int bodyUpA;
	private int bodyDownR;
	private int bodyDownG;
	private int bodyDownB;
	private int bodyDownA;
	private int borderUpR;
	private int borderUpG;
	private int borderUpB;
	private int borderUpA;
	private int borderDownR;
	private int borderDownG;
	private int borderDownB;
	private int borderDownA;
	private GLClickListener clickListener;
	/**
	 * The array only sets the size: ten floats hold x/y pairs for five vertices, and GL reads from
	 * the direct native-order buffer of 4 bytes per float.
	 */
	float[] vertexArray = new float[10];
	FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(4 * vertexArray.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
	
	/**
	 * width and height are set before setPos because the vertex corners are computed from them.
	 */
	public GLButton(int left, int top, int width, int height)
	{// TODO: Autosetting of texture/color by size
		this.x = left;
		this.y = top;
		this.width = width;
		this.height = height;
		setPos(left, top);
	}
		
	/**
	 * The vertices are relative to the button origin and depend only on width and height; render
	 * supplies the position by translation. The corners are (0.5, -0.3), (0.5, h+0.5), (w-0.3,
	 * h+0.5), (w-0.3, -0.3) and then the first corner again.
	 */
	public final void setPos(int left, int top)
	{
		this.x = left;
		this.y = top;
		vertexBuffer.put(0, 0.5f);
		vertexBuffer.put(1, -0.3f);
		vertexBuffer.put(2, 0.5f);
		vertexBuffer.put(3, height+0.5f);
		vertexBuffer.put(4, width-0.3f);
		vertexBuffer.put(5, height+0.5f);
		vertexBuffer.put(6, width-0.3f);
		vertexBuffer.put(7, -0.3f);
		vertexBuffer.put(8, vertexBuffer.get(0));
		vertexBuffer.put(9, vertexBuffer.get(1));
	}

	public final void setTexture(Texture2D texture, int upStateFace, int downStateFace)
	{
		texture2D = texture;
		upFaceSubTexId = upStateFace;
		downFaceSubTexId = downStateFace;
		SubTexture tex = texture2D.getSubTexture(upStateFace);
		// Faces are centred in the button: a 64x32 button with a 16x16 face gets offset (24, 8). A
		// face larger than the button gets a negative offset.
		upFaceX = (width - (int)tex.width) / 2;
		upFaceY = (height - (int)tex.height) / 2;
		tex = texture2D.getSubTexture(downStateFace);
		downFaceX = (width - (int)tex.width) / 2;
		downFaceY = (height - (int)tex.height) / 2;
	}
	
	/**
	 * Each packed colour is split into four channels for each state, and the body is switched on;
	 * without this call no body is drawn.
	 */
	public final void setBodyColor(int upColor, int downColor)
	{
		bodyUpR = getRed(upColor);
		bodyUpG = getGreen(upColor);
		bodyUpB = getBlue(upColor);
		bodyUpA = getAlpha(upColor);
		bodyDownR = getRed(downColor);
		bodyDownG = getGreen(downColor);
		bodyDownB = getBlue(downColor);
		bodyDownA = getAlpha(downColor);
		drawBody = true;
	}
	
	public final void setBorderColor(int upColor, int downColor)
	{
		borderUpR = getRed(upColor);
		borderUpG = getGreen(upColor);
		borderUpB = getBlue(upColor);
		borderUpA = getAlpha(upColor);
		borderDownR = getRed(downColor);
		borderDownG = getGreen(downColor);
		borderDownB = getBlue(downColor);
		borderDownA = getAlpha(downColor);
		drawBorder = true;
	}

	@Override
	public final void render(GL10 gl, int xPos, int yPos, int spriteId)
	{
		// Body and border are drawn untextured in a translated frame. The face is drawn after the
		// pop at absolute coordinates, because Texture2D.render applies its own translation.
		gl.glPushMatrix();
		gl.glTranslatef((float)Math.floor(xPos), (float)Math.floor(yPos), 0);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		if(drawBody)
		{
			// Prepare body color and render quad
			if(!pushed && enabled)gl.glColor4x(bodyUpR, bodyUpG, bodyUpB, bodyUpA);
			else gl.glColor4x(bodyDownR, bodyDownG, bodyDownB, bodyDownA);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, VERTEXCOUNT-1);
		}
		if(drawBorder)
		{
			// Prepare border color and render closed line strip
			if(!pushed && enabled)gl.glColor4x(borderUpR, borderUpG, borderUpB, borderUpA);
			else gl.glColor4x(borderDownR, borderDownG, borderDownB, borderDownA);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, VERTEXCOUNT);
		}
		// Turns texturing back on and sets every colour channel to OPAQUE, so the face and later
		// sprites are not tinted by the button colours.
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glColor4x(OPAQUE, OPAQUE, OPAQUE, OPAQUE);
		gl.glPopMatrix();
		// Render texture 2D
		if(texture2D != null)
		{
			if(!pushed && enabled)
				texture2D.render(gl, upFaceX+xPos, upFaceY+yPos, upFaceSubTexId);
			else
				texture2D.render(gl, downFaceX+xPos, downFaceY+yPos, downFaceSubTexId);
		}
	}
	
	public final void addToRenderQ()
	{
		renderQ.addToRenderQ(this, x, y, 0);
	}

	@Override
	public final void onDeinit(GL10 gl) {}
	@Override
	public final void onInit(GL10 gl) {}
	
	public final void setOnClickListener(GLClickListener listener)
	{
		clickListener = listener;
	}
	
	/**
	 * Returns true only when the listener was called. A disabled button ignores every event and
	 * keeps whatever pushed state it had.
	 */
	public final boolean handleMotionEvent(MotionEvent event)
	{
		boolean retVal = false;
		if(!enabled)return retVal;
		
		int xPos = (int)event.getX();
		int yPos = (int)event.getY();
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Make control active if inside
			if(isInside(xPos, yPos))
			{
				// React only to the first pushed button
				if(null == selectedWidget)
				{
					selectedWidget = this;
					// Report the press immediately if listening for it
					if((listenerMode&GLClickListener.FIRE_DOWN) == GLClickListener.FIRE_DOWN)
					{
						soundManager.playSoundFx(SoundManager.FX_MENUITEMSELECTED);
						clickListener.onClick(this, GLClickListener.FIRE_DOWN);
						retVal = true;
					}
				}
				// Activate control if it is the selected widget
				pushed = (this==selectedWidget);
			}
			else pushed = false;
			break;
		// Cancel is handled like a release, so it also reports a click if its position lies inside
		// the button.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Handle OnClick
			if(this == selectedWidget)
			{
				if(isInside(xPos, yPos) && (listenerMode&GLClickListener.FIRE_UP) == GLClickListener.FIRE_UP)
				{
					soundManager.playSoundFx(SoundManager.FX_MENUITEMSELECTED);
					clickListener.onClick(this, GLClickListener.FIRE_UP);
					retVal = true;
				}
				pushed = false;
				selectedWidget = null;
			}
			break;
		}
		return retVal;
	}

	public final void setListenerMode(int mode)
	{
		// Only FIRE_DOWN and FIRE_UPDOWN are kept; any other value falls back to FIRE_UP.
		switch(mode)
		{
		case GLClickListener.FIRE_DOWN:listenerMode = GLClickListener.FIRE_DOWN;break;
		case GLClickListener.FIRE_UPDOWN:listenerMode = GLClickListener.FIRE_UPDOWN;break;
		default:listenerMode = GLClickListener.FIRE_UP;
		}
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * Clears the pressed state and the shared selection, so another button can take the next
	 * touch.
	 */
	public final void unPush()
	{
		pushed = false;
		setSelectedWidget(null);
	}

	public static final void setSoundManager(SoundManager mgr)
	{
		soundManager = mgr;
	}
}
