package com.normevik.seawasp.lite.gfxengine;

import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

/**
 * Class for displaying a numeric sprite in the game world.
 */
public class NumericSprite {

    /**
     * Maximum digits for score display.
     */
    private static final int MAXDIGITS = 7;
    /**
     * Line height for rendering numeric text.
     */
    public static final int LINEHEIGHT = 26;
    /**
     * Character i is digit i, so the label for digit d is stored at mLabelId[d] and its width at
     * mWidth[d].
     */
    private static final String sStrike = "0123456789";
    private float lineHeight;
    private int[] mWidth = new int[10];
    private int[] mLabelId = new int[10];
    /**
     * A clamped value is never negative, so the first setValue or draw always fills the digits.
     */
    private int lastValue = -1;

    /**
     * One slot per display position, right-aligned, with -1 marking a blank leading slot. Until a
     * value is set the slots hold Java's default 0, so draw(x, y) would show seven zeros.
     */
    private int[] digits = new int[MAXDIGITS];
    private LabelMaker mLabelMaker = null;

    /**
     * Initializes the digit labels used for displaying numbers.
     *
     * @param gl OpenGL renderer pointer.
     * @param paint Paint to use.
     */
    public final void initialize(GL10 gl, Paint paint) {
        final int texWidth, texHeight;
        int labelId;

        // Font spacing is rounded up to whole pixels, and the texture sides are rounded up to
        // powers of two.
        lineHeight = (float) Math.ceil(paint.getFontSpacing());
        texHeight = roundUpPower2((int) lineHeight);
        // The width is all ten digits measured together plus 9 pixels. Example: a measure of 110
        // gives 119, which rounds up to 128.
        texWidth = roundUpPower2((int) (9 + paint.measureText(sStrike)));
        mLabelMaker = new LabelMaker(true, texWidth, texHeight);
        mLabelMaker.beginAdding(gl);
        for (int i = 0; i < 10; i++) {
            labelId = mLabelMaker.add(gl, sStrike.substring(i, i + 1), paint);
            mLabelId[i] = labelId;
            // Widths are rounded up so the per-digit x advance stays integral.
            mWidth[i] = (int) Math.ceil(mLabelMaker.getWidth(i));
        }
        // Must follow the last add, once every digit label has been added.
        mLabelMaker.endAdding(gl);

    }

    /**
     * After this, initialize must run again before draw or render, because both use mLabelMaker.
     */
    public final void shutdown(GL10 gl) {
        mLabelMaker.shutdown(gl);
        mLabelMaker = null;
    }

    /**
     * Get the smallest power of two that is not less than x
     *
     * @param x Number to round up
     * @return Smallest power of two not less than x
     */
    private static final int roundUpPower2(int x) {
        // Smears the highest set bit into every lower bit. Example: 100 becomes 99, which smears
        // to 127 and returns 128. An exact power stays the same (64 gives 64). An input of 0
        // returns 0, and inputs above 2^30 overflow.
        x = x - 1;
        x = x | (x >> 1);
        x = x | (x >> 2);
        x = x | (x >> 4);
        x = x | (x >> 8);
        x = x | (x >> 16);
        return x + 1;
    }

    public final void setValue(int val) {
        // Get direct references to members to avoid calling the getter each time...
        int[] mDigits = digits;
        int cnt, i;

        // Digits are written from the rightmost slot leftwards. Example: 305 gives
        // [-1,-1,-1,-1,3,0,5]. Only the lowest seven digits fit, so 12345678 shows as 2345678.
        cnt = MAXDIGITS - 1;
        // Negative values are shown as 0.
        i = (val < 0) ? 0 : val;
        if (lastValue != i) {
            lastValue = i;
            if (0 < i) {
                for (; cnt >= 0 && i > 0; cnt--, i /= 10) {
                    mDigits[cnt] = i % 10;
                }

                for (; cnt >= 0; cnt--) {
                    mDigits[cnt] = -1;
                }
            } else {
                for (; cnt >= 0; cnt--) {
                    mDigits[cnt] = -1;
                }
                // Zero is shown as a single "0" in the last slot rather than as all blanks.
                mDigits[MAXDIGITS - 1] = 0;
            }

        }
    }

