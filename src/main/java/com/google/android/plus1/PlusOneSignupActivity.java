package com.google.android.plus1;

import android.app.Application;

import com.google.common.base.Preconditions;

/**
 * Activity used for signing up for +1, typically used if a +1 operation fails
 * because the user needs to opt in.
 */
public class PlusOneSignupActivity extends PlusOneWebViewSignupActivity {

  @Override
  protected PlusOneController getPlusOneController(String account) {
    Application application = getApplication();
    Preconditions.checkState(
        application instanceof PlusOneClient.Provider,
        "PlusOneSignupActivity has no way to get a PlusOneClient");
    PlusOneClient plusOneClient
        = ((PlusOneClient.Provider) application).getPlusOneClient();
    return plusOneClient.getPlusOneController(account);
  }
}
