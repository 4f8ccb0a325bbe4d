/*
 * Picks the localized annotation text for a +1 count from three string resource ids.
 */
package com.google.android.plus1;

import android.content.Context;

/**
 * This class builds PlusOne annotations using localized strings.
 */
public abstract class BasePlusOneStrings {

  /**
   * Holds the resource ids for the zero, one and many count strings.
   */
  public static class PlusOneStringResources {
    final int noPlusOnes;
    final int onePlusOne;
    final int morePlusOnes;

    public PlusOneStringResources(int noPlusOnes, int onePlusOne, int morePlusOnes) {
      this.noPlusOnes = noPlusOnes;
      this.onePlusOne = onePlusOne;
      this.morePlusOnes = morePlusOnes;
    }
  }

  public static CharSequence makeAnnotationString(Context ctx, PlusOneStringResources res,
      PlusOne status) {
    // A count of 5 uses morePlusOnes formatted with 5, a count of 1 uses onePlusOne, and 0 or
    // below uses noPlusOnes.
    if (status.totalPlusOneCount > 1) {
      return ctx.getString(res.morePlusOnes, status.totalPlusOneCount);
    } else if (status.totalPlusOneCount > 0) {
      return ctx.getString(res.onePlusOne);
    } else {
      return ctx.getString(res.noPlusOnes);
    }
  }
}
