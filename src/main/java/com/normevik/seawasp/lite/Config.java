package com.normevik.seawasp.lite;

public class Config {
	// Turn on for debug stuff
	public static final boolean DEBUG = false;

	/**
	 * Fixes this build to the lite mode; the forward reference to a constant is legal.
	 */
	public static final int MODE = Config.MODE_LITE;
	public static final int MODE_LITE = 0;
	public static final int MODE_FULL = 1;

	// Desired resolution - to rescale
	public static final int DESIRED_WIDTH = 480;
	public static final int DESIRED_HEIGHT = 320;

	// Viewport transformations
	public static int viewportOffsetX = 0;
	public static int viewportOffsetY = 0;

	/**
	 * Both start at 0 and are only placeholders until assigned.
	 */
	public static int displayWidth = 0;
	public static int displayHeight = 0;

	// This is modified at run-time to indicate whether DrawTexture extension
	// can be used.
	public static boolean disableDrawTex = false;

}
