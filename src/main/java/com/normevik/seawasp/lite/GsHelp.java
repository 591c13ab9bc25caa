/*
 * Shows a scrollable help screen of text labels and icons with a Back button. The constructor sets
 * up the text paint, a full-screen dark overlay and a vertical scroll bar. initialize cuts icon
 * sub-textures from the shared icon sheet, builds every label into one LabelMaker and creates
 * buttonBack, so it must run before onActivate or updateScene, which both use the button. Each
 * updateScene queues the background, overlay, text rows, Back button and scroll bar, laying rows
 * from a start y that grows with the scroll position. A Back click is only recorded in
 * pushedButton and acted on in the next updateScene, while any key release switches to the main
 * menu at once.
 */
package com.normevik.seawasp.lite;

import android.content.Context;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.normevik.seawasp.lite.gameengine.GameLoop;
import com.normevik.seawasp.lite.gameengine.GameState;
import com.normevik.seawasp.lite.gfxengine.LabelMaker;
import com.normevik.seawasp.lite.gfxengine.Rectangle;
import com.normevik.seawasp.lite.gfxengine.Renderable;
import com.normevik.seawasp.lite.gfxengine.Texture2D;
import com.normevik.seawasp.lite.gfxwidgets.GLButton;
import com.normevik.seawasp.lite.gfxwidgets.GLClickListener;
import com.normevik.seawasp.lite.gfxwidgets.GLScrollBar;
import com.normevik.seawasp.lite.gfxwidgets.GLWidgetBase;

import javax.microedition.khronos.opengles.GL10;

public class GsHelp extends GameState implements GLClickListener
{
	/**
	 * Screen to return to; stays null until setGameStates is called.
	 */
	private GsMainMenu gsMainMenu;

	private Texture2D background;
	private Texture2D icons;
	/**
	 * Dark overlay drawn over the background so the text stands out; it reaches one pixel past
	 * each screen edge.
	 */
	private Rectangle rect;

	private Paint mLabelPaint;
	private GLButton buttonBack;
    /**
     * Set by onClick and cleared by updateScene, which performs the switch to the main menu.
     */
    private GLButton pushedButton=null;
	/**
	 * All label ids below index into this one LabelMaker, so they stay valid only until the next
	 * initialize rebuilds it.
	 */
	private LabelMaker mLabels;
	private GLScrollBar verScrollBar;
	
	/**
	 * Sub-texture ids into the icons sheet, assigned in initialize.
	 */
	private int iconExtraLife;
	private int iconPlayerVelocity;
	private int iconReloadTime;
	private int iconTorpedoVelocity;
	private int iconAdditionalTorpedo;
	private int iconDoubleLoad;
	private int iconArmorPiercing;
	private int iconDoubleShot;
	private int iconTorpedo;
	private int iconCrossingShip;
	private int iconArrowLeft;
	private int iconArrowRight;
	private int iconLevelLength;

	/**
	 * Side length in pixels of most icon cells; also used as the x step after an icon drawn before
	 * text.
	 */
	private final static int ICONSIZE = 20;
	/**
	 * YSPACE separates wrapped text lines; YSPACELIST separates power-up rows and, added to
	 * YSPACE, sections.
	 */
	public final static int YSPACE = 27;
	public final static int YSPACELIST = 35;
	public final static int YOFFSET = 0;
	public final static int TEXTX = 50;
	public final static int ICONX = 20;
	
	private int labelControl_Heading;
	private int labelControl_UseButton;
    private int labelAdditionalTorpedo;
	private int labelControl2;
	private int labelMenuButton1;
	private int labelMenuButton2;
	private int labelFireButton;
	private int labelCrossingShipsHead;
	private int labelCrossingShips1;
	private int labelCrossingShips2;
	private int labelCrossingShips3;
	private int labelCrossingShips4;
	private int labelCrossingShips5;
	private int labelCrossingShipsDis1;
	private int labelCrossingShipsDis2;
	private int labelCrossingShipsDis3;
	private int labelLevelLength1;
	private int labelLevelLength2;
	
	private int labelDifficultyHead;
	private int labelDifficulty1;
	private int labelDifficulty2;
	private int labelDifficulty3;
	
