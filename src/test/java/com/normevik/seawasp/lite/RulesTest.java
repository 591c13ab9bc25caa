/*
 * Checks the game rules on a running game whose loop is paused, so nothing moves between a call
 * and its assert. Private members are reached by reflection: fields through SeawaspHost.get and
 * set, methods through call. The tests cover bonus extras and their slots, passing ships,
 * reloading, records and totals, the level-won bonus, movers, random delays, texture binding, the
 * scroll bar and the collision box.
 */
package com.normevik.seawasp.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.normevik.seawasp.lite.game.MoverUpAlpha;
import com.normevik.seawasp.lite.game.PlayerMoverOrientation;
import com.normevik.seawasp.lite.game.PlayerSprite;
import com.normevik.seawasp.lite.game.RandomDelay;
import com.normevik.seawasp.lite.game.SpriteBonus;
import com.normevik.seawasp.lite.game.SpriteEnemy;
import com.normevik.seawasp.lite.gameengine.SpritePool;
import com.normevik.seawasp.lite.gfxengine.Sprite2D;
import com.normevik.seawasp.lite.gfxengine.Texture2D;
import com.normevik.seawasp.lite.gfxwidgets.GLScrollBar;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the play rests on, checked on a game whose loop is held still. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Kept in a field so that close() can shut the host down after each test, including tests that
	 * fail partway.
	 */
	private SeawaspHost d;

	/**
	 * Starts a normal game, then pauses the loop and waits 100 ms for it to stop, so later changes
	 * to state are not overwritten by a running frame.
	 */
	private Game held() {
		d = SeawaspHost.start();
		Game g = Game.start(d, "buttonNormal");
		d.loop.onPause();
		SeawaspHost.sleep(100);
		return g;
	}

	@After
	public void close() {
		if (d != null) d.close();
	}

	/**
	 * Looks only at the class's own declared methods and takes the first one whose name matches,
	 * ignoring overloads and parameter types; a failed call or an unknown name becomes an
	 * AssertionError.
	 */
	private static Object call(Object target, String name, Object... args) {
		for (Method m : target.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				try {
					m.setAccessible(true);
					return m.invoke(target, args);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void bonusExtrasChangePlayAndReloadExcludesDoubleLoad() {
		Game g = held();
		// Each extra is forced as the current one and then collected, so all eight are applied
		// once to the same play state.
		SpriteBonus bonus = SeawaspHost.get(g.play, "bonusSprites");
		PlayState s = g.state;
		MoverUpAlpha torpedos = SeawaspHost.get(g.play, "playerTorpedoMover");
		String[] extras = {"iconExtralife", "iconDoubleShot", "iconPlayerVelocity", "iconReloadTime", "iconTorpedoVelocity",
				"iconAdditionalTorpedo", "iconDoubleLoad", "iconArmorpiercingTorpedo"};
		for (String extra : extras) {
			SeawaspHost.set(SpriteBonus.class, bonus, "currentExtra", SeawaspHost.get(bonus, extra));
			call(bonus, "bonusItemCollected");
		}
		// Among the asserts, 3 lives and 4 torpedos, both loaded, are one more than a plain game
		// has, from the extra-life and additional-torpedo extras.
		assertEquals(3, s.lifeCount);
		assertEquals(10, s.doubleShotCount);
		assertEquals(0.22f, s.playerVelocity, 0f);
		assertEquals(1000L, s.reloadDelay);
		assertEquals(0.14f, torpedos.velY, 0f);
		assertEquals(4, s.torpedoCount);
		assertEquals(4, s.torpedosLoaded);
		assertTrue(s.doubleLoad);
		assertTrue(s.armorPiercing);

		// Once reload time or double load is handed out, the other is locked too.
		int reload = SeawaspHost.get(bonus, "iconReloadTime");
		int doubleLoad = SeawaspHost.get(bonus, "iconDoubleLoad");
		int[] order = SeawaspHost.get(bonus, "extraOrder");
		boolean[] used = SeawaspHost.get(bonus, "extrasUsed");
		// Spawning is random, so up to 200 new games are tried until the spawn happens to pick
		// reload time or double load.
		for (int i = 0; i < 200; i++) {
			bonus.onNewGame();
			// Resetting nextBonusAt to 0 makes spawnBonus act at once.
			SeawaspHost.set(SpriteBonus.class, bonus, "nextBonusAt", 0);
			bonus.spawnBonus();
			int picked = SeawaspHost.get(bonus, "currentExtra");
			if (picked == reload || picked == doubleLoad) {
				for (int j = 0; j < order.length; j++) if (order[j] == reload || order[j] == doubleLoad) assertTrue(used[j]);
				// Of 10 slots, 8 remain: the picked slot and the locked partner are both taken.
				assertEquals(10 - 2, (int) SeawaspHost.get(bonus, "availableExtrasCount"));
				// A gift not collected on a level is offered again on the next.
				bonus.onNewLevel();
				// Once onNewLevel hands back the slot of the uncollected gift, 9 remain; the
				// partner stays locked.
				assertEquals(10 - 1, (int) SeawaspHost.get(bonus, "availableExtrasCount"));
				return;
			}
		}
		throw new AssertionError("reload time or double load never spawned");
	}

	@Test
	public void aGiftLeftOrCarriedOverFreesTheSlotItTook() {
		Game g = held();
		SpriteBonus bonus = SeawaspHost.get(g.play, "bonusSprites");
		boolean[] used = SeawaspHost.get(bonus, "extrasUsed");
		// Way 0 carries the gift into the next level; way 1 moves the gift to 200, 200 and runs
		// one update. Either way, the slot must be freed and the count must return from 9 to 10.
		for (int way = 0; way < 2; way++) {
			// Slot 6 is the second of the three additional-torpedo slots.
			bonus.onNewGame();
			used[6] = true;
			SeawaspHost.set(SpriteBonus.class, bonus, "availableExtrasCount", 9);
			SeawaspHost.set(SpriteBonus.class, bonus, "currentExtra", SeawaspHost.get(bonus, "iconAdditionalTorpedo"));
			bonus.state = SpriteBonus.STATE_GIFT;
			if (way == 0) {
				bonus.onNewLevel();
			} else {
				bonus.getGiftMover().setPosition(200, 200, 0);
				bonus.updateSprite(System.currentTimeMillis() + 1);
			}
			assertEquals(SpriteBonus.STATE_UNUSED, bonus.state);
			assertFalse(used[6]);
			assertEquals(10, (int) SeawaspHost.get(bonus, "availableExtrasCount"));
		}
	}

	private static void pass(Game g) {
		SpritePool<SpriteEnemy> pool = SeawaspHost.get(g.play, "enemyShipsPool");
		SpriteEnemy ship = pool.checkSpriteOut();
		ship.flagForRemoval();
		g.lines()[1] = ship;
		call(g.play, "updateEnemyShips", g.lines(), System.currentTimeMillis());
	}

	@Test
	public void passingShipsUseTheAllowanceThenCostLivesOrAddShips() {
		Game g = held();
		Data data = Data.getInstance();
		java.util.Arrays.fill(g.lines(), null);
		// A new normal game allows 2 passing ships before lives are lost.
		assertEquals(2, g.state.passingShipCount);
		pass(g);
		pass(g);
		assertEquals(0, g.state.passingShipCount);
		// The first two passes use up the allowance and cost no life.
		assertEquals(2, g.state.lifeCount);
		pass(g);
		assertEquals(1, g.state.lifeCount);
		// The new life comes with the allowance again.
		assertEquals(2, g.state.passingShipCount);
		assertEquals(PlayerSprite.STATE_EXPLODING, g.player.getState());

		data.allowCrossingShips = true;
		int[] added = {3, 4, 5};
		// With crossing ships allowed, a pass adds ships instead of costing a life: 3, 4 or 5 for
		// difficulty 0, 1 or 2.
		for (int difficulty = 0; difficulty < 3; difficulty++) {
			g.state.difficulty = difficulty;
			g.levels.enemyShipCount = 5;
			pass(g);
			assertEquals(5 + added[difficulty], g.levels.enemyShipCount);
		}
		data.rewardLowerPenalty = 1;
		g.levels.enemyShipCount = 5;
		pass(g);
		// Difficulty is still 2 from the loop, so the penalty is 5, less 1 for the reward: 5 + 5 -
		// 1 = 9.
		assertEquals(5 + 5 - 1, g.levels.enemyShipCount);
		// Never more than the level's length plus 5: 20 on level 1.
		g.levels.enemyShipCount = 19;
		pass(g);
		// At difficulty 2 the penalty would be 19 + 4 = 23, but the count is capped at 20.
		assertEquals(20, g.levels.enemyShipCount);
		assertEquals(1, g.state.lifeCount);
	}

	@Test
	public void reloadTakesTheDelayAndDoubleLoadNeverOverfills() {
		Game g = held();
		PlayState s = g.state;
		long now = System.currentTimeMillis();
		// A full rack with an old reload time: nothing is added, but the clock is still reset to
		// now.
		s.torpedosLoaded = s.torpedoCount;
		s.lastReloadTime = now - 10000;
		call(g.play, "checkForReload");
		assertEquals(3, s.torpedosLoaded);
		assertTrue(s.lastReloadTime >= now);
		s.torpedosLoaded = 0;
		// An empty rack 500 ms before the delay has passed: nothing is loaded.
		s.lastReloadTime = System.currentTimeMillis() - s.reloadDelay + 500;
		call(g.play, "checkForReload");
		assertEquals(0, s.torpedosLoaded);
		s.lastReloadTime = System.currentTimeMillis() - s.reloadDelay - 1;
		call(g.play, "checkForReload");
		// 1 ms past the delay: exactly one torpedo is loaded.
		assertEquals(1, s.torpedosLoaded);
		s.doubleLoad = true;
		s.lastReloadTime = System.currentTimeMillis() - s.reloadDelay - 1;
		call(g.play, "checkForReload");
		// With double load, one reload adds two, from 1 to 3.
		assertEquals(3, s.torpedosLoaded);
		s.torpedosLoaded = 2;
		s.lastReloadTime = System.currentTimeMillis() - s.reloadDelay - 1;
		call(g.play, "checkForReload");
		// With double load, 2 loaded plus two would be 4, but the load is capped at the torpedo
		// count of 3.
		assertEquals(3, s.torpedosLoaded);
	}

	@Test
	public void recordsMustBeBeatenAndTotalsAdd() {
		Game g = held();
		GsGameOver over = SeawaspHost.get(g.player, "gsGameOver");
		Data data = Data.getInstance();
		data.highestScoreGame = 100;
		data.highestLevelGame = 2;
		data.torpedosFiredGame = 10;
		data.rewardPoints = 50;
		g.state.score = 100;
		g.levels.thisLevel = 3;
		g.state.torpedosFired = 9;
		g.state.enemiesShotGame = 7;
		g.state.islandsShotGame = 0;
		// Activating the game-over screen compares this game with the saved records, adds it to
		// the totals and saves the data.
		over.onActivate(null);
		int record = SeawaspHost.get(over, "newRecord");
		// Level and ships beaten; score equalled, torpedos and islands not beaten.
		assertEquals(0x02 | 0x08, record);
		assertEquals(100, data.highestScoreGame);
		assertEquals(3, data.highestLevelGame);
		assertEquals(7, data.shipsShotGame);
		assertEquals(1, data.gamesPlayedEver);
		// Levels finished counts the levels before the one reached: 3 - 1 = 2.
		assertEquals(2, data.levelsFinishedEver);
		assertEquals(100, data.accumulatedScoreEver);
		// The game's score is added to the reward points: 50 + 100 = 150.
		assertEquals(150, data.rewardPoints);
		// Read from the file into a separate Data, which shows the records were saved and not only
		// set in memory.
		assertEquals(3, Ui.read().highestLevelGame);
	}

	@Test
	public void levelWonBonusesNeedAPerfectLevelOrIslands() {
		Game g = held();
		GsWellDone done = SeawaspHost.get(g.play, "gsWellDone");
		Data data = Data.getInstance();
		PlayState s = g.state;
		s.score = 100;
		s.enemiesShotLevel = 10;
		s.islandsShotLevel = 0;
		done.onActivate(null);
		// A perfect level, with no ships passed, no lives lost and no islands, adds 10 to the
		// score and counts as one perfect level.
		assertEquals(110, s.score);
		assertEquals(1, data.levelsFinishedPerfectEver);
		assertTrue(data.finishedLevel1);
		s.shipsPassedLevel = 1;
		s.islandsShotLevel = 2;
		done.onActivate(null);
		// One passed ship spoils the perfect bonus, but each of the 2 islands shot adds 10: 110 +
		// 20 = 130.
		assertEquals(110 + 2 * 10, s.score);
		assertEquals(1, data.levelsFinishedPerfectEver);
		s.shipsPassedLevel = 0;
		s.lifesLostLevel = 1;
		s.islandsShotLevel = 0;
		done.onActivate(null);
		// A lost life with no islands earns nothing, so the score stays at 130.
		assertEquals(130, s.score);
		assertFalse(data.finishedLevel2);
	}

	@Test
	public void theTiltMoverSpeedsUpStopsOnTheTargetAndSkipsStalls() {
		PlayState s = new PlayState();
		PlayerMoverOrientation.setPlayState(s);
		// The range is 50 to 430; player speed comes from the play state that was passed to
		// setPlayState.
		PlayerMoverOrientation mover = new PlayerMoverOrientation(22f, 50, 430);
		PlayerSprite sub = new PlayerSprite(1, 512, 512);
		mover.setPosition(240, 17);
		SeawaspHost.set(PlayerMoverOrientation.class, mover, "xDest", 300f);
		long t = SystemClock.uptimeMillis();
		int last = 240;
		float fastest = 0;
		for (int i = 1; i <= 200; i++) {
			mover.moveSprite(sub, t + 16 * i);
			int x = sub.getRefPixelX();
			// Over 200 steps of 16 ms, x never moves backwards and never goes past the target of
			// 300.
			assertTrue(x >= last && x <= 300);
			fastest = Math.max(fastest, (x - last) / 16f);
			last = x;
		}
		assertEquals(300, last);
		// The fastest step, in pixels per ms, stays within the play state's player speed plus 0.07
		// of slack.
		assertTrue(fastest <= s.playerVelocity + 0.07f);
		// A gap of more than a second moves nothing.
		SeawaspHost.set(PlayerMoverOrientation.class, mover, "xDest", 100f);
		mover.moveSprite(sub, t + 16 * 200 + 1500);
		// A 1500 ms gap since the last move is skipped; the next 16 ms step moves again.
		assertEquals(300, sub.getRefPixelX());
		mover.moveSprite(sub, t + 16 * 200 + 1516);
		assertTrue(sub.getRefPixelX() < 300);
		// The start position is kept inside the range.
		mover.setPosition(5, 17);
		SeawaspHost.set(PlayerMoverOrientation.class, mover, "xDest", 40f);
		mover.moveSprite(sub, SystemClock.uptimeMillis() + 16);
		// A start of 5 and a target of 40 both lie below the range, so the sprite sits at its
		// lower end, 50.
		assertEquals(50, sub.getRefPixelX());
	}

	@Test
	public void torpedoesMoveOnceAWholePixelIsDueAndDelayBoundsRampStepByStep() {
		// At 0.05 px per ms, each 16 ms step here ends one whole pixel higher.
		MoverUpAlpha mover = new MoverUpAlpha(0.05f, 130, 195);
		PlayerSprite torpedo = new PlayerSprite(1, 512, 512);
		long t = torpedo.getLastUpdateTime();
		mover.moveSprite(torpedo, t + 16);
		assertEquals(17, torpedo.getRefPixelY());
		mover.moveSprite(torpedo, t + 32);
		assertEquals(18, torpedo.getRefPixelY());

		RandomDelay delay = new RandomDelay(100, 400, -100, 100);
		// Each call lowers the current maximum by 100, from 400 to 300, 200 and 100, and it stays
		// at 100.
		for (int max : new int[] {300, 200, 100, 100}) {
			delay.randomDelay();
			assertEquals(max, (int) SeawaspHost.get(delay, "thisMaxVal"));
		}
	}

	@Test
	public void aTextureIsBoundAgainAfterAnotherIsCreatedAndShapesKeepTheirPlace() {
		int[] bound = {0};
		int[] ids = {0};
		// The proxy stands in for GL: glGenTextures hands out ids 1, 2 and so on, and
		// glBindTexture records the last id bound.
		GL10 gl = (GL10) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {GL10.class, GL11.class, GL11Ext.class},
				(proxy, method, args) -> {
					if (method.getName().equals("glGenTextures")) ((int[]) args[1])[0] = ++ids[0];
					if (method.getName().equals("glBindTexture")) bound[0] = (Integer) args[1];
					return null;
				});
		Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		Texture2D first = new Texture2D(gl, bitmap);
		first.createSubTextures(32, 32);
		first.render(gl, 0, 0, 0);
		// Creating the second texture binds its own id, so the next render of the first texture
		// has to bind its id again.
		new Texture2D(gl, bitmap);
		first.render(gl, 0, 0, 0);
		assertEquals(first.getTextureId(), bound[0]);

		// With nothing to scroll, the bar stays where the widget is.
		GLScrollBar bar = new GLScrollBar(20, 5, 300, 200, GLScrollBar.MODE_HORIZONTAL);
		bar.setScrollPos(0);
		// With a scroll position of 0, the indicator's first vertex x is the bar's x of 20 plus
		// 0.5.
		assertEquals(20.5f, ((FloatBuffer) SeawaspHost.get(SeawaspHost.get(bar, "indicatorRect"), "vertexBuffer")).get(0), 0f);

		// A 32x16 frame turned by transform 4 or 5 is 32 high: the hit area's top is 32 - 1.
		Sprite2D ship = new Sprite2D(1, 512, 512);
		ship.createSprite(0, 0, 32, 16, 1);
		ship.defineCollisionRectangle(1, 8, 30, 8);
		for (int transform = 4; transform <= 5; transform++) {
			ship.setTransform(transform);
			assertEquals(31, (int) SeawaspHost.get(ship, "colRectY"));
		}
	}
}
