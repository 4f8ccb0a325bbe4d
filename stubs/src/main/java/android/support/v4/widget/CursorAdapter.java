// Stand-in for the Android support library's android.support.v4.widget.CursorAdapter:
// the framework's android.widget.CursorAdapter under the support library's name.
package android.support.v4.widget;

import android.content.Context;
import android.database.Cursor;

public abstract class CursorAdapter extends android.widget.CursorAdapter {
  public CursorAdapter(Context context, Cursor c, int flags) {
    super(context, c, flags);
  }
}
