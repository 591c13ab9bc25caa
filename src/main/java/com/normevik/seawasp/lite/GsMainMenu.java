/*
 * Shows the game's main menu. initialize loads the background and builds a label atlas holding an
 * opaque and a dimmer copy of each button caption, then lays out six buttons that report clicks
 * back to this object. onClick only records the clicked button, and the next updateScene switches
 * the GameLoop to the matching state before queueing the background, buttons and version label for
 * drawing. setGameStates must run before onActivate, which uses the sound manager, and initialize
 * must run before updateScene, onActivate or touch handling, since the buttons are created there.
 */
package com.normevik.seawasp.lite;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.normevik.seawasp.lite.game.SoundManager;
import com.normevik.seawasp.lite.gameengine.GameLoop;
import com.normevik.seawasp.lite.gameengine.GameState;
import com.normevik.seawasp.lite.gfxengine.LabelMaker;
import com.normevik.seawasp.lite.gfxengine.Renderable;
import com.normevik.seawasp.lite.gfxengine.Texture2D;
import com.normevik.seawasp.lite.gfxwidgets.GLButton;
import com.normevik.seawasp.lite.gfxwidgets.GLClickListener;
import com.normevik.seawasp.lite.gfxwidgets.GLWidgetBase;

import javax.microedition.khronos.opengles.GL10;

public class GsMainMenu extends GameState implements GLClickListener {

	private static final int BUTTONGAP = 20;
	private static final int BUTTONWIDTH = 95;
	private GLButton buttonNewGame;
	private GLButton buttonHelp;
	private GLButton buttonCredits;
	private GLButton buttonOptions;
	private GLButton buttonRecords;
	private GLButton buttonRewards;
	/**
	 * Set by onClick and cleared by updateScene once it has switched state; null means no switch
	 * is pending.
	 */
	private GLButton pushedButton = null;
	private Texture2D background;
	private int labelNewGameUp,	labelNewGameDown;
	private int labelHelpUp, labelHelpDown;
	private int labelCreditsUp, labelCreditsDown;
	private int labelOptionsUp, labelOptionsDown;
	private int labelRecordsUp, labelRecordsDown;
	private int labelRewardsUp, labelRewardsDown;
	private int labelVersion, versionX;
	private int labelUpgradeUp, labelUpgradeDown;
	private LabelMaker mLabels;
	private Paint mLabelPaint = new Paint();
	private SoundManager soundManager;
	/**
	 * Uptime in milliseconds at the last activation; handleTouchEvent measures its touch delay
	 * from here.
	 */
	private long initTime;
	private GsDifficulty gsDifficulty;
	private GsHelp gsHelp;
	private GsRewards gsRewards;
	private GsScores gsScores;
	private GsCredits gsCredits;
	private GsOptions gsOptions;
	/**
	 * Counts onActivate calls, so an ad is shown only from the second visit onward, never on the
	 * first.
	 */
	private int activationCount;

	/**
	 * Besides storing the target states, this hands the sound manager to GLButton through a static
	 * setter, so every button shares it.
	 */
	public final void setGameStates(SoundManager soundMgr, GsDifficulty diff, GsHelp help, GsRewards reward, GsScores scores, GsCredits credits, GsOptions options) {
		this.soundManager = soundMgr;
		this.gsDifficulty=diff;
		this.gsHelp=help;
		this.gsRewards=reward;
		this.gsScores=scores;
		this.gsCredits=credits;
		this.gsOptions=options;
		GLButton.setSoundManager(soundManager);
	}
	
	public GsMainMenu(Context context, GameLoop gameLoop) {
		super(context, gameLoop);
		mLabelPaint.setTextSize(17);
		mLabelPaint.setAntiAlias(true);
		mLabelPaint.setFakeBoldText(true);
	}

