// Stand-in for the Android support library's android.support.v4.app.FragmentActivity:
// hands fragments, loaders and the options menu to the framework's Activity.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
  private LoaderManager mLoaderManager;

  public FragmentManager getSupportFragmentManager() {
    // This makes a new wrapper per call, while the library keeps one.
    return new FragmentManager(getFragmentManager());
  }

  public LoaderManager getSupportLoaderManager() {
    if (mLoaderManager == null) {
      mLoaderManager = new LoaderManager(getLoaderManager());
    }
    return mLoaderManager;
  }

  public void supportInvalidateOptionsMenu() {
    invalidateOptionsMenu();
  }
}
