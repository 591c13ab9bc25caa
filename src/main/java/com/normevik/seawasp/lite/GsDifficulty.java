/*
 * Shows the difficulty selection screen over a dimmed background. Three buttons pick the
 * difficulty, and a checkbox sets whether crossing ships cost a life. initialize must run before
 * the other callbacks, because it builds the label textures and creates every widget;
 * setGameStates must also be called first to supply the states this screen hands off to. Touch
 * events go to the widgets, and their clicks come back through onClick. A difficulty click only
 * records the choice and the pushed button; the next updateScene then starts a new game on the map
 * state. Any key release returns to the main menu.
 */
package com.normevik.seawasp.lite;

import android.content.Context;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.normevik.seawasp.lite.game.SoundManager;
import com.normevik.seawasp.lite.gameengine.GameLoop;
import com.normevik.seawasp.lite.gameengine.GameState;
import com.normevik.seawasp.lite.gfxengine.LabelMaker;
import com.normevik.seawasp.lite.gfxengine.Rectangle;
import com.normevik.seawasp.lite.gfxengine.Renderable;
import com.normevik.seawasp.lite.gfxengine.Texture2D;
import com.normevik.seawasp.lite.gfxwidgets.GLButton;
import com.normevik.seawasp.lite.gfxwidgets.GLCheckbox;
import com.normevik.seawasp.lite.gfxwidgets.GLClickListener;
import com.normevik.seawasp.lite.gfxwidgets.GLWidgetBase;

import javax.microedition.khronos.opengles.GL10;

public class GsDifficulty extends GameState implements GLClickListener
{	
	private SoundManager soundManager;
	private GsMainMenu gsMainMenu;
	private GsMap gsMap;
	private PlayState playState;
	
	private GLCheckbox checkboxAllowCrossing;
	private GLButton buttonEasy;
	private GLButton buttonNormal;
	private GLButton buttonHard;
	
	private LabelMaker mLabels;
	private Paint mLabelPaint;
	private int labelSelectDifficulty;
	private int labelAllowPassingShips;
	/**
	 * Label ids are returned by LabelMaker.add in initialize. Each difficulty has an Up and a Down
	 * label, the Down one drawn with lower alpha, and the button takes the pair as its two
	 * textures.
	 */
	private int labelEasyUp;
	private int labelNormalUp;
	private int labelHardUp;
	private int labelEasyDown;
	private int labelNormalDown;
	private int labelHardDown;	
	
	private Rectangle rect;	
	private Texture2D background;
	/**
	 * onClick sets this when a difficulty button is clicked, and updateScene clears it once it has
	 * switched to the map; null means no choice is pending.
	 */
	private GLButton pushedButton = null;
	private Data gameData;

	public GsDifficulty(Context context, GameLoop gameLoop, Data gameData, Texture2D background)
	{
		super(context, gameLoop);
		this.gameData = gameData;
		this.background = background;
	
		mLabelPaint = new Paint();
		mLabelPaint.setTextSize(22);
		mLabelPaint.setAntiAlias(true);
		mLabelPaint.setARGB(255, 255, 204, 102);
		mLabelPaint.setFakeBoldText(false);
		
		// The rectangle spans one unit beyond each edge of the desired screen size.
		rect = new Rectangle(-1, -1, Config.DESIRED_WIDTH + 2, Config.DESIRED_HEIGHT + 2);
		rect.setBodyColor(0,0,0, 96 << 9);
	}
	
	@Override
	public void onActivate(GL10 gl)
	{
		// The buttons are reset so that returning to this screen shows none of them pushed. The
		// checkbox is synced to the stored setting and shows its inverse, so allowCrossingShips
		// true leaves the box unchecked.
		buttonEasy.unPush();
		buttonNormal.unPush();
		buttonHard.unPush();
		checkboxAllowCrossing.setChecked(!gameData.allowCrossingShips);
	}
	
	@Override
	public final void updateScene(GL10 gl)
	{
		// The map's onNewGame runs here, after onClick has already stored the difficulty in
		// playState. Clearing pushedButton first means each click switches state only once.
		if (pushedButton != null) {
			pushedButton = null;
			gsMap.onNewGame();
			gameLoop.setGameState(gsMap);
		}
		
		// Queue up the sprites and labels to draw.
		Renderable.RenderList rq = Renderable.renderQ;
		rq.addToRenderQ(background,0,0,0);
		rq.addToRenderQ(rect,0,0,0);
		
		int y = 170;
		// Centers the heading horizontally; for example, a 300-wide label on a 480-wide screen
		// starts at x = 90.
		int x = (int)((Config.DESIRED_WIDTH-mLabels.getWidth(labelSelectDifficulty))/2);
		rq.addToRenderQ(mLabels, x, y, labelSelectDifficulty);
		
		checkboxAllowCrossing.addToRenderQ();

		buttonEasy.addToRenderQ();
		buttonNormal.addToRenderQ();
        buttonHard.addToRenderQ();
	}
	

