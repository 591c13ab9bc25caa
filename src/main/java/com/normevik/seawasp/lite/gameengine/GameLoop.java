/*
 * Runs game logic on its own thread, at a pace of about one frame every 16 ms. Each frame it fills
 * a render list taken from the renderer's RenderListPool and hands it back for drawing on the GL
 * thread. When the GL surface is created, the renderer calls onGLContextChanged, which builds
 * every game state and queues their GL setup in initList. The loop then waits in STATE_WAITFORINIT
 * until the renderer has run that list and calls onInitDone. Lifecycle callbacks change
 * threadState under the object lock, and run() reads it through a synchronized getter. Key, touch
 * and gesture events are passed to whichever game state is currently active.
 */
package com.normevik.seawasp.lite.gameengine;

import android.content.Context;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.normevik.seawasp.lite.Data;
import com.normevik.seawasp.lite.GsCredits;
import com.normevik.seawasp.lite.GsDifficulty;
import com.normevik.seawasp.lite.GsGameOver;
import com.normevik.seawasp.lite.GsHelp;
import com.normevik.seawasp.lite.GsMainMenu;
import com.normevik.seawasp.lite.GsMap;
import com.normevik.seawasp.lite.GsOptions;
import com.normevik.seawasp.lite.GsPlay;
import com.normevik.seawasp.lite.GsRewards;
import com.normevik.seawasp.lite.GsScores;
import com.normevik.seawasp.lite.GsUpgrade;
import com.normevik.seawasp.lite.GsWellDone;
import com.normevik.seawasp.lite.game.SoundManager;
import com.normevik.seawasp.lite.gfxengine.Renderable;

import javax.microedition.khronos.opengles.GL10;

/**
 * Main gameplay logic thread 
 */
