// Stand-in for the Android support library's android.support.v4.app.FragmentTransaction:
// over the framework's android.app.FragmentTransaction.
package android.support.v4.app;

public class FragmentTransaction {
  public static final int TRANSIT_FRAGMENT_FADE =
      android.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE;

  private final android.app.FragmentTransaction mTransaction;

  FragmentTransaction(android.app.FragmentTransaction transaction) {
    mTransaction = transaction;
  }

  /**
   * Goes to the framework transaction, not a separate support fragment manager.
   */
  public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
    mTransaction.add(containerViewId, fragment, tag);
    return this;
  }

  public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
    mTransaction.replace(containerViewId, fragment, tag);
    return this;
  }

  public FragmentTransaction setTransition(int transit) {
    mTransaction.setTransition(transit);
    return this;
  }

  public int commit() {
    return mTransaction.commit();
  }
}
