/*
 * Shows the end-of-game summary over the play background and folds the finished game into the
 * stored statistics. onActivate copies the game's figures from playState and levels, raises any
 * per-game best they beat, adds them to the lifetime totals and saves gameData. The bests that
 * were beaten are kept as bit flags in newRecord, which decide the layout and the cup icons that
 * updateScene draws. Input only sets buttonPushed; update, run each frame from updateScene, turns
 * that flag or a timeout into a return to the main menu. setGameStates, setLevels and initialize
 * must all be called before activation.
 */
package com.normevik.seawasp.lite;

import android.content.Context;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.normevik.seawasp.lite.game.Levels;
import com.normevik.seawasp.lite.game.SoundManager;
import com.normevik.seawasp.lite.gameengine.GameLoop;
import com.normevik.seawasp.lite.gameengine.GameState;
import com.normevik.seawasp.lite.gfxengine.LabelMaker;
import com.normevik.seawasp.lite.gfxengine.NumericSprite;
import com.normevik.seawasp.lite.gfxengine.Rectangle;
import com.normevik.seawasp.lite.gfxengine.Renderable;
import com.normevik.seawasp.lite.gfxengine.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class GsGameOver extends GameState
{
	/**
	 * One bit flag per record, OR-ed together into newRecord; a new high score plus a new highest
	 * level gives 0x03.
	 */
	private final static int RECORD_NONE = 0x00;
	private final static int RECORD_HIGHSCORE = 0x01;
	private final static int RECORD_HIGHLEVEL = 0x02;
	private final static int RECORD_TORPEDOSSHOT = 0x04;
	private final static int RECORD_SHIPSDESTROYED = 0x08;
	private final static int RECORD_ISLANDSDESTROYED = 0x10;

    /**
     * Both delays are milliseconds since activation. Input before MINDISPLAYDELAY is ignored, and
     * after MAXDISPLAYDELAY the screen leaves on its own.
     */
    private final static int MINDISPLAYDELAY = 750;
	private final static int MAXDISPLAYDELAY = 15000;
	/**
	 * Layout is in screen units: labels start at TEXTX, numbers are right-aligned to end at
	 * NUMBERX, and rows are YSPACE apart.
	 */
	private final static int SCREENWIDTH = 480;
	private final static int TEXTX = 100;
	private final static int NUMBERX = 380;
	private final static int ICONOFFSETY = 3;
	private final static int ICONLEFTOFFSET = 27;
	private final static int ICONRIGHTOFFSET = 8;
	private final static int YSPACE = 25;
	    
	private SoundManager sndMgr;
	private GsMainMenu gsMainMenu;
	private GsPlay gsPlay;
	private PlayState playState;
	private Levels levels;
	
	private int labelGameOver;
	private int labelCongratulation;
	private int labelNewRecord;
	private int labelScore;
	private int labelLevelReached;
	private int labelEnemiesShot;
	private int labelIslandsShot;
	private int labelTorpedosFired;

	/**
	 * onActivate copies these values, so the summary keeps showing this game's figures.
	 */
	private int score;
	private int levelReached;
	private int enemiesShot;
	private int islandsShot;
	private int torpedosFired;

	private int newRecord = RECORD_NONE;

	private LabelMaker mLabels;
	private Paint mLabelPaint;
	private NumericSprite mNumericSprite;
	private Texture2D icons;
	private int iconCup;
	
	private Rectangle rect;
	private boolean buttonPushed;
	private long initTime;
	private Data gameData;
	
	public GsGameOver(Context context, GameLoop gameLoop, Data gameData, Texture2D icons)
	{
		super(context, gameLoop);
		this.gameData = gameData;
		this.icons = icons;
		
		mLabelPaint = new Paint();
		mLabelPaint.setTextSize(22);
		mLabelPaint.setAntiAlias(true);
		mLabelPaint.setARGB(255, 255, 204, 102);
		mLabelPaint.setFakeBoldText(true);
		
		rect = new Rectangle(-1, -1, Config.DESIRED_WIDTH + 2, Config.DESIRED_HEIGHT + 2);
		rect.setBodyColor(0,0,0, 96 << 9);
	}
	
	@Override
	public final void onActivate(GL10 gl)
	{
		Ads.showAd();
		this.initTime = System.currentTimeMillis();
		buttonPushed = false;
		
		gsPlay.freeEnemyLines();

		this.score = playState.score;
		this.levelReached = levels.thisLevel;
		this.enemiesShot = playState.enemiesShotGame;
		this.islandsShot = playState.islandsShotGame;
		this.torpedosFired = playState.torpedosFired;
		
		// A best is replaced only when strictly beaten, so equalling a record sets no flag.
		this.newRecord = RECORD_NONE;
		if (gameData.highestScoreGame < playState.score) {
			gameData.highestScoreGame = playState.score;
			newRecord = newRecord | RECORD_HIGHSCORE;
		}
		if (gameData.highestLevelGame < levels.thisLevel) {
			gameData.highestLevelGame = levels.thisLevel;
			newRecord = newRecord | RECORD_HIGHLEVEL;
		}
		if (gameData.torpedosFiredGame < playState.torpedosFired) {
			gameData.torpedosFiredGame = playState.torpedosFired;
			newRecord = newRecord | RECORD_TORPEDOSSHOT;
		}
		if (gameData.shipsShotGame < playState.enemiesShotGame) {
			gameData.shipsShotGame = playState.enemiesShotGame;
			newRecord = newRecord | RECORD_SHIPSDESTROYED;
		}
		if (gameData.islandsShotGame < playState.islandsShotGame) {
			gameData.islandsShotGame = playState.islandsShotGame;
			newRecord = newRecord | RECORD_ISLANDSDESTROYED;
		}
		
		// Lifetime totals. levelsFinishedEver adds thisLevel - 1, treating the level the game
		// ended on as unfinished; reaching level 4 adds 3.
		gameData.gamesPlayedEver += 1;
		gameData.levelsFinishedEver += levels.thisLevel - 1;
		gameData.accumulatedScoreEver += playState.score;
		gameData.torpedosFiredEver += playState.torpedosFired;
		gameData.shipsShotEver += playState.enemiesShotGame;
		gameData.islandsShotEver += playState.islandsShotGame;
			
		gameData.rewardPoints += playState.score;

		// Persists all the record and total changes above in one save.
		gameData.save();
	}
	
	@Override
	public final void onDeactivate(GL10 gl)
	{
	}
	
	public final void update(GL10 gl)
	{
		long thisTime = System.currentTimeMillis();
		
		// Three time windows apply. Past 15000 ms the screen leaves regardless. Between 750 and
		// 15000 ms it leaves once buttonPushed is set. Up to 750 ms it keeps clearing
		// buttonPushed, so no input from that window counts. The comparisons are strict, so at
		// exactly 750 ms no branch leaves.
		if (thisTime - initTime > MAXDISPLAYDELAY) {
			gameLoop.setGameState(gsMainMenu);
		} else if (thisTime-initTime > MINDISPLAYDELAY) {
			if (buttonPushed) {
				gameLoop.setGameState(gsMainMenu);
			}				    		
		} else {
			buttonPushed = false;
		}				
	}
	
	@Override
	public final void updateScene(GL10 gl)
	{
		// musicFadeOut is called on every frame this screen draws.
		sndMgr.musicFadeOut();
		
		update(gl);
		gsPlay.drawBackground(gl);
		
		// Queue up the sprites and labels to draw.
		Renderable.RenderList rq = Renderable.renderQ;
		
		rq.addToRenderQ(rect,0,0,0);
		
		int y = 270;
		int x;
		
		// Without a record the title is placed at 245 instead of 270, and the rows that follow sit
		// at 195, 170, 145, 120 and 95. With a record, the two congratulation lines sit at 220 and
		// 195, and the rows at 145, 120, 95, 70 and 45.
		if (this.newRecord == RECORD_NONE) {
			y -= YSPACE;
		}
		
		// Centers the label on the 480-wide screen; a 200-wide label starts at x = 140.
		x = (int)(SCREENWIDTH - mLabels.getWidth(labelGameOver)) / 2;
		rq.addToRenderQ(mLabels, x, y, labelGameOver);
		y -= YSPACE;
		y -= YSPACE;
		
		if (this.newRecord != RECORD_NONE) {
			x = (int)(SCREENWIDTH - mLabels.getWidth(labelCongratulation)) / 2;
			rq.addToRenderQ(mLabels, x, y, labelCongratulation);
			y -= YSPACE;
			x = (int)(SCREENWIDTH - mLabels.getWidth(labelNewRecord)) / 2;
			rq.addToRenderQ(mLabels, x, y, labelNewRecord);
			y -= YSPACE;
			y -= YSPACE;
		}

		rq.addToRenderQ(mLabels, TEXTX, y, labelScore);		
		// One NumericSprite is reused for every row: set its value, measure it, then draw it at
		// NUMBERX minus its width so the digits end at 380. A 36-wide number starts at 344.
		mNumericSprite.setValue(score);
		int width = (int)mNumericSprite.getWidth();
		mNumericSprite.draw(NUMBERX - width,y);
		// Cups flank a row whose record bit is set: one at x 73, left of the label, and one at x
		// 388, right of the number, both raised by ICONOFFSETY.
		if ((newRecord & RECORD_HIGHSCORE) == RECORD_HIGHSCORE) {
			rq.addToRenderQ(icons, TEXTX - ICONLEFTOFFSET, y + ICONOFFSETY, iconCup);
			rq.addToRenderQ(icons, NUMBERX + ICONRIGHTOFFSET, y + ICONOFFSETY, iconCup);
		}
		y -= YSPACE;
		
		rq.addToRenderQ(mLabels, TEXTX, y, labelLevelReached);		
		mNumericSprite.setValue(levelReached);
		width = (int)mNumericSprite.getWidth();
		mNumericSprite.draw(NUMBERX - width, y);
		if ((newRecord & RECORD_HIGHLEVEL) == RECORD_HIGHLEVEL) {
			rq.addToRenderQ(icons, TEXTX - ICONLEFTOFFSET, y + ICONOFFSETY, iconCup);
			rq.addToRenderQ(icons, NUMBERX + ICONRIGHTOFFSET, y + ICONOFFSETY, iconCup);
		}
		y -= YSPACE;
		
		rq.addToRenderQ(mLabels, TEXTX, y, labelEnemiesShot);	
		mNumericSprite.setValue(enemiesShot);
		width = (int)mNumericSprite.getWidth();
		mNumericSprite.draw(NUMBERX -width, y);
		if ((newRecord & RECORD_SHIPSDESTROYED) == RECORD_SHIPSDESTROYED) {
			rq.addToRenderQ(icons, TEXTX - ICONLEFTOFFSET, y + ICONOFFSETY, iconCup);
			rq.addToRenderQ(icons, NUMBERX + ICONRIGHTOFFSET, y + ICONOFFSETY, iconCup);
		}
		y -= YSPACE;
		
		rq.addToRenderQ(mLabels, TEXTX, y, labelIslandsShot);	
		mNumericSprite.setValue(islandsShot);
		width = (int)mNumericSprite.getWidth();
		mNumericSprite.draw(NUMBERX -width, y);
		if ((newRecord & RECORD_ISLANDSDESTROYED) == RECORD_ISLANDSDESTROYED) {
			rq.addToRenderQ(icons, TEXTX - ICONLEFTOFFSET, y + ICONOFFSETY, iconCup);
			rq.addToRenderQ(icons, NUMBERX + ICONRIGHTOFFSET, y + ICONOFFSETY, iconCup);
		}
		y -= YSPACE;
		
		rq.addToRenderQ(mLabels, TEXTX, y, labelTorpedosFired);		
		mNumericSprite.setValue(torpedosFired);
		width = (int)mNumericSprite.getWidth();
		mNumericSprite.draw(NUMBERX - width, y);
		// The torpedo row checks RECORD_TORPEDOSSHOT, the flag that onActivate sets from
		// torpedosFired.
		if ((newRecord & RECORD_TORPEDOSSHOT) == RECORD_TORPEDOSSHOT) {
			rq.addToRenderQ(icons, TEXTX - ICONLEFTOFFSET, y + ICONOFFSETY, iconCup);
			rq.addToRenderQ(icons, NUMBERX + ICONRIGHTOFFSET, y + ICONOFFSETY, iconCup);
		}
	}

	@Override
	public final void initialize(GL10 gl)
	{
		this.iconCup = icons.createSubTextures(352, 0, 21, 21, 1);
		
        // A repeat call shuts down and refills the existing LabelMaker and NumericSprite; only the
        // first call allocates them.
        if (mLabels != null) {
            mLabels.shutdown(gl);
        } else {
            mLabels = new LabelMaker(true, 512, 128);
        }

        mLabels.beginAdding(gl);
        mLabelPaint.setFakeBoldText(true);
        labelGameOver = mLabels.add(gl, "Game Over!", mLabelPaint);
        mLabelPaint.setFakeBoldText(false);
        labelCongratulation = mLabels.add(gl, "Congratulations,", mLabelPaint);
        labelNewRecord = mLabels.add(gl, "you have set a new record!", mLabelPaint);
        labelScore = mLabels.add(gl, "Score:", mLabelPaint);
        labelLevelReached = mLabels.add(gl, "Level:", mLabelPaint);
        labelEnemiesShot = mLabels.add(gl, "Enemies destroyed:", mLabelPaint);
        labelIslandsShot = mLabels.add(gl, "Islands destroyed:", mLabelPaint);
        labelTorpedosFired = mLabels.add(gl, "Torpedos shot:", mLabelPaint);
        mLabels.endAdding(gl);

       
        // Shut down an existing NumericSprite, or allocate one if there is none yet.
        if (mNumericSprite != null) {
            mNumericSprite.shutdown(gl);
        } else {
        	mNumericSprite = new NumericSprite();
        }

        // Initialize the NumericSprite.
        mNumericSprite.initialize(gl, mLabelPaint);		
	}

	@Override
	public final boolean handleKeyEvent(KeyEvent msg)
	{
		long thisTime = System.currentTimeMillis();
		
		if (msg.getAction() == KeyEvent.ACTION_UP) {
			// Only a key release after MINDISPLAYDELAY counts; earlier ones are dropped, and every
			// key event is consumed.
			if (thisTime-initTime>MINDISPLAYDELAY) {
				buttonPushed = true;
			}				    		
		}
		
		return true;
	}

	@Override
	public final boolean handleTouchEvent(MotionEvent ev)
	{
		long thisTime = System.currentTimeMillis();
		// Any touch event, not only a release, counts once the minimum delay has passed.
		if (thisTime-initTime > MINDISPLAYDELAY) {
			buttonPushed = true;
		}
			
		return true;
	}
	
	/**
	 * Must be called before activation, because onActivate and updateScene use gsPlay and the
	 * sound manager.
	 */
	public final void setGameStates(GsPlay game, GsMainMenu menu, SoundManager snd)
    {
		gsMainMenu = menu;
		gsPlay = game;
		sndMgr = snd;
    }
	
	/**
	 * Supplies the sources that onActivate reads; playState and levels must hold the finished
	 * game's values when this screen is activated.
	 */
	public final void setLevels(Levels levels, PlayState playState)
    {
    	this.levels = levels;
    	this.playState = playState;
    }
}
