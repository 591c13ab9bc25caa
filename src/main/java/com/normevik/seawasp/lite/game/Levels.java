/*
 * Holds one level's counters and its full-screen background texture. initNewLevel resets the
 * counters, decodes a background bitmap and queues this object with Renderable. onInit later turns
 * that bitmap into a Texture2D and frees it, render draws it, and onDeinit releases it. Game code
 * reports hits and escapes through onShipHit and onShipPassed, and isFinished turns true once
 * enough ships are destroyed.
 */
package com.normevik.seawasp.lite.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.normevik.seawasp.lite.Config;
import com.normevik.seawasp.lite.R;
import com.normevik.seawasp.lite.gfxengine.Renderable;
import com.normevik.seawasp.lite.gfxengine.Texture2D;

import javax.microedition.khronos.opengles.GL10;

/** <p>バックグラウンドのみのレベル画面。敵艦を撃破する毎にカウント（isFinished()）される。</p>
 *
 */
public class Levels implements Renderable.iRenderer {

	private PlayerSprite playerSprite;

	private Texture2D levelBackground;

	private Bitmap backgroundBitmap;

	public int thisLevel;

	public int enemyShipCount;

	public int passedCount;

	public int hitCount;

	public long lastShipShotTime;

	private Context context;


	public Levels(Context _context, PlayerSprite _playerSprite) {
		this.playerSprite = _playerSprite;
		this.context = _context;
	}

	/** バックグラウンド画像を読み込み、Renderableの初期化キューに登録してレベルを開始する。
	 *
	 * @param gl
	 * @param _levelNb
	 * @param _backgroundNb 背景画像の番号
	 */
	public final void initNewLevel (GL10 gl, int _levelNb, int _backgroundNb) {
		thisLevel = _levelNb;
		// The number of ships to destroy grows with the level: level 3 needs 3*5+10 = 25 hits.
		enemyShipCount = _levelNb * 5 + 10;
		passedCount = 0;
		hitCount = 0;
	    int resource;

	    // Only the remainder mod 9 matters. Values 1 to 8 pick level1 to level8, while 0 (from 9,
	    // 18, ...) and any negative number fall through to level9.
	    if (_backgroundNb % 9 == 1)
           	 resource = R.drawable.level1;
	    else if (_backgroundNb % 9 == 2)
           	 resource = R.drawable.level2;
	    else if (_backgroundNb % 9 == 3)
           	 resource = R.drawable.level3;
	    else if (_backgroundNb % 9 == 4)
           	 resource = R.drawable.level4;
	    else if (_backgroundNb % 9 == 5)
           	 resource = R.drawable.level5;
	    else if (_backgroundNb % 9 == 6)
           	 resource = R.drawable.level6;
	    else if (_backgroundNb % 9 == 7)
           	 resource = R.drawable.level7;
	    else if (_backgroundNb % 9 == 8)
           	 resource = R.drawable.level8;
	    else
           	 resource = R.drawable.level9;

	    // テクスチャの生成はonInit()で行う
	    backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), resource);

	    // onInit consumes the bitmap and sets it to null, so each onInit relies on a preceding
	    // initNewLevel having decoded a fresh one.
	    Renderable.addToInitQ(this);

	}

	public final void shutdown(GL10 gl) {}


	public final int getLevel() { return thisLevel; }


	/**
	 * Escaped ships raise passedCount but never lower enemyShipCount, so they do not bring the
	 * level closer to finishing.
	 */
	public final void onShipPassed() {
		// A ship slipping past is counted only while the player is playing.
		if (playerSprite.getState() == PlayerSprite.STATE_PLAYING) passedCount++;
	}


	public final void onShipHit() {
		hitCount++;
		enemyShipCount--;
		// The time is stamped only on the hit that reaches exactly zero; later hits push the count
		// negative without restamping.
		if (enemyShipCount == 0) lastShipShotTime = System.currentTimeMillis();
	}


	public final boolean isFinished() {
		return enemyShipCount <= 0;
	}


	@Override
	public final void onDeinit(GL10 gl) {
		if (levelBackground != null) { levelBackground.shutdown(gl); levelBackground = null; }
	}


	@Override
	public final void onInit(GL10 gl) {
		if (levelBackground != null) { levelBackground.shutdown(gl); levelBackground = null; }
		levelBackground = new Texture2D(gl, backgroundBitmap);
		levelBackground.createSubTextures(0, 0, Config.DESIRED_WIDTH, Config.DESIRED_HEIGHT, 1);
		backgroundBitmap.recycle();
		backgroundBitmap = null;
	}


	@Override
	public final void render(GL10 gl, int x, int y, int subTexId) {
		// Before onInit or after onDeinit there is no texture, so nothing is drawn.
		if (levelBackground != null) levelBackground.render(gl, x, y, subTexId);
	}

}
