// Stand-in for google-http-client 1.x: com.google.api.client.xml.XmlObjectParser, parses an
// XML response body (e.g. a GData Atom feed or entry) into a data class through the host's
// android.util.Xml pull parser.
package com.google.api.client.xml;

import com.google.api.client.util.Data;
import com.google.api.client.util.ObjectParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class XmlObjectParser implements ObjectParser {

  private final XmlNamespaceDictionary mNamespaceDictionary;

  public XmlObjectParser(XmlNamespaceDictionary namespaceDictionary) {
    mNamespaceDictionary = namespaceDictionary;
  }

  @Override
  public <T> T parseAndClose(InputStream in, Charset charset, Class<T> dataClass)
      throws IOException {
    try {
      XmlPullParser parser = android.util.Xml.newPullParser();
      parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
      parser.setInput(in, charset.name());
      while (parser.next() != XmlPullParser.START_TAG) {
        if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
          throw new IOException("No XML element in the response");
        }
      }
      T result = Data.newInstance(dataClass);
      Xml.parseElement(parser, result, mNamespaceDictionary);
      return result;
    } catch (XmlPullParserException e) {
      throw new IOException(e);
    } finally {
      in.close();
    }
  }
}
