/*
 * Draws an on-screen touch pad and turns touches into a bit mask of turn and fire inputs, which
 * getCurrentInput returns. initialize builds four translucent rectangles (left turn, right turn
 * and two fire areas) and cuts their icons from a shared texture, so it must run before draw or
 * onTouchEvent. draw only queues items into the shared render queue, and render is empty. The pad
 * stays hidden until onFirstLevel is called. After the first input it fades out and then stops
 * drawing. With sensor controls on, nothing is drawn and any touch adds fire.
 */
package com.normevik.seawasp.lite.gfxwidgets;

import android.view.MotionEvent;

import com.normevik.seawasp.lite.gameengine.GameInput;
import com.normevik.seawasp.lite.gfxengine.Rectangle;
import com.normevik.seawasp.lite.gfxengine.Renderable;
import com.normevik.seawasp.lite.gfxengine.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class DPad extends Renderable implements GameInput, Renderable.iRenderer
{
	private static final int BORDERR = OPAQUE;
	private static final int BORDERG = OPAQUE;
	private static final int BORDERB = OPAQUE;
	private static final int BORDERA = OPAQUE;
	private static final int BODYR = OPAQUE;
	private static final int BODYG = OPAQUE;
	private static final int BODYB = OPAQUE;
	/**
	 * The body alpha is a third of the border alpha, and draw subtracts a third of the fade offset
	 * from it so that body and border reach zero together.
	 */
	private static final int BODYA = OPAQUE / 3;
	private static final int FADEOUTDELAY = 3000;// Delay after first input in ms, after which the pad will fade
	private static final int BUTTONHEIGHT = 95;// Height of Fire and Arrow buttons in virtual pixel
	private static final int BUTTONWIDTH = 230;// Width of Fire and Arrow buttons in virtual pixel
	/**
	 * Zero means no input has come yet; the fade clock only starts once a touch or
	 * setFirstInputTime sets this.
	 */
	private long firstInputTime;
	// Textures
	private int iconTorpedo;
	private int iconArrowLeft;
	private int iconArrowRight;
	private int iconArrowLeftWidth;
	private int iconArrowLeftHeight;
	private int iconArrowRightWidth;
	private int iconArrowRightHeight;
	private int iconTorpedoWidth;
	private Texture2D icons;
	
	private Rectangle rectLeft;
	private Rectangle rectRight;
	private Rectangle rectFireLeft;
	private Rectangle rectFireRight;
	private int alphaOffset = 0;
	protected int currentInput;// Bit mask of INPUT_LEFT, INPUT_RIGHT and INPUT_FIRE
	private boolean visible;
	/**
	 * Set both before onFirstLevel and after the fade completes; draw returns at once while it is
	 * true.
	 */
	private boolean finishedDrawing;
	private boolean sensorControls;

	public final int getCurrentInput()
	{
		return currentInput;
	}
	
	public DPad()
	{
		currentInput = INPUT_NONE;
		visible = true;
		// Nothing is drawn until onFirstLevel clears finishedDrawing.
		finishedDrawing = true;
	}
	
	public final void initialize(GL10 gl, Texture2D texture, int width, int height)
	{
		icons = texture;
		// Each call appends one region and returns its index. The right arrow at x 480 with width
		// 20 needs a texture at least 512 wide and the arrows at y 80 need at least 128 rows,
		// otherwise createSubTextures throws.
		iconTorpedo = icons.createSubTextures(448, 0, 7, 19, 1);
		iconArrowLeft = icons.createSubTextures(448, 80, 20, 20, 1);
		iconArrowRight = icons.createSubTextures(480, 80, 20, 20, 1);
		iconTorpedoWidth = (int) icons.getSubTexture(iconTorpedo).width;
		iconArrowLeftWidth = (int) icons.getSubTexture(iconArrowLeft).width;
		iconArrowLeftHeight = (int) icons.getSubTexture(iconArrowLeft).height;
		iconArrowRightWidth = (int) icons.getSubTexture(iconArrowRight).width;
		iconArrowRightHeight = (int) icons.getSubTexture(iconArrowRight).height;
		// Rectangle on the left side of the display, for left-turn
		rectLeft = new Rectangle(0, 1, BUTTONWIDTH, BUTTONHEIGHT);
		rectLeft.setBodyColor(BODYR, BODYG, BODYB, BODYA);
		rectLeft.setBorderColor(BORDERR, BORDERG, BORDERB, BORDERA);
		// Rectangle on the left side of the display, for activating the main weapon
		rectFireLeft = new Rectangle(0, 15+BUTTONHEIGHT+5, BUTTONWIDTH, 204);
		rectFireLeft.setBodyColor(BODYR, BODYG, BODYB, BODYA);
		rectFireLeft.setBorderColor(BORDERR, BORDERG, BORDERB, BORDERA);
		// Rectangle on the right side of the display, for right-turn
		rectRight = new Rectangle(Texture2D.WINDOWWIDTH-BUTTONWIDTH, 1, BUTTONWIDTH, BUTTONHEIGHT);
		rectRight.setBodyColor(BODYR, BODYG, BODYB, BODYA);
		rectRight.setBorderColor(BORDERR, BORDERG, BORDERB, BORDERA);
		// Rectangle on the right side of the display, for activating the main weapon
		rectFireRight = new Rectangle(Texture2D.WINDOWWIDTH-BUTTONWIDTH, 15+BUTTONHEIGHT+5, BUTTONWIDTH, 204);
		rectFireRight.setBodyColor(BODYR, BODYG, BODYB, BODYA);
		rectFireRight.setBorderColor(BORDERR, BORDERG, BORDERB, BORDERA);
	}
	
	public final void draw(GL10 gl)
	{
		if(sensorControls)return;
		if(!visible || finishedDrawing)return;
		// Fade offset = (time since first input - 3000 ms) * 32. At 3500 ms it is 500*32 = 16000.
		// Once it reaches OPAQUE the pad stops drawing until onFirstLevel.
		if(firstInputTime!=0){
		// Check if we should fade
		long now = System.currentTimeMillis();
		now -= firstInputTime;
		if(now >= FADEOUTDELAY)
		{
			now -= FADEOUTDELAY;
			alphaOffset = (int) (now*32);
			if(alphaOffset >= OPAQUE)
			{
				finishedDrawing = true;
				return;
			}
		}
		}
		rectLeft.setBodyColor(BODYR, BODYG, BODYB, BODYA-(alphaOffset/3));
		rectLeft.setBorderColor(BORDERR, BORDERG, BORDERB, BORDERA-alphaOffset);
		rectFireLeft.setBodyColor(BODYR, BODYG, BODYB, BODYA-(alphaOffset/3));
		rectFireLeft.setBorderColor(BORDERR, BORDERG, BORDERB, BORDERA-alphaOffset);
		rectRight.setBodyColor(BODYR, BODYG, BODYB, BODYA-(alphaOffset/3));
		rectRight.setBorderColor(BORDERR, BORDERG, BORDERB, BORDERA-alphaOffset);
		rectFireRight.setBodyColor(BODYR, BODYG, BODYB, BODYA-(alphaOffset/3));
		rectFireRight.setBorderColor(BORDERR, BORDERG, BORDERB, BORDERA-alphaOffset);
		// The rectangles go in first, then the icons; each icon uses the same faded alpha as the
		// borders.
		RenderList rq = Renderable.renderQ;
		rq.addToRenderQ(rectLeft, 0, 0, 0);
		rq.addToRenderQ(rectFireLeft, 0, 0, 0);
		rq.addToRenderQ(rectRight, 0, 0, 0);
		rq.addToRenderQ(rectFireRight, 0, 0, 0);
		int x, y;
		// Torpedo icon
		x = rectFireLeft.x + ((rectFireLeft.width - iconTorpedoWidth) / 2);
		y = rectFireLeft.y + 30;
		rq.addToRenderQ(icons, x, y, BORDERR, BORDERG, BORDERB, BORDERA-alphaOffset, iconTorpedo);
		x = rectFireRight.x + ((rectFireRight.width - iconTorpedoWidth) / 2);
		y = rectFireRight.y + 30;
		rq.addToRenderQ(icons, x, y, BORDERR, BORDERG, BORDERB, BORDERA-alphaOffset, iconTorpedo);
		// Left arrow icon
		x = rectLeft.x + ((rectLeft.width - iconArrowLeftWidth) / 2);
		y = rectLeft.y + ((rectLeft.height - iconArrowLeftHeight) / 2);
		rq.addToRenderQ(icons, x, y, BORDERR, BORDERG, BORDERB, BORDERA-alphaOffset, iconArrowLeft);
		// Right arrow icon
		x = rectRight.x + ((rectRight.width - iconArrowRightWidth) / 2);
		y = rectRight.y + ((rectRight.height - iconArrowRightHeight) / 2);
		rq.addToRenderQ(icons, x, y, BORDERR, BORDERG, BORDERB, BORDERA-alphaOffset, iconArrowRight);
	}
	
	public final void unPush()
	{
		currentInput = INPUT_NONE;
	}
	
	@Override
	public final void render(GL10 gl, int x, int y, int spriteId) {}
	@Override
	public final void onDeinit(GL10 gl) {}
	@Override
	public final void onInit(GL10 gl) {}
	
	/**
	 * Always returns true, and the first event starts the fade clock. Up and cancel clear every
	 * bit. Down and move rebuild the mask, and other actions leave it unchanged.
	 */
	public final boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		if(0 == firstInputTime)firstInputTime = System.currentTimeMillis();
		// Check for cancel motion
		if(MotionEvent.ACTION_CANCEL == action || MotionEvent.ACTION_UP == action)
		{
			currentInput = INPUT_NONE;
			return true;
		}
		// Check for pointer down/move
		if(action != MotionEvent.ACTION_DOWN && MotionEvent.ACTION_MOVE != action)return true;
		// In sensor mode a touch only ORs in INPUT_FIRE and never clears bits; they stay until an
		// up, a cancel or unPush.
		if(sensorControls)currentInput |= INPUT_FIRE;
		else
		{
			int x = (int)event.getX();
			int y = (int)event.getY();
			currentInput = INPUT_NONE;
			// Check for button pushes
			if(rectLeft.isInside(x, y))
			{
				currentInput |= INPUT_LEFT;
			}
			else if(rectRight.isInside(x, y))
			{
				currentInput |= INPUT_RIGHT;
			}
			if(rectFireLeft.isInside(x, y))
			{
				currentInput |= INPUT_FIRE;
			}
			else if(rectFireRight.isInside(x, y))
			{
				currentInput |= INPUT_FIRE;
			}
		}
		return true;
	}
	
	/**
	 * Starts the fade clock without a touch; once the clock is running, it does nothing.
	 */
	public void setFirstInputTime()
	{
		if(0 == firstInputTime)firstInputTime = System.currentTimeMillis();
	}
	
	public void setVisible(boolean flag)
	{
		visible = flag;
	}
	
	public void sensorControlEnabled(boolean flag)
	{
		sensorControls = flag;
	}

	/**
	 * Resets the fade so the pad shows fully again, and the clock restarts on the next input.
	 */
	public final void onFirstLevel()
	{
		firstInputTime = 0;
		alphaOffset = 0;
		finishedDrawing = false;
	}
}
