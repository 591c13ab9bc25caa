/*
 * The player's ship sprite, which moves sideways on input, fires torpedoes from a shared pool and
 * cycles through playing, exploding and invulnerable states. processInput either hands movement to
 * the static orientation mover (sensor control) or applies an accelerating key-driven move, then
 * checks torpedoes out and updates PlayState counters. A hit in handleCollisionDetection calls
 * loseOneLife, which switches to exploding. updateSprite then plays the explosion and either sets
 * the game-over state on the GameLoop or calls onNewLife, which starts a blinking invulnerable
 * phase. setData, setGameState and setOrientationMover must all be called before input, collisions
 * or a new life are handled, because those references are used there without null checks.
 */
package com.normevik.seawasp.lite.game;

import com.normevik.seawasp.lite.Data;
import com.normevik.seawasp.lite.GsGameOver;
import com.normevik.seawasp.lite.PlayState;
import com.normevik.seawasp.lite.gameengine.GameInput;
import com.normevik.seawasp.lite.gameengine.GameLoop;
import com.normevik.seawasp.lite.gameengine.GameState;
import com.normevik.seawasp.lite.gameengine.SpriteBase;
import com.normevik.seawasp.lite.gameengine.SpritePool;
import com.normevik.seawasp.lite.gfxengine.Renderable;

import java.util.ArrayList;

public class PlayerSprite extends SpriteBase implements GameInput {

  /**
   * Keyboard movement clamps the reference pixel's x to 50..430.
   */
  private static final int MINPLRPOS = 50;
  private static final int MAXPLRPOS = 430;
  private static final int ALPHADELAY = 700;
  /**
   * The blink changes alpha by 58 units per elapsed millisecond, and MINALPHA is its faded end.
   */
  private static final int ALPHAPERMS = 58;
  private static final int MINALPHA = 0x6000;
  private static final long NOTYETLOADEDDELAY = 500; // ms
  public static final int STATE_PLAYING = 0;
  public static final int STATE_EXPLODING = 2;
  public static final int STATE_INVULNERABLE = 4;
  /**
   * Fixed y of the reference pixel; every position set in this class uses it.
   */
  private int YPOS = 17;
  private int state;
  /**
   * alphaStep counts the bound clamps left before the blink ends, and alphaDirection is -1 while
   * fading and +1 while brightening.
   */
  private int alphaStep;
  private int alphaDirection = -1;
  private long lastAlphaTime;
  // for new input system
  private long lastNotYetLoadedSoundTime;
  /**
   * Speed in pixels per millisecond. It grows with the time a direction is held, is capped at
   * playState.playerVelocity, and drops to 0 when no direction bit is set.
   */
  private float thisVelocity;
  /**
   * Copied from Data in onNewLife, so a control change takes effect at the start of a life.
   */
  private int enabledControls;
  private GameLoop gameLoop;
  private GameState gsGameOver;
  private PlayState playState;
  private SoundManager soundManager;
  private SpritePool<SpriteTorpedo> playerTorpedosPool;
  private ArrayList<SpriteTorpedo> playerTorpedosInUse;
  private SpriteBonus bonusSprites;
  /**
   * Static, so it is shared by every instance.
   */
  private static PlayerMoverOrientation orientationMover;
  // small ship
  private boolean smallShipEnabled = false;
  private int smallSubTexId;
  private int SMALLWIDTH = 63;
  // death anim
  private SpriteExplosion playerExplosion;

  /**
   * Builds the 78 by 32 ship frame with its reference pixel at the centre. The collision rectangle
   * is given offset (2, 16) and size width-4 by height-16, which is 74 by 16 for this frame.
   */
  public PlayerSprite(int textureId, int textureWidth, int textureHeight) {
    super(textureId, textureWidth, textureHeight);
    // the regular player ship
    createSprite(288, 80, 78, 32, 1);
    defineReferencePixel(getWidth() / 2, getHeight() / 2);
    defineCollisionRectangle(2, 16, width - 4, height - 16);
    setRefPixelPosition(160, YPOS);
    state = STATE_PLAYING;
    // the small player ship
    smallSubTexId = createSubTextures(368, 80, SMALLWIDTH, 32, 1);
    // explosion shown when the player is hit
    playerExplosion = new SpriteExplosion(textureId, textureWidth, textureHeight, /*delay=*/50, SpriteExplosion.TYPE_UNSPECIFIED);
    // Thirteen 48 by 48 explosion frames, each shown for a delay of 50, with the reference pixel
    // at their centre.
    playerExplosion.createSprite(48, 416, 48, 48, 13);
    playerExplosion.defineReferencePixel(24, 24);
  }

  /**
   * Switches to the 63-pixel-wide frame and re-centres the reference pixel and hit area on it. The
   * ship is then put back at x 160. Later calls change nothing.
   */
  public void enableSmallShip() {
    if (!smallShipEnabled) {
      smallShipEnabled = true;
      frameSequence[currentFrameIdx] = smallSubTexId;
      width = SMALLWIDTH;
      defineReferencePixel(getWidth() / 2, getHeight() / 2);
      defineCollisionRectangle(2, 16, width - 4, height - 16);
      setRefPixelPosition(160, YPOS);
    }
  }

