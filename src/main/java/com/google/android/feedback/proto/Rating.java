/*
 * Holds three implicitly static final int constants, valued 1 through 3.
 */
package com.google.android.feedback.proto;

public interface Rating {

  int NAME = 1;
  int RATING = 2;
  int RATING_BASE = 3;
}
