/*
 * Starts the app and checks the main menu. The start counter is 1 and the ad view is gone. Twelve
 * screens can be reached from the active one, and the first frame draws one background, six
 * buttons and one labels sprite.
 */
package com.normevik.seawasp.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.normevik.seawasp.lite.gfxengine.Renderable;
import com.normevik.seawasp.lite.gfxwidgets.GLButton;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsTheMainMenu() throws Exception {
		SeawaspHost d = SeawaspHost.start();
		GsMainMenu menu = (GsMainMenu) d.state();
		d.idle(10);
		assertEquals(1, Data.getInstance().seawaspStarted);
		assertEquals(View.GONE, d.activity.findViewById(R.id.ad).getVisibility());
		// Counts GameState objects reachable through the app's own non-static object fields,
		// starting from the active screen.
		assertEquals(12, d.screensBuilt());
		List<Renderable> frame = d.frame();
		assertEquals(1, SeawaspHost.count(frame, menu.getBackground()));
		// Six queued entries are GLButton renderers, which matches the six main-menu buttons.
		assertEquals(6, frame.stream().filter(r -> r.renderer instanceof GLButton).count());
		assertEquals(1, SeawaspHost.count(frame, SeawaspHost.get(menu, "mLabels")));
		d.close();
	}
}