	@Override
	public final void initialize(GL10 gl)
	{
        // A repeat call releases the existing label textures and rebuilds them on the same
        // LabelMaker; only the first call creates it.
        if (mLabels != null) {
            mLabels.shutdown(gl);
        } else {
            mLabels = new LabelMaker(true, 512, 256);
        }

        mLabels.beginAdding(gl);

        mLabelPaint.setTextSize(22);
        mLabelPaint.setFakeBoldText(true);
        labelSelectDifficulty = mLabels.add(gl, "Select level of difficulty:", mLabelPaint);
        mLabelPaint.setFakeBoldText(false);
        labelAllowPassingShips = mLabels.add(gl, "Crossing ships cost a life", mLabelPaint);
        
        mLabelPaint.setTextSize(17);
        mLabelPaint.setFakeBoldText(true);
        labelEasyUp = mLabels.add(gl, "Easy", mLabelPaint);
        labelNormalUp = mLabels.add(gl, "Normal", mLabelPaint);
        labelHardUp = mLabels.add(gl, "Hard", mLabelPaint);
        // The pressed-state labels use alpha 204 instead of 255. The colour is restored afterwards
        // so the paint is back to its constructor colour for the next initialize.
        mLabelPaint.setARGB(204, 255, 204, 102);
        labelEasyDown = mLabels.add(gl, "Easy", mLabelPaint);
        labelNormalDown = mLabels.add(gl, "Normal", mLabelPaint);
        labelHardDown = mLabels.add(gl, "Hard", mLabelPaint);
        mLabelPaint.setARGB(255, 255, 204, 102);
        
        mLabels.endAdding(gl);

        GLCheckbox.initialize(gl, context);

        int boxWidth = 350;
        int boxHeight = 64;
        // The widgets are recreated on every initialize, and each uses this state as its click
        // listener. The three 100-wide buttons at x 65, 190 and 315 leave 25-unit gaps and end at
        // 415, which is also the right edge of the 350-wide checkbox at x 65.
        checkboxAllowCrossing = new GLCheckbox(65, 10, boxWidth, boxHeight);
        checkboxAllowCrossing.setTexture(mLabels, labelAllowPassingShips);
        checkboxAllowCrossing.setOnClickListener(this);

		buttonEasy = new GLButton(65, 90, 100, 50);
		buttonEasy.setTexture(mLabels, labelEasyUp, labelEasyDown);
		buttonEasy.setBodyColor(0xFFFFFF50, 0xFFFFFF40);
		buttonEasy.setBorderColor(0xFFFFFFFF, 0xFFFFFF80);
	    buttonEasy.setOnClickListener(this);

	    buttonNormal = new GLButton(190, 90, 100, 50);
        buttonNormal.setTexture(mLabels, labelNormalUp, labelNormalDown);
        buttonNormal.setBodyColor(0xFFFFFF50, 0xFFFFFF40);
        buttonNormal.setBorderColor(0xFFFFFFFF, 0xFFFFFF80);
	    buttonNormal.setOnClickListener(this);

		buttonHard = new GLButton(315, 90, 100, 50);
		buttonHard.setTexture(mLabels, labelHardUp, labelHardDown);
		buttonHard.setBodyColor(0xFFFFFF50, 0xFFFFFF40);
		buttonHard.setBorderColor(0xFFFFFFFF, 0xFFFFFF80);
		buttonHard.setOnClickListener(this);
	}
	
	public final void setGameStates(SoundManager soundManager, GsMainMenu gsMainMenu, GsMap gsMap, PlayState playState)
	{
		this.soundManager = soundManager;
		this.gsMainMenu = gsMainMenu;
		this.gsMap = gsMap;
		this.playState = playState;
		GLCheckbox.setSoundManager(soundManager);
	}
	
	@Override
	public final boolean handleKeyEvent(KeyEvent msg)
	{
		// Every key event is consumed, but only a key release leaves the screen; a press alone
		// does nothing.
		if(msg.getAction() == KeyEvent.ACTION_UP) {
			gameLoop.setGameState(gsMainMenu);
		}
			
		return true;
	}
	
	@Override
	public final boolean handleTouchEvent(MotionEvent ev)
	{
		// Offers the event to each widget in turn, stopping at the first whose handleMotionEvent
		// returns true, so a touch reaches at most one widget.
		if (!buttonEasy.handleMotionEvent(ev)) {
			if (!buttonNormal.handleMotionEvent(ev)) {
				if (!buttonHard.handleMotionEvent(ev)) {
					checkboxAllowCrossing.handleMotionEvent(ev);
				}
			}
		}

		return true;
	}

    @Override
    public final void onClick(GLWidgetBase source, int clickType)
	{
        // A difficulty button only stores the level in playState and marks itself as pushed; the
        // screen change waits for updateScene.
        if (source == buttonEasy) {
        	playState.difficulty = PlayState.DIFFICULTY_EASY;
        	pushedButton = (GLButton) source;
        } else if (source == buttonNormal) {
        	playState.difficulty = PlayState.DIFFICULTY_NORMAL;
        	pushedButton = (GLButton) source;
        } else if (source == buttonHard) {
        	playState.difficulty = PlayState.DIFFICULTY_HARD;
        	pushedButton = (GLButton) source;
        } else if (source == checkboxAllowCrossing) {
        	// The checkbox reads "crossing ships cost a life", so it is
        	// the inverse of allowCrossingShips.
        	gameData.allowCrossingShips = !checkboxAllowCrossing.isChecked();
        }
	}
}
