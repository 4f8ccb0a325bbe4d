// Stand-in for the Android support library's android.support.v4.app.FragmentManager:
// over the framework's android.app.FragmentManager.
package android.support.v4.app;

public class FragmentManager {
  private final android.app.FragmentManager mFragmentManager;

  FragmentManager(android.app.FragmentManager fragmentManager) {
    mFragmentManager = fragmentManager;
  }

  public Fragment findFragmentByTag(String tag) {
    // Searches the framework manager; the support library keeps its own fragments.
    return (Fragment) mFragmentManager.findFragmentByTag(tag);
  }

  public FragmentTransaction beginTransaction() {
    return new FragmentTransaction(mFragmentManager.beginTransaction());
  }
}
