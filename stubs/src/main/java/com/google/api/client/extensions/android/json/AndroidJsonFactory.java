// Stand-in for google-http-client-android 1.x:
// com.google.api.client.extensions.android.json.AndroidJsonFactory, the JSON factory over
// the host's android.util.JsonReader and android.util.JsonWriter.
package com.google.api.client.extensions.android.json;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonGenerator;
import com.google.api.client.json.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class AndroidJsonFactory extends JsonFactory {

  @Override
  public JsonParser createJsonParser(InputStream in) {
    return new JsonParser(new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
  }

  @Override
  public JsonGenerator createJsonGenerator(OutputStream out, Charset encoding) {
    return new JsonGenerator(new JsonWriter(new OutputStreamWriter(out, encoding)));
  }
}
