/*
 * Buys upgrades on the rewards screen by tapping their buttons and checks the points spent, the
 * per-item limit, the lite version's overall cap and that purchases survive a restart. A second
 * test checks that a balance below a price buys nothing and leaves the button off.
 */
package com.normevik.seawasp.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;

import com.normevik.seawasp.lite.gfxwidgets.GLRewardWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

	/**
	 * Waits 300 ms before each press, so that the press falls outside the 250 ms in which a
	 * repeated tap is ignored.
	 */
	private static void upgrade(SeawaspHost d, GLRewardWidget widget) {
		SeawaspHost.sleep(300);
		Ui.press(d, widget.getButton());
	}

	@Test
	public void upgradesAreBoughtUpToTheLiteCapAndSaved() {
		Data data = Ui.saved();
		data.rewardPoints = 11000;
		data.save();
		SeawaspHost d = SeawaspHost.start();
		Ui.open(d, "buttonRewards");
		GsRewards rewards = d.await(GsRewards.class);
		data = Data.getInstance();
		GLRewardWidget velocity = SeawaspHost.get(rewards, "rewardPlayerVelocity");
		GLRewardWidget torpedo = SeawaspHost.get(rewards, "rewardAddTorpedo");
		Ui.scrollTo(d, velocity.getButton());

		upgrade(d, velocity);
		// The first velocity upgrade takes the balance from 11000 to 10000, so it costs 1000.
		assertEquals(1, data.rewardPlayerVelocity);
		assertEquals(10000, data.rewardPoints);
		// A second tap within 250 ms buys nothing.
		d.tap(velocity.getButton().x + 10, velocity.getButton().y + 10);
		assertEquals(1, data.rewardPlayerVelocity);
		upgrade(d, velocity);
		upgrade(d, velocity);
		// Three velocity upgrades cost 6000 in all: 11000 down to 5000.
		assertEquals(3, data.rewardPlayerVelocity);
		assertEquals(5000, data.rewardPoints);
		// A fresh frame is drawn so that the widget shows its sold-out face before its price is
		// read.
		d.frame();
		// Sold out: the last face costs nothing and its button is off.
		assertEquals(0, velocity.getPrice());
		upgrade(d, velocity);
		assertEquals(5000, data.rewardPoints);

		// The lite version sells three in all; the hint then asks to upgrade.
		Ui.scrollTo(d, torpedo.getButton());
		// Each drag moves a finger from y 260 down to y 60, with y counted up from the bottom, to
		// bring the torpedo row into reach.
		d.drag(240, 260, 60);
		d.drag(240, 260, 60);
		d.drag(240, 260, 60);
		d.drag(240, 260, 60);
		upgrade(d, torpedo);
		// With three upgrades already bought, the lite cap blocks this one: the count stays 0 and
		// the balance stays 5000.
		assertEquals(0, data.rewardAddTorpedo);
		assertEquals(5000, data.rewardPoints);
		// Both fields hold label ids, so equality means the second hint line now shows the upgrade
		// request.
		assertEquals((int) SeawaspHost.get(rewards, "labelWantMoreRewards"), (int) SeawaspHost.get(rewards, "labelSecondLine"));

		d.key(KeyEvent.KEYCODE_BACK);
		d.await(GsMainMenu.class);
		d.close();
		// A new start reads the saved file, so these asserts prove the purchases were written to
		// it.
		d = SeawaspHost.start();
		assertEquals(3, Data.getInstance().rewardPlayerVelocity);
		assertEquals(5000, Data.getInstance().rewardPoints);
		d.close();
	}

	@Test
	public void tooFewPointsBuyNothing() {
		Data data = Ui.saved();
		data.rewardPoints = 4999;
		data.save();
		SeawaspHost d = SeawaspHost.start();
		Ui.open(d, "buttonRewards");
		GsRewards rewards = d.await(GsRewards.class);
		GLRewardWidget torpedo = SeawaspHost.get(rewards, "rewardAddTorpedo");
		upgrade(d, torpedo);
		assertEquals(0, Data.getInstance().rewardAddTorpedo);
		assertEquals(4999, Data.getInstance().rewardPoints);
		// The button's private enabled flag is read directly, which shows the button is off rather
		// than merely not acting on the tap.
		assertFalse(SeawaspHost.<Boolean>get(torpedo.getButton(), "enabled"));
		d.close();
	}
}
