/*
 * Runs the play screen of a torpedo-shooting game. Each frame, updateScene merges dpad and key
 * input and moves the player's torpedoes, testing them against a bonus sprite and seven horizontal
 * lines of ships and islands. It spawns ships and enemy torpedoes on timers and queues every
 * sprite, wave and status icon into the shared Renderable.renderQ. initialize must run first to
 * build the texture, templates and pools, then setGameStates, which uses levels and playerSprite,
 * and onNewLevel resets pools, lines, timers and islands before each level. Sprites come from
 * SpritePool instances and go back with checkSpriteIn, while the ArrayLists and enemyLines hold
 * those in play. PlayState, shared with the sprites, carries score, lives, reload and reward
 * values; Data supplies the stored options.
 */
package com.normevik.seawasp.lite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.normevik.seawasp.lite.game.IsBehindIsland;
import com.normevik.seawasp.lite.game.Levels;
import com.normevik.seawasp.lite.game.MoverOneDirection;
import com.normevik.seawasp.lite.game.MoverUpAlpha;
import com.normevik.seawasp.lite.game.PlayerMoverOrientation;
import com.normevik.seawasp.lite.game.PlayerSprite;
import com.normevik.seawasp.lite.game.SoundManager;
import com.normevik.seawasp.lite.game.SpriteBonus;
import com.normevik.seawasp.lite.game.SpriteEnemy;
import com.normevik.seawasp.lite.game.SpriteExplosion;
import com.normevik.seawasp.lite.game.SpriteTorpedo;
import com.normevik.seawasp.lite.gameengine.GameInput;
import com.normevik.seawasp.lite.gameengine.GameLoop;
import com.normevik.seawasp.lite.gameengine.GameState;
import com.normevik.seawasp.lite.gameengine.Mover;
import com.normevik.seawasp.lite.gameengine.SpriteBase;
import com.normevik.seawasp.lite.gameengine.SpritePool;
import com.normevik.seawasp.lite.gfxengine.NumericSprite;
import com.normevik.seawasp.lite.gfxengine.Renderable;
import com.normevik.seawasp.lite.gfxengine.Texture2D;
import com.normevik.seawasp.lite.gfxwidgets.DPad;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Serves as the IsBehindIsland handed to SpriteBonus and used by spawnNewEnemyTorpedo, and as the
 * GameInput target for the key and touch handlers below.
 */
public class GsPlay extends GameState implements IsBehindIsland, GameInput {

	/**
	 * Shared by every instance and seeded from the clock, so island choice and placement, ship
	 * spawn timing and torpedo delays vary from run to run.
	 */
	private static Random rand = new Random(System.currentTimeMillis());

	/**
	 * Capacity of the torpedo and explosion pools and the starting capacity of the in-use lists.
	 */
	private static final int POOLSIZE = 16;

	/**
	 * Number of ship templates added to enemyShipsPool in initialize, and the upper cap on the
	 * argument passed to checkRandomSpriteOut.
	 */
	private static final int MAXSHIPTYPES = 10;

	/**
	 * Passed as pTopLine to drawEnemyShipsAndWaves and used directly by drawBackground; the first
	 * wave lands at (int)(200 - 10.5) - 4 = 185.
	 */
	private static final int YTOPLINE = 200;

	private static final int YBOTTOMLINE = 32;

	/**
	 * Vertical step between neighbouring enemy lines; it equals 2 * HEIGHTPERELEMENT, so the wave
	 * loops place one wave per line.
	 */
	private static final int LINEHEIGHT = 21;

	private static final int MAXENEMYLINES = 7;

	/**
	 * Horizontal step between repeated life or ship icons in drawIcons.
	 */
	private static final int ICONWIDTH = 23;

	/**
	 * Up to this many lives or passing ships are shown as separate icons; above it drawIcons shows
	 * one icon plus a number.
	 */
	private static final int ICONCNT = 3;

	private static final int ICONSPACE = 2;

	private static final int ICONSIZE = 21;

	/**
	 * Height of one torpedo slot icon; ReloadIndicator stacks the slots with this step.
	 */
	private static final int TORPEDOICONHEIGHT = 13;

	private static final int X_LIFEICON = 3;

	private static final int X_SHIPICON = 79;

	private static final int X_FIRSTEXTRAICON = 160;

	private static final int X_SHIPCOUNTICON = 380;
	
	/**
	 * 380 + 21 + 2 = 403, the x where the remaining enemy ship count is drawn right of its icon.
	 */
	private static final int X_SHIPCOUNTNB = X_SHIPCOUNTICON + ICONSIZE + 2;
	
	private static final int X_SCORE = 310;
	
	/**
	 * Row of the status icons, 24 px below Config.DESIRED_HEIGHT.
	 */
	private static final int Y_ICONPOS = Config.DESIRED_HEIGHT - ICONSIZE - 3;

	/**
	 * Placement codes for assignIsland; LEFT is also passed as the direction argument of the enemy
	 * torpedo mover.
	 */
	private static final int CENTER = 0;

	private static final int LEFT = -1;
	
	private static final int RIGHT = 1;
	
	/**
	 * Starting value of the enemy torpedo mover's velocity argument before onNewLevel applies
	 * reward, level and difficulty.
	 */
	public static final int DEFAULTENEMYTORPEDOVELOCITY = 28;
	
	/**
	 * Used with Math.max in onNewLevel, so it acts as the floor of the computed enemy torpedo
	 * value.
	 */
	public static final int MAXENEMYTORPEDOVELOCITY = 9;

	/**
	 * Half of LINEHEIGHT; the wave loops subtract it twice per line, once before and once after
	 * drawing a wave.
	 */
	private static final float HEIGHTPERELEMENT = 10.5f;

	/**
	 * Shifts waves and bonus positions by 4 px, and is also subtracted inside getShipYPosition.
	 */
	private static final int WAVEOFFSET = 4;

	/**
	 * Width of one wave subtexture and the period at which waveMovement wraps and drawWave repeats
	 * its tiles.
	 */
	private static final int WAVEWIDTH = 256;

	/**
	 * Highest wave alpha; waves start at FIRSTWAVEALPHAOFFSET and rise by WAVEALPHASTEP per line:
	 * 0x4000, 0x5000, 0x6000, 0x7000, then 0x8000 for the rest.
	 */
	private static final int WAVEALPHA = 0x8000;

	private static final int WAVEALPHASTEP = WAVEALPHA / 8;

	private static final int FIRSTWAVEALPHAOFFSET = WAVEALPHA / 2;

	/**
	 * Starting x offsets of the waves; index 0 is the first wave and index i + 1 the wave drawn
	 * after line i.
	 */
	private static final int[] WAVEOFFSETS = {	
		-100, -200, 0, -125, -25, -175, -75, -150, -50};

	/**
	 * Milliseconds per pixel of wave scrolling in drawEnemyShipsAndWaves.
	 */
	private static final int WAVEDELAY = 40;
	
	/**
	 * Limit on non-null entries of enemyLines, so islands count against it as well as ships.
	 */
	private static final int MAXVISIBLESHIPS = 4;

	/**
	 * Singleton holding options and reward levels that this class reads but does not change.
	 */
	private Data gameData;
	
	private SoundManager soundManager;

	private Levels levels;

	private GsWellDone gsWellDone;
	
	private GsMainMenu gsMainMenu;
	
	private Texture2D icons;
	
	private PlayerSprite playerSprite;

	private DPad dPad;

	private SpritePool<SpriteTorpedo> playerTorpedoPool;

	private MoverUpAlpha playerTorpedoMover;

	/**
	 * Player torpedoes in flight; handed to PlayerSprite through setData, while
	 * processPlayerTorpedos removes finished ones and returns them to playerTorpedoPool.
	 */
	private ArrayList<SpriteTorpedo> playerTorpedosInUse = new ArrayList<SpriteTorpedo>(POOLSIZE);

	private MoverOneDirection enemyTorpedoMover;

	/**
	 * One slot per line, index 0 to 6, holding a ship, an island or null; index 6 has the largest
	 * y from getShipYPosition.
	 */
	private SpriteEnemy[] enemyLines;

	/**
	 * Enemy torpedoes in flight, each checked out of enemyTorpedosPool and returned when removed.
	 */
	private ArrayList<SpriteTorpedo> enemyTorpedos;

	private SpritePool<SpriteTorpedo> enemyTorpedosPool;

	/**
	 * Fixed island sprites for one time-of-day set; assignIsland picks an array by timeOfTheDay %
	 * 9 and repositions its sprites, which are never pooled.
	 */
	private SpriteEnemy[] islandsLvl1;
	
	private SpriteEnemy[] islandsLvl2;
	
	private SpriteEnemy[] islandsLvl3;
	
	private SpriteEnemy[] islandsLvl4;
	
	private SpriteEnemy[] islandsLvl5;
	
	private SpriteEnemy[] islandsLvl6;
	
	private SpriteEnemy[] islandsLvl7;
	
	private SpriteEnemy[] islandsLvl8;
	
	private SpriteEnemy[] islandsLvl9;
	
	private SpritePool<SpriteEnemy> enemyShipsPool;

	private SpritePool<SpriteExplosion> torpedoExplosionPool;

	private SpritePool<SpriteExplosion> enemyExplosionPool;
	
	/**
	 * Both explosion kinds in play; handleExplosions returns each one to the pool that matches its
	 * type.
	 */
	private ArrayList<SpriteExplosion> explosionsInUse = new ArrayList<SpriteExplosion>(2 * POOLSIZE);
	
	private ReloadIndicator reloadIndicator = new ReloadIndicator();
	
	private int waveIcon;
	
	/**
	 * Three wave subtextures; onNewLevel copies waveIcons[timeOfTheDay % 3] into waveIcon.
	 */
	private int[] waveIcons;
	
	private int aliveIcon;
	
	private int shipIcon;
	
	private int playerVelocityIcon;

	private int reloadTimeIcon;

	private int doubleLoadIcon;

	private int armorpiercingTorpedoIcon;

	private int doubleShotIcon;
	
	private int torpedoVelocityIcon;
	
	private int enemyCountIcon;
	
	private int loadedTorpedoIcon;
	
	private int emptyTorpedoIcon;
	
	private SpriteBonus bonusSprites;
	
