// Stand-in for google-http-client 1.x: com.google.api.client.util.Data, conversions between
// field values and their text form, and object creation for data classes.
package com.google.api.client.util;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Data {

  private Data() {
  }

  /** Whether values of the class have a text form (strings, numbers, booleans, dates). */
  public static boolean isPrimitive(Type type) {
    Class<?> clazz = getRawClass(type);
    return clazz.isPrimitive() || clazz == String.class || clazz == Character.class
        || Number.class.isAssignableFrom(clazz) || clazz == Boolean.class
        || Date.class.isAssignableFrom(clazz);
  }

  /** Converts the text form to a value of the type (String or Object keep the text). */
  public static Object parsePrimitiveValue(Type type, String value) {
    Class<?> clazz = getRawClass(type);
    if (value == null || clazz == String.class || clazz == Object.class) {
      return value;
    }
    value = value.trim();
    if (clazz == Integer.class || clazz == int.class) {
      return Integer.valueOf(value);
    } else if (clazz == Long.class || clazz == long.class) {
      return Long.valueOf(value);
    } else if (clazz == Short.class || clazz == short.class) {
      return Short.valueOf(value);
    } else if (clazz == Byte.class || clazz == byte.class) {
      return Byte.valueOf(value);
    } else if (clazz == Float.class || clazz == float.class) {
      return Float.valueOf(value);
    } else if (clazz == Double.class || clazz == double.class) {
      return Double.valueOf(value);
    } else if (clazz == Boolean.class || clazz == boolean.class) {
      return Boolean.valueOf(value);
    } else if (clazz == Character.class || clazz == char.class) {
      return value.charAt(0);
    } else if (clazz == BigDecimal.class || clazz == Number.class) {
      return new BigDecimal(value);
    } else if (clazz == BigInteger.class) {
      return new BigInteger(value);
    } else if (Date.class.isAssignableFrom(clazz)) {
      return parseRfc3339(value);
    }
    throw new IllegalArgumentException("Not a primitive type: " + type);
  }

  /** Returns the text form of a primitive value (dates in RFC 3339). */
  public static String toText(Object value) {
    if (value instanceof Date) {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
      return format.format((Date) value);
    }
    return String.valueOf(value);
  }

  /** Parses an RFC 3339 date-time such as 2011-11-09T10:00:00.000-08:00. */
  public static Date parseRfc3339(String value) {
    String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd"};
    for (String pattern : patterns) {
      try {
        return new SimpleDateFormat(pattern, Locale.US).parse(value);
      } catch (ParseException e) {
        // try the next form
      }
    }
    throw new IllegalArgumentException("Not an RFC 3339 date: " + value);
  }

  /** Returns the class of a type (a parameterized type's raw class, Object when unknown). */
  public static Class<?> getRawClass(Type type) {
    if (type instanceof Class<?>) {
      return (Class<?>) type;
    } else if (type instanceof ParameterizedType) {
      return (Class<?>) ((ParameterizedType) type).getRawType();
    } else if (type instanceof GenericArrayType) {
      return Array.newInstance(
          getRawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
    }
    return Object.class;
  }

  /** Returns the item type of a collection or array type (Object when not declared). */
  public static Type getItemType(Type type) {
    if (type instanceof GenericArrayType) {
      return ((GenericArrayType) type).getGenericComponentType();
    } else if (type instanceof Class<?> && ((Class<?>) type).isArray()) {
      return ((Class<?>) type).getComponentType();
    } else if (type instanceof ParameterizedType) {
      Type[] args = ((ParameterizedType) type).getActualTypeArguments();
      return args[args.length - 1];
    }
    return Object.class;
  }

  /** Creates an instance of a data class, a collection or a map type. */
  @SuppressWarnings("unchecked")
  public static <T> T newInstance(Class<T> clazz) {
    if (clazz == Object.class || Map.class == clazz) {
      return (T) new LinkedHashMap<String, Object>();
    } else if (clazz == List.class || clazz == Collection.class) {
      return (T) new ArrayList<Object>();
    }
    try {
      Constructor<T> constructor = clazz.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("Cannot create " + clazz, e);
    }
  }

  /** Turns a list into the array or collection a field of the type holds. */
  public static Object toFieldValue(Type type, List<Object> items) {
    Class<?> clazz = getRawClass(type);
    if (clazz.isArray()) {
      Object array = Array.newInstance(clazz.getComponentType(), items.size());
      for (int i = 0; i < items.size(); i++) {
        Array.set(array, i, items.get(i));
      }
      return array;
    }
    Class<?> collectionClass = clazz.isInterface() ? List.class : clazz;
    @SuppressWarnings("unchecked")
    Collection<Object> collection = (Collection<Object>) newInstance(collectionClass);
    collection.addAll(items);
    return collection;
  }

  /** Sets a field, turning IllegalAccessException into IllegalArgumentException. */
  public static void setFieldValue(Field field, Object object, Object value) {
    try {
      field.set(object, value);
    } catch (IllegalAccessException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /** Reads a field, turning IllegalAccessException into IllegalArgumentException. */
  public static Object getFieldValue(Field field, Object object) {
    try {
      return field.get(object);
    } catch (IllegalAccessException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
