/*
 * Keeps the player's game state in public fields that other code reads and writes directly.
 * onNewGame starts with onNewLife and then zeroes the score and every statistics counter.
 * onNewLevel clears only the per-level counters and reloads the torpedoes. onNewLife derives
 * speed, torpedo count, reload delay and the passing-ship allowance from reward counters in the
 * shared Data instance. The Random behind rand is static and shared by all callers.
 */
package com.normevik.seawasp.lite;

import java.util.Random;

/**
 * Holds the state of the running game: player, torpedoes, upgrades and statistics
 */
public class PlayState {
    public static final float MAXTORPEDOVEL = 0.14f;
    public static final float MINTORPEDOVEL = 0.10f;
    public static final float TORPEDOVELSTEP = 0.009f;

    public static final int MAXFIREDELAY = 500;
    public static final int MINRELOADDELAY = 1000;
    public static final int MAXRELOADDELAY = 2000;
    public static final int RELOADSTEP = 250;
    
    private static final float MINPLR_VEL = 0.16f;
    private static final float VEL_STEP = 0.015f;
    public static final float MAXPLR_VEL = 0.22f;
    
    public static final int MAXPASSINGSHIPCOUNT = 2;
    
    public static final float ACCELERATION = 0.001f;
    public static final float DECELERATION = 0.0005f;
    
    /**
     * Seeded from the clock, so the sequence differs between runs.
     */
    private static Random rand = new Random(System.currentTimeMillis());

    public static final int DIFFICULTY_EASY = 0;
    public static final int DIFFICULTY_NORMAL = 1;
    public static final int DIFFICULTY_HARD = 2;

    private Data gameData;
    
    public boolean doubleLoad;
    public int doubleShotCount;

    public boolean armorPiercing;
    
    public int inputState = 0;

    public int lifeCount = 2;
    public int score = 0;
    public long lastMovementTime = System.currentTimeMillis();
    public float playerVelocity = MINPLR_VEL;
    public long lastFireTime = System.currentTimeMillis();
    public long fireDelay = MAXFIREDELAY;
    public long reloadDelay = MAXRELOADDELAY;
    
    public int torpedoCount;
    public int torpedosLoaded;
    public int torpedosFired;
    public long lastReloadTime;
    
    /**
     * The Game counters are zeroed only in onNewGame; the Level counters are zeroed in both
     * onNewGame and onNewLevel.
     */
    public int enemiesShotGame;
    public int enemiesShotLevel;
    public int islandsShotGame;
    public int islandsShotLevel;
    public int shipsPassedLevel;
    public int lifesLostLevel;
    
    /**
     * Recomputed by assignPassingShipCount from the difficulty and the enemy reward.
     */
    public int passingShipCount = MAXPASSINGSHIPCOUNT;

    public int difficulty = DIFFICULTY_NORMAL;

    public PlayState() {
    	gameData = Data.getInstance();
    }
    
    public final void onNewGame() {
    	onNewLife();
    	
    	inputState = 0;
    	
    	// A nonzero rewardAddLife gives a third life.
    	if (0 == gameData.rewardAddLife) {
    		lifeCount = 2;
    	} else {
    		lifeCount = 2 + 1;
    	}

    	score = 0;
    	lastMovementTime = System.currentTimeMillis();

        lastFireTime = System.currentTimeMillis();
        
        torpedosFired = 0;

        enemiesShotGame = 0;
        enemiesShotLevel = 0;
        islandsShotGame = 0;
        islandsShotLevel = 0;
        shipsPassedLevel = 0;
        lifesLostLevel = 0;
    }

    /*
     * Resets the per-level state upon starting a new level.
     */
    public final void onNewLevel() {
    	inputState = 0;
        
    	// Refills to the torpedo count that onNewLife last set, including the torpedo reward.
    	torpedosLoaded = torpedoCount;
        
        // Uses the current difficulty, so a change between levels takes effect here.
        assignPassingShipCount();
        
        enemiesShotLevel = 0;
        islandsShotLevel = 0;
        shipsPassedLevel = 0;
        lifesLostLevel = 0;
        
        lastMovementTime = System.currentTimeMillis();
        lastFireTime = System.currentTimeMillis();
    }

    public final void onNewLife() {
        
        // Rewards above 3 add nothing; e.g. a reward of 3 or more gives 0.16 + 0.045 = 0.205,
        // still under MAXPLR_VEL.
        playerVelocity = MINPLR_VEL + Math.min(3, gameData.rewardPlayerVelocity)*VEL_STEP;
    	
		torpedoCount = 3;
    	if (0 != gameData.rewardAddTorpedo) {
    		++torpedoCount;
    	}

        torpedosLoaded = torpedoCount;
        
        assignPassingShipCount();
        
        // The same cap of 3 applies: a reward of 3 gives 2000 - 750 = 1250 ms, so the delay never
        // falls below 1250.
        reloadDelay = MAXRELOADDELAY - Math.min(3, gameData.rewardPlayerReload)*RELOADSTEP;

    	// Upgrade effects end with each life.
    	armorPiercing = false;
    	doubleLoad = false;
    	doubleShotCount = 0;
    }

    private void assignPassingShipCount() {
        // Easy allows 3, normal 2, and hard or any other value 1; a nonzero rewardAddEnemy adds
        // one more, up to 4.
        if (difficulty == PlayState.DIFFICULTY_EASY) {
        	passingShipCount = MAXPASSINGSHIPCOUNT + 1;
        } else {
        	if (difficulty == PlayState.DIFFICULTY_NORMAL) {
        		passingShipCount = MAXPASSINGSHIPCOUNT;
        	} else {
        		passingShipCount = MAXPASSINGSHIPCOUNT - 1;
        	}
        }
        
        if (0 != gameData.rewardAddEnemy) {
        	++passingShipCount;
        }
    }

    /**
     * Returns 0 to maxval - 1; Random.nextInt throws IllegalArgumentException when maxval is not
     * positive.
     */
    public static final int rand(int maxval) {
    	return rand.nextInt(maxval);
    }
}
