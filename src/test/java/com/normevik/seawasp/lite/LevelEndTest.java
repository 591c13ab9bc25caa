/*
 * Plays levels through to their end screens. The first test wins a level and checks the well-done
 * labels, the saved flags and the map. The second wins three levels and reaches the upgrade
 * notice. The third forces a game over and checks the saved records and totals. A level is won by
 * lowering the remaining enemy ship count, and game over comes from zero lives with no passing
 * allowance while ships are pushed off the edges.
 */
package com.normevik.seawasp.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.normevik.seawasp.lite.GsMap.MapButton;
import com.normevik.seawasp.lite.gfxengine.Renderable;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 6, 7 and 8: a level won, the upgrade notice after level 3, and game over. */
@RunWith(RobolectricTestRunner.class)
public class LevelEndTest {

	/**
	 * Returns true only if, for each named field of the screen, the frame holds an entry from the
	 * given label texture with that field's id; a single missing label gives false.
	 */
	private static boolean queued(List<Renderable> frame, Object labels, Object screen, String... names) {
		for (String name : names) {
			int id = SeawaspHost.get(screen, name);
			if (frame.stream().noneMatch(r -> r.renderer == labels && r.subTexId == id)) return false;
		}
		return true;
	}

	@Test
	public void aWonLevelShowsWellDoneMarksTheBackgroundAndOpensTheNext() {
		SeawaspHost d = SeawaspHost.start();
		Data.getInstance().enabledControls = Data.CTRL_SCREEN;
		Game g = Game.start(d, "buttonNormal");
		g.holdEnemyFire();
		// With one enemy ship left, the single ship that shootShip hits ends the level.
		g.levels.enemyShipCount = 1;
		g.shootShip();
		GsWellDone done = d.await(GsWellDone.class);
		// A tap before 750 ms is ignored.
		d.tap(240, 160);
		// Perfect: no ship passed, no life lost, so the ships shot count again.
		assertEquals(4 + 1, g.state.score);
		assertTrue(queued(d.frame(), SeawaspHost.get(done, "mLabels"), done,
				"labelWellDone", "labelLevel", "labelComplete", "labelEnemiesShot", "labelPerfect", "labelBonus", "labelScore"));
		assertTrue(Ui.read().finishedLevel1);
		assertEquals(1, Ui.read().levelsFinishedPerfectEver);
		assertTrue(d.state() instanceof GsWellDone);
		SeawaspHost.sleep(800);
		d.tap(240, 160);
		GsMap map = d.await(GsMap.class);
		// Winning on background 1 marks it finished, makes background 4 selectable and sets level
		// 2 as next.
		assertEquals(MapButton.STATE_FINISHED, Ui.mapState(map, 1));
		assertEquals(MapButton.STATE_SELECTABLE, Ui.mapState(map, 4));
		assertEquals(2, (int) SeawaspHost.get(map, "nextLevel"));
		d.close();
	}

	/**
	 * A count of zero ships ends the level without any shot; the 800 ms wait gets past the ignored
	 * first 750 ms, so the tap leaves the well-done screen.
	 */
	private static void winAtOnce(SeawaspHost d, Game g) {
		g.levels.enemyShipCount = 0;
		d.await(GsWellDone.class);
		SeawaspHost.sleep(800);
		d.tap(240, 160);
	}

	@Test
	public void afterLevelThreeTheUpgradeNoticeLeadsToTheMap() {
		SeawaspHost d = SeawaspHost.start();
		winAtOnce(d, Game.start(d, "buttonEasy"));
		winAtOnce(d, Game.onMap(d, 2));
		Game g = Game.onMap(d, 3);
		assertEquals(3, g.levels.thisLevel);
		winAtOnce(d, g);
		// After the third win the upgrade notice comes before the map; its continue button starts
		// out of view and has to be scrolled to.
		GsUpgrade upgrade = d.await(GsUpgrade.class);
		com.normevik.seawasp.lite.gfxwidgets.GLButton resume = SeawaspHost.get(upgrade, "buttonContinue");
		d.frame();
		assertTrue(resume.y < 0);
		Ui.scrollTo(d, resume);
		Ui.press(d, resume);
		GsMap map = d.await(GsMap.class);
		assertEquals(4, (int) SeawaspHost.get(map, "nextLevel"));
		assertEquals(MapButton.STATE_FINISHED, Ui.mapState(map, 3));
		d.close();
	}

	@Test
	public void gameOverStoresRecordsAndTotalsShowsTheAdAndReturnsToTheMenu() {
		SeawaspHost d = SeawaspHost.start();
		Data.getInstance().enabledControls = Data.CTRL_SCREEN;
		Game g = Game.start(d, "buttonNormal");
		// One ship is shot first, so every record below comes from that single hit: a score of 4
		// and 1 ship.
		g.shootShip();
		int fired = g.state.torpedosFired;
		// With zero lives and no passing allowance left, the next ship that crosses ends the game;
		// ships are pushed out every 30 ms until that happens or 20 seconds pass.
		g.state.lifeCount = 0;
		g.state.passingShipCount = 0;
		long end = System.currentTimeMillis() + 20000;
		while (!(d.state() instanceof GsGameOver) && System.currentTimeMillis() < end) {
			g.pushShipsOut();
			SeawaspHost.sleep(30);
		}
		GsGameOver over = d.await(GsGameOver.class);
		d.idle(10);
		assertEquals(View.VISIBLE, d.activity.findViewById(R.id.ad).getVisibility());
		Data saved = Ui.read();
		assertEquals(4, saved.highestScoreGame);
		assertEquals(1, saved.highestLevelGame);
		assertEquals(1, saved.shipsShotGame);
		assertEquals(fired, saved.torpedosFiredGame);
		assertEquals(1, saved.gamesPlayedEver);
		assertEquals(4, saved.accumulatedScoreEver);
		assertEquals(4, saved.rewardPoints);
		assertEquals(1, saved.shipsShotEver);
		// The records get cups: score, level, ships and torpedos, two cups a row.
		int cup = SeawaspHost.get(over, "iconCup");
		assertEquals(8, d.frame().stream().filter(r -> r.renderer == g.play.getIcons() && r.subTexId == cup).count());
		SeawaspHost.sleep(800);
		d.tap(240, 160);
		d.await(GsMainMenu.class);
		d.close();
	}
}
