// Stand-in for ActionBarSherlock's com.actionbarsherlock.widget.ShareActionProvider:
// the framework's android.widget.ShareActionProvider, so a menu's actionProviderClass can name it.
package com.actionbarsherlock.widget;

import android.content.Context;

public class ShareActionProvider extends android.widget.ShareActionProvider {
  public ShareActionProvider(Context context) {
    super(context);
  }
}
