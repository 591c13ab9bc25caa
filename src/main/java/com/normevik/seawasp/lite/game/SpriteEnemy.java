package com.normevik.seawasp.lite.game;

import com.normevik.seawasp.lite.Data;
import com.normevik.seawasp.lite.PlayState;
import com.normevik.seawasp.lite.gameengine.SpriteBase;

import java.util.Random;

/**
 * TYPE_ENEMY ships cross the screen, play a sound once when passing, and die in one hit.
 * TYPE_OBSTACLE items have hit points and score that scale with level.
 */
public class SpriteEnemy extends SpriteBase {
	public static final int TYPE_OBSTACLE 	= 1;
	public static final int TYPE_ENEMY 		= 2;
	private static final int MINVELOCITY		= 16;
	private static final int MAXVELOCITY		= 9;
	
	private static final int LEFTTORIGHT		= 1;
	private static final int RIGHTTOLEFT		= -1;
	
	private static final int DISPLAYWIDTH		= 480;
	private static final int PASSEDPOSITION		= 120;
	
	static int 			hue;
	
	static private PlayState	playState;

	private boolean 	shipPassedPlayed;
	public int 		type;
	private int			score;
	//	Number of hits left before the sprite is destroyed.
	private int			thisHitPoints;
	private SoundManager	soundManager;
	
	static private Random rand = new Random(System.currentTimeMillis());

	/**
	 * "Copy constructor".
	 * @param temp
	 */
	public SpriteEnemy(SpriteEnemy temp) {
		//  Copy from SpriteBase, it will copy most stuff for us.
		super(temp);
		this.thisHitPoints			= temp.thisHitPoints;
		this.score					= temp.score;
		this.shipPassedPlayed		= temp.shipPassedPlayed;
		this.soundManager			= temp.soundManager;
		this.type					= temp.type;
	}

	public SpriteEnemy(	int textureId, 
						int textureWidth, 
						int textureHeight, 
						int type,
						SoundManager soundManager) {

		super(textureId, textureWidth, textureHeight);
		this.soundManager = soundManager;
		this.type = type;
	}

	public static void setPlayState(PlayState playState) {
		SpriteEnemy.playState 	= playState;
	}
	
	@Override
	public final void updateSprite(long gameTime) {
		//  Check if too much time elapsed, if so, no movement.
		if (Math.abs(gameTime - this.lastUpdateTime) > 1000L) {
			this.lastUpdateTime = gameTime;
		    return;
		} 
		//	Move the enemy sprite
	    if (mover != null)
	    	mover.moveSprite(this, gameTime);
	}
	
	public final boolean onHit() {
		//  Something has hit us, count down the hit points.
		thisHitPoints--;
		// Returns true once hit points reach zero or below. Further hits keep returning true.
		if (0 >= thisHitPoints)
			return true;
		return false;
	}
	
	@Override
	/**
	 * Used to create a copy of this subclass.
	 */
	public final SpriteEnemy createCopy() {
		return new SpriteEnemy(this);
	}

	/**
	 * Initializes the sprite for the given level; the PlayState must have been
	 * set with setPlayState/1 before.
	 * @param level
	 */
	public final void init(int level) {
		if  (TYPE_ENEMY == type) {
			initEnemy(level);
		}
		else if (TYPE_OBSTACLE == type) {
			initObstacle(level);
		}
	}
	
	@Override
	/**
	 * Used to create a sprite. Will be called for every new Enemy sprite created.
	 */
	public final void createSprite(int textcoordX, int textcoordY, int width, int height, int frameCount) {
		super.createSprite(textcoordX, textcoordY, width, height, frameCount);
		defineReferencePixel(this.width/2, this.height);
		// Collision uses only the lower half, inset 1 px per side. Example: a 32x16 sprite gets
		// rectangle (1, 8, 30, 8).
		defineCollisionRectangle(1, this.height/2, this.width-2, this.height/2);
	}