	/**
	 * Respawn timers: a ship or enemy torpedo may spawn once the time since the last spawn reaches
	 * the matching delay.
	 */
	private long lastEnemyShipRespawnTime;

	private long lastEnemyTorpedoRespawnTime;

	private int nextEnemyShipRespawnDelay;

	private int nextEnemyTorpedoRespawnDelay;
	
	/**
	 * Wave scroll in pixels, advanced only by drawEnemyShipsAndWaves and reset by onNewLevel.
	 */
	private int waveMovement = 0;
	
	private long lastWaveTime = System.currentTimeMillis();
	
	private int viewWidth;

	private int viewHeight;
	
	/**
	 * Island index picked by the last random assignIsland call; the next non-random call takes the
	 * following index.
	 */
	private int lastRandomIsland = 0;
	
	private Paint mLabelPaint;
	
	/**
	 * Shared with SpriteBonus, SpriteEnemy, PlayerMoverOrientation, PlayerSprite and the well-done
	 * and game-over states.
	 */
	private PlayState playState = new PlayState();

	// Key input bits: INPUT_LEFT, INPUT_RIGHT and INPUT_FIRE
	private int buttonInputState;

	/**
	 * Draws score and counters; created on the first initialize and reused on later ones.
	 */
	private NumericSprite mNumericSprite;
	
	/**
	 * Builds only objects that need no GL context; the texture, sprites, pools and levels are
	 * created in initialize.
	 */
	public GsPlay(Context pContext, GameLoop pGameLoop, SoundManager soundMgr) {
		super(pContext, pGameLoop);

		soundManager = soundMgr;
		
		dPad = new DPad();
		
		enemyLines = new SpriteEnemy[MAXENEMYLINES];

		enemyTorpedos = new ArrayList<SpriteTorpedo>(POOLSIZE);

		mLabelPaint = new Paint();
		// These settings reach NumericSprite.initialize, so the digits are 22 px black antialiased
		// text.
		mLabelPaint.setTextSize(22); // set text size
		mLabelPaint.setAntiAlias(true);
		mLabelPaint.setARGB(255, 0, 0, 0); // set color
		mLabelPaint.setFakeBoldText(false);
		
		gameData = Data.getInstance();
	}

	/**
	 * Only valid after initialize, which creates icons and levels.
	 */
	public void shutdown(GL10 pGl) {
		icons.shutdown(pGl);
		levels.shutdown(pGl);
	}

	@Override
	public void initialize(GL10 pGl) {
		// The sprite sheet becomes a single GL texture and the bitmap is recycled right after
		// upload; every subtexture and sprite below refers to iconId and the sheet's size.
		final Bitmap bmp = loadBitmap(R.drawable.sprites);
		icons = new Texture2D(pGl, bmp);
		bmp.recycle();
		final int iconId = icons.getTextureId();
		final int iconWidth = icons.getTextureWidth();
		final int iconHeight = icons.getTextureHeight();
		
		// Each call registers a rectangle (x, y, width, height) of the sheet and returns the
		// handle later passed to render or addToRenderQ.
		aliveIcon = icons.createSubTextures(0, 0, ICONSIZE, ICONSIZE, 1);
		shipIcon = icons.createSubTextures(32, 0, ICONSIZE, ICONSIZE, 1);
		enemyCountIcon = icons.createSubTextures(488, 160, ICONSIZE, ICONSIZE, 1);
		playerVelocityIcon = icons.createSubTextures(64, 0, ICONSIZE, ICONSIZE, 1);
		reloadTimeIcon = icons.createSubTextures(96, 0, ICONSIZE, ICONSIZE, 1);
		torpedoVelocityIcon = icons.createSubTextures(128, 0, ICONSIZE, ICONSIZE, 1);
		doubleLoadIcon = icons.createSubTextures(192, 0, ICONSIZE, ICONSIZE, 1);
		armorpiercingTorpedoIcon = icons.createSubTextures(224, 0 , ICONSIZE, ICONSIZE, 1);
		doubleShotIcon = icons.createSubTextures(256, 0, ICONSIZE, ICONSIZE, 1);
		loadedTorpedoIcon = icons.createSubTextures(416, 16, 30, TORPEDOICONHEIGHT, 1);
		emptyTorpedoIcon = icons.createSubTextures(416, 0, 30, TORPEDOICONHEIGHT, 1);
		
		// Filled out of sheet order; onNewLevel selects the entry by timeOfTheDay % 3.
		waveIcons = new int[3];
		waveIcons[2] = icons.createSubTextures(0, 304, WAVEWIDTH, 16, 1);
		waveIcons[1] = icons.createSubTextures(0, 272, WAVEWIDTH, 16, 1);
		waveIcons[0] = icons.createSubTextures(0, 288, WAVEWIDTH, 16, 1);
		// Default wave until the first onNewLevel picks one.
		waveIcon = waveIcons[1];

// The alpha mover for bonus animation and torpedo bounding rectangle
		playerTorpedoMover = new MoverUpAlpha(PlayState.MINTORPEDOVEL, 130, 195);		

// Bonus animation handling
		int[] bonusYPositions = new int[MAXENEMYLINES - 1];
		// Entry i belongs to line i + 1: i = 0 gives getShipYPosition(1) - 4 = 70 - 4 = 66, and i
		// = 5 gives 175 - 4 = 171.
		for (int i = 0; i < bonusYPositions.length; i++) {
			bonusYPositions[i] = getShipYPosition(enemyLines, (i + 1)) - WAVEOFFSET; 
		}
		// SpriteBonus shares playState and the player torpedo mover and gets this object as its
		// IsBehindIsland.
		bonusSprites = new SpriteBonus(iconId, iconWidth, iconHeight, 
				playState, playerTorpedoMover, bonusYPositions, this);
		bonusSprites.setSoundManager(soundManager);
				
// The player torpedos and their templates: pool and torpedos in use
		SpriteTorpedo playerTorpedoTemplate = new SpriteTorpedo(iconId, iconWidth, iconHeight);
		playerTorpedoTemplate.createSprite(448, 0, 7, 19, 1);
		// A centred reference pixel lets setRefPixelPosition place the sprite by its middle; all
		// templates and explosions below do the same.
		playerTorpedoTemplate.defineReferencePixel(playerTorpedoTemplate.getWidth() / 2, playerTorpedoTemplate.getHeight() / 2);
		playerTorpedoTemplate.setMover(playerTorpedoMover);				
		// The hit area leaves out the last 5 px of height; the enemy template below instead starts
		// its area at y 5.
		playerTorpedoTemplate.defineCollisionRectangle(0, 0, playerTorpedoTemplate.getWidth(), playerTorpedoTemplate.getHeight() - 5);

		// Pooled player torpedoes are built from this template, with POOLSIZE passed as both size
		// arguments.
		playerTorpedoPool = new SpritePool<SpriteTorpedo>(POOLSIZE, playerTorpedoTemplate, POOLSIZE);

// Enemy torpedos and their template: pool and torpedos in use
		enemyTorpedoMover = new MoverOneDirection(0, 1, LEFT, DEFAULTENEMYTORPEDOVELOCITY);

		SpriteTorpedo enemyTorpedoTemplate = new SpriteTorpedo(iconId, iconWidth, iconHeight);
		enemyTorpedoTemplate.createSprite(464, 0, 6, 19, 1);
		enemyTorpedoTemplate.defineReferencePixel(enemyTorpedoTemplate.getWidth() / 2, enemyTorpedoTemplate.getHeight() / 2);
		// onNewLevel later changes enemyTorpedoMover in place with setValues, which sets the value
		// this template's mover uses.
		enemyTorpedoTemplate.setMover(enemyTorpedoMover);
		enemyTorpedoTemplate.defineCollisionRectangle(0, 5, enemyTorpedoTemplate.getWidth(), enemyTorpedoTemplate.getHeight() - 5);

		enemyTorpedosPool = new SpritePool<SpriteTorpedo>(POOLSIZE, enemyTorpedoTemplate, POOLSIZE);

// The explosion templates and pools
		SpriteExplosion torpedoExplosionTemplate = new SpriteExplosion(iconId, iconWidth, iconHeight, 40, SpriteExplosion.TYPE_TORPEDO);
		// The explosion's fifth createSprite argument is 10 here and 11 for the enemy explosion;
		// handleExplosions sorts the two kinds by their TYPE_ values.
		torpedoExplosionTemplate.createSprite(192, 464, 32, 32, 10);
		torpedoExplosionTemplate.defineReferencePixel(torpedoExplosionTemplate.getWidth() / 2, torpedoExplosionTemplate.getHeight() / 2);	
		torpedoExplosionPool = new SpritePool<SpriteExplosion>(POOLSIZE, torpedoExplosionTemplate, POOLSIZE);
		
		SpriteExplosion enemyExplosionTemplate = new SpriteExplosion(iconId, iconWidth, iconHeight, 50, SpriteExplosion.TYPE_ENEMY);
		enemyExplosionTemplate.createSprite(0, 368, 48, 48, 11);
		enemyExplosionTemplate.defineReferencePixel(enemyExplosionTemplate.getWidth() / 2, enemyExplosionTemplate.getHeight() / 2);	
		enemyExplosionPool = new SpritePool<SpriteExplosion>(POOLSIZE, enemyExplosionTemplate, POOLSIZE);

// Pool with enemy ships
		SpriteEnemy.setPlayState(playState);
		
// 1 0
		SpriteEnemy shipTemplate1 = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_ENEMY, soundManager);
		// Each ship template gets its own MoverOneDirection and a mover value of 1, which
		// spawnNewEnemyShip reads after init to choose the side the ship enters from.
		shipTemplate1.createSprite(272, 32, 96, 32, 1);
		shipTemplate1.setMover(new MoverOneDirection(1, 25, 0, 1));
		shipTemplate1.setMoverValue(1);
		
		// The pool starts with the first template and is sized for MAXSHIPTYPES; the other nine
		// are appended with addSprite in the order shown.
		enemyShipsPool = new SpritePool<SpriteEnemy>(MAXSHIPTYPES, shipTemplate1, 1);
		
// 2 1
		SpriteEnemy shipTemplate2 = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_ENEMY, soundManager);
		shipTemplate2.createSprite(368, 32, 78, 32, 1);
		shipTemplate2.setMover(new MoverOneDirection(1, 23, 0, 1));
		shipTemplate2.setMoverValue(1);
		enemyShipsPool.addSprite(shipTemplate2, 1);
	
