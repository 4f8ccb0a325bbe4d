package com.google.protobuf;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.MutableGeneratedMetadataProto.GeneratedMetadata;
import com.google.protobuf.MutableGeneratedMetadataProto.GeneratedMetadata.GeneratedMessageEntry;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * MessageFactories provides Descriptor-based way for clients to get instances
 * of the default or immutable Message types.
 */
public class MessageFactories {

   /**
    * Descriptor-based interface to create a default Message instance.
    */
   public interface ImmutableMessageFactory {
      /**
       * Gets the default Message instance based on the input descriptor.
       * The returned Message is an Immutable Message, that is, it can't be
       * modified.
       *
       * @param descriptor  the descriptor of the default Message to be created
       * @return the default Message if descriptor is found, null otherwise.
       */
      public Message getPrototype(Descriptor descriptor);
   }
   
   /**
    * Descriptor-based interface to create a default MutableMessage instance.
    */
   public interface MutableMessageFactory {
      /**
       * Gets the default MutableMessage instance based on the input descriptor.
       * The returned MutableMessage is a mutable Message. The clients could copy
       * the fields or make modifications to the returned Message.
       *
       * @param descriptor  the descriptor of the default Message to be created
       * @return the default MutableMessage if descriptor is found, null
       *         otherwise.
       */
      public MutableMessage getPrototype(Descriptor descriptor);
   }

   /**
    * Gets the immutable default instances of generated messages. The return
    * factory is a Descriptor-based interface to create a default Message
    * instance.
    */
   public static ImmutableMessageFactory getImmutableMessageFactory() {
      return ImmutableGeneratedMessageFactory.getInstance();
   }

   /**
    * Gets the mutable default instances of generated messages. The return
    * factory is a Descriptor-based interface to create a default
    * MutableMessage instance.
    */
   public static MutableMessageFactory getMutableMessageFactory() {
      return MutableGeneratedMessageFactory.getInstance();
   }

   /**
    * Gets the default instance from the input map.
    */
   private static Message getPrototypeFromMap(
         Descriptor type,
         Map<String, LazyGeneratedMessageDefaultInstance> messageByName) {
      String name = type.getFullName();
      LazyGeneratedMessageDefaultInstance lazyDefaultInstance =
            messageByName.get(name);
      Message defaultInstance = null;
      if (lazyDefaultInstance != null) {
         defaultInstance = lazyDefaultInstance.getDefaultInstance();
         // If the input type's object is not the same as the field found with
         // the same name, return null.
         if (defaultInstance.getDescriptorForType() != type) {
            logger.warning(
                  "The descriptor doesn't match with the generated message " +
                  "descriptor  with the same name.");
            defaultInstance = null;
         }
      }
      return defaultInstance;
   }
   
   /**
    * Loads the protobuf.meta file and fills the generated default instance
    * into the map.
    *
    * @param messageByName a map to store the message name to default message
    *                      instance from the protobuf.meta files.
    * @param immutable whether to add immutable messages or not, if false, only
    *                  mutable messages are added into the map, otherwise, only
    *                  immutable messages are added into the map.
    */
   private static void loadMetadata(
         Map<String, LazyGeneratedMessageDefaultInstance> messageByName,
         boolean immutable) {
      ClassLoader classLoader = MessageFactories.class.getClassLoader();
      GeneratedMetadata metadata = GeneratedMetadata.newMessage();
      try {
         Enumeration<URL> metaURLs = classLoader.getResources(
               PROTOBUF_META_FILE);
         while (metaURLs.hasMoreElements()) {
            final URL url = metaURLs.nextElement();
            final InputStream is = new BufferedInputStream(url.openStream());
            try {
               if (!metadata.parseFrom(is)) {
                  throw new InvalidProtocolBufferException(
                        "Failed to parse metadata proto.");
               }
               for (GeneratedMessageEntry entry : metadata.getGeneratedMessageList()) {
                  add(entry, messageByName, immutable);
               }
            } finally {
               is.close();
            }
         }
      } catch (IOException e) {
         throw new IllegalStateException(
               "Failed to load generated message meta data.", e);
      }
   }

   private static void add(
         GeneratedMessageEntry entry,
         Map<String, LazyGeneratedMessageDefaultInstance> messageByName,
         boolean immutable) {
      LazyGeneratedMessageDefaultInstance lazyDefaultInstance =
            new LazyGeneratedMessageDefaultInstance(entry.getLoadPathAsBytes());
      String name = entry.getName();
      // Only put mutable/immutable messages into the map if they are matched
      // with requested types (immutable vs. mutable).
      if (entry.getImmutable() == immutable) {
         messageByName.put(name, lazyDefaultInstance);
      }
   }