	public final void updateScene(GL10 gl) {

		// Buttons are compared by reference. Each branch clears pushedButton so that one click
		// causes exactly one state switch. The menu is still queued for drawing in the frame that
		// switches.
		if (pushedButton==buttonNewGame) {
			gameLoop.setGameState(gsDifficulty);
			pushedButton=null;
		} else if (pushedButton==buttonRecords) {
			gameLoop.setGameState(gsScores);
			pushedButton=null;
		} else if (pushedButton==buttonHelp) {
			gameLoop.setGameState(gsHelp);
			pushedButton=null;
		} else if (pushedButton==buttonRewards) {
			gameLoop.setGameState(gsRewards);
			pushedButton=null;
		} else if (pushedButton==buttonCredits) {
			gameLoop.setGameState(gsCredits);
			pushedButton=null;
		} else if (pushedButton==buttonOptions) {
			gameLoop.setGameState(gsOptions);
			pushedButton=null;
		}
		
		// *** QUEUE UP DRAWING ***

		Renderable.RenderList rq = Renderable.renderQ;

		// First the background plane
		rq.addToRenderQ(background, 0,0,0);

		// Draw the buttons
		buttonNewGame.addToRenderQ();
		buttonRecords.addToRenderQ();
		buttonHelp.addToRenderQ();
		buttonRewards.addToRenderQ();
		buttonCredits.addToRenderQ();
		buttonOptions.addToRenderQ();

		// Add version's number
		rq.addToRenderQ(mLabels, versionX, 0, labelVersion);
	}

	public final void initialize(GL10 gl) {
		// we will need the context for loading the background texture
		background = new Texture2D(gl, loadBitmap(R.drawable.mainmenu));
		background.createSubTextures(0, 0, Config.DESIRED_WIDTH, Config.DESIRED_HEIGHT, 1);
		// On a repeat initialize the existing 256x128 atlas is shut down and refilled rather than
		// replaced. All add calls must fall between beginAdding and endAdding.
		if (mLabels!=null) mLabels.shutdown(gl); else mLabels=new LabelMaker(true, 256,128);
		mLabels.beginAdding(gl);

		// Released captions are fully opaque (alpha 255), while the pressed copies below use alpha
		// 204.
		mLabelPaint.setARGB(255,255,204,102);
		mLabelPaint.setTextSize(17);
		labelNewGameUp=mLabels.add(gl, "Play", mLabelPaint);
		labelRecordsUp=mLabels.add(gl, "Scores", mLabelPaint);
		labelHelpUp=mLabels.add(gl, "Help", mLabelPaint);
		labelRewardsUp = mLabels.add(gl, "Rewards", mLabelPaint);
		labelCreditsUp = mLabels.add(gl, "About", mLabelPaint);
		labelOptionsUp = mLabels.add(gl, "Options", mLabelPaint);
		
		mLabelPaint.setARGB(204,255,204,102);
		labelNewGameDown=mLabels.add(gl, "Play", mLabelPaint);
		labelRecordsDown=mLabels.add(gl, "Scores", mLabelPaint);
		labelHelpDown=mLabels.add(gl, "Help", mLabelPaint);
		labelRewardsDown = mLabels.add(gl, "Rewards", mLabelPaint);
		labelCreditsDown = mLabels.add(gl, "About", mLabelPaint);
		labelOptionsDown = mLabels.add(gl, "Options", mLabelPaint);

		mLabelPaint.setARGB(221,34,34,18);
		labelUpgradeUp=mLabels.add(gl, "Upgrade", mLabelPaint);
		mLabelPaint.setARGB(153,34,34,18);
		labelUpgradeDown=mLabels.add(gl, "Upgrade", mLabelPaint);
		
		// The version label is smaller (size 12) and partly transparent (alpha 192).
		mLabelPaint.setARGB(192,255,204,102);
		mLabelPaint.setTextSize(12);
		mLabelPaint.setAntiAlias(true);
		mLabelPaint.setFakeBoldText(true);
		// If the package lookup throws, the label reads "Lite" instead of the version name.
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			labelVersion=mLabels.add(gl, pi.versionName, mLabelPaint);
		} catch(Exception e) {
			labelVersion=mLabels.add(gl, "Lite", mLabelPaint);
		}
        
		mLabels.endAdding(gl);
		
		// Right-aligns the version label with a 3-pixel margin. For example, a 40-pixel-wide label
		// starts at DESIRED_WIDTH minus 43.
		versionX = (int) (Config.DESIRED_WIDTH - 3 - mLabels.getWidth(labelVersion));
		
		// Top row at y 50: x starts at 20 and advances by 115 per button, giving Play 20, Help
		// 135, Options 250 and About 365. Rewards (x 20) and Scores (x 365) sit below at y 250,
		// under the first and last top buttons.
		int x = BUTTONGAP;
		buttonNewGame = new GLButton(x,50,BUTTONWIDTH,50);
		buttonNewGame.setTexture(mLabels, labelNewGameUp, labelNewGameDown);
		buttonNewGame.setBodyColor(0xffffff50, 0xffffff40);
		buttonNewGame.setBorderColor(0xffffffff, 0xffffff80);
		buttonNewGame.setOnClickListener(this);
		