// 3 2
		SpriteEnemy shipTemplate3 = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_ENEMY, soundManager);
		shipTemplate3.createSprite(96, 32, 78, 32, 1);
		shipTemplate3.setMover(new MoverOneDirection(1, 20, 0, 1));
		shipTemplate3.setMoverValue(1);
		enemyShipsPool.addSprite(shipTemplate3, 1);

// 4 3		
		SpriteEnemy shipTemplate4 = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_ENEMY, soundManager);
		shipTemplate4.createSprite(144, 80, 77, 32, 1);
		shipTemplate4.setMover(new MoverOneDirection(1, 16, 0, 1));
		shipTemplate4.setMoverValue(1);
		enemyShipsPool.addSprite(shipTemplate4, 1);
	
// 5 4	
		SpriteEnemy shipTemplate5 = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_ENEMY, soundManager);
		shipTemplate5.createSprite(448, 32, 49, 32, 1);
		shipTemplate5.setMover(new MoverOneDirection(1, 13, 0, 1));
		shipTemplate5.setMoverValue(1);
		enemyShipsPool.addSprite(shipTemplate5, 1);
	
// 6 5
		SpriteEnemy shipTemplate6 = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_ENEMY, soundManager);
		shipTemplate6.createSprite(224, 80, 58, 32, 1);
		shipTemplate6.setMover(new MoverOneDirection(1, 10, 0, 1));
		shipTemplate6.setMoverValue(1);
		enemyShipsPool.addSprite(shipTemplate6, 1);

// 7 6	
		SpriteEnemy shipTemplate7 = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_ENEMY, soundManager);
		shipTemplate7.createSprite(64, 80, 67, 32, 1);
		shipTemplate7.setMover(new MoverOneDirection(1, 13, 0, 1));
		shipTemplate7.setMoverValue(1);
		enemyShipsPool.addSprite(shipTemplate7, 1);
	
// 8 7
		SpriteEnemy shipTemplate8 = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_ENEMY, soundManager);
		shipTemplate8.createSprite(1, 80, 61, 32, 1);
		shipTemplate8.setMover(new MoverOneDirection(1, 10, 0, 1));
		shipTemplate8.setMoverValue(1);
		enemyShipsPool.addSprite(shipTemplate8, 1);

// 9 8	
		SpriteEnemy shipTemplate9 = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_ENEMY, soundManager);
		shipTemplate9.createSprite(0, 32, 89, 32, 1);
		shipTemplate9.setMover(new MoverOneDirection(1, 13, 0, 1));
		shipTemplate9.setMoverValue(1);
		enemyShipsPool.addSprite(shipTemplate9, 1);
	
// 10 9
		SpriteEnemy shipTemplate10 = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_ENEMY, soundManager);
		shipTemplate10.createSprite(176, 32, 94, 32, 1);
		shipTemplate10.setMover(new MoverOneDirection(1, 10, 0, 1));
		shipTemplate10.setMoverValue(1);
		enemyShipsPool.addSprite(shipTemplate10, 1);

// Islands
		islandsLvl1 = new SpriteEnemy[2];
		// Islands are TYPE_OBSTACLE sprites with no mover; processPlayerTorpedos and
		// updateEnemyShips keep them out of enemyShipsPool by checking the type.
		islandsLvl1[0] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl1[0].createSprite(144, 112, 47, 48, 1);
		islandsLvl1[1] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl1[1].createSprite(192, 208, 64, 48, 1);

		islandsLvl2 = new SpriteEnemy[3];
		islandsLvl2[0] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl2[0].createSprite(272, 112, 80, 48, 1);
		islandsLvl2[1] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl2[1].createSprite(288, 160, 64, 48, 1);
		islandsLvl2[2] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl2[2].createSprite(352, 160, 64, 48, 1);

		islandsLvl3 = new SpriteEnemy[3];
		islandsLvl3[0] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl3[0].createSprite(193, 112, 79, 48, 1);
		islandsLvl3[1] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl3[1].createSprite(112, 160, 64, 48, 1);
		islandsLvl3[2] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl3[2].createSprite(49, 208, 46, 48, 1);

		islandsLvl4 = new SpriteEnemy[3];
		islandsLvl4[0] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl4[0].createSprite(81, 112, 64, 48, 1);
		islandsLvl4[1] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl4[1].createSprite(0, 160, 62, 48, 1);
		islandsLvl4[2] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl4[2].createSprite(352, 160, 64, 48, 1);

		islandsLvl5 = new SpriteEnemy[3];
		islandsLvl5[0] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl5[0].createSprite(416, 160, 64, 48, 1);
		islandsLvl5[1] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl5[1].createSprite(352, 208, 31, 48, 1);
		islandsLvl5[2] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl5[2].createSprite(384, 208, 46, 48, 1);

		islandsLvl6 = new SpriteEnemy[4];
		islandsLvl6[0] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl6[0].createSprite(0, 160, 62, 48, 1);
		islandsLvl6[2] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl6[2].createSprite(97, 208, 40, 48, 1);
		islandsLvl6[1] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl6[1].createSprite(192, 208, 64, 48, 1);
		islandsLvl6[3] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl6[3].createSprite(256, 208, 48, 48, 1);

		islandsLvl7 = new SpriteEnemy[3];
		islandsLvl7[0] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl7[0].createSprite(0, 112, 79, 48, 1);
		islandsLvl7[1] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl7[1].createSprite(64, 160, 46, 48, 1);
		islandsLvl7[2] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl7[2].createSprite(144, 208, 39, 48, 1);

		islandsLvl8 = new SpriteEnemy[3];
		islandsLvl8[0] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl8[0].createSprite(432, 112, 65, 48, 1);
		islandsLvl8[1] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl8[1].createSprite(240, 160, 48, 48, 1);
		islandsLvl8[2] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl8[2].createSprite(304, 208, 45, 48, 1);

		islandsLvl9 = new SpriteEnemy[4];
		islandsLvl9[0] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl9[0].createSprite(352, 112, 79, 48, 1);
		islandsLvl9[1] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl9[1].createSprite(176, 160, 64, 48, 1);
		islandsLvl9[2] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl9[2].createSprite(0, 208, 43, 48, 1);
		islandsLvl9[3] = new SpriteEnemy(iconId, iconWidth, iconHeight, SpriteEnemy.TYPE_OBSTACLE, soundManager);
		islandsLvl9[3].createSprite(97, 208, 40, 48, 1);

// The hero
		playerSprite = new PlayerSprite(iconId, iconWidth, iconHeight);
		// With the torpedo pool and in-use list, the player sprite can launch torpedoes that
		// processPlayerTorpedos then moves and returns.
		playerSprite.setData(playState, playerTorpedoPool, playerTorpedosInUse, bonusSprites);

// Create levels
		levels = new Levels(context, playerSprite);
		// The bonus needs levels, which is created after the player sprite because its constructor
		// takes it.
		bonusSprites.setLevels(levels);
				
// dpad
		dPad.initialize(pGl, icons, 10, 10);
		
		// A second initialize shuts down the existing numeric sprite and initializes the same
		// object again instead of creating a new one.
		if (this.mNumericSprite != null) {
			this.mNumericSprite.shutdown(pGl);
		} else {
			this.mNumericSprite = new NumericSprite();
		}
		this.mNumericSprite.initialize(pGl, mLabelPaint);
		
// Screen
		viewWidth = Config.DESIRED_WIDTH;
		viewHeight = Config.DESIRED_HEIGHT;
		// Static screen size shared by every Mover.
		Mover.setScreenSize(viewWidth, viewHeight);
		PlayerMoverOrientation.setPlayState(playState);
	}

	@Override
	public void updateScene(GL10 pGl) {

// Merge the dpad input with the key input, dpad left/right wins
		this.playState.inputState = this.dPad.getCurrentInput();
		// When the dpad reports a direction, the held key directions are cleared for good, not
		// just for this frame, so a stale key direction cannot fight the dpad afterwards.
		if ((this.playState.inputState & INPUT_LR) != 0) {
			this.buttonInputState &= ~INPUT_LR;
		}
		// The held key bits are OR-ed in after the dpad value, so fire from either source is kept.
		this.playState.inputState |= this.buttonInputState;

		// The level background is queued before every sprite of this frame.
		Renderable.RenderList rq = Renderable.renderQ;
		rq.addToRenderQ(this.levels, 0, 0, 0);

		// One timestamp is passed to all updates of the frame so they agree on the time.
		long thisTime = System.currentTimeMillis();

		this.playerSprite.processInput(this.playState.inputState);
		// Player torpedoes are tested before updateEnemyShips moves the ships, so hits use ship
		// positions left by the previous frame.
		this.processPlayerTorpedos(pGl, thisTime);
		this.spawnNewEnemyShip(this.enemyLines, YBOTTOMLINE, YTOPLINE, thisTime);
		this.updateEnemyShips(this.enemyLines, thisTime);
		this.spawnNewEnemyTorpedo(thisTime);
		this.processEnemyTorpedos(this.enemyTorpedos, thisTime);
		this.bonusSprites.updateSprite(thisTime);
		this.bonusSprites.testPlayerCollision(this.playerSprite);

		// Drawing is queued only after every update of the frame has run.
		this.drawEnemyTorpedos(pGl, this.enemyTorpedos);
		this.drawEnemyShipsAndWaves(pGl, this.enemyLines, YBOTTOMLINE, YTOPLINE);
		this.handleExplosions(thisTime, pGl);
		this.playerSprite.updateSprite(thisTime);
		this.playerSprite.addToRenderQ();
		this.dPad.draw(pGl);

		// Reload runs after the player has fired this frame, so a slot emptied now starts its
		// timer at once.
		this.checkForReload();
		rq.addToRenderQ(this.reloadIndicator, 0, 0, 0);
		this.drawIcons(pGl);

// Level done once all ships are shot and the last explosion had some time
		if (this.levels.enemyShipCount <= 0 && thisTime - this.levels.lastShipShotTime > 550L
				&& this.playerSprite.getState() != PlayerSprite.STATE_EXPLODING) {
			// The level ends only when no ships are left, 550 ms have passed since the last ship
			// was shot so its explosion can play, and the player sprite is not exploding.
			this.gameLoop.setGameState(this.gsWellDone);
		}
	}
	
