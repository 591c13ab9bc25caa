/*
 * Steers the player horizontally from device tilt. Each magnetometer reading is combined with the
 * latest accelerometer reading to give a pitch, which is smoothed, mapped into
 * leftMostPos..rightMostPos and stored as xDest. moveSprite then eases xPos toward xDest,
 * accelerating by PlayState.ACCELERATION up to playState.playerVelocity and braking near the
 * target. setPlayState must be called before the first accelerating step, and moveSprite times
 * must come from SystemClock.uptimeMillis to match setPosition's stamp.
 */
package com.normevik.seawasp.lite.game;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.normevik.seawasp.lite.PlayState;
import com.normevik.seawasp.lite.gameengine.Mover;
import com.normevik.seawasp.lite.gameengine.SpriteBase;

/** 端末の傾きに応じてプレイヤを左右に移動させる。
 *
 */
public class PlayerMoverOrientation extends Mover implements SensorEventListener {

	private long lastUpdateTime;

	/**
	 * xDest starts at 0, so until the first sensor update the player heads toward x = 0 within the
	 * clamped range.
	 */
	private float xDest;

	private static PlayState playState;

	private static final int VALUE_SIZE = 3;

	private static final int MATRIX_SIZE = 16;

	private float[] R = new float[MATRIX_SIZE];//(Rot = rotation matrix)

	private float[] outR = new float[MATRIX_SIZE];

	private float[] I = new float[MATRIX_SIZE];//(I = magnetic inclination)

	private float[] values = new float[VALUE_SIZE];

	private float[] mags = new float[VALUE_SIZE];

	private float[] accels = new float[VALUE_SIZE];

	private boolean isReady = false;

	private int HYSTERESIS = 1;

	/** 直近の値の移動平均を求める
	 */
	private class Average {
		/**
		 * A four-slot ring buffer that starts as zeros: a first reading of 4000 averages to 1000,
		 * and a new value gets full weight only after four readings.
		 */
		private final static int history_len = 4;
		double mLocHistory[] = new double [history_len];
		int mLocPos = 0;

		int average(double elem) {
			float sum = 0.0f;
			mLocHistory[mLocPos] = elem;
			mLocPos++;
			if (mLocPos > mLocHistory.length-1) mLocPos = 0;
	    	for (double l : mLocHistory) sum += l;
	    	return (int) (sum / mLocHistory.length);
		}
	}

	Average avgAngle = new Average();

	/** プレイヤの画像中心X位置
	 *
	 */
	private float xPos;

	/** プレイヤの画像中心Y位置
	 *
	 */
	private float yPos;

	/** プレイヤの現在の速度
	 *   [ピクセル/ミリ秒]
	 */
	private float thisVelocity;

	/** 水平からの最大角度 = angleTwice/2;
	 */
	private float angle, angleTwice;

	private int leftMostPos, rightMostPos;

	private float moveableArea;


	public PlayerMoverOrientation( float _maxOrientation, int _leftMostPos, int _rightMostPos) {
		super();
		// angle is compared with pitch in radians times 10000, so _maxOrientation 30 gives angle
		// 3000, which matches a pitch of 0.3 rad.
		this.angle = 100.0f * _maxOrientation;
		this.angleTwice = this.angle * 2.0f;
		this.leftMostPos = _leftMostPos;
		this.rightMostPos = _rightMostPos;
		moveableArea = _rightMostPos - _leftMostPos;
	}


	public static void setPlayState(PlayState _playState) {
		playState = _playState;
	}


	/** ここで移動範囲の端の座標を調整する
	 * @param _xPos
	 * @param _yPos
	 */
	public final void setPosition(int _xPos, int _yPos) {
		if (_xPos < leftMostPos) xPos = leftMostPos;
		else if (_xPos > rightMostPos) xPos = rightMostPos;
		else xPos = _xPos;
		yPos = _yPos;
		lastUpdateTime = SystemClock.uptimeMillis();
	}


