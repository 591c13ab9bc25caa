/*
 * Checks the help screen: its back button starts below the first view, scrolling to it moves the
 * scroll bar away from zero, and pressing it returns to the main menu. On a second visit a plain
 * key also returns to the menu.
 */
package com.normevik.seawasp.lite;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.normevik.seawasp.lite.gfxwidgets.GLButton;
import com.normevik.seawasp.lite.gfxwidgets.GLScrollBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Test
	public void scrollsAndGoesBack() {
		SeawaspHost d = SeawaspHost.start();
		Ui.open(d, "buttonHelp");
		GsHelp help = d.await(GsHelp.class);
		GLButton back = SeawaspHost.get(help, "buttonBack");
		d.frame();
		assertTrue(back.y < 0);
		Ui.scrollTo(d, back);
		assertTrue(((GLScrollBar) SeawaspHost.get(help, "verScrollBar")).getScrollPos() > 0);
		Ui.press(d, back);
		d.await(GsMainMenu.class);
		Ui.open(d, "buttonHelp");
		d.await(GsHelp.class);
		d.key(KeyEvent.KEYCODE_A);
		d.await(GsMainMenu.class);
		d.close();
	}
}
