// Stand-in for google-http-client 1.x: com.google.api.client.xml.Xml, reads an XML element
// into an @Key data class (through org.xmlpull.v1.XmlPullParser): "@name" keys take
// attributes, "text()" the text, other keys child elements (a list takes each repeated one);
// a field with a text form (string, number, boolean, date) takes the element's text.
package com.google.api.client.xml;

import com.google.api.client.util.ClassInfo;
import com.google.api.client.util.Data;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

public final class Xml {

  private Xml() {
  }

  /**
   * Reads the element the parser stands on (a START_TAG) into the destination, and leaves
   * the parser on its END_TAG.
   */
  public static void parseElement(XmlPullParser parser, Object destination,
      XmlNamespaceDictionary namespaceDictionary) throws IOException, XmlPullParserException {
    ClassInfo info = ClassInfo.of(destination.getClass());
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      String name = namespaceDictionary.getKeyName(parser.getAttributeNamespace(i),
          parser.getAttributeName(i));
      Field field = name == null ? null : info.getField("@" + name);
      if (field != null) {
        Data.setFieldValue(field, destination,
            Data.parsePrimitiveValue(field.getGenericType(), parser.getAttributeValue(i)));
      }
    }
    StringBuilder text = new StringBuilder();
    while (true) {
      int event = parser.next();
      if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
        break;
      } else if (event == XmlPullParser.TEXT) {
        text.append(parser.getText());
      } else if (event == XmlPullParser.START_TAG) {
        String name = namespaceDictionary.getKeyName(parser.getNamespace(), parser.getName());
        Field field = name == null ? null : info.getField(name);
        if (field == null) {
          readText(parser); // skips the element
        } else if (Collection.class.isAssignableFrom(field.getType())) {
          @SuppressWarnings("unchecked")
          Collection<Object> items = (Collection<Object>) Data.getFieldValue(field, destination);
          if (items == null) {
            items = (Collection<Object>) Data.toFieldValue(field.getGenericType(),
                new ArrayList<Object>());
            Data.setFieldValue(field, destination, items);
          }
          items.add(parseValue(parser, Data.getItemType(field.getGenericType()),
              namespaceDictionary));
        } else {
          Data.setFieldValue(field, destination,
              parseValue(parser, field.getGenericType(), namespaceDictionary));
        }
      }
    }
    Field textField = info.getField("text()");
    if (textField != null) {
      Data.setFieldValue(textField, destination,
          Data.parsePrimitiveValue(textField.getGenericType(), text.toString()));
    }
  }

  private static Object parseValue(XmlPullParser parser, Type type,
      XmlNamespaceDictionary namespaceDictionary) throws IOException, XmlPullParserException {
    Class<?> clazz = Data.getRawClass(type);
    if (clazz == Object.class || Data.isPrimitive(clazz)) {
      return Data.parsePrimitiveValue(type, readText(parser));
    }
    Object value = Data.newInstance(clazz);
    parseElement(parser, value, namespaceDictionary);
    return value;
  }

  /** Returns the text of the element (that of nested elements included), up to its END_TAG. */
  private static String readText(XmlPullParser parser)
      throws IOException, XmlPullParserException {
    StringBuilder text = new StringBuilder();
    for (int depth = 1; depth > 0; ) {
      int event = parser.next();
      if (event == XmlPullParser.START_TAG) {
        depth++;
      } else if (event == XmlPullParser.END_TAG) {
        depth--;
      } else if (event == XmlPullParser.TEXT) {
        text.append(parser.getText());
      } else if (event == XmlPullParser.END_DOCUMENT) {
        break;
      }
    }
    return text.toString();
  }
}
