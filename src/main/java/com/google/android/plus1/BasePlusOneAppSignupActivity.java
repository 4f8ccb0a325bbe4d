/*
 * Sign-up screen that steers the user toward the Google+ app. At creation it looks up a launch
 * intent for that package. If one exists, the prompt and button use the native sign-up texts and a
 * click opens the app. Otherwise they use the download texts and a click opens the market page for
 * the package. Subclasses supply the four texts, and either click ends the activity.
 */
package com.google.android.plus1;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public abstract class BasePlusOneAppSignupActivity extends
        BasePlusOneSignupActivity {
    private static final String ES_APP_PACKAGE = "com.google.android.apps.plus";
    /**
     * Built once and shared. It points the market at the same package name the launch lookup uses.
     */
    private static final Intent DOWNLOAD_ES_INTENT = new Intent(
            Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + ES_APP_PACKAGE));

    private Intent mLaunchPlusIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check if the plus app is available
        try {
            // Returns null when the package is missing or has no launchable activity. That null,
            // or any exception caught below, selects the download path.
            mLaunchPlusIntent = getPackageManager()
                    .getLaunchIntentForPackage(ES_APP_PACKAGE);
        } catch (Exception e) {
            if (e instanceof PackageManager.NameNotFoundException) {
                if (PlusOneLog.isLoggable(TAG,
                        Log.INFO)) {
                    Log.i(TAG, "Google+ app is not installed");
                }
            } else {
                if (PlusOneLog.isLoggable(TAG,
                        Log.ERROR)) {
                    Log.e(TAG,
                            "Unexpected exception: " + e.toString());
                }
            }
        }
    }


    @Override
    protected CharSequence getSignupPromptText() {
        return (mLaunchPlusIntent == null) ? getDownloadPlusAppText()
                : getNativeSignupText();
    }

    @Override
    protected CharSequence getSignupButtonText() {
        return (mLaunchPlusIntent == null) ? getDownloadPlusAppButtonText()
                : getNativeSignupButtonText();
    }

    @Override
    protected void onSignupClicked() {
        if (mLaunchPlusIntent == null) {
            startActivity(DOWNLOAD_ES_INTENT);
        } else {
            startActivity(mLaunchPlusIntent);
        }
        // Finishes right after handing off, so returning does not show this prompt again.
        finish();
    }

    protected abstract CharSequence getDownloadPlusAppText();

    protected abstract CharSequence getNativeSignupText();

    protected abstract CharSequence getDownloadPlusAppButtonText();

    protected abstract CharSequence getNativeSignupButtonText();
}
