/*
 * Talks to the +1 service through one shared PosClient: it reads the user's sign-up state, fetches
 * +1 data for a batch of URIs, and adds or removes a +1. Each public request first runs init(),
 * which sets the developer key once (and a container URL when package data and a client id
 * supplier were given). It then goes through executeWithRetry, which attaches an AccountManager
 * token, runs the request and, on a PosAuthorizationException, swaps in a fresh token and runs it
 * once more. When AccountManager hands back no token, PlusOneAuthException is thrown; its resolve
 * method lets an Activity ask the user for access. Batch responses become a map keyed by URI.
 */
package com.google.android.plus1;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.apps.pos.model.GlobalCounts;
import com.google.android.apps.pos.model.Metadata;
import com.google.android.apps.pos.model.Person;
import com.google.android.apps.pos.model.Plusone;
import com.google.android.apps.pos.model.PlusoneResponse;
import com.google.android.apps.pos.model.Plusones;
import com.google.android.apps.pos.model.SignUpState;
import com.google.android.apps.pos.network.ContainerUtil;
import com.google.android.apps.pos.network.PosAuthorizationException;
import com.google.android.apps.pos.network.PosClient;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class ApiaryPlusOneApi extends BasePlusOneReader implements PlusOneModel {
    private static final String TAG = "ApiaryPlusOneApi";
    /**
     * Used both in resolve and in configureAuthentication, so a token the user grants through
     * resolve is the one later fetched without prompting.
     */
    private static final String AUTH_TOKEN_TYPE = "Manage your +1's";

    private final Account mAccount;
    private final AccountManager mAccountManager;
    private final Supplier<String> mDeveloperKeyFactory;
    /**
     * Its API key, container and access token are set on this single object and carry over to
     * every later request.
     */
    private final PosClient mPosBatchClient;
    private final PackageManager mPackageManager;
    private final String mPackageName;
    private final Supplier<String> mClientIdFactory;
    /**
     * Set once init() has run and never cleared, so the suppliers are read only on the first
     * request.
     */
    private boolean mInitialized;

    /**
     * API level compared against the running SDK in createTransport.
     */
    static final int FROYO_VERSION_CODE = 8;

    /**
     * Inner class, so resolve reaches the outer instance's account and AccountManager.
     */
    public class PlusOneAuthException extends PlusOneReader.PlusOneException {

        public PlusOneAuthException() {
            super("User authorization required to use +1");
        }

        /**
         * Passing the Activity lets AccountManager show its own consent screen. The callback may
         * be null. The token is not kept here; the next request fetches it again through
         * configureAuthentication.
         */
        public void resolve(final Activity activity,
                final PlusOneController.ValueListener<Void> callback) {

            mAccountManager.getAuthToken(mAccount, AUTH_TOKEN_TYPE, null,
                    activity, new AccountManagerCallback<Bundle>() {

                        public void run(AccountManagerFuture<Bundle> future) {
                            try {
                                @SuppressWarnings("unused")
                                Bundle bundle = future.getResult();
                            } catch (Exception e) {
                                if (callback != null) {
                                    callback.onError(e);
                                }
                                return;
                            }

                            if (callback != null) {
                                callback.onNewValue(null);
                            }
                        }
                    }, null);

        }
    }

    @Deprecated
    public ApiaryPlusOneApi(AccountManager accountManager, Account account,
            Supplier<String> devKeyFactory, String applicationId,
            JsonFactory jsonFactory) {
        // Package data and client id stay null, so init() never sets a container for this
        // instance.
        this(accountManager, account, devKeyFactory, jsonFactory);
        setAppId(applicationId);
    }

    @Deprecated
    public ApiaryPlusOneApi(AccountManager accountManager, Account account,
            Supplier<String> devKeyFactory, JsonFactory jsonFactory) {
        mAccount = account;
        mAccountManager = accountManager;
        mDeveloperKeyFactory = devKeyFactory;
        mPackageManager = null;
        mPackageName = null;
        mClientIdFactory = null;
        // The transport is chosen by SDK level when the client is built.
        mPosBatchClient = createPosClient(jsonFactory);
    }

    public ApiaryPlusOneApi(AccountManager accountManager, Account account,
            Supplier<String> devKeyFactory, PackageManager packageManager,
            String packageName, Supplier<String> clientIdFactory,
            JsonFactory jsonFactory) {
        mAccount = account;
        mAccountManager = accountManager;
        mDeveloperKeyFactory = devKeyFactory;
        mPackageManager = packageManager;
        mPackageName = packageName;
        mClientIdFactory = clientIdFactory;
        mPosBatchClient = createPosClient(jsonFactory);
    }

    private PosClient createPosClient(JsonFactory jsonFactory) {
        HttpTransport transport = createTransport();
        return new PosClient(transport, jsonFactory);
    }

    @Deprecated
    public void setAppId(String appId) {
        // A null app id throws NullPointerException before the client is touched.
        mPosBatchClient.setAppId(Preconditions.checkNotNull(appId));
    }

    /*
     * Fetch developer key and client id lazily
     */
    private void init() {
        if (!mInitialized) {
            String developerKey = mDeveloperKeyFactory.get();
            mPosBatchClient.setApiKey(developerKey);
            // All three are non-null only when the seven-argument constructor got non-null
            // arguments; otherwise only the API key is set.
            if (mPackageManager != null && mPackageName != null
                    && mClientIdFactory != null) {
                String clientId = mClientIdFactory.get();
                String containerUrl = ContainerUtil.getContainerUrl(
                        mPackageManager, mPackageName, clientId, developerKey);
                mPosBatchClient.setContainer(containerUrl);
            }
            mInitialized = true;
        }
    }

    /**
     * At most two attempts. The first token is fetched without invalidating anything. If the first
     * run throws PosAuthorizationException, that token is invalidated, a new one is set, and the
     * second run's outcome, including another PosAuthorizationException, goes straight to the
     * caller. If the first fetch returned null (no account or a logged fetch error), nothing is
     * invalidated before the retry.
     */
    private <T extends PlusoneResponse> T executeWithRetry(
            PosClient.PosRequest<T> r) throws IOException, PlusOneAuthException {
        String accessToken = configureAuthentication(mPosBatchClient, null);
        try {
            return r.execute();
        } catch (PosAuthorizationException e) {
            // Passing the rejected token makes configureAuthentication invalidate it, so
            // AccountManager does not return the same cached value.
            accessToken = configureAuthentication(mPosBatchClient, accessToken);
        }
        return r.execute();
    }

    public PlusOneStatus getAccountStatus() throws IOException,
            PlusOneAuthException {
        if (PlusOneLog.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "calling getAccountStatus()");
        }

        init();
        SignUpState response = executeWithRetry(mPosBatchClient
                .createGetSignUpStateRequest());

        boolean occGaiaIdDoesPlusOne = response.isSignedUp();

        if (PlusOneLog.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "result for signedUp is " + occGaiaIdDoesPlusOne);
        }

        return new PlusOneStatus.Builder()
                .setOptedIntoPlusOne(occGaiaIdDoesPlusOne)
                .setDisplayName(response.getDisplayName())
                .setProfileImageUrl(response.getProfileImageUrl()).build();
    }

    /**
     * Keys come from the response id when present, else from the +1 id. A later item with the same
     * key replaces an earlier one. Missing metadata or counts give count 0 and null people. A null
     * isSetByViewer counts as not set. For example, an item with id "a", no response id and a
     * global count of 5 maps Uri "a" to a PlusOne with count 5. A null array throws
     * NullPointerException at its length.
     */
    private Map<Uri, PlusOne> plusOneArrayToMap(Plusone[] plusOnes) {
        Map<Uri, PlusOne> results = Maps.newHashMapWithExpectedSize(plusOnes.length);

        for (Plusone plusOne : plusOnes) {
            Uri uri;
            String responseId = plusOne.getResponseId();
            if (responseId == null) {
                if (Log.isLoggable(TAG, Log.WARN)) {
                    Log.w(TAG, String.format("Null response id received for %s", plusOne.getId()));
                }
                uri = Uri.parse(plusOne.getId());
            } else {
                if (!responseId.equals(plusOne.getId())
                        && Log.isLoggable(TAG, Log.WARN)) {
                    Log.w(TAG, String.format(
                            "Response id %s is different from +1 id %s",
                            responseId, plusOne.getId()));
                }
                uri = Uri.parse(responseId);
            }

            int plusOneCount = 0;
            Set<PlusOnePerson> plusOnePeople = null;

            Metadata metadata = plusOne.getMetadata();
            Boolean isSetByViewer = plusOne.isSetByViewer();
            // Explicit default, since unboxing a null Boolean would throw.
            boolean isSetByViewerPrimitive = (isSetByViewer == null) ? false : isSetByViewer;

            if (metadata != null) {
                GlobalCounts globalCounts = metadata.getGlobalCounts();
                if (globalCounts != null) {
                    if (globalCounts.getCount() != null) {
                        // intValue narrows the reported count to int.
                        plusOneCount = globalCounts.getCount().intValue();
                    }
                    Person[] people = globalCounts.getPeople();
                    if (people != null) {
                        // People stay null when the response has no list and become an empty set
                        // when the list is empty.
                        plusOnePeople = Sets.newHashSet();
                        for (Person p : people) {
                            plusOnePeople.add(new PlusOnePerson(p.getDisplayName(), 
                                                                p.getThumbnailUrl()));
                        }
                    }
                }
            }

            if (isSetByViewer == null) {
                if (PlusOneLog.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "isSetByViewer is null for item " + uri);
                }
            } else {
                if (PlusOneLog.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "isSetByViewer is " + isSetByViewer + " for URI " + uri);
                }
            }

            results.put(uri, new PlusOne(uri, isSetByViewerPrimitive,
                            plusOnePeople, plusOneCount, plusOne.getAbuseToken()));
        }
        return results;
    }

    public Map<Uri, PlusOne> getPlusOnes(Set<Uri> itemsToQuery)
            throws PlusOneException, IOException {

        if (PlusOneLog.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "calling getPlusOnes");
        }

        init();

        // Filled in the set's iteration order. An empty set still sends a request with a
        // zero-length array. Result keys come from the response, so they need not match the
        // queried URIs exactly.
        String[] allUris = new String[itemsToQuery.size()];

        int uriCounter = 0;
        for (Uri u : itemsToQuery) {
            allUris[uriCounter++] = u.toString();
        }

        Plusones response = executeWithRetry(mPosBatchClient
                .createBatchGetRequest(allUris));

        Plusone[] plusOnes = response.getItems();

        return plusOneArrayToMap(plusOnes);
    }

    public void setPlusOne(Uri uri, boolean plusOne) throws IOException,
            PlusOneException {
        // No abuse token is sent.
        setPlusOne(uri, plusOne, null);
    }

    public void setPlusOne(Uri uri, boolean plusOne, String abuseToken)
            throws IOException, PlusOneException {

        if (PlusOneLog.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, String.format("Setting %s +1 to %s for abuse token %s",
                    uri, plusOne, abuseToken));
        }
        init();
        configureAuthentication(mPosBatchClient, null);
        PosClient.PosRequest<? extends PlusoneResponse> posRequest;
        // Adding sends the URI mapped to its abuse token, which may be null. Removing sends only
        // the URI and ignores the token. The response is discarded.
        if (plusOne) {
            Map<String, String> uriAbuseTokenMap = Maps.newHashMap();
            uriAbuseTokenMap.put(uri.toString(), abuseToken);
            posRequest = mPosBatchClient
                    .createBatchInsertRequest(uriAbuseTokenMap);
        } else {
            posRequest = mPosBatchClient
                    .createBatchDeleteRequest(new String[] { uri.toString() });

        }
        executeWithRetry(posRequest);
    }

    private HttpTransport createTransport() {
        // For example, SDK 8 gets the Apache transport and SDK 9 gets NetHttpTransport.
        if (Build.VERSION.SDK_INT <= FROYO_VERSION_CODE) {
            return new ApacheHttpTransport();
        } else {
            return new NetHttpTransport();
        }
    }

    /**
     * Fetches an auth token for the account and sets it on the client.
     * Returns the token, or null if there is no account or fetching failed.
     */
    private String configureAuthentication(PosClient client, String oldAuthToken)
            throws PlusOneAuthException {

        // Don't try to re-authorize if no account specified
        if (mAccount != null) {
            // An account without a manager throws NullPointerException instead of skipping
            // authentication.
            Preconditions.checkNotNull(mAccountManager,
                    "missing account manager for account " + mAccount);
            try {
                // Get the authorization token
                if (oldAuthToken != null) {
                    if (PlusOneLog.isLoggable(TAG, Log.DEBUG)) {
                       Log.d(TAG,  "Invalidating auth token");
                    }
                    // Invalidating drops the cached token so the following fetch asks for a new
                    // one.
                    mAccountManager.invalidateAuthToken(mAccount.type,
                            oldAuthToken);
                }
                // This blocks, so request methods must run off the main thread. With
                // notifyAuthFailure false, AccountManager returns null instead of prompting when
                // the user must still approve access.
                String authToken = mAccountManager.blockingGetAuthToken(
                        mAccount, AUTH_TOKEN_TYPE, false);
                if (authToken == null) {
                    if (PlusOneLog.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Account " + mAccount.name + " needs authorizing to use +1.");
                    }
                    // This is not caught below, so it reaches the caller, who can call resolve.
                    throw new PlusOneAuthException();
                }

                client.setAccessToken(authToken);
                return authToken;
            } catch (AuthenticatorException e) {
                // These failures are only logged. The method returns null and the request still
                // runs with whatever token the client already holds.
                if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Authentication error: ", e);
                }
            } catch (OperationCanceledException e) {
                if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Authentication canceled: ", e);
                }
            } catch (IOException e) {
                if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Error fetching auth token: ", e);
                }
            }
        }
        return null;
    }
}
