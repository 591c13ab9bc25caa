package com.normevik.seawasp.lite.gfxengine;

import javax.microedition.khronos.opengles.GL10;

/**
 * Class for rendering a series of labels placed one after another as a single
 * renderable object.
 */
public class ComposedLabel implements Renderable.iRenderer {
    int nextFreeIdx = 0;
    int width = 0;
    int height = 0;
    int labelCount;
    Texture2D texture[];
    int subTex[];
    int xOffset[];
    int yOffset[];

    /**
     * Creates the requested number of sub-labels.
     *
     * @param subLabelCount The number of labels this ComposedLabel will consist
     * of. No more than subLabelCount labels may be appended.
     */
    public ComposedLabel(int subLabelCount) {
        labelCount = subLabelCount;
        texture = new Texture2D[subLabelCount];
        subTex = new int[subLabelCount];
        xOffset = new int[subLabelCount];
        yOffset = new int[subLabelCount];
        nextFreeIdx = 0;
    }

    /**
     * Appends a label to the ComposedLabel object.
     *
     * @param tex The texture containing the label.
     * @param subTexId The sub-texture id of the label.
     * @param xOff The horizontal offset, relative to the end of the previous
     * label, that the label starts at.
     * @param yOff The vertical offset, relative to the render position, that
     * the label starts at.
     */
    public void appendLabel(Texture2D tex, int subTexId, int xOff, int yOff) {
        // Each call fills the next slot, so appending more than subLabelCount labels throws
        // ArrayIndexOutOfBoundsException.
        texture[nextFreeIdx] = tex;
        subTex[nextFreeIdx] = subTexId;
        xOffset[nextFreeIdx] = xOff;
        yOffset[nextFreeIdx] = yOff;
        nextFreeIdx++;
        // Zeroing the cached sizes makes the next getWidth and getHeight recompute them with the
        // new label included.
        width = 0;
        height = 0;
    }

    /**
     * Gets the total width of the ComposedLabel object.
     *
     * @return The width of the ComposedLabel object.
     */
    public int getWidth() {
        int i;

        // Zero means "not yet computed", so a composition whose true width is zero is recomputed
        // on every call. Example: offsets 2 and 3 with sub-texture widths 10 and 12 give 2+10+3+12
        // = 27.
        if (width == 0) {
            for (i = 0; i < labelCount; i++) {
                if (null != texture[i]) {
                    width += xOffset[i];
                    width += texture[i].getSubTexture(subTex[i]).width;
                }
            }

        }
        return width;
    }

    /**
     * Gets the total height of the ComposedLabel object.
     *
     * @return The height of the ComposedLabel object.
     */
    public int getHeight() {
        int i;

        if (height == 0) {
            for (i = 0; i < labelCount; i++) {
                if (null != texture[i]) {
                    // Height is the tallest label plus its vertical offset, taken as an absolute
                    // value. Example: height 20 with yOffset -4 counts as 24. Unfilled slots are
                    // null and are skipped.
                    final int val = (int) (texture[i].getSubTexture(subTex[i]).height + Math.abs(yOffset[i]));
                    if (val > height) {
                        height = val;
                    }
                }
            }

        }
        return height;
    }

    /**
     * Callback render method for the ComposedLabel object.
     *
     * @param gl OpenGL context pointer.
     * @param x Horizontal position the first label starts at.
     * @param y Vertical position the labels are rendered at.
     * @param subTexId Unused in this context.
     */
    @Override
    public final void render(GL10 gl, int x, int y, int subTexId) {
        int i;
        int vx = x;
        Texture2D tex2D;

        for (i = 0; i < labelCount; i++) {
            tex2D = texture[i];
            if (null != tex2D) {
                // The offset is applied before drawing and the label's width after it, so each
                // xOffset is a gap after the previous label's end. This matches the sum in
                // getWidth.
                vx += xOffset[i];
                final int vy = y + yOffset[i];
                final int sub = subTex[i];
                tex2D.render(gl, vx, vy, sub);
                vx += tex2D.getSubTexture(sub).width;
            }
        }
    }

    @Override
    public void onInit(GL10 gl) {
    }

    @Override
    public void onDeinit(GL10 gl) {
    }
}
