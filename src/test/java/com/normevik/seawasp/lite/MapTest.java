/*
 * Tests the map of backgrounds 1 to 9. It checks which backgrounds a new game opens, that closed
 * ones ignore taps, and which level and ship count a tap on an open one starts. It also checks how
 * onLevelFinished opens further backgrounds. The second test calls GsMap directly while the loop
 * is paused, setting selectedBackground by reflection before each onLevelFinished call.
 */
package com.normevik.seawasp.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.normevik.seawasp.lite.GsMap.MapButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Test
	public void aNewGameOpensOneToThreeAndATapStartsTheLevel() {
		// A saved finishedLevel5 makes background 5 show as unavailable instead of unknown on the
		// new game's map, while 1 to 3 are selectable.
		Data data = Ui.saved();
		data.finishedLevel5 = true;
		data.save();
		SeawaspHost d = SeawaspHost.start();
		GsMap map = Game.newGame(d, "buttonNormal");
		for (int b = 1; b <= 9; b++) {
			int expected = b <= 3 ? MapButton.STATE_SELECTABLE : b == 5 ? MapButton.STATE_UNAVAILABLE : MapButton.STATE_UNKNOWN;
			assertEquals("background " + b, expected, Ui.mapState(map, b));
		}
		// Closed backgrounds take no tap.
		Ui.press(d, SeawaspHost.get(map, "buttonLvl4"));
		Ui.press(d, SeawaspHost.get(map, "buttonLvl5"));
		SeawaspHost.sleep(200);
		assertTrue(d.state() instanceof GsMap);
		d.key(KeyEvent.KEYCODE_BACK);
		d.await(GsMainMenu.class);

		Game.newGame(d, "buttonNormal");
		Game game = Game.onMap(d, 2);
		// Background 2 still starts level 1 with 15 enemy ships at Normal, so the background
		// chosen and the level number are separate values.
		assertEquals(1, game.levels.thisLevel);
		assertEquals(2, map.getSelectedBackground());
		assertEquals(15, game.levels.enemyShipCount);
		d.close();
	}

	@Test
	public void aWonLevelOpensTheNextBackgrounds() {
		SeawaspHost d = SeawaspHost.start();
		GsMap map = SeawaspHost.get(SeawaspHost.get(d.state(), "gsDifficulty"), "gsMap");
		// The loop is paused while the test calls the map's methods directly, and it is resumed
		// before close.
		d.loop.onPause();
		SeawaspHost.sleep(50);
		map.onNewGame();
		// Background 2 tries 5, then 6, then 4.
		SeawaspHost.set(GsMap.class, map, "selectedBackground", 2);
		map.onLevelFinished();
		assertEquals(MapButton.STATE_FINISHED, Ui.mapState(map, 2));
		assertEquals(MapButton.STATE_SELECTABLE, Ui.mapState(map, 5));
		assertEquals(MapButton.STATE_UNKNOWN, Ui.mapState(map, 4));
		// One win moves nextLevel from 1 to 2.
		assertEquals(2, (int) SeawaspHost.get(map, "nextLevel"));
		// A second call with background 2 still selected opens 6, because 5 is already open.
		map.onLevelFinished();
		assertEquals(MapButton.STATE_SELECTABLE, Ui.mapState(map, 6));
		// With 4 to 6 open or finished, the finals open only once 1 to 6 are finished.
		for (int b : new int[] {1, 3, 4, 5, 6}) {
			SeawaspHost.set(GsMap.class, map, "selectedBackground", b);
			map.onLevelFinished();
		}
		assertEquals(MapButton.STATE_SELECTABLE, Ui.mapState(map, 7));
		assertEquals(MapButton.STATE_SELECTABLE, Ui.mapState(map, 8));
		assertEquals(MapButton.STATE_UNKNOWN, Ui.mapState(map, 9));
		SeawaspHost.set(GsMap.class, map, "selectedBackground", 7);
		map.onLevelFinished();
		// Finishing 7 alone leaves 9 unknown; finishing 8 as well opens it.
		assertEquals(MapButton.STATE_UNKNOWN, Ui.mapState(map, 9));
		SeawaspHost.set(GsMap.class, map, "selectedBackground", 8);
		map.onLevelFinished();
		assertEquals(MapButton.STATE_SELECTABLE, Ui.mapState(map, 9));
		// All nine finished: every background opens again, and 7 to 9 no longer open on their own.
		SeawaspHost.set(GsMap.class, map, "selectedBackground", 9);
		map.onLevelFinished();
		for (int b = 1; b <= 9; b++) assertEquals(MapButton.STATE_SELECTABLE, Ui.mapState(map, b));
		for (int b = 1; b <= 6; b++) {
			SeawaspHost.set(GsMap.class, map, "selectedBackground", b);
			map.onLevelFinished();
		}
		assertEquals(MapButton.STATE_SELECTABLE, Ui.mapState(map, 7));
		((MapButton) SeawaspHost.get(map, "buttonLvl7")).setState(MapButton.STATE_UNKNOWN);
		((MapButton) SeawaspHost.get(map, "buttonLvl8")).setState(MapButton.STATE_UNKNOWN);
		SeawaspHost.set(GsMap.class, map, "selectedBackground", 6);
		map.onLevelFinished();
		assertEquals(MapButton.STATE_UNKNOWN, Ui.mapState(map, 7));
		d.loop.onResume();
		d.close();
	}
}