  /**
   * The caller owns the pool and the in-use list; each torpedo checked out here is appended to
   * that list. The bonuses are used only to clear extras when a life is lost.
   */
  public final void setData(PlayState pstate,
                            SpritePool<SpriteTorpedo> plrTorpedoPool,
                            ArrayList<SpriteTorpedo> plrTorpedosInUse,
                            SpriteBonus bonuses) {
    playState = pstate;
    playerTorpedosPool = plrTorpedoPool;
    this.playerTorpedosInUse = plrTorpedosInUse;
    this.bonusSprites = bonuses;
  }

  /**
   * gameLoop and gsGameOver are used only when the last life's explosion ends, while soundManager
   * is used by every effect.
   */
  public final void setGameState(GameLoop gloop, GsGameOver gsGOver, SoundManager soundM) {
    gameLoop = gloop;
    gsGameOver = gsGOver;
    soundManager = soundM;
  }

  public final void processInput(int input) {
    long thisTime = System.currentTimeMillis();
    if (state == STATE_EXPLODING) {
      // update the time, but do nothing else
      playState.lastMovementTime = thisTime;
    } else {
      // Sensor controls hand movement to the static orientationMover, which must be set through
      // setOrientationMover first. lastMovementTime is not touched in that branch.
      if (Data.CTRL_SENSOR == enabledControls) {
        orientationMover.moveSprite(this, thisTime);
      } else {
        // Milliseconds since the last movement update; this drives both acceleration and distance.
        long timeDelta = thisTime - playState.lastMovementTime;
        // 1 sec
        if (timeDelta < 0 || timeDelta > 1000) {
          playState.lastMovementTime = thisTime;
          return;
        }
        // A held left or right key moves the ship. The direction comes from playState.inputState:
        // left lowers x, right raises x.
        if ((input & INPUT_LR) != 0) {
          // Example: at a speed of 0.5 px/ms and 20 ms elapsed, the ship moves (int)(20*0.5) = 10
          // px, so from x 55 moving left it stops at max(50, 45) = 50. The int cast drops
          // fractions, so a tiny speed times a short delta moves 0 px.
          thisVelocity += timeDelta * PlayState.ACCELERATION;
          if (thisVelocity > playState.playerVelocity) {
            thisVelocity = playState.playerVelocity;
          }
          int newPositionX = (int) (timeDelta * thisVelocity);
          int newX = getRefPixelX();
          // If inputState matches neither direction exactly, x stays put while the speed still
          // builds.
          if ((playState.inputState & INPUT_LR) == INPUT_LEFT) {
            newX = Math.max(MINPLRPOS, newX - newPositionX);
          } else if ((playState.inputState & INPUT_LR) == INPUT_RIGHT) {
            newX = Math.min(MAXPLRPOS, newX + newPositionX);
          }
          setRefPixelPosition(newX, YPOS);
        } else {
          thisVelocity = 0;
        }
        playState.lastMovementTime = thisTime;
      }
      // fire a torpedo
      if ((input & INPUT_FIRE) != 0
          && Math.abs(thisTime - playState.lastFireTime) > playState.fireDelay) {
        // A shot needs the fire bit and more than fireDelay ms since the last shot.
        if (playState.torpedosLoaded >= 1) {
          // Resetting this on each shot keeps the not-loaded sound from playing within 500 ms of a
          // shot.
          lastNotYetLoadedSoundTime = System.currentTimeMillis();
          soundManager.playSoundFx(SoundManager.FX_FIRETORPEDO, this.getRefPixelX());
          // The fire sound has already played here. A double shot places torpedoes at x-7 and x+13
          // at y 22. Each one is added only if the pool yields it, but the counters and
          // lastFireTime change once even if neither could be had.
          if (playState.doubleShotCount > 0) {
            SpriteTorpedo newTorpedo = playerTorpedosPool.checkSpriteOut();
            if (newTorpedo != null) {
              newTorpedo.setRefPixelPosition(getRefPixelX() - 7, 22);
              playerTorpedosInUse.add(newTorpedo);
              playState.torpedosFired++;
            }

            newTorpedo = playerTorpedosPool.checkSpriteOut();
            if (newTorpedo != null) {
              newTorpedo.setRefPixelPosition(getRefPixelX() + 13, 22);
              playerTorpedosInUse.add(newTorpedo);
              playState.torpedosFired++;
            }
            playState.doubleShotCount--;
            playState.torpedosLoaded--;
            playState.lastFireTime = thisTime;
          } else {
            // With a single shot, the counters and lastFireTime change only when a torpedo was
            // obtained, so an empty pool leaves the shot available on the next call.
            SpriteTorpedo newTorpedo = playerTorpedosPool.checkSpriteOut();
            if (newTorpedo != null) {
              newTorpedo.setRefPixelPosition(getRefPixelX() + 3, 22);
              playerTorpedosInUse.add(newTorpedo);
              playState.torpedosFired++;
              playState.torpedosLoaded--;
              playState.lastFireTime = thisTime;
            }
          }
        } else {
          // Rate-limits the not-loaded sound to one per 500 ms while fire is held.
          if ((thisTime - lastNotYetLoadedSoundTime) > NOTYETLOADEDDELAY) {
            soundManager.playSoundFx(SoundManager.FX_NOTYETLOADED, this.getRefPixelX());
            lastNotYetLoadedSoundTime = System.currentTimeMillis();
          }
        }
      }
    }
  }

