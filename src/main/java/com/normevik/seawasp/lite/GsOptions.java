/*
 * Runs the options screen: a dimmed backdrop with two checkboxes, two radio buttons and a Back
 * button, all textured from one label atlas. setGameStates must supply the sound manager and main
 * menu, and initialize must create the widgets, before onActivate or any event handler runs, since
 * those use both. Widget clicks arrive in onClick, which writes each choice straight into the
 * shared Data object and the sound manager. A Back click is only recorded there, and the actual
 * switch to the main menu happens on the next updateScene.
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
import com.normevik.seawasp.lite.gfxwidgets.GLRadioButton;
import com.normevik.seawasp.lite.gfxwidgets.GLWidgetBase;

import javax.microedition.khronos.opengles.GL10;

public class GsOptions extends GameState implements GLClickListener{

	private static final int SCREENW = 480;
	/**
	 * Shared left x position of every widget on the screen.
	 */
	private static final int ICONX = 40;
	
	private LabelMaker mLabels;
	private Paint mLabelPaint;
	private int labelEnableSfx;
	private int labelEnableMusic;
	private int labelShowControls;
	private int labelControlScreen;
	private int labelControlSensor;
	private int labelBackUp, labelBackDown;
	
	private Texture2D background;
	private Rectangle rect;
	
	private GLCheckbox checkboxSfx;
	private GLCheckbox checkboxMusic;
	private GLRadioButton rbControlScreen;
	private GLRadioButton rbControlSensor;
	private GLButton buttonBack;
	/**
	 * Set by onClick and cleared by updateScene, so the state change runs in the frame update
	 * rather than inside the click callback.
	 */
	private GLButton pushedButton = null;
	
	private GsMainMenu gsMainMenu;
	private SoundManager soundManager;
	private Data gameData;
	
	public GsOptions(Context ctx, GameLoop gloop, Data data, 
					Texture2D gsBackground){
		super(ctx, gloop);
		gameData = data;
		
		background = gsBackground;
		mLabelPaint = new Paint();
        mLabelPaint.setTextSize(22);
        mLabelPaint.setAntiAlias(true);
        mLabelPaint.setARGB(0xff, 0xff, 0xcc, 0x66);
        mLabelPaint.setFakeBoldText(false);
		
		// Oversized by one unit on each side so the darkening overlay leaves no uncovered edge
		// around the background.
		rect = new Rectangle(-1, -1, Config.DESIRED_WIDTH + 2, Config.DESIRED_HEIGHT + 2);
		rect.setBodyColor(0, 0, 0, 0xc000);
		
	}
	
	@Override
	public void onActivate(GL10 gl){
		// Clears any pressed look left from the last visit, then syncs the widgets to the current
		// settings; any control value other than CTRL_SENSOR selects the screen radio button.
		buttonBack.unPush();
		checkboxSfx.setChecked(soundManager.isSfxEnabled());
		checkboxMusic.setChecked(soundManager.isMusicEnabled());
		if (gameData.enabledControls == Data.CTRL_SENSOR){
			rbControlScreen.setChecked(false);
			rbControlSensor.setChecked(true);
		} else {
			rbControlScreen.setChecked(true);
			rbControlSensor.setChecked(false);
		}
	}
	
	@Override
	public final void updateScene(GL10 gl){
		
		// The state switch is requested, but this frame's widgets are still queued below.
		if (pushedButton == buttonBack){
			gameLoop.setGameState(gsMainMenu);
			pushedButton = null;
		}
		

		Renderable.RenderList rq = Renderable.renderQ;
		rq.addToRenderQ(background, 0, 0, 0);
		rq.addToRenderQ(rect, 0, 0, 0);
		checkboxSfx.addToRenderQ();
		checkboxMusic.addToRenderQ();
		rbControlScreen.addToRenderQ();
		rbControlSensor.addToRenderQ();
		
		buttonBack.addToRenderQ();
	}

	@Override
	public final void initialize(GL10 gl) {
		// On a repeat call the existing LabelMaker's GL resources are released and the same object
		// is reused; the first call creates a 512x256 atlas.
		if (mLabels != null) {
			mLabels.shutdown(gl);
		} else {
			mLabels = new LabelMaker(true, 512, 256);
		}
		mLabels.beginAdding(gl);
		// Resets size and weight because the previous initialize left the paint at 17 and bold
		// from the Back labels.
		mLabelPaint.setTextSize(22);
		mLabelPaint.setFakeBoldText(false);
		labelEnableSfx = mLabels.add(gl, "Enable SFX", mLabelPaint);
		labelEnableMusic = mLabels.add(gl, "Enable Music (may cause lags)", mLabelPaint);
		labelShowControls = mLabels.add(gl, "Display screen controls", mLabelPaint);
		labelControlScreen = mLabels.add(gl, "Touchscreen/Trackball controls", mLabelPaint);
		labelControlSensor = mLabels.add(gl, "Orientation sensor controls", mLabelPaint);
		// Back
        mLabelPaint.setTextSize(17);
        mLabelPaint.setFakeBoldText(true);
        labelBackUp = mLabels.add(gl, "Back", mLabelPaint);
        // The second Back label is drawn at lower alpha for the pressed state; the next line
        // restores full alpha so later calls start from the opaque colour.
        mLabelPaint.setARGB(0xcc, 0xff, 0xcc, 0x66);
        labelBackDown = mLabels.add(gl, "Back", mLabelPaint);
        mLabelPaint.setARGB(0xff, 0xff, 0xcc, 0x66);
		mLabels.endAdding(gl);
		
		GLCheckbox.initialize(gl, context);
		// Rows step down by 55 with an extra 10 before the radio group: y is 255 for SFX, 200 for
		// music, 135 for the screen radio and 80 for the sensor radio.
		checkboxSfx = new GLCheckbox(ICONX, 280-25, 300, 50);
		checkboxSfx.setTexture(mLabels, labelEnableSfx);
		checkboxSfx.setOnClickListener(this);
		checkboxMusic = new GLCheckbox(ICONX, 280-55-25, 300, 50);
		checkboxMusic.setTexture(mLabels, labelEnableMusic);
		checkboxMusic.setOnClickListener(this);
		
		GLRadioButton.initialize(gl, context);
		rbControlScreen = new GLRadioButton(ICONX, 280-55-55-25-10, 300, 50);
		rbControlScreen.setTexture(mLabels, labelControlScreen);
		rbControlScreen.setOnClickListener(this);
		rbControlSensor = new GLRadioButton(ICONX, 280-55-55-55-25-10, 300, 50);
		rbControlSensor.setTexture(mLabels, labelControlSensor);
		rbControlSensor.setOnClickListener(this);
		
		buttonBack = new GLButton(ICONX, 10, 95, 50);
    	buttonBack.setTexture(mLabels, labelBackUp, labelBackDown);//back up
    	buttonBack.setBodyColor(0xffffff50, 0xffffff40);
    	buttonBack.setBorderColor(0xffffffff, 0xffffff80);
    	buttonBack.setOnClickListener(this);
		
	}
	
	public final void setGameStates(SoundManager sndmgr, GsMainMenu gs){
		soundManager = sndmgr;
		gsMainMenu = gs;		
		GLCheckbox.setSoundManager(sndmgr);
		GLRadioButton.setSoundManager(sndmgr);
	}
	
	
	@Override
	public final boolean handleKeyEvent(KeyEvent event) {
		// Any key, not only Back, returns to the menu on release, and every key event is reported
		// as consumed.
		if(event.getAction() == KeyEvent.ACTION_UP){
			gameLoop.setGameState(gsMainMenu);
		}
		
		return true;
	}
	
	@Override
	public final boolean handleTouchEvent(MotionEvent event) {
		// Each widget is tried in turn and the chain stops at the first one that reports handling
		// the event, so at most one widget takes a touch.
		if (! buttonBack.handleMotionEvent(event)){
			if (! checkboxSfx.handleMotionEvent(event)){
				if (! checkboxMusic.handleMotionEvent(event)){
					if (! rbControlScreen.handleMotionEvent(event)) {
						rbControlSensor.handleMotionEvent(event);
					}
				}
			}
		}
		
		return true;		
	}
	
	@Override
	public final void onClick(GLWidgetBase source, int code){

		if (source == buttonBack){
			pushedButton = buttonBack;
		} else if (source == checkboxSfx){
			// Reads the checkbox state as it stands when the click is reported and stores it in
			// Data. SFX goes through the static SoundManager call, while music uses the injected
			// instance.
			boolean state = checkboxSfx.isChecked();
			SoundManager.enableSfx(state);
			gameData.enableSfx = state;
		} else if (source == checkboxMusic){
			boolean state = checkboxMusic.isChecked();
			soundManager.enableMusic(state);
			gameData.enableMusic = state;
		} else if (source == rbControlScreen){
			gameData.enabledControls = Data.CTRL_SCREEN;
			// The two radio buttons are separate widgets, so their mutual exclusion is enforced
			// here by setting both explicitly.
			rbControlScreen.setChecked(true);
			rbControlSensor.setChecked(false);
		} else if (source == rbControlSensor){
			gameData.enabledControls = Data.CTRL_SENSOR;
			rbControlScreen.setChecked(false);
			rbControlSensor.setChecked(true);
		}
	
	}
}
