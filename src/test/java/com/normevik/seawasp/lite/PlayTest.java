/*
 * Plays Normal games with screen control picked in the options, starting fresh for each test. The
 * tests cover the HUD and controls, shooting a ship and an island, losing a life to an enemy
 * torpedo, ships crossing with and without allowCrossingShips, and a bonus gift. Most steps set
 * the submarine's position directly and then poll the state the game changes, with time limits.
 */
package com.normevik.seawasp.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.normevik.seawasp.lite.game.PlayerSprite;
import com.normevik.seawasp.lite.game.SpriteBonus;
import com.normevik.seawasp.lite.game.SpriteEnemy;
import com.normevik.seawasp.lite.game.SpriteTorpedo;
import com.normevik.seawasp.lite.gfxengine.Renderable;
import com.normevik.seawasp.lite.gfxengine.Texture2D;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: a level played with touch control. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	private SeawaspHost d;
	private Game g;

	/**
	 * Screen control is picked through the options screen before each game, so touches in the pad
	 * and fire zones take effect.
	 */
	@Before
	public void touchControlGame() {
		d = SeawaspHost.start();
		Ui.open(d, "buttonOptions");
		Ui.press(d, SeawaspHost.get(d.await(GsOptions.class), "rbControlScreen"));
		d.key(KeyEvent.KEYCODE_BACK);
		d.await(GsMainMenu.class);
		g = Game.start(d, "buttonNormal");
	}

	/**
	 * Returns how far the submarine's x moved in the 400 ms after the action; a negative result
	 * means it moved left.
	 */
	private int movedWhile(Runnable action) {
		int x = g.player.getRefPixelX();
		action.run();
		SeawaspHost.sleep(400);
		return g.player.getRefPixelX() - x;
	}

	@Test
	public void hudPadAndKeysSteerFireAndReload() {
		g.holdEnemyFire();
		List<Renderable> frame = d.frame();
		Texture2D icons = g.play.getIcons();
		assertEquals(2, frame.stream().filter(r -> r.renderer == icons && r.subTexId == (int) SeawaspHost.get(g.play, "aliveIcon")).count());
		assertEquals(2, frame.stream().filter(r -> r.renderer == icons && r.subTexId == (int) SeawaspHost.get(g.play, "shipIcon")).count());
		assertEquals(1, SeawaspHost.count(frame, SeawaspHost.get(g.play, "reloadIndicator")));
		assertEquals(1, SeawaspHost.count(frame, g.levels));
		assertEquals(1, SeawaspHost.count(frame, g.player));

		// The screen pad: bottom left and right zones.
		assertTrue(movedWhile(() -> d.touch(MotionEvent.ACTION_DOWN, 100, 40)) < -20);
		d.touch(MotionEvent.ACTION_UP, 100, 40);
		assertTrue(movedWhile(() -> d.touch(MotionEvent.ACTION_DOWN, 380, 40)) > 20);
		d.touch(MotionEvent.ACTION_UP, 380, 40);
		// The D-pad keys: a press moves until the other one is pressed.
		assertTrue(movedWhile(() -> d.key(KeyEvent.KEYCODE_DPAD_LEFT)) < -20);
		// Right pressed after left stops the submarine to within 5 px, and a second right press
		// then moves it right.
		assertTrue(Math.abs(movedWhile(() -> d.key(KeyEvent.KEYCODE_DPAD_RIGHT))) <= 5);
		assertTrue(movedWhile(() -> d.key(KeyEvent.KEYCODE_DPAD_RIGHT)) > 20);
		d.key(KeyEvent.KEYCODE_DPAD_LEFT);

		// A fire zone and any other key fire; the magazine empties and reloads.
		assertEquals(3, g.state.torpedosLoaded);
		g.state.reloadDelay = 4000;
		// With a 4000 ms reload delay the magazine cannot refill during the test: the fire zone at
		// (100, 200) fires one torpedo and a held Space fires the other two, giving 3 fired.
		d.touch(MotionEvent.ACTION_DOWN, 100, 200);
		SeawaspHost.waitFor(() -> g.state.torpedosLoaded == 2);
		d.touch(MotionEvent.ACTION_UP, 100, 200);
		SeawaspHost.sleep(500);
		d.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
		SeawaspHost.waitFor(() -> g.state.torpedosLoaded == 0);
		d.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));
		assertEquals(3, g.state.torpedosFired);
		SoundPool pool = SeawaspHost.get(d.loop.getSoundManager(), "pool");
		SeawaspHost.sleep(550);
		// X pressed with the magazine empty plays the not-yet-loaded sound; then one torpedo is
		// loaded and the reloaded sound has played.
		d.key(KeyEvent.KEYCODE_X);
		SeawaspHost.waitFor(() -> shadowOf(pool).wasResourcePlayed(R.raw.fx_notyetloaded));
		SeawaspHost.waitFor(() -> g.state.torpedosLoaded == 1);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.fx_reloaded));

		d.key(KeyEvent.KEYCODE_BACK);
		d.await(GsMainMenu.class);
		d.close();
	}

	@Test
	public void shipsAreShotAndIslandsTakeSeveralHits() {
		g.shootShip();
		// One ship shot gives 4 points and lowers the level's 15 ships to 14.
		assertEquals(4, g.state.score);
		assertEquals(14, g.levels.enemyShipCount);
		assertEquals(1, g.state.enemiesShotLevel);

		// Level 2 has an island on line 6.
		d.key(KeyEvent.KEYCODE_BACK);
		d.await(GsMainMenu.class);
		// Setting nextLevel to 2 on a new game's map makes background 1 start level 2.
		SeawaspHost.set(GsMap.class, Game.newGame(d, "buttonNormal"), "nextLevel", 2);
		g = Game.onMap(d, 1);
		g.holdEnemyFire();
		SpriteEnemy island = g.lines()[6];
		assertEquals(SpriteEnemy.TYPE_OBSTACLE, island.type);
		// With a 50 ms reload delay and a shot every 450 ms from under the island, torpedoes keep
		// hitting it until it is destroyed or 30 seconds pass.
		g.state.reloadDelay = 50;
		long end = System.currentTimeMillis() + 30000;
		while (g.state.islandsShotGame == 0 && System.currentTimeMillis() < end) {
			g.player.setRefPixelPosition(island.getRefPixelX() - 3, 17);
			d.key(KeyEvent.KEYCODE_SPACE);
			SeawaspHost.sleep(450);
		}
		assertEquals(1, g.state.islandsShotGame);
		// Normal: 6 hits plus the background's number.
		assertTrue(g.state.torpedosFired >= 7);
		assertTrue(g.state.score > g.state.enemiesShotGame * 4);
		d.close();
	}

	@Test
	public void anEnemyTorpedoCostsALifeAndTheSubmarineRespawnsBlinking() {
		List<SpriteTorpedo> torpedos = SeawaspHost.get(g.play, "enemyTorpedos");
		long end = System.currentTimeMillis() + 40000;
		// Until a life is lost or 40 seconds pass, the submarine moves under the first enemy
		// torpedo, or, when none is flying, under a ship with x between 60 and 420.
		while (g.state.lifeCount == 2 && System.currentTimeMillis() < end) {
			if (!torpedos.isEmpty()) {
				SpriteTorpedo t = torpedos.get(0);
				g.player.setRefPixelPosition(t.getRefPixelX(), 17);
			} else {
				for (SpriteEnemy s : g.lines()) {
					if (s != null && s.getRefPixelX() > 60 && s.getRefPixelX() < 420) g.player.setRefPixelPosition(s.getRefPixelX(), 17);
				}
			}
			SeawaspHost.sleep(20);
		}
		assertEquals(1, g.state.lifeCount);
		assertEquals(1, g.state.lifesLostLevel);
		SeawaspHost.waitFor(() -> g.player.getState() == PlayerSprite.STATE_EXPLODING);
		// After the explosion the submarine returns at x 240 as invulnerable, with colA between
		// 0x6000 and 0x10000, then plays again with colA at 0x10000.
		SeawaspHost.waitFor(() -> g.player.getState() == PlayerSprite.STATE_INVULNERABLE && g.player.getRefPixelX() == 240);
		SeawaspHost.waitFor(() -> g.player.colA < 0x10000 && g.player.colA > 0x6000);
		SeawaspHost.waitFor(() -> g.player.getState() == PlayerSprite.STATE_PLAYING);
		assertEquals(0x10000, g.player.colA);
		d.close();
	}

	/**
	 * Pushes ships out until the count of ships passed this level rises by one, and fails after 20
	 * seconds.
	 */
	private void letAShipCross() {
		int passed = g.state.shipsPassedLevel;
		long end = System.currentTimeMillis() + 20000;
		while (g.state.shipsPassedLevel == passed && System.currentTimeMillis() < end) {
			g.pushShipsOut();
			SeawaspHost.sleep(30);
		}
		assertEquals(passed + 1, g.state.shipsPassedLevel);
	}

	@Test
	public void crossingShipsUseTheAllowanceThenCostLivesOrAddShips() {
		g.holdEnemyFire();
		// Normal allows two passing ships, and the third one costs a life, taking lives from 2 to
		// 1.
		assertEquals(2, g.state.passingShipCount);
		letAShipCross();
		assertEquals(1, g.state.passingShipCount);
		letAShipCross();
		assertEquals(0, g.state.passingShipCount);
		assertEquals(2, g.state.lifeCount);
		letAShipCross();
		assertEquals(1, g.state.lifeCount);

		d.key(KeyEvent.KEYCODE_BACK);
		d.await(GsMainMenu.class);
		// With allowCrossingShips on, a crossing ship raises the enemy count instead of costing a
		// life: first to 19, then to the level 1 cap of 1 * 5 + 15 = 20.
		Data.getInstance().allowCrossingShips = true;
		Game.newGame(d, "buttonNormal");
		g = Game.onMap(d, 1);
		g.holdEnemyFire();
		letAShipCross();
		assertEquals(19, g.levels.enemyShipCount);
		assertEquals(2, g.state.lifeCount);
		letAShipCross();
		// Capped at level * 5 + 15.
		assertEquals(20, g.levels.enemyShipCount);
		d.close();
	}

	@Test
	public void aGiftHitByATorpedoBecomesABonusTheSubmarineCollects() {
		g.holdEnemyFire();
		SpriteBonus bonus = SeawaspHost.get(g.play, "bonusSprites");
		// With nextBonusAt at 0 the test waits for the gift state, then fires from under the
		// gift's x every 550 ms until the gift becomes a bonus.
		SeawaspHost.set(SpriteBonus.class, bonus, "nextBonusAt", 0);
		SeawaspHost.waitFor(() -> bonus.state == SpriteBonus.STATE_GIFT);
		int giftX = bonus.getGiftMover() == null ? 0 : (int) SeawaspHost.get(bonus.getGiftMover(), "posX");
		long end = System.currentTimeMillis() + 15000;
		while (bonus.state == SpriteBonus.STATE_GIFT && System.currentTimeMillis() < end) {
			g.player.setRefPixelPosition(giftX - 3, 17);
			d.key(KeyEvent.KEYCODE_SPACE);
			SeawaspHost.sleep(550);
		}
		assertEquals(SpriteBonus.STATE_BONUS, bonus.state);
		SoundPool pool = SeawaspHost.get(d.loop.getSoundManager(), "pool");
		end = System.currentTimeMillis() + 15000;
		// The submarine is kept under the bonus's x until the bonus is collected, which leaves it
		// unused and plays the collected sound.
		while (bonus.state == SpriteBonus.STATE_BONUS && System.currentTimeMillis() < end) {
			g.player.setRefPixelPosition(bonus.getRefPixelX(), 17);
			SeawaspHost.sleep(20);
		}
		assertEquals(SpriteBonus.STATE_UNUSED, bonus.state);
		SeawaspHost.waitFor(() -> shadowOf(pool).wasResourcePlayed(R.raw.fx_extracollected));
		d.close();
	}
}
