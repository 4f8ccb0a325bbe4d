// Stand-in for the Android support library's android.support.v4.app.LoaderManager:
// runs the support loaders' framework loaders on the framework's android.app.LoaderManager.
package android.support.v4.app;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.SparseArray;

public class LoaderManager {
  public interface LoaderCallbacks<D> {
    Loader<D> onCreateLoader(int id, Bundle args);

    void onLoadFinished(Loader<D> loader, D data);

    void onLoaderReset(Loader<D> loader);
  }

  private final android.app.LoaderManager mLoaderManager;
  private final SparseArray<Loader<?>> mLoaders = new SparseArray<Loader<?>>();

  LoaderManager(android.app.LoaderManager loaderManager) {
    mLoaderManager = loaderManager;
  }

  @SuppressWarnings("unchecked")
  public <D> Loader<D> initLoader(final int id, Bundle args, final LoaderCallbacks<D> callback) {
    mLoaderManager.initLoader(id, args, new android.app.LoaderManager.LoaderCallbacks<D>() {
      @Override
      public android.content.Loader<D> onCreateLoader(int loaderId, Bundle loaderArgs) {
        Loader<D> loader = callback.onCreateLoader(loaderId, loaderArgs);
        mLoaders.put(loaderId, loader);
        return loader.getFrameworkLoader();
      }

      @Override
      public void onLoadFinished(android.content.Loader<D> loader, D data) {
        // Ignores the framework loader passed in and hands the callback the support loader
        // recorded for this id, as the support library passes its own loader.
        callback.onLoadFinished((Loader<D>) mLoaders.get(id), data);
      }

      @Override
      public void onLoaderReset(android.content.Loader<D> loader) {
        callback.onLoaderReset((Loader<D>) mLoaders.get(id));
      }
    });
    return (Loader<D>) mLoaders.get(id);
  }

  public void destroyLoader(int id) {
    mLoaderManager.destroyLoader(id);
    mLoaders.remove(id);
  }
}
