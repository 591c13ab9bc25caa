/*
 * Checks the Data store in two ways. Every public instance field must come back unchanged after a
 * save and a load. An activity start must count one launch and keep the chosen controls, and a
 * pause must add the seconds run since resume, and the next start must read those values back.
 */
package com.normevik.seawasp.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	@Test
	public void saveAndLoadKeepEveryField() throws Exception {
		Data data = Ui.saved();
		int n = 1;
		// Each int field gets its own value counting up from 1, and any other field is handled as
		// a boolean and flipped from its stored value, so no field can pass by keeping its
		// default.
		for (Field f : Data.class.getFields()) {
			if (Modifier.isStatic(f.getModifiers())) continue;
			if (f.getType() == int.class) f.setInt(data, n++);
			else f.setBoolean(data, !f.getBoolean(data));
		}
		data.showControls = true;
		data.save();
		Data read = Ui.saved();
		read.load();
		for (Field f : Data.class.getFields()) {
			if (!Modifier.isStatic(f.getModifiers())) assertEquals(f.getName(), f.get(data), f.get(read));
		}
	}

	@Test
	public void aStartCountsPauseAddsTheSecondsRunAndTheNextStartReadsThem() {
		SeawaspHost d = SeawaspHost.start();
		Data data = Data.getInstance();
		assertEquals(1, data.seawaspStarted);
		assertEquals(Data.CTRL_SENSOR, data.enabledControls);
		data.enabledControls = Data.CTRL_SCREEN;
		long resumed = SeawaspHost.get(d.activity, "startTime");
		SeawaspHost.sleep(1500);
		long before = System.currentTimeMillis();
		d.controller.pause();
		long after = System.currentTimeMillis();
		int seconds = data.secondsRunningEver;
		// The stored seconds must lie between the whole seconds from resume to just before and to
		// just after the pause; for example, a resume at 0 and a pause between 1520 and 1530 ms
		// allows exactly 1.
		assertTrue(seconds >= (before - resumed) / 1000 && seconds <= (after - resumed) / 1000);
		assertTrue(seconds >= 1);
		d.gl.finish();
		d.controller.stop().destroy();

		d = SeawaspHost.start();
		data = Data.getInstance();
		assertEquals(2, data.seawaspStarted);
		assertEquals(seconds, data.secondsRunningEver);
		assertEquals(Data.CTRL_SCREEN, data.enabledControls);
		d.close();
	}
}
