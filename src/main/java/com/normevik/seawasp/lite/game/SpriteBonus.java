package com.normevik.seawasp.lite.game;

import com.normevik.seawasp.lite.Data;
import com.normevik.seawasp.lite.PlayState;
import com.normevik.seawasp.lite.gameengine.Mover;
import com.normevik.seawasp.lite.gameengine.SpriteBase;
import com.normevik.seawasp.lite.gfxengine.Renderable;
import com.normevik.seawasp.lite.gfxengine.Sprite2D;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Lifecycle: UNUSED, then GIFT (logo drifting; torpedoes can hit it), then BONUS (item the player
 * collects), then back to UNUSED when collected or removed by its mover.
 */
public class SpriteBonus extends SpriteBase {
	public static final int STATE_UNUSED	= 0;
	public static final int STATE_GIFT		= 1;
	public static final int STATE_BONUS		= 2;
	private static final int DECREASETIME	= 1000;
	private static final int MINGIFTTIME	= 7000;
	private static final int MAXGIFTTIME	= 15000;
	private static final int MAXEXTRAS		= 10;
	private static final int FIRSTBONUS		= 6;
	private static final int NEXTBONUS		= 4;
	private static final int SIZE			= 20;
	public int 	state = STATE_UNUSED;

	//	The PlayState gets notified when an object collision occurs.
	private PlayState			myPlayState;
	//  The Mover used first time a gift is displayed.
	private Mover8 				giftMover;
	//  The Mover used when player picks a gift.
	private Mover				bonusMover;
	//	The MoverUpAlpha for torpedos, needs to be adjusted when player picks the torpedo velocity gift.
	private MoverUpAlpha		playerTorpedoMover;
	//  Contains the possible y values of the background upon dispay a gift.
	private int[]				yPositions;
	//	Reward stuff.
	private Data		gameData;
	//	All the gifts to be displayed.
	private int			iconExtralife;
	private int			iconPlayerVelocity;
	private int			iconReloadTime;
	private int			iconTorpedoVelocity;
	private int			iconAdditionalTorpedo;
	private int			iconDoubleLoad;
	private int			iconArmorpiercingTorpedo;
	private int			iconDoubleShot;
	private int			iconGift;
	//	All the added gifts created, to avoid redundant gifts.
	private int[]		extraOrder 			= new int[MAXEXTRAS];
	private boolean[]	extrasUsed 		 	= new boolean[MAXEXTRAS];
	private int			availableExtrasCount = MAXEXTRAS;
	//	The integer to help us keep up with when the next gift must appear.
	private int			bonusCountUp;
	private int			nextBonusAt			 = FIRSTBONUS;
	//	How long the gift stays on screen at most.
	private long		thisGiftDisplayTime;
	//	The current extra
	private int			currentExtra;
	private SoundManager 		soundManager;
	private Levels				levels;
	private IsBehindIsland	islandChecker;
	
	static private Random rand = new Random(System.currentTimeMillis());
	
