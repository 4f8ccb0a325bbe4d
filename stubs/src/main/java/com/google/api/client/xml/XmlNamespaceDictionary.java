// Stand-in for google-http-client 1.x: com.google.api.client.xml.XmlNamespaceDictionary, the
// namespace aliases of @Key names ("" is the default namespace, e.g. "gd" in "gd:etag"), and
// the writing of a data object as an XML element (through org.xmlpull.v1.XmlSerializer).
package com.google.api.client.xml;

import com.google.api.client.util.ClassInfo;
import com.google.api.client.util.Data;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.LinkedHashMap;
import java.util.Map;

public final class XmlNamespaceDictionary {

  private final Map<String, String> mUriByAlias = new LinkedHashMap<String, String>();

  public XmlNamespaceDictionary set(String alias, String namespaceUri) {
    mUriByAlias.put(alias, namespaceUri);
    return this;
  }

  private String getAliasForUri(String namespaceUri) {
    for (Map.Entry<String, String> entry : mUriByAlias.entrySet()) {
      if (entry.getValue().equals(namespaceUri)) {
        return entry.getKey();
      }
    }
    return null;
  }

  /**
   * Returns the @Key name of an element or attribute ("alias:name", or just "name" in the
   * default namespace or none), or null for a namespace not in the dictionary.
   */
  String getKeyName(String namespaceUri, String localName) {
    if (namespaceUri == null || namespaceUri.isEmpty()) {
      return localName;
    }
    String alias = getAliasForUri(namespaceUri);
    if (alias == null) {
      return null;
    }
    return alias.isEmpty() ? localName : alias + ":" + localName;
  }

  /**
   * Writes the element with its @Key fields: "@name" keys as attributes, "text()" as text,
   * the others as child elements (one per item of a list); null fields are left out. Every
   * namespace of the dictionary is declared on the element.
   */
  public void serialize(XmlSerializer serializer, String elementNamespaceUri,
      String elementLocalName, Object element) throws IOException {
    for (Map.Entry<String, String> entry : mUriByAlias.entrySet()) {
      serializer.setPrefix(entry.getKey(), entry.getValue());
    }
    serializeElement(serializer, elementNamespaceUri, elementLocalName, element);
  }

  private void serializeElement(XmlSerializer serializer, String namespaceUri, String localName,
      Object element) throws IOException {
    serializer.startTag(namespaceUri, localName);
    if (Data.isPrimitive(element.getClass())) {
      serializer.text(Data.toText(element));
    } else {
      ClassInfo info = ClassInfo.of(element.getClass());
      for (String name : info.getNames()) {
        Object value = Data.getFieldValue(info.getField(name), element);
        if (value != null && name.startsWith("@")) {
          String attribute = name.substring(1);
          serializer.attribute(getUri(attribute, ""), getLocalName(attribute),
              Data.toText(value));
        }
      }
      for (String name : info.getNames()) {
        Object value = Data.getFieldValue(info.getField(name), element);
        if (value == null || name.startsWith("@")) {
          continue;
        }
        if ("text()".equals(name)) {
          serializer.text(Data.toText(value));
        } else if (value instanceof Iterable<?>) {
          for (Object item : (Iterable<?>) value) {
            serializeElement(serializer, getUri(name, null), getLocalName(name), item);
          }
        } else if (value.getClass().isArray()) {
          for (int i = 0; i < Array.getLength(value); i++) {
            serializeElement(serializer, getUri(name, null), getLocalName(name),
                Array.get(value, i));
          }
        } else {
          serializeElement(serializer, getUri(name, null), getLocalName(name), value);
        }
      }
    }
    serializer.endTag(namespaceUri, localName);
  }

  /** The namespace URI of a key name: its alias's, else the given default (null: ""'s). */
  private String getUri(String name, String noAliasUri) {
    int colon = name.indexOf(':');
    if (colon < 0) {
      return noAliasUri != null ? noAliasUri : mUriByAlias.get("");
    }
    String uri = mUriByAlias.get(name.substring(0, colon));
    if (uri == null) {
      throw new IllegalArgumentException("Unknown namespace alias in " + name);
    }
    return uri;
  }

  private static String getLocalName(String name) {
    return name.substring(name.indexOf(':') + 1);
  }
}
