/*
 * Converts between a +1 store and the PlusOneProtos.PlusOneStore message in both directions:
 * account status, queued operations and per-URI +1 entries. copyProtoIntoStore fills a store from
 * a parsed message, and copyStoreIntoProto fills a builder from a store. Private helpers map
 * single +1 entries and operations. Only UpdatePlusOne operations have a wire form, tagged with
 * type 0; any other type throws IOException in either direction. Optional account fields and the
 * +1 value are copied only when present or non-null.
 */
package com.google.android.plus1;

import android.net.Uri;
import android.util.Log;

import com.google.android.plus1.proto.PlusOneProtos;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility methods for copying data to and from protocol buffers.
 */
public class PlusOneProtoUtils {
  private static final String TAG = "PlusOneProtoUtils";

  /**
   * The wire tag for UpdatePlusOne: operationToProto writes it and protoToOperation reads it, so
   * both must keep the same number.
   */
  private static final int OPERATION_TYPE_PLUS_ONE = 0;

  public static void copyProtoIntoStore(PlusOneProtos.PlusOneStore protoStore,
      PlusOneStore store) {
    // Without an account status in the message, the store's current status is left unchanged.
    if (protoStore.hasAccountStatus()) {
      PlusOneStatus.Builder accountBuilder = new PlusOneStatus.Builder();
      PlusOneProtos.AccountStatus account = protoStore.getAccountStatus();
      if (account.hasOptedIntoPlusOne()) {
        accountBuilder.setOptedIntoPlusOne(account.getOptedIntoPlusOne());
      }
      if (account.hasDisplayName()) {
        accountBuilder.setDisplayName(account.getDisplayName());
      }
      if (account.hasThumbnailUrl()) {
        accountBuilder.setProfileImageUrl(account.getThumbnailUrl());
      }
      store.setAccountStatus(accountBuilder.build());
    }

    List<PlusOneProtos.Operation> operations = protoStore.getOperationList();
    // One bad operation ends the loop: operations before it are kept and later ones are dropped.
    // For example, with three operations where the second has an unknown type, only the first is
    // added. The +1 entries below are still loaded because they have their own try.
    try {
      for (PlusOneProtos.Operation operationProto : operations) {
        PlusOneStore.PlusOneOperation operation = protoToOperation(
            operationProto);
        store.addOperation(operation);
      }
    } catch (IOException e) {
      if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
        Log.e(TAG, "Error loading operations: " + e);
      }
    }

