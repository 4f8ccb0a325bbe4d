/*
 * Keeps a TabHost and a ViewPager on the same position and marks the current tab with a visible
 * indicator line. buildTabs must run once after construction: it adds the tabs, registers this
 * object on both widgets, then shows the first indicator. Picking a tab moves the pager and
 * notifies the listener. Swiping the pager sets the tab, which re-enters onTabChanged.
 * mIndicatorLine holds the one indicator currently visible.
 */
package com.google.android.apps.blogger.view;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.apps.blogger.R;

public class BloggerTabs implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

  private final SherlockFragmentActivity mActivity;
  private final TabHost mTabHost;
  private final ViewPager mPager;
  private final BloggerTabListener mListener;

  /**
   * Indicator of the current tab, hidden again when another tab becomes current.
   */
  private ImageView mIndicatorLine;

  public interface BloggerTabListener {
    public void onBloggerTabSelected(int position);
  }

  public BloggerTabs(SherlockFragmentActivity activity, TabHost tabHost, ViewPager pager,
      BloggerTabListener listener) {
    mActivity = activity;
    mTabHost = tabHost;
    mPager = pager;
    mListener = listener;
  }

  /**
   * tabs and pagerIndex must each hold at least length entries.
   */
  public void buildTabs(String[] tabs, int[] pagerIndex, int length) {
    for (int i = 0; i < length; i++) {
      String tabName = tabs[i];
      int pos = pagerIndex[i];
      addTab(mTabHost.newTabSpec(tabName).setIndicator(buildTabIndicator(tabName)), pos);
    }
    // Listeners are set only after every tab exists, so onTabChanged does not run while tabs are
    // still being added.
    mTabHost.setOnTabChangedListener(this);
    mPager.setOnPageChangeListener(this);
    toggleTabIndicator();
  }

  @Override
  public void onTabChanged(String tabId) {
    toggleTabIndicator();
    int pos = mTabHost.getCurrentTab();
    // After a swipe the pager is already at pos, so no new page is selected and the tab-pager
    // cycle ends here.
    mPager.setCurrentItem(pos);
    mListener.onBloggerTabSelected(mTabHost.getCurrentTab());
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    // Nothing to do
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Nothing to do
  }

  @Override
  public void onPageSelected(int pos) {
    // TabHost calls onTabChanged only when pos differs from the current tab, so a swipe reaches
    // the listener once.
    mTabHost.setCurrentTab(pos);
  }

  /**
   * Notifies the listener directly, so it hears about pos even when that page is already current.
   */
  public void setSelectedTab(int pos) {
    mPager.setCurrentItem(pos);
    mListener.onBloggerTabSelected(pos);
  }

  public void addTab(TabHost.TabSpec tabSpec, int position) {
    // Every tab uses the host's shared tabcontent frame as its content.
    tabSpec.setContent(android.R.id.tabcontent);
    mTabHost.addTab(tabSpec);
  }

  private View buildTabIndicator(String label) {
    // Inflated without a parent, so the layout's root params are not applied here.
    View tabView = mActivity.getLayoutInflater().inflate(R.layout.tab_indicator, null);
    TextView tabLabel = (TextView) tabView.findViewById(R.id.tab_label);
    tabLabel.setText(label);
    return tabView;
  }

  private void toggleTabIndicator() {
    // Needs at least one tab, and the tab_indicator layout must contain indicator_line, or the
    // lookup below returns null.
    View view = mTabHost.getCurrentTabView();
    if (mIndicatorLine != null) {
      mIndicatorLine.setVisibility(View.GONE);
      mIndicatorLine = null;
    }
    mIndicatorLine = (ImageView) view.findViewById(R.id.indicator_line);
    mIndicatorLine.setVisibility(View.VISIBLE);
  }
}
