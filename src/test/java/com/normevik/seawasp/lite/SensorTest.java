package com.normevik.seawasp.lite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.normevik.seawasp.lite.game.PlayerSprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Sensor control, the default on a first start: the submarine goes where the tilt puts it. */
@RunWith(RobolectricTestRunner.class)
public class SensorTest {

	/** Four readings of a device tilted by the pitch, in radians. */
	private static void tilt(SensorManager sensors, Sensor accel, Sensor magnetic, double pitch) {
		for (int i = 0; i < 4; i++) {
			float[] gravity = {0f, (float) (-9.81 * Math.sin(pitch)), (float) (9.81 * Math.cos(pitch))};
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, gravity).build());
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[] {0f, 20f, -40f}).build());
		}
	}

	@Test
	public void theSubmarineMovesToWhereTheTiltPutsIt() {
		SeawaspHost d = SeawaspHost.start();
		assertEquals(Data.CTRL_SENSOR, Data.getInstance().enabledControls);
		SensorManager sensors = SeawaspHost.get(d.activity, "mSensorManager");
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(accel);
		shadowOf(sensors).addSensor(magnetic);
		d.controller.pause();
		d.controller.resume();
		Game g = Game.start(d, "buttonNormal");
		SeawaspHost.set(GsPlay.class, g.play, "nextEnemyTorpedoRespawnDelay", Integer.MAX_VALUE);
		PlayerSprite player = g.player;

		tilt(sensors, accel, magnetic, 0);
		SeawaspHost.waitFor(() -> player.getRefPixelX() == 240);
		tilt(sensors, accel, magnetic, 0.3);
		SeawaspHost.waitFor(() -> player.getRefPixelX() == 50);
		tilt(sensors, accel, magnetic, -0.3);
		SeawaspHost.waitFor(() -> player.getRefPixelX() == 430);
		// A tilt of half the range, 0.11 rad of 0.22, goes a quarter of the way in from the end.
		tilt(sensors, accel, magnetic, -0.11);
		SeawaspHost.waitFor(() -> Math.abs(player.getRefPixelX() - 335) <= 2);
		d.close();
	}
}
