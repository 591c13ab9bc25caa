/*
 * Defines input codes as separate bit flags so several can be held in one int; the combined
 * constants are ORs of these, for example INPUT_UD is 1|2 = 3 and INPUT_UDLR is 15.
 */
package com.normevik.seawasp.lite.gameengine;

/**
 * simple interface to provide generic input values
 */
public interface GameInput {

	public static final int INPUT_NONE = 0;
	public static final int INPUT_UP = 1;
	public static final int INPUT_DOWN = 2;
	public static final int INPUT_UD = (INPUT_UP|INPUT_DOWN);
	public static final int INPUT_LEFT = 4;
	public static final int INPUT_RIGHT = 8;
	public static final int INPUT_LR = (INPUT_LEFT|INPUT_RIGHT);
	public static final int INPUT_UDLR = (INPUT_UP|INPUT_DOWN|INPUT_LEFT|INPUT_RIGHT);
	public static final int INPUT_FIRE = 16;
	public static final int INPUT_BACK = 32;
	public static final int INPUT_MENU = 64;
}
