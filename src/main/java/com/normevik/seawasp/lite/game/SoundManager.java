/*
 * Plays short sound effects through a SoundPool and looping music through a single MediaPlayer.
 * The constructor loads ten effects into ids, indexed by the FX constants, and sets a base volume
 * for each. playSoundFx plays an effect unless effects are disabled, and can pan it by screen x.
 * playMusic replaces the player only when a different resource is asked for, and musicFadeOut
 * lowers the volume step by step until it stops. The enable flags are static, so they are shared
 * by all instances.
 */
package com.normevik.seawasp.lite.game;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.normevik.seawasp.lite.R;

public class SoundManager {

  public static final int FX_ENEMYEXPLOSION = 0;
  public static final int FX_EXTRACOLLECTED = 1;
  public static final int FX_FIRETORPEDO = 2;
  public static final int FX_MENUITEMSELECTED = 3;
  public static final int FX_NOTYETLOADED = 4;
  public static final int FX_PLAYEREXPLOSION = 5;
  public static final int FX_RELOADED = 6;
  public static final int FX_SHIPPASSED = 7;
  public static final int FX_TORPEDOEXPLOSION = 8;
  public static final int FX_ISLANDEXPLOSION = 9;
  /**
   * Panning treats x 240 as the centre.
   */
  private static final int SCREENWIDTH = 480;
  /**
   * The volume drop for a sound at either screen edge.
   */
  private static final float MAXVOLUMEDIFF = (80f / 100f);
  private static final float DEFAULTVOLUME = (80f / 100f);
  /**
   * Minimum milliseconds between fade steps.
   */
  private static final long VOLUMEFADEDELAY = 70; // millisecs
  private static boolean musicEnabled = true;
  private static boolean sfxEnabled = true;
  /**
   * Both arrays are indexed by the FX constants, so an id outside 0..9 throws.
   */
  private int[] ids = new int[10];
  private float[] volumes = new float[10];
  private SoundPool pool;
  private Context context;
  private MediaPlayer mp;
  private long lastVolumeFadeTime;
  private float volume;
  /**
   * -1 means no track is held, so the next playMusic call always creates a new player.
   */
  private int lastMusicResourceId = -1;

  public SoundManager(Context actx) {
    context = actx;
    // Up to 12 effects can play at once on the music stream.
    pool = new SoundPool(12, AudioManager.STREAM_MUSIC, 0);
    // load the sounds
    ids[FX_ENEMYEXPLOSION] = pool.load(actx, R.raw.fx_enemyexplosion, 1);
    ids[FX_EXTRACOLLECTED] = pool.load(actx, R.raw.fx_extracollected, 1);
    ids[FX_FIRETORPEDO] = pool.load(actx, R.raw.fx_firetorpedo, 1);
    ids[FX_MENUITEMSELECTED] = pool.load(actx, R.raw.fx_menuitemselected, 1);
    ids[FX_NOTYETLOADED] = pool.load(actx, R.raw.fx_notyetloaded, 1);
    ids[FX_PLAYEREXPLOSION] = pool.load(actx, R.raw.fx_playerexplosion, 1);
    ids[FX_RELOADED] = pool.load(actx, R.raw.fx_reloaded, 1);
    ids[FX_SHIPPASSED] = pool.load(actx, R.raw.fx_shippassed, 1);
    ids[FX_TORPEDOEXPLOSION] = pool.load(actx, R.raw.fx_torpedoexplosion, 1);
    ids[FX_ISLANDEXPLOSION] = pool.load(actx, R.raw.fx_islandexplosion, 1);
    // set the volumes
    volumes[FX_ENEMYEXPLOSION] = DEFAULTVOLUME;
    volumes[FX_EXTRACOLLECTED] = 1f / 4f;
    volumes[FX_FIRETORPEDO] = 1f / 2f;
    volumes[FX_MENUITEMSELECTED] = DEFAULTVOLUME;
    volumes[FX_NOTYETLOADED] = DEFAULTVOLUME;
    volumes[FX_PLAYEREXPLOSION] = DEFAULTVOLUME;
    volumes[FX_RELOADED] = 0.100000024f;
    volumes[FX_SHIPPASSED] = 1f / 2f;
    volumes[FX_TORPEDOEXPLOSION] = DEFAULTVOLUME;
    volumes[FX_ISLANDEXPLOSION] = DEFAULTVOLUME;
  }

  /**
   * The pool is set to null here, so no effect may be played afterwards.
   */
  public final void shutdown() {
    pool.release();
    pool = null;

    if (mp != null) {
      mp.stop();
      mp.release();
      mp = null;
    }
  }

