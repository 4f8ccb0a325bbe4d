// Stand-in for the Android support library's android.support.v4.app.FragmentPagerAdapter:
// each page is a fragment, added through the framework's fragment manager into a page view of
// its own inside the pager.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class FragmentPagerAdapter extends PagerAdapter {
  private final FragmentManager mFragmentManager;
  private FragmentTransaction mCurTransaction;

  public FragmentPagerAdapter(FragmentManager fm) {
    mFragmentManager = fm;
  }

  public abstract Fragment getItem(int position);

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    if (mCurTransaction == null) {
      mCurTransaction = mFragmentManager.beginTransaction();
    }
    FrameLayout page = new FrameLayout(container.getContext());
    page.setId(View.generateViewId());
    container.addView(page);
    Fragment fragment = getItem(position);
    mCurTransaction.add(page.getId(), fragment,
        "android:switcher:" + container.getId() + ":" + position);
    return fragment;
  }

  @Override
  public void finishUpdate(ViewGroup container) {
    if (mCurTransaction != null) {
      mCurTransaction.commit();
      mCurTransaction = null;
    }
  }
}
