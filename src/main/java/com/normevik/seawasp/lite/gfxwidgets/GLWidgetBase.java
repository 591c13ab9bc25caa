package com.normevik.seawasp.lite.gfxwidgets;

import com.normevik.seawasp.lite.Config;
import com.normevik.seawasp.lite.gfxengine.Renderable;

/**
 * Base class for every "widget" like element in the game, like buttons, console,
 * labels and such.
 */
public abstract class GLWidgetBase extends Renderable {

    // the widget that is currently pressed or fired
    protected static GLWidgetBase selectedWidget;

    public final boolean isInside(int cx, int cy) {
        // Converts a touch to GL coordinates. With no offset, touch y 20 becomes 300. Left and
        // bottom edges are inclusive; right and top edges are exclusive.
        cx -= Config.viewportOffsetX;
        // flip touch y into GL coordinates (origin at bottom)
        cy = Config.DESIRED_HEIGHT - (cy - Config.viewportOffsetY);
        return cx>=x && cx<x+width && cy>=y && cy<y+height; 
    }

    protected static final void setSelectedWidget(GLWidgetBase widget) {
        GLWidgetBase.selectedWidget = widget;
    }

    protected static final int getRed(int color) {
        // The color is packed as RRGGBBAA. Multiplying by 257 spreads 8 bits to 16, so 0xff
        // becomes 65535, about 1.0 in 16.16 fixed point.
        char ret = (char)((color>>24) & 0xff);
        return ret*256 + ret;
    }

    protected static final int getGreen(int color) {
        char ret = (char)((color>>16) & 0xff);
        return ret*256 + ret;
    }

    protected static final int getBlue(int color) {
        char ret = (char)((color>>8) & 0xff);
        return ret*256 + ret;
    }

    protected static final int getAlpha(int color) {
        char ret = (char)(color & 0xff);
        return ret*256 + ret;
    }
}
