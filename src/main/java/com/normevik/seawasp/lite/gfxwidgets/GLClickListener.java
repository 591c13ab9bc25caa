package com.normevik.seawasp.lite.gfxwidgets;

/**
 * Interface to provide a callback method for GL button events.
 */
public interface GLClickListener {

	/**
	 * Constants to determine if onClick was called by touch_up or touch_down.
	 */
	public final static int FIRE_UP = 1;
	public final static int FIRE_DOWN = 2;
	/**
	 * Value 3, the bitwise OR of both flags, so either flag can be tested with a mask.
	 */
	public final static int FIRE_UPDOWN = FIRE_UP | FIRE_DOWN;
	
	/**
	 * The callback method called by the widget.
	 * @param button The widget that fired the call.
	 * @param firemode Specifies if this was called due to down- or upclick.
	 */
	public void onClick(GLWidgetBase button, int firemode);
}
