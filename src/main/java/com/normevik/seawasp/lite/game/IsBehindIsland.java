/*
 * Single-method contract answering a yes-or-no land test for a position and height.
 */
package com.normevik.seawasp.lite.game;

/** <p>一片の陸地の背後にあるとき、trueを返す。</p>
 *
 */
public interface IsBehindIsland {

	public boolean isBehindIsland(int x, int y, int height);

}
