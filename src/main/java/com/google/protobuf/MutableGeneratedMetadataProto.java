/*
 * Defines mutable protobuf message classes for a metadata record holding two repeated lists of
 * sub-messages, plus the static descriptors and field accessor tables that tie each class to its
 * schema. Data comes in through mergeFrom(CodedInputStream), which turns each wire tag into a list
 * append or a field assignment, or through the typed mergeFrom overloads, which copy set fields
 * from another message. Data goes out through getSerializedSize and then writeToWithCachedSizes,
 * and that order is required because the writer checks its byte count against the size the first
 * call stored. Each class shares one frozen default instance and one PARSER built from it in a
 * static block. String-like fields keep either a String or a byte[] in one Object field and switch
 * between the two on access.
 */
package com.google.protobuf;

import java.io.IOException;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Mutable message classes for {@code proto2_compiler_java.GeneratedMetadata}.
 */
public final class MutableGeneratedMetadataProto {

	/**
	 * Private so the class is never instantiated; it only holds the nested message types and the
	 * static descriptor state.
	 */
	private MutableGeneratedMetadataProto(){

	}

	/**
	 * Register all extensions for this generated file.
	 * @param registry Registry to populate.
	 */
	public static void registerAllExtensions(ExtensionRegistry registry) {
		// Does nothing.
	}

