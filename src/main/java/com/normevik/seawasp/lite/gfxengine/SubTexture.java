/*
 * Represents one frame of a texture atlas as a quad. The constructor fills a direct vertex buffer
 * for a w by h quad at depth z, normalized texture coordinates for the source rectangle, and a
 * crop rectangle in texels. setTransform copies the raw texture coordinates into the drawn buffer
 * in a per-transform corner order, and for the identity and mirror cases also updates the crop
 * rectangle and useDrawTex. A static check of the GL extension string, done once, reports whether
 * draw-texture is available.
 */
package com.normevik.seawasp.lite.gfxengine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A subtexture definition: texture data + position & dimensions
 *
 */
public class SubTexture implements Transform, Renderable.iRenderer {

    /**
     * Corners in the triangle fan drawn by render.
     */
    public static final int VERTEXCOUNT = 4;
    public int currentTransform = 0;
    /**
     * vertexArray and texCoordArray only size the direct buffers; texCoordArrayRaw backs
     * mTexCoordBufferRaw.
     */
    float[] vertexArray = new float[12];
    float[] texCoordArray = new float[8];
    float[] texCoordArrayRaw = new float[8];
    /**
     * True when the current transform can be drawn through the crop rectangle (identity and
     * mirror); the rotation cases set it false.
     */
    public boolean useDrawTex = true;
    /**
     * Shared by all instances and filled on the first supportsDrawTex call.
     */
    private static boolean supportsDrawTex = false;
    private static boolean extensionsChecked = false;
    public FloatBuffer mVertexBuffer;
    public FloatBuffer mTexCoordBuffer;
    public FloatBuffer mTexCoordBufferRaw;
    /**
     * Crop rectangle in texels (x, y, width, height), where a negative height, and for MIRROR a
     * negative width, flips the image.
     */
    public int[] mCrop;
    public float x;
    public float y;
    public float width;
    public float height;

