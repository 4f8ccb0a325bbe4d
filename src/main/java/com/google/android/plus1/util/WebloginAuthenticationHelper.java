package com.google.android.plus1.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.plus1.PlusOneLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helper class for using the Accounts API to acquire login urls.
 */
public class WebloginAuthenticationHelper
        extends BrowserAuthenticationHelper<BrowserAuthenticationHelper.Client> {
    private static final String TAG = "WebloginAuthHelper";

    public WebloginAuthenticationHelper(Client client, String accountName, String authTokenType) {
        super(client);
        // Starts the asynchronous token request at once. The result reaches the client through
        // LoginUrlHandler.
        getLoginUrl(accountName, authTokenType);
    }

    /**
     * Creates an authTokenType string that can be passed into getAuthToken().
     *
     * @param service is the service identifier string
     * @param targetUrl is where we want to redirect to once the authentication is complete
     *
     * @return An auth token type for retrieving an auth token.
     */
    public static String makeWebloginTokenType(String service, String targetUrl) {
        try {
            String parameters = "service=" + service
                    + "&continue=" + URLEncoder.encode(targetUrl, "UTF-8");
            // The inner encode protects the parameters. The outer encode protects the
            // whole authTokenType when getAuthToken parses the parameter list.
            return "weblogin:"
                    + URLEncoder.encode(parameters, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java platforms always provide UTF-8, so this is not expected to happen.
            throw new IllegalStateException("UTF-8 encoding must be supported");
        }
    }

    private void getLoginUrl(String accountName, String authTokenType) {
        Account account = new Account(accountName, "com.google");
        AccountManagerCallback<Bundle> finishedCallback = new LoginUrlHandler();
        AccountManager accountManager = AccountManager.get(mClient.getActivity());
        // Passing the activity lets the account manager show its own prompts. A null handler means
        // the callback runs on the main thread.
        accountManager.getAuthToken(
                account, authTokenType, null, mClient.getActivity(), finishedCallback, null);
    }

    /**
     * AccountManager callback that retrieves the login url from the getAuthToken() results.
     */
    private class LoginUrlHandler implements AccountManagerCallback<Bundle> {
        // Taken now: the client may be detached (set to null) before the callback runs.
        private final AccountManager mAccountManager = AccountManager.get(mClient.getActivity());

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            Exception exception = null;
            Uri uri = null;
            try {
                Bundle result = future.getResult();
                // For a weblogin token type, the returned token is used as the login url.
                String url = result.getString(AccountManager.KEY_AUTHTOKEN);

                // Invalidated at once so the next request gets a fresh value instead of this
                // cached one.
                mAccountManager.invalidateAuthToken(
                        "com.google", url);

                // Initialize local variable to pass back to mClient.
                uri = Uri.parse(url);
            } catch (OperationCanceledException e) {
                exception = e;
                if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Cancelled while acquiring token: ", exception);
                }
            } catch (AuthenticatorException e) {
                exception = e;
                if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Authentication error while acquiring token: ", exception);
                }
            } catch (IOException e) {
                exception = e;
                if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "IO error while acquiring token: " + exception);
                }
            }

            // The client gets the uri on success or the exception on failure, with the other null.
            // Nothing is reported if the client was detached.
            if (mClient != null) {
                mClient.finished(uri, exception);
            }
        }
    }

}