    /**
     * Draws the text for the numeric sprite to the screen with the given offset
     * in screen pixels.
     *
     * @param xPos Horizontal position to draw the number at.
     * @param yPos Vertical position to draw the number at.
     * @param val Value to display.
     */
    public final void draw(float xPos, float yPos, int val) {
        // Get direct references to members to avoid calling the getter each time...
        int[] mDigits = digits;
        final int[] mLabelIds = mLabelId;
        final int[] mWidths = mWidth;
        int cnt, i;

        cnt = MAXDIGITS - 1;
        i = (val < 0) ? 0 : val;
        // Same digit update as setValue, so draw(x, y, val) can be used without a separate
        // setValue call.
        if (lastValue != i) {
            lastValue = i;
            if (0 < i) {
                for (; cnt >= 0 && i > 0; cnt--, i /= 10) {
                    mDigits[cnt] = i % 10;
                }

                for (; cnt >= 0; cnt--) {
                    mDigits[cnt] = -1;
                }
            } else {
                for (; cnt >= 0; cnt--) {
                    mDigits[cnt] = -1;
                }
                mDigits[MAXDIGITS - 1] = 0;
            }

        }

        final Renderable.RenderList rq = Renderable.renderQ;
        for (cnt = 0; cnt < MAXDIGITS; cnt++) {
            final int thisDigit = mDigits[cnt];
            if (thisDigit >= 0) {
                // Each shown digit takes one slot in Renderable.renderQ. The position is truncated
                // to int, while xPos keeps accumulating as a float.
                rq.addToRenderQ(mLabelMaker, (int) xPos, (int) yPos, mLabelIds[thisDigit]);
                xPos += mWidths[thisDigit];
            }
        }
    }
    
    public final void draw(float x, float y) {
        // Get direct references to members to avoid calling the getter each time...
        final int[] mDigits = digits;
        final int[] mLabelIds = mLabelId;
        final int[] mWidths = mWidth;

        final Renderable.RenderList rq = Renderable.renderQ;
        for (int i = 0; i < MAXDIGITS; i++) {
            final int thisDigit = mDigits[i];
            if (thisDigit >= 0) {
                rq.addToRenderQ(mLabelMaker, (int) x, (int) y, mLabelIds[thisDigit]);
                x += mWidths[thisDigit];
            }
        }
    }
    
    /**
     * Draws immediately through gl instead of queuing on renderQ.
     */
    public final void render(GL10 gl, float xPos, float yPos) {
        // Get direct references to members to avoid calling the getter each time...
        final int[] mDigits = digits;
        final int[] mLabelIds = mLabelId;
        final int[] mWidths = mWidth;

        for (int cnt = 0; cnt < MAXDIGITS; cnt++) {
            final int thisDigit = mDigits[cnt];
            if (thisDigit >= 0) {
                mLabelMaker.render(gl, (int) xPos, (int) yPos, mLabelIds[thisDigit]);
                xPos += mWidths[thisDigit];
            }
        }
    }

    /**
     * Gets the total width of the digits currently set.
     *
     * @return Print width of the numeric sprite.
     */
    public final float getWidth() {
        float rVal = 0.0f;

        // Get direct references to members to avoid calling the getter each time...
        final int[] mDigits = digits;
        final int[] mWidths = mWidth;

        for (int cnt = 0; cnt < MAXDIGITS; cnt++) {
            final int thisDigit = mDigits[cnt];
            if (thisDigit >= 0) {
                rVal += mWidths[thisDigit];
            }
        }
        return rVal;
    }

    /**
     * Gets the total height of the numeric sprite.
     *
     * @return Print height of the numeric sprite.
     */
    public final float getHeight() {
        // Returns the rounded font spacing, not the texture height. It is 0 before initialize.
        return lineHeight;
    }

}