// GameState callbacks
	
	@Override
	public void onActivate( GL10 pGl ) {
        
// Enable small ship ?
        if (this.gameData.rewardSmallerPlayer != 0) {
    		// Reward applied on each activation, not only on a new game.
    		this.playerSprite.enableSmallShip();
        }
        
        // Music alternates by level: odd levels play R.raw.game and even ones R.raw.mainmenu.
        if (1 == this.levels.thisLevel % 2) {
        	this.soundManager.playMusic(R.raw.game);
        } else {
        	this.soundManager.playMusic(R.raw.mainmenu);
        }
	}

// Game states
	public void setGameStates(GsGameOver pGsGameOver, GsWellDone pGsWellDone, GsMainMenu pGsMainMenu) {
		// Needs initialize to have run, since levels and playerSprite are read here and are null
		// before it.
		gsWellDone = pGsWellDone;
		gsWellDone.setLevels(levels, playState);

		gsMainMenu = pGsMainMenu;
		
		pGsGameOver.setLevels(levels, playState);

		// Backward link from the hero
		playerSprite.setGameState(gameLoop, pGsGameOver, soundManager);
	}
	
	/**
	 * Gives other code access to the sprite sheet texture created in initialize.
	 */
	public Texture2D getIcons() {
		return icons;
	}
	
	/**
	 * Draws a column of torpedo slot icons and, beside it, a red outlined bar that fills while the
	 * next torpedo reloads; it reads playState and the icons of the outer object.
	 */
	public class ReloadIndicator implements Renderable.iRenderer {
		
		/**
		 * Four corners plus the first corner again, which closes the outline drawn as
		 * GL_LINE_STRIP.
		 */
		private static final int VERTEXCOUNT = 5;
		
		private float[] vertexArray = new float[2 * VERTEXCOUNT];

		/**
		 * Direct buffer in native byte order, 4 bytes per float, as glVertexPointer requires.
		 */
		private FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(4 * vertexArray.length).order(ByteOrder.nativeOrder()).asFloatBuffer();

		private static final int RIWIDTH = 5;
		
		/**
		 * Fixed 480 by 320 layout, independent of viewWidth and viewHeight; the position arguments
		 * of render are not read.
		 */
		private static final int VIEWHEIGHT = 320;

		private static final int VIEWWIDTH = 480;

		public ReloadIndicator() {
		}
		
		@Override
		public void render(GL10 pGl, int pXPos, int pYPos, int pSubTexId) {
			
			// With torpedoCount 3: xDest = 480 - 42 = 438 and yDest = 320 - (39 + 5) = 276, so
			// slots are drawn at y 276, 289 and 302.
			int xDest = VIEWWIDTH - 42;
			int yDest = VIEWHEIGHT - ( TORPEDOICONHEIGHT * playState.torpedoCount + RIWIDTH );

			for (int i = 1; i <= playState.torpedoCount; i++) {
				int iconId;
				// The first torpedosLoaded slots use the loaded icon and the rest the empty one.
				if (i <= playState.torpedosLoaded ) {
					iconId = loadedTorpedoIcon;
				} else {
					iconId = emptyTorpedoIcon;
				}
				icons.render(pGl, xDest, yDest, iconId);
				yDest += TORPEDOICONHEIGHT;
			}

			// Bar for torpedoCount 3: x = 471, y = 320 - 39 + 1 = 282 and maxHeight = 39 - 6 = 33.
			xDest += 33;
			yDest = VIEWHEIGHT - ( TORPEDOICONHEIGHT * playState.torpedoCount ) + 1;
			int maxHeight = (TORPEDOICONHEIGHT * playState.torpedoCount ) - 6;
			
			FloatBuffer localBuffer = vertexBuffer;
			
			localBuffer.put(0, xDest + 0.5f);
			localBuffer.put(1, yDest - 0.3f);
			
			localBuffer.put(2, xDest + 0.5f);
			localBuffer.put(3, yDest + maxHeight + 0.5f);
			
			localBuffer.put(4, xDest + RIWIDTH - 0.3f);
			localBuffer.put(5, yDest + maxHeight + 0.5f);

			localBuffer.put(6, xDest + RIWIDTH - 0.3f);
			localBuffer.put(7, yDest - 0.3f);

			// The fifth vertex repeats the first so the strip returns to its start.
			localBuffer.put(8, localBuffer.get(0));
			localBuffer.put(9, localBuffer.get(1));

			// Texturing is off for the plain lines and fill; it is switched back on with a white
			// colour at the end so later textured draws are not tinted.
			pGl.glDisable(GL10.GL_TEXTURE_2D);
			pGl.glColor4f( 1, 0, 0, 1);
			pGl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
			pGl.glDrawArrays(GL10.GL_LINE_STRIP, 0, VERTEXCOUNT);

			// The fill only shows while at least one slot is empty.
			if (playState.torpedosLoaded < playState.torpedoCount) {
				// Example: maxHeight 33 and reloadDelay 1000 give 0.033 px per ms; 500 ms after
				// lastReloadTime the fill is (int) 16.5 = 16 px. timeGone is capped at
				// reloadDelay, so the fill never passes maxHeight.
				float pixelsPerMs = ( (float) maxHeight ) / playState.reloadDelay;
				long timeGone = Math.min(playState.reloadDelay, System.currentTimeMillis() - playState.lastReloadTime);
				int height = (int) ( timeGone * pixelsPerMs);
				
				localBuffer.put(0, xDest + RIWIDTH);
				localBuffer.put(1, yDest);
				
				localBuffer.put(2, xDest);
				localBuffer.put(3, yDest);

				localBuffer.put(4, xDest);
				localBuffer.put(5, yDest + height);

				localBuffer.put(6, xDest + RIWIDTH);
				localBuffer.put(7, yDest + height);

				localBuffer.put(8, localBuffer.get(0));
				localBuffer.put(9, localBuffer.get(1));
				
				pGl.glColor4f( 1, 0, 0, 0.9f );
				pGl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
				// A fan needs just the four corners, so the repeated vertex is left out.
				pGl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, VERTEXCOUNT - 1);
			}

			pGl.glColor4f( 1, 1, 1, 1);
			pGl.glEnable(GL10.GL_TEXTURE_2D);			
		}

		@Override
		public void onInit( GL10 pGl ) {}
		
		@Override
		public void onDeinit( GL10 pGl ) {}
	}

	/**
	 * Prepares a level: empties every in-use list and pool, clears the lines, resets game or level
	 * state, sets enemy torpedo speed, starts the level and a new life, restarts the torpedo
	 * timer, places islands and resets waves and input.
	 */
	public void onNewLevel(GL10 pGl, int level, int timeOfTheDay) {

// Reset pools and container
		this.playerTorpedosInUse.clear();
		// Each list is cleared along with its pool so no sprite stays both in play and checked in.
		this.playerTorpedoPool.checkAllSpritesIn();

		this.enemyTorpedos.clear();
		this.enemyTorpedosPool.checkAllSpritesIn();
		
		explosionsInUse.clear();
		this.torpedoExplosionPool.checkAllSpritesIn();
		this.enemyExplosionPool.checkAllSpritesIn();
		
// Reset enemy lines manually 
		int cnt = this.enemyLines.length;
		// The lines are cleared by hand because islands in them are not pool members.
		for (int i = 0; i < cnt; i++) {
			this.enemyLines[i] = null;
		}
		this.enemyShipsPool.checkAllSpritesIn();
		
		// Level 1 counts as a new game: bonus and play state are fully reset and the dpad takes
		// the current control options.
		if (1 == level) {
			this.bonusSprites.onNewGame();
			this.playState.onNewGame();
			this.dPad.setVisible(this.gameData.showControls);
			this.dPad.sensorControlEnabled( Data.CTRL_SENSOR == this.gameData.enabledControls);
			this.dPad.onFirstLevel();
			
		} else {
			this.bonusSprites.onNewLevel();
			this.playState.onNewLevel();
		}
		
// Set the enemy torpedo's velocity
		int torpedoVelocity = Math.min(3, this.gameData.rewardEnemyTorpedoVelocity) * 2 
			+ DEFAULTENEMYTORPEDOVELOCITY - 3 * level;
		// Example: reward 0, level 2, normal gives 0 + 28 - 6 - 2 = 20; level 6 hard gives 28 - 18
		// - 3 = 7, which the floor below raises to 9.
		if (this.playState.difficulty == PlayState.DIFFICULTY_EASY) {
			torpedoVelocity -= 1;
		} else if (this.playState.difficulty == PlayState.DIFFICULTY_NORMAL) {
			torpedoVelocity -= 2;
		} else {
			torpedoVelocity -= 3;
		}
		torpedoVelocity = Math.max(torpedoVelocity, MAXENEMYTORPEDOVELOCITY);
		this.enemyTorpedoMover.setValues(0, 1, LEFT, torpedoVelocity);
		
// Next level
		this.levels.initNewLevel(pGl, level, timeOfTheDay);

// New life
		this.playerSprite.onNewLife();
		
// Reload timers
		this.lastEnemyTorpedoRespawnTime = System.currentTimeMillis();
		// The first enemy torpedo comes 500 to 2499 ms after the level starts.
		this.nextEnemyTorpedoRespawnDelay = rand.nextInt(2000) + 500;

		// Island layouts exist for levels 2 to 10; later levels cycle through 7 to 10.
		int dummyLevel = level;
		if (dummyLevel > 10) {
			// Example: level 11 gives (4 % 4) + 7 = 7, level 12 gives 8, level 14 gives 10 and
			// level 15 gives 7 again.
			dummyLevel = ((level - 7) % 4) + 7;
		}
		
// Islands handling
		if (dummyLevel == 2) {
			// Level 1 gets no island, levels 2 to 4 one, 5 to 10 two; the first call is random and
			// the second takes the next sprite of the same set, so the two differ.
			this.assignIsland(6, CENTER, timeOfTheDay, true);
			
		} else if (dummyLevel == 3) {
			this.assignIsland(4, LEFT, timeOfTheDay, true);
			
		} else if (dummyLevel == 4) {
			this.assignIsland(2, RIGHT, timeOfTheDay, true);
			
		} else if (dummyLevel == 5) {
			this.assignIsland(5, CENTER, timeOfTheDay, true);
			this.assignIsland(3, LEFT, timeOfTheDay, false);
			
		} else if (dummyLevel == 6) {
			this.assignIsland(5, RIGHT, timeOfTheDay, true);
			this.assignIsland(2, CENTER, timeOfTheDay, false);
			
		} else if (dummyLevel == 7) {
			this.assignIsland(4, LEFT, timeOfTheDay, true);
			this.assignIsland(1, RIGHT, timeOfTheDay, false);
			
		} else if (dummyLevel == 8) {
			this.assignIsland(3, CENTER, timeOfTheDay, true);
			this.assignIsland(2, LEFT, timeOfTheDay, false);
			
		} else if (dummyLevel == 9) {
			this.assignIsland(3, RIGHT, timeOfTheDay, true);
			this.assignIsland(1, CENTER, timeOfTheDay, false);
			
		} else if (dummyLevel == 10) {
			this.assignIsland(2, LEFT, timeOfTheDay, true);
			this.assignIsland(1, RIGHT, timeOfTheDay, false);
		}

// Waves
		this.waveIcon = this.waveIcons[timeOfTheDay % 3];
		this.lastWaveTime = System.currentTimeMillis();
		this.waveMovement = 0;
		
		// Held keys and a pushed dpad from the last level are dropped so the player does not start
		// moving or firing.
		this.buttonInputState = INPUT_NONE;
		this.dPad.unPush();
	}
	
	/**
	 * Places one island from the time-of-day set on the given line, at a random x within the
	 * chosen zone, and stores it in enemyLines.
	 */
	private void assignIsland(int lineNb, int position, int timeOfTheDay, boolean isRandom) {
		SpriteEnemy[] islandPool;
		// Remainders 1 to 8 select sets 1 to 8 and remainder 0 selects set 9.
		if ((timeOfTheDay % 9) == 1) {
			islandPool = islandsLvl1;
		} else if ((timeOfTheDay % 9) == 2) {
			islandPool = islandsLvl2;
		} else if ((timeOfTheDay % 9) == 3) {
			islandPool = islandsLvl3;
		} else if ((timeOfTheDay % 9) == 4) {
			islandPool = islandsLvl4;
		} else if ((timeOfTheDay % 9) == 5) {
			islandPool = islandsLvl5;
		} else if ((timeOfTheDay % 9) == 6) {
			islandPool = islandsLvl6;
		} else if ((timeOfTheDay % 9) == 7) {
			islandPool = islandsLvl7;
		} else if ((timeOfTheDay % 9) == 8) {
			islandPool = islandsLvl8;
		} else {
			islandPool = islandsLvl9;
		}

		int islandIdx;
		// The random pick is stored so a later non-random call on the same level can take the next
		// index.
		if (isRandom) {
			this.lastRandomIsland = rand.nextInt(islandPool.length);
			islandIdx = this.lastRandomIsland;
		} else {
			// Wraps to 0 past the end; every set has at least two islands, so the result differs
			// from the random pick.
			islandIdx = this.lastRandomIsland + 1;
			if (islandIdx >= islandPool.length) {
				islandIdx = 0;
			}
		}
		// The same sprite object is reused on every level that picks it; placing it here moves it.
		SpriteEnemy island = islandPool[islandIdx];
		
		int yDest = getShipYPosition( this.enemyLines, lineNb);
		int islandWidth = island.getWidth();
		int xDest;

		// LEFT gives 50 + w/2 + [0, w); for w = 64 that is x 82 to 145. RIGHT mirrors the same
		// range from viewWidth.
		if (position < CENTER) {
			int randomValue = rand.nextInt(islandWidth);
			xDest = 50 + islandWidth / 2 + randomValue;
		} else if (position > CENTER) {
			int randomValue = rand.nextInt(islandWidth);
			xDest = this.viewWidth - ( 50 + islandWidth / 2 + randomValue );
		} else {
			// CENTER gives viewWidth/2 - w + [0, 2w), so the island centre lands within one island
			// width either side of the screen middle.
			int randomValue = rand.nextInt(2 *islandWidth );
			xDest = this.viewWidth / 2 - islandWidth + randomValue; 
		}
		island.setRefPixelPosition(xDest, yDest);
		
		// init receives timeOfTheDay, whereas ships get the level number.
		island.init(timeOfTheDay);

		this.enemyLines[lineNb] = island;
	}	

	/**
	 * Queues the background, moves player torpedoes and runs explosions, and draws the waves at
	 * the current waveMovement, without ships, bonus or enemy torpedoes and without advancing the
	 * waves.
	 */
	public void drawBackground(GL10 pGl) {

		Renderable.renderQ.addToRenderQ(this.levels, 0, 0, 0);

// Some property keepers
		long thisTime = System.currentTimeMillis();

// Move player torpedos
		this.processPlayerTorpedos(pGl, thisTime);

// Deal with the waves at the bottom
		float yDest = YTOPLINE - HEIGHTPERELEMENT; 
		
		// Same wave layout and alpha steps as drawEnemyShipsAndWaves, with no ships drawn between
		// the waves.
		int thisWaveAlpha = FIRSTWAVEALPHAOFFSET;
		int thisWaveMovement = this.waveMovement;
		
		this.drawWave(pGl, icons, WAVEOFFSETS[0] - this.waveMovement, 
				(int) yDest - WAVEOFFSET, thisWaveAlpha);
		yDest -= HEIGHTPERELEMENT;
		for (int i = this.enemyLines.length - 1; i >= 0; i--) {

			thisWaveAlpha = Math.min(WAVEALPHA, thisWaveAlpha + WAVEALPHASTEP);
			yDest -= HEIGHTPERELEMENT;
			thisWaveMovement *= -1;
			
			this.drawWave(pGl, icons, WAVEOFFSETS[i + 1] - thisWaveMovement, 
					(int) yDest - WAVEOFFSET, thisWaveAlpha);
			yDest -= HEIGHTPERELEMENT;
		}
		
		// Explosions are updated and queued after the waves.
		this.handleExplosions(thisTime, pGl);
	}	
	
	/**
	 * Only drops the references; no sprite goes back to enemyShipsPool here.
	 */
	public void freeEnemyLines() {
		int cnt = this.enemyLines.length;
		for (int i = 0; i < cnt; i++) {
			this.enemyLines[i] = null;
		}
	}	