  /**
   * Plays at the base volume on both channels, with priority 1, no loop and normal rate.
   */
  public final void playSoundFx(int FX_ID) {
    if (sfxEnabled) {
      float volume = volumes[FX_ID];
      pool.play(ids[FX_ID], volume, volume, 1, 0, 1f);
    }
  }

  /**
   * Scales sound volume relative to distance from center of screen
   */
  public final void playSoundFx(int FX_ID, int xPos) {
    if (sfxEnabled) {
      // The drop grows with the distance from the centre and reaches MAXVOLUMEDIFF at either
      // edge. Left of the centre the right channel drops; otherwise the left one does. Neither
      // goes below 0.1.
      float diff = MAXVOLUMEDIFF / (SCREENWIDTH / 2) * Math.abs((SCREENWIDTH / 2) - xPos);
      float right = volumes[FX_ID];
      float left = right;
      if (xPos < SCREENWIDTH / 2) {
        right = Math.max(0.1f, right - diff);
      } else {
        left = Math.max(0.1f, left - diff);
      }
      pool.play(ids[FX_ID], left, right, 1, 0, 1f);
    }
  }

  /**
   * Asking again for the current resource does nothing, even if it was stopped. A new track starts
   * at full volume and plays only if music is enabled. Any failure, including a null from create,
   * clears the player so a later call retries.
   */
  public final void playMusic(int resourceId) {
    try {
      if (lastMusicResourceId != resourceId) {
        if (mp != null) {
          mp.stop();
          mp.release();
          mp = null;
        }

        mp = MediaPlayer.create(context, resourceId);
        mp.setLooping(true);
        volume = 1;
        lastMusicResourceId = resourceId;
        if (musicEnabled) {
          mp.start();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      mp = null;
      lastMusicResourceId = -1;
    }

  }

  /**
   * Like playMusic above, but it sets the given volume on both channels and keeps it as the fade
   * starting point.
   */
  public final void playMusic(int resourceId, float avolume) {
    try {
      if (lastMusicResourceId != resourceId) {
        if (mp != null) {
          mp.stop();
          mp.release();
          mp = null;
        }

        mp = MediaPlayer.create(context, resourceId);
        mp.setVolume(avolume, avolume);
        mp.setLooping(true);
        volume = avolume;
        lastMusicResourceId = resourceId;
        if (musicEnabled) {
          mp.start();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      mp = null;
      lastMusicResourceId = -1;
    }
  }

  /**
   * Meant to be called repeatedly: each call more than 70 ms after the last step lowers the volume
   * by 0.05, so a fade from 1.0 takes about 20 steps, at least 1.4 s. Clearing lastMusicResourceId
   * at once makes the same track start afresh if requested.
   */
  public final void musicFadeOut() {
    if (mp != null && musicEnabled) {
      lastMusicResourceId = -1;
      long thisTime = System.currentTimeMillis();
      if ((thisTime - lastVolumeFadeTime) > VOLUMEFADEDELAY) {
        lastVolumeFadeTime = thisTime;
        volume -= (0.05f);
        if (volume <= 0f) {
          mp.stop();
          mp.release();
          mp = null;
        } else {
          mp.setVolume(volume, volume);
        }
      }
    }
  }

  /**
   * The player and lastMusicResourceId are kept, so playMusic with the same resource does nothing
   * afterwards.
   */
  public final void stopMusic() {
    if (mp != null && musicEnabled) {
      mp.stop();
    }
  }

  public final void onPause() {
    if (mp != null && musicEnabled) {
      // pause rather than stop, so onResume can start it again
      mp.pause();
    }
  }

  public final void onResume() {
    if (mp != null && musicEnabled) {
      mp.start();
    }
  }

  public final void onDestroy() {
    pool.release();
    pool = null;
    if (mp != null) {
      mp.stop();
      mp.release();
      mp = null;
    }
  }

  public final boolean isMusicEnabled() {
    return musicEnabled;
  }

  /**
   * Updates the shared flag and starts or pauses the current player at once.
   */
  public final void enableMusic(boolean enabled) {
    setMusicEnabled(enabled);
    if (mp != null) {
      if (enabled) {
        mp.start();
      } else {
        mp.pause();
      }
    }
  }

  private static final void setMusicEnabled(boolean enabled) {
    musicEnabled = enabled;
  }

  public final boolean isSfxEnabled() {
    return sfxEnabled;
  }

  /**
   * Static, so it affects every instance at once.
   */
  public static final void enableSfx(boolean enabled) {
    sfxEnabled = enabled;
  }

}
