/*
 * Renderable holds one queued draw call: a renderer, a position, a sub-texture id and a color.
 * RenderList is a fixed pool of these records: addToRenderQ and addToInitQ fill the next free
 * slot, and renderAll, initAll and deinitAll walk slots 0 to nextFreeIdx-1 in order. clear resets
 * only the count, so the slots are reused without new allocation. The static renderQ and initQ
 * lists must be set through setRenderQ and setInitQ before the static addToInitQ or
 * NumericSprite.draw reach them.
 */
package com.normevik.seawasp.lite.gfxengine;

import javax.microedition.khronos.opengles.GL10;

public class Renderable {
    public static RenderList renderQ;
    public static RenderList initQ;
    // Render params:
    public int x;
    public int y;
    public int width;
    public int height;
    public int subTexId;
    public iRenderer renderer;
    /**
     * The color components (0x10000: full intensity; for alpha, fully opaque).
     */
    private int red, green, blue, alpha;
    public static String renderThreadName = null;
    /**
     * 0x10000 is 1.0 in the 16.16 fixed-point format that glColor4x takes.
     */
    public static final int OPAQUE = 0x10000;

    /**
     * Sets the queue of renderers awaiting initialization.
     */
    public static final void setInitQ(RenderList initQueue) {
        initQ = initQueue;
    }

    public static final void setRenderQ(RenderList renderQueue) {
        renderQ = renderQueue;
    }

    public static final void addToInitQ(iRenderer rdr) {
        // Forwards to the shared initQ, so a null initQ here throws NullPointerException.
        initQ.addToInitQ(rdr);
    }

    public static class RenderList {
        private static int maxUsedInitIdx = 0;
        private static int maxUsedRenderIdx = 0;
        /**
         * These fields are static, so the last-color cache is shared by every RenderList. It
         * starts at zero.
         */
        private static int lastRed,
                           lastGreen,
                           lastBlue,
                           lastAlpha;
        /**
         * Count of filled slots. Nothing checks it against the capacity, so more than initialSize
         * adds between clears throws ArrayIndexOutOfBoundsException.
         */
        public int nextFreeIdx = 0;
        public Renderable[] renderList;
        

        public RenderList(int initialSize) {
            int i;

            // Every slot gets its Renderable up front, so queuing an entry only overwrites fields.
            renderList = new Renderable[initialSize];
            for (i = 0; i < initialSize; i++) {
                renderList[i] = new Renderable();
            }
        }

        public final void clear() {
            nextFreeIdx = 0;
        }

        public final void addToInitQ(iRenderer rdr) {
            final Renderable r;
            // Only the renderer matters to initAll and deinitAll, so position, color and
            // sub-texture are zeroed.
            r = renderList[nextFreeIdx];
            nextFreeIdx++;
            r.renderer = rdr;
            r.x = 0;
            r.y = 0;
            r.red = 0;
            r.green = 0;
            r.blue = 0;
            r.alpha = 0;
            r.subTexId = 0;
        }

        public final void addToRenderQ(iRenderer rdr, int x, int y, 
                int red, int green, int blue, int alpha,
                int subTexId) {
            final Renderable r;
            r = renderList[nextFreeIdx];
            nextFreeIdx++;
            r.renderer = rdr;
            r.x = x;
            r.y = y;
            r.red = red;
            r.green = green;
            r.blue = blue;
            r.alpha = alpha;
            r.subTexId = subTexId;
        }

        /**
         * Each color component is OPAQUE, so the draw uses full white at full alpha. NumericSprite
         * queues each digit this way.
         */
        public final void addToRenderQ(iRenderer rdr, int x, int y, int subTexId) {
            final Renderable r;
            r = renderList[nextFreeIdx];
            nextFreeIdx++;
            r.renderer = rdr;
            r.x = x;
            r.y = y;
            r.red = OPAQUE;
            r.green = OPAQUE;
            r.blue = OPAQUE;
            r.alpha = OPAQUE;
            r.subTexId = subTexId;
        }

        public final void renderAll(GL10 gl) {
            Renderable thisRenderable;
            final int count = nextFreeIdx;
            final Renderable[] localRenderList = renderList;

            for (int i = 0; i < count; i++) {

                // If two entries in a row are both OPAQUE white, glColor4x runs for the first one
                // only.
                thisRenderable = localRenderList[i];
                // Only change the GL color when it differs from the last one set
                if (lastRed != thisRenderable.red || lastGreen != thisRenderable.green || 
                        lastBlue != thisRenderable.blue || lastAlpha != thisRenderable.alpha) {
                    lastRed = thisRenderable.red;
                    lastGreen = thisRenderable.green;
                    lastBlue = thisRenderable.blue;
                    lastAlpha = thisRenderable.alpha;
                    gl.glColor4x(lastRed, lastGreen, lastBlue, lastAlpha);
                }
                thisRenderable.renderer.render(gl, thisRenderable.x, 
                        thisRenderable.y, thisRenderable.subTexId);
            }
        }

        public final void initAll(GL10 gl) {
            Renderable thisRenderable;
            final int count = nextFreeIdx;
            final Renderable[] localRenderList = renderList;

            for (int i = 0; i < count; i++) {
                thisRenderable = localRenderList[i];
                // Runs onInit in queue order and leaves nextFreeIdx unchanged. The caller clears
                // the list.
                thisRenderable.renderer.onInit(gl);
            }
        }

        public final void deinitAll(GL10 gl) {
            Renderable thisRenderable;
            final int count = nextFreeIdx;
            final Renderable[] localRenderList = renderList;

            for (int i = 0; i < count; i++) {
                thisRenderable = localRenderList[i];
                thisRenderable.renderer.onDeinit(gl);
            }
        }
    }

    /**
     * Implemented by ComposedLabel and Rectangle. render receives the x, y and subTexId stored in
     * the queued entry.
     */
    public interface iRenderer {
        /**
         * Callback for initializing an object to be rendered.
         *
         * @param gl OpenGL context pointer.
         */
        public void onInit(GL10 gl);

        /**
         * Callback for deinitializing an object to be rendered.
         *
         * @param gl OpenGL context pointer.
         */
        public void onDeinit(GL10 gl);

        /**
         * Callback for rendering an object.
         *
         * @param gl OpenGL context pointer.
         * @param x Horizontal render position.
         * @param y Vertical render position.
         * @param subTexId Sub-texture id to render.
         */
        public void render(GL10 gl, int x, int y, int subTexId);
    }
}
