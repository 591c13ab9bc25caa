/*
 * Checks the sound manager's music and effects through Robolectric's media player and sound pool
 * shadows. Music is followed from screen to screen: main menu, map, game, its release when a level
 * is won, and a player that is loaded but silent once music is switched off in the options.
 * Effects are checked for left and right volume by x position, and for silence while effects are
 * off.
 */
package com.normevik.seawasp.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.KeyEvent;

import com.normevik.seawasp.lite.game.SoundManager;
import com.normevik.seawasp.lite.gfxwidgets.GLCheckbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/** Job 17: effects panned by x, music per screen, faded at a level's end, the switches obeyed. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	/**
	 * Reads the private id of the last music track requested, which tells which screen's music was
	 * chosen.
	 */
	private static int track(SoundManager sound) {
		return SeawaspHost.get(sound, "lastMusicResourceId");
	}

	/**
	 * The current MediaPlayer; it becomes null once the music has been released.
	 */
	private static MediaPlayer music(SoundManager sound) {
		return SeawaspHost.get(sound, "mp");
	}

	@Test
	public void musicFollowsTheScreenAndFadesWhenALevelEnds() {
		Data data = Ui.saved();
		data.enableMusic = true;
		data.save();
		SeawaspHost d = SeawaspHost.start();
		SoundManager sound = d.loop.getSoundManager();
		assertEquals(R.raw.mainmenu, track(sound));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music(sound)).getState());
		Game.newGame(d, "buttonNormal");
		assertEquals(R.raw.map, track(sound));
		// The map's music plays at a left volume of 0.25.
		assertEquals(0.25f, shadowOf(music(sound)).getLeftVolume(), 0.001f);
		Game g = Game.onMap(d, 1);
		assertEquals(R.raw.game, track(sound));
		// With no enemy ships left, the level is won and the well-done screen follows.
		g.levels.enemyShipCount = 0;
		d.await(GsWellDone.class);
		SeawaspHost.waitFor(() -> music(sound) == null);

		// Music off: the menu's track is loaded but stays silent.
		SeawaspHost.sleep(800);
		d.tap(240, 160);
		d.await(GsMap.class);
		d.key(KeyEvent.KEYCODE_BACK);
		d.await(GsMainMenu.class);
		Ui.open(d, "buttonOptions");
		Ui.press(d, SeawaspHost.<GLCheckbox>get(d.await(GsOptions.class), "checkboxMusic"));
		assertFalse(sound.isMusicEnabled());
		d.key(KeyEvent.KEYCODE_BACK);
		d.await(GsMainMenu.class);
		SeawaspHost.waitFor(() -> music(sound) != null);
		assertFalse(music(sound).isPlaying());
		d.close();
	}

	@Test
	public void effectsArePannedByXAndSilentWhenSwitchedOff() {
		SeawaspHost d = SeawaspHost.start();
		SoundManager sound = d.loop.getSoundManager();
		ShadowSoundPool pool = shadowOf((SoundPool) SeawaspHost.get(sound, "pool"));
		sound.playSoundFx(SoundManager.FX_FIRETORPEDO, 0);
		sound.playSoundFx(SoundManager.FX_FIRETORPEDO, 240);
		sound.playSoundFx(SoundManager.FX_FIRETORPEDO, 330);
		java.util.List<ShadowSoundPool.Playback> played = pool.getResourcePlaybacks(R.raw.fx_firetorpedo);
		assertEquals(3, played.size());
		// Louder on the side the sound comes from.
		assertEquals(0.5f, played.get(0).leftVolume, 0.001f);
		assertEquals(0.1f, played.get(0).rightVolume, 0.001f);
		assertEquals(0.5f, played.get(1).leftVolume, 0.001f);
		assertEquals(0.5f, played.get(1).rightVolume, 0.001f);
		assertEquals(0.2f, played.get(2).leftVolume, 0.001f);
		assertEquals(0.5f, played.get(2).rightVolume, 0.001f);
		// With effects off, neither the panned call nor the unpanned menu call reaches the pool.
		SoundManager.enableSfx(false);
		sound.playSoundFx(SoundManager.FX_FIRETORPEDO, 240);
		sound.playSoundFx(SoundManager.FX_MENUITEMSELECTED);
		assertEquals(3, pool.getResourcePlaybacks(R.raw.fx_firetorpedo).size());
		assertTrue(pool.getResourcePlaybacks(R.raw.fx_menuitemselected).isEmpty());
		// The effects switch is static, so it is turned back on before the host is closed.
		SoundManager.enableSfx(true);
		d.close();
	}
}