	public SpriteBonus(	int 				textureId,
						int					textureWidth,
						int					textureHeight, 
						PlayState			playState,
						MoverUpAlpha		torpedoMover,
						int[] 				yPositions,
						IsBehindIsland		islandChecker) {
		super(textureId, textureWidth, textureHeight);
		myPlayState 		= playState;
		playerTorpedoMover  = torpedoMover;
		this.yPositions		= yPositions;
		this.islandChecker	= islandChecker;

		gameData = Data.getInstance();
		
		iconExtralife 			= createSubTextures(  0, 0, SIZE, SIZE, 1);
		iconPlayerVelocity 		= createSubTextures( 64, 0, SIZE, SIZE, 1);
		iconReloadTime     		= createSubTextures( 96, 0, SIZE, SIZE, 1);
		iconTorpedoVelocity		= createSubTextures(128, 0, SIZE, SIZE, 1);
		iconAdditionalTorpedo 	= createSubTextures(160, 0, SIZE, SIZE, 1);
		iconDoubleLoad			= createSubTextures(192, 0, SIZE, SIZE, 1);
		iconArmorpiercingTorpedo= createSubTextures(224, 0, SIZE, SIZE, 1);
		iconDoubleShot			= createSubTextures(256, 0, SIZE, SIZE, 1);
		iconGift		 	    = createSubTextures(480, 0, SIZE, SIZE, 1);
		extraOrder[0] = iconDoubleShot;
		extraOrder[1] = iconExtralife;
		extraOrder[2] = iconAdditionalTorpedo;
		extraOrder[3] = iconPlayerVelocity;
		extraOrder[4] = iconReloadTime;
		extraOrder[5] = iconTorpedoVelocity;
		extraOrder[6] = iconAdditionalTorpedo;
		extraOrder[7] = iconDoubleLoad;
		extraOrder[8] = iconArmorpiercingTorpedo;
		// Additional torpedo fills three slots, so it is three times as likely and can be granted
		// up to three times before the pool is refilled.
		extraOrder[9] = iconAdditionalTorpedo;

		//	These Movers are used for all bonus sprites.
		bonusMover = new MoverOneDirection(0, 1, -1, 25);
	    giftMover  = new Mover8();
		
		this.width = SIZE;
		this.height = SIZE;
		defineCollisionRectangle(0, 0, SIZE, SIZE);
		// Reference pixel is bottom-centre, (10, 20) for the 20x20 icon.
		defineReferencePixel(SIZE/2, SIZE);
	}
	
	public final void setLevels(Levels levels) {
		this.levels	= levels;
	}
	
	/**
	 * resetExtras runs while the old state is still set, so a bonus still on screen is marked used
	 * before the state is cleared.
	 */
	public final void onNewGame() {
		resetExtras();
		state = STATE_UNUSED;
	}
	
	public final void onNewLevel() {
		//	If our current active gift has not been picked up yet, reutilize it on the next
		//	level.
		if (state != STATE_UNUSED) {
			state = STATE_UNUSED;
			for (int i = 0; i < SpriteBonus.MAXEXTRAS; i++) {
				if (extraOrder[i] == currentExtra && extrasUsed[i]) {
					extrasUsed[i] = false;
					availableExtrasCount++;
					return;
				}
			}
		}
	}
	
	public final void resetExtras() {
		//	Reset our used gifts, start over.
		for (int i = 0; i < MAXEXTRAS; i++)
			extrasUsed[i] = false;
		
		//	Reset effects from previous levels or game runs.
		//	We start with maximum time.
		thisGiftDisplayTime	= MAXGIFTTIME;

		availableExtrasCount = MAXEXTRAS;
	
		//	Reset difficulty. If we lose the game, new torpedoes will move slower.
		playerTorpedoMover.velY = PlayState.MINTORPEDOVEL + PlayState.TORPEDOVELSTEP * Math.min(3, gameData.rewardPlayerTorpedoVelocity);
	    bonusCountUp = 0;

		//	Calculate when player may expect next gift.
		if (PlayState.DIFFICULTY_EASY == myPlayState.difficulty)
			nextBonusAt = FIRSTBONUS - 1;
		else if (PlayState.DIFFICULTY_NORMAL == myPlayState.difficulty)
			nextBonusAt = FIRSTBONUS;
		else
			nextBonusAt = FIRSTBONUS + 1;
		
		if (gameData.rewardMorePowerUps != 0)
			nextBonusAt--;
		
		//	Once again, if current gift is still on screen, mark it as used.
		if (STATE_BONUS == state)
			for (int i = 0; i < SpriteBonus.MAXEXTRAS; i++)
				if (extraOrder[i] == currentExtra) {
					extrasUsed[i] = true;
					availableExtrasCount--;
					return;
				}
	}

