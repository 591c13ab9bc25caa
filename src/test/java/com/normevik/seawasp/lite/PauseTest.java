/*
 * Checks the activity lifecycle with music turned on. At start a wake lock is held and music
 * plays. Pause releases the lock, sets the loop's threadState to 2 and pauses the player. Resume
 * takes the lock again, sets threadState to 1, restarts the music and registers the orientation
 * mover for the accelerometer and magnetic sensors. Stop unregisters the mover, and destroy lets
 * the loop thread end.
 */
package com.normevik.seawasp.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;

import com.normevik.seawasp.lite.game.PlayerMoverOrientation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

/** Job 15: pause, resume, stop and destroy. */
@RunWith(RobolectricTestRunner.class)
public class PauseTest {

	@Test
	public void pauseAndResumeTakeWakeLockLoopMusicAndSensors() throws Exception {
		Data data = Ui.saved();
		data.enableMusic = true;
		data.save();
		SeawaspHost d = SeawaspHost.start();
		SensorManager sensors = SeawaspHost.get(d.activity, "mSensorManager");
		PlayerMoverOrientation mover = SeawaspHost.get(d.activity, "orientationMover");
		// Both sensors are added to the shadow sensor manager before the resume, so the listener
		// checks after the resume can find them.
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(accel);
		shadowOf(sensors).addSensor(magnetic);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		MediaPlayer music = SeawaspHost.get(d.loop.getSoundManager(), "mp");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music).getState());

		d.controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(2, (int) SeawaspHost.get(d.loop, "threadState"));
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(music).getState());

		d.controller.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(1, (int) SeawaspHost.get(d.loop, "threadState"));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music).getState());
		assertTrue(shadowOf(sensors).hasListener(mover, accel));
		assertTrue(shadowOf(sensors).hasListener(mover, magnetic));

		d.controller.pause().stop();
		assertFalse(shadowOf(sensors).hasListener(mover));
		d.gl.finish();
		d.controller.destroy();
		// The loop thread gets up to 2 seconds after destroy to end before isAlive is checked.
		d.loop.join(2000);
		assertFalse(d.loop.isAlive());
	}
}
