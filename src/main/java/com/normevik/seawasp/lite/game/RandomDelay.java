package com.normevik.seawasp.lite.game;

import java.util.Random;

public class RandomDelay {

  private static Random rand;
  private int minVal;
  private int maxValStart;
  private int thisMaxVal;
  private int maxValStep;
  private int maxValEnd;

  static {
    // One generator, seeded once, is shared by every instance.
    rand = new Random(System.currentTimeMillis());
  }

  public RandomDelay() {}

  public RandomDelay(int amin, int amaxStart, int amaxStep, int amaxEnd) {
    init(amin, amaxStart, amaxStep, amaxEnd);
  }

  public final void init(int amin, int amaxStart, int amaxStep, int amaxEnd) {
    // min must not exceed either max bound.
    if (amin > amaxEnd || amin > amaxStart) {
      throw new IllegalArgumentException("minDelay > maxDelay!");
    }
    minVal = amin;
    maxValStart = amaxStart;
    thisMaxVal = amaxStart;
    maxValStep = amaxStep;
    maxValEnd = amaxEnd;
  }

  public final void reset() {
    thisMaxVal = maxValStart;
  }

  /**
   * Returns a value from minVal to the current max, inclusive. The range is taken before the max
   * is stepped by maxValStep towards maxValEnd. For example, min 100 and max 300 gives 100..300.
   */
  public final int randomDelay() {
    int range = Math.abs(thisMaxVal - minVal) + 1;
    if (maxValStep > 0) {
      thisMaxVal = Math.min(thisMaxVal + maxValStep, maxValEnd);
    } else {
      thisMaxVal = Math.max(thisMaxVal + maxValStep, maxValEnd);
    }
    return minVal + rand.nextInt(range);
  }

}
