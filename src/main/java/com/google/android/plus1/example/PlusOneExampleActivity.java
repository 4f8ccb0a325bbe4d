/*
 * Inflates the layout, wires the +1 button to the client the Application provides, and on each
 * resume points the button at the intent's data URI or the default URL.
 */
package com.google.android.plus1.example;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.plus1.PlusOneButtonWithCounts;
import com.google.android.plus1.PlusOneClient;
import com.google.android.plus1.R;

/**
 * Example host screen: a {@link PlusOneButtonWithCounts} for one URL, given as the intent's
 * data or else {@link #DEFAULT_URL}.
 */
public class PlusOneExampleActivity extends Activity {

  static final String DEFAULT_URL = "http://www.example.com/";

  private PlusOneButtonWithCounts mPlusOneButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.plus1_example);
    mPlusOneButton = (PlusOneButtonWithCounts) findViewById(R.id.plus1_example_button);
    // The cast requires the app's Application class to implement PlusOneClient.Provider; otherwise
    // it throws ClassCastException.
    mPlusOneButton.init(this, ((PlusOneClient.Provider) getApplication()).getPlusOneClient());
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reading the URI in onResume rather than onCreate re-applies it each time the screen comes
    // back.
    Uri uri = getIntent().getData();
    mPlusOneButton.setUri(uri != null ? uri : Uri.parse(DEFAULT_URL));
  }
}
