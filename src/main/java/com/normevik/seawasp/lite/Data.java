/*
 * Holds one shared set of game options, statistics, finished-level flags and reward values, and
 * stores them in a private file. A caller gets the single instance from getInstance, sets the
 * context once with setContext, then calls load to read the file and save to write it back. save
 * and load read and write the same fields in the same fixed order. load then applies defaults to
 * the controls fields.
 */
package com.normevik.seawasp.lite;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

// Saves the different levels played, including the statistics and the options
public class Data {

	// Settings
	public static final int CTRL_SCREEN = 0;
	/**
	 * Values kept in enabledControls; load picks CTRL_SENSOR while seawaspStarted is still 0.
	 */
	public static final int CTRL_SENSOR = 1;

	/**
	 * Kept in the app's private file storage; each save replaces the whole file.
	 */
	private static final String FILENAME = "swsp.dat";

	private static Data instance = null;
	private static Context ctx = null;

	// Options
	public int					version;
	public boolean				enableMusic			= false;
	public boolean				enableSfx			= true;

	// Statistics
	public int					highestScoreGame;
	public int					highestLevelGame;
	public int					torpedosFiredGame;
	public int					shipsShotGame;
	public int					islandsShotGame;

	public int					gamesPlayedEver;
	public int					levelsFinishedEver;
	public int					levelsFinishedPerfectEver;
	public int					accumulatedScoreEver;
	public int					torpedosFiredEver;
	public int					shipsShotEver;
	public int					islandsShotEver;
	public int					secondsRunningEver;
	public int					seawaspStarted;

	// Which levels have been completed?
	public boolean				finishedLevel1		= false;
	public boolean				finishedLevel2		= false;
	public boolean				finishedLevel3		= false;
	public boolean				finishedLevel4		= false;
	public boolean				finishedLevel5		= false;
	public boolean				finishedLevel6		= false;
	public boolean				finishedLevel7		= false;
	public boolean				finishedLevel8		= false;
	public boolean				finishedLevel9		= false;

	// Function
	public boolean				allowCrossingShips	= false;
	public boolean				showControls		= true;
	public int enabledControls;

	// Rewards
	public int					rewardPoints;
	public int					rewardAddTorpedo;
	public int					rewardAddLife;
	public int					rewardAddEnemy;
	public int					rewardMorePowerUps;
	public int					rewardSmallerPlayer;

	public int					rewardPlayerVelocity;
	public int					rewardPlayerTorpedoVelocity;
	public int					rewardPlayerReload;

	public int					rewardEnemyVelocity;
	public int					rewardEnemyTorpedoVelocity;
	public int					rewardEnemyShotRate;

	public int					rewardLowerPenalty;

	private Data() {

	}

	/**
	 * Synchronized, so callers racing on first use still get one object. Nothing is read here, so
	 * the fields keep their Java defaults and initializers until load runs.
	 */
	public static synchronized Data getInstance() {
		if ( instance == null ) {
			instance = new Data();
		}
		return instance;
	}
	
	/**
	 * This has to happen before we try accessing the file.
	 * 
	 * @param _ctx
	 *            The context needed to get access to files.
	 */
	public final static synchronized void setContext( Context _ctx ) {
		// The context is static and shared by save and load. Without it, both fail on a null
		// context; that exception is caught and printed, and nothing is read or written.
		ctx = _ctx;
	}

