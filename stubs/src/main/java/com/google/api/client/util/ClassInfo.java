// Stand-in for google-http-client 1.x: com.google.api.client.util.ClassInfo, the @Key
// fields of a class and of its superclasses, by data key.
package com.google.api.client.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ClassInfo {

  private static final Map<Class<?>, ClassInfo> CACHE = new ConcurrentHashMap<Class<?>, ClassInfo>();

  private final Map<String, Field> fields = new LinkedHashMap<String, Field>();

  private ClassInfo(Class<?> clazz) {
    if (clazz.getSuperclass() != null) {
      fields.putAll(of(clazz.getSuperclass()).fields);
    }
    for (Field field : clazz.getDeclaredFields()) {
      Key key = field.getAnnotation(Key.class);
      if (key == null || Modifier.isStatic(field.getModifiers())) {
        continue;
      }
      field.setAccessible(true);
      fields.put("##default".equals(key.value()) ? field.getName() : key.value(), field);
    }
  }

  public static ClassInfo of(Class<?> clazz) {
    ClassInfo info = CACHE.get(clazz);
    if (info == null) {
      info = new ClassInfo(clazz);
      CACHE.put(clazz, info);
    }
    return info;
  }

  /** Returns the field bound to the data key, or null. */
  public Field getField(String name) {
    return fields.get(name);
  }

  /** Returns the data keys, superclass fields first. */
  public Collection<String> getNames() {
    return fields.keySet();
  }
}
