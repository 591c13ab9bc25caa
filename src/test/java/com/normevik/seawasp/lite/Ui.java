package com.normevik.seawasp.lite;

import com.normevik.seawasp.lite.gfxwidgets.GLWidgetBase;

import org.robolectric.RuntimeEnvironment;

/** Small steps the tests share, on top of SeawaspHost. */
final class Ui {

	/** A tap in the middle of a widget, where the last frame placed it. */
	static void press(SeawaspHost d, GLWidgetBase widget) {
		d.frame();
		d.tap(widget.x + widget.width / 2, widget.y + widget.height / 2);
	}

	/** Drags the list up until the widget is on the screen. */
	static void scrollTo(SeawaspHost d, GLWidgetBase widget) {
		for (int i = 0; i < 10 && (d.frame() != null && widget.y < 5); i++) d.drag(240, 40, 260);
	}

	/** From the main menu, a tap on one of its six buttons, 750 ms after it appeared. */
	static void open(SeawaspHost d, String button) {
		d.idle(800);
		press(d, SeawaspHost.get(d.state(), button));
	}

	/** The state of a background's button on the map. */
	static int mapState(GsMap map, int background) {
		return ((GsMap.MapButton) SeawaspHost.get(map, "buttonLvl" + background)).getState();
	}

	/** What the saved file holds now, read into a Data of its own. */
	static Data read() {
		try {
			java.lang.reflect.Constructor<Data> c = Data.class.getDeclaredConstructor();
			c.setAccessible(true);
			Data data = c.newInstance();
			data.load();
			return data;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The data a fresh start would read: cleared, filled by the caller, then saved. */
	static Data saved() {
		SeawaspHost.set(Data.class, null, "instance", null);
		Data.setContext(RuntimeEnvironment.getApplication());
		return Data.getInstance();
	}
}