	/**
	 * Method to place gift on screen.
	 * A random integer below the number of free extras is created, and the
	 * matching free extra is chosen and indicated as used.
	 * When all extras are used it start first and may be chosen over and over.
	 */
	public final void spawnBonus() {
		//  Add this levels count of no of bonuses displayed.
		bonusCountUp++;

	    //  Check if it is time for a bonus sprite.
	    if (STATE_UNUSED == state && bonusCountUp >= nextBonusAt && levels.enemyShipCount > 3) {
	    	//	Yup, reset the bonusCountUp and set the next bonus to appear a few levels later (unless reward).
	    	bonusCountUp = 0;

	    	// bonusCountUp restarts at 0 while nextBonusAt keeps growing, so gaps lengthen.
	    	// Example at difficulty 1: 6 calls, then 10, then 14.
	    	if (PlayState.DIFFICULTY_EASY == myPlayState.difficulty)
				nextBonusAt += NEXTBONUS - 1;
			else if (PlayState.DIFFICULTY_NORMAL == myPlayState.difficulty)
				nextBonusAt += NEXTBONUS;
			else
				nextBonusAt += NEXTBONUS + 1;

			if (gameData.rewardMorePowerUps != 0)
				nextBonusAt--;
			
			//	Random the bonus we want.
			int	extraNr   = rand.nextInt(availableExtrasCount);
			//	We set the current extra to -1 for error check purposes.
			currentExtra	  = -1;
			//	For as long as we haven't been through all set gifts...
			for (int i = 0; i < MAXEXTRAS; i++)
				//  ... if we haven't used this gift too much...
				if (!extrasUsed[i]) {
					//  ... and if this is the gift we rolled...
			    	if (extraNr == 0) {
			    		//  ... set this as our current extra, indicate it is used and
			    		//  also lock it for the rest of the level.
			    		extrasUsed[i] = true;
			    		currentExtra = extraOrder[i];
			    		availableExtrasCount--;
			    		//	Reload time and double load exclude each other, so once one
			    		// 	of them is chosen both are locked.
			    		if (currentExtra == iconReloadTime || currentExtra == iconDoubleLoad) {
			    			for (int j = 0; j < MAXEXTRAS; j++) {
			    				if (extraOrder[j] == iconReloadTime || extraOrder[j] == iconDoubleLoad) {
			    					extrasUsed[j] = true;
			    				}
			    			}
			    			availableExtrasCount--;
			    		}
			    		break;
			    	}
			    	//	Not the correct extra, decrease.
			    	extraNr--;
		    	}
			//	No extra found, exit.
			if (currentExtra == -1)
				return;
			
			// If none left...
			if (availableExtrasCount == 0) {
				// ... ensure that we may start over.
				extrasUsed[0] = false;
				availableExtrasCount = 1;
				//	But increase the delay of next gift, so not two of the same occur
				// 	directly after one another.
				nextBonusAt += 8;
			}
			
			//	Find position on screen where gift should be shown.
			// 	Constrained and corrected to not be positioned on any island.
			int xPos = 70 + rand.nextInt(340);
			int yPosNr = rand.nextInt(yPositions.length);
			int yPos = yPositions[yPosNr];
			int xDir = 40;
			if (xPos > 240)
				xDir = -xDir;
				
			while (70 <= xPos && xPos <= 410 && islandChecker.isBehindIsland(yPosNr+1, xPos, 80))
				xPos += xDir;

			//  Prepare the Mover8 giftMover to move this bonus from it's 
			//  spawning-point, off screen.
			giftMover.setPosition(xPos, yPos, thisGiftDisplayTime);
		    this.state = STATE_GIFT;
		    
			//	Decrease time for displaying a gift by every level, to a minimum
			//	of MINGIFTTIME.
		    if (thisGiftDisplayTime > MINGIFTTIME)
		    	thisGiftDisplayTime -= DECREASETIME;
		}
	}

