/*
 * Serializes the +1 store messages to a compact binary layout and reads them back, using
 * DataOutputStream and DataInputStream. PlusOneStore.writeTo writes a presence flag and the
 * optional AccountStatus, then a count-prefixed list of Operations and a count-prefixed list of
 * PlusOnes, each PlusOne with its own count-prefixed friends; parseFrom and the private read
 * methods consume the same fields in the same order. Because of this, the write and read methods
 * of each message must change together, or data written earlier will be misread. Each message is
 * immutable and is made only through its nested Builder. Boxed fields let the has methods tell an
 * unset field from a default value.
 */
package com.google.android.plus1.proto;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The +1 store format: the messages PlusOneStore, AccountStatus, Operation, PlusOne and Person
 * with the members the stores use. A message is written with a {@link DataOutputStream}, each
 * optional field preceded by whether it is set, and read back by {@link PlusOneStore#parseFrom}.
 * Unset fields read as the proto defaults ("", 0, false).
 */
public final class PlusOneProtos {
  private PlusOneProtos() { }

  /**
   * A presence flag goes before the string so that null survives a round trip. writeUTF alone
   * would fail on null, and it also rejects strings whose modified UTF-8 form exceeds 65535 bytes.
   */
  private static void writeString(DataOutputStream out, String value) throws IOException {
    out.writeBoolean(value != null);
    if (value != null) {
      out.writeUTF(value);
    }
  }

  /**
   * This is the counterpart of writeString: a false flag yields null, so an unset string stays
   * unset after parsing, and hasDisplayName and the other has methods keep their answer.
   */
  private static String readString(DataInputStream in) throws IOException {
    return in.readBoolean() ? in.readUTF() : null;
  }

  /**
   * All three states of a Boolean fit in one byte: -1 when unset, 1 for true and 0 for false.
   */
  private static void writeBoolean(DataOutputStream out, Boolean value) throws IOException {
    out.writeByte(value == null ? -1 : value ? 1 : 0);
  }

  private static Boolean readBoolean(DataInputStream in) throws IOException {
    // Any negative byte reads as unset, and any other byte reads as true only if it equals 1. For
    // example, 1 gives true, 0 gives false and -1 gives null.
    byte value = in.readByte();
    return value < 0 ? null : value == 1;
  }

  /**
   * The public string getters pass their value through this method, so they return "" rather than
   * null for unset fields.
   */
  private static String orEmpty(String value) {
    return value == null ? "" : value;
  }

  public static final class PlusOneStore {
    private final AccountStatus accountStatus;
    private final List<Operation> operation;
    private final List<PlusOne> plusOne;

    private PlusOneStore(Builder builder) {
      accountStatus = builder.accountStatus;
      // The builder's list is copied, so operations added to the builder after build() do not
      // change a store that already exists.
      operation = Collections.unmodifiableList(new ArrayList<Operation>(builder.operation));
      plusOne = Collections.unmodifiableList(new ArrayList<PlusOne>(builder.plusOne));
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public boolean hasAccountStatus() {
      return accountStatus != null;
    }

    /**
     * An unset status returns a freshly built, empty AccountStatus whose getters return false and
     * "" rather than null.
     */
    public AccountStatus getAccountStatus() {
      return hasAccountStatus() ? accountStatus : AccountStatus.newBuilder().build();
    }

    public List<Operation> getOperationList() {
      return operation;
    }

    public List<PlusOne> getPlusOneList() {
      return plusOne;
    }

    /**
     * A zero or negative count reads no items, because each loop runs only while i > 0. Data that
     * ends early makes a DataInputStream read throw an IOException rather than return a partial
     * store.
     */
    public static PlusOneStore parseFrom(byte[] data) throws IOException {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      Builder builder = newBuilder();
      if (in.readBoolean()) {
        builder.accountStatus = AccountStatus.read(in);
      }
      for (int i = in.readInt(); i > 0; i--) {
        builder.addOperation(Operation.read(in));
      }
      for (int i = in.readInt(); i > 0; i--) {
        builder.addPlusOne(PlusOne.read(in));
      }
      return builder.build();
    }

    /**
     * The caller's stream is wrapped but never closed. The final flush passes the written bytes on
     * to it.
     */
    public void writeTo(OutputStream output) throws IOException {
      DataOutputStream out = new DataOutputStream(output);
      out.writeBoolean(hasAccountStatus());
      if (hasAccountStatus()) {
        accountStatus.write(out);
      }
      out.writeInt(operation.size());
      for (Operation item : operation) {
        item.write(out);
      }
      out.writeInt(plusOne.size());
      for (PlusOne item : plusOne) {
        item.write(out);
      }
      out.flush();
    }

    public static final class Builder {
      private AccountStatus accountStatus;
      private final List<Operation> operation = new ArrayList<Operation>();
      private final List<PlusOne> plusOne = new ArrayList<PlusOne>();

      /**
       * The passed builder is built at once, so later changes to it do not reach this store
       * builder.
       */
      public Builder setAccountStatus(AccountStatus.Builder builder) {
        accountStatus = builder.build();
        return this;
      }

      public Builder addOperation(Operation value) {
        operation.add(value);
        return this;
      }

      public Builder addPlusOne(PlusOne value) {
        plusOne.add(value);
        return this;
      }

      public PlusOneStore build() {
        return new PlusOneStore(this);
      }
    }
  }

  public static final class AccountStatus {
    private final Boolean optedIntoPlusOne;
    private final String displayName;
    private final String thumbnailUrl;

    private AccountStatus(Builder builder) {
      optedIntoPlusOne = builder.optedIntoPlusOne;
      displayName = builder.displayName;
      thumbnailUrl = builder.thumbnailUrl;
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public boolean hasOptedIntoPlusOne() {
      return optedIntoPlusOne != null;
    }

    /**
     * Returns false both when the flag is unset and when it is set to false; use
     * hasOptedIntoPlusOne to tell the two apart.
     */
    public boolean getOptedIntoPlusOne() {
      return hasOptedIntoPlusOne() && optedIntoPlusOne;
    }

    public boolean hasDisplayName() {
      return displayName != null;
    }

    public String getDisplayName() {
      return orEmpty(displayName);
    }

    public boolean hasThumbnailUrl() {
      return thumbnailUrl != null;
    }

    public String getThumbnailUrl() {
      return orEmpty(thumbnailUrl);
    }

    /**
     * The field order here must match read below: opt-in flag, display name, thumbnail URL.
     */
    private void write(DataOutputStream out) throws IOException {
      writeBoolean(out, optedIntoPlusOne);
      writeString(out, displayName);
      writeString(out, thumbnailUrl);
    }

    private static AccountStatus read(DataInputStream in) throws IOException {
      Builder builder = newBuilder();
      builder.optedIntoPlusOne = readBoolean(in);
      builder.displayName = readString(in);
      builder.thumbnailUrl = readString(in);
      return builder.build();
    }

    public static final class Builder {
      private Boolean optedIntoPlusOne;
      private String displayName;
      private String thumbnailUrl;

      public Builder setOptedIntoPlusOne(boolean value) {
        optedIntoPlusOne = value;
        return this;
      }

      public Builder setDisplayName(String value) {
        displayName = value;
        return this;
      }

      public Builder setThumbnailUrl(String value) {
        thumbnailUrl = value;
        return this;
      }

      public AccountStatus build() {
        return new AccountStatus(this);
      }
    }
  }

  /**
   * Only type has a has method. For uri, value and abuseToken, the getters fold unset into "" or
   * false.
   */
  public static final class Operation {
    private final Integer type;
    private final String uri;
    private final Boolean value;
    private final String abuseToken;

    private Operation(Builder builder) {
      type = builder.type;
      uri = builder.uri;
      value = builder.value;
      abuseToken = builder.abuseToken;
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public boolean hasType() {
      return type != null;
    }

    /**
     * An unset type reads as 0, the same as an explicit type of 0, unless the caller checks
     * hasType.
     */
    public int getType() {
      return hasType() ? type : 0;
    }

    public String getUri() {
      return orEmpty(uri);
    }

    public boolean getValue() {
      return value != null && value;
    }

    public String getAbuseToken() {
      return orEmpty(abuseToken);
    }

    private void write(DataOutputStream out) throws IOException {
      // The int type has no helper, so a separate presence flag is written, followed by the int
      // only when the type is set.
      out.writeBoolean(hasType());
      if (hasType()) {
        out.writeInt(type);
      }
      writeString(out, uri);
      writeBoolean(out, value);
      writeString(out, abuseToken);
    }

    private static Operation read(DataInputStream in) throws IOException {
      Builder builder = newBuilder();
      // The int is read only when the flag is true, matching write; otherwise the next bytes
      // belong to uri.
      if (in.readBoolean()) {
        builder.type = in.readInt();
      }
      builder.uri = readString(in);
      builder.value = readBoolean(in);
      builder.abuseToken = readString(in);
      return builder.build();
    }

    public static final class Builder {
      private Integer type;
      private String uri;
      private Boolean value;
      private String abuseToken;

      public Builder setType(int value) {
        type = value;
        return this;
      }

      public Builder setUri(String value) {
        uri = value;
        return this;
      }

      public Builder setValue(boolean value) {
        this.value = value;
        return this;
      }

      public Builder setAbuseToken(String value) {
        abuseToken = value;
        return this;
      }

      public Operation build() {
        return new Operation(this);
      }
    }
  }

  public static final class PlusOne {
    private final String uri;
    /**
     * The count is a primitive, so it is always written and has no unset state: a PlusOne built
     * without setTotalPlusOneCount writes and reads back 0.
     */
    private final int totalPlusOneCount;
    private final Boolean value;
    private final List<Person> friend;

    private PlusOne(Builder builder) {
      uri = builder.uri;
      totalPlusOneCount = builder.totalPlusOneCount;
      value = builder.value;
      friend = Collections.unmodifiableList(new ArrayList<Person>(builder.friend));
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public String getUri() {
      return orEmpty(uri);
    }

    public int getTotalPlusOneCount() {
      return totalPlusOneCount;
    }

    public boolean hasValue() {
      return value != null;
    }

    public boolean getValue() {
      return hasValue() && value;
    }

    public List<Person> getFriendList() {
      return friend;
    }

    private void write(DataOutputStream out) throws IOException {
      writeString(out, uri);
      out.writeInt(totalPlusOneCount);
      writeBoolean(out, value);
      // The number of friends is written before them, so read knows how many Person records
      // follow.
      out.writeInt(friend.size());
      for (Person person : friend) {
        person.write(out);
      }
    }

    private static PlusOne read(DataInputStream in) throws IOException {
      Builder builder = newBuilder();
      builder.uri = readString(in);
      builder.totalPlusOneCount = in.readInt();
      builder.value = readBoolean(in);
      // Each friend's Person is read inline; the loop stops at the written count, and a count of 0
      // gives an empty list.
      for (int i = in.readInt(); i > 0; i--) {
        builder.friend.add(Person.read(in));
      }
      return builder.build();
    }

    public static final class Builder {
      private String uri;
      private int totalPlusOneCount;
      private Boolean value;
      private final List<Person> friend = new ArrayList<Person>();

      public Builder setUri(String value) {
        uri = value;
        return this;
      }

      public Builder setTotalPlusOneCount(int value) {
        totalPlusOneCount = value;
        return this;
      }

      public Builder setValue(boolean value) {
        this.value = value;
        return this;
      }

      /**
       * The Person builder is built immediately, so later edits to it do not reach this friend
       * list.
       */
      public Builder addFriend(Person.Builder builder) {
        friend.add(builder.build());
        return this;
      }

      public PlusOne build() {
        return new PlusOne(this);
      }
    }
  }

  /**
   * Has no has methods: both getters return "" for an unset field, although the presence flags are
   * still kept in the binary form.
   */
  public static final class Person {
    private final String displayName;
    private final String thumbnailUrl;

    private Person(Builder builder) {
      displayName = builder.displayName;
      thumbnailUrl = builder.thumbnailUrl;
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public String getDisplayName() {
      return orEmpty(displayName);
    }

    public String getThumbnailUrl() {
      return orEmpty(thumbnailUrl);
    }

    private void write(DataOutputStream out) throws IOException {
      writeString(out, displayName);
      writeString(out, thumbnailUrl);
    }

    private static Person read(DataInputStream in) throws IOException {
      Builder builder = newBuilder();
      builder.displayName = readString(in);
      builder.thumbnailUrl = readString(in);
      return builder.build();
    }

    public static final class Builder {
      private String displayName;
      private String thumbnailUrl;

      public Builder setDisplayName(String value) {
        displayName = value;
        return this;
      }

      public Builder setThumbnailUrl(String value) {
        thumbnailUrl = value;
        return this;
      }

      public Person build() {
        return new Person(this);
      }
    }
  }
}
