/*
 * Checks that an accounts-changed broadcast clears the stored sign-in only once the stored account
 * itself is gone from the device. The test removes accounts one at a time, sends the broadcast,
 * idles the main looper so the receiver runs, then reads Preferences.
 */
package com.google.android.apps.blogger.account;

import static com.google.android.apps.blogger.BloggerTestServer.addAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.apps.blogger.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountsChangeReceiverTest {

  private final Context mContext = RuntimeEnvironment.getApplication();

  private void broadcastAccountsChanged() {
    mContext.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
    // Receivers run on the main looper, so idling it finishes the broadcast's handling before the
    // asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void removingTheStoredAccountFromTheDeviceClearsIt() {
    Account kept = addAccount("kim@example.com", "kim");
    Account removed = addAccount("lou@example.com", "lou");
    Preferences.setAccountName(mContext, removed.name);
    Preferences.setLastAutoLoginTime(mContext, 1234L);

    AccountManager.get(mContext).removeAccountExplicitly(kept);
    broadcastAccountsChanged();
    // Removing the other account leaves the stored name unchanged.
    assertEquals(removed.name, Preferences.getAccountName(mContext));

    AccountManager.get(mContext).removeAccountExplicitly(removed);
    broadcastAccountsChanged();
    assertNull(Preferences.getAccountName(mContext));
    // Clearing the account also resets the last auto-login time from 1234 to -1.
    assertEquals(-1L, Preferences.getLastAutoLoginTime(mContext));
  }
}