		buttonRecords = new GLButton(365,250,BUTTONWIDTH,50);
		buttonRecords.setTexture(mLabels, labelRecordsUp, labelRecordsDown);
		buttonRecords.setBodyColor(0xffffff50, 0xffffff40);
		buttonRecords.setBorderColor(0xffffffff, 0xffffff80);
		buttonRecords.setOnClickListener(this);
		
		x += (BUTTONGAP + BUTTONWIDTH);
		buttonHelp = new GLButton(x,50,BUTTONWIDTH,50);
		buttonHelp.setTexture(mLabels, labelHelpUp, labelHelpDown);
		buttonHelp.setBodyColor(0xffffff50, 0xffffff40);
		buttonHelp.setBorderColor(0xffffffff, 0xffffff80);
		buttonHelp.setOnClickListener(this);

		buttonRewards = new GLButton(BUTTONGAP,250,BUTTONWIDTH,50);
		buttonRewards.setTexture(mLabels, labelRewardsUp, labelRewardsDown);
		buttonRewards.setBodyColor(0xffffff50, 0xffffff40);
		buttonRewards.setBorderColor(0xffffffff, 0xffffff80);
		buttonRewards.setOnClickListener(this);

		x += (BUTTONGAP + BUTTONWIDTH);
		buttonOptions = new GLButton(x,50,BUTTONWIDTH,50);
		buttonOptions.setTexture(mLabels, labelOptionsUp, labelOptionsDown);
		buttonOptions.setBodyColor(0xffffff50, 0xffffff40);
		buttonOptions.setBorderColor(0xffffffff, 0xffffff80);
		buttonOptions.setOnClickListener(this);
		
		x += (BUTTONGAP + BUTTONWIDTH);
		buttonCredits = new GLButton(x,50,BUTTONWIDTH,50);
		buttonCredits.setTexture(mLabels, labelCreditsUp, labelCreditsDown);
		buttonCredits.setBodyColor(0xffffff50, 0xffffff40);
		buttonCredits.setBorderColor(0xffffffff, 0xffffff80);
		buttonCredits.setOnClickListener(this);
	}

	/**
	 * unPush clears any pressed look left from the previous visit, and initTime restarts the touch
	 * delay.
	 */
	public final void onActivate(GL10 gl) {
		soundManager.playMusic(R.raw.mainmenu);
		buttonNewGame.unPush();
		buttonRecords.unPush();
		buttonHelp.unPush();
		buttonRewards.unPush();
		buttonCredits.unPush();
		buttonOptions.unPush();
		initTime = SystemClock.uptimeMillis();
		activationCount++;
		if (activationCount>1) Ads.showAd();
	}
	
	/**
	 * The ad is hidden every time the menu is left, matching onActivate, which may show it.
	 */
	public final void onDeactivate(GL10 gl) {
		Ads.hideAd();
	}
	
	/**
	 * Null until initialize has run.
	 */
	public final Texture2D getBackground() {
		return background;
	}

	/**
	 * Back finishes the Activity only on key release, so a single press closes it once. The method
	 * returns false in every case.
	 */
	public final boolean handleKeyEvent(KeyEvent ke) {
		// Back on the main menu exits the game.
		if (ke.getKeyCode()==KeyEvent.KEYCODE_BACK && ke.getAction()==KeyEvent.ACTION_UP) {
			((Activity) context).finish();
		}
		return false;
	}

	public final boolean handleTouchEvent(MotionEvent me) {
		// Touches within 750 ms of activation are dropped, which keeps a touch that closed the
		// previous screen from pressing a menu button. Every button sees each event, and the event
		// counts as handled even while it is being dropped.
		if (SystemClock.uptimeMillis() - initTime > 750) {
			buttonNewGame.handleMotionEvent(me);
			buttonRecords.handleMotionEvent(me);
			buttonHelp.handleMotionEvent(me);
			buttonRewards.handleMotionEvent(me);
			buttonCredits.handleMotionEvent(me);
			buttonOptions.handleMotionEvent(me);
		}
		return true;
	}

	/**
	 * Only GLButtons register this listener here, which makes the cast hold. The event code is
	 * ignored, and the actual switch is left to the next updateScene.
	 */
	public final void onClick(GLWidgetBase o, int event) {
		pushedButton = (GLButton) o;
	}

}