	@Override
	public final void updateSprite(long gameTime) {
		//  If this sprite is used...
		if (STATE_UNUSED != state)
		{
			//  ... update it's mover and see what happens...
			if (STATE_GIFT == state)
				giftMover.moveSprite(this, gameTime);
			else if (STATE_BONUS == state)
				bonusMover.moveSprite(this, gameTime);
			//  All set, better remove me.
			if (removeSprite)	{
				//	When the gift has been visible for too long, remove it and
				//	let it reappear later.
				for (int i = 0; i < SpriteBonus.MAXEXTRAS; i++) {
					if (extraOrder[i] == currentExtra && extrasUsed[i]) {
						extrasUsed[i] = false;
						availableExtrasCount++;
						break;
					}
				}
				state = STATE_UNUSED;
				reset();
			}
		}
	}

	public final void draw(GL10 gl) {
		if (STATE_UNUSED != state) {
			// The gift logo is drawn at full intensity; only its alpha follows the mover.
			if (STATE_GIFT == state)
				Renderable.renderQ.addToRenderQ(this, x, y, OPAQUE, OPAQUE, OPAQUE, colA, iconGift);
			else 
				Renderable.renderQ.addToRenderQ(this, x, y, currentExtra);
		}
	}
	
	public final boolean testPlayerCollision(Sprite2D player) {
		//  This is only acive when it is a real gift object and not the
		//	nice gift logo while the gift is being displayed.
		if (STATE_BONUS != state)
			return false;

		//  And since a Sprite2D has it's own collides method, we just hand over
		//  the player object and check hit...
		if (collidesWith(player, true)) {
			//  .. done that. Let's apply the gift and play the sound.
			bonusItemCollected();
			// The slot stays marked used, so a collected extra is not offered again until the pool
			// is refilled.
			state = STATE_UNUSED;
			// ... and return true.
			return true;
		}
		// No collision, return false.
		return false;
	}
	
	public final boolean testTorpedoCollision(Sprite2D torpedo) {
		//  This is only active while the gift logo is displayed.
		if (STATE_GIFT!= state)
			return false;
		//  And since a Sprite2D has it's own collides method, we just hand over
		//  the torpedo object and check hit...
		if (collidesWith(torpedo, true)) {
			//	Our gift has been hit. It now turns into the bonus item, which
			//	may be collected by the player.
		    state = STATE_BONUS;
			return true;
		}
		//  No hit, return false.
		return false;
	}
	
	private final void bonusItemCollected() {
		//  When gift has been caught, we apply its effect and start the
	    //  appropriate sound.
		if (currentExtra == iconExtralife) {
			//	To lives
			myPlayState.lifeCount++;
		}
		else if (currentExtra == iconDoubleShot) {
			//	To extra shots
			myPlayState.doubleShotCount += 10;
		}
		else if (currentExtra == iconPlayerVelocity) {
			//	Set player speed
			myPlayState.playerVelocity = PlayState.MAXPLR_VEL;
		}
		else if (currentExtra == iconReloadTime) {
			//	Shorten the reload delay
			myPlayState.reloadDelay = PlayState.MINRELOADDELAY;
		}
		else if (currentExtra == iconTorpedoVelocity) {
			//	Make our outgoing torpedoes fly fast as lightning
			playerTorpedoMover.velY = PlayState.MAXTORPEDOVEL;
		}
		else if (currentExtra == iconAdditionalTorpedo) {
			//	Add one new torpedo
			myPlayState.torpedoCount++;
			myPlayState.torpedosLoaded++; 
		}
		else if (currentExtra == iconDoubleLoad) {
			//	Allow two torpedos shots instead of just only one when fire button is
			//	pressed.
			myPlayState.doubleLoad = true; 
		}
		else if (currentExtra == iconArmorpiercingTorpedo) {
			//	Enable armor piercing torpedoes.
			myPlayState.armorPiercing = true;
		}
		soundManager.playSoundFx(SoundManager.FX_EXTRACOLLECTED, this.getRefPixelX());
	}
	
	@Override
	public final SpriteBase createCopy() {
		return null;
	}

	public final void setSoundManager(SoundManager soundManager) {
		this.soundManager	= soundManager;
	}

	public final Mover8 getGiftMover() {
		return this.giftMover;
	}
}
