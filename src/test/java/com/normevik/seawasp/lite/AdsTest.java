/*
 * Checks the ad view. It stays gone on the main menu at start and on the help screen, and it turns
 * visible, with Ads.isVisible set and one AdView log entry, once Back brings the main menu back.
 * The test then checks which keys reach a listener on the ad view.
 */
package com.normevik.seawasp.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Test
	public void hiddenUntilTheMenuComesBackThenShownWithAFreshAd() {
		SeawaspHost d = SeawaspHost.start();
		View ad = d.activity.findViewById(R.id.ad);
		d.idle(10);
		assertEquals(View.GONE, ad.getVisibility());
		assertFalse(Ads.isVisible);
		Ui.open(d, "buttonHelp");
		d.await(GsHelp.class);
		d.idle(10);
		assertEquals(View.GONE, ad.getVisibility());
		// An empty AdView log here, against one entry after Back, ties that entry to the return to
		// the menu.
		assertTrue(ShadowLog.getLogsForTag("AdView").isEmpty());

		d.key(KeyEvent.KEYCODE_BACK);
		d.await(GsMainMenu.class);
		d.idle(10);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertTrue(Ads.isVisible);
		assertEquals(1, ShadowLog.getLogsForTag("AdView").size());

		// While the ad shows, keys other than Back also reach the views.
		List<Integer> keys = new ArrayList<>();
		// The ad view is made focusable and given focus so that keys sent to the activity can
		// reach its listener.
		ad.setFocusableInTouchMode(true);
		ad.requestFocus();
		ad.setOnKeyListener((v, code, e) -> keys.add(code));
		d.key(KeyEvent.KEYCODE_A);
		assertTrue(keys.contains(KeyEvent.KEYCODE_A));
		keys.clear();
		Ui.open(d, "buttonHelp");
		d.await(GsHelp.class);
		d.key(KeyEvent.KEYCODE_BACK);
		// The Back pressed while help is showing must not reach the ad view's listener.
		assertTrue(keys.isEmpty());
		d.await(GsMainMenu.class);
		d.close();
	}
}
