/*
 * Shows the level-complete summary over the play background. onActivate copies the finished
 * level's statistics from the shared PlayState, adds the perfect and island bonuses to the score,
 * and records the finished map in the saved data. Each frame, updateScene fades the music, lets
 * update decide whether to leave, and then queues the labels and numbers. setGameStates and
 * setLevels must be called before activation, and initialize must build the labels before the
 * first frame. After 750 ms a key or touch leaves the summary, as does 15 s without one; it goes
 * to the upgrade state after level 3 and back to the map otherwise.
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

import javax.microedition.khronos.opengles.GL10;

/** 
 * This state is shown after a level was completed
 */
public class GsWellDone extends GameState {
	/**
	 * A key or touch within this many milliseconds of activation does not count as a push.
	 */
	private static final int MINDISPLAYDELAY = 750;
	/**
	 * After this many milliseconds the state switches even without any input.
	 */
	private static final int MAXDISPLAYDELAY = 15000;
	
	/**
	 * Pixel gap between the label column and its value in the bonus rows; it is also counted into
	 * the width of the island row.
	 */
	private static final int GAP = 10;

	private LabelMaker mLabels;

	private Data gameData;
	
	private GsPlay gsPlay;
	private GsMap gsMap;
	private GsUpgrade gsUpgrade;
    private Levels levels;
    private PlayState playState;

    private SoundManager sndMgr;

	private Paint mLabelPaint;
	private int labelWellDone;
	private int labelLevel, labelComplete;
	private int labelIslandsShot, labelEnemiesShot, labelBonus, labelPerfect;
    private int labelScore;
    private Rectangle rect;
	
	private long initTime;
	
	private boolean buttonPushed;
	
	private NumericSprite mNumericSprite;
	
	/**
	 * These are copies taken in onActivate, and the layout and switch logic use them rather than
	 * the live PlayState values.
	 */
	private int completedLevel;
	private int islandsShotLevel, enemiesShotLevel, shipsPassedLevel, lifesLostLevel;
	
	public GsWellDone(Context context, GameLoop gameLoop, Data data) {
		super(context, gameLoop);
		
		gameData = data;
		
		// One paint serves every label and the numeric sprite, so all text shares size 22 and the
		// same colour.
		mLabelPaint = new Paint();
		mLabelPaint.setTextSize(22);
		mLabelPaint.setAntiAlias(true);
		mLabelPaint.setARGB(0xff, 0xff, 0xcc, 0x66);
		mLabelPaint.setFakeBoldText(true);
		
        // A black rectangle reaching one pixel past the desired screen on every side, queued over
        // the play background.
        rect = new Rectangle(-1, -1, Config.DESIRED_WIDTH + 2, Config.DESIRED_HEIGHT + 2);
        rect.setBodyColor(0, 0, 0, 0xc000);
	}

	/**
	* Switches away once the maximum display time has passed,
	* or when a button was pushed after the minimum display time.
	*/
	public final void update(GL10 gl) {
		long thisTime = System.currentTimeMillis();
				
		// Both delays are measured from initTime, which onActivate sets.
		if ( (thisTime - initTime) > MAXDISPLAYDELAY) {
			switchGameState(gl);
		} else {
			if ( (thisTime - initTime) > MINDISPLAYDELAY) {
				if (buttonPushed) {
					switchGameState(gl);
				}
			} else {
				// Any push recorded during the first 750 ms is dropped, so only a later push leads
				// to a switch.
				buttonPushed = false;
			}
		}
	}

	/**
	* Switches to upgrade state if the end of a game cycle
	* was reached, or the map state if there are still levels to play
	*/
	private void switchGameState(GL10 gl) {
		// A completed level of 3 gives 4, which goes to the upgrade state; any other value tells
		// the map the level ended and returns to it.
		int nextLevel = completedLevel+1;
		if (4 == nextLevel) {
			gsUpgrade.setNextLevel(nextLevel);
	        gameLoop.setGameState(gsUpgrade);
		} else {
			gsMap.onLevelFinished();
		    gameLoop.setGameState(gsMap);
		}
	}
	
