// Stand-in for the Android support library's android.support.v4.content.Loader:
// holds the framework android.content.Loader that does the loading.
package android.support.v4.content;

public class Loader<D> {
  private final android.content.Loader<D> mLoader;

  /**
   * This is package-private here, while the library's Loader has a public Context constructor.
   */
  Loader(android.content.Loader<D> loader) {
    mLoader = loader;
  }

  /** The framework loader the stand-in LoaderManager runs. */
  public android.content.Loader<D> getFrameworkLoader() {
    return mLoader;
  }
}
