package com.normevik.seawasp.lite;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.normevik.seawasp.lite.game.Levels;
import com.normevik.seawasp.lite.game.MoverOneDirection;
import com.normevik.seawasp.lite.game.PlayerSprite;
import com.normevik.seawasp.lite.game.SpriteEnemy;

import java.util.List;

/** Gameplay steps the play tests share: a new game, and shooting a ship. */
final class Game {

	final SeawaspHost d;
	final GsPlay play;
	final PlayState state;
	final Levels levels;
	final PlayerSprite player;

	private Game(SeawaspHost d, GsPlay play) {
		this.d = d;
		this.play = play;
		state = play.getPlayState();
		levels = SeawaspHost.get(play, "levels");
		player = SeawaspHost.get(play, "playerSprite");
	}

	/** Play, a difficulty button, then background 1 on the map. */
	static Game start(SeawaspHost d, String difficulty) {
		newGame(d, difficulty);
		return onMap(d, 1);
	}

	/** From the main menu, Play and a difficulty button: a new game on the map. */
	static GsMap newGame(SeawaspHost d, String difficulty) {
		Ui.open(d, "buttonNewGame");
		Ui.press(d, SeawaspHost.get(d.await(GsDifficulty.class), difficulty));
		return d.await(GsMap.class);
	}

	/** A tap on an open background of the map; the level starts. */
	static Game onMap(SeawaspHost d, int background) {
		GsMap map = d.await(GsMap.class);
		Ui.press(d, SeawaspHost.get(map, "buttonLvl" + background));
		Game g = new Game(d, d.await(GsPlay.class));
		SeawaspHost.sleep(100);
		return g;
	}

	/** No enemy torpedo is fired from now on: the next one waits for ever. */
	void holdEnemyFire() {
		SeawaspHost.set(GsPlay.class, play, "nextEnemyTorpedoRespawnDelay", Integer.MAX_VALUE);
	}

	SpriteEnemy[] lines() {
		return SeawaspHost.get(play, "enemyLines");
	}

	/** Moves every crossing ship to the edge it heads for, so it passes on the next frame. */
	void pushShipsOut() {
		for (SpriteEnemy s : lines()) {
			if (s != null && s.type == SpriteEnemy.TYPE_ENEMY) {
				int w = s.getWidth();
				s.setRefPixelPosition(s.getMoverValue() == 1 ? 480 + w / 2 : -w / 2, s.getRefPixelY());
			}
		}
	}

	/**
	 * Puts the submarine under the way of a crossing ship and fires, one torpedo at a time, until one
	 * is shot. A ship in reach is slowed to 100 ms a pixel, so none reaches an edge while this waits.
	 */
	void shootShip() {
		int shot = state.enemiesShotGame;
		List<?> flying = SeawaspHost.get(play, "playerTorpedosInUse");
		long end = System.currentTimeMillis() + 30000;
		while (state.enemiesShotGame == shot) {
			assertTrue("no ship shot", System.currentTimeMillis() < end);
			SpriteEnemy ship = null;
			for (SpriteEnemy s : lines()) {
				if (s != null && s.type == SpriteEnemy.TYPE_ENEMY && s.getRefPixelX() > 80 && s.getRefPixelX() < 400) {
					((MoverOneDirection) s.getMover()).setValues(s.getMoverValue(), 100, 0, 1);
					ship = s;
				}
			}
			if (ship == null || player.getState() != PlayerSprite.STATE_PLAYING || state.torpedosLoaded == 0 || !flying.isEmpty()) {
				SeawaspHost.sleep(20);
				continue;
			}
			// The torpedo climbs 0.1 px/ms (more with rewards); the ship moves 1 px per velocityX ms.
			Object mover = SeawaspHost.get(ship, "mover");
			int msPerPixel = SeawaspHost.get(mover, "velocityX");
			int direction = SeawaspHost.get(mover, "directionX");
			float climb = (ship.getRefPixelY() - 8 - 22) / (float) SeawaspHost.get(SeawaspHost.get(play, "playerTorpedoMover"), "velY");
			int x = ship.getRefPixelX() + direction * (int) (climb / msPerPixel) - 3;
			player.setRefPixelPosition(Math.max(50, Math.min(430, x)), 17);
			d.key(KeyEvent.KEYCODE_SPACE);
			SeawaspHost.sleep(600);
		}
	}
}
