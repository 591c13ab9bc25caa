package com.normevik.seawasp.lite.gfxengine;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Class defining object layers. A layer defines a two-dimensional texture that
 * is placed in the game world.
 */
public abstract class Layer extends Texture2D {

    /**
     * Creates a Layer object from the given bitmap.
     *
     * @param gl OpenGL context pointer.
     * @param bitmap Bitmap containing the Layer's texture data.
     */
    public Layer(GL10 gl, Bitmap bitmap) {
        super(gl, bitmap);

    }

    /**
     * Creates a Layer object from an existing texture handle.
     *
     * @param texName Handle for an existing OpenGL texture object.
     * @param width Width of the texture.
     * @param height Height of the texture.
     */
    public Layer(int texName, int width, int height) {
        super(texName, width, height);
    }

    /**
     * Copy-creates a Layer object, taking over the position and size of the
     * source layer.
     *
     * @param srcLayer Layer object from which to copy this.
     */
    public Layer(Layer srcLayer) {
        // Position and size are copied after the superclass copy, so these values replace whatever
        // the superclass constructor set.
        super(srcLayer);

        this.x = srcLayer.x;
        this.y = srcLayer.y;
        width = srcLayer.width;
        height = srcLayer.height;
    }

    /**
     * Callback to be implemented by inherited classes. Each Layer can render
     * itself differently.
     */
    public abstract void addToRenderQ();

    /**
     * These accessors are final, so subclasses cannot change how size and position are reported.
     */
    public final int getHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    /**
     * Moves relative to the current position, while setPosition places the layer absolutely.
     */
    public final void move(int dX, int dY) {
        x += dX;
        y += dY;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
