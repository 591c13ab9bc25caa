/*
 * Renders a scrollable statistics screen over the shared background. It has a best-game section
 * and an accumulated section, and each row is an icon, a text label and a number read from the
 * shared Data object. initialize builds the icon sub-texture, every text label, the back button
 * and the number sprite, so it must run before onActivate, which resets the scroll position and
 * un-pushes that button. Each updateScene call queues the background, a dark overlay, each row
 * whose y lies in the visible band, and the scroll bar. Touches go to the back button first and
 * otherwise to the scroll bar; a click is only recorded, and the switch to the main menu happens
 * on the next updateScene.
 */
package com.normevik.seawasp.lite;

import android.content.Context;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.normevik.seawasp.lite.gameengine.GameLoop;
import com.normevik.seawasp.lite.gameengine.GameState;
import com.normevik.seawasp.lite.gfxengine.LabelMaker;
import com.normevik.seawasp.lite.gfxengine.NumericSprite;
import com.normevik.seawasp.lite.gfxengine.Rectangle;
import com.normevik.seawasp.lite.gfxengine.Renderable;
import com.normevik.seawasp.lite.gfxengine.Texture2D;
import com.normevik.seawasp.lite.gfxwidgets.GLButton;
import com.normevik.seawasp.lite.gfxwidgets.GLClickListener;
import com.normevik.seawasp.lite.gfxwidgets.GLScrollBar;
import com.normevik.seawasp.lite.gfxwidgets.GLWidgetBase;

import javax.microedition.khronos.opengles.GL10;

public class GsScores extends GameState implements GLClickListener {

	/**
	 * Target state for the back button and for any released key; it is set only through
	 * setGameStates.
	 */
	private GsMainMenu gsMainMenu;
	private Data data;
	
	private Texture2D background;
	private Texture2D icons;

	private LabelMaker mLabels;
	private Paint mLabelPaint;

	private NumericSprite mNumericSprite;

	/**
	 * Sub-texture id inside icons, created in initialize and drawn beside each statistic row.
	 */
	private int iconCup;
	
	private Rectangle rect;

	/**
	 * Label ids returned by LabelMaker.add in initialize; updateScene passes them as the last
	 * argument of addToRenderQ to pick which label to draw.
	 */
	private int labelGameBestGames;
	private int labelGameHighestScore;
	private int labelGameHighestLevel;
	private int labelGameTorpedosShot;
	private int labelGameShipsDestroyed;
	private int labelGameIslandsDestroyed;
	
	private int labelAccumulatedStatistics;
	private int labelSeawaspStarted;
	private int labelGamesPlayedEver;
	private int labelLevelsFinishedEver;
	private int labelLevelsFinishedPerfectEver;
	private int labelAccumulatedScoreEver;
	private int labelTorpedosFiredEver;
	private int labelShipsShotEver;
	private int labelIslandsShotEver;
	private int labelSecondsRunningEver;
	
	/**
	 * Holds the time played text as formatted once in initialize, so it shows
	 * data.secondsRunningEver as of that call, not as of the current frame.
	 */
	private int labelTimeString;
	
	private int labelBackUp;
	private int labelBackDown;
	
	private GLButton buttonBack;    
	/**
	 * Set by onClick and consumed by updateScene, which switches state and then clears it.
	 */
	private GLButton pushedButton = null;
	
	private GLScrollBar verScrollBar;

	/**
	 * Rows are queued only when their y lies in ZERO..MAXHEIGHT, that is -35..320; rows outside
	 * that band are skipped.
	 */
	private static final int MAXHEIGHT = 320;
	private static final int ZERO      = -35;
	
	// positions
	private static final int MARGINX  = 27;
	/**
	 * Each row puts the icon at TEXTX, the label MARGINX further right at 97, and the number at
	 * NUMBERX.
	 */
	private static final int TEXTX    = 70;
	private static final int NUMBERX  = 350;
	
	// space between entries
	private static final int YSPACE = 35;
	
	// icon offset
	private static final int ICONOFFSETY = 3;

	public GsScores(final Context context, final GameLoop gameLoop, final Texture2D background, final Texture2D icons, final Data data) {
		super(context,gameLoop);
		this.background = background;
		this.icons = icons;
		this.data = data;
		
    	// Create a paint object, used for text labels
    	mLabelPaint = new Paint();
    	mLabelPaint.setTextSize(22);
    	mLabelPaint.setAntiAlias(true);
    	mLabelPaint.setARGB(0xff, 0xff, 0xcc, 0x66);
    	mLabelPaint.setFakeBoldText(false);
    	
    	// The overlay spans one unit beyond each edge of the desired screen size, so no edge of
    	// the background is left uncovered.
    	rect = new Rectangle(-1, -1, Config.DESIRED_WIDTH + 2, Config.DESIRED_HEIGHT + 2);
    	rect.setBodyColor(0, 0, 0, 0xC000);
    	
        verScrollBar = new GLScrollBar(476, 5, 310, 735, GLScrollBar.MODE_VERTICAL);
	}
	
