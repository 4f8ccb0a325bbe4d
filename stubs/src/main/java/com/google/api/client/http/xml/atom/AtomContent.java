// Stand-in for google-http-client 1.x: com.google.api.client.http.xml.atom.AtomContent, a
// request body holding a data object written as an Atom entry (through the host's
// android.util.Xml serializer).
package com.google.api.client.http.xml.atom;

import com.google.api.client.http.HttpContent;
import com.google.api.client.xml.XmlNamespaceDictionary;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;

public class AtomContent implements HttpContent {

  private static final String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom";

  private final XmlNamespaceDictionary mNamespaceDictionary;
  private final Object mEntry;

  private AtomContent(XmlNamespaceDictionary namespaceDictionary, Object entry) {
    mNamespaceDictionary = namespaceDictionary;
    mEntry = entry;
  }

  /** Returns the content of the entry, whose @Key names use the dictionary's aliases. */
  public static AtomContent forEntry(XmlNamespaceDictionary namespaceDictionary, Object entry) {
    return new AtomContent(namespaceDictionary, entry);
  }

  @Override
  public String getType() {
    return "application/atom+xml; charset=UTF-8";
  }

  @Override
  public void writeTo(OutputStream out) throws IOException {
    XmlSerializer serializer = android.util.Xml.newSerializer();
    serializer.setOutput(out, "UTF-8");
    serializer.startDocument("UTF-8", null);
    mNamespaceDictionary.serialize(serializer, ATOM_NAMESPACE, "entry", mEntry);
    serializer.endDocument();
    serializer.flush();
  }
}