	private int labelCollectableExtras;
	private int labelExtraLife;
	private int labelPlayerVelocity;
	private int labelReloadTime;
	private int labelTorpedoVelocity;
	private int labelDoubleLoad;
	private int labelArmorPiercing;
	private int labelDoubleShot;
	/**
	 * Normal and pushed textures for the Back button; they differ only in alpha.
	 */
	private int labelBackUp, labelBackDown;

	public GsHelp (Context ctx,GameLoop loop, Texture2D gsBackground, Texture2D iconsTex)
	{
		super (ctx, loop);
		background = gsBackground;
		icons = iconsTex;

		mLabelPaint = new Paint();
		mLabelPaint.setTextSize(19);
		mLabelPaint.setAntiAlias(true);
		mLabelPaint.setARGB(0xff, 0xff, 0xcc, 0x66);
		mLabelPaint.setFakeBoldText(false);
		
		// Sized from Config's screen dimensions plus a one-pixel margin on every side.
		rect = new Rectangle (-1, -1, Config.DESIRED_WIDTH + 2, Config.DESIRED_HEIGHT + 2);
		rect.setBodyColor(0x00, 0x00, 0x00, 0xc000);
		
		// Its scroll position is added to the starting y in updateScene.
		verScrollBar = new GLScrollBar(476,5,310,1080,GLScrollBar.MODE_VERTICAL);
	}


	@Override
	public void onActivate(GL10 gl)
	{
		// Each time the screen is shown it starts at the top with the Back button released.
		verScrollBar.setScrollPos(0);
		buttonBack.unPush();
	}

