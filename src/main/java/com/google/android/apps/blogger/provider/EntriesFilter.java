/*
 * Pairs each of three entry filters with an SQL WHERE fragment and a display name, so callers can
 * look a filter up by key and splice its fragment into a query.
 */
package com.google.android.apps.blogger.provider;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum EntriesFilter { 

  ALL ("1=1", "All"),
  /**
   * SQLite's strftime gives epoch seconds, so it is scaled by 1000 to compare against created in
   * milliseconds.
   */
  PUBLISHED ("created <= strftime('%s','now') * 1000 AND( " + "status = 'published' OR "
      + "status = 'published, saved locally' OR " +
      "status = 'publishing' OR " + "status = 'publish failed')", "published"),
  DRAFT ("status= 'draft' OR " + "status = 'saved locally' OR " + "status = 'saving'", "draft");
  
  public static EntriesFilter getEntriesFilter(String tabName) {
    return LOOKUP.get(tabName);
  }

  private EntriesFilter(String sqlExpression, String tabName) {
    this.sqlExpression = sqlExpression;
    this.tabName = tabName;
  }

  public String getName() {
    return tabName;
  }
  
  public String getSqlExpression(){
    return sqlExpression;
  }

  private final String tabName;
  private final String sqlExpression;
  
  /**
   * Filled at class load and keyed by name(), such as "DRAFT", not tabName; other keys return
   * null.
   */
  static final Map<String, EntriesFilter> LOOKUP = new HashMap<String, EntriesFilter>();
  static {
    for (EntriesFilter s : EnumSet.allOf(EntriesFilter.class))
      LOOKUP.put(s.name(), s);
  }
}