  /**
   * Handles collision detection with enemy torpedo
   *
   * @param collisionSprite
   * The torpedo sprite to test
   * @return True if a collision was detected (and the player was therefore
   * hit), else false
   */
  public final boolean handleCollisionDetection(SpriteTorpedo collisionSprite) {
    // als playerstate==playing en er een collision was, dan is de player geraakt
    if (state == STATE_PLAYING) {
      if (this.collidesWith(collisionSprite, true)) {
        loseOneLife();
        return true;
      }
    }
    // als playerstate==invulnerable en er een collision was, dan actie!
    else if (STATE_INVULNERABLE == state) {
      // A hit is reported without losing a life, and while exploding no hit is ever reported.
      return this.collidesWith(collisionSprite, true);
    }
    return false;
  }

  /**
   * Called from updateSprite when the explosion ends. The ship is placed at x 240 and the
   * orientation mover is synced to the same point. The blink starts faded and brightening, and it
   * ends after five clamps.
   */
  public final void onNewLife() {
    playerExplosion.reset();
    state = STATE_INVULNERABLE;
    setRefPixelPosition(240, YPOS);
    orientationMover.setPosition(240, YPOS);
    colA = MINALPHA;
    alphaDirection = 1;
    alphaStep = 5;
    lastAlphaTime = System.currentTimeMillis();
    thisVelocity = 0;
    enabledControls = Data.getInstance().enabledControls;
  }

  /**
   * lifeCount is decremented first, so losing the last life takes it from 0 to -1.
   * playState.onNewLife and resetExtras are then skipped, and updateSprite switches to game over
   * when the explosion ends.
   */
  public final void loseOneLife() {
    playState.lifeCount--;
    playState.lifesLostLevel++;
    soundManager.playSoundFx(SoundManager.FX_PLAYEREXPLOSION, this.getRefPixelX());
    playerExplosion.reset();
    // The explosion is centred on the ship's current reference pixel.
    playerExplosion.setRefPixelPosition(getRefPixelX(), getRefPixelY());
    state = STATE_EXPLODING;

    if (playState.lifeCount >= 0) {
      playState.onNewLife();
      // Also clear any extras left over from previous life.
      bonusSprites.resetExtras();
    }
  }

  @Override
  public final void updateSprite(long t) {
    if (STATE_EXPLODING == state) {
      playerExplosion.updateSprite(t);
      if (playerExplosion.shouldSpriteBeRemoved()) {
        if (playState.lifeCount < 0) {
          gameLoop.setGameState(gsGameOver);
        } else {
          onNewLife();
        }
      }
    } else if (STATE_INVULNERABLE == state) {
      // Example: a 16 ms frame gives 16*58 = 928 alpha units. Math.abs tolerates a clock that
      // steps back, and lastAlphaTime moves only when some change was applied.
      long alphachange = Math.abs(t - lastAlphaTime) * ALPHAPERMS;
      if (alphachange > 0) {
        lastAlphaTime = t;
      }
      if (alphaDirection == -1) {
        colA -= alphachange;
        if (colA < MINALPHA) {
          colA = MINALPHA;
          alphaDirection = 1;
          alphaStep--;
        }
      } else {
        colA += alphachange;
        if (colA > OPAQUE) {
          colA = OPAQUE;
          alphaDirection = -1;
          alphaStep--;
        }
      }
      // After the fifth clamp the ship becomes hittable and fully opaque, even if that clamp was
      // at the faded end.
      if (alphaStep == 0) {
        state = STATE_PLAYING;
        colA = OPAQUE;
      }
    }
  }

  @Override
  public final void addToRenderQ() {
    // While exploding, only the explosion is drawn and the ship is hidden; otherwise colA carries
    // the blink into the draw.
    if (STATE_EXPLODING == state) {
      playerExplosion.addToRenderQ();
    } else {
      Renderable.renderQ.addToRenderQ(this, x, y, colR, colG, colB, colA, frameSequence[currentFrameIdx]);
    }
  }

  @Override
  public final boolean shouldSpriteBeRemoved() {
    return false;
  }

  @Override
  public final PlayerSprite createCopy() {
    return null;
  }

  public final int getState() {
    return state;
  }

  /**
   * The mover is static, so it applies to every PlayerSprite. It must be set before sensor input
   * or onNewLife, both of which use it.
   */
  public static void setOrientationMover(
      PlayerMoverOrientation orientationMoverSet) {
    orientationMover = orientationMoverSet;
  }
}
