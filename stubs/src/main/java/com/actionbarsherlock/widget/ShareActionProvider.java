// Stand-in for ActionBarSherlock's com.actionbarsherlock.widget.ShareActionProvider:
// a framework android.view.ActionProvider, so a menu's actionProviderClass can name it; picking
// the item offers the share intent in the framework's chooser. (The framework's own
// android.widget.ShareActionProvider needs package-monitor calls the host does not serve.)
package com.actionbarsherlock.widget;

import android.content.Context;
import android.content.Intent;
import android.view.ActionProvider;
import android.view.View;

public class ShareActionProvider extends ActionProvider {
  public static final String DEFAULT_SHARE_HISTORY_FILE_NAME = "share_history.xml";

  private final Context mContext;
  private String mShareHistoryFileName = DEFAULT_SHARE_HISTORY_FILE_NAME;
  private Intent mShareIntent;

  public ShareActionProvider(Context context) {
    super(context);
    mContext = context;
  }

  @Override
  public View onCreateActionView() {
    // No action view: the item shows as a plain menu item.
    return null;
  }

  @Override
  public boolean onPerformDefaultAction() {
    if (mShareIntent == null) {
      return false;
    }
    mContext.startActivity(Intent.createChooser(mShareIntent, null));
    return true;
  }

  public void setShareHistoryFileName(String shareHistoryFile) {
    mShareHistoryFileName = shareHistoryFile;
  }

  public void setShareIntent(Intent shareIntent) {
    mShareIntent = shareIntent;
  }
}
