package com.normevik.seawasp.lite;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.admob.android.ads.AdView;
import com.normevik.seawasp.lite.game.PlayerMoverOrientation;
import com.normevik.seawasp.lite.game.PlayerSprite;
import com.normevik.seawasp.lite.gameengine.GameLoop;
import com.normevik.seawasp.lite.gameengine.GameStateRenderer;

/**
 * Activity for the game. The program starts here and "ends" here.
 */
public class Seawasp extends Activity {
    private GameLoop gameLoop;
    private GLSurfaceView mGLSurfaceView;
    private PowerManager.WakeLock wakeLock;
    private long startTime;
	private SensorManager mSensorManager;
	private PlayerMoverOrientation orientationMover;
	private Data gameData;

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     
		 mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		 
	     orientationMover = new PlayerMoverOrientation(22.0F, 50, 430);
	     PlayerSprite.setOrientationMover(orientationMover);
	     // The later call wins, so the screen is locked to landscape.
	     setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	     setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
             // The context is set before the first getInstance and load.
             Data.setContext(this);
	     gameData = Data.getInstance();
	     gameData.load();

	     ++gameData.seawaspStarted;

             // The loop is started before the surface view and its renderer exist.
             gameLoop = new GameLoop(this, gameData);
             gameLoop.start();
             
             // Window features must be requested before setContentView, which follows.
             setFullscreen();
             setNoTitle();
             
             setContentView(R.layout.surfaceview);
             mGLSurfaceView = (GLSurfaceView) findViewById(R.id.glsurfaceview);
             // Set the renderer that draws the current game state.
             mGLSurfaceView.setEGLConfigChooser(false);
             mGLSurfaceView.setRenderer(new GameStateRenderer(gameLoop));
             
             // Control volume with the apt key
             setVolumeControlStream(AudioManager.STREAM_MUSIC);
             
             PowerManager pManager = ((PowerManager) getSystemService(POWER_SERVICE)); 
             // The lock is acquired in onResume and released in onPause, so the two calls must
             // stay paired.
             wakeLock = pManager.newWakeLock( 
             	PowerManager.FULL_WAKE_LOCK | PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, 
                "Seawasp"); 

             Ads.init((AdView) findViewById(R.id.ad));
             Ads.hideAd();
	 }
	 
    /**
     * Directs key input to the gameloop, gets event object and returns what to do. 
     */
 	@Override
 	public final boolean dispatchKeyEvent(final KeyEvent event) {
 		// While an ad is visible, keys other than back also reach the view hierarchy. Back always
 		// goes only to the game loop.
 		if (Ads.isVisible && KeyEvent.KEYCODE_BACK != event.getKeyCode()) {
     		super.dispatchKeyEvent(event);
     	}

     	boolean result = true;
     	int keyCode = event.getKeyCode();
    	
     	// Do not handle volume keys, they should be handled outside the app
     	if (KeyEvent.KEYCODE_VOLUME_UP == keyCode || KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
     		result = false;
     	} else {
     		gameLoop.handleKeyEvent(event);
     	}
     	return result;
    }

    /**
	 * Takes care of touch input. Gets MotionEvent from the system and sends it to the game engine. Sleeps some milliseconds
	 * after handling event to free the CPU a bit.
	 */
	@Override
	public final boolean dispatchTouchEvent(final MotionEvent event) {
		if (Ads.isVisible) {
     		super.dispatchTouchEvent(event);
     	}

		gameLoop.handleTouchEvent(event);

		// give the CPU a "little slack"
		try {
			// This runs on the UI thread for every touch event and so limits the event rate. An
			// interrupt only ends the sleep early.
			Thread.sleep(16); // this is roughly the number of milliseconds between frames
		} catch (final InterruptedException e) {
		    
		}

		return true;
	}

	/**
	 * Standard activity event. Pauses the game loop.
	 */
	@Override
	protected final void onPause() {
	    super.onPause();
	    wakeLock.release();
	    final long thisTime = System.currentTimeMillis();
	    // Adds the time since onResume. Integer division drops the remainder, so 1999 ms adds 1
	    // second. Math.abs keeps a clock that was set back from subtracting time.
	    gameData.secondsRunningEver += (int) (Math.abs(thisTime-startTime)/1000);
	    gameData.save();
	    gameLoop.onPause();
            mGLSurfaceView.onPause();
	}

	/**
	 * Standard activity event. Resumes the game loop.
	 */
	@Override
	protected final void onResume() {
	    super.onResume();
	    wakeLock.acquire();
	    gameLoop.onResume();
            mGLSurfaceView.onResume();
	    startTime = System.currentTimeMillis();
	    mSensorManager.registerListener(orientationMover, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
	    mSensorManager.registerListener(orientationMover, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
    protected void onStop()
    {
		// Removes this listener from both sensors registered in onResume.
		mSensorManager.unregisterListener(orientationMover);
		super.onStop();
    }

	/**
	 * Shuts down the game loop.
	 */
	@Override
	protected final void onDestroy() {
        	super.onDestroy();
		gameLoop.onDestroy();
	}

    private final void setFullscreen() {
        // Full screen mode
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private final void setNoTitle() {
        // Title bar is disabled
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
