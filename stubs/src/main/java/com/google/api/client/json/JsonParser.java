// Stand-in for google-http-client 1.x: com.google.api.client.json.JsonParser, reads JSON
// into @Key data classes, maps, lists and arrays (through android.util.JsonReader).
package com.google.api.client.json;

import android.util.JsonReader;
import android.util.JsonToken;

import com.google.api.client.util.ClassInfo;
import com.google.api.client.util.Data;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class JsonParser {

  private final JsonReader mReader;

  public JsonParser(JsonReader reader) {
    mReader = reader;
  }

  /**
   * Returns the token the parser stands on. JsonReader consumes a token only when its value
   * is read, so this does not move past it.
   */
  public JsonToken nextToken() throws IOException {
    return mReader.peek();
  }

  public void close() throws IOException {
    mReader.close();
  }

  /** Reads the JSON value into a new instance of the class and closes the parser. */
  public <T> T parseAndClose(Class<T> destinationClass) throws IOException {
    try {
      return destinationClass.cast(parseValue(destinationClass));
    } finally {
      close();
    }
  }

  /**
   * Reads a JSON array into a new collection of the class, items of the item class, and
   * closes the parser. The customizer is not supported: pass null.
   */
  @SuppressWarnings("unchecked")
  public <T> Collection<T> parseArrayAndClose(Class<?> destinationCollectionClass,
      Class<T> destinationItemClass, Object customizeParser) throws IOException {
    try {
      List<Object> items = new ArrayList<Object>();
      mReader.beginArray();
      while (mReader.hasNext()) {
        items.add(parseValue(destinationItemClass));
      }
      mReader.endArray();
      return (Collection<T>) Data.toFieldValue(destinationCollectionClass, items);
    } finally {
      close();
    }
  }

  private Object parseValue(Type type) throws IOException {
    Class<?> clazz = Data.getRawClass(type);
    switch (mReader.peek()) {
      case NULL:
        mReader.nextNull();
        return null;
      case BEGIN_ARRAY: {
        Type itemType = Data.getItemType(type);
        List<Object> items = new ArrayList<Object>();
        mReader.beginArray();
        while (mReader.hasNext()) {
          items.add(parseValue(itemType));
        }
        mReader.endArray();
        return Data.toFieldValue(clazz == Object.class ? List.class : type, items);
      }
      case BEGIN_OBJECT:
        return parseObject(type, clazz);
      case BOOLEAN:
        boolean bool = mReader.nextBoolean();
        return clazz == Object.class ? bool : Data.parsePrimitiveValue(type, String.valueOf(bool));
      case NUMBER:
        String number = mReader.nextString();
        return clazz == Object.class ? new BigDecimal(number)
            : Data.parsePrimitiveValue(type, number);
      default:
        return Data.parsePrimitiveValue(type, mReader.nextString());
    }
  }

  private Object parseObject(Type type, Class<?> clazz) throws IOException {
    Object destination = Data.newInstance(clazz);
    mReader.beginObject();
    if (destination instanceof Map<?, ?>) {
      @SuppressWarnings("unchecked")
      Map<String, Object> map = (Map<String, Object>) destination;
      Type valueType = clazz == Object.class ? Object.class : Data.getItemType(type);
      while (mReader.hasNext()) {
        String name = mReader.nextName();
        map.put(name, parseValue(valueType));
      }
    } else {
      ClassInfo info = ClassInfo.of(clazz);
      while (mReader.hasNext()) {
        Field field = info.getField(mReader.nextName());
        if (field == null) {
          mReader.skipValue();
          continue;
        }
        Object value = parseValue(field.getGenericType());
        if (value != null || !field.getType().isPrimitive()) {
          Data.setFieldValue(field, destination, value);
        }
      }
    }
    mReader.endObject();
    return destination;
  }
}