    try {
      List<PlusOneProtos.PlusOne> plusOnes = protoStore.getPlusOneList();
      for (PlusOneProtos.PlusOne plusOneProto : plusOnes) {
        // The map key is parsed from the entry's own uri string; protoToPlusOne parses the same
        // string again for the object.
        Uri uri = Uri.parse(plusOneProto.getUri());
        PlusOne plusOne = protoToPlusOne(plusOneProto);
        store.setPlusOne(uri, plusOne);
      }
    } catch (PlusOneReader.PlusOneException e) {
      if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
        Log.e(TAG, "Error loading +1s: " + e);
      }
    } catch (IOException e) {
      if (PlusOneLog.isLoggable(TAG, Log.ERROR)) {
        Log.e(TAG, "Error loading +1s: " + e);
      }
    }
  }

  /**
   * Copies all data from the store into a {@link PlusOneProtos.PlusOneStore}
   * builder.
   *
   * @throws IOException if some part of the store can't be read.
   */
  public static void copyStoreIntoProto(PlusOneStore store,
      PlusOneProtos.PlusOneStore.Builder builder, boolean includePlusOnes)
      throws IOException, PlusOneReader.PlusOneException {
    // A null status leaves the builder's account field unset, which copyProtoIntoStore reads back
    // as "no status".
    PlusOneStatus accountStatus = store.getAccountStatus();
    if (accountStatus != null) {
      PlusOneProtos.AccountStatus.Builder accountBuilder
          = PlusOneProtos.AccountStatus.newBuilder();
      if (accountStatus.optedIntoPlusOne != null) {
        accountBuilder.setOptedIntoPlusOne(accountStatus.optedIntoPlusOne);
      }
      if (accountStatus.displayName != null) {
        accountBuilder.setDisplayName(accountStatus.displayName);
      }
      if (accountStatus.profileImageUrl != null) {
        accountBuilder.setThumbnailUrl(accountStatus.profileImageUrl);
      }
      builder.setAccountStatus(accountBuilder);
    }

    List<PlusOneStore.PlusOneOperation> operations = store.getOperations();
    // operationToProto throws for any type other than UpdatePlusOne; the exception leaves the
    // builder half filled, and save() then logs it and writes nothing.
    for (PlusOneStore.PlusOneOperation operation : operations) {
      PlusOneProtos.Operation operationProto = operationToProto(operation);
      builder.addOperation(operationProto);
    }

    // With false, only account status and operations are written.
    if (includePlusOnes) {
      Map<Uri, PlusOne> plusOnes = store.getPlusOnes();
      // Map keys are not written; each entry's own uri is stored instead, and copyProtoIntoStore
      // uses that as the key when reading.
      for (Map.Entry<Uri, PlusOne> entry : plusOnes.entrySet()) {
        PlusOneProtos.PlusOne plusOneProto = plusOneToProto(entry.getValue());
        builder.addPlusOne(plusOneProto);
      }
    }
  }

  private static PlusOne protoToPlusOne(PlusOneProtos.PlusOne plusOneProto) {
    PlusOne.Builder builder = new PlusOne.Builder();
    builder.setUri(Uri.parse(plusOneProto.getUri()));
    // The count is copied whether or not it was set, so an absent count reads as the proto
    // default.
    builder.setTotalPlusOneCount(plusOneProto.getTotalPlusOneCount());
    if (plusOneProto.hasValue()) {
      builder.setValue(plusOneProto.getValue());
    }

    // Stays null when the message lists no friends, so an entry with no friends comes back with
    // null friends, not an empty set; plusOneToProto writes nothing for null in the same way.
    Set<PlusOnePerson> plusOneFriends = null;
    List<PlusOneProtos.Person> friendProtos = plusOneProto.getFriendList();
    for (PlusOneProtos.Person person : friendProtos) {
      if (plusOneFriends == null) {
        plusOneFriends = Sets.newHashSet();
      }
      plusOneFriends.add(new PlusOnePerson(person.getDisplayName(),
          person.getThumbnailUrl()));
    }
    builder.setPlusOneFriends(plusOneFriends);

    return builder.build();
  }

  private static PlusOneProtos.PlusOne plusOneToProto(PlusOne plusOne) {
    PlusOneProtos.PlusOne.Builder builder = PlusOneProtos.PlusOne.newBuilder();
    builder.setUri(plusOne.uri.toString());
    builder.setTotalPlusOneCount(plusOne.totalPlusOneCount);
    if (plusOne.value != null) {
      builder.setValue(plusOne.value);
    }

    if (plusOne.plusOneFriends != null) {
      for (PlusOnePerson person : plusOne.plusOneFriends) {
        builder.addFriend(PlusOneProtos.Person.newBuilder()
            .setDisplayName(person.displayName)
            .setThumbnailUrl(person.thumbnailUrl));
      }
    }
    return builder.build();
  }

  private static PlusOneStore.PlusOneOperation protoToOperation(
      PlusOneProtos.Operation operationProto) throws IOException {
    if (operationProto.hasType()) {
      switch (operationProto.getType()) {
      case OPERATION_TYPE_PLUS_ONE:
        Uri uri = Uri.parse(operationProto.getUri());
        boolean value = operationProto.getValue();
        String abuseToken = operationProto.getAbuseToken();
        return new PlusOneStore.UpdatePlusOne(uri, value, abuseToken);
      default:
        // An unknown type is reported as an IOException, which makes copyProtoIntoStore stop
        // loading operations.
        throw new IOException();
      }
    } else {
      // The type is the only field checked for presence; the uri, value and abuse token are read
      // as they stand.
      throw new IOException("Malformed operation proto (missing type)");
    }
  }

  private static PlusOneProtos.Operation operationToProto(
      PlusOneStore.PlusOneOperation operation) throws IOException {
    PlusOneProtos.Operation.Builder builder = PlusOneProtos.Operation
        .newBuilder();
    if (operation instanceof PlusOneStore.UpdatePlusOne) {
      PlusOneStore.UpdatePlusOne updateOperation
          = (PlusOneStore.UpdatePlusOne) operation;
      builder.setType(OPERATION_TYPE_PLUS_ONE);
      builder.setUri(updateOperation.uri.toString());
      builder.setValue(updateOperation.value);
      // An absent token is left unset in the message rather than written.
      if (updateOperation.abuseToken != null) {
        builder.setAbuseToken(updateOperation.abuseToken);
      }
    } else {
      throw new IOException();
    }
    return builder.build();
  }
}
