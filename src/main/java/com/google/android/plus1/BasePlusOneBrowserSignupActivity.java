/*
 * Web sign-up that opens the sign-up URL in an external browser and receives the result when the
 * browser sends the user back to this activity. An intent counts as coming from the app when it
 * carries the user-name extra. Without that extra, creation ends at once. Later intents that carry
 * the extra replace the current one; any other is taken as the browser's result, and its data URI
 * is processed before finishing.
 */
package com.google.android.plus1;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public abstract class BasePlusOneBrowserSignupActivity extends
        BasePlusOneWebSignupActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isFromActivity(getIntent())) {
            // Started without the activity extras; close right away
            finish();
        }
    }

    @Override
    protected void startSignup(Uri urlToLoad) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, urlToLoad);
        // NO_HISTORY keeps the browser page out of the back stack once the user leaves it.
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(browserIntent);
    }

    protected boolean isFromActivity(Intent intent) {
        return intent.hasExtra(KEY_USER_NAME);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (isFromActivity(intent)) {
            // intent with activity extras
            setIntent(intent);
        } else {
            // Only the intent's data URI is passed on; a missing URI is passed as null.
            processSignupResultUriAndFinish(intent.getData());
        }
    }
}