	@Override
	public final void updateScene(GL10 gl)
	{
		// scrollY is YOFFSET, which is 0, so the y-scrollY used for labels equals the plain y used
		// for icons.
		int scrollY=YOFFSET;
		int x=ICONX;
		int y;

		// Handles a click recorded by onClick; clearing pushedButton keeps the switch from
		// repeating on later frames.
		if (pushedButton==buttonBack)
		{
			gameLoop.setGameState(gsMainMenu);
			pushedButton=null;
		}

        Renderable.RenderList rq = Renderable.renderQ;
		rq.addToRenderQ(background,0,0,0);
		rq.addToRenderQ(rect,0,0,0);
		
		// The help text is laid out top-down, shifted by the scroll bar position
		y=270+verScrollBar.getScrollPos()+scrollY;

		// Larger y is drawn higher, so each row subtracts from y. With scroll 0 the heading sits
		// at 270, the next row at 235.
		x=ICONX;
		rq.addToRenderQ(mLabels,x,y-scrollY, labelControl_Heading);
		
		y-=YSPACELIST;
		rq.addToRenderQ(mLabels,x,y-scrollY, labelControl_UseButton);

		// Arrow and torpedo icons follow the text on the same row: x moves past the label width
		// plus 6, then past each icon's own width plus 5.
		x+=mLabels.getWidth(labelControl_UseButton) + 6;

		rq.addToRenderQ(icons,x,y, iconArrowLeft);
		x+=(int)(icons.getSubTexture(iconArrowLeft).width+5);

		rq.addToRenderQ(icons,x,y, iconArrowRight);
		x+=(int)(icons.getSubTexture(iconArrowRight).width+5);

		rq.addToRenderQ(icons,x,y, iconTorpedo);
		x+=(int)icons.getSubTexture(iconTorpedo).width;
		
		y-=YSPACE;
		rq.addToRenderQ(mLabels,ICONX,y-scrollY, labelControl2);
		
		y-=YSPACE;
		rq.addToRenderQ(mLabels,ICONX,y-scrollY, labelMenuButton1);
		
		y-=YSPACE;
		rq.addToRenderQ(mLabels,ICONX,y-scrollY, labelMenuButton2);
		
		y-=YSPACE;
		rq.addToRenderQ(mLabels,ICONX,y-scrollY, labelFireButton);
		
		// A section gap is YSPACE + YSPACELIST = 62; with scroll 0 the crossing-ships heading
		// lands at y 65.
		y-=YSPACE;
		y-=YSPACELIST;
		rq.addToRenderQ(mLabels,ICONX,y-scrollY, labelCrossingShipsHead);
		
		y-=YSPACE;
		rq.addToRenderQ(mLabels,ICONX,y-scrollY, labelCrossingShips1);
		
		y-=YSPACE;
		rq.addToRenderQ(mLabels,ICONX,y-scrollY, labelCrossingShips2);
			
		// The ship icon is placed right after the end of this line's text.
		x=ICONX;
		x+=mLabels.getWidth(labelCrossingShips2)+6;
		rq.addToRenderQ(icons,x,y, iconCrossingShip);
		
		y-=YSPACE;
		rq.addToRenderQ(mLabels,ICONX,y-scrollY, labelCrossingShips3);
		
		y-=YSPACE;
		// Here the icon leads the row and the text starts ICONSIZE + 6 = 26 pixels to its right.
		x=ICONX;
		rq.addToRenderQ(icons,x,y, iconCrossingShip);
		x+=ICONSIZE+6;
		rq.addToRenderQ(mLabels,x,y-scrollY, labelCrossingShips4);
		
		y-=YSPACE;
		rq.addToRenderQ(mLabels,ICONX,y-scrollY, labelCrossingShips5);
		
		y-=YSPACE;
		rq.addToRenderQ(mLabels,ICONX,y-scrollY, labelCrossingShipsDis1);
		
		y-=YSPACE;
		rq.addToRenderQ(mLabels,ICONX,y-scrollY, labelCrossingShipsDis2);
		
		y-=YSPACE;
		rq.addToRenderQ(mLabels,ICONX,y-scrollY, labelCrossingShipsDis3);
		
		y-=YSPACE;
		rq.addToRenderQ(mLabels,ICONX,y-scrollY, labelLevelLength1);
		
		// The level-length icon sits between the two halves of the sentence, each gap 6 pixels.
		x=ICONX;
		x+=mLabels.getWidth(labelLevelLength1)+6;
		rq.addToRenderQ(icons,x,y, iconLevelLength);
		x+=ICONSIZE+6;
		rq.addToRenderQ(mLabels,x,y-scrollY, labelLevelLength2);
		
		y-=YSPACE;
		y-=YSPACELIST;
		rq.addToRenderQ(mLabels,ICONX,y-scrollY, labelDifficultyHead);
		
		y-=YSPACE;
		rq.addToRenderQ(mLabels,ICONX,y-scrollY, labelDifficulty1);
		
		y-=YSPACE;
		rq.addToRenderQ(mLabels,ICONX,y-scrollY, labelDifficulty2);

		y-=YSPACE;
		rq.addToRenderQ(mLabels,ICONX,y-scrollY, labelDifficulty3);
		
		y-=YSPACE;
		y-=YSPACELIST;
		rq.addToRenderQ(mLabels,ICONX,y-scrollY, labelCollectableExtras);
		
		// Power-up rows put the icon at ICONX 20 and its label at TEXTX 50, rows 35 apart.
		y-=YSPACELIST;
		rq.addToRenderQ(icons,ICONX,y, iconExtraLife);
		rq.addToRenderQ(mLabels,TEXTX,y-scrollY, labelExtraLife);
		
		y-=YSPACELIST;
		rq.addToRenderQ(icons,ICONX,y, iconAdditionalTorpedo);
		rq.addToRenderQ(mLabels,TEXTX,y-scrollY, labelAdditionalTorpedo);
		
		y-=YSPACELIST;
		rq.addToRenderQ(icons,ICONX,y, iconDoubleLoad);
		rq.addToRenderQ(mLabels,TEXTX,y-scrollY, labelDoubleLoad);
		
		y-=YSPACELIST;
		rq.addToRenderQ(icons,ICONX,y, iconReloadTime);
		rq.addToRenderQ(mLabels,TEXTX,y-scrollY, labelReloadTime);
		
		y-=YSPACELIST;
		rq.addToRenderQ(icons,ICONX,y, iconPlayerVelocity);
		rq.addToRenderQ(mLabels,TEXTX,y-scrollY, labelPlayerVelocity);
		
		y-=YSPACELIST;
		rq.addToRenderQ(icons,ICONX,y, iconTorpedoVelocity);
		rq.addToRenderQ(mLabels,TEXTX,y-scrollY, labelTorpedoVelocity);
		
		y-=YSPACELIST;
		rq.addToRenderQ(icons,ICONX,y, iconArmorPiercing);
		rq.addToRenderQ(mLabels,TEXTX,y-scrollY, labelArmorPiercing);
		
		y-=YSPACELIST;
		rq.addToRenderQ(icons,ICONX,y, iconDoubleShot);
		rq.addToRenderQ(mLabels,TEXTX,y-scrollY, labelDoubleShot);
		
		// With scroll 0 the last power-up row is at -663, so the button lands at -663 - 70 - 17 =
		// -750; the scroll position must rise to about that far to bring it on screen.
		y=y-YSPACELIST-YSPACELIST-17;
		x=ICONX;
		buttonBack.setPos(x,y);
		buttonBack.addToRenderQ();
		
		// Queued last so the scroll bar draws over the text.
		rq.addToRenderQ(verScrollBar,0,0,0);
	}