    @Override
    public final void updateScene(GL10 gl) {
    	// The height of the first label serves as the line height for every row.
    	int fontHeight = (int) mLabels.getHeight(labelWellDone);
    	int xDest;
    	int yDest;

		// This runs on every frame while the summary is shown.
		sndMgr.musicFadeOut();

		// determine number of lines to show
		int linesCount = 4; // 'well done', 'level x complete', an empty line and score
		if (islandsShotLevel > 0) {
			linesCount++;
		}
		if (0 == shipsPassedLevel && 0 == lifesLostLevel) {
			linesCount++;
		}
		// The two extra lines exist only when a bonus row is shown; e.g. islands shot plus a
		// perfect level give 4+1+1+2 = 8 lines, while no bonus keeps 4.
		if (linesCount > 4) {
			linesCount += 2; // enemies shot and an empty line before the score
		}
		
		// Print them vertically-centered
    	yDest = gameLoop.getViewportHeight() - (gameLoop.getViewportHeight()-linesCount*fontHeight) / 2;
    	// yDest starts at the top edge of the centred block and drops by one line per row; e.g. a
    	// 320 viewport, font height 30 and 4 lines give 320 - 100 = 220, then 205 after this
    	// half-line shift.
    	yDest -= fontHeight/2;
    	
        Renderable.RenderList rq = Renderable.renderQ;
        
        // update runs first; if it switches state, the rest of this method still queues this
        // frame's summary.
        update(gl);
        gsPlay.drawBackground(gl);
        // The rectangle is queued after the background so that it covers it.
        rq.addToRenderQ(rect, 0, 0, 0);		
    	
    	// Well done!
    	xDest = ((int) (Config.DESIRED_WIDTH - mLabels.getWidth(labelWellDone))) / 2;
        rq.addToRenderQ(mLabels, xDest, yDest, labelWellDone);
        yDest -= fontHeight;
        
        mNumericSprite.setValue(this.completedLevel);
    	// The width is read after setValue so it matches the level number drawn; the three parts
    	// are then centred as one line.
    	int widthLine = (int) (mLabels.getWidth(labelLevel) + mNumericSprite.getWidth() + mLabels.getWidth(labelComplete));
    	xDest = (Config.DESIRED_WIDTH - widthLine) / 2;
        rq.addToRenderQ(mLabels, xDest, yDest, labelLevel);
        xDest += mLabels.getWidth(labelLevel);
        mNumericSprite.draw(xDest, yDest);
        xDest += mNumericSprite.getWidth();
        rq.addToRenderQ(mLabels, xDest, yDest, labelComplete);

        // Two steps leave the blank line that is counted in the base four.
        yDest -= fontHeight;
        yDest -= fontHeight;
        
        if (linesCount > 4) {
        	// rightAlignedX is where the value column starts: the widest bonus row is centred, and
        	// its value's width is taken off its right end. E.g. a 480 width, a 300-wide row and a
        	// 40-wide value give xDest 90 and rightAlignedX 480 - (40 + 90) = 350; labels end
        	// there and values start GAP further right.
        	int rightAlignedX;
        	if (islandsShotLevel > 0) {
        		// When islands were shot, the island row is the widest and sets the columns; its
        		// width covers the island count, the gap, the bonus label and the bonus of enemies
        		// shot times islands shot.
        		widthLine = (int) mLabels.getWidth(labelIslandsShot);
        		mNumericSprite.setValue(this.islandsShotLevel);
        		widthLine += mNumericSprite.getWidth() + GAP;
        		widthLine += (int) mLabels.getWidth(labelBonus);
        		mNumericSprite.setValue(this.enemiesShotLevel * this.islandsShotLevel);
        		widthLine += mNumericSprite.getWidth();

        		xDest = (Config.DESIRED_WIDTH - widthLine) / 2;
        		rightAlignedX = Config.DESIRED_WIDTH - ((int) mNumericSprite.getWidth() + xDest);
        	} else {
        		// Without islands, this branch is only reached for a perfect level, so the perfect
        		// row sets the columns with the enemies-shot count as its value.
        		widthLine = (int) (mLabels.getWidth(labelPerfect) + mLabels.getWidth(labelBonus));
        		mNumericSprite.setValue(this.enemiesShotLevel);
        		widthLine += mNumericSprite.getWidth();
        		
        		xDest = (Config.DESIRED_WIDTH - widthLine) / 2;
        		rightAlignedX = Config.DESIRED_WIDTH - ((int) mNumericSprite.getWidth() + xDest);
        	}
        
        	// *** Enemies shot ***
        	xDest = rightAlignedX - (int) mLabels.getWidth(labelEnemiesShot);
            rq.addToRenderQ(mLabels, xDest, yDest, labelEnemiesShot);
            mNumericSprite.draw(rightAlignedX + GAP, yDest, this.enemiesShotLevel);
            yDest -= fontHeight;
            
            // *** Perfect! Bonus ***
            if (0 == shipsPassedLevel && 0 == lifesLostLevel) {
            	// The perfect bonus shown is enemiesShotLevel, the same amount onActivate added to
            	// the score.
            	widthLine = (int) mLabels.getWidth(labelPerfect);
            	xDest = rightAlignedX - (widthLine + (int) (mLabels.getWidth(labelBonus)));
                rq.addToRenderQ(mLabels, xDest, yDest, labelPerfect);
            	xDest += widthLine;
                rq.addToRenderQ(mLabels, xDest, yDest, labelBonus);

	            mNumericSprite.draw(rightAlignedX + GAP, yDest, this.enemiesShotLevel);
	            yDest -= fontHeight;
            }
 
            // Islands shot bonus
            if (islandsShotLevel > 0) {
	            // The island count sits inline between its label and the bonus label, and the
	            // whole group is shifted left so it still ends at rightAlignedX.
	            widthLine = (int) mLabels.getWidth(labelIslandsShot);
	    		mNumericSprite.setValue(this.islandsShotLevel);
	    		widthLine += mNumericSprite.getWidth() + GAP;
	            
	            xDest = rightAlignedX - (widthLine + (int) (mLabels.getWidth(labelBonus)));
	            rq.addToRenderQ(mLabels, xDest, yDest, labelIslandsShot);
	            xDest += (int) mLabels.getWidth(labelIslandsShot);
	            mNumericSprite.draw(xDest, yDest);
	            xDest += mNumericSprite.getWidth() + GAP;
	            rq.addToRenderQ(mLabels, xDest, yDest, labelBonus);

		        // E.g. 12 enemies and 2 islands show 24, matching the amount added to the score in
		        // onActivate.
		        mNumericSprite.draw(rightAlignedX + GAP, yDest, this.enemiesShotLevel * this.islandsShotLevel);
		        yDest -= fontHeight;
            }

            // skip a line here
            yDest -= fontHeight;
            
            // *****
            // * Score
            // *****
            xDest = rightAlignedX - (int) mLabels.getWidth(labelScore);
            rq.addToRenderQ(mLabels, xDest, yDest, labelScore);
            // playState.score already includes the bonuses added in onActivate.
            mNumericSprite.draw(rightAlignedX + GAP, yDest, playState.score);
        } else {
		    // With no bonus rows, the score line is centred as a whole instead of using the
		    // columns.
		    mNumericSprite.setValue(playState.score);
		    widthLine = (int) (mLabels.getWidth(labelScore) + mNumericSprite.getWidth());
		    xDest = (Config.DESIRED_WIDTH - widthLine) / 2;
		    rq.addToRenderQ(mLabels, xDest, yDest, labelScore);
		    xDest += mLabels.getWidth(labelScore);
		    mNumericSprite.draw(xDest, yDest);
        }
    }

