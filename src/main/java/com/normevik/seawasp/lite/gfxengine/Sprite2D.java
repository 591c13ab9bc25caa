/*
 * Animated, transformable 2D sprite on a Layer texture. A createSprite call cuts the texture into
 * frame sub-textures and sets the frame size, a full-frame collision rectangle and an identity
 * frame sequence. The reference pixel and collision rectangle are kept raw, with y flipped to GL's
 * y-up, and setTransform re-derives them from the raw values while also reordering each
 * sub-texture's texture coordinates. The current index into the frame sequence selects the
 * sub-texture id that addToRenderQ queues, while collidesWith and the debug draws use the
 * transformed values.
 */
package com.normevik.seawasp.lite.gfxengine;

import android.graphics.Bitmap;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Sprite2D extends Layer implements Transform {

    /**
     * Current transform constant, starting at 0; transformRefPixel and transformCollisionRect
     * apply it whenever the reference pixel or collision rectangle is redefined.
     */
    protected int transform = 0;
    /**
     * Reference pixel offset from x, y after the current transform; setRefPixelPosition,
     * getRefPixelX/Y and drawRefPixel use it.
     */
    protected int refPixelOffsetX = 0;
    protected int refPixelOffsetY = 0;
    /**
     * Reference pixel as defined, with y already flipped (height - y) but no transform applied;
     * every recomputation starts from these.
     */
    protected int refPixelOffsetRawX = 0;
    protected int refPixelOffsetRawY = 0;
    /**
     * Maps sequence positions to sub-texture ids; null until a createSprite call or
     * setFrameSequence.
     */
    protected int[] frameSequence = null;
    /**
     * A position in frameSequence, not a sub-texture id.
     */
    protected int currentFrameIdx;
    protected int rawFrameCount;
    /**
     * Color components handed to the render queue with each frame; all start at OPAQUE.
     */
    public int colR = OPAQUE;
    public int colG = OPAQUE;
    public int colB = OPAQUE;
    public int colA = OPAQUE;
    private Rectangle rectColRect;
    /**
     * Collision rectangle after the transform, relative to x, y: the left edge, the top edge in
     * y-up coordinates, the width and the height.
     */
    protected int colRectX;
    protected int colRectY;
    protected int colRectW;
    protected int colRectH;
    /**
     * Collision rectangle as defined, with y flipped to the top edge in y-up coordinates and no
     * transform applied.
     */
    protected int colRectRawX;
    protected int colRectRawY;
    protected int colRectRawW;
    protected int colRectRawH;
    /**
     * Collision y exactly as passed in (y down); several rotated and mirrored cases compute from
     * this original offset.
     */
    protected int colRectYUntransformed;
    private Rectangle rectRefPixel;

    /**
     * already loaded texture
     *
     * @param texId texture id
     */
    public Sprite2D(int texId, int textureWidth, int textureHeight) {
        super(texId, textureWidth, textureHeight);
    }

    /**
     * Copies offsets, frame state, collision data and color. The frame sequence array is shared
     * with the source, so changing its entries affects both sprites, while the debug rectangles
     * are created anew on first draw.
     */
    public Sprite2D(Sprite2D sourceSprite) {
        super(sourceSprite);
        this.transform = sourceSprite.transform;
        this.refPixelOffsetX = sourceSprite.refPixelOffsetX;
        this.refPixelOffsetY = sourceSprite.refPixelOffsetY;
        this.refPixelOffsetRawX = sourceSprite.refPixelOffsetRawX;
        this.refPixelOffsetRawY = sourceSprite.refPixelOffsetRawY;
        this.currentFrameIdx = sourceSprite.currentFrameIdx;
        this.frameSequence = sourceSprite.frameSequence;
        this.rawFrameCount = sourceSprite.rawFrameCount;
        this.colRectX = sourceSprite.colRectX;
        this.colRectY = sourceSprite.colRectY;
        this.colRectW = sourceSprite.colRectW;
        this.colRectH = sourceSprite.colRectH;
        this.colRectRawX = sourceSprite.colRectRawX;
        this.colRectRawY = sourceSprite.colRectRawY;
        this.colRectRawW = sourceSprite.colRectRawW;
        this.colRectRawH = sourceSprite.colRectRawH;
        this.colR = sourceSprite.colR;
        this.colG = sourceSprite.colG;
        this.colB = sourceSprite.colB;
        this.colA = sourceSprite.colA;
        this.colRectYUntransformed = sourceSprite.colRectYUntransformed;
    }

    public Sprite2D(GL10 gl, Bitmap bmp) {
        super(gl, bmp);
    }

    /**
     * assumes entire image is used as a sprite
     */
    public void createSprite() {
        super.createSubTextures(mTextureWidth, mTextureHeight);
        // Width and height must be set before defineCollisionRectangle, which flips y against
        // height.
        this.width = mTextureWidth;
        this.height = mTextureHeight;
        defineCollisionRectangle(0, 0, mTextureWidth, mTextureHeight);
        setDefaultFrameSequence();
    }

    /**
     * @param frameWidth  width of each frame.
     * @param frameHeight height of each frame
     */
    public void createSprite(int frameWidth, int frameHeight) {
        super.createSubTextures(frameWidth, frameHeight);
        this.width = frameWidth;
        this.height = frameHeight;
        defineCollisionRectangle(0, 0, frameWidth, frameHeight);
        setDefaultFrameSequence();
    }

    /**
     * @param offsetX     x offset of the first frame in the source image
     * @param offsetY     y offset of the first frame in the source image
     * @param frameWidth  width of one frame
     * @param frameHeight height of one frame
     * @param frameCount  number of frames
     */
    public void createSprite(int offsetX, int offsetY, int frameWidth, int frameHeight, int frameCount) {
        super.createSubTextures(offsetX, offsetY, frameWidth, frameHeight, frameCount);
        this.width = frameWidth;
        this.height = frameHeight;
        defineCollisionRectangle(0, 0, frameWidth, frameHeight);
        setDefaultFrameSequence();
    }

    /**
     * Identity sequence over the sub-textures, e.g. 4 frames give {0,1,2,3}; currentFrameIdx is
     * not reset.
     */
    private void setDefaultFrameSequence() {
        int idx = 0;
        int count = mSubTextures.size();
        this.frameSequence = new int[count];
        while (idx < count) {
            frameSequence[idx] = idx;
            idx++;
        }
    }

    /**
     * Call after createSprite, since the flip uses the frame height; e.g. height 32 and y 24 store
     * a raw y of 8.
     */
    public void defineReferencePixel(int x, int y) {
        // note: we store the raw values and transform them when the
        // transform changes.
        //
        // define raw reference pixel offset
        refPixelOffsetRawX = x;
        refPixelOffsetRawY = height - y; // this reversion matches the gl coordinate system
        // transform the raw reference pixel to meet the current transform setting
        transformRefPixel(this.transform);
    }

    /**
     * Returns the raw, untransformed y-flipped offset, not the transformed one used for
     * positioning.
     */
    public int getReferenceX() {
        return refPixelOffsetRawX;
    }

    public int getReferenceY() {
        return refPixelOffsetRawY;
    }

    /**
     * Places the sprite so its transformed reference pixel lands on xPos, yPos; e.g. offset (8, 4)
     * and target (100, 50) give x 92, y 46.
     */
    public void setRefPixelPosition(int xPos, int yPos) {
        this.x = xPos - refPixelOffsetX;
        this.y = yPos - refPixelOffsetY;
    }

    public int getRefPixelX() {
        return x + refPixelOffsetX;
    }

    public int getRefPixelY() {
        return y + refPixelOffsetY;
    }

    /**
     * Wraps to 0 after the last sequence entry; prevFrame wraps the other way to the last entry.
     */
    public void nextFrame() {
        currentFrameIdx++;
        if (currentFrameIdx >= frameSequence.length) currentFrameIdx = 0;
    }

    public void prevFrame() {
        currentFrameIdx--;
        if (currentFrameIdx < 0) currentFrameIdx = frameSequence.length - 1;
    }

    /**
     * The index must lie within the frame sequence, because getFrame and addToRenderQ index
     * frameSequence with it.
     */
    public void setFrame(int sequenceIndex) {
        this.currentFrameIdx = sequenceIndex;
    }

    /**
     * @param sequence an array of subtexture ids
     */
    public void setFrameSequence(int[] sequence) {
        // Stores the array itself; currentFrameIdx is kept, so it must also be valid for the new
        // sequence.
        this.frameSequence = sequence;
    }

    public int getFrame() {
        return frameSequence[currentFrameIdx];
    }

    public int getFrameSequenceLength() {
        return frameSequence.length;
    }

    public int getRawFrameCount() {
        return rawFrameCount;
    }

    public void defineCollisionRectangle(int colX, int colY, int colWidth, int colHeight) {
        // note: same as for the reference pixel: we store raw values and
        // transform the collision rectangle when the sprites transform state changes
        colRectX = colX;
        // Top edge in y-up terms: with height 32, colY 4 gives 28.
        colRectY = height - colY;
        colRectW = colWidth;
        colRectH = colHeight;
        colRectYUntransformed = colY;
        colRectRawX = colX;
        colRectRawY = height - colY; // this reversion matches the gl coordinate system
        colRectRawW = colWidth;
        colRectRawH = colHeight;
        transformCollisionRect(this.transform);
    }

    /**
     * collision detection via rect : rect
     *
     * @param s            the other sprite
     * @param isPixellevel ignored, only the collision rectangles are compared
     * @return true if the collision rectangles overlap
     */
    public boolean collidesWith(Sprite2D s, boolean isPixellevel) {
        // Builds each box in y-up coordinates: left edge at x + colRectX, top edge at y +
        // colRectY, bottom edge at the top minus the height.
        int xmin1 = x + colRectX;
        int ymax1 = y + colRectY;
        int xmax1 = xmin1 + colRectW;
        int ymin1 = ymax1 - colRectH;
        int xmin2 = s.x + s.colRectX;
        int ymax2 = s.y + s.colRectY;
        int xmax2 = xmin2 + s.colRectW;
        int ymin2 = ymax2 - s.colRectH;
        // Strict comparisons mean boxes that only share an edge do not collide; e.g. A spanning x
        // 0..16 and B starting at x 16 gives 16 < 16, which is false.
        return (xmin1 < xmax2 && ymin1 < ymax2 && xmin2 < xmax1 && ymin2 < ymax1);
    }

    /**
     * Applies the transform to every sub-texture, then re-derives the reference pixel and
     * collision rectangle from their raw values, so repeated calls never accumulate.
     */
    public void setTransform(int trans) {
        this.transform = trans;
        ArrayList<SubTexture> ar = mSubTextures;
        int i = 0;
        int n = ar.size();
        while (i < n) {
            ar.get(i).setTransform(trans);
            i++;
        }
        // update transform states of the reference pixel and
        // the collision rect
        transformRefPixel(trans);
        transformCollisionRect(trans);
    }

    /**
     * Maps the raw offset into the transformed frame, with 90 and 270 degree cases swapping the
     * roles of width and height. E.g. width 32, height 16, raw (4, 10): ROT180 gives (28, 6) and
     * MIRROR gives (28, 10).
     */
    private final void transformRefPixel(int trans) {
        if (TRANSFORM_MIRROR == trans) {
            refPixelOffsetX = this.width - this.refPixelOffsetRawX;
            refPixelOffsetY = this.refPixelOffsetRawY;

        } else if (TRANSFORM_MIRROR_ROT90 == trans) {
            refPixelOffsetX = this.refPixelOffsetRawY;
            refPixelOffsetY = this.refPixelOffsetRawX;

        } else if (TRANSFORM_MIRROR_ROT180 == trans) {
            refPixelOffsetX = this.refPixelOffsetRawX;
            refPixelOffsetY = this.height - this.refPixelOffsetRawY;

        } else if (TRANSFORM_MIRROR_ROT270 == trans) {
            refPixelOffsetX = this.height - this.refPixelOffsetRawY;
            refPixelOffsetY = this.width - this.refPixelOffsetRawX;

        } else if (TRANSFORM_ROT90 == trans) {
            refPixelOffsetX = this.refPixelOffsetRawY;
            refPixelOffsetY = this.width - this.refPixelOffsetRawX;

        } else if (TRANSFORM_ROT180 == trans) {
            refPixelOffsetX = this.width - this.refPixelOffsetRawX;
            refPixelOffsetY = this.height - this.refPixelOffsetRawY;

        } else if (TRANSFORM_ROT270 == trans) {
            refPixelOffsetX = this.height - this.refPixelOffsetRawY;
            refPixelOffsetY = this.refPixelOffsetRawX;

        } else {
            refPixelOffsetX = this.refPixelOffsetRawX;
            refPixelOffsetY = this.refPixelOffsetRawY;
        }
    }

    /**
     * Same mapping for the box, keeping the left-edge and top-edge convention, with 90 and 270
     * degree cases swapping width and height. E.g. frame width 32, raw x 4 and width 10: MIRROR
     * and ROT180 put the left edge at 32 - 14 = 18.
     */
    private final void transformCollisionRect(int trans) {
        if (TRANSFORM_MIRROR == trans) {
            colRectX = this.width - (this.colRectRawX + this.colRectRawW);
            colRectY = this.colRectRawY;
            colRectW = this.colRectRawW;
            colRectH = this.colRectRawH;

        } else if (TRANSFORM_MIRROR_ROT90 == trans) {
            colRectX = this.height - (this.colRectYUntransformed + this.colRectRawH);
            colRectY = this.colRectRawX + this.colRectRawW;
            colRectW = this.colRectRawH;
            colRectH = this.colRectRawW;

        } else if (TRANSFORM_MIRROR_ROT180 == trans) {
            colRectX = this.colRectRawX;
            colRectY = this.colRectRawH + this.colRectYUntransformed;
            colRectW = this.colRectRawW;
            colRectH = this.colRectRawH;

        } else if (TRANSFORM_MIRROR_ROT270 == trans) {
            colRectX = this.colRectYUntransformed;
            colRectY = this.width - this.colRectRawX;
            colRectW = this.colRectRawH;
            colRectH = this.colRectRawW;

        } else if (TRANSFORM_ROT90 == trans) {
            colRectX = this.height - (this.colRectYUntransformed + this.colRectRawH);
            colRectY = this.width - this.colRectRawX;
            colRectW = this.colRectRawH;
            colRectH = this.colRectRawW;

        } else if (TRANSFORM_ROT180 == trans) {
            colRectX = this.width - (this.colRectRawX + this.colRectRawW);
            colRectY = this.colRectRawH + this.colRectYUntransformed;
            colRectW = this.colRectRawW;
            colRectH = this.colRectRawH;

        } else if (TRANSFORM_ROT270 == trans) {
            colRectX = this.colRectYUntransformed;
            colRectY = this.colRectRawX + this.colRectRawW;
            colRectW = this.colRectRawH;
            colRectH = this.colRectRawW;
        } else {
            colRectX = this.colRectRawX;
            colRectY = this.colRectRawY;
            colRectW = this.colRectRawW;
            colRectH = this.colRectRawH;
        }
    }

    @Override
    public void addToRenderQ() {
        // Queues this sprite at its x, y with its color and the sub-texture id at the current
        // sequence position.
        Renderable.renderQ.addToRenderQ(
                this,
                x, y,
                this.colR, colG, colB, colA,
                this.frameSequence[ this.currentFrameIdx ]
        );
    }

    /**
     * Debug overlay of the transformed collision rectangle, drawn from its top edge downward,
     * hence the negative height.
     */
    protected final void drawCollRect(GL10 gl) {
        int xDest = x + this.colRectX;
        int yDest = y + this.colRectY;
        // The rectangle is created once with the size at that moment; later calls only move it.
        if (null == rectColRect) {
            rectColRect = new Rectangle(xDest, yDest, colRectW, -colRectH);
            rectColRect.setBodyColor(OPAQUE, 0, 0, 0x8888);
        } else {
            rectColRect.setPos(xDest, yDest);
        }
        rectColRect.render(gl, 0, 0, 0);
    }

    /**
     * draw the 2d vertex that determines the sprite2d's position relative
     * to the sprite's bounding rect (e.g., the "feet" vertex of an actor)
     *
     */
    protected final void drawRefPixel(GL10 gl) {
        // The -1 centers the 3 by 3 square on the reference pixel.
        int xDest = x + refPixelOffsetX - 1;
        int yDest = y + refPixelOffsetY - 1;
        if (null == rectRefPixel) {
            rectRefPixel = new Rectangle(xDest, yDest, 3, 3);
            rectRefPixel.setBodyColor(OPAQUE, OPAQUE, OPAQUE, OPAQUE);
        } else {
            rectRefPixel.setPos(xDest, yDest);
        }
        rectRefPixel.render(gl, 0, 0, 0);
    }


}