	/**
	 * Called on each entry; buttonBack only exists after initialize, so initialize must have run
	 * first.
	 */
	public void onActivate(final GL10 gl) {
		verScrollBar.setScrollPos(0);
		buttonBack.unPush();
	}
	
	@Override
	public final void updateScene(final GL10 gl) {
		// Acting here rather than in onClick defers the state change to the frame update; clearing
		// pushedButton afterwards stops the switch from repeating on a later frame.
		if(pushedButton == buttonBack) {
			gameLoop.setGameState(gsMainMenu);
			pushedButton = null;
		}
		
		// y position of the topmost entry
		final int top = 250;
		
		// push all the stuff!
		// background
		Renderable.RenderList rq = Renderable.renderQ;
        rq.addToRenderQ(background, 0, 0, 0);
        rq.addToRenderQ(rect, 0, 0, 0);
        
        // The same offset is added to every row, so the whole list moves together.
        int offset = verScrollBar.getScrollPos();
        
		// The heading row is queued without the visibility check.
		int y = top + offset;
		rq.addToRenderQ(mLabels, TEXTX, y, labelGameBestGames);
		
    	// game stats
		y = top - YSPACE + offset;
		if(y >= ZERO && y <= MAXHEIGHT) {
			rq.addToRenderQ(icons, TEXTX, y + ICONOFFSETY, iconCup);
			rq.addToRenderQ(mLabels, TEXTX + MARGINX, y, labelGameHighestScore);
			mNumericSprite.draw(NUMBERX, y, data.highestScoreGame);
		}

		y = top - YSPACE*2 + offset;
		if(y >= ZERO && y <= MAXHEIGHT) {
			rq.addToRenderQ(icons, TEXTX, y + ICONOFFSETY, iconCup);
			rq.addToRenderQ(mLabels, TEXTX + MARGINX, y, labelGameHighestLevel);
			mNumericSprite.draw(NUMBERX, y, data.highestLevelGame);
		}

		y = top - YSPACE*3 + offset;
		if(y >= ZERO && y <= MAXHEIGHT) {
			rq.addToRenderQ(icons, TEXTX, y + ICONOFFSETY, iconCup);			
			rq.addToRenderQ(mLabels, TEXTX + MARGINX, y, labelGameShipsDestroyed);
			mNumericSprite.draw(NUMBERX, y, data.shipsShotGame);
		}

		y = top - YSPACE*4 + offset;
		if(y >= ZERO && y <= MAXHEIGHT) {
			rq.addToRenderQ(icons, TEXTX, y + ICONOFFSETY, iconCup);
			rq.addToRenderQ(mLabels, TEXTX + MARGINX, y, labelGameIslandsDestroyed);
			mNumericSprite.draw(NUMBERX, y, data.islandsShotGame);
		}
		
		y = top - YSPACE*5 + offset;
		if(y >= ZERO && y <= MAXHEIGHT) {
			rq.addToRenderQ(icons, TEXTX, y + ICONOFFSETY, iconCup);
			rq.addToRenderQ(mLabels, TEXTX + MARGINX, y, labelGameTorpedosShot);
			mNumericSprite.draw(NUMBERX, y, data.torpedosFiredGame);
		}
		// ever
		y = top - YSPACE*7 + offset;
		if(y >= ZERO && y <= MAXHEIGHT) {
			rq.addToRenderQ(mLabels, TEXTX, y, labelAccumulatedStatistics);
		}
		
		y = top - YSPACE*8 + offset;
		if(y >= ZERO && y <= MAXHEIGHT) {
			rq.addToRenderQ(icons, TEXTX, y + ICONOFFSETY, iconCup);
			rq.addToRenderQ(mLabels, TEXTX + MARGINX, y, labelSeawaspStarted);
			mNumericSprite.draw(NUMBERX, y, data.seawaspStarted);
		}
		
		y = top - YSPACE*9 + offset;
		if(y >= ZERO && y <= MAXHEIGHT) {
			rq.addToRenderQ(icons, TEXTX, y + ICONOFFSETY, iconCup);
			rq.addToRenderQ(mLabels, TEXTX + MARGINX, y, labelGamesPlayedEver);
			mNumericSprite.draw(NUMBERX, y, data.gamesPlayedEver);
		}
		
		y = top - YSPACE*10 + offset;
		if(y >= ZERO && y <= MAXHEIGHT) {
			rq.addToRenderQ(icons, TEXTX, y + ICONOFFSETY, iconCup);
			rq.addToRenderQ(mLabels, TEXTX + MARGINX, y, labelLevelsFinishedEver);
			mNumericSprite.draw(NUMBERX, y, data.levelsFinishedEver);
		}
		
		y = top - YSPACE*11 + offset;
		if(y >= ZERO && y <= MAXHEIGHT) {
			rq.addToRenderQ(icons, TEXTX, y + ICONOFFSETY, iconCup);
			rq.addToRenderQ(mLabels, TEXTX + MARGINX, y, labelLevelsFinishedPerfectEver);
			mNumericSprite.draw(NUMBERX, y, data.levelsFinishedPerfectEver);
		}
		
		y = top - YSPACE*12 + offset;
		if(y >= ZERO && y <= MAXHEIGHT) {
			rq.addToRenderQ(icons, TEXTX, y + ICONOFFSETY, iconCup);
			rq.addToRenderQ(mLabels, TEXTX + MARGINX, y, labelAccumulatedScoreEver);
			mNumericSprite.draw(NUMBERX, y, data.accumulatedScoreEver);
		}
		
		y = top - YSPACE*13 + offset;
		if(y >= ZERO && y <= MAXHEIGHT) {
			rq.addToRenderQ(icons, TEXTX, y + ICONOFFSETY, iconCup);
			rq.addToRenderQ(mLabels, TEXTX + MARGINX, y, labelTorpedosFiredEver);
			mNumericSprite.draw(NUMBERX, y, data.torpedosFiredEver);
		}
		
		y = top - YSPACE*14 + offset;
		if(y >= ZERO && y <= MAXHEIGHT) {
			rq.addToRenderQ(icons, TEXTX, y + ICONOFFSETY, iconCup);
			rq.addToRenderQ(mLabels, TEXTX + MARGINX, y, labelShipsShotEver);
			mNumericSprite.draw(NUMBERX, y, data.shipsShotEver);
		}
		
		y = top - YSPACE*15 + offset;
		if(y >= ZERO && y <= MAXHEIGHT) {
			rq.addToRenderQ(icons, TEXTX, y + ICONOFFSETY, iconCup);
			rq.addToRenderQ(mLabels, TEXTX + MARGINX, y, labelIslandsShotEver);
			mNumericSprite.draw(NUMBERX, y, data.islandsShotEver);
		}
		
		// Row 16 is at -310 at offset 0 and only passes the check once the offset reaches 275; it
		// shows the preformatted time label instead of a number.
		y = top - YSPACE*16 + offset;
		if(y >= ZERO && y <= MAXHEIGHT) {
			rq.addToRenderQ(icons, TEXTX, y + ICONOFFSETY, iconCup);
			rq.addToRenderQ(mLabels, TEXTX + MARGINX, y, labelSecondsRunningEver);
			rq.addToRenderQ(mLabels, NUMBERX, y, labelTimeString);
		}
		
		// back button
		y = top - YSPACE*18 - 17 + offset;

		if(y >= ZERO*2 && y <= MAXHEIGHT) {
			buttonBack.setPos(TEXTX, y);
			buttonBack.addToRenderQ();
		}
		
		// The scroll bar is queued last, after all rows.
		rq.addToRenderQ(verScrollBar, 0, 0, 0);
	}
	
	
	@Override
	public final void initialize(final GL10 gl) {		
		// Cuts a 21x21 cup icon at (352, 0) out of the icons texture.
		iconCup = icons.createSubTextures(352, 0, 21, 21, 1);
		
    	// (Re-)create the text labels
    	if(mLabels != null) {
    		// An existing label maker is shut down and reused; a new one is created only on the
    		// first call.
    		mLabels.shutdown(gl);
    	}else {
    		mLabels = new LabelMaker(true, 256, 512);
    	}
    	mLabels.beginAdding(gl);
    	
    	// Bold is on only for the two section headings and is switched off before the row labels.
    	mLabelPaint.setFakeBoldText(true);
    	labelGameBestGames = mLabels.add(gl, "Best games:", mLabelPaint);
    	labelAccumulatedStatistics = mLabels.add(gl, "Accumulated statistics:", mLabelPaint);
    	mLabelPaint.setFakeBoldText(false);
    	
    	// game stats
    	labelGameHighestScore = mLabels.add(gl, "Highest score:", mLabelPaint);
    	labelGameHighestLevel = mLabels.add(gl, "Highest level:", mLabelPaint);
    	labelGameTorpedosShot = mLabels.add(gl, "Torpedos shot:", mLabelPaint);
    	labelGameShipsDestroyed = mLabels.add(gl, "Ships destroyed:", mLabelPaint);
    	labelGameIslandsDestroyed = mLabels.add(gl, "Islands destroyed:", mLabelPaint);
    	
    	labelSeawaspStarted = mLabels.add(gl, "Seawasp started:", mLabelPaint);
    	labelGamesPlayedEver = mLabels.add(gl, "Games played:", mLabelPaint);
    	labelLevelsFinishedEver = mLabels.add(gl, "Levels finished:", mLabelPaint);
    	labelLevelsFinishedPerfectEver = mLabels.add(gl, "Levels finished perfect:", mLabelPaint);
    	labelAccumulatedScoreEver = mLabels.add(gl, "Accumulated scores:", mLabelPaint);
    	labelTorpedosFiredEver = mLabels.add(gl, "Torpedos shot:", mLabelPaint);
    	labelShipsShotEver = mLabels.add(gl, "Ships destroyed:", mLabelPaint);
    	labelIslandsShotEver = mLabels.add(gl, "Islands destroyed:", mLabelPaint);
    	labelSecondsRunningEver = mLabels.add(gl, "Time played:", mLabelPaint);
    	
    	// Formatted from the current data value; this label changes only when initialize runs
    	// again.
    	labelTimeString = mLabels.add(gl, secondsToTimeString(), mLabelPaint);
    	
    	// The back button's two labels use smaller bold text, and the second one has alpha 0xcc.
    	// The paint is then put back to size 22, plain text and full alpha, because mNumericSprite
    	// is initialised with this same paint below.
    	mLabelPaint.setTextSize(17);
    	mLabelPaint.setFakeBoldText(true);
    	labelBackUp = mLabels.add(gl, "Back", mLabelPaint);
    	mLabelPaint.setARGB(0xcc, 0xff, 0xcc, 0x66);
    	labelBackDown = mLabels.add(gl, "Back", mLabelPaint);
    	mLabelPaint.setARGB(0xff, 0xff, 0xcc, 0x66);
    	mLabelPaint.setTextSize(22);
    	mLabelPaint.setFakeBoldText(false);
    	
    	// Tell the label maker to load the textures into graphics memory
    	mLabels.endAdding(gl);
    	
    	// this is the Return Button
    	buttonBack = new GLButton(0, 0, 95, 50);
    	buttonBack.setTexture(mLabels, labelBackUp, labelBackDown);
    	buttonBack.setBodyColor( 0xffffff50, 0xffffff40 );
    	buttonBack.setBorderColor( 0xffffffff, 0xffffff80 );
    	// Clicks come back to onClick below.
    	buttonBack.setOnClickListener(this);
    	
    	// Create the number sprite object if needed
    	if(mNumericSprite != null) {
    		// A number sprite from an earlier initialize is shut down and reused instead of
    		// replaced.
    		mNumericSprite.shutdown(gl);
    	}else {
    		mNumericSprite = new NumericSprite();
    	}
    	// Uses the paint as restored above, so digits are drawn at size 22 and not bold.
    	mNumericSprite.initialize(gl, mLabelPaint);
	}

