package com.normevik.seawasp.lite.game;

import com.normevik.seawasp.lite.gameengine.Mover;
import com.normevik.seawasp.lite.gameengine.SpriteBase;

/** SpriteBaseのsetRefPixelPositionをここでセットする。
 * y方向に移動させながら、opaqueYからtransparentYの間で徐々に透明にする。
 *
 */
public class MoverUpAlpha extends Mover {

	/** 移動速度[pixel/ms]
	 */
	public float velY;

	/** yが opaqueY 未満の場合は不透明のまま移動する。
	 */
	private int opaqueY;

	/** yが transparentY 以上になると除去する。
	 */
	private int transparentY;


	public MoverUpAlpha(float _velY, int _opaqueY, int _transparentY) {
		super();
		velY = _velY;
		opaqueY = _opaqueY;
		transparentY = _transparentY;
	}

	@Override
	public final int moveSprite(SpriteBase _sprite, long _time) {
		int diff = (int) (_time - _sprite.getLastUpdateTime());
		int y;
		// Nothing moves, and the time keeps adding up, until a whole pixel is due.
		if (diff * velY >= 1) {
			// y moves by elapsed ms times velY, truncated: 16 ms at 0.25 gives 4 pixels.
			y = (int) (diff * velY + _sprite.getRefPixelY());

			if (y >= transparentY) {
				_sprite.flagForRemoval();
			} else if (y >= opaqueY) {
				// Alpha falls linearly from 65536 at opaqueY to 0 at transparentY. Halfway gives
				// 32768.
				int distance = Math.abs(transparentY - opaqueY);
				float alphaPerPixel = 65536.0f / distance;
				_sprite.colA = (int) ((distance - (y - opaqueY)) * alphaPerPixel) ;
			}

			_sprite.setRefPixelPosition(_sprite.getRefPixelX(), y);
			_sprite.setLastUpdateTime(_time);
		}

		return 0;
	} // moveSprite()


} // class MoverUpAlpha
