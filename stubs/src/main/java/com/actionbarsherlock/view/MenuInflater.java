// Stand-in for ActionBarSherlock's com.actionbarsherlock.view.MenuInflater:
// inflates menu resources with the framework's android.view.MenuInflater.
package com.actionbarsherlock.view;

public class MenuInflater {
  private final android.view.MenuInflater mInflater;

  public MenuInflater(android.view.MenuInflater inflater) {
    mInflater = inflater;
  }

  public void inflate(int menuRes, Menu menu) {
    mInflater.inflate(menuRes, menu.mMenu);
  }
}