    /**
     * @param texWdt width of the entire source texture
     * @param texHt  height of the entire source texture
     * @param x      x position of the subtexture within the source texture
     * @param y      y position of the subtexture within the source texture
     * @param z      depth of the vertices
     * @param w      width of the subtexture
     * @param h      height of the subtexture
     */
    public SubTexture(float texWdt, float texHt, float x, float y, float z, float w, float h) {
        this.width = w;
        this.height = h;
        this.x = x;
        this.y = y;
        // Direct native-order buffers, as GL pointer calls need, at 4 bytes per float; the raw
        // copy is a heap wrapper that is only read from.
        mVertexBuffer = ByteBuffer.allocateDirect(4 * vertexArray.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTexCoordBuffer = ByteBuffer.allocateDirect(4 * texCoordArray.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTexCoordBufferRaw = FloatBuffer.wrap(texCoordArrayRaw);
        // vertices: (0,0), (0,h), (w,h), (w,0)
        // size of one texel in normalized texture coordinates
        float twdt = 1.0f / texWdt;
        float tht = 1.0f / texHt;
        int vai = 0;
        int txi = 0;
        mVertexBuffer.put(vai++, 0.0f);
        mVertexBuffer.put(vai++, 0.0f);
        mVertexBuffer.put(vai++, z);
        // Corner (0,0) takes the source's bottom row y + h and corner (0,h) its top row y, so
        // downward-counted image rows appear upright in y-up space; e.g. a 256-wide texture with x
        // 64 gives s = 0.25.
        mTexCoordBufferRaw.put(txi++, x * twdt);
        mTexCoordBufferRaw.put(txi++, (y + h) * tht);
        mVertexBuffer.put(vai++, 0.0f);
        mVertexBuffer.put(vai++, h);
        mVertexBuffer.put(vai++, z);
        mTexCoordBufferRaw.put(txi++, x * twdt);
        mTexCoordBufferRaw.put(txi++, y * tht);
        mVertexBuffer.put(vai++, w);
        mVertexBuffer.put(vai++, h);
        mVertexBuffer.put(vai++, z);
        mTexCoordBufferRaw.put(txi++, (x + w) * twdt);
        mTexCoordBufferRaw.put(txi++, y * tht);
        mVertexBuffer.put(vai++, w);
        mVertexBuffer.put(vai++, 0.0f);
        mVertexBuffer.put(vai++, z);
        mTexCoordBufferRaw.put(txi++, (x + w) * twdt);
        mTexCoordBufferRaw.put(txi++, (y + h) * tht);
        // The crop starts at the bottom row with a negative height, matching the same vertical
        // flip for draw-texture.
        mCrop = new int[4];
        mCrop[0] = (int) x;
        mCrop[1] = (int) (y + h);
        mCrop[2] = (int) w;
        mCrop[3] = (int) -h;
        int cnt = mTexCoordBufferRaw.capacity();
        // Seeds the drawn coordinates with the identity order.
        for (int i = 0; i < cnt; i++) mTexCoordBuffer.put(i, mTexCoordBufferRaw.get(i));
        this.useDrawTex = true;
    }

    /*
     * reorders the texture coordinates of the four corners
     * according to the given transform
     */
    public final void setTransform(int trans) {
        FloatBuffer texCoords = this.mTexCoordBuffer;
        FloatBuffer rawTexCoords = this.mTexCoordBufferRaw;
        // Nothing changes when the transform is the same; since currentTransform starts at 0, a
        // first call with 0 also leaves the constructor state.
        if (this.currentTransform == trans) {
            return;
        }
        this.currentTransform = trans;
        // Cleared first, and only the MIRROR and default branches set it back, since the crop
        // rectangle can flip but not rotate.
        useDrawTex = false;
        if (TRANSFORM_MIRROR == trans) {
            // Corner k owns entries 2k and 2k+1; MIRROR takes corners in order (3,2,1,0), swapping
            // the left and right columns.
            texCoords.put(0, rawTexCoords.get(6));
            texCoords.put(1, rawTexCoords.get(7));
            texCoords.put(2, rawTexCoords.get(4));
            texCoords.put(3, rawTexCoords.get(5));
            texCoords.put(4, rawTexCoords.get(2));
            texCoords.put(5, rawTexCoords.get(3));
            texCoords.put(6, rawTexCoords.get(0));
            texCoords.put(7, rawTexCoords.get(1));

            useDrawTex = true;
            // Starting at the right edge with a negative width mirrors horizontally.
            mCrop[0] = (int) (x + width);
            mCrop[1] = (int) (y + height);
            mCrop[2] = (int) (-width);
            mCrop[3] = (int) (-height);

        } else if (TRANSFORM_MIRROR_ROT90 == trans) {
            // The mirror-rotations take corners (0,3,2,1), (1,0,3,2) and (2,1,0,3) respectively.
            texCoords.put(0, rawTexCoords.get(0));
            texCoords.put(1, rawTexCoords.get(1));
            texCoords.put(2, rawTexCoords.get(6));
            texCoords.put(3, rawTexCoords.get(7));
            texCoords.put(4, rawTexCoords.get(4));
            texCoords.put(5, rawTexCoords.get(5));
            texCoords.put(6, rawTexCoords.get(2));
            texCoords.put(7, rawTexCoords.get(3));
        } else if (TRANSFORM_MIRROR_ROT180 == trans) {

            texCoords.put(0, rawTexCoords.get(2));
            texCoords.put(1, rawTexCoords.get(3));
            texCoords.put(2, rawTexCoords.get(0));
            texCoords.put(3, rawTexCoords.get(1));
            texCoords.put(4, rawTexCoords.get(6));
            texCoords.put(5, rawTexCoords.get(7));
            texCoords.put(6, rawTexCoords.get(4));
            texCoords.put(7, rawTexCoords.get(5));
        } else if (TRANSFORM_MIRROR_ROT270 == trans) {
            texCoords.put(0, rawTexCoords.get(4));
            texCoords.put(1, rawTexCoords.get(5));
            texCoords.put(2, rawTexCoords.get(2));
            texCoords.put(3, rawTexCoords.get(3));
            texCoords.put(4, rawTexCoords.get(0));
            texCoords.put(5, rawTexCoords.get(1));
            texCoords.put(6, rawTexCoords.get(6));
            texCoords.put(7, rawTexCoords.get(7));
        } else if (TRANSFORM_ROT90 == trans) {
            // The rotations shift corners cyclically: ROT90 takes (3,0,1,2), ROT180 (2,3,0,1),
            // ROT270 (1,2,3,0).
            texCoords.put(0, rawTexCoords.get(6));
            texCoords.put(1, rawTexCoords.get(7));
            texCoords.put(2, rawTexCoords.get(0));
            texCoords.put(3, rawTexCoords.get(1));
            texCoords.put(4, rawTexCoords.get(2));
            texCoords.put(5, rawTexCoords.get(3));
            texCoords.put(6, rawTexCoords.get(4));
            texCoords.put(7, rawTexCoords.get(5));
        } else if (TRANSFORM_ROT180 == trans) {
            texCoords.put(0, rawTexCoords.get(4));
            texCoords.put(1, rawTexCoords.get(5));
            texCoords.put(2, rawTexCoords.get(6));
            texCoords.put(3, rawTexCoords.get(7));
            texCoords.put(4, rawTexCoords.get(0));
            texCoords.put(5, rawTexCoords.get(1));
            texCoords.put(6, rawTexCoords.get(2));
            texCoords.put(7, rawTexCoords.get(3));
        } else if (TRANSFORM_ROT270 == trans) {
            texCoords.put(0, rawTexCoords.get(2));
            texCoords.put(1, rawTexCoords.get(3));
            texCoords.put(2, rawTexCoords.get(4));
            texCoords.put(3, rawTexCoords.get(5));
            texCoords.put(4, rawTexCoords.get(6));
            texCoords.put(5, rawTexCoords.get(7));
            texCoords.put(6, rawTexCoords.get(0));
            texCoords.put(7, rawTexCoords.get(1));
        } else {
            // Any other value restores the constructor's coordinates and crop rectangle.
            texCoords.put(0, rawTexCoords.get(0));
            texCoords.put(1, rawTexCoords.get(1));
            texCoords.put(2, rawTexCoords.get(2));
            texCoords.put(3, rawTexCoords.get(3));
            texCoords.put(4, rawTexCoords.get(4));
            texCoords.put(5, rawTexCoords.get(5));
            texCoords.put(6, rawTexCoords.get(6));
            texCoords.put(7, rawTexCoords.get(7));
            this.useDrawTex = true;

            this.mCrop[0] = (int) x;
            this.mCrop[1] = (int) (y + height);
            this.mCrop[2] = (int) width;
            this.mCrop[3] = (int) (-height);
        }
    }

    public final void render(GL10 gl) {

        // Only the pointers are set here; the caller must have enabled the vertex and
        // texture-coordinate arrays and bound the texture.
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, VERTEXCOUNT);
    }

    /**
     * Empty; drawing goes through render(GL10).
     */
    @Override
    public final void render(GL10 gl, int x, int y, int subTexId) {
    }

    /**
     * Queries GL only on the first call, which needs a current GL context; later calls return the
     * cached flag.
     */
    public static final boolean supportsDrawTex(GL10 gl) {
        if (!extensionsChecked) {
            checkExtensions(gl);
        }
        return supportsDrawTex;
    }

    /**
     * Nothing to set up: the buffers are client memory, not GL objects.
     */
    @Override
    public final void onInit(GL10 gl) {
    }

    @Override
    public final void onDeinit(GL10 gl) {
    }

    private static final void checkExtensions(GL10 gl) {
        if (!extensionsChecked) {
            // Substring search of the extension list; a null string counts as unsupported.
            String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
            if (extensions != null) {
                supportsDrawTex = extensions.contains("GL_OES_draw_texture");
            } else {
                supportsDrawTex = false;
            }
            // Set even when the string was null, so the query is never repeated.
            extensionsChecked = true;
        }
    }
}