	public final void setGameStates(final GsMainMenu gsMainMenu) {
		this.gsMainMenu  = gsMainMenu;
	}
	
	/**
	 * Splits the total seconds into hours, minutes and seconds, each zero-padded to at least two
	 * digits by the built format %02d. For example, 3725 seconds gives 01:02:05, and hours past 99
	 * simply get more digits.
	 */
	private String secondsToTimeString() {
		final long uSeconds = data.secondsRunningEver;
		final int chars = 2;
		final String format = String.format("%%0%dd", chars);
		final String secondsStr = String.format(format, uSeconds % 60);
		final String minutesStr = String.format(format, (uSeconds % 3600) / 60);
		final String hoursStr = String.format(format, uSeconds / 3600);
		return hoursStr+ ":" + minutesStr + ":" + secondsStr;
	}
	
	@Override
	public final boolean handleKeyEvent(final KeyEvent event) {
		// Any key returns to the main menu on release; every key event is consumed, since the
		// method returns true in all cases.
		if(event.getAction() == KeyEvent.ACTION_UP) {
			gameLoop.setGameState(gsMainMenu);
		}
		return true;
	}
	
	@Override
	public final boolean handleTouchEvent(final MotionEvent e) {
		// The scroll bar only sees touches that the back button did not handle.
		if(!buttonBack.handleMotionEvent(e)) {
			verScrollBar.onTouchEvent(e);
		}
		return true;
	}

	@Override
	public final void onClick(final GLWidgetBase widget, final int widgetId) {
		// Only records the click; updateScene performs the switch.
		if(widget == buttonBack) pushedButton = buttonBack;	
	}
}
