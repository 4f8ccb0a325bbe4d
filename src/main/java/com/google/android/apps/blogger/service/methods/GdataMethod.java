package com.google.android.apps.blogger.service.methods;

import android.content.Context;
import android.content.Intent;

import com.google.android.apps.blogger.account.AccountAuthenticationException;
import com.google.android.apps.blogger.model.PostEntry;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.http.xml.atom.AtomContent;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.xml.XmlNamespaceDictionary;
import com.google.api.client.xml.XmlObjectParser;

import org.apache.http.NoHttpResponseException;

import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * A method that talks to a GData service (Blogger, Picasa) and reports its
 * outcome to the listener as a status code.
 */
public abstract class GdataMethod extends Method {

    /** The namespaces of the GData Atom feeds and entries. */
    private static final XmlNamespaceDictionary NAMESPACES = new XmlNamespaceDictionary()
            .set("", "http://www.w3.org/2005/Atom")
            .set("app", "http://www.w3.org/2007/app")
            .set("gd", "http://schemas.google.com/g/2005")
            .set("georss", "http://www.georss.org/georss")
            .set("media", "http://search.yahoo.com/mrss/")
            .set("openSearch", "http://a9.com/-/spec/opensearch/1.1/");

    protected HttpTransport mTransport = new NetHttpTransport();

    public GdataMethod(Intent reqIntent, MethodListener l) {
        super(reqIntent, l);
    }

    /**
     * Sets the GData headers of a request.
     *
     * @param token the ClientLogin auth token, or {@code null} for none
     * @param slug the Slug header naming uploaded media, or {@code null}
     * @param methodOverride the method (PUT, DELETE) a POST stands for, or
     *            {@code null}
     */
    public static void setHeaders(HttpRequest request, String token, String slug,
            String methodOverride) {
        if (token != null) {
            request.getHeaders().setAuthorization("GoogleLogin auth=" + token);
        }
        request.getHeaders().set("GData-Version", "2");
        request.getHeaders().set("Slug", slug);
        request.getHeaders().set("X-HTTP-Method-Override", methodOverride);
    }

    /**
     * Sets the parser of the response: 0 for a GData Atom feed or entry, any
     * other value for JSON.
     */
    public static void setParser(HttpRequest request, int type) {
        request.setParser(type == 0 ? new XmlObjectParser(NAMESPACES)
                : new JsonObjectParser(new AndroidJsonFactory()));
    }

    /**
     * Returns the post as the Atom entry to send.
     */
    public static AtomContent getAtomContent(Context context, PostEntry post) {
        return AtomContent.forEntry(NAMESPACES, post);
    }

    /**
     * Reports the outcome: 200 without exception, else the HTTP status of the
     * failed request, 401 when no auth token could be had, 1002 without
     * connectivity, 1000 for an empty answer and 1001 for anything else.
     */
    @Override
    protected void onPostExecute(Exception e) {
        int code = e == null ? ErrorCode.SUCCESS : ErrorCode.UNKNOWN;
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof HttpResponseException) {
                code = ((HttpResponseException) cause).getStatusCode();
                break;
            } else if (cause instanceof AccountAuthenticationException) {
                code = ErrorCode.UNAUTHORIZED;
                break;
            } else if (cause instanceof UnknownHostException || cause instanceof SocketException) {
                code = ErrorCode.NO_CONNECTIVITY;
                break;
            } else if (cause instanceof NoHttpResponseException) {
                code = ErrorCode.EMPTY;
                break;
            }
        }
        getListener().onOperationComplete(this, code, e == null ? null : e.getMessage(), e);
    }
}
