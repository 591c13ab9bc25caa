/*
 * Checks the credits screen reached from the main menu: its upgrade button starts a view intent
 * with a store search address while the credits screen stays current, and its back button leads to
 * the main menu.
 */
package com.normevik.seawasp.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.normevik.seawasp.lite.gfxwidgets.GLButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void upgradeOpensTheStoreSearchAndBackReturns() {
		SeawaspHost d = SeawaspHost.start();
		Ui.open(d, "buttonCredits");
		GsCredits about = d.await(GsCredits.class);
		GLButton upgrade = SeawaspHost.get(about, "buttonUpgrade");
		d.frame();
		// After the first frame the upgrade button has a y below zero, so it has to be scrolled
		// into reach before the press.
		assertTrue(upgrade.y < 0);
		Ui.scrollTo(d, upgrade);
		Ui.press(d, upgrade);
		SeawaspHost.waitFor(() -> shadowOf(d.activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(d.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://search?q=pname:com.normevik.seawasp.full", intent.getDataString());
		assertTrue(d.state() instanceof GsCredits);
		GLButton back = SeawaspHost.get(about, "buttonBack");
		Ui.scrollTo(d, back);
		Ui.press(d, back);
		d.await(GsMainMenu.class);
		d.close();
	}
}
