package com.google.android.apps.blogger;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.BloggerServer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The stand-in server that every test shares, and what a test does in Android's place: the
 * device's accounts, and running the services that the app starts. The URL settings are read
 * once per class loader, so there is one server for all.
 */
public final class BloggerTestServer {

  /**
   * Built once when the class is first loaded. Tests touch SERVER or a helper before app code
   * runs, so the URL properties below are set before the app reads them.
   */
  public static final BloggerServer SERVER = start();

  private static BloggerServer start() {
    try {
      BloggerServer server = new BloggerServer().start();
      System.setProperty("blogger.root_url", server.rootUrl());
      System.setProperty("picasa.root_url", server.picasaRootUrl());
      System.setProperty("places.root_url", server.placesRootUrl());
      return server;
    } catch (Exception e) {
      // A static initializer cannot throw checked exceptions. A failed start therefore surfaces as
      // ExceptionInInitializerError, and every later use of this class fails.
      throw new IllegalStateException(e);
    }
  }

  /** Adds a com.google account whose Blogger and Picasa tokens the server knows as userId's. */
  public static Account addAccount(String name, String userId) {
    // The same token serves both token types: user "wes" gets "token-wes".
    String token = "token-" + userId;
    SERVER.addUser(userId, token);
    Account account = new Account(name, "com.google");
    AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
    // Robolectric's AccountManager lists only accounts added through its shadow.
    shadowOf(manager).addAccount(account);
    manager.setAuthToken(account, "blogger", token);
    manager.setAuthToken(account, "lh2", token);
    return account;
  }

  /**
   * Runs the services the app starts, as Android would, and idles the main looper until done
   * holds (ten seconds at most).
   */
  public static void runServicesUntil(Callable<Boolean> done) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Map<String, ServiceController<? extends Service>> running =
        new HashMap<String, ServiceController<? extends Service>>();
    // Deadline of 10000 ms. It is checked only between passes, so one slow pass can run past it.
    long end = System.currentTimeMillis() + 10000;
    // Start ids count up across all services (1, 2, 3, ...), so every start gets a new id.
    int startId = 0;
    while (!done.call()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      Intent intent;
      // Drains every queued start, including those a service made during the previous pass.
      while ((intent = shadowOf(app).getNextStartedService()) != null) {
        String name = intent.getComponent().getClassName();
        // One controller per service class. create() runs only on its first start, and later
        // intents reach the same instance.
        if (!running.containsKey(name)) {
          running.put(name, Robolectric.buildService(
              Class.forName(name).asSubclass(Service.class), intent).create());
        }
        running.get(name).withIntent(intent).startCommand(0, ++startId);
      }
      shadowOf(Looper.getMainLooper()).idle();
      // Gives background threads, such as server requests, time to progress before done is asked
      // again.
      Thread.sleep(10);
    }
  }
}
