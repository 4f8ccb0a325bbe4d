// Stand-in for the Android support library's android.support.v4.view.PagerAdapter:
// supplies the pages of a ViewPager.
package android.support.v4.view;

import android.view.ViewGroup;

public abstract class PagerAdapter {
  public abstract int getCount();

  public abstract Object instantiateItem(ViewGroup container, int position);

  public void finishUpdate(ViewGroup container) {
  }
}
