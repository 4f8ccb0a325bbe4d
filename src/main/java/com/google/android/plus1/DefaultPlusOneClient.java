package com.google.android.plus1;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.google.api.client.json.JsonFactory;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default implementation of PlusOneClient that is backed by Apiary.
 */
public class DefaultPlusOneClient implements PlusOneClient {

  private static final String TAG = PlusOneButton.TAG;
  /**
   * Core and maximum size are equal and the queue is unbounded, so at most 16 threads ever run and
   * extra tasks wait in the queue. The 60 s keep-alive only affects threads above the core size,
   * so here it has no effect.
   */
  private static final int THREAD_POOL_SIZE = 16;
  private static final int THREAD_POOL_TIMEOUT_SECONDS = 60;

  private final Supplier<String> developerKeySupplier;
  private final Supplier<String> clientIdSupplier;
  private final String packageName;
  private final AccountManager accountManager;
  private final PackageManager packageManager;
  private final JsonFactory jsonFactory;
  private final Executor uiThreadExecutor;
  private final Executor backgroundExecutor;
  private final Map<String, PlusOneController> plusOneControllers;
  private final DefaultPlusOneAccountManager plusOneAccountManager;
  private final DefaultProfileImageClient profileImageClient;
  private final File baseDirectory;
  private String appId;

  /**
   * Takes the minimum number of input parameters that are required for this client to operate.
   *
   * New code, where the client ID is available, SHOULD NOT use this constructor, they should
   * instead construct a {@link DefaultPlusOneClient} passing a clientId.
   *
   * @param context The application context.
   * @param developerKey The developer key used with the API.
   * @param accountManager The AccountManager instance used for authentication.
   * @param sharedPreferences A SharePreferences instance that may be used to save state.
   * @param appId The application Id.
   * @param baseDirectory Where to save ProfileImage cache. Can be null, in which case
   *    context.getFilesDir() is used.
   * @param jsonFactory Factory used to create objects to serialize and deserialize JSON data.
   */
  @Deprecated // Specify a clientId instead.
  public DefaultPlusOneClient(Context context, String developerKey,
      AccountManager accountManager,
      SharedPreferences sharedPreferences, String appId, File baseDirectory,
      JsonFactory jsonFactory) {
    // Arguments are evaluated left to right, so a null context fails in checkNotNull before
    // getPackageManager is called. This path passes a null clientId and an appId.
    this(Preconditions.checkNotNull(context),
        Preconditions.checkNotNull(developerKey),
        null,
        Preconditions.checkNotNull(accountManager),
        context.getPackageManager(),
        sharedPreferences,
        baseDirectory,
        appId,
        jsonFactory);
  }

  /**
   * Takes the minimum number of input parameters that are required for this client to operate.
   *
   * @param context The application context.
   * @param developerKey The developer key used with the API.
   * @param clientId The OAuth 2.0 client ID.
   * @param accountManager The AccountManager instance used for authentication.
   * @param packageManager Package manager passed on to the API.
   * @param sharedPreferences A SharePreferences instance that may be used to save state.
   * @param baseDirectory Where to save ProfileImage cache. Can be null, in which case
   *    context.getFilesDir() is used.
   * @param jsonFactory Factory used to create objects to serialize and deserialize JSON data.
   */
  public DefaultPlusOneClient(Context context, String developerKey,
      String clientId, AccountManager accountManager,
      PackageManager packageManager,
      SharedPreferences sharedPreferences, File baseDirectory,
      JsonFactory jsonFactory) {
    // appId is null here, so controllers from this client never call setAppId.
    this(Preconditions.checkNotNull(context),
        Preconditions.checkNotNull(developerKey),
        Preconditions.checkNotNull(clientId),
        Preconditions.checkNotNull(accountManager),
        Preconditions.checkNotNull(packageManager),
        sharedPreferences,
        baseDirectory,
        null /* appId */,
        jsonFactory);
  }

  private DefaultPlusOneClient(Context context, String developerKey,
      String clientId, AccountManager accountManager,
      PackageManager packageManager,
      SharedPreferences sharedPreferences, File baseDirectory,
      String appId,
      JsonFactory jsonFactory) {
    // FLAG_DEBUGGABLE is set for debug builds, so verbose API logging stays off in release builds.
    if (isDebugBuild(context)) {
      // Enable verbose logging only if the apk is built in debug mode:
      PlusOneLog.setDebugLogging(true);
      Logger.getLogger("com.google.api.client.http").setLevel(Level.CONFIG);
    }

    this.developerKeySupplier = createSupplier(developerKey);
    // Both suppliers always return the constructor value; clientIdSupplier returns null for the
    // deprecated constructor.
    this.clientIdSupplier = createSupplier(clientId);
    this.appId = appId;
    this.packageName = context.getPackageName();
    this.accountManager = accountManager;
    this.packageManager = packageManager;
    this.jsonFactory = jsonFactory;
    this.uiThreadExecutor = createUiExecutor(context);
    this.backgroundExecutor = createBackgroundExecutor();
    this.plusOneControllers = new HashMap<String, PlusOneController>();
    this.plusOneAccountManager = new DefaultPlusOneAccountManager(accountManager,
        sharedPreferences);
    this.profileImageClient = new DefaultProfileImageClient(context.getResources());
    this.baseDirectory =
        baseDirectory == null ? context.getFilesDir() : baseDirectory;
  }

