/*
 * Checks the options screen. The defaults are sound effects on, music off and sensor control. Each
 * press changes both the sound manager and the Data fields, and the two control buttons work as a
 * radio pair. A fresh start must read the choices back.
 */
package com.normevik.seawasp.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.normevik.seawasp.lite.game.SoundManager;
import com.normevik.seawasp.lite.gfxwidgets.GLCheckbox;
import com.normevik.seawasp.lite.gfxwidgets.GLRadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	@Test
	public void switchesAreObeyedSavedAndReadBack() {
		SeawaspHost d = SeawaspHost.start();
		Ui.open(d, "buttonOptions");
		GsOptions options = d.await(GsOptions.class);
		SoundManager sound = d.loop.getSoundManager();
		GLCheckbox sfx = SeawaspHost.get(options, "checkboxSfx");
		GLCheckbox music = SeawaspHost.get(options, "checkboxMusic");
		GLRadioButton screen = SeawaspHost.get(options, "rbControlScreen");
		GLRadioButton sensor = SeawaspHost.get(options, "rbControlSensor");
		assertTrue(sfx.isChecked());
		assertFalse(music.isChecked());
		assertTrue(sensor.isChecked());

		Ui.press(d, sfx);
		Ui.press(d, music);
		Ui.press(d, screen);
		assertFalse(sound.isSfxEnabled());
		assertTrue(sound.isMusicEnabled());
		Data data = Data.getInstance();
		assertFalse(data.enableSfx);
		assertTrue(data.enableMusic);
		assertEquals(Data.CTRL_SCREEN, data.enabledControls);
		assertTrue(screen.isChecked());
		assertFalse(sensor.isChecked());
		// Tapping the chosen one again keeps it chosen.
		Ui.press(d, screen);
		assertTrue(screen.isChecked());
		// Picking sensor unchecks screen, so only one control button is checked at a time.
		Ui.press(d, sensor);
		assertEquals(Data.CTRL_SENSOR, data.enabledControls);
		assertFalse(screen.isChecked());
		// Screen is picked again before leaving, so the restart below must read it back as the
		// stored choice.
		Ui.press(d, screen);
		d.key(KeyEvent.KEYCODE_BACK);
		d.await(GsMainMenu.class);
		d.close();

		// The second start reloads the settings, and sound effects must stay off both on the
		// checkbox and in the sound manager.
		d = SeawaspHost.start();
		Ui.open(d, "buttonOptions");
		options = d.await(GsOptions.class);
		assertFalse(((GLCheckbox) SeawaspHost.get(options, "checkboxSfx")).isChecked());
		assertTrue(((GLCheckbox) SeawaspHost.get(options, "checkboxMusic")).isChecked());
		assertTrue(((GLRadioButton) SeawaspHost.get(options, "rbControlScreen")).isChecked());
		assertFalse(d.loop.getSoundManager().isSfxEnabled());
		d.close();
	}
}
