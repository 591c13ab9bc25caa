/*
 * Makes a sprite hover around a fixed point along a looping 20-step offset path while it fades in,
 * stays opaque, fades out and finally flags itself for removal. setPosition fixes the anchor, the
 * visible duration and the start time. moveSprite is called each frame with a time from the same
 * System.currentTimeMillis clock, and it advances the path index and sets alpha and position.
 */
package com.normevik.seawasp.lite.game;

import com.normevik.seawasp.lite.gameengine.Mover;
import com.normevik.seawasp.lite.gameengine.SpriteBase;
import com.normevik.seawasp.lite.gfxengine.Renderable;

/** SpriteBaseのsetRefPixelPositionをここでセットする。
 * 8の字を描くように位置を揺らし、フェードイン・フェードアウトさせる。
 *
 */
public class Mover8 extends Mover {

	private static final int OFFSETCNT = 20;
	private static final int FADETIME = 750;
	private static final int IDXDELAY = 80;

	private int[] offsetX = new int[OFFSETCNT];
	private int[] offsetY = new int[OFFSETCNT];
	private int posX;
	public int posY;
	private int offsetIdx;
	private long lastPosTime;
	private long lastIdxTime;
	private long timeVisible;


	public Mover8() {
		super();

		offsetX[0] = 0; offsetY[0] = 0;
		offsetX[1] = -2; offsetY[1] = 2;
		offsetX[2] = -5; offsetY[2] = 4;
		offsetX[3] = -10; offsetY[3] = 4;
		offsetX[4] = -13; offsetY[4] = 2;
		offsetX[5] = -15; offsetY[5] = 0;
		offsetX[6] = -13; offsetY[6] = -2;
		offsetX[7] = -10; offsetY[7] = -4;
		offsetX[8] = -5; offsetY[8] = -4;
		offsetX[9] = -2; offsetY[9] = -2;
		offsetX[10] = 0; offsetY[10] = 0;
		offsetX[11] = 2; offsetY[11] = 2;
		offsetX[12] = 5; offsetY[12] = 4;
		offsetX[13] = 10; offsetY[13] = 4;
		offsetX[14] = 13; offsetY[14] = 2;
		offsetX[15] = 15; offsetY[15] = 0;
		offsetX[16] = 13; offsetY[16] = -2;
		offsetX[17] = 10; offsetY[17] = -4;
		offsetX[18] = 5; offsetY[18] = -4;
		offsetX[19] = 2; offsetY[19] = -2;
	}

	/**
	 *
	 * @param _posX = 発生時のx座標
	 * @param _posY
	 * @param _visible
	 */
	public final void setPosition(int _posX, int _posY, long _visible) {
		posX = _posX;
		posY = _posY;
		timeVisible = _visible;
		lastPosTime = System.currentTimeMillis();
		lastIdxTime = lastPosTime;
		offsetIdx = 0;
	}


	@Override
	public final int moveSprite(SpriteBase _sprite, long _time) {
		// The index moves at most one step per call, and only once more than 80 ms have passed, so
		// a full loop of 20 steps takes at least 20 × 81 = 1620 ms.
		if (_time - lastIdxTime > Mover8.IDXDELAY) {
			offsetIdx++;
			if (offsetIdx >= Mover8.OFFSETCNT) offsetIdx = 0;
			lastIdxTime = _time;
		}

		// 表示開始直後はフェードイン、表示終了直前はフェードアウトさせる
		if (Math.abs(_time - lastPosTime) < Mover8.FADETIME) {
			// Alpha scales from 0 to 65536 over 750 ms, so 375 ms in, colA = 375 × 65536/750 =
			// 32768. Fade-in is tested first, so when timeVisible is below 1500 it overrides the
			// fade-out.
			float alphaPerTime = 65536.0f / Mover8.FADETIME;
			_sprite.colA = (int) (Math.abs(_time - lastPosTime) * alphaPerTime);
		} else if (_time - lastPosTime > timeVisible - Mover8.FADETIME) {
			float alphaPerTime = 65536.0f / Mover8.FADETIME;
			// With timeVisible 3000, at 2625 ms colA is (3000 - 2625) × 65536/750 = 32768, and it
			// falls to 0 at 3000.
			_sprite.colA = (int) ((timeVisible - (_time - lastPosTime)) * alphaPerTime);
		} else
			_sprite.colA = Renderable.OPAQUE;

		// Removal comes only after the whole visible time has passed, and the position is still
		// set on this last call.
		if (_time - lastPosTime > timeVisible) _sprite.flagForRemoval();
		_sprite.setRefPixelPosition(posX + offsetX[offsetIdx], posY + offsetY[offsetIdx]);
		_sprite.setLastUpdateTime(_time);
		return 0;
	} // moveSprite()


} // class Mover8
