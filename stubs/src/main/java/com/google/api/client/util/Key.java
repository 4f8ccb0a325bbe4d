// Stand-in for google-http-client 1.x: com.google.api.client.util.Key, the data key of a
// field bound to JSON or XML (the field name when no value is given).
package com.google.api.client.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Key {

  /** The data key, or "##default" for the field name. */
  String value() default "##default";
}