// Moves the player torpedos and handles their hits on bonus, islands and ships
	private void processPlayerTorpedos(GL10 pGl, long time) {
	
		// Moves each player torpedo, tests it against the bonus and then every line, spawns
		// explosions and sounds, scores hits, and returns used torpedoes and destroyed ships to
		// their pools.
		ArrayList<SpriteTorpedo> localTorpedoList = this.playerTorpedosInUse;
		SpriteEnemy[] localEnemyArray = this.enemyLines;

		// Walking backwards lets remove(i) drop the current torpedo without skipping the next one.
		for (int i = localTorpedoList.size() - 1;  i >= 0; i--) {
			SpriteTorpedo thisTorpedo = localTorpedoList.get(i);
			thisTorpedo.updateSprite(time);
			
			if (thisTorpedo.shouldSpriteBeRemoved()) {
				localTorpedoList.remove(i);
				this.playerTorpedoPool.checkSpriteIn(thisTorpedo);
				
			} else {
				// A bonus hit always makes an explosion if one can be checked out; only a torpedo
				// that is not armor-piercing is used up.
				if (this.bonusSprites.testTorpedoCollision(thisTorpedo)) {
					SpriteExplosion explosionTorpedo = this.torpedoExplosionPool.checkSpriteOut();
					if (explosionTorpedo != null) {
						int x = thisTorpedo.getX() + thisTorpedo.getWidth() / 2;
						int y = thisTorpedo.getY() + thisTorpedo.getHeight() / 2;
						explosionTorpedo.setRefPixelPosition(x, y);
						this.explosionsInUse.add(explosionTorpedo);
						this.soundManager.playSoundFx(SoundManager.FX_TORPEDOEXPLOSION, x);
					}

					if (!this.playState.armorPiercing) {
						localTorpedoList.remove(i);
						this.playerTorpedoPool.checkSpriteIn(thisTorpedo);
						continue;
					}
				}
				
				// Lines are scanned from the highest index down, and the first hit that ends the
				// torpedo stops the scan.
				for (int s = localEnemyArray.length - 1; s >= 0; s--) {
					SpriteEnemy thisEnemy = localEnemyArray[s];
					if (thisEnemy != null && thisEnemy.collidesWith(thisTorpedo, false)) {

						// When onHit returns false the target survives and the torpedo is used up
						// even if armor-piercing.
						if (!thisEnemy.onHit()) {
							SpriteExplosion explosionTorpedo = this.torpedoExplosionPool.checkSpriteOut();
							if (explosionTorpedo != null) {
								int x = thisTorpedo.getX() + thisTorpedo.getWidth() / 2;
								int y = thisTorpedo.getY() + thisTorpedo.getHeight() / 2;
								explosionTorpedo.setRefPixelPosition(x, y);
								this.explosionsInUse.add(explosionTorpedo);
								this.soundManager.playSoundFx(SoundManager.FX_TORPEDOEXPLOSION, x);
							}
							// Setting thisTorpedo to null after returning it keeps it from being
							// queued for drawing below.
							localTorpedoList.remove(i);
							this.playerTorpedoPool.checkSpriteIn(thisTorpedo);
							thisTorpedo = null;
							break;
						}

// Play explosion and sound
						SpriteExplosion explosionTorpedo = this.torpedoExplosionPool.checkSpriteOut();
						// Destroyed target: a torpedo explosion at the torpedo's centre and an
						// enemy explosion at the target's centre, each only if its pool yields
						// one.
						if (explosionTorpedo != null) {
							int x = thisTorpedo.getX() + thisTorpedo.getWidth() / 2;
							int y = thisTorpedo.getY() + thisTorpedo.getHeight() / 2;
							explosionTorpedo.setRefPixelPosition(x, y);
							this.explosionsInUse.add(explosionTorpedo);
							this.soundManager.playSoundFx(SoundManager.FX_TORPEDOEXPLOSION, x);
						}
						SpriteExplosion explosionEnemy = this.enemyExplosionPool.checkSpriteOut();
						if (explosionEnemy != null) {
							int x = thisEnemy.getX() + thisEnemy.getWidth() / 2;
							int y = thisEnemy.getY() + thisEnemy.getHeight() / 2;
							explosionEnemy.setRefPixelPosition(x, y);
							this.explosionsInUse.add(explosionEnemy);
							if (thisEnemy.type == SpriteEnemy.TYPE_OBSTACLE) {
								this.soundManager.playSoundFx(SoundManager.FX_ISLANDEXPLOSION, thisEnemy.getRefPixelX());
							} else {
								this.levels.onShipHit();
								this.soundManager.playSoundFx(SoundManager.FX_ENEMYEXPLOSION, thisEnemy.getRefPixelX());
							}
						}
						
						// Increase score etc.
						this.playState.score += thisEnemy.getScore();
						// Islands and ships are scored the same way but counted in separate game
						// and level counters.
						if (thisEnemy.type == SpriteEnemy.TYPE_OBSTACLE) {
							this.playState.islandsShotGame++;
							this.playState.islandsShotLevel++;
						} else {
							this.playState.enemiesShotGame++;
							this.playState.enemiesShotLevel++;
						}
						
						// Islands belong to the fixed island arrays rather than the ship pool, so only
						// TYPE_ENEMY goes back into enemyShipsPool.
						localEnemyArray[s] = null;
						if (SpriteEnemy.TYPE_ENEMY == thisEnemy.type) {
							this.enemyShipsPool.checkSpriteIn(thisEnemy);
						}

// Armorpiercing ?
						if (!this.playState.armorPiercing) {
							// Without armor-piercing the torpedo ends here; otherwise it keeps
							// flying and can destroy targets in more lines in the same frame.
							localTorpedoList.remove(i);
							this.playerTorpedoPool.checkSpriteIn(thisTorpedo);
							thisTorpedo = null;
							break;
						}
					}
				}
				// Only a torpedo still in flight is queued for drawing.
				if (thisTorpedo != null) {
					thisTorpedo.addToRenderQ();
				}
			}	
		}
	}

	/**
	 * Key handling sets bits in buttonInputState, which updateScene merges with the dpad every
	 * frame; handled keys return true and up, down, back-down and multiple events return false.
	 */
	@Override
	public boolean handleKeyEvent(KeyEvent pEvent) {
		int keyCode = pEvent.getKeyCode();
		
		if (pEvent.getAction() == KeyEvent.ACTION_DOWN) {
			// back is handled on key up
			if (keyCode == KeyEvent.KEYCODE_BACK) {
			}
			
			else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				// Pressing left while right is held clears both directions instead of setting
				// left, so opposite keys cancel.
				if ((this.buttonInputState & INPUT_RIGHT) != 0) {
					this.buttonInputState &= ~INPUT_LR;
				} else {
					this.buttonInputState |= INPUT_LEFT;
				}
				this.dPad.setFirstInputTime();
				return true;
			}

			else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				if ((this.buttonInputState & INPUT_LEFT) != 0) {
					this.buttonInputState &= ~INPUT_LR;
				} else {
					this.buttonInputState |= INPUT_RIGHT;
				}
				this.dPad.setFirstInputTime();
				return true;
			}
			
			else if (keyCode == KeyEvent.KEYCODE_DPAD_UP
					|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			}

			else { // any other key presses the button
				// Every key not named above sets the fire bit, which stays until any key is
				// released.
				this.buttonInputState |= INPUT_FIRE;
				this.dPad.setFirstInputTime();
				return true;
			} 
		}
		
		else if (pEvent.getAction() == KeyEvent.ACTION_UP) {
			// Back acts on release and switches to the main menu state.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				this.gameLoop.setGameState(this.gsMainMenu);
			}
			// Releasing any key, including left or right, clears only the fire bit.
			this.buttonInputState &= ~INPUT_FIRE;
			return true;
		}
		
		else if (pEvent.getAction() == KeyEvent.ACTION_MULTIPLE) {
		}

		return false;
	}

	@Override
	public boolean handleTouchEvent(MotionEvent pMotionEvent) {
		// Every touch goes to the dpad and is reported as handled.
		this.dPad.onTouchEvent(pMotionEvent);
		return true;
	}

	/**
	 * Loads torpedoes one reloadDelay apart while a slot is empty, playing a sound at the player's
	 * x for each load.
	 */
	private void checkForReload() {
		long thisTime = System.currentTimeMillis();
		
		// While all slots are loaded the timer is pinned to now, so the first reload comes a full
		// reloadDelay after a slot empties.
		if (this.playState.torpedosLoaded == this.playState.torpedoCount) {
			this.playState.lastReloadTime = thisTime;
		}
		
		// Example: reloadDelay 1000, count 3, loaded 1: after more than 1000 ms loaded becomes 2,
		// and with doubleLoad 3 in the same step.
		if (Math.abs( thisTime - this.playState.lastReloadTime) > this.playState.reloadDelay ) {
			this.soundManager.playSoundFx(SoundManager.FX_RELOADED, this.playerSprite.getRefPixelX());
			
			this.playState.torpedosLoaded++;
			this.playState.lastReloadTime = thisTime;

			// The second load only happens while a slot is still empty, so doubleLoad cannot go
			// past torpedoCount.
			if (this.playState.doubleLoad && this.playState.torpedosLoaded < this.playState.torpedoCount) {
				this.playState.torpedosLoaded++;
			}
        }
	}

	/**
	 * Once the respawn delay has passed and fewer than MAXVISIBLESHIPS lines are taken, takes a
	 * ship from the pool, puts it just off screen on a free line and sets the next delay from
	 * reload, difficulty, level and rewards.
	 */
	private void spawnNewEnemyShip(SpriteBase[] pEnemyLines, int pYBottomLine, int pYTopLine, long thisTime) {
		// The timer is only reset when a ship is placed, so a blocked spawn is retried on the next
		// frame.
		if (Math.abs( thisTime - this.lastEnemyShipRespawnTime) >= this.nextEnemyShipRespawnDelay ) {
			int size = pEnemyLines.length;

// Check how many are already on screen: max 4 or lines fully in use
			
			int enemyCount = 0;
			// Islands are counted too, so island levels allow fewer ships at once.
			for (int i = 0; i < size; i++) {
				if (pEnemyLines[i] != null) {
					enemyCount++;
				}
			}

			// Pending bonuses are spawned whenever this limit check passes, even if no ship is
			// placed afterwards.
			if ( enemyCount < MAXVISIBLESHIPS ) {

// Spawn pending bonuses
				bonusSprites.spawnBonus();
	
				// The argument grows with the level: 4 at level 1, reaching MAXSHIPTYPES from
				// level 7; a null result skips this spawn.
				SpriteEnemy newEnemy = enemyShipsPool.checkRandomSpriteOut( Math.min( levels.thisLevel + 3 , MAXSHIPTYPES ) );
				
				if (newEnemy != null) {
	
					boolean enemyPositioned = false;
					int xDest;
	
// Check available line
					int lineNb = PlayState.rand(size - 1 ) + 1;
	
					// init takes the level, and the mover value is read only after it.
					newEnemy.init(this.levels.thisLevel);
	
					int dir = newEnemy.getMoverValue();
					
					// Mover value 1 starts the ship one width left of x 0; any other value starts
					// it one width right of viewWidth.
					if (1 == dir) { // move right
	// Start just outside the screen
						xDest = - newEnemy.getWidth();
					} else {
						xDest = this.viewWidth + newEnemy.getWidth();
					}
	
	// Line taken: use the first free line
					if (pEnemyLines[lineNb] != null) {
						lineNb = 1;
						while (lineNb < size) {
							if (pEnemyLines[lineNb] == null) {
								int yDest = getShipYPosition( pEnemyLines, lineNb);
								newEnemy.setRefPixelPosition(xDest, yDest);
								pEnemyLines[lineNb] = newEnemy;
								enemyPositioned = true;
								break;
							}
							lineNb++;
						}
					} else {
						int yDest = getShipYPosition( pEnemyLines, lineNb);
						newEnemy.setRefPixelPosition(xDest, yDest);
						pEnemyLines[lineNb] = newEnemy;
						enemyPositioned = true;
					}
	
					// A ship that found no free line goes back to the pool below.
					if( enemyPositioned ) {
						this.lastEnemyShipRespawnTime = thisTime;
						
						int difficultyValue;
						if (this.playState.difficulty == PlayState.DIFFICULTY_EASY) {
							difficultyValue = 200;
						} else if (PlayState.DIFFICULTY_NORMAL == this.playState.difficulty) {
							difficultyValue = 100;
						} else {
							difficultyValue = 50;
						}
						
// The faster the reload, the more ships
						int minSpawnDelay = (int) ( this.playState.reloadDelay + difficultyValue);
						// Example: reloadDelay 800, normal, level 2: min = 900 and this = 800 +
						// 1000 - 400 = 1400, so 1400 is used; at level 5 this = 800 and 900 is
						// used.
						int thisSpawnDelay = (int) ( this.playState.reloadDelay + 1000 - levels.thisLevel * 200);
						
						this.nextEnemyShipRespawnDelay = Math.max(minSpawnDelay, thisSpawnDelay);
						
						// Then add rand[0, difficultyValue) and 100 ms per reload reward up to 3,
						// so 1400 grows to between 1400 and 1799.
						this.nextEnemyShipRespawnDelay += rand.nextInt(difficultyValue);
						this.nextEnemyShipRespawnDelay += Math.min(3, this.gameData.rewardPlayerReload) * 100;
						
						// Full reload speed adds 250 ms; otherwise doubleLoad removes 500 ms.
						if (this.playState.reloadDelay == PlayState.MINRELOADDELAY) {
							this.nextEnemyShipRespawnDelay += 250;
						} else {
							if (this.playState.doubleLoad) {
								this.nextEnemyShipRespawnDelay -= 500;
							}
						}
					} else {
						// Returned unused so the pool does not lose it.
						enemyShipsPool.checkSpriteIn(newEnemy);
					}			
					
				}	
			}
		}
	}
	
	/**
	 * Once the delay passes, takes a torpedo and fires it from the first ship in line order, from
	 * a pseudo-random start, whose centre is inside the difficulty window and not behind an
	 * island; the torpedo goes back to the pool if no ship qualifies.
	 */
	private void spawnNewEnemyTorpedo(long thisTime) {
		if (Math.abs( thisTime - this.lastEnemyTorpedoRespawnTime) >= this.nextEnemyTorpedoRespawnDelay) {
			
			// A null result skips this attempt, and the timer is left as it is.
			SpriteTorpedo newTorpedo = enemyTorpedosPool.checkSpriteOut();
			if (newTorpedo != null) {

				// We will shoot only from a ship, test all lines
				int size = enemyLines.length - 1;
				// Easy uses the fixed window 50 to 430; normal and hard narrow it to 60 or 30 px
				// either side of the player, clamped to that range.
				int leftmostTorpedoPos;
				int rightmostTorpedoPos;
				
				if (this.playState.difficulty == PlayState.DIFFICULTY_EASY) {
					leftmostTorpedoPos = 50;
					rightmostTorpedoPos = 430;
				} else if (PlayState.DIFFICULTY_NORMAL == this.playState.difficulty) {
					int plrX = this.playerSprite.getRefPixelX();
					leftmostTorpedoPos = Math.max(50, plrX - 60);
					rightmostTorpedoPos = Math.min(plrX + 60, 430);
				} else {
					int plrX = this.playerSprite.getRefPixelX();
					leftmostTorpedoPos = Math.max(50, plrX - 30);
					rightmostTorpedoPos = Math.min(plrX + 30, 430);
				}
				
				// With size 6 the start is the low time byte mod 6, 0 to 5; a low byte of 200
				// gives 2 and the visit order 2, 3, 4, 5, 6, 0, 1.
				int thisIdx = (int) (thisTime & 0x000000FF) % size;
				for (int i = 0; i <= size; i++) {
					// Wraps after index size, so the loop visits all seven lines once.
					if (thisIdx > size) {
						thisIdx = 0;
					}
					SpriteEnemy firingEnemy = enemyLines[thisIdx];
					if (firingEnemy != null && firingEnemy.type == SpriteEnemy.TYPE_ENEMY) {
						int x = firingEnemy.getX() + firingEnemy.getWidth() / 2;
						
						// No island in front of the ship and x between the left and right boundary?
						if (!isBehindIsland(thisIdx, x, newTorpedo.getWidth() + 4) 
								&& (x > leftmostTorpedoPos && x < rightmostTorpedoPos)) {

							// The torpedo starts at the ship's centre x and its y position.
							newTorpedo.setRefPixelPosition(x, firingEnemy.getY());
							lastEnemyTorpedoRespawnTime = thisTime;
							
							int minDelay;
							int difficultyDelay;
							
							// Each difficulty has a shorter delay when crossing ships are allowed.
							if (this.playState.difficulty == PlayState.DIFFICULTY_EASY) {
								if (this.gameData.allowCrossingShips) {
									minDelay = 2000;
									difficultyDelay = 200;
								} else {
									minDelay = 2500;
									difficultyDelay = 400;
								}
							} else if (PlayState.DIFFICULTY_NORMAL == this.playState.difficulty) {
								if (this.gameData.allowCrossingShips) {
									minDelay = 1500;
									difficultyDelay = 100;
								} else {
									minDelay = 2000;
									difficultyDelay = 200;
								}
							} else {
								if (this.gameData.allowCrossingShips) {
									minDelay = 1300;
									difficultyDelay = 40;
								} else {
									minDelay = 1500;
									difficultyDelay = 50;
								}
							}
							int lvl;							
							// Low levels widen the random part: level 1 gives 6, level 6 and above
							// give 1.
							lvl = Math.max(1, 7 - levels.thisLevel);
							
							// Example: normal, no crossing, level 2: rand(5 * 200) + 2000 gives
							// 2000 to 2999; reward 2 then adds 2 * (delay / 10), so 2500 becomes
							// 3000.
							nextEnemyTorpedoRespawnDelay = 
									rand.nextInt(lvl * difficultyDelay) + minDelay;
							int rewardEffect = Math.min(3, this.gameData.rewardEnemyShotRate);
							this.nextEnemyTorpedoRespawnDelay += (this.nextEnemyTorpedoRespawnDelay / 10) * rewardEffect;
							
							enemyTorpedos.add(newTorpedo);
							newTorpedo = null;
							break;
						}
					}
					thisIdx++;
				}
			}

			// Still set only when no ship fired, and then returned to the pool.
			if (newTorpedo != null) {
				enemyTorpedosPool.checkSpriteIn(newTorpedo);
			}
		}
	}	
	
	@Override
	public boolean isBehindIsland(int enemyLineIdx, int xPos, int width) {

		// Example: xPos 200, width 10 gives 195 to 205; an island at x 230 of width 64 spans 198
		// to 262, so the two overlap and the result is true.
		int torpedoLeft = xPos - width / 2;
		int torpedoRight = xPos + width / 2;
		// Only lines up to and including the firing line are checked. The firing line itself holds
		// a ship of TYPE_ENEMY, so in effect this tests the lines in front of it.
		for (int idx = 0; idx <= enemyLineIdx; idx++) {
			SpriteEnemy island = this.enemyLines[idx];

			if (island != null && island.type == SpriteEnemy.TYPE_OBSTACLE) {
				int islandX = island.getRefPixelX();
				int islandWHalf = island.getWidth() / 2;
				int islandLeft = islandX - islandWHalf;
				int islandRight = islandX + islandWHalf;
				
				// Strict comparisons, so spans that only touch at an edge do not count.
				if (torpedoLeft < islandRight && islandLeft < torpedoRight) {
					return true;
				}
			}				
		}
		return false;
	}	
	
	/**
	 * Moves enemy torpedoes backwards through the list; finished ones and ones that hit the player
	 * return to the pool, and a hit also spawns a torpedo explosion and sound.
	 */
	private void processEnemyTorpedos(ArrayList<SpriteTorpedo> enemyTorpedosList, long time) {
		for (int i = enemyTorpedosList.size() - 1;  i >= 0; i--) {
			
			SpriteTorpedo thisTorpedo = enemyTorpedosList.get(i);
			thisTorpedo.updateSprite(time);
			
			// A torpedo removed this frame is not tested against the player.
			if (thisTorpedo.shouldSpriteBeRemoved()) {
				// remove from pool in use & back to pool
				this.enemyTorpedosPool.checkSpriteIn(thisTorpedo);
				enemyTorpedosList.remove(i);
				
			} else if (playerSprite.handleCollisionDetection(thisTorpedo)) {
				// play explosion, add to pool in use
				SpriteExplosion explosionTorpedo = torpedoExplosionPool.checkSpriteOut();
				// The explosion is skipped if the pool has none left, but the torpedo is still
				// returned.
				if (explosionTorpedo != null) {
					int x = thisTorpedo.getX() + thisTorpedo.getWidth() / 2;
					int y = thisTorpedo.getY() + thisTorpedo.getHeight() / 2;
					explosionTorpedo.setRefPixelPosition(x, y);
					explosionsInUse.add(explosionTorpedo);
					soundManager.playSoundFx(SoundManager.FX_TORPEDOEXPLOSION, x);
				}

				// remove from pool in use & back into the pool
				enemyTorpedosPool.checkSpriteIn(thisTorpedo);
				enemyTorpedosList.remove(i);
			}
		}
	}

	/**
	 * Only queues each torpedo; all moving and removal happen in processEnemyTorpedos.
	 */
	private void drawEnemyTorpedos(GL10 pGl, ArrayList<SpriteTorpedo> enemyTorpedosList) {
		for (int i = enemyTorpedosList.size() - 1;  i >= 0; i--) {
			enemyTorpedosList.get(i).addToRenderQ();
		}
	}	
	
	/**
	 * Updates each line's sprite, and for one that should be removed applies the pass penalty: a
	 * lost passing ship, or more enemies when crossing is allowed.
	 */
	private void updateEnemyShips(SpriteEnemy[] pEnemyLines, long thisTime) {

		for (int i = 0, size = pEnemyLines.length; i < size; i++) {
			if (pEnemyLines[i] != null) {
				pEnemyLines[i].updateSprite(thisTime);
				// Applies to a removed entry of either type; only ships go back to enemyShipsPool.
				if (pEnemyLines[i].shouldSpriteBeRemoved()) {
					this.levels.onShipPassed();
					if (SpriteEnemy.TYPE_ENEMY == pEnemyLines[i].type ) {
						enemyShipsPool.checkSpriteIn(pEnemyLines[i]);
					}
					pEnemyLines[i] = null;
					this.playState.shipsPassedLevel++;		

					// Without crossing ships each pass uses up one passing ship, and going below
					// zero costs a life.
					if (!this.gameData.allowCrossingShips) {			
						this.playState.passingShipCount--;
						if (this.playState.passingShipCount < 0) {
							this.playerSprite.loseOneLife();						
						}
					} else {
						// With crossing allowed a pass adds 3, 4 or 5 enemies by difficulty, one
						// fewer with the lower-penalty reward.
						if (this.playState.difficulty == PlayState.DIFFICULTY_EASY) {
							this.levels.enemyShipCount += 3;
						} else if (PlayState.DIFFICULTY_NORMAL == this.playState.difficulty) {
							this.levels.enemyShipCount += 4;
						} else {
							this.levels.enemyShipCount += 5;
						}
						if (this.gameData.rewardLowerPenalty > 0) {
							this.levels.enemyShipCount--;
						}
						// Cap is level * 5 + 15: 25 at level 2.
						int maxShipsPerLevel = (this.levels.thisLevel * 5) + 10;
						maxShipsPerLevel += 5;
						if (this.levels.enemyShipCount > maxShipsPerLevel) {
							this.levels.enemyShipCount = maxShipsPerLevel;
						}
					}
				}
			}
		}
	}

	/**
	 * Queues the bonus, the waves and the line sprites alternately from the highest line index
	 * down, placing a falling gift by its y between them; advances waveMovement by elapsed time.
	 */
	private void drawEnemyShipsAndWaves(GL10 pGl, SpriteBase[] pEnemyLines, 
			int pYBottomLine, int pYTopLine) {
		
		int giftY = 0;
		// A bonus in STATE_BONUS is queued before any wave; a gift is placed later by its y.
		if (this.bonusSprites.state == SpriteBonus.STATE_BONUS) {
			this.bonusSprites.draw(pGl);
		} else if (this.bonusSprites.state == SpriteBonus.STATE_GIFT) {
			// Gift y is its mover's y minus its reference offset; other states leave giftY at 0.
			giftY = this.bonusSprites.getGiftMover().posY;
			giftY -= this.bonusSprites.getReferenceY();
		}

		float yDest = pYTopLine - HEIGHTPERELEMENT; 
		
// Gift below the first wave is drawn first
		if (giftY > yDest) {
			// A gift above 189.5 is queued before the first wave; giftY = 0 afterwards keeps it
			// from being queued twice.
			this.bonusSprites.draw(pGl);
			giftY = 0;
		}
		
// Waves at the bottom - get current alpha values		
		// Move wave
		long thisTime = System.currentTimeMillis();
		// Moves one pixel per 40 ms: 100 ms since the last step adds 2 px, and the leftover 20 ms
		// is dropped because lastWaveTime jumps to now.
		long delta = Math.abs(thisTime - this.lastWaveTime);
		if (delta > WAVEDELAY) {
			this.lastWaveTime = thisTime;
			this.waveMovement += (int) (delta / WAVEDELAY);
			if (this.waveMovement > WAVEWIDTH) {
				this.waveMovement -= WAVEWIDTH;
			}
		}

		// Draw first wave
		int thisWaveAlpha = FIRSTWAVEALPHAOFFSET;
		int thisWaveMovement = this.waveMovement;
		// The first wave scrolls with -waveMovement and each later wave flips the sign, so
		// neighbouring waves move in opposite directions.
		this.drawWave(pGl, icons, WAVEOFFSETS[0] - this.waveMovement, 
						(int) yDest - WAVEOFFSET, thisWaveAlpha);
		yDest -= HEIGHTPERELEMENT;

// Enemy ships between waves
		for (int i = pEnemyLines.length - 1; i >= 0; i--) {
			// Gift ?
			if (giftY >= (yDest - HEIGHTPERELEMENT)) { 
				// The gift is queued before the first line whose threshold it reaches, between
				// that line's ship and the wave before it.
				this.bonusSprites.draw(pGl);
				giftY = 0;
			}
			
	// Draw enemy ship
			if (pEnemyLines[i] != null) {
				// Empty lines still get their wave.
				pEnemyLines[i].addToRenderQ();
			}

	// Draw next wave
			thisWaveAlpha = Math.min(WAVEALPHA, thisWaveAlpha + WAVEALPHASTEP);
			yDest -= HEIGHTPERELEMENT;
			thisWaveMovement *= -1;
			this.drawWave(pGl, icons, WAVEOFFSETS[i + 1] - thisWaveMovement, 
					(int) yDest - WAVEOFFSET, thisWaveAlpha);
			yDest -= HEIGHTPERELEMENT;
		}
	}

	/**
	 * Queues one wave strip as repeated 256 px tiles after moving the x one period toward the
	 * range -256 to 0.
	 */
	private void drawWave( GL10 pGl, Texture2D pTexture2D, int pXPos, int pYPos, int pAlpha) {

		// Example: -100 - 256 = -356 moves to -100, and -25 + 256 = 231 moves to -25.
		if (pXPos < -WAVEWIDTH) {
			pXPos += WAVEWIDTH;
		} else if (pXPos > 0) {
			pXPos -= WAVEWIDTH;
		}
		Renderable.RenderList rq = Renderable.renderQ;
		// Alpha uses the colour channels' scale, so WAVEALPHA 0x8000 is half of OPAQUE.
		rq.addToRenderQ(pTexture2D, pXPos, pYPos, Renderable.OPAQUE, Renderable.OPAQUE, Renderable.OPAQUE, pAlpha, waveIcon);
		rq.addToRenderQ(pTexture2D, pXPos + WAVEWIDTH, pYPos, Renderable.OPAQUE, Renderable.OPAQUE, Renderable.OPAQUE, pAlpha, waveIcon);
		// A third tile is queued only if the second ends before the screen's right edge.
		if ((pXPos + WAVEWIDTH) < Config.DESIRED_WIDTH) {
			rq.addToRenderQ(pTexture2D, pXPos + 2 * WAVEWIDTH, pYPos, Renderable.OPAQUE, Renderable.OPAQUE, Renderable.OPAQUE, pAlpha, waveIcon);
		}
	}
	
	/**
	 * Line y is (index + 1) * 21 + 32 - 4: index 0 gives 49, index 6 gives 175; the array argument
	 * is not read.
	 */
	private int getShipYPosition(SpriteBase[] pEnemyLines, int index) {
		return (index + 1) * LINEHEIGHT + YBOTTOMLINE - WAVEOFFSET;		
	}

	/**
	 * Updates every explosion, returns finished ones to their pool and queues the rest; walking
	 * backwards lets remove(i) work inside the loop.
	 */
	private void handleExplosions(long pTime, GL10 pGl) {
		for (int i = explosionsInUse.size() - 1; i >= 0; i--) {
			SpriteExplosion thisExplosion = explosionsInUse.get(i);
			thisExplosion.updateSprite(pTime);

			if (thisExplosion.shouldSpriteBeRemoved()) {
				// TYPE_ENEMY goes back to enemyExplosionPool and TYPE_TORPEDO to
				// torpedoExplosionPool, the types of the two explosion templates. Any other type is
				// dropped without being returned.
				if (thisExplosion.type == SpriteExplosion.TYPE_ENEMY) {
					enemyExplosionPool.checkSpriteIn(thisExplosion);
				} else if (thisExplosion.type == SpriteExplosion.TYPE_TORPEDO) {
					torpedoExplosionPool.checkSpriteIn(thisExplosion);
				}
				explosionsInUse.remove(i);
			} else {
				thisExplosion.addToRenderQ();
			}
		}	
	}

	/**
	 * Queues the bottom status row: lives, passing ships, reward icons, enemy count icon and the
	 * numbers drawn by NumericSprite.
	 */
	private void drawIcons(GL10 pGl) {

		Renderable.RenderList rq = Renderable.renderQ;

		// Draw lives: up to 3 icons, otherwise one icon and the number
		int xDest = X_LIFEICON;
		int lifeCnt = this.playState.lifeCount;
		// Example: 2 lives show icons at x 3 and 26; 5 lives show one icon at x 3 and the number 5
		// at x 26.
		if (lifeCnt <= ICONCNT) {
			for (int i = 0; i < lifeCnt; i++) {
				rq.addToRenderQ(icons, xDest, Y_ICONPOS, aliveIcon);
				xDest += ICONWIDTH;
			}
		} else {
			rq.addToRenderQ(icons, xDest, Y_ICONPOS, aliveIcon);
		}
		
		// Draw ships, function:
		//  - basically the same as life icons
		int shipCnt = this.playState.passingShipCount;
		// Passing ships are shown only when crossing is not allowed, the same rule that makes them
		// matter in updateEnemyShips.
		if (!this.gameData.allowCrossingShips) {
			xDest = X_SHIPICON;
			if (shipCnt <= ICONCNT) {
				for (int i = 0; i < shipCnt; i++) {
					rq.addToRenderQ(icons, xDest, Y_ICONPOS - 1, shipIcon);
					xDest += ICONWIDTH;
				}
			} else {
				rq.addToRenderQ(icons, xDest, Y_ICONPOS - 1, shipIcon);
			}
		}
		
		// Draw optional extra reward
		xDest = X_FIRSTEXTRAICON;
		// Each active reward adds an icon and moves x by 21 + 2 + 2 = 25; the torpedo-speed check
		// reads the shared player torpedo mover.
		if (this.playerTorpedoMover.velY == PlayState.MAXTORPEDOVEL) {
			rq.addToRenderQ(icons, xDest, Y_ICONPOS - 1, torpedoVelocityIcon);
			xDest += ICONSIZE + ICONSPACE + 2;
		}
		if (this.playState.playerVelocity == PlayState.MAXPLR_VEL) {
			rq.addToRenderQ(icons, xDest, Y_ICONPOS, playerVelocityIcon);
			xDest += ICONSIZE + ICONSPACE + 2;
		}
		if (this.playState.reloadDelay == PlayState.MINRELOADDELAY) { 
			rq.addToRenderQ(icons, xDest, Y_ICONPOS - 1, reloadTimeIcon);
			xDest += ICONSIZE + ICONSPACE + 2;
		}
		if (this.playState.doubleLoad) {
			rq.addToRenderQ(icons, xDest, Y_ICONPOS, doubleLoadIcon);
			xDest += ICONSIZE + ICONSPACE + 2;
		}
		if (this.playState.armorPiercing) {
			rq.addToRenderQ(icons, xDest, Y_ICONPOS, armorpiercingTorpedoIcon);
			xDest += ICONSIZE + ICONSPACE + 2;
		}
		
// enemy ship count
		rq.addToRenderQ(this.icons, X_SHIPCOUNTICON, Y_ICONPOS - 1, enemyCountIcon);
		
// Numeric		
		final int numericYDest = viewHeight - 27;
		
// double shot count
		if (this.playState.doubleShotCount > 0 ) {
			// The double-shot icon follows the reward icons: with three rewards it sits at 160 +
			// 75 = 235 and its count at 251.
			rq.addToRenderQ(this.icons, xDest, Y_ICONPOS, doubleShotIcon);
			xDest += 16;
			this.mNumericSprite.draw(xDest, numericYDest, this.playState.doubleShotCount);
		}
		
// score 
		this.mNumericSprite.draw(X_SCORE, numericYDest, this.playState.score);		

// enemy ships left
		this.mNumericSprite.draw(X_SHIPCOUNTNB, numericYDest, this.levels.enemyShipCount);
		
// count of lifes and passing ships
		if (lifeCnt > ICONCNT) {
			// 2 + 21 + 3 = 26, right of the single life icon.
			this.mNumericSprite.draw(2 + ICONSIZE + 3, numericYDest, lifeCnt);
		}
		if (!this.gameData.allowCrossingShips) {
			if (shipCnt > ICONCNT) {
				// Like the lives, the number appears only above ICONCNT.
				this.mNumericSprite.draw(X_SHIPICON + ICONSIZE + 2, numericYDest, shipCnt);
			}
		}
	}	

	/**
	 * Exposes the PlayState instance that the sprites and other game states share.
	 */
	public PlayState getPlayState() {
		return this.playState;
	}

}