	@Override
	public final void initialize(GL10 gl)
	{
		// Cells are ICONSIZE square at the given pixel offsets in the icon sheet; the torpedo cell
		// is only 7 wide.
		iconExtraLife=icons.createSubTextures(0, 0, ICONSIZE, ICONSIZE, 1);
		iconPlayerVelocity=icons.createSubTextures(64, 0, ICONSIZE, ICONSIZE, 1);
		iconReloadTime=icons.createSubTextures(96, 0, ICONSIZE, ICONSIZE, 1);
		iconTorpedoVelocity=icons.createSubTextures(128, 0, ICONSIZE, ICONSIZE, 1);
		iconAdditionalTorpedo=icons.createSubTextures(160, 0, ICONSIZE, ICONSIZE, 1);
		iconDoubleLoad=icons.createSubTextures(192, 0, ICONSIZE, ICONSIZE, 1);
		iconArmorPiercing=icons.createSubTextures(224, 0, ICONSIZE, ICONSIZE, 1);
		iconDoubleShot=icons.createSubTextures(256, 0, ICONSIZE, ICONSIZE, 1);
		iconTorpedo =icons.createSubTextures(448,0,7,ICONSIZE,1);
		iconArrowLeft=icons.createSubTextures(448,80,ICONSIZE,ICONSIZE,1);
		iconArrowRight=icons.createSubTextures(480,80,ICONSIZE,ICONSIZE,1);
		iconCrossingShip=icons.createSubTextures(32,0,ICONSIZE,ICONSIZE,1);
		iconLevelLength=icons.createSubTextures(488,160,ICONSIZE,ICONSIZE,1);
		
		// On a repeat call the existing LabelMaker is shut down and refilled rather than replaced.
		if (mLabels != null) {
			mLabels.shutdown(gl);
		} else {
			mLabels = new LabelMaker(true, 512, 512);
		}
		
		// Every add must lie between beginAdding and endAdding; all labels share one 512 x 512
		// texture.
		mLabels.beginAdding(gl);
		// Resets size and weight because the end of a previous call leaves the paint at size 17
		// and bold.
		mLabelPaint.setTextSize(19);
		mLabelPaint.setFakeBoldText(false);
		labelControl_UseButton = mLabels.add(gl, "Use the trackball or the screen buttons",mLabelPaint);
        labelAdditionalTorpedo = mLabels.add(gl, "Additional torpedo", mLabelPaint);
		labelControl2 = mLabels.add(gl, "to control your submarine.",mLabelPaint);
		labelMenuButton1 = mLabels.add(gl, "Push the back-arrow key while playing to return",mLabelPaint);
		labelMenuButton2 = mLabels.add(gl, "to the main menu.",mLabelPaint);
		labelFireButton = mLabels.add(gl, "Pushing any other key will shot a torpedo.", mLabelPaint);
		labelExtraLife = mLabels.add(gl, "Extra life", mLabelPaint);
		labelCrossingShips1 = mLabels.add(gl, "This option is set before the game starts.", mLabelPaint);
		labelCrossingShips2 = mLabels.add(gl, "If enabled, each crossing ship removes one", mLabelPaint);
		labelCrossingShips3 = mLabels.add(gl, "symbol. If a ship crosses while there are no more", mLabelPaint);
		labelCrossingShips4 = mLabels.add(gl, "symbols left, one life is lost, causing your", mLabelPaint);
		labelCrossingShips5 = mLabels.add(gl, "submarine to explode.",mLabelPaint);
		labelCrossingShipsDis1 = mLabels.add(gl, "If disabled, each crossing ship adds a penalty", mLabelPaint);
		labelCrossingShipsDis2 = mLabels.add(gl, "of 3 (Easy), 4 (Normal) or 5 (Hard) ships to the",mLabelPaint);
		labelCrossingShipsDis3 = mLabels.add(gl, "level length, depending on he difficulty setting.",mLabelPaint);
		labelLevelLength1 = mLabels.add(gl, "The level length is displayed next to the", mLabelPaint);
		labelLevelLength2 = mLabels.add(gl, "Symbol. ",mLabelPaint);
		labelDifficulty1 = mLabels.add(gl, "Each shot ship counts 3 scores in 'Easy' mode,", mLabelPaint);
		labelDifficulty2 = mLabels.add(gl, "4 scores in 'Normal' mode and 5 scores in ",mLabelPaint);
		labelDifficulty3 = mLabels.add(gl, "'Hard' mode.", mLabelPaint);
		
		// Section headings are the only bold labels at size 19.
		mLabelPaint.setFakeBoldText(true);
		labelControl_Heading = mLabels.add(gl, "Controlls:", mLabelPaint);
		labelCollectableExtras = mLabels.add(gl, "Collectable Power-Ups:", mLabelPaint);
		labelCrossingShipsHead = mLabels.add(gl, "Crossing ships cost a life:", mLabelPaint);
		labelDifficultyHead = mLabels.add(gl, "Difficulty settings:", mLabelPaint);
		mLabelPaint.setFakeBoldText(false);
		
		labelPlayerVelocity = mLabels.add(gl, "Faster player velocity", mLabelPaint);
		labelReloadTime = mLabels.add(gl, "Faster torpedo reload", mLabelPaint);
		labelTorpedoVelocity = mLabels.add(gl, "Faster player torpedos", mLabelPaint);
		labelDoubleLoad = mLabels.add(gl, "Load two torpedos at once", mLabelPaint);
		labelDoubleShot = mLabels.add(gl, "Double shots", mLabelPaint);
		labelArmorPiercing = mLabels.add(gl, "Torpedos shot through ships", mLabelPaint);

		// The Back labels are smaller; the second copy with alpha 0xcc is the pushed look, then
		// full alpha is restored for the next call.
		mLabelPaint.setTextSize(17);
		mLabelPaint.setFakeBoldText(true);
		labelBackUp=mLabels.add(gl,"Back",mLabelPaint);
		mLabelPaint.setARGB(0xcc, 0xff, 0xcc, 0x66);
		labelBackDown=mLabels.add(gl,"Back",mLabelPaint);
		mLabelPaint.setARGB(0xff, 0xff, 0xcc, 0x66);
		mLabels.endAdding(gl);

		// Built after endAdding because it needs the Back label ids; a new button replaces the old
		// one on every call.
		buttonBack = new GLButton (0,0,95,50);
		buttonBack.setTexture(mLabels, labelBackUp, labelBackDown);
		buttonBack.setBodyColor(0xFFFFFF50, 0xFFFFFF40);
		buttonBack.setBorderColor(0xFFFFFFFF, 0xFFFFFF80);
		buttonBack.setOnClickListener(this);
	}

	/**
	 * Must be called before the user leaves this screen, or gsMainMenu is still null when passed
	 * to setGameState.
	 */
	public final void setGameStates (GsMainMenu gsMainMenu)
	{
		this.gsMainMenu = gsMainMenu;
	}

	/**
	 * Every key event is consumed, down events included; unlike the Back button, this switches
	 * states directly.
	 */
	@Override
	public final boolean handleKeyEvent(KeyEvent event) {
		// Releasing any key returns to the main menu
		if (event.getAction() == KeyEvent.ACTION_UP) {
			gameLoop.setGameState(gsMainMenu);
		}
		return true;
	}

	/**
	 * The Back button sees the touch first; the scroll bar gets it only when the button does not
	 * claim it. Every touch is reported as handled.
	 */
	@Override
	public final boolean handleTouchEvent(MotionEvent event) {
		
		if (!buttonBack.handleMotionEvent(event))
			verScrollBar.onTouchEvent(event);
		
		return true;
	}


	/**
	 * Only records the click; the state switch happens in the next updateScene. The mode argument
	 * is not used.
	 */
	@Override
	public final void onClick(GLWidgetBase source, int mode)
	{
		if (source == buttonBack)
			pushedButton = buttonBack;
	}
}