	@Override
	public final void initialize(GL10 gl) {
		// On a repeated call the existing maker is shut down with this gl and refilled, so the
		// label ids below are reassigned each time; every add must sit between beginAdding and
		// endAdding.
		if (null != mLabels) {
			mLabels.shutdown(gl);
		} else {
			mLabels = new LabelMaker(true, 256, 128);
		}

		mLabels.beginAdding(gl);
		labelWellDone = mLabels.add(gl, "Well done!", mLabelPaint);
		labelIslandsShot = mLabels.add(gl, "Islands shot: ", mLabelPaint);
		labelComplete = mLabels.add(gl, " complete!", mLabelPaint);
		labelScore = mLabels.add(gl, "Score: ", mLabelPaint);
		labelLevel = mLabels.add(gl, "Level ", mLabelPaint);
		labelPerfect = mLabels.add(gl, "Perfect! ", mLabelPaint);
		labelBonus = mLabels.add(gl, " Bonus: ", mLabelPaint);
		labelEnemiesShot = mLabels.add(gl, "Enemies shot: ", mLabelPaint);
		mLabels.endAdding(gl);
			
		// The sprite is rebuilt in the same way so that it uses the current gl and the shared
		// paint.
		if (null != mNumericSprite) {
			mNumericSprite.shutdown(gl);
		} else {
			mNumericSprite = new NumericSprite();
		}
		mNumericSprite.initialize(gl, mLabelPaint);
	}

