package com.normevik.seawasp.lite.gfxengine;

import com.normevik.seawasp.lite.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Class for rendering a rectangle on the screen as a solid body and/or a
 * colored border.
 */
public class Rectangle extends Renderable implements Renderable.iRenderer {
    /**
     * Four corners plus the first corner repeated, so the line strip closes the border.
     */
    private static final int VERTEXCOUNT = 5;
    private static final int MODE_SOLID = 1;
    private static final int MODE_BORDER = 2;

    public int solidR;
    public int solidG;
    public int solidB;
    public int solidA;
    public int borderR;
    public int borderG;
    public int borderB;
    public int borderA;

    /**
     * The mode bits are only ever set, never cleared, so the body is always drawn. Its color stays
     * 0 on every channel until setBodyColor is called.
     */
    private int mode = MODE_SOLID;
    float vertexArray[] = new float[2 * VERTEXCOUNT];
    /**
     * A native-order direct buffer the size of vertexArray, as glVertexPointer needs. Absolute
     * puts leave the position at 0, which is where glVertexPointer starts reading.
     */
    FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(4 * vertexArray.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
    /**
     * Creates a solid-color rectangle with its corner at x,y and the given
     * width and height.
     *
     * @param x Horizontal position of the rectangle's corner.
     * @param y Vertical position of the rectangle's corner.
     * @param width Width of the rectangle.
     * @param height Height of the rectangle.
     */
    public Rectangle(int x, int y, int width, int height) {
        // Position:
        this.x = x;
        this.y = y;

        // Width, height:
        this.width = width;
        this.height = height;

        // Create draw buffer:
        this.set(x, y, width, height);
    }
    
    /**
     * Fills the draw buffer for a rectangle with its corner at x,y and the
     * given width and height.
     *
     * @param x Horizontal position of the rectangle's corner.
     * @param y Vertical position of the rectangle's corner.
     * @param width Width of the rectangle.
     * @param height Height of the rectangle.
     */
    public final void set(int x, int y, int width, int height) {
        // Create draw buffer:
        vertexBuffer.put(0, x + 0.5f);
        // Corners go (x,y), (x,y+h), (x+w,y+h), (x+w,y) with small sub-pixel nudges. Example:
        // 10,20,30,40 gives (10.5,19.7), (10.5,60.5), (39.7,60.5), (39.7,19.7).
        vertexBuffer.put(1, y - 0.3f);
        vertexBuffer.put(2, x + 0.5f);
        vertexBuffer.put(3, y + height + 0.5f);
        vertexBuffer.put(4, x + width - 0.3f);
        vertexBuffer.put(5, y + height + 0.5f);
        vertexBuffer.put(6, x + width - 0.3f);
        vertexBuffer.put(7, y - 0.3f);

        // The fifth vertex repeats the first to close the outline.
        vertexBuffer.put(8, vertexBuffer.get(0));
        vertexBuffer.put(9, vertexBuffer.get(1));
    }

    /**
     * Only the draw buffer moves. The x and y fields keep their old values, so isInside still
     * tests the old position.
     */
    public final void setPos(int x, int y) {
        // Create draw buffer:
        final int w = this.width;
        final int h = this.height;
        
        vertexBuffer.put(0, x + 0.5f);
        vertexBuffer.put(1, y - 0.3f);
        vertexBuffer.put(2, x + 0.5f);
        vertexBuffer.put(3, y + h + 0.5f);
        vertexBuffer.put(4, x + w - 0.3f);
        vertexBuffer.put(5, y + h + 0.5f);
        vertexBuffer.put(6, x + w - 0.3f);
        vertexBuffer.put(7, y - 0.3f);

        vertexBuffer.put(8, vertexBuffer.get(0));
        vertexBuffer.put(9, vertexBuffer.get(1));
    }

    /**
     * Sets the body color for the Rectangle and enables drawing the body.
     *
     * @param r Red component of the color.
     * @param g Green component of the color.
     * @param b Blue component of the color.
     * @param a Alpha component of the color.
     */
    public final void setBodyColor(int r, int g, int b, int a) {
        solidR = r;
        solidG = g;
        solidB = b;
        solidA = a;
        mode |= MODE_SOLID;
    }

    /**
     * Sets the border color for the Rectangle and enables drawing the border.
     *
     * @param r Red component of the color.
     * @param g Green component of the color.
     * @param b Blue component of the color.
     * @param a Alpha component of the color.
     */
    public final void setBorderColor(int r, int g, int b, int a) {
        borderR = r;
        borderG = g;
        borderB = b;
        borderA = a;
        mode |= MODE_BORDER;
    }
    
    /**
     * Tests whether a given coordinate lies inside this rectangle.
     * @param xPos X coordinate in screen space.
     * @param yPos Y coordinate in screen space.
     * @return true if the given point lies inside this rectangle, false
     * otherwise.
     */
    public final boolean isInside(int xPos, int yPos) {
        // Screen points are shifted by the viewport offset, and the vertical axis is flipped
        // against 320. Example: with zero offsets, yPos 300 gives y0 20. The left and bottom edges
        // count as inside; the right and top edges do not.
        final int x0 = xPos - Config.viewportOffsetX,
                  y0 = Config.DESIRED_HEIGHT - (yPos - Config.viewportOffsetY);
        return x0 >= x && x0 < x + width && y0 >= y && y0 < y + height;
    }

    /**
     * The x, y and subTexId arguments are ignored. Drawing uses the coordinates stored in
     * vertexBuffer.
     */
    @Override
    public final void render(GL10 gl, int x, int y, int subTexId) {
        // Texturing is switched off for flat color. It is re-enabled afterwards, and the color
        // reset to white, so later textured draws are not tinted.
        gl.glDisable(GL10.GL_TEXTURE_2D);

        if ( MODE_SOLID == (mode & MODE_SOLID)) {
            // glColor4x takes 16.16 fixed-point values, where 0x10000 is full intensity.
            gl.glColor4x(solidR, solidG, solidB, solidA);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
            // The fan uses only the four corners, while the border strip below uses all five
            // vertices.
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
        }
        if (MODE_BORDER == (mode & MODE_BORDER)) {
            gl.glColor4x(borderR, borderG, borderB, borderA);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
            gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, VERTEXCOUNT);
        }

        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }

    @Override
    public final void onDeinit(GL10 gl) {
    }

    @Override
    public final void onInit(GL10 gl) {
    }
}
