// Stand-in for google-http-client 1.x: com.google.api.client.json.JsonGenerator, writes
// @Key data classes, maps, collections and arrays as JSON (through android.util.JsonWriter);
// null fields are left out.
package com.google.api.client.json;

import android.util.JsonWriter;

import com.google.api.client.util.ClassInfo;
import com.google.api.client.util.Data;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Date;
import java.util.Map;

public class JsonGenerator {

  private final JsonWriter mWriter;

  public JsonGenerator(JsonWriter writer) {
    mWriter = writer;
  }

  public void flush() throws IOException {
    mWriter.flush();
  }

  public void serialize(Object value) throws IOException {
    if (value == null) {
      mWriter.nullValue();
    } else if (value instanceof String || value instanceof Character || value instanceof Date
        || value instanceof Enum<?>) {
      // Enums write name(); google-http-client writes the constant's @Value name instead.
      mWriter.value(value instanceof Enum<?> ? ((Enum<?>) value).name() : Data.toText(value));
    } else if (value instanceof Boolean) {
      mWriter.value((Boolean) value);
    } else if (value instanceof Number) {
      // Always a JSON number; google-http-client writes @JsonString fields as strings, which this
      // stub ignores.
      mWriter.value((Number) value);
    } else if (value instanceof Map<?, ?>) {
      mWriter.beginObject();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        if (entry.getValue() != null) {
          mWriter.name(String.valueOf(entry.getKey()));
          serialize(entry.getValue());
        }
      }
      mWriter.endObject();
    } else if (value instanceof Iterable<?>) {
      mWriter.beginArray();
      for (Object item : (Iterable<?>) value) {
        serialize(item);
      }
      mWriter.endArray();
    } else if (value.getClass().isArray()) {
      mWriter.beginArray();
      for (int i = 0; i < Array.getLength(value); i++) {
        serialize(Array.get(value, i));
      }
      mWriter.endArray();
    } else {
      ClassInfo info = ClassInfo.of(value.getClass());
      mWriter.beginObject();
      for (String name : info.getNames()) {
        Object fieldValue = Data.getFieldValue(info.getField(name), value);
        if (fieldValue != null) {
          mWriter.name(name);
          serialize(fieldValue);
        }
      }
      mWriter.endObject();
    }
  }
}