   /**
    * The static class of MutableMessageFactory which handles
    * the creation and storage of generated default message instances.
    */
   private static class MutableGeneratedMessageFactory
         implements MutableMessageFactory {
      // A map from Message full name to the corresponding default Message
      // instance. The keys are only added to the map and never get deleted.
      private final Map<String, LazyGeneratedMessageDefaultInstance>
            messageByName = new HashMap<String,
                                        LazyGeneratedMessageDefaultInstance>();
      // The singleton instance of generated message factory.
      private static final MutableGeneratedMessageFactory instance =
            new MutableGeneratedMessageFactory();

      public static MutableMessageFactory getInstance() {
         return instance;
      }

      // Constructor
      private MutableGeneratedMessageFactory() {
         // Loads all the mutable generated messages.
         loadMetadata(messageByName, false);
      }

      @Override
      public MutableMessage getPrototype(final Descriptor descriptor) {
         return (MutableMessage)getPrototypeFromMap(descriptor, messageByName);
      }
   }

   /**
    * The static class of ImmutableMessageFactory which handles
    * the creation and storage of generated default message instances.
    */
   private static class ImmutableGeneratedMessageFactory
         implements ImmutableMessageFactory {
      // A map from Message full name to the corresponding default Message
      // instance. The keys are only added to the map and never get deleted.
      private final Map<String, LazyGeneratedMessageDefaultInstance>
            messageByName = new HashMap<String,
                                        LazyGeneratedMessageDefaultInstance>();
      // The singleton instance of generated message factory.
      private static final ImmutableGeneratedMessageFactory instance =
            new ImmutableGeneratedMessageFactory();

      public static ImmutableMessageFactory getInstance() {
         return instance;
      }

      // Constructor
      private ImmutableGeneratedMessageFactory() {
         // Loads all the immutable generated messages.
         loadMetadata(messageByName, true);
      }
      
      @Override
      public Message getPrototype(final Descriptor descriptor) {
         return getPrototypeFromMap(descriptor, messageByName);
      }
   }

   /**
    * A class to store the default instance of Generated Message and also
    * support lazy initialization of the default instance.
    */
   private static final class LazyGeneratedMessageDefaultInstance {
      // The stored Generated Message default instance.
      private volatile Message defaultInstance = null;
      // The java class name of fully qualified java package name of the nested
      // default instance.
      private byte[] loadPath;

      /**
       * Constructor
       * @param loadPath the class name of the nested default instance.
       */
      public LazyGeneratedMessageDefaultInstance(byte[] loadPath) {
         this.loadPath = loadPath;
      }

      /**
       * Gets the default instance.
       */
      public Message getDefaultInstance() {
         // The defaultInstance get loaded only once for each Descriptor and
         // never get unloaded.
         if (defaultInstance == null) {
            synchronized(this) {
               if (defaultInstance == null) {
                  loadDefaultInstance();
               }
            }
         }
         return defaultInstance;
      }

      /**
       * Loads the default instance by loadPath.
       */
      private void loadDefaultInstance() {
         String stringLoadPath = new String(loadPath, Charset.forName("UTF8"));
         // Loads the generated default message instance by the class name
         // stored as the value in the map, using java.lang.reflect.
         try {
            // Load the Class object for the class.
            Class<?> clazz = Class.forName(stringLoadPath);
            Method method = clazz.getDeclaredMethod("getDefaultInstance");
            // Try to get the result with the Method object for the default
            // instance method. Only accessible function could be invoked.
            defaultInstance = (Message) method.invoke(null);
            // Delete the loadPath to release the memory.
            loadPath = null;
         } catch (ClassNotFoundException e) {
            throw new IllegalStateException(
                  "Failed to load the class for the message at the load path: "
                  + stringLoadPath, e);
         } catch (NoSuchMethodException e) {
            throw new IllegalStateException(
                  "Failed to find getDefaultInstance() method.", e);
         } catch (InvocationTargetException e) {
            throw new IllegalStateException(
                  "Failed to call getDefaultInstance() method.", e);
         } catch (IllegalAccessException e) {
            throw new IllegalStateException(
                  "Failed to access getDefaultInstance() method.", e);
         }
      }
   }

   private static final String PROTOBUF_META_FILE = "protobuf.meta";
   private static final Logger logger =
      Logger.getLogger(MessageFactories.class.getName());
}
