/*
 * Builds one DefaultPlusOneClient when the process starts, from the example key and client ID, the
 * account manager, the package manager, a private preferences file and an Android JSON factory. It
 * then returns that client to any screen that asks through PlusOneClient.Provider.
 */
package com.google.android.plus1.example;

import android.accounts.AccountManager;
import android.app.Application;

import com.google.android.plus1.DefaultPlusOneClient;
import com.google.android.plus1.PlusOneClient;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

/**
 * Example host application: gives the +1 library's screens their {@link PlusOneClient}, a
 * {@link DefaultPlusOneClient} over the device's accounts.
 */
public class PlusOneExampleApplication extends Application implements PlusOneClient.Provider {

  private static final String DEVELOPER_KEY = "example-developer-key";
  private static final String CLIENT_ID = "example-client-id.apps.googleusercontent.com";
  /**
   * Names the private SharedPreferences file handed to the client.
   */
  private static final String PREFERENCES_NAME = "plus1_example";

  private PlusOneClient mPlusOneClient;

  @Override
  public void onCreate() {
    super.onCreate();
    mPlusOneClient = new DefaultPlusOneClient(this, DEVELOPER_KEY, CLIENT_ID,
        AccountManager.get(this), getPackageManager(),
        getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE), null, new AndroidJsonFactory());
  }

  @Override
  public PlusOneClient getPlusOneClient() {
    // Set in onCreate, which the platform runs before any activity of the app is created.
    return mPlusOneClient;
  }
}
