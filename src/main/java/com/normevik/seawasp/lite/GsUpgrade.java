/*
 * Shows a scrollable upgrade notice with a centred headline, a few text lines and three icon-led
 * list entries, followed by a Continue button. initialize builds the three icon sub-textures, the
 * labels and the button. onActivate must come after it: it resets the scroll position, the button
 * and any pending click, and records the activation time. Continue, chosen by a click or any
 * released key, leads to the main menu when nextLevel is 0; otherwise it tells the map a level
 * finished and switches to the map. Input arriving within 250 ms of activation is ignored.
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

public class GsUpgrade extends GameState implements GLClickListener {

	private GsMainMenu gsMainMenu;
	private GsMap gsMap;
	
	private Texture2D background;
	private Texture2D icons;
	
	private LabelMaker mLabels;
	private Paint mLabelPaint;

	/**
	 * Three 21x21 sub-textures cut from the icons texture at x 320, 352 and 384, one per list
	 * entry.
	 */
	private int iconCup1;
	private int iconCup2;
	private int iconCup3;
	
	private Rectangle rect;

	private int labelThanks;
	private int labelLiteVersion;
	private int labelPlsUpgrade;
	private int labelGainAccess;
	private int labelNoAds;
	private int labelAllRewards;
	private int labelSurprise;
	private int labelContinueUp;
	private int labelContinueDown;
	
	private GLScrollBar verScrollBar;
	private GLButton buttonContinue;    
	private GLButton pushedButton = null;
	
	/**
	 * Used only to centre the headline horizontally.
	 */
	private static final int SCREENW   = 480;
	private static final int TEXTX    = 70;
	private static final int ICONX    = 40;
	
	// space between entries
	private static final int YSPACE = 30;
	private static final int YSPACELIST = 35;
	
	// icon offset
	private static final int ICONOFFSETY = 3;
	
	/**
	 * 0 sends Continue to the main menu; any other value goes to the map.
	 */
	private int nextLevel = 0;
	
	/**
	 * Activation time in milliseconds, used to drop input for 250 ms after onActivate.
	 */
	private long initTime;

	public GsUpgrade(final Context context, final GameLoop gameLoop, final Texture2D background, final Texture2D icons) {
		super(context,gameLoop);
		this.background = background;
		this.icons = icons;
		
    	// Create a paint object, used for text labels
    	mLabelPaint = new Paint();
    	mLabelPaint.setTextSize(22);
    	mLabelPaint.setAntiAlias(true);
    	mLabelPaint.setARGB(0xff, 0xff, 0xcc, 0x66);
    	mLabelPaint.setFakeBoldText(false);
    	
    	rect = new Rectangle(-1, -1, Config.DESIRED_WIDTH + 2, Config.DESIRED_HEIGHT + 2);
    	rect.setBodyColor(0, 0, 0, 0xC000);
    	
        verScrollBar = new GLScrollBar(476, 5, 310, 400, GLScrollBar.MODE_VERTICAL);
	}
	
	/**
	 * Clearing pushedButton here drops a click left from the previous visit, because updateScene
	 * keeps it set after switching. buttonContinue only exists after initialize.
	 */
	public void onActivate(final GL10 gl) {
		verScrollBar.setScrollPos(0);
		buttonContinue.unPush();
		pushedButton = null;
		initTime = System.currentTimeMillis();
	}
	
	public void setNextLevel(final int lvl) {
		nextLevel = lvl;
	}
	
	@Override
	public final void updateScene(final GL10 gl) {
		if(pushedButton == buttonContinue) {
			if(nextLevel == 0) {
				gameLoop.setGameState(gsMainMenu);
			}else {
				// The map is told the level finished before it becomes the active state.
				gsMap.onLevelFinished();
				gameLoop.setGameState(gsMap);
			}
		}
		
		// push all the stuff!
		// background
		Renderable.RenderList rq = Renderable.renderQ;
        rq.addToRenderQ(background, 0, 0, 0);
        rq.addToRenderQ(rect, 0, 0, 0);
        
        int offset = verScrollBar.getScrollPos();
        
		// Layout starts at 260 plus the scroll offset and steps downward. Nothing here is culled,
		// so every line is queued each frame.
		int y = 260 + offset;
		
		// centered headline
		int x = (int)((SCREENW - mLabels.getWidth(labelThanks)) / 2.0f);
		rq.addToRenderQ(mLabels, x, y, labelThanks);
    	
		y -= YSPACE*2;
		rq.addToRenderQ(mLabels, ICONX, y, labelLiteVersion);
		
		y -= YSPACE;
		rq.addToRenderQ(mLabels, ICONX, y, labelPlsUpgrade);
		
		y -= YSPACE;
		rq.addToRenderQ(mLabels, ICONX, y, labelGainAccess);
		
		// List entries use the wider YSPACELIST step, with the icon at ICONX and the text at
		// TEXTX.
		y -= YSPACELIST;
		rq.addToRenderQ(icons, ICONX, y + ICONOFFSETY, iconCup1);
		rq.addToRenderQ(mLabels, TEXTX, y, labelNoAds);

		y -= YSPACELIST;
		rq.addToRenderQ(icons, ICONX, y + ICONOFFSETY, iconCup2);
		rq.addToRenderQ(mLabels, TEXTX, y, labelAllRewards);
		
		y -= YSPACELIST;
		rq.addToRenderQ(icons, ICONX, y + ICONOFFSETY, iconCup3);
		rq.addToRenderQ(mLabels, TEXTX, y, labelSurprise);
		
		// One more list step and two YSPACE steps leave the button at -60 plus the offset.
		y -= YSPACELIST;
		
		// continue button
		y -= YSPACE;
		y -= YSPACE;
		
		buttonContinue.setPos(ICONX, y);
		buttonContinue.addToRenderQ();
		
		rq.addToRenderQ(verScrollBar, 0, 0, 0);
	}
	
	
	@Override
	public final void initialize(final GL10 gl) {		
		iconCup1 = icons.createSubTextures(320, 0, 21, 21, 1);
		iconCup2 = icons.createSubTextures(352, 0, 21, 21, 1);
		iconCup3 = icons.createSubTextures(384, 0, 21, 21, 1);
		
    	// (Re-)create the text labels
    	if(mLabels != null) {
    		mLabels.shutdown(gl);
    	}else {
    		mLabels = new LabelMaker(true, 512, 256);
    	}
    	mLabels.beginAdding(gl);
    	
    	// The size is reset to 22 because a previous initialize leaves the paint at 17 after the
    	// button labels.
    	mLabelPaint.setTextSize(22);
    	mLabelPaint.setFakeBoldText(true);
    	labelThanks = mLabels.add(gl, "Thank you for playing Seawasp!", mLabelPaint);
    	
    	mLabelPaint.setFakeBoldText(false);
    	labelLiteVersion = mLabels.add(gl, "This is the 'Lite' version of Seawasp.", mLabelPaint);
    	labelPlsUpgrade = mLabels.add(gl, "Please upgrade to the 'Full' version to", mLabelPaint);
    	labelGainAccess = mLabels.add(gl, "gain access to the following advantages:", mLabelPaint);
    	labelNoAds = mLabels.add(gl, "No Ads.", mLabelPaint);
    	labelAllRewards = mLabels.add(gl, "All rewards.", mLabelPaint);
    	labelSurprise = mLabels.add(gl, "A 'Full' version exclusive surprise.", mLabelPaint);
    	
    	mLabelPaint.setTextSize(17);
    	mLabelPaint.setFakeBoldText(true);
    	labelContinueUp = mLabels.add(gl, "Continue", mLabelPaint);
    	// The second Continue label differs only in its alpha of 0xcc; full alpha is restored
    	// right after.
    	mLabelPaint.setARGB(0xcc, 0xff, 0xcc, 0x66);
    	labelContinueDown = mLabels.add(gl, "Continue", mLabelPaint);
    	mLabelPaint.setARGB(0xff, 0xff, 0xcc, 0x66);
    	
    	// Tell the label maker to load the textures into graphics memory
    	mLabels.endAdding(gl);
    	
    	// this is the Continue Button
    	buttonContinue = new GLButton(0, 0, 95, 50);
    	buttonContinue.setTexture(mLabels, labelContinueUp, labelContinueDown);
    	buttonContinue.setBodyColor( 0xffffff50, 0xffffff40 );
    	buttonContinue.setBorderColor( 0xffffffff, 0xffffff80 );
    	buttonContinue.setOnClickListener(this);
	}
	
	public final void setGameStates(final GsMainMenu gsMainMenu, final GsMap gsMap) {
		this.gsMainMenu  = gsMainMenu;
		this.gsMap = gsMap;
	}	
	
	@Override
	public final boolean handleKeyEvent(final KeyEvent event) {
		// Events within 250 ms on either side of initTime are consumed and ignored.
		if(Math.abs(System.currentTimeMillis() - initTime)<250) return true;
		
		if(event.getAction() == KeyEvent.ACTION_UP) {
			// A released key acts like clicking Continue.
			pushedButton = buttonContinue;
		}
		return true;
	}
	
	@Override
	public final boolean handleTouchEvent(final MotionEvent e) {
		if(Math.abs(System.currentTimeMillis() - initTime)<250) return true;
		
		// Touches the button does not handle go to the scroll bar.
		if(!buttonContinue.handleMotionEvent(e)) {
			verScrollBar.onTouchEvent(e);
		}
		return true;
	}

	@Override
	public final void onClick(final GLWidgetBase widget, final int widgetId) {
		// Only records the click; updateScene acts on it.
		if(widget == buttonContinue) pushedButton = buttonContinue;	
	}
}
