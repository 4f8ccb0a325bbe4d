/*
 * Checks that PlusOneProtoStore and PlusOnePartialProtoStore keep their data in a file: both get
 * the same account status, +1 and pending operation, then a new instance over each file must read
 * them back, the partial store without the +1s.
 */
package com.google.android.plus1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlusOneProtoStoreTest {

  @Test
  public void readsBackWhatItWroteAfterARestart() throws Exception {
    File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
    Uri uri = Uri.parse("http://www.example.com/");
    PlusOne plusOne = new PlusOne(uri, true,
        Sets.newHashSet(new PlusOnePerson("Bob", "http://img.example.com/bob")), 3, null);
    PlusOneStatus status = new PlusOneStatus(true, "Ann", null);
    PlusOneStore.UpdatePlusOne pending = new PlusOneStore.UpdatePlusOne(
        Uri.parse("http://other.example.com/"), false, "abuse-token");
    // Each store gets its own file in the application's files directory, so the two do not read
    // each other's data.
    PlusOneStore full = new PlusOneProtoStore(new File(filesDir, "full"));
    PlusOneStore partial = new PlusOnePartialProtoStore(new File(filesDir, "partial"));
    for (PlusOneStore store : new PlusOneStore[] {full, partial}) {
      store.setAccountStatus(status);
      store.setPlusOne(uri, plusOne);
      store.addOperation(pending);
    }

    // A new instance over the same file acts as a restart, so the values can only come from the
    // file.
    PlusOneStore restarted = new PlusOneProtoStore(new File(filesDir, "full"));
    assertEquals(status, restarted.getAccountStatus());
    assertEquals(plusOne, restarted.getPlusOne(uri));
    assertEquals(ImmutableList.of(pending), restarted.getOperations());
    // The abuse token is checked on its own field, since list equality rests on however
    // UpdatePlusOne defines equals.
    assertEquals("abuse-token",
        ((PlusOneStore.UpdatePlusOne) restarted.getOperations().get(0)).abuseToken);

    // The partial store keeps the account status and pending operations but not the +1s.
    restarted = new PlusOnePartialProtoStore(new File(filesDir, "partial"));
    assertEquals(status, restarted.getAccountStatus());
    assertEquals(ImmutableList.of(pending), restarted.getOperations());
    assertTrue(restarted.getPlusOnes().isEmpty());
  }
}
