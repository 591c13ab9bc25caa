/*
 * Opens each screen from the main menu in turn and comes back with Back, then checks that Back on
 * the main menu finishes the activity.
 */
package com.normevik.seawasp.lite;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void eachButtonOpensItsScreenAndBackFinishes() {
		SeawaspHost d = SeawaspHost.start();
		// A tap in the first 750 ms is ignored.
		d.tap(67, 75);
		// The 200 ms wait gives the early tap time to act, so the state check would catch a tap
		// that was taken.
		SeawaspHost.sleep(200);
		assertTrue(d.state() instanceof GsMainMenu);
		String[] buttons = {"buttonNewGame", "buttonRecords", "buttonHelp", "buttonRewards", "buttonCredits", "buttonOptions"};
		Class<?>[] screens = {GsDifficulty.class, GsScores.class, GsHelp.class, GsRewards.class, GsCredits.class, GsOptions.class};
		for (int i = 0; i < buttons.length; i++) {
			Ui.open(d, buttons[i]);
			d.await(screens[i].asSubclass(com.normevik.seawasp.lite.gameengine.GameState.class));
			d.key(KeyEvent.KEYCODE_BACK);
			d.await(GsMainMenu.class);
		}
		// The activity is not finishing before the last Back, so the finish comes from Back on the
		// main menu.
		assertFalse(d.activity.isFinishing());
		d.key(KeyEvent.KEYCODE_BACK);
		assertTrue(d.activity.isFinishing());
		d.close();
	}
}
