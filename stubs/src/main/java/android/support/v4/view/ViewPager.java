// Stand-in for the Android support library's android.support.v4.view.ViewPager:
// shows one of its pages (added by its adapter) at a time and reports the page selected.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
  public interface OnPageChangeListener {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
  }

  private OnPageChangeListener mOnPageChangeListener;
  private int mCurItem;

  public ViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setOnPageChangeListener(OnPageChangeListener listener) {
    mOnPageChangeListener = listener;
  }

  public void setAdapter(PagerAdapter adapter) {
    removeAllViews();
    // Unlike the support library's ViewPager, which creates only the current page and its
    // neighbours, this stub instantiates every page at once.
    for (int i = 0; i < adapter.getCount(); i++) {
      adapter.instantiateItem(this, i);
    }
    adapter.finishUpdate(this);
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).setVisibility(i == mCurItem ? VISIBLE : GONE);
    }
  }

  public void setCurrentItem(int item) {
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).setVisibility(i == item ? VISIBLE : GONE);
    }
    if (item != mCurItem) {
      mCurItem = item;
      if (mOnPageChangeListener != null) {
        mOnPageChangeListener.onPageSelected(item);
      }
    }
  }
}