  private static final boolean isDebugBuild(Context context) {
    return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }

  private Supplier<String> createSupplier(final String value) {
    return new Supplier<String>() {
      @Override
      public String get() {
        return value;
      }
    };
  }

  private static Executor createUiExecutor(Context context) {
    // Everything passed to this executor runs on the main thread, in the order it was posted.
    final Handler uiHandler = new Handler(context.getMainLooper());
    return new Executor() {
      @Override
      public void execute(Runnable runnable) {
        uiHandler.post(runnable);
      }
    };
  }

  private static Executor createBackgroundExecutor() {
    return new ThreadPoolExecutor(THREAD_POOL_SIZE,
        THREAD_POOL_SIZE, THREAD_POOL_TIMEOUT_SECONDS,
        TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
  }

  /**
   * Synchronized because the controller map is a plain HashMap. A null accountName never takes the
   * removal branch: its controller is cached under the null key, with files directly in
   * baseDirectory.
   */
  @Override
  public synchronized PlusOneController getPlusOneController(
      final String accountName) {
    PlusOneController controller = null;
    Account account = plusOneAccountManager.getAccount(accountName);
    // Returns null in this case. Both the cached controller and the stored sign-in are cleared.
    if (accountName != null && account == null) {
      // The account is no longer on the device: drop its controller and sign out.
      if (PlusOneLog.isLoggable(TAG, Log.WARN)) {
        Log.w(TAG, String.format("Account %s not found by AccountManager", accountName));
      }
      plusOneControllers.remove(accountName);
      plusOneAccountManager.signOut();
    } else {
      controller = plusOneControllers.get(accountName);
      if (controller == null) {
        ApiaryPlusOneApi plusOneApi = new ApiaryPlusOneApi(accountManager, account,
            developerKeySupplier, packageManager, packageName, clientIdSupplier, jsonFactory);
        if (appId != null) {
          plusOneApi.setAppId(appId);
        }
        // Each account gets its own subdirectory, so stored data of different accounts never mix.
        File dir = accountName == null
            ? baseDirectory
            : new File(baseDirectory, accountName);
        PlusOnePartialProtoStore protoStore = new PlusOnePartialProtoStore(dir);
        controller = new PlusOneController(plusOneApi, protoStore,
            uiThreadExecutor, backgroundExecutor, profileImageClient);
        // The cache keeps this controller until the account disappears or signOut removes it.
        plusOneControllers.put(accountName, controller);
      }
    }
    return controller;
  }

  @Override
  public void setAccount(String accountName) {
    // A null name throws NullPointerException instead of being treated as signed out.
    Preconditions.checkNotNull(accountName);

    // check if this account is available:
    Account account = plusOneAccountManager.getAccount(accountName);
    // An unknown account leaves the current account unchanged.
    if (account == null) {
      if (PlusOneLog.isLoggable(TAG, Log.WARN)) {
        Log.w(TAG, "Account " + accountName + " not found by AccountManager");
      }
      return;
    }
    this.plusOneAccountManager.setAccount(accountName);
    // Make sure the PlusOneController refresh its online state:
    PlusOneController controller = getPlusOneController(accountName);
    // Called after the new account is stored, so the refresh sees the new account.
    controller.refreshAccountStatus();
  }

  @Override
  public String getAccount() {
    return plusOneAccountManager.getAccount();
  }

  @Override
  public synchronized void signOut() {
    String accountName = plusOneAccountManager.getAccount();
    if (accountName != null) {
      // Only the current account's controller is removed; controllers cached for other accounts
      // stay.
      boolean removed = plusOneControllers.remove(accountName) != null;
      if (removed && PlusOneLog.isLoggable(TAG, Log.VERBOSE)) {
        Log.d(TAG, "Removed PlusoneController for " + accountName);
      }
      plusOneAccountManager.signOut();
    }
  }

  @Override
  public void chooseAccount(Activity activity, AccountCallback callback) {
    plusOneAccountManager.chooseAccount(activity, callback);
  }

  @Override
  public void peekAccount(AccountCallback callback) {
    plusOneAccountManager.peekAccount(callback);
  }

  Dialog createChooseAccountDialog(Activity activity) {
    return plusOneAccountManager.onCreateDialog(activity);
  }
}