	@Override
	public final void onActivate(GL10 gl) {
		// Restarts the display timers and clears any push left over from an earlier showing.
		initTime = System.currentTimeMillis();
		buttonPushed = false;
		
		gsPlay.freeEnemyLines();
		
		// The statistics are copied before the bonuses below change the score.
		completedLevel = levels.thisLevel;
		this.enemiesShotLevel = playState.enemiesShotLevel;
		this.islandsShotLevel = playState.islandsShotLevel;
		this.shipsPassedLevel = playState.shipsPassedLevel;
		this.lifesLostLevel = playState.lifesLostLevel;

		// Add perfect bonus
		if (0 == shipsPassedLevel && 0 == lifesLostLevel) {
			playState.score += enemiesShotLevel;
			++gameData.levelsFinishedPerfectEver;
		}
		
		int finishedBackground = gsMap.getSelectedBackground(); 
		// Backgrounds 1 to 9 each set their finished flag; any other value sets none, but the data
		// is saved either way.
		switch (finishedBackground) {
			case 1:
				gameData.finishedLevel1 = true;
				break;
			case 2:
				gameData.finishedLevel2 = true;
				break;
			case 3:
				gameData.finishedLevel3 = true;
				break;
			case 4:
				gameData.finishedLevel4 = true;
				break;
			case 5:
				gameData.finishedLevel5 = true;
				break;
			case 6:
				gameData.finishedLevel6 = true;
				break;
			case 7:
				gameData.finishedLevel7 = true;
				break;
			case 8:
				gameData.finishedLevel8 = true;
				break;
			case 9:
				gameData.finishedLevel9 = true;
				break;
		}
		gameData.save();
		
		// Add bonus for islands shot
		playState.score += islandsShotLevel * enemiesShotLevel;
	}

	@Override
	public final boolean handleKeyEvent(KeyEvent msg) {
		long thisTime = System.currentTimeMillis();
		// A push counts only after the minimum delay; the event is always reported as consumed.
		if ( (thisTime - initTime) > MINDISPLAYDELAY) {
			buttonPushed = true;
		}
		return true;
	}
	
	@Override
	public final boolean handleTouchEvent(MotionEvent msg) {
		// Touches follow the same rule as keys.
		long thisTime = System.currentTimeMillis();
		if ( (thisTime - initTime) > MINDISPLAYDELAY) {
			buttonPushed = true;
		}
		return true;
	}

	/**
	 * Must be called before onActivate and updateScene, which use all four references directly.
	 */
	public final void setGameStates(GsPlay gsPlay, GsMap gsMap, GsUpgrade gsUpgrade, SoundManager sndMgr) {
		this.gsPlay = gsPlay;
		this.gsMap = gsMap;
		this.gsUpgrade = gsUpgrade;
		
		this.sndMgr = sndMgr;
	}

	/**
	 * Supplies the level counter read in onActivate, and the PlayState whose statistics this state
	 * reads and whose score it raises.
	 */
	public final void setLevels(Levels levels, PlayState playState) {
		this.levels = levels;
		this.playState = playState;
	}

}
