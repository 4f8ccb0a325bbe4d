// Stand-in for ActionBarSherlock's com.actionbarsherlock.app.SherlockFragment:
// a support Fragment that knows its SherlockFragmentActivity.
package com.actionbarsherlock.app;

import android.support.v4.app.Fragment;

public class SherlockFragment extends Fragment {
  public SherlockFragmentActivity getSherlockActivity() {
    return (SherlockFragmentActivity) getActivity();
  }
}