	/**
	 * Protobuf type {@code proto2_compiler_java.GeneratedMetadata}
	 */
	public static final class GeneratedMetadata extends
			GeneratedMutableMessage<GeneratedMetadata> implements
			MutableMessage {

		/**
		 * Parsing sees this field as tag 18 = (2 << 3) | 2, where wire type 2 means a
		 * length-delimited embedded message.
		 */
		public static final int EXTENSION_FIELD_NUMBER = 2;

		/**
		 * Arrives on the wire as tag 26 = (3 << 3) | 2.
		 */
		public static final int GENERATED_MESSAGE_FIELD_NUMBER = 3;

		/**
		 * Fixed at 0, so Java serialization does not compute an identifier from the class shape.
		 */
		private static final long serialVersionUID = 0L;

		/**
		 * Cache for internalImmutableDefault, null until its first call; volatile so a value
		 * stored by one thread is seen by others.
		 */
		private static volatile Message immutableDefault = null;

		/**
		 * newMessage and newMessageForType both construct through here, so every public instance
		 * has had initFields run.
		 */
		private GeneratedMetadata() {
			initFields();
		}

		/**
		 * Only the static block uses this, and it calls initFields itself before freezing the
		 * instance.
		 */
		private GeneratedMetadata(boolean noInit) { }

		@Override
		public GeneratedMetadata newMessageForType(){
			// Returns a fresh writable message, not the shared default; clone depends on this to
			// have a target it may merge into.
			return new GeneratedMetadata();
		}

		/**
		 * @return  A new instance of this message class.
		 */
		public static GeneratedMetadata newMessage() {
			// Each call creates a separate empty message with both lists still null.
			return new GeneratedMetadata();
		}

		private static final GeneratedMetadata defaultInstance;
		public static final Parser<GeneratedMetadata> PARSER;
		static {
			// The default instance is built, initialized and frozen with makeImmutable before
			// PARSER is created, because the parser is derived from that instance.
			defaultInstance = new GeneratedMetadata(true);
			defaultInstance.initFields();
			defaultInstance.makeImmutable();
			PARSER = AbstractMutableMessageLite.internalNewParserForType(defaultInstance);
		}

		/**
		 * Has nothing to set: both lists start null and are created lazily on first add.
		 */
		private void initFields() {
		}

		/**
		 * @return The default instance of {@code GeneratedMetadata}.
		 */
		public static GeneratedMetadata getDefaultInstance() {
			// The shared frozen instance; callers that want to fill in fields should start from
			// newMessage instead.
			return defaultInstance;
		}

		@Override
		public final GeneratedMetadata getDefaultInstanceForType() {
			return defaultInstance;
		}

		public static final Descriptors.Descriptor
		getDescriptor() {
			// Reads a static field of the outer class, so the first call triggers the outer static
			// blocks that look the descriptor up.
			return MutableGeneratedMetadataProto.internal_static_proto2_compiler_java_GeneratedMetadata_descriptor;
		}

		@Override
		protected FieldAccessorTable
				internalGetFieldAccessorTable() {
			// The table is created in the outer static block with the names "Extension" and
			// "GeneratedMessage"; ensureFieldAccessorsInitialized finishes it for this class when
			// it is first needed.
			return MutableGeneratedMetadataProto
					.internal_static_proto2_compiler_java_GeneratedMetadata_fieldAccessorTable
					.ensureFieldAccessorsInitialized(
							GeneratedMetadata.class);
		}

		@Override
		public Parser<GeneratedMetadata> getParserForType() {
			return PARSER;
		}


		@Override
		public final boolean isInitialized() {
			// Returns true without inspecting any field, so building or parsing never fails on
			// missing fields.
			return true;
		}

		@Override
		public GeneratedMetadata clone(){
			// Copies by merging into a new empty message: each list entry is rebuilt through
			// add...().mergeFrom, so the clone does not share entry objects with the original.
			return newMessageForType().mergeFrom(this);
		}

		@Override
		public GeneratedMetadata mergeFrom(MutableMessage other){
			// Checked before the type dispatch, so a frozen target is rejected even when other has
			// a different type.
			assertMutable();
			// A message of the same class takes the field-by-field overload below; any other type
			// goes to the superclass's generic merge.
			return other instanceof GeneratedMetadata ?
					mergeFrom((GeneratedMetadata) other) : super.mergeFrom(other);
		}

		public GeneratedMetadata mergeFrom(GeneratedMetadata other){
			// A self-merge would make the loops below append to the very list they are iterating
			// over, so it is rejected up front.
			if (this == other) {
				throw new IllegalArgumentException("mergeFrom(message) called on the same message.");
			}
			assertMutable();
			// The default instance has no entries, so there is nothing to copy.
			if (other == getDefaultInstance()) return this;
			// Null and empty source lists are both skipped, so this message's list is not created
			// when there is nothing to add.
			if (other.extension_!=null && !other.extension_.isEmpty()) {
				ensureExtensionInitialized();
				for (GeneratedMetadata.GeneratedExtensionEntry message : other.extension_) {
					// Every source entry becomes a new entry appended after the existing ones;
					// nothing is matched or replaced. Example: 2 entries here and 3 in other leave
					// 5 here.
					addExtension().mergeFrom(message);
				}
			}
			if (other.generatedMessage_!=null && !other.generatedMessage_.isEmpty()) {
				ensureGeneratedMessageInitialized();
				for (GeneratedMetadata.GeneratedMessageEntry message : other.generatedMessage_) {
					addGeneratedMessage().mergeFrom(message);
				}
			}
			// Unknown fields from other are merged after the known lists.
			mergeUnknownFields(other.getUnknownFields());
			return this;
		}

		@Override
		public boolean mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry){
			// Checked before any read, so a frozen message consumes nothing from the stream.
			assertMutable();
			try{
				// Starts from the current unknown fields, so unknown data from several merges
				// accumulates instead of replacing earlier data.
				UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(getUnknownFields());
				boolean done = false;
				while (!done) {
					// Each tag packs the field number and wire type as (number << 3) | wireType.
					int tag = input.readTag();

					switch (tag) {
					// readTag returns 0 at the end of input, which ends the loop.
					case 0:
						done = true;
						break;
					case 18: {
						// Each occurrence of tag 18 appends a new entry and parses the nested
						// bytes into it, so entries keep their wire order.
						input.readMessage(addExtension(), extensionRegistry);
						break;
					}
					case 26: {
						input.readMessage(addGeneratedMessage(), extensionRegistry);
						break;
					}
					default: {
						// Unrecognized tags, including field 2 or 3 sent with a different wire
						// type, go to parseUnknownField; when it returns false the loop stops.
						if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
							done = true;
						}
						break;
					}
					}
				}
				// Reached only when the loop ends normally; on an IOException the catch skips
				// this, so unknown fields read so far are not stored, while entries already
				// appended remain.
				setUnknownFields(unknownFields.build());
				return true;
			}catch(IOException x){
				// A read failure is reported through the return value rather than an exception, so
				// callers must check it.
				return false;
			}
		}

		/**
		 * Creates the extension list on first use.
		 */
		private void ensureExtensionInitialized(){
			// A null list stands for zero entries; every method that writes to the list calls this
			// first.
			if(extension_==null) extension_ = new ArrayList();
		}

		/**
		 * Stays null until the first add or mutable-list request, and clearExtension puts it back
		 * to null.
		 */
		private List<GeneratedMetadata.GeneratedExtensionEntry>
		extension_=null;
			/**
			 * <code>repeated .proto2_compiler_java.GeneratedMetadata.GeneratedExtensionEntry extension = 2;</code>
			 */
			public int getExtensionCount() {
				// Counts a null list as 0 entries.
				return extension_==null?0:extension_.size();
			}
				/**
				 * @return an unmodifiable view of the values.
				 */
			public List<GeneratedMetadata.GeneratedExtensionEntry>
					getExtensionList() {
				// Returns a read-only view of the live list, so later adds show through it; when
				// the list is null the shared empty list is returned.
				return extension_==null
						? Collections.<GeneratedMetadata.GeneratedExtensionEntry>emptyList()
						: Collections.unmodifiableList(extension_);
			}
			/**
			 * @return the backing list of the values, which may be modified.
			 */
			public List<GeneratedMetadata.GeneratedExtensionEntry>
			getMutableExtensionList() {
				// Rejects the call on a frozen message, since the returned list can be edited
				// directly.
				assertMutable();
				ensureExtensionInitialized();
				// The returned list is the backing list itself; a later clearExtension sets the
				// field to null, so a list obtained earlier no longer affects the message.
				return extension_;
			}
				/**
				 * <code>repeated .proto2_compiler_java.GeneratedMetadata.GeneratedExtensionEntry extension = 2;</code>
				 */
			public GeneratedMetadata.GeneratedExtensionEntry getExtension(int index) {
				// The index must be in [0, getExtensionCount()); before any entry exists the list
				// is null, so the call throws NullPointerException instead of
				// IndexOutOfBoundsException.
				return extension_.get(index);
			}
			/**
			 * <code>repeated .proto2_compiler_java.GeneratedMetadata.GeneratedExtensionEntry extension = 2;</code>
			 */
			public GeneratedMetadata.GeneratedExtensionEntry getMutableExtension(int index) {
				// Returns the same stored object as getExtension; since entries are kept by
				// reference, changing it changes this message.
				return extension_.get(index);
			}
			/**
			 * <code>repeated .proto2_compiler_java.GeneratedMetadata.GeneratedExtensionEntry extension = 2;</code>
			 */
			public GeneratedMetadata.GeneratedExtensionEntry addExtension() {
				// Appends an empty entry and hands it back to be filled in; parsing uses it as the
				// target of readMessage.
				assertMutable();
				ensureExtensionInitialized();
				GeneratedMetadata.GeneratedExtensionEntry value = GeneratedMetadata.GeneratedExtensionEntry.newMessage();
				extension_.add(value);
				return value;
			}
			/**
			 * <code>repeated .proto2_compiler_java.GeneratedMetadata.GeneratedExtensionEntry extension = 2;</code>
			 */
			public GeneratedMetadata addExtension(
                GeneratedMetadata.GeneratedExtensionEntry value) {
				assertMutable();
				// Null is rejected before the list is created, so a failed call leaves the field
				// as it was.
				if (value == null) {
					throw new NullPointerException();
				}
				ensureExtensionInitialized();
				// The entry is stored by reference, not copied, so later changes to value are seen
				// through this message.
				extension_.add(value);
				return this;
			}
			/**
			 * <code>repeated .proto2_compiler_java.GeneratedMetadata.GeneratedExtensionEntry extension = 2;</code>
			 */
			public GeneratedMetadata
			addAllExtension(Iterable<? extends GeneratedMetadata.GeneratedExtensionEntry> value) {
				assertMutable();
				ensureExtensionInitialized();
				// The list is created before the helper runs, so adding an empty iterable still
				// leaves a non-null, empty list.
				AbstractMutableMessageLite.addAll(value, extension_);
				return this;
			}
			/**
			 * <code>repeated .proto2_compiler_java.GeneratedMetadata.GeneratedExtensionEntry extension = 2;</code>
			 */
			public GeneratedMetadata
			setExtension(int index,
                  GeneratedMetadata.GeneratedExtensionEntry value) {
				assertMutable();
				if (value == null) {
					throw new NullPointerException();
				}
				ensureExtensionInitialized();
				// Replaces the entry at an existing index; on an empty list every index throws
				// IndexOutOfBoundsException.
				extension_.set(index, value);
				return this;
			}
			/**
			 * <code>repeated .proto2_compiler_java.GeneratedMetadata.GeneratedExtensionEntry extension = 2;</code>
			 */
			public GeneratedMetadata
			clearExtension() {
				assertMutable();
				// After this, the count reads 0 and serialization writes nothing for field 2.
				extension_ = null;
				return this;
			}
				/**
				 * Creates the generated message list on first use.
				 */
				private void ensureGeneratedMessageInitialized(){
					// Same lazy scheme as the extension list: null means no entries.
					if(generatedMessage_==null) generatedMessage_ = new ArrayList();
				}

		/**
		 * Null until the first add; the parse loop fills it from tag 26.
		 */
		private List<GeneratedMetadata.GeneratedMessageEntry>
		generatedMessage_=null;
			/**
			 * <code>repeated .proto2_compiler_java.GeneratedMetadata.GeneratedMessageEntry generated_message = 3;</code>
			 */
			public int getGeneratedMessageCount() {
				// Counts a null list as 0 entries.
				return generatedMessage_==null?0:generatedMessage_.size();
			}
				/**
				 * @return an unmodifiable view of the values.
				 */
			public List<GeneratedMetadata.GeneratedMessageEntry>
					getGeneratedMessageList() {
				// Read-only live view, or the shared empty list while the field is null.
				return generatedMessage_==null
						? Collections.<GeneratedMetadata.GeneratedMessageEntry>emptyList()
						: Collections.unmodifiableList(generatedMessage_);
			}
			/**
			 * @return the backing list of the values, which may be modified.
			 */
			public List<GeneratedMetadata.GeneratedMessageEntry>
			getMutableGeneratedMessageList() {
				assertMutable();
				ensureGeneratedMessageInitialized();
				// The backing list is returned for direct editing; it is detached if
				// clearGeneratedMessage later sets the field to null.
				return generatedMessage_;
			}
				/**
				 * <code>repeated .proto2_compiler_java.GeneratedMetadata.GeneratedMessageEntry generated_message = 3;</code>
				 */
			public GeneratedMetadata.GeneratedMessageEntry getGeneratedMessage(int index) {
				// Valid indices are 0 to getGeneratedMessageCount() - 1; the list must already
				// exist.
				return generatedMessage_.get(index);
			}
			/**
			 * <code>repeated .proto2_compiler_java.GeneratedMetadata.GeneratedMessageEntry generated_message = 3;</code>
			 */
			public GeneratedMetadata.GeneratedMessageEntry getMutableGeneratedMessage(int index) {
				// Returns the stored object itself, so edits to it change this message.
				return generatedMessage_.get(index);
			}
			/**
			 * <code>repeated .proto2_compiler_java.GeneratedMetadata.GeneratedMessageEntry generated_message = 3;</code>
			 */
			public GeneratedMetadata.GeneratedMessageEntry addGeneratedMessage() {
				assertMutable();
				ensureGeneratedMessageInitialized();
				// The new entry is empty; the caller or readMessage fills it after it is already
				// in the list.
				GeneratedMetadata.GeneratedMessageEntry value = GeneratedMetadata.GeneratedMessageEntry.newMessage();
				generatedMessage_.add(value);
				return value;
			}
			/**
			 * <code>repeated .proto2_compiler_java.GeneratedMetadata.GeneratedMessageEntry generated_message = 3;</code>
			 */
			public GeneratedMetadata addGeneratedMessage(
                GeneratedMetadata.GeneratedMessageEntry value) {
				assertMutable();
				if (value == null) {
					// Null is rejected before anything changes.
					throw new NullPointerException();
				}
				ensureGeneratedMessageInitialized();
				// Kept by reference; the caller's object becomes part of this message.
				generatedMessage_.add(value);
				return this;
			}
			/**
			 * <code>repeated .proto2_compiler_java.GeneratedMetadata.GeneratedMessageEntry generated_message = 3;</code>
			 */
			public GeneratedMetadata
			addAllGeneratedMessage(Iterable<? extends GeneratedMetadata.GeneratedMessageEntry> value) {
				assertMutable();
				ensureGeneratedMessageInitialized();
				// List creation comes first, so the helper always has a non-null target.
				AbstractMutableMessageLite.addAll(value, generatedMessage_);
				return this;
			}
			/**
			 * <code>repeated .proto2_compiler_java.GeneratedMetadata.GeneratedMessageEntry generated_message = 3;</code>
			 */
			public GeneratedMetadata
			setGeneratedMessage(int index,
                  GeneratedMetadata.GeneratedMessageEntry value) {
				assertMutable();
				if (value == null) {
					throw new NullPointerException();
				}
				ensureGeneratedMessageInitialized();
				// Only replaces an existing position; it never grows the list.
				generatedMessage_.set(index, value);
				return this;
			}
			/**
			 * <code>repeated .proto2_compiler_java.GeneratedMetadata.GeneratedMessageEntry generated_message = 3;</code>
			 */
			public GeneratedMetadata
			clearGeneratedMessage() {
				assertMutable();
				// Sets the field to null, so count 0 and nothing is written for field 3.
				generatedMessage_ = null;
				return this;
			}

		/**
		 * Writes the fields directly in field-number order.
		 */
		@Override
		public void writeToWithCachedSizes(CodedOutputStream output) throws IOException {

			// Recorded so the bytes this call writes can be compared with the cached size
			// afterwards.
			final int bytesWrittenBefore = output.getTotalBytesWritten();

			if (this.extension_!=null) {
				for (int i = 0; i < this.extension_.size(); i++) {
					// Each length prefix comes from the entry's cached size, so getSerializedSize
					// must have run on this message since its last change; that call sizes every
					// entry as well.
					output.writeMessageWithCachedSizes(2, this.extension_.get(i));
				}
			}
			if (this.generatedMessage_!=null) {
				for (int i = 0; i < this.generatedMessage_.size(); i++) {
					output.writeMessageWithCachedSizes(3, this.generatedMessage_.get(i));
				}
			}
			// Unknown fields go after all known fields.
			getUnknownFields().writeTo(output);
			final int bytesWrittenAfter = output.getTotalBytesWritten();
			// Catches a size that no longer matches the contents. Example: getSerializedSize
			// stored 8, one entry is then added, and the write produces 16 bytes, so this throws.
			if(getCachedSize() != bytesWrittenAfter - bytesWrittenBefore)
				throw new RuntimeException("Serialized size doesn't match cached size. " +
						"You may forget to call getSerializedSize() or the message is being modified concurrently.");
		}


		@Override
		public int getSerializedSize() {
			// Example: one extension entry whose own size is 6 adds computeMessageSize(2, entry) =
			// 1 tag byte + 1 length byte + 6 = 8; with no generated messages and no unknown fields
			// the total is 8.
			int size = 0;

			if (this.extension_!=null) {
				for (int i = 0; i < this.extension_.size(); i++) {
					size += CodedOutputStream
							.computeMessageSize(2, this.extension_.get(i));
				}
			}
			if (this.generatedMessage_!=null) {
				for (int i = 0; i < this.generatedMessage_.size(); i++) {
					size += CodedOutputStream
							.computeMessageSize(3, this.generatedMessage_.get(i));
				}
			}
			size += getUnknownFields().getSerializedSize();
			// Stored so writeToWithCachedSizes can check it; the size is recomputed on every call
			// rather than reused.
			this.cachedSize = size;
			return size;
		}

		@Override
		protected Object writeReplace() throws ObjectStreamException {
			// Delegates entirely to the inherited replacement used by Java serialization.
			return super.writeReplace();
		}

		@Override
		public GeneratedMetadata clear() {
			assertMutable();
			// Inherited state is cleared first, then both lists are dropped to null.
			super.clear();
			extension_ = null;
			generatedMessage_ = null;
			return this;
		}

		@Override
		protected Message internalImmutableDefault() {
			// Looks up the matching immutable class by its binary name on first use and caches the
			// result; two threads may both do the lookup before either stores it.
			if (immutableDefault == null) {
				immutableDefault = internalImmutableDefault("com.google.protobuf.GeneratedMetadataProto$GeneratedMetadata");
			}
			return immutableDefault;
		}

		/**
		 * Protobuf type {@code
		 * proto2_compiler_java.GeneratedMetadata.GeneratedMessageEntry}
		 */
    public static final class GeneratedMessageEntry extends
            GeneratedMutableMessage<GeneratedMessageEntry> implements
            MutableMessage {

        /**
         * Declared out of numeric order; immutable arrives as tag 24 = (3 << 3) | 0, a varint.
         */
        public static final int IMMUTABLE_FIELD_NUMBER = 3;

        /**
         * load_path arrives as tag 18 = (2 << 3) | 2.
         */
        public static final int LOAD_PATH_FIELD_NUMBER = 2;

        /**
         * name arrives as tag 10 = (1 << 3) | 2.
         */
        public static final int NAME_FIELD_NUMBER = 1;

        private static final long serialVersionUID = 0L;

        /**
         * Per-class cache for internalImmutableDefault, separate from the parent's.
         */
        private static volatile Message immutableDefault = null;

        private GeneratedMessageEntry() {
            initFields();
        }

        /**
         * Only the static block below uses this, before it freezes the instance.
         */
        private GeneratedMessageEntry(boolean noInit) { }

        @Override
        public GeneratedMessageEntry newMessageForType(){
            // A new writable instance whose presence bits are all clear.
            return new GeneratedMessageEntry();
        }

        /**
        * @return  A new instance of this message class.
        */
        public static GeneratedMessageEntry newMessage() {
            return new GeneratedMessageEntry();
        }

        private static final GeneratedMessageEntry
                    defaultInstance;
        public static final Parser<GeneratedMessageEntry> PARSER;
        static {
            // Built, initialized and frozen before PARSER is derived from it.
            defaultInstance = new GeneratedMessageEntry(true);
            defaultInstance.initFields();
            defaultInstance.makeImmutable();
            PARSER = AbstractMutableMessageLite.internalNewParserForType(defaultInstance);
        }

        /**
         * Nothing to do; the field initializers already set the defaults (empty byte arrays and
         * immutable = true).
         */
        private void initFields() {
        }

        /**
         * @return The default instance of {@code GeneratedMessageEntry}.
         */
        public static GeneratedMessageEntry getDefaultInstance() {
                return defaultInstance;
        }

        @Override
        public final GeneratedMessageEntry getDefaultInstanceForType() {
            return defaultInstance;
        }

        public static final Descriptors.Descriptor
                getDescriptor() {
            // Resolved in the outer static block as nested type index 1 of the parent descriptor.
            return MutableGeneratedMetadataProto.internal_static_proto2_compiler_java_GeneratedMetadata_GeneratedMessageEntry_descriptor;
        }

        @Override
        protected FieldAccessorTable
                internalGetFieldAccessorTable() {
            // Completed on demand for this class from the names "Name", "LoadPath" and
            // "Immutable".
            return MutableGeneratedMetadataProto.internal_static_proto2_compiler_java_GeneratedMetadata_GeneratedMessageEntry_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            GeneratedMessageEntry.class);
        }

        @Override
        public Parser<GeneratedMessageEntry> getParserForType() {
            return PARSER;
        }


        @Override
        public final boolean isInitialized() {
            // Returns true without checking which fields are set.
            return true;
        }

        @Override
        public GeneratedMessageEntry clone(){
            // The copy gets fresh byte arrays; String values are shared because they cannot
            // change.
            return newMessageForType().mergeFrom(this);
        }

        @Override
        public GeneratedMessageEntry mergeFrom(MutableMessage other){
            assertMutable();
            // Same-class sources use the typed merge; others fall back to the superclass.
            return other instanceof GeneratedMessageEntry ?
                    mergeFrom((GeneratedMessageEntry) other) : super.mergeFrom(other);
        }

        public GeneratedMessageEntry mergeFrom(GeneratedMessageEntry other){
            if (this == other) {
                // Merging a message into itself is rejected outright.
                throw new IllegalArgumentException("mergeFrom(message) called on the same message.");
            }
            assertMutable();
            // Nothing to copy from the frozen default.
            if (other == getDefaultInstance()) return this;
            if (other.hasName()) {
                // The presence bit is set directly here instead of through setName, because the
                // value is copied in whichever form, String or byte[], the source holds.
                bitField0_ |= 1;
                if (other.name_ instanceof String) { // strings are immutable and can be shared
                    this.name_ = other.name_;
                } else {
                    // The byte array is copied so later edits to the source's array do not reach
                    // this message.
                    byte[] ba = (byte[]) other.name_;
                    this.name_ = Arrays.copyOf(ba, ba.length);
                }
            }
            if (other.hasLoadPath()) {
                // Same copy rule as name, for presence bit 2.
                bitField0_ |= 2;
                if (other.loadPath_ instanceof String) { // strings are immutable and can be shared
                    this.loadPath_ = other.loadPath_;
                } else {
                    byte[] ba = (byte[]) other.loadPath_;
                    this.loadPath_ = Arrays.copyOf(ba, ba.length);
                }
            }
            if (other.hasImmutable()) {
                // Goes through the setter, which sets presence bit 4 along with the value.
                setImmutable(other.getImmutable());
            }
            // Unknown fields are merged after the known ones.
            mergeUnknownFields(other.getUnknownFields());
            return this;
        }


        @Override
        public boolean mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry){
            assertMutable();
            try{
                // Begins with the existing unknown fields so they are kept across merges.
                UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(getUnknownFields());
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();

                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Tag 10 is field 1, length-delimited.
                        case 10: {
                            bitField0_ |= 1;
                            // Stored as raw bytes; conversion to a String waits until getName is
                            // called.
                            name_ = (input.readByteArray());
                            break;
                        }
                        case 18: {
                            // Tag 18 is field 2 here, so the same tag number means something
                            // different than in the parent message.
                            bitField0_ |= 2;
                            loadPath_ = (input.readByteArray());
                            break;
                        }
                        case 24: {
                            bitField0_ |= 4;
                            // A repeated occurrence overwrites the earlier value, so the last one
                            // on the wire wins.
                            immutable_ = (input.readBool());
                            break;
                        }
                        default: {
                            // Any other tag is kept as unknown data; a false result ends the loop.
                            if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                    }
                }
                // Skipped on IOException, so unknown data read before the failure is not stored.
                setUnknownFields(unknownFields.build());
                return true;
            }catch(IOException x){
                return false;
            }
        }

        /**
         * The bits in this represent the presence of fields in this message.
         * A single Integer can represent 32 fields.
         * The first field's presence indicator is the least significant bit.
         */
        private int bitField0_;

        /**
         * Holds either a String or a byte[]; it starts as the empty byte array with its presence
         * bit clear.
         */
        private Object name_ = Internal.EMPTY_BYTE_ARRAY;
        /**
         * <code>bytes name = 1;</code>
         */
        public boolean hasName() {
            // Presence is tracked only by bit 1, not by the value, so a name set to an empty
            // string still reports true.
            return (bitField0_ & 0x00000001) == 0x00000001;
        }
        /**
         * <code>bytes name = 1;</code>
         */
        public String getName() {
            Object ref = name_;
            if (ref instanceof String) {
                    return (String) ref;
            } else {
                byte[] byteArray = (byte[]) ref;
                // Bytes are decoded on every call until a valid result has been cached.
                String s = Internal.toStringUtf8(byteArray);
                // The String replaces the bytes only when they are valid UTF-8, so invalid input
                // keeps its exact bytes for reserialization and is decoded again on each call.
                if (Internal.isValidUtf8(byteArray)) {name_ = s;}
                return s;
            }
        }
        /**
         * <code>bytes name = 1;</code>
         */
        public byte[] getNameAsBytes() {
            Object ref = name_;
            if (ref instanceof String) {
                String s = (String) ref;
                // Encodes the String and keeps the bytes in its place, so a later getName decodes
                // again; serialization calls this, so sizing a message turns String values into
                // bytes.
                byte[] byteArray = Internal.toByteArray(s);
                name_ = byteArray;
                return byteArray;
            } else {
                return (byte[]) ref;
            }
        }
        /**
         * <code>bytes name = 1;</code>
         */
        public GeneratedMessageEntry
                setName(String value) {
            assertMutable();
            // Null is rejected before the presence bit changes.
            if (value == null) { throw new NullPointerException(); }
            bitField0_ |= 1;
            name_ = value;
            return this;
        }
        /**
         * <code>bytes name = 1;</code>
         */
        public GeneratedMessageEntry
                setNameAsBytes(byte[] value) {
            assertMutable();
            if (value == null) { throw new NullPointerException(); }
            bitField0_ |= 1;
            // The array is stored without copying, so later changes by the caller show up in this
            // message.
            name_ = value;
            return this;
        }
        /**
         * <code>bytes name = 1;</code>
         */
        public GeneratedMessageEntry
                clearName() {
            assertMutable();
                // Clears the bit and restores the empty byte array, so the message reads the same
                // as one where name was never set.
                bitField0_ = (bitField0_ & ~0x00000001);
                name_ = Internal.EMPTY_BYTE_ARRAY;
            return this;
        }
        /**
         * Same String-or-bytes scheme as name, with presence bit 2.
         */
        private Object loadPath_ = Internal.EMPTY_BYTE_ARRAY;
        /**
         * <code>bytes load_path = 2;</code>
         */
        public boolean hasLoadPath() {
            return (bitField0_ & 0x00000002) == 0x00000002;
        }
        /**
         * <code>bytes load_path = 2;</code>
         */
        public String getLoadPath() {
            Object ref = loadPath_;
            if (ref instanceof String) {
                    return (String) ref;
            } else {
                byte[] byteArray = (byte[]) ref;
                String s = Internal.toStringUtf8(byteArray);
                // Cached as a String only for valid UTF-8, as in getName.
                if (Internal.isValidUtf8(byteArray)) {loadPath_ = s;}
                return s;
            }
        }
        /**
         * <code>bytes load_path = 2;</code>
         */
        public byte[] getLoadPathAsBytes() {
            Object ref = loadPath_;
            if (ref instanceof String) {
                String s = (String) ref;
                byte[] byteArray = Internal.toByteArray(s);
                // Replaces the String with its encoded bytes, as getNameAsBytes does.
                loadPath_ = byteArray;
                return byteArray;
            } else {
                return (byte[]) ref;
            }
        }
        /**
         * <code>bytes load_path = 2;</code>
         */
        public GeneratedMessageEntry
                setLoadPath(String value) {
            assertMutable();
            if (value == null) { throw new NullPointerException(); }
            bitField0_ |= 2;
            // Stored as given; the presence bit, not the value, decides whether it is written.
            loadPath_ = value;
            return this;
        }
        /**
         * <code>bytes load_path = 2;</code>
         */
        public GeneratedMessageEntry
                setLoadPathAsBytes(byte[] value) {
            assertMutable();
            if (value == null) { throw new NullPointerException(); }
            bitField0_ |= 2;
            // The caller's array is kept by reference.
            loadPath_ = value;
            return this;
        }
        /**
         * <code>bytes load_path = 2;</code>
         */
        public GeneratedMessageEntry
                clearLoadPath() {
            assertMutable();
                bitField0_ = (bitField0_ & ~0x00000002);
                // Resets to the empty byte array along with clearing bit 2.
                loadPath_ = Internal.EMPTY_BYTE_ARRAY;
            return this;
        }
        /**
         * Defaults to true, so getImmutable returns true while the field is unset.
         */
        private boolean immutable_ = true;
        /**
         * <code>bool immutable = 3 [default = true];</code>
         */
        public boolean hasImmutable() {
            // 4 equals 0x00000004, the same bit that setImmutable sets.
            return (bitField0_ & 0x00000004) == 4;
        }
        /**
         * <code>bool immutable = 3 [default = true];</code>
         */
        public boolean getImmutable() {
            // Returns the stored value whether or not the bit is set; use hasImmutable to tell an
            // explicit true from the default.
            return immutable_;
        }
        /**
         * <code>bool immutable = 3 [default = true];</code>
         */
        public GeneratedMessageEntry
                setImmutable(boolean value) {
            assertMutable();
            // Setting the value to true still sets the bit, so it will be written.
            bitField0_ |= 4;
            immutable_ = value;
            return this;
        }
        /**
         * <code>bool immutable = 3 [default = true];</code>
         */
        public GeneratedMessageEntry
                clearImmutable() {
            assertMutable();
                bitField0_ = (bitField0_ & ~0x00000004);
                // Resets to the default true, not false.
                immutable_ = true;
            return this;
        }

        /**
         * Writes the set fields directly in field-number order.
         */
        @Override
        public void writeToWithCachedSizes(CodedOutputStream output) throws IOException {

            // Recorded to check the written byte count against the cached size.
            final int bytesWrittenBefore = output.getTotalBytesWritten();

            // A field is written only if its presence bit is set, so immutable set explicitly to
            // true is written while an unset one is not.
            if (((this.bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeByteArray(1, getNameAsBytes());
            }
            if (((this.bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeByteArray(2, getLoadPathAsBytes());
            }
            if (((this.bitField0_ & 0x00000004) == 0x00000004)) {
                output.writeBool(3, this.immutable_);
            }
            // Unknown fields follow the known ones.
            getUnknownFields().writeTo(output);
            final int bytesWrittenAfter = output.getTotalBytesWritten();
            // Throws when the bytes written differ from the size stored by the last
            // getSerializedSize, for example after a field changed in between.
            if(getCachedSize() != bytesWrittenAfter - bytesWrittenBefore)
                throw new RuntimeException("Serialized size doesn't match cached size. " +
                        "You may forget to call getSerializedSize() or the message is being modified concurrently.");
        }

        @Override
        public int getSerializedSize() {
            int size = 0;

            // Example: name "ab" set gives 1 tag byte + 1 length byte + 2 = 4; with load_path
            // unset and immutable set to false adding 2, the total is 6.
            if (((this.bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeByteArraySize(1, getNameAsBytes());
            }
            if (((this.bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeByteArraySize(2, getLoadPathAsBytes());
            }
            if (((this.bitField0_ & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream
                        .computeBoolSize(3, this.immutable_);
            }
            size += getUnknownFields().getSerializedSize();
            // Stored for writeToWithCachedSizes and for a parent's length prefix.
            this.cachedSize = size;
            return size;
        }

        @Override
        protected Object writeReplace() throws ObjectStreamException {
            // Delegates to the inherited replacement used by Java serialization.
            return super.writeReplace();
        }

        @Override
        public GeneratedMessageEntry clear() {
            assertMutable();
            // Inherited state first, then each field returns to its default and its bit is
            // cleared.
            super.clear();
            name_ = Internal.EMPTY_BYTE_ARRAY;
            bitField0_ = (bitField0_ & ~0x00000001);
            loadPath_ = Internal.EMPTY_BYTE_ARRAY;
            bitField0_ = (bitField0_ & ~0x00000002);
            // immutable goes back to true, matching its field initializer.
            immutable_ = true;
            bitField0_ = (bitField0_ & ~0x00000004);
            return this;
        }

        @Override
        protected Message internalImmutableDefault() {
            if (immutableDefault == null) {
                // Lazy, cached lookup of the matching immutable class by its binary name.
                immutableDefault = internalImmutableDefault("com.google.protobuf.GeneratedMetadataProto$GeneratedMetadata$GeneratedMessageEntry");
            }
            return immutableDefault;
        }
    }

		/**
		 * Protobuf type {@code
		 * proto2_compiler_java.GeneratedMetadata.GeneratedExtensionEntry}
		 */
    public static final class GeneratedExtensionEntry extends
            GeneratedMutableMessage<GeneratedExtensionEntry> implements
            MutableMessage {

        /**
         * Field numbers are declared in name order; on the wire extended_type is tag 26 = (3 << 3)
         * | 2.
         */
        public static final int EXTENDED_TYPE_FIELD_NUMBER = 3;

        /**
         * immutable is tag 40 = (5 << 3) | 0.
         */
        public static final int IMMUTABLE_FIELD_NUMBER = 5;

        /**
         * load_path is tag 34 = (4 << 3) | 2.
         */
        public static final int LOAD_PATH_FIELD_NUMBER = 4;

        /**
         * name is tag 10.
         */
        public static final int NAME_FIELD_NUMBER = 1;

        /**
         * number is tag 16 = (2 << 3) | 0, a varint.
         */
        public static final int NUMBER_FIELD_NUMBER = 2;

        /**
         * use_scope_as_alt_name is tag 48 = (6 << 3) | 0.
         */
        public static final int USE_SCOPE_AS_ALT_NAME_FIELD_NUMBER = 6;

        private static final long serialVersionUID = 0L;

        /**
         * Separate cache for this class's immutable default.
         */
        private static volatile Message immutableDefault = null;

        private GeneratedExtensionEntry() {
            initFields();
        }

        /**
         * Used only by the static block, which initializes and freezes the instance itself.
         */
        private GeneratedExtensionEntry(boolean noInit) { }

        @Override
        public GeneratedExtensionEntry newMessageForType(){
            return new GeneratedExtensionEntry();
        }

        /**
        * @return  A new instance of this message class.
        */
        public static GeneratedExtensionEntry newMessage() {
            return new GeneratedExtensionEntry();
        }

        private static final GeneratedExtensionEntry
                    defaultInstance;
        public static final Parser<GeneratedExtensionEntry> PARSER;
        static {
            // Built, initialized and frozen before PARSER is derived from it.
            defaultInstance = new GeneratedExtensionEntry(true);
            defaultInstance.initFields();
            defaultInstance.makeImmutable();
            PARSER = AbstractMutableMessageLite.internalNewParserForType(defaultInstance);
        }

        private void initFields() {
        }

        /**
         * @return The default instance of {@code GeneratedExtensionEntry}.
         */
        public static GeneratedExtensionEntry getDefaultInstance() {
                return defaultInstance;
        }

        @Override
        public final GeneratedExtensionEntry getDefaultInstanceForType() {
            return defaultInstance;
        }

        public static final Descriptors.Descriptor
                getDescriptor() {
            // Resolved in the outer static block as nested type index 0 of the parent descriptor.
            return MutableGeneratedMetadataProto.internal_static_proto2_compiler_java_GeneratedMetadata_GeneratedExtensionEntry_descriptor;
        }

        @Override
        protected FieldAccessorTable
                internalGetFieldAccessorTable() {
            // Accessor names listed in the outer block are "Name", "Number", "ExtendedType",
            // "LoadPath", "Immutable" and "UseScopeAsAltName".
            return MutableGeneratedMetadataProto.internal_static_proto2_compiler_java_GeneratedMetadata_GeneratedExtensionEntry_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            GeneratedExtensionEntry.class);
        }

        @Override
        public Parser<GeneratedExtensionEntry> getParserForType() {
            return PARSER;
        }


        @Override
        public final boolean isInitialized() {
            // Returns true regardless of which of the six fields are set.
            return true;
        }

        @Override
        public GeneratedExtensionEntry clone(){
            // The copy gets fresh byte arrays; String values are shared.
            return newMessageForType().mergeFrom(this);
        }

        @Override
        public GeneratedExtensionEntry mergeFrom(MutableMessage other){
            assertMutable();
            // Dispatches on the runtime type of other.
            return other instanceof GeneratedExtensionEntry ?
                    mergeFrom((GeneratedExtensionEntry) other) : super.mergeFrom(other);
        }

        public GeneratedExtensionEntry mergeFrom(GeneratedExtensionEntry other){
            if (this == other) {
                // Self-merge is rejected before the mutability check.
                throw new IllegalArgumentException("mergeFrom(message) called on the same message.");
            }
            assertMutable();
            // Nothing to copy from the frozen default.
            if (other == getDefaultInstance()) return this;
            if (other.hasName()) {
                // Bit 1 is set directly so the value keeps the form, String or bytes, that the
                // source holds.
                bitField0_ |= 1;
                if (other.name_ instanceof String) { // strings are immutable and can be shared
                    this.name_ = other.name_;
                } else {
                    byte[] ba = (byte[]) other.name_;
                    this.name_ = Arrays.copyOf(ba, ba.length);
                }
            }
            if (other.hasNumber()) {
                // The int setter sets bit 2 along with the value.
                setNumber(other.getNumber());
            }
            if (other.hasExtendedType()) {
                // extended_type follows the same copy rule, with bit 4.
                bitField0_ |= 4;
                if (other.extendedType_ instanceof String) { // strings are immutable and can be shared
                    this.extendedType_ = other.extendedType_;
                } else {
                    byte[] ba = (byte[]) other.extendedType_;
                    this.extendedType_ = Arrays.copyOf(ba, ba.length);
                }
            }
            if (other.hasLoadPath()) {
                // load_path follows the same copy rule, with bit 8.
                bitField0_ |= 8;
                if (other.loadPath_ instanceof String) { // strings are immutable and can be shared
                    this.loadPath_ = other.loadPath_;
                } else {
                    byte[] ba = (byte[]) other.loadPath_;
                    this.loadPath_ = Arrays.copyOf(ba, ba.length);
                }
            }
            if (other.hasImmutable()) {
                // Sets bit 16 through the setter.
                setImmutable(other.getImmutable());
            }
            if (other.hasUseScopeAsAltName()) {
                // Sets bit 32 through the setter.
                setUseScopeAsAltName(other.getUseScopeAsAltName());
            }
            mergeUnknownFields(other.getUnknownFields());
            return this;
        }


        @Override
        public boolean mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry){
            assertMutable();
            try{
                // Existing unknown fields are carried forward.
                UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(getUnknownFields());
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();

                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10: {
                            bitField0_ |= 1;
                            // Raw bytes; String decoding waits until getName is called.
                            name_ = (input.readByteArray());
                            break;
                        }
                        case 16: {
                            bitField0_ |= 2;
                            // A repeated occurrence overwrites the earlier value, so the last one
                            // wins.
                            number_ = (input.readInt32());
                            break;
                        }
                        case 26: {
                            bitField0_ |= 4;
                            // Stored as bytes until getExtendedType decodes them.
                            extendedType_ = (input.readByteArray());
                            break;
                        }
                        case 34: {
                            bitField0_ |= 8;
                            // Stored as bytes until getLoadPath decodes them.
                            loadPath_ = (input.readByteArray());
                            break;
                        }
                        case 40: {
                            bitField0_ |= 16;
                            // Wire type 0, read as a bool; the last occurrence wins.
                            immutable_ = (input.readBool());
                            break;
                        }
                        case 48: {
                            bitField0_ |= 32;
                            // Sets bit 32; the last occurrence wins.
                            useScopeAsAltName_ = (input.readBool());
                            break;
                        }
                        default: {
                            // A false result from parseUnknownField ends the loop.
                            if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                    }
                }
                // Not reached on IOException, so unknown fields read before the failure are not
                // stored.
                setUnknownFields(unknownFields.build());
                return true;
            }catch(IOException x){
                return false;
            }
        }

        /**
         * The bits in this represent the presence of fields in this message.
         * A single Integer can represent 32 fields.
         * The first field's presence indicator is the least significant bit.
         */
        private int bitField0_;

        /**
         * String or byte[], with presence bit 1.
         */
        private Object name_ = Internal.EMPTY_BYTE_ARRAY;
        /**
         * <code>bytes name = 1;</code>
         */
        public boolean hasName() {
            return (bitField0_ & 0x00000001) == 0x00000001;
        }
        /**
         * <code>bytes name = 1;</code>
         */
        public String getName() {
            Object ref = name_;
            if (ref instanceof String) {
                    return (String) ref;
            } else {
                byte[] byteArray = (byte[]) ref;
                String s = Internal.toStringUtf8(byteArray);
                // Caches the String only for valid UTF-8, so invalid bytes are decoded again on
                // each call.
                if (Internal.isValidUtf8(byteArray)) {name_ = s;}
                return s;
            }
        }
        /**
         * <code>bytes name = 1;</code>
         */
        public byte[] getNameAsBytes() {
            Object ref = name_;
            if (ref instanceof String) {
                String s = (String) ref;
                byte[] byteArray = Internal.toByteArray(s);
                // Swaps the String for its encoded bytes; serialization goes through this path.
                name_ = byteArray;
                return byteArray;
            } else {
                return (byte[]) ref;
            }
        }
        /**
         * <code>bytes name = 1;</code>
         */
        public GeneratedExtensionEntry
                setName(String value) {
            assertMutable();
            if (value == null) { throw new NullPointerException(); }
            bitField0_ |= 1;
            name_ = value;
            return this;
        }
        /**
         * <code>bytes name = 1;</code>
         */
        public GeneratedExtensionEntry
                setNameAsBytes(byte[] value) {
            assertMutable();
            if (value == null) { throw new NullPointerException(); }
            bitField0_ |= 1;
            // The caller's array is stored without copying.
            name_ = value;
            return this;
        }
        /**
         * <code>bytes name = 1;</code>
         */
        public GeneratedExtensionEntry
                clearName() {
            assertMutable();
                bitField0_ = (bitField0_ & ~0x00000001);
                name_ = Internal.EMPTY_BYTE_ARRAY;
            return this;
        }
        /**
         * Defaults to 0; hasNumber tells an explicit 0 from an unset field.
         */
        private int number_ ;
        /**
         * <code>int32 number = 2;</code>
         */
        public boolean hasNumber() {
            return (bitField0_ & 0x00000002) == 0x00000002;
        }
        /**
         * <code>int32 number = 2;</code>
         */
        public int getNumber() {
            return number_;
        }
        /**
         * <code>int32 number = 2;</code>
         */
        public GeneratedExtensionEntry
                setNumber(int value) {
            assertMutable();
            bitField0_ |= 2;
            // Any int, including negative values, is accepted and marks the field present.
            number_ = value;
            return this;
        }
        /**
         * <code>int32 number = 2;</code>
         */
        public GeneratedExtensionEntry
                clearNumber() {
            assertMutable();
                bitField0_ = (bitField0_ & ~0x00000002);
                // Resets to 0 and clears bit 2.
                number_ = 0;
            return this;
        }
        /**
         * String or byte[], with presence bit 4.
         */
        private Object extendedType_ = Internal.EMPTY_BYTE_ARRAY;
        /**
         * <code>bytes extended_type = 3;</code>
         */
        public boolean hasExtendedType() {
            return (bitField0_ & 0x00000004) == 0x00000004;
        }
        /**
         * <code>bytes extended_type = 3;</code>
         */
        public String getExtendedType() {
            Object ref = extendedType_;
            if (ref instanceof String) {
                    return (String) ref;
            } else {
                byte[] byteArray = (byte[]) ref;
                String s = Internal.toStringUtf8(byteArray);
                // Same cache-only-if-valid-UTF-8 rule as getName.
                if (Internal.isValidUtf8(byteArray)) {extendedType_ = s;}
                return s;
            }
        }
        /**
         * <code>bytes extended_type = 3;</code>
         */
        public byte[] getExtendedTypeAsBytes() {
            Object ref = extendedType_;
            if (ref instanceof String) {
                String s = (String) ref;
                byte[] byteArray = Internal.toByteArray(s);
                // Stores the encoded bytes in place of the String.
                extendedType_ = byteArray;
                return byteArray;
            } else {
                return (byte[]) ref;
            }
        }
        /**
         * <code>bytes extended_type = 3;</code>
         */
        public GeneratedExtensionEntry
                setExtendedType(String value) {
            assertMutable();
            if (value == null) { throw new NullPointerException(); }
            bitField0_ |= 4;
            extendedType_ = value;
            return this;
        }
        /**
         * <code>bytes extended_type = 3;</code>
         */
        public GeneratedExtensionEntry
                setExtendedTypeAsBytes(byte[] value) {
            assertMutable();
            if (value == null) { throw new NullPointerException(); }
            bitField0_ |= 4;
            extendedType_ = value;
            return this;
        }
        /**
         * <code>bytes extended_type = 3;</code>
         */
        public GeneratedExtensionEntry
                clearExtendedType() {
            assertMutable();
                bitField0_ = (bitField0_ & ~0x00000004);
                // Resets to the empty byte array and clears bit 4.
                extendedType_ = Internal.EMPTY_BYTE_ARRAY;
            return this;
        }
        /**
         * String or byte[], with presence bit 8.
         */
        private Object loadPath_ = Internal.EMPTY_BYTE_ARRAY;
        /**
         * <code>bytes load_path = 4;</code>
         */
        public boolean hasLoadPath() {
            return (bitField0_ & 0x00000008) == 0x00000008;
        }
        /**
         * <code>bytes load_path = 4;</code>
         */
        public String getLoadPath() {
            Object ref = loadPath_;
            if (ref instanceof String) {
                    return (String) ref;
            } else {
                byte[] byteArray = (byte[]) ref;
                String s = Internal.toStringUtf8(byteArray);
                // Caches the String only when the bytes are valid UTF-8.
                if (Internal.isValidUtf8(byteArray)) {loadPath_ = s;}
                return s;
            }
        }
        /**
         * <code>bytes load_path = 4;</code>
         */
        public byte[] getLoadPathAsBytes() {
            Object ref = loadPath_;
            if (ref instanceof String) {
                String s = (String) ref;
                byte[] byteArray = Internal.toByteArray(s);
                // Replaces the String with its bytes.
                loadPath_ = byteArray;
                return byteArray;
            } else {
                return (byte[]) ref;
            }
        }
        /**
         * <code>bytes load_path = 4;</code>
         */
        public GeneratedExtensionEntry
                setLoadPath(String value) {
            assertMutable();
            if (value == null) { throw new NullPointerException(); }
            bitField0_ |= 8;
            loadPath_ = value;
            return this;
        }
        /**
         * <code>bytes load_path = 4;</code>
         */
        public GeneratedExtensionEntry
                setLoadPathAsBytes(byte[] value) {
            assertMutable();
            if (value == null) { throw new NullPointerException(); }
            bitField0_ |= 8;
            loadPath_ = value;
            return this;
        }
        /**
         * <code>bytes load_path = 4;</code>
         */
        public GeneratedExtensionEntry
                clearLoadPath() {
            assertMutable();
                bitField0_ = (bitField0_ & ~0x00000008);
                // Clears bit 8 and restores the empty array.
                loadPath_ = Internal.EMPTY_BYTE_ARRAY;
            return this;
        }
        /**
         * Defaults to true while unset.
         */
        private boolean immutable_ = true;
        /**
         * <code>bool immutable = 5 [default = true];</code>
         */
        public boolean hasImmutable() {
            // 16 equals 0x00000010, bit 5 of the presence word.
            return (bitField0_ & 0x00000010) == 16;
        }
        /**
         * <code>bool immutable = 5 [default = true];</code>
         */
        public boolean getImmutable() {
            return immutable_;
        }
        /**
         * <code>bool immutable = 5 [default = true];</code>
         */
        public GeneratedExtensionEntry
                setImmutable(boolean value) {
            assertMutable();
            // Sets the bit even when the value equals the default true.
            bitField0_ |= 16;
            immutable_ = value;
            return this;
        }
        /**
         * <code>bool immutable = 5 [default = true];</code>
         */
        public GeneratedExtensionEntry
                clearImmutable() {
            assertMutable();
                bitField0_ = (bitField0_ & ~0x00000010);
                // Resets to the default true.
                immutable_ = true;
            return this;
        }
        /**
         * Defaults to false while unset.
         */
        private boolean useScopeAsAltName_ ;
        /**
         * <code>bool use_scope_as_alt_name = 6;</code>
         */
        public boolean hasUseScopeAsAltName() {
            // 32 equals 0x00000020.
            return (bitField0_ & 0x00000020) == 32;
        }
        /**
         * <code>bool use_scope_as_alt_name = 6;</code>
         */
        public boolean getUseScopeAsAltName() {
            return useScopeAsAltName_;
        }
        /**
         * <code>bool use_scope_as_alt_name = 6;</code>
         */
        public GeneratedExtensionEntry
                setUseScopeAsAltName(boolean value) {
            assertMutable();
            bitField0_ |= 32;
            useScopeAsAltName_ = value;
            return this;
        }
        /**
         * <code>bool use_scope_as_alt_name = 6;</code>
         */
        public GeneratedExtensionEntry
                clearUseScopeAsAltName() {
            assertMutable();
                bitField0_ = (bitField0_ & ~0x00000020);
                // Resets to false and clears bit 32.
                useScopeAsAltName_ = false;
            return this;
        }

        /**
         * Writes the set fields directly in field-number order.
         */
        @Override
        public void writeToWithCachedSizes(CodedOutputStream output) throws IOException {

            final int bytesWrittenBefore = output.getTotalBytesWritten();

            if (((this.bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeByteArray(1, getNameAsBytes());
            }
            if (((this.bitField0_ & 0x00000002) == 0x00000002)) {
                // number is written as a plain int32 varint; a negative value takes 10 bytes after
                // the tag.
                output.writeInt32(2, this.number_);
            }
            if (((this.bitField0_ & 0x00000004) == 0x00000004)) {
                output.writeByteArray(3, getExtendedTypeAsBytes());
            }
            if (((this.bitField0_ & 0x00000008) == 0x00000008)) {
                output.writeByteArray(4, getLoadPathAsBytes());
            }
            if (((this.bitField0_ & 0x00000010) == 0x00000010)) {
                output.writeBool(5, this.immutable_);
            }
            // Written only when bit 32 is set, even when the value is false.
            if (((this.bitField0_ & 0x00000020) == 0x00000020)) {
                output.writeBool(6, this.useScopeAsAltName_);
            }
            // Unknown fields come after all six known fields.
            getUnknownFields().writeTo(output);
            final int bytesWrittenAfter = output.getTotalBytesWritten();
            // Throws when the bytes written differ from the size last stored by getSerializedSize.
            if(getCachedSize() != bytesWrittenAfter - bytesWrittenBefore)
                throw new RuntimeException("Serialized size doesn't match cached size. " +
                        "You may forget to call getSerializedSize() or the message is being modified concurrently.");
        }

        @Override
        public int getSerializedSize() {
            int size = 0;

            // Example: name "ab" gives 4 bytes and number 5 gives 2 (tag byte plus one varint
            // byte), for 6 in total when nothing else is set.
            if (((this.bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeByteArraySize(1, getNameAsBytes());
            }
            if (((this.bitField0_ & 0x00000002) == 0x00000002)) {
                // computeInt32Size counts 10 value bytes for a negative number, matching how
                // writeInt32 encodes it.
                size += CodedOutputStream
                        .computeInt32Size(2, this.number_);
            }
            if (((this.bitField0_ & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream
                        .computeByteArraySize(3, getExtendedTypeAsBytes());
            }
            if (((this.bitField0_ & 0x00000008) == 0x00000008)) {
                size += CodedOutputStream
                        .computeByteArraySize(4, getLoadPathAsBytes());
            }
            if (((this.bitField0_ & 0x00000010) == 0x00000010)) {
                size += CodedOutputStream
                        .computeBoolSize(5, this.immutable_);
            }
            if (((this.bitField0_ & 0x00000020) == 0x00000020)) {
                size += CodedOutputStream
                        .computeBoolSize(6, this.useScopeAsAltName_);
            }
            size += getUnknownFields().getSerializedSize();
            // Cached for writeToWithCachedSizes and for the parent's length prefix.
            this.cachedSize = size;
            return size;
        }

        @Override
        protected Object writeReplace() throws ObjectStreamException {
            // Delegates to the inherited replacement used by Java serialization.
            return super.writeReplace();
        }

        @Override
        public GeneratedExtensionEntry clear() {
            assertMutable();
            // Inherited state first, then each of the six fields goes back to its default with its
            // bit cleared.
            super.clear();
            name_ = Internal.EMPTY_BYTE_ARRAY;
            bitField0_ = (bitField0_ & ~0x00000001);
            number_ = 0;
            bitField0_ = (bitField0_ & ~0x00000002);
            extendedType_ = Internal.EMPTY_BYTE_ARRAY;
            bitField0_ = (bitField0_ & ~0x00000004);
            loadPath_ = Internal.EMPTY_BYTE_ARRAY;
            bitField0_ = (bitField0_ & ~0x00000008);
            immutable_ = true;
            bitField0_ = (bitField0_ & ~0x00000010);
            useScopeAsAltName_ = false;
            bitField0_ = (bitField0_ & ~0x00000020);
            return this;
        }

        @Override
        protected Message internalImmutableDefault() {
            if (immutableDefault == null) {
                // Lazy, cached lookup of the matching immutable class by its binary name.
                immutableDefault = internalImmutableDefault("com.google.protobuf.GeneratedMetadataProto$GeneratedMetadata$GeneratedExtensionEntry");
            }
            return immutableDefault;
        }
    }
	}

	public static Descriptors.FileDescriptor
	getDescriptor() {
		// Returns the file descriptor that all the per-message descriptors below are taken from.
		return descriptor;
	}

	/**
	 * Declared ahead of the static blocks because Java runs static initializers in source order,
	 * and the first block reads this field through getDescriptor.
	 */
	private static Descriptors.FileDescriptor descriptor = GeneratedMetadataProtoInternalDescriptors.descriptor;

	private static final
	Descriptors.Descriptor
			internal_static_proto2_compiler_java_GeneratedMetadata_descriptor;
	private static
	GeneratedMutableMessage.FieldAccessorTable
			internal_static_proto2_compiler_java_GeneratedMetadata_fieldAccessorTable;
	static {
		// The GeneratedMetadata message is the file's first top-level message type.
		internal_static_proto2_compiler_java_GeneratedMetadata_descriptor =
				getDescriptor().getMessageTypes().get(0);
		// The names are listed in field-number order, matching accessors such as getExtensionList
		// and getGeneratedMessageList.
		internal_static_proto2_compiler_java_GeneratedMetadata_fieldAccessorTable = new
				GeneratedMutableMessage.FieldAccessorTable(
				internal_static_proto2_compiler_java_GeneratedMetadata_descriptor,
				new String[] { "Extension", "GeneratedMessage", });
	}
	private static final
	Descriptors.Descriptor
			internal_static_proto2_compiler_java_GeneratedMetadata_GeneratedExtensionEntry_descriptor;
	private static
	GeneratedMutableMessage.FieldAccessorTable
			internal_static_proto2_compiler_java_GeneratedMetadata_GeneratedExtensionEntry_fieldAccessorTable;
	static {
		// Depends on the parent descriptor set in the block above, so this block must come after
		// it; nested index 0 is the extension entry.
		internal_static_proto2_compiler_java_GeneratedMetadata_GeneratedExtensionEntry_descriptor =
				internal_static_proto2_compiler_java_GeneratedMetadata_descriptor.getNestedTypes().get(0);
		// The six names are in field-number order 1 through 6.
		internal_static_proto2_compiler_java_GeneratedMetadata_GeneratedExtensionEntry_fieldAccessorTable = new
				GeneratedMutableMessage.FieldAccessorTable(
				internal_static_proto2_compiler_java_GeneratedMetadata_GeneratedExtensionEntry_descriptor,
				new String[] { "Name", "Number", "ExtendedType", "LoadPath", "Immutable", "UseScopeAsAltName", });
	}
	private static final
	Descriptors.Descriptor
			internal_static_proto2_compiler_java_GeneratedMetadata_GeneratedMessageEntry_descriptor;
	private static
	GeneratedMutableMessage.FieldAccessorTable
			internal_static_proto2_compiler_java_GeneratedMetadata_GeneratedMessageEntry_fieldAccessorTable;
	static {
		// Nested index 1 is the generated message entry, so reordering the nested types in the
		// schema would change these indices.
		internal_static_proto2_compiler_java_GeneratedMetadata_GeneratedMessageEntry_descriptor =
				internal_static_proto2_compiler_java_GeneratedMetadata_descriptor.getNestedTypes().get(1);
		// The three names follow field numbers 1, 2 and 3.
		internal_static_proto2_compiler_java_GeneratedMetadata_GeneratedMessageEntry_fieldAccessorTable = new
				GeneratedMutableMessage.FieldAccessorTable(
				internal_static_proto2_compiler_java_GeneratedMetadata_GeneratedMessageEntry_descriptor,
				new String[] { "Name", "LoadPath", "Immutable", });
	}

}
