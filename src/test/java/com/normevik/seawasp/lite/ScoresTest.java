/*
 * Opens the records screen with a saved high score and running time, then checks the digits drawn
 * for the score and the time text. It also checks that scrolling moves the bar, that the back
 * button and the center key both return to the main menu, and that reopening the screen starts at
 * the top again.
 */
package com.normevik.seawasp.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.normevik.seawasp.lite.gfxwidgets.GLButton;
import com.normevik.seawasp.lite.gfxwidgets.GLScrollBar;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

	@Test
	public void showsTheSavedRowsScrollsAndGoesBack() throws Exception {
		Data data = Ui.saved();
		data.highestScoreGame = 1234;
		data.secondsRunningEver = 3725;
		data.save();
		SeawaspHost d = SeawaspHost.start();
		Ui.open(d, "buttonRecords");
		GsScores scores = d.await(GsScores.class);
		// The highest score row, at y 215, shows the digits 1 2 3 4 (label i is digit i).
		Object digits = SeawaspHost.get(SeawaspHost.get(scores, "mNumericSprite"), "mLabelMaker");
		// Keeps only the digit sprites drawn on the score row, in queue order; since label i is
		// digit i, the ids spell the number.
		int[] shown = d.frame().stream().filter(r -> r.renderer == digits && r.y == 215).mapToInt(r -> r.subTexId).toArray();
		assertArrayEquals(new int[] {1, 2, 3, 4}, shown);
		Method time = GsScores.class.getDeclaredMethod("secondsToTimeString");
		time.setAccessible(true);
		// 3725 seconds is 3600 + 120 + 5, which gives 01:02:05.
		assertEquals("01:02:05", time.invoke(scores));

		GLScrollBar bar = SeawaspHost.get(scores, "verScrollBar");
		GLButton back = SeawaspHost.get(scores, "buttonBack");
		Ui.scrollTo(d, back);
		assertTrue(bar.getScrollPos() > 0);
		Ui.press(d, back);
		d.await(GsMainMenu.class);

		Ui.open(d, "buttonRecords");
		d.await(GsScores.class);
		// The same bar object is reused when the screen is reopened, and its position has been set
		// back to 0.
		assertEquals(0, bar.getScrollPos());
		// The center key leaves the screen just as the back button did.
		d.key(KeyEvent.KEYCODE_DPAD_CENTER);
		d.await(GsMainMenu.class);
		d.close();
	}
}