public class GameLoop extends Thread implements 
	GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener{

	// thread state
	private int threadState = STATE_PAUSE;
	/**
	 * run() compares threadState to these values with ==, so only one of them is held at a time.
	 * The field starts as STATE_PAUSE, so the loop only sleeps until onResume.
	 */
	private static final int STATE_RUNNING = 1;
	private static final int STATE_PAUSE = 2;
	private static final int STATE_WAITFORINIT = 4;
	private static final int STATE_EXIT = 8;
	
	// object to issue draw calls to
	private GameStateRenderer renderer;
	// current GL object
	private GL10 glContext;
	
	// state management
	private Renderable.RenderList initList = new Renderable.RenderList(16);
	/**
	 * thisGameState receives updates and input. nextGameState is a pending switch that run()
	 * applies at the start of the next frame and then clears.
	 */
	private GameState thisGameState;
	private GameState nextGameState;

	private Context context;
	public SoundManager soundManager;
	
	private Data gameData;
	
	private Paint mLabelPaint;

	// viewport size
	private int mWidth, mHeight;
	
	/**
	 * Placeholder for the active state, so lifecycle and input calls have a target before
	 * createGameStates installs the menu. It is built with a null context and a null loop.
	 */
	private static class DummyGameState extends GameState{

		public DummyGameState(Context context, GameLoop loop) {
			super(context, loop);
		}
	}
	
	/**
	 * The thread starts in STATE_PAUSE. Music and sound effects are switched on or off from the
	 * saved flags in gameData; effects are set through a static call.
	 */
	public GameLoop(Context context, Data gameData) {
		setName("GameLoop");
		this.context = context;
		this.gameData = gameData;
		mLabelPaint = new Paint();
		mLabelPaint.setTextSize(22);
		mLabelPaint.setAntiAlias(true);
		mLabelPaint.setARGB(0xff, 0, 0, 0);
		soundManager = new SoundManager(context);
		soundManager.enableMusic(gameData.enableMusic);
		SoundManager.enableSfx(gameData.enableSfx);
		thisGameState = new DummyGameState(null, null);
	}

	/**
	 * run() sees the pause on its next iteration and sleeps in 16 ms steps. Sound and the current
	 * state are paused too.
	 */
	public final synchronized void onPause() {
		threadState = STATE_PAUSE;
		soundManager.onPause();
		thisGameState.onPause();
	}
	/**
	 * Sets STATE_RUNNING whatever the previous state was.
	 */
	public final synchronized void onResume() {
		threadState = STATE_RUNNING;
		soundManager.onResume();
		thisGameState.onResume();
	}
	/**
	 * run() returns at its next state check. setWaitForInitState never overwrites STATE_EXIT, so a
	 * destroy is not undone by a later surface change.
	 */
	public final synchronized void onDestroy() {
		threadState = STATE_EXIT;
		soundManager.onDestroy();
	}

	/**
	 * Called by the renderer after it has executed the init list. It resumes the loop only from
	 * STATE_WAITFORINIT, so a pause or exit that arrived in the meantime is kept.
	 */
	public final synchronized void onInitDone() {
		initList.clear();
		if(threadState == STATE_WAITFORINIT) 
			threadState = STATE_RUNNING;
	}
	private final synchronized void setWaitForInitState() {
		if(threadState != STATE_EXIT)
			threadState = STATE_WAITFORINIT;
	}
	private final synchronized int getThreadState() {
		return threadState;
	}

	/**
	 * Switches to STATE_WAITFORINIT first, so run() stops producing frames before glContext and
	 * the game states are replaced. The states then queue their setup into initList, which the
	 * renderer executes on its next onDrawFrame before calling onInitDone.
	 */
	public final void onGLContextChanged(GL10 gl, GameStateRenderer renderer) {
		setWaitForInitState(); // assign glcontext only when in intermediate state
		this.glContext = gl;
		this.renderer = renderer;
		Renderable.setInitQ(initList);
		createGameStates(gl);
		renderer.setInitList(initList);
	}
	public final void onSizeChanged(GL10 gl, int width, int height) {
		this.glContext = gl;
		this.mWidth = width;
		this.mHeight = height;
	}

	/**
	 * just do the regular drawing, handle state changes until we get an interruption
	 */
	@Override
	public final void run() {
		// Registers the same init list from this thread, so setup queued during updateScene ends
		// up in the list the renderer processes.
		final Renderable.RenderList localInitList = initList;
		Renderable.setInitQ(localInitList);
		while(true) {
			int localThreadState = getThreadState();
			if(localThreadState == STATE_EXIT) {
				return;
			}
			final long startTime = SystemClock.uptimeMillis();
			if(isInterrupted()) {
				return;
			}
			// Sleeps while paused, while waiting for init, or before any renderer has been
			// assigned.
			if(localThreadState == STATE_PAUSE || localThreadState == STATE_WAITFORINIT || renderer == null) {
				try {
					Thread.sleep(16);
				} catch (InterruptedException e) {
				}
				continue;
			}
			// The pool returns the same list again until it is handed back. It returns null when
			// no free slot holds a list.
			final Renderable.RenderList localRenderList = renderer.renderPool.getRenderList();
			if(localRenderList == null) {
				// no free render list yet, retry shortly
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {e.printStackTrace();
				}
				continue;
			}
			Renderable.setRenderQ(localRenderList);
			
			// A requested state switch happens here on the loop thread, so the old state is
			// deactivated and the new one activated with the current GL context before the new
			// state's first update.
			if(nextGameState != null) {		
				thisGameState.onDeactivate(glContext);
				nextGameState.onActivate(glContext);
				thisGameState = nextGameState;
				nextGameState = null;
				System.gc();
			}
			
			thisGameState.updateScene(glContext);
			// pending init work: hand the init list to the renderer and drop this frame
			if(localInitList.nextFreeIdx > 0) {
				renderer.setInitList(localInitList);
				renderer.renderPool.returnUnusedRenderList(localRenderList);
				setWaitForInitState();
			} else {
				// The filled list becomes the pool's next frame and replaces any undrawn one.
				renderer.renderPool.returnRenderList(localRenderList);
			}
			
			// ok, we're finished for this frame, now wait that the rest of the 16ms frame time is over : 
			final long loopTime = SystemClock.uptimeMillis() - startTime;
			// Example: if the frame took 5 ms, the loop sleeps for 11 ms; if it took 16 ms or
			// more, it does not sleep.
			long waitTime = 16 - loopTime;
			if(waitTime > 0 && waitTime <= 16) {
				try {
					Thread.sleep(waitTime);
				} catch (InterruptedException e) {
				}
			}
		}
	}
	
	/**
	 * Takes effect at the start of the next run() frame. If this is called more than once before
	 * then, only the last state is activated.
	 */
	public final void setGameState(GameState newGameState) {
		this.nextGameState = newGameState;
	}
	/**
	 * playState and menuState are built first because the later states reuse their icons and
	 * background. Each state is initialized with the GL context as soon as it is built.
	 */
	private final void createGameStates(GL10 gl) {
		GsPlay playState = new GsPlay(context, this, soundManager);
		playState.initialize(gl);
		GsGameOver gameOverState = new GsGameOver(context, this, gameData, playState.getIcons());
		gameOverState.initialize(gl);
		GsWellDone wellDoneState = new GsWellDone(context, this, gameData);
		wellDoneState.initialize(gl);
		GsMainMenu menuState = new GsMainMenu(context, this);
		menuState.initialize(gl);
		GsHelp helpState = new GsHelp(context, this, menuState.getBackground(), playState.getIcons());
		helpState.initialize(gl);
		GsRewards rewardsState = new GsRewards(context, this, gameData, menuState.getBackground());
		rewardsState.initialize(gl);
		GsScores highscoreState = new GsScores(context, this, menuState.getBackground(), playState.getIcons(), gameData);
		highscoreState.initialize(gl);
		GsCredits creditsState = new GsCredits(context, this, menuState.getBackground(), playState.getIcons());
		creditsState.initialize(gl);
		GsUpgrade upgradeState = new GsUpgrade(context, this, menuState.getBackground(), playState.getIcons());
		upgradeState.initialize(gl);
		GsOptions optionsState = new GsOptions(context, this, gameData, menuState.getBackground());
		optionsState.initialize(gl);
		GsMap mapState = new GsMap(context, this);
		mapState.initialize(gl);
		GsDifficulty difficultyState = new GsDifficulty(context, this, gameData, menuState.getBackground());
		difficultyState.initialize(gl);
		
		// Transitions are wired after every state exists, because the states refer to one another
		// in cycles, such as play to menu and menu back to play through difficulty and map.
		playState.setGameStates(gameOverState, wellDoneState, menuState);
		gameOverState.setGameStates(playState, menuState, soundManager);
		wellDoneState.setGameStates(playState, mapState, upgradeState, soundManager);
		upgradeState.setGameStates(menuState, mapState);
		menuState.setGameStates(soundManager, difficultyState, helpState, rewardsState, highscoreState, creditsState, optionsState);
		highscoreState.setGameStates(menuState);
		helpState.setGameStates(menuState);
		rewardsState.setGameStates(menuState);
		creditsState.setGameStates(menuState);
		optionsState.setGameStates(soundManager, menuState);
		mapState.setGameStates(soundManager, menuState, playState); 
		difficultyState.setGameStates(soundManager, menuState, mapState, playState.getPlayState());
		
		// The menu becomes the first real state and is activated on run()'s next frame.
		setGameState(menuState);
	}	
	public final int getViewportWidth() {
		return mWidth;
	}
	public final int getViewportHeight() {
		return mHeight;
	}
	public final GL10 getGLContext() {
		return glContext;
	}
	public final SoundManager getSoundManager() {
		return soundManager;
	}

	/**
	 * passes the event to the active game state. returns true if event was fully processed, false otherwise
	 * @param e android key event
	 * @return true if event was fully processed, false otherwise
	 */
	public final boolean handleKeyEvent(KeyEvent e) {
		// Goes to thisGameState. While a switch is still pending, the outgoing state keeps
		// receiving events.
		return thisGameState.handleKeyEvent(e);
	}
	public final boolean handleTouchEvent(MotionEvent e) {
		return thisGameState.handleTouchEvent(e);
	}
	
	/**
	 * The gesture callbacks below pass events to the active state and return its result to the
	 * GestureDetector unchanged.
	 */
	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		return thisGameState.onDoubleTap(e);
	}
	@Override
	public final boolean onDoubleTapEvent(MotionEvent e) {
		return thisGameState.onDoubleTapEvent(e);
	}
	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		return thisGameState.onSingleTapConfirmed(e);
	}

	@Override
	public final boolean onDown(MotionEvent e) {
		return thisGameState.onDown(e);
	}
	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return thisGameState.onFling(e1, e2, velocityX, velocityY);
	}
	@Override
	public final void onLongPress(MotionEvent e) {
		thisGameState.onLongPress(e);
	}
	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return thisGameState.onScroll(e1, e2, distanceX, distanceY);
	}
	@Override
	public final void onShowPress(MotionEvent e) {
		thisGameState.onShowPress(e);
	}
	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		return thisGameState.onSingleTapUp(e);
	}
}
