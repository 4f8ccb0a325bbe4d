package com.google.android.plus1;

/** Master +1 service */
public interface PlusOneModel extends PlusOneReader, PlusOneEditor {
}
