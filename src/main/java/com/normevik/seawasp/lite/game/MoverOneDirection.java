/*
 * Moves a sprite in a straight line, where each axis has a direction sign and a speed given as
 * milliseconds per pixel. The sprite is flagged for removal once it passes the screen edge it is
 * heading toward; an axis with direction 0 neither moves nor triggers removal.
 */
package com.normevik.seawasp.lite.game;

import com.normevik.seawasp.lite.gameengine.Mover;
import com.normevik.seawasp.lite.gameengine.SpriteBase;

public class MoverOneDirection extends Mover {

	/** xの移動方向 1(+) or -1(-)
	 */
	private int directionX;

	/** xの1ピクセルを移動するミリ秒数
	 */
	private int velocityX;

	/** yの移動方向 1(+) or -1(-)
	 */
	private int directionY;

	/** yの1ピクセルを移動するミリ秒数
	 */
	private int velocityY;


	public MoverOneDirection( int _directionX, int _velocityX, int _directionY, int _velocityY) {
		super();
		directionX = _directionX;
		velocityX = _velocityX;
		directionY = _directionY;
		velocityY = _velocityY;
	}

	public final void setValues( int _directionX, int _velocityX, int _directionY, int _velocityY) {
		directionX = _directionX;
		velocityX = _velocityX;
		directionY = _directionY;
		velocityY = _velocityY;
	}


	@Override
	public final int moveSprite(SpriteBase _sprite, long _time) {
		// Nothing moves until the slower axis has a whole pixel due. With velocityX 10, velocityY
		// 20 and 25 ms elapsed, x moves 2 pixels and y 1, and the leftover 5 ms on each axis is
		// dropped when the time is restamped. A zero velocity makes the division throw.
		int v = Math.max(velocityX, velocityY);
		int diff = (int) Math.abs(_time - _sprite.getLastUpdateTime());

		int y, x;
		if (diff >= v) {
			y = (diff / velocityY) * directionY + _sprite.getRefPixelY();
			x = (diff / velocityX) * directionX + _sprite.getRefPixelX();
			int width = _sprite.getWidth();
			int height = _sprite.getHeight();
			if (directionX < 0 && x < -width/2) {
				_sprite.flagForRemoval();
			} else if (directionX > 0 && x > screenW + width/2)
				_sprite.flagForRemoval();
			if (directionY < 0 && y < 0 - height)
				_sprite.flagForRemoval();
			else if (directionY > 0 && y > screenH + height/2)
				_sprite.flagForRemoval();

			_sprite.setRefPixelPosition(x, y);
			_sprite.setLastUpdateTime(_time);
		}

		return 0;
	} // moveSprite()

} // class MoverOneDirection
