package com.normevik.seawasp.lite.gameengine;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * maintains a pool of sprites, checks them in and out
 * @param <T> must extend SpriteBase
 */
public class SpritePool<T extends SpriteBase> {
	
	/**
	 * spriteUsed[i] is the flag for spriteList.get(i). The flag array is sized once to poolSize,
	 * so the constructor and addSprite together must not add more than poolSize sprites.
	 */
	ArrayList<T> spriteList;
	boolean[] spriteUsed;
	private Random rand = new Random(System.currentTimeMillis());
	
	public SpritePool(int poolSize, T masterSprite, int numStartSprites) {
		spriteList = new ArrayList<T>(poolSize);
		spriteUsed = new boolean[poolSize];
		// The master itself is the first entry, so a numStartSprites of 0 or 1 still adds it once.
		spriteList.add(masterSprite);
		for(int j = 0; j < numStartSprites-1; j++) {
			spriteList.add((T)masterSprite.createCopy());
		}
	}
	public void addSprite(T masterSprite, int numStartSprites) {
		spriteList.add(masterSprite);
		for(int j = 0; j < numStartSprites-1; j++) {
			spriteList.add((T)masterSprite.createCopy());
		}
	}
	public final void shutdown(GL10 gl) {
		ArrayList<T> list = spriteList;
		for(int i = list.size()-1; i >= 0 ; i--) {
			list.get(i).shutdown(gl);
		}
	}
	
	/**
	 * returns next sprite in pool that wasn't checked out yet, null if their all used
	 * @return next sprite in pool that wasnt checked out yet, null if theyre all used
	 */
	public final T checkSpriteOut() {
		T retVal = null;
		final int spriteCount = spriteList.size();
		for(int i = 0; i < spriteCount; i++) {
			if(!spriteUsed[i]) {
				spriteUsed[i] = true;
				retVal = spriteList.get(i);
				// Checked-out sprites are always reset, clearing any removal flag left from their
				// last use.
				retVal.reset();
				break;
			}
		}
		return retVal;
	}
	/**
	 * returns a random sprite from the available ones, maxNb specifies the length of the array from which the random sprite index is chosen from
	 * @param maxNb max length of the spritedistribution
	 * @return next sprite in pool that wasnt checked out yet, null if theyre all used
	 */
	public final T checkRandomSpriteOut(int maxNb) {
		final int available = countAvailableSprites(maxNb);
		if(available <= 0) return null;
		// destIdx is below the free count of the first maxNb entries, so the free sprite it
		// selects always lies among them. Example: maxNb 4 with entries 1 and 3 free picks entry 1
		// or 3.
		int destIdx = rand.nextInt(available);
		T retVal = null;
		final int spriteCount = spriteList.size();
		for(int i = 0; i < spriteCount; i++) {
			if(!spriteUsed[i]) {
				if(destIdx == 0) {
					spriteUsed[i] = true;
					retVal = spriteList.get(i);
					retVal.reset();
					break;
				} else destIdx--;
			}
		}
		return retVal;
	}
	
	private final int countAvailableSprites(int maxNb) {
		final int cnt = Math.min(maxNb, spriteList.size());
		int retVal = 0;
		for(int i = 0; i < cnt; i++)
			if(!spriteUsed[i]) retVal++;
		return retVal;
	}
	
	/**
	 * marks the used sprite as free again
	 * @param spr sprite to mark as unused
	 */
	public final void checkSpriteIn(T spr) {
		// A sprite from outside the pool throws. Checking the same sprite in twice just leaves it
		// free.
		int idx = spriteList.indexOf(spr);
		if(idx >= 0) spriteUsed[idx] = false;
		else throw new IllegalArgumentException("CheckIn of a sprite thats not a member of the pool!");
	}
	
	/**
	 * marks all sprites as free again
	 */
	public final void checkAllSpritesIn() {
		final int cnt = spriteList.size();
		// Only the flags are cleared; sprites are reset at their next checkout.
		for(int i = 0; i < cnt; i++)  spriteUsed[i] = false;
	}

}
