/*
 * Supplies the progress, prompt and title text for the browser signup flow by overriding the base
 * activity's hooks with localized string resources.
 */
package com.google.android.plus1;

/**
 * Abstract Activity to handle Plus signup flow.
 */
public abstract class PlusOneBrowserSignupActivity extends BasePlusOneBrowserSignupActivity {

  @Override
  protected CharSequence getProgressText() {
    return getText(R.string.web_signup_progress);
  }

  @Override
  protected CharSequence getSignupPromptText() {
    return getText(R.string.browser_signup_message);
  }

  @Override
  protected CharSequence getSignupPromptTitle() {
    return getText(R.string.sign_up_prompt_title);
  }
}
