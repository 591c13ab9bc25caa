/*
 * Saves a set of bought rewards, starts the app as if anew so they are read back from the saved
 * data, and checks what a fresh normal game begins with. Each reward field set here shows up in
 * one starting value: torpedos, lives, player width, passing-ship allowance, reload delay, player
 * speed and torpedo speed.
 */
package com.normevik.seawasp.lite;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 11 in play: bought rewards change a new game. */
@RunWith(RobolectricTestRunner.class)
public class RewardsInPlayTest {

	@Test
	public void boughtRewardsChangeANewGame() {
		Data data = Ui.saved();
		data.rewardAddTorpedo = 1;
		data.rewardAddLife = 1;
		data.rewardSmallerPlayer = 1;
		data.rewardAddEnemy = 1;
		data.rewardPlayerReload = 3;
		data.rewardPlayerVelocity = 2;
		data.rewardPlayerTorpedoVelocity = 1;
		data.save();
		// The start comes after save(), so the game reads the rewards from the saved data rather
		// than from this object.
		SeawaspHost d = SeawaspHost.start();
		Game g = Game.start(d, "buttonNormal");
		assertEquals(4, g.state.torpedoCount);
		assertEquals(4, g.state.torpedosLoaded);
		assertEquals(3, g.state.lifeCount);
		assertEquals(63, g.player.getWidth());
		assertEquals(3, g.state.passingShipCount);
		assertEquals(1250, g.state.reloadDelay);
		assertEquals(0.19f, g.state.playerVelocity, 0.0001f);
		// The torpedo speed is not kept in the play state; it is the velY of the play screen's
		// torpedo mover, read by reflection.
		assertEquals(0.109f, (float) SeawaspHost.get(SeawaspHost.get(g.play, "playerTorpedoMover"), "velY"), 0.0001f);
		d.close();
	}
}