	private final void initEnemy(int level) {
		//  This method calculates and sets the values for a spaceship, depending
		//  on very much the game level.
		int velocity = 0;
		//  Minimum velocity is 16 slots, and divided by total level gives lowest 
		//  maximum velocity of level.
		velocity = Math.max(MINVELOCITY - level, MAXVELOCITY);
	    
		if (PlayState.DIFFICULTY_EASY == playState.difficulty) {
			//  In Easy, we decrease a little
			velocity -= rand.nextInt(4);
		}
		else if (PlayState.DIFFICULTY_NORMAL == playState.difficulty) {
			velocity -= rand.nextInt(5);
		}
		else {
			velocity -= rand.nextInt(5);
		}
		//  Reward, set to a max of 3.
		int rewardEffect = Math.min(3, Data.getInstance().rewardEnemyVelocity);
		//  Add this to velocity (bigger means slower).
		velocity = velocity + rewardEffect;
		//  Make it no slower than MINVELOCITY
		velocity = Math.min(velocity, MINVELOCITY);

		//  Cast the mover of this enemy to a MoverOneDirection so we can set values.
		MoverOneDirection thisMover = (MoverOneDirection)mover;

		//  Calculate where to, left or right.
		if (rand.nextInt(2) == 0) {
			//	Moving left to right, flip.
			setTransform(TRANSFORM_MIRROR);
			thisMover.setValues(LEFTTORIGHT, velocity, 0, 1);
			moverValue = LEFTTORIGHT;
		}
		else {
			setTransform(TRANSFORM_NONE);
			thisMover.setValues(RIGHTTOLEFT, velocity, 0, 1);
			moverValue = RIGHTTOLEFT;
		}
		
		//  Randomize enemy color
		int hue = rand.nextInt(Math.min(7, level + 3));
		if (0 == hue) {
			// 16.16 fixed point: 65536 is 1.0, 61440 is 0.9375, 57344 is 0.875, 53248 is 0.8125,
			// 49152 is 0.75.
			this.colR = 65536;
			this.colG = 65536;
			this.colB = 65536;
		}
		else if (1 == hue) {
			this.colR = 65536;
			this.colG = 61440;
			this.colB = 61440;
		}
		else if (2 == hue) {
			this.colR = 57344;
			this.colG = 65536;
			this.colB = 57344;
		}
		else if (3 == hue) {
			this.colR = 57344;
			this.colG = 57344;
			this.colB = 65536;
		}
		else if (4 == hue) {
			this.colR = 65536;
			this.colG = 65536;
			this.colB = 49152;
		}
		else if (5 == hue) {
			this.colR = 53248;
			this.colG = 53248;
			this.colB = 53248;
		}
		else {
			this.colR = 53248;
			this.colG = 65536;
			this.colB = 65536;
		}
		
		//  And set score to use for this enemy ship.
		if (PlayState.DIFFICULTY_EASY == playState.difficulty) {
			score = 3;
		}
		else if (PlayState.DIFFICULTY_NORMAL == playState.difficulty) {
			score = 4;
		}
		else {
			score = 5;
		}
		
		this.shipPassedPlayed = false;
	    this.thisHitPoints    = 1;
	}

	
	private final void initObstacle(int level)
	{
		if (PlayState.DIFFICULTY_EASY == playState.difficulty) {
			//  Easy
			this.score = 2 * level;
			// Example: level 3 gives 6 points and 8 hits on Easy, 30 points and 10 hits on Hard.
			this.thisHitPoints = 5 + level;
		}
		else if (PlayState.DIFFICULTY_NORMAL == playState.difficulty) {
			//  Medium
			this.score = 5 * level;
			this.thisHitPoints = 6 + level;
		}
		else {
			// 	Hard
			this.score = 10 * level;
			this.thisHitPoints = 7 + level;
		}
		
		//	Mirror about half of the items at random
		if (rand.nextInt(10) < 5)
			this.setTransform(TRANSFORM_MIRROR);
		else
			this.setTransform(TRANSFORM_NONE);

		
	}

	public final int getScore() {
		return score;
	}
	
	@Override
	public final void setRefPixelPosition(int newX, int newY) {
		super.setRefPixelPosition(newX, newY);
		if (TYPE_ENEMY == type) {
			// The passing sound fires once per init, when x passes 360 moving right or drops below
			// 120 moving left. initEnemy clears the flag.
			if ((LEFTTORIGHT == moverValue && newX > (DISPLAYWIDTH - PASSEDPOSITION)) && shipPassedPlayed == false) {
				shipPassedPlayed = true;
				soundManager.playSoundFx(SoundManager.FX_SHIPPASSED, this.getRefPixelX());
			}
			else if ((RIGHTTOLEFT == moverValue && newX < PASSEDPOSITION) && shipPassedPlayed == false) {
				shipPassedPlayed = true;
				soundManager.playSoundFx(SoundManager.FX_SHIPPASSED, this.getRefPixelX());
			}
		}
	}
}