	/** ここでx方向の移動範囲を超えないようにする。
	 * _sprite.setRefPixelPosition() をセットする。
	 * @param _sprite
	 * @param _time
	 * @return
	 */
	@Override
	public final int moveSprite(SpriteBase _sprite, long _time) {
		float distanceX;

		// At the target the speed resets and the sprite's position is not rewritten; the sprite is
		// only repositioned while it moves.
		if (xPos == xDest) {
			lastUpdateTime = _time;
			thisVelocity = 0.0f;
		} else {
			long timeDelta = _time - lastUpdateTime;
			// thisVelocityを更新しながらdistanceXを算出する
			float velocityDelta;
			if (timeDelta < 0 || timeDelta > 1000) {
				// 経過時間が不正な場合は位置を更新しない
				lastUpdateTime = _time;
			} else {
				float absDiff= Math.abs(xDest - xPos);
				if (absDiff > getBrakingDistance(thisVelocity)) {
				    velocityDelta = timeDelta * PlayState.ACCELERATION;
					thisVelocity += velocityDelta;
					if (thisVelocity > playState.playerVelocity) thisVelocity = playState.playerVelocity; // 加速を制限
				} else {
					// Deceleration scales with the remaining distance. When braking at 0.5 px/ms
					// with 10 px left and 16 ms elapsed, speed drops by 16 × 0.05 = 0.8 and is
					// clamped to 0, so the player does not move this frame.
					float decelerationFactor = thisVelocity / absDiff;
					velocityDelta = timeDelta * decelerationFactor;
					thisVelocity -= velocityDelta;
					if (thisVelocity < 0) thisVelocity = 0;// 減速を制限
				}

			    distanceX = timeDelta * thisVelocity;
				if (xPos > xDest) {
					xPos -= distanceX;
					if (xPos < xDest) {// 目的地を通り過ぎる時
						xPos = xDest;
						thisVelocity = 0.0f;
					}

				} else if (xPos < xDest) {
					xPos += distanceX;
					if (xPos > xDest) {// 目的地を通り過ぎる時
						xPos = xDest;
						thisVelocity = 0.0f;
					}
				}

				if (xPos < leftMostPos)
					xPos = leftMostPos;
				else if (xPos > rightMostPos)
					xPos = rightMostPos;

				_sprite.setRefPixelPosition((int) xPos, (int) yPos);
				_sprite.setLastUpdateTime(_time);
			    lastUpdateTime = _time;
			} // if
		} // if

		return 0;
	} // moveSprite()


	/** 現在の速度から減速を始める距離を求める。
	* 目的地までの距離がこれより大きいときは加速し、小さいときは減速する
	*/
	private float getBrakingDistance(float _velocity) {
		return (_velocity * _velocity / PlayState.ACCELERATION);
	}



	@Override
	public void onSensorChanged(SensorEvent s_ev) {
		Sensor sensor = s_ev.sensor;
		switch (sensor.getType()) {
		case Sensor.TYPE_MAGNETIC_FIELD:
			for (int i=0; i<VALUE_SIZE; i++) mags[i] = s_ev.values[i];
			isReady = true;
			break;
		case Sensor.TYPE_ACCELEROMETER:
			for (int i=0; i<VALUE_SIZE; i++) accels[i] = s_ev.values[i];
			break;
		default:
			return;
		}
		// Only magnetometer events reach the calculation, because they set isReady and it is
		// cleared at once. An accelerometer event just stores its values for the next magnetic
		// event, and until one arrives accels hold zeros.
		if (mags != null && accels != null) {
			if (isReady) {
				isReady = false;
				SensorManager.getRotationMatrix(R, I, accels, mags);
				// Remapping AXIS_X onto AXIS_Y keeps the device axes as they are, and values[1] is
				// then pitch in radians.
				SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Y, outR);
				SensorManager.getOrientation(outR, values);

		    	float thisVal;
		    	int thisAngle = avgAngle.average(values[1] * 10000);
				if (thisAngle > angle) thisVal = angleTwice;
				else if (thisAngle < -angle) thisVal = 0.0f;
				else thisVal = (thisAngle + angle);
				// Tilt maps inversely to x: a tilt above angle gives leftMostPos and one below
				// -angle gives rightMostPos. With left 20, right 300 and angle 3000, thisAngle
				// 1500 gives thisVal 4500 and x = 20 + 280 - 280/6000 × 4500 = 90.
				int newXPos = (int) (leftMostPos + (moveableArea - moveableArea / angleTwice * thisVal));
				// Changes of 1 pixel or less are ignored; lastXPos starts at 0.
				if ( newXPos < lastXPos - HYSTERESIS || newXPos > lastXPos + HYSTERESIS ) {
					lastXPos = newXPos;
					xDest = newXPos;
					// 速度はmoveSprite()で更新する
				}
			}
		}

	} // onSensorChanged()

	private int lastXPos;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

}
