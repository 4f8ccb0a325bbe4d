/*
 * Supplies the text for a signup prompt that offers native signup or installing the Plus app, by
 * overriding the base activity's text hooks with localized string resources.
 */
package com.google.android.plus1;

/**
 * Abstract Activity to handle Plus signup flow.
 */
public abstract class PlusOneAppSignupActivity extends BasePlusOneAppSignupActivity {

  /**
   * Reuses the same title resource as the browser signup activity, so both flows show one prompt
   * title.
   */
  @Override
  protected CharSequence getSignupPromptTitle() {
    return getText(R.string.sign_up_prompt_title);
  }

  @Override
  protected CharSequence getNativeSignupText() {
    return getText(R.string.sign_up_for_plus_message);
  }

  @Override
  protected CharSequence getNativeSignupButtonText() {
    return getText(R.string.sign_up_for_plus_button);
  }

  @Override
  protected CharSequence getDownloadPlusAppText() {
    return getText(R.string.install_plus_app_message);
  }

  @Override
  protected CharSequence getDownloadPlusAppButtonText() {
    return getText(R.string.download_plus_app_button);
  }
}
