/*
 * Presses Play once for each difficulty button. The test checks that the crossing checkbox shows
 * the opposite of allowCrossingShips and that one press flips that setting. It checks that the
 * chosen button starts a game at that difficulty, with level 1 next on the map. Menu on the
 * difficulty screen then goes back to the main menu without opening the map.
 */
package com.normevik.seawasp.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.normevik.seawasp.lite.gfxwidgets.GLCheckbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DifficultyTest {

	@Test
	public void buttonsStartANewGameAndTheCheckboxTogglesCrossing() {
		SeawaspHost d = SeawaspHost.start();
		String[] buttons = {"buttonEasy", "buttonNormal", "buttonHard"};
		for (int difficulty = 0; difficulty < 3; difficulty++) {
			Ui.open(d, "buttonNewGame");
			GsDifficulty screen = d.await(GsDifficulty.class);
			GLCheckbox crossing = SeawaspHost.get(screen, "checkboxAllowCrossing");
			assertEquals(!Data.getInstance().allowCrossingShips, crossing.isChecked());
			Ui.press(d, crossing);
			assertEquals(!crossing.isChecked(), Data.getInstance().allowCrossingShips);
			Ui.press(d, SeawaspHost.get(screen, buttons[difficulty]));
			GsMap map = d.await(GsMap.class);
			assertEquals(difficulty, ((GsPlay) SeawaspHost.get(map, "gsPlay")).getPlayState().difficulty);
			assertEquals(1, (int) SeawaspHost.get(map, "nextLevel"));
			d.key(KeyEvent.KEYCODE_BACK);
			d.await(GsMainMenu.class);
		}
		// Three flips leave the setting true, which holds only if it started false.
		assertTrue(Data.getInstance().allowCrossingShips);
		Ui.open(d, "buttonNewGame");
		d.await(GsDifficulty.class);
		d.key(KeyEvent.KEYCODE_MENU);
		d.await(GsMainMenu.class);
		assertFalse(d.state() instanceof GsMap);
		d.close();
	}
}