	/**
	 * Saves the current stats back to disk.
	 */
	public final synchronized void save() {
		DataOutputStream dos = null;
		FileOutputStream fos = null;
		try {
			fos = ctx.openFileOutput( FILENAME, Context.MODE_PRIVATE );
			dos = new DataOutputStream( fos );

			// The record has no tags or lengths, just 29 ints of 4 bytes each and 13 booleans of 1
			// byte each, 129 bytes in all. load reads it back in exactly this order, so any change
			// here must be made at the same spot there.
			dos.writeInt( version );
			dos.writeInt( highestScoreGame );
			dos.writeInt( highestLevelGame );
			dos.writeInt( torpedosFiredGame );
			dos.writeInt( shipsShotGame );
			dos.writeInt( islandsShotGame );

			dos.writeInt( gamesPlayedEver );
			dos.writeInt( levelsFinishedEver );
			dos.writeInt( levelsFinishedPerfectEver );
			dos.writeInt( accumulatedScoreEver );
			dos.writeInt( torpedosFiredEver );
			dos.writeInt( shipsShotEver );
			dos.writeInt( islandsShotEver );
			dos.writeInt( secondsRunningEver );
			dos.writeInt( seawaspStarted );

			dos.writeBoolean( enableMusic );
			dos.writeBoolean( enableSfx );

			dos.writeInt( rewardPoints );
			dos.writeInt( rewardAddTorpedo );
			dos.writeInt( rewardAddLife );
			dos.writeInt( rewardAddEnemy );
			dos.writeInt( rewardMorePowerUps );
			dos.writeInt( rewardSmallerPlayer );

			dos.writeInt( rewardPlayerVelocity );
			dos.writeInt( rewardPlayerTorpedoVelocity );
			dos.writeInt( rewardPlayerReload );

			dos.writeInt( rewardEnemyVelocity );
			dos.writeInt( rewardEnemyTorpedoVelocity );
			dos.writeInt( rewardEnemyShotRate );

			dos.writeBoolean( finishedLevel1 );
			dos.writeBoolean( finishedLevel2 );
			dos.writeBoolean( finishedLevel3 );
			dos.writeBoolean( finishedLevel4 );
			dos.writeBoolean( finishedLevel5 );
			dos.writeBoolean( finishedLevel6 );
			dos.writeBoolean( finishedLevel7 );
			dos.writeBoolean( finishedLevel8 );
			dos.writeBoolean( finishedLevel9 );

			dos.writeBoolean( allowCrossingShips );
			dos.writeBoolean( showControls );

			dos.writeInt( rewardLowerPenalty );
			
			dos.writeInt(enabledControls);

			fos.close();
		}
		catch ( Exception e ) {
			// Any failure is only printed and save returns normally, so the caller is never told
			// the data was not stored. A failure after the stream opened can leave a shortened
			// file.
			e.printStackTrace();
		}
		finally {
			// These closes cover the error path, where the close inside the try never ran. Each
			// close has its own try, so one failing close does not skip the other.
			try {
				if ( fos != null ) {
					fos.close();
				}
			}
			catch ( Exception e ) {
			}
			try {
				if ( dos != null ) {
					dos.close();
				}
			}
			catch ( Exception e ) {
			}
		}
	}

	/**
	 * Reads the stored data back from disk.
	 */
	public final synchronized void load() {
		DataInputStream dis = null;
		FileInputStream fis = null;
		try {
			fis = ctx.openFileInput( FILENAME );
			dis = new DataInputStream( fis );

			// If the file is missing, opening it throws before any field changes. If the file ends
			// early, DataInputStream throws EOFException, so fields read before that point get new
			// values and the rest keep their old ones.
			version = dis.readInt();
			highestScoreGame = dis.readInt();
			highestLevelGame = dis.readInt();
			torpedosFiredGame = dis.readInt();
			shipsShotGame = dis.readInt();
			islandsShotGame = dis.readInt();

			gamesPlayedEver = dis.readInt();
			levelsFinishedEver = dis.readInt();
			levelsFinishedPerfectEver = dis.readInt();
			accumulatedScoreEver = dis.readInt();
			torpedosFiredEver = dis.readInt();
			shipsShotEver = dis.readInt();
			islandsShotEver = dis.readInt();
			secondsRunningEver = dis.readInt();
			seawaspStarted = dis.readInt();

			enableMusic = dis.readBoolean();
			enableSfx = dis.readBoolean();

			rewardPoints = dis.readInt();
			rewardAddTorpedo = dis.readInt();
			rewardAddLife = dis.readInt();
			rewardAddEnemy = dis.readInt();
			rewardMorePowerUps = dis.readInt();
			rewardSmallerPlayer = dis.readInt();

			rewardPlayerVelocity = dis.readInt();
			rewardPlayerTorpedoVelocity = dis.readInt();
			rewardPlayerReload = dis.readInt();

			rewardEnemyVelocity = dis.readInt();
			rewardEnemyTorpedoVelocity = dis.readInt();
			rewardEnemyShotRate = dis.readInt();

			finishedLevel1 = dis.readBoolean();
			finishedLevel2 = dis.readBoolean();
			finishedLevel3 = dis.readBoolean();
			finishedLevel4 = dis.readBoolean();
			finishedLevel5 = dis.readBoolean();
			finishedLevel6 = dis.readBoolean();
			finishedLevel7 = dis.readBoolean();
			finishedLevel8 = dis.readBoolean();
			finishedLevel9 = dis.readBoolean();

			allowCrossingShips = dis.readBoolean();
			showControls = dis.readBoolean();

			rewardLowerPenalty = dis.readInt();
			
			enabledControls = dis.readInt();

			dis.close();
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
		finally {
			try {
				if ( fis != null ) {
					fis.close();
				}
			}
			catch ( Exception e ) {
			}
			try {
				if ( dis != null ) {
					dis.close();
				}
			}
			catch ( Exception e ) {
			}
		}

		// Enforce defaults.
		if ( seawaspStarted == 0 ) {
			enabledControls = CTRL_SENSOR;
		}
		// Forced after every load, so a false value stored by save never survives a reload.
		showControls = true;
	}

}
