/*
 * Builds a request from a host, an encoded path, query parameters and headers, sends it with
 * HttpURLConnection and returns the response body as bytes. buildUri is public, so callers such as
 * the caching tasks use the same Uri as their cache key. A body in m_data is streamed with a fixed
 * length. A FileNotFoundException while reading becomes an HttpTaskResponseException carrying the
 * code, message, URL and error body, and every failure leaves execute unchecked.
 */
package com.pelnonix.android.task;

import android.net.Uri;
import android.util.Log;

import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.exception.HttpTaskResponseException;
import com.pelnonix.android.util.DataUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Create an HTTP Post or Get request that will return the resulting data or throw an exception in case of failure
 */
public class HttpTask extends Task {

    private byte[] m_data;
    private String m_host;
    private Map m_headers;
    private Map m_params;
    private String m_method;
    private String m_path;
    private HttpURLConnection m_connection;

    public HttpTask(String host) {
        setHost(host);
    }

    /**
     * The host is parsed as a full Uri, and the path is appended as already encoded. Values are
     * appended with toString in insertion order, and an Object[] value adds one entry per element,
     * so setParam("id", new Object[]{1, 2}) yields ?id=1&id=2. A null value throws
     * NullPointerException.
     */
    public Uri buildUri() {
        final Uri.Builder ub = Uri.parse(m_host).buildUpon();
        if (m_path != null) {
            ub.appendEncodedPath(m_path);
        }
        if (m_params != null) {
            for (String key : (Set<String>)m_params.keySet()) {
                Object val = m_params.get(key);
                if (val instanceof Object[]) {
                    for (Object item : (Object[])val) {
                        ub.appendQueryParameter(key, item.toString());
                    }
                }
                else {
                    ub.appendQueryParameter(key, val.toString());
                }
            }
        }
        return ub.build();
    }


    @Override
    public byte[] execute() {
        final URL url;
        try {
            url = new URL(buildUri().toString());
            // Kept in a field so getHttpUrlConnection can return it, but it has been disconnected
            // by the time execute returns.
            m_connection = (HttpURLConnection)url.openConnection();
            if (m_headers != null) {
                String value;
                for (String key : (Set<String>)m_headers.keySet()) {
                    value = (String)m_headers.get(key);
                    m_connection.setRequestProperty(key, value);
                }
            }
            // Set after the caller's headers, so it replaces any Connection header they supplied.
            m_connection.setRequestProperty("Connection", "close");
            if (m_method != null) {
                m_connection.setRequestMethod(m_method);
            }
            try {
                if (m_data != null) {
                    m_connection.setDoOutput(true);
                    // Fixed-length mode sends a Content-Length header instead of buffering or
                    // chunking the body, and doOutput must be enabled before it.
                    m_connection.setFixedLengthStreamingMode(m_data.length);
                    writeStream(m_connection.getOutputStream(), m_data);
                }
                if (Data.debugSettings().httpLog().get()) {
                    Log.d("HTTP", m_connection.getRequestMethod() + " " + m_connection.getURL());
                }
                return readStream(m_connection.getInputStream());
            }
            catch (final FileNotFoundException e) {
                final int code = m_connection.getResponseCode();
                final String message = m_connection.getResponseMessage();
                // A response without a body has no error stream; the body is then null.
                final InputStream errorStream = m_connection.getErrorStream();
                final String body = errorStream == null ? null : new String(readStream(errorStream));
                if (Data.debugSettings().httpLog().get()) {
                    Log.w("HTTP", code + " " + m_connection.getURL());
                }
                throw new HttpTaskResponseException(code, message, m_connection.getURL().toString(), body);
            }
            finally {
                // Runs after both the normal return and the error path, so either body is fully
                // read before the connection is closed.
                m_connection.disconnect();
            }
        }
        catch (Throwable t) {
            // Rethrows the original Throwable, so callers see the IOException or
            // HttpTaskResponseException itself rather than a wrapper.
            throw sneakyThrow(t);
        }
    }

    public HttpURLConnection getHttpUrlConnection() {
        return m_connection;
    }

    /**
     * DataUtil returns the whole stream as one array. The stream is closed whether or not reading
     * succeeds.
     */
    protected byte[] readStream(InputStream is) throws IOException {
        try {
            return DataUtil.readInputStream(is);
        }
        finally {
            is.close();
        }
    }

    public void removeParam(String name) {
        if (m_params != null) {
            m_params.remove(name);
        }
    }

    public void setHeader(String name, String value) {
        if (m_headers == null) {
            m_headers = new HashMap();
        }
        m_headers.put(name, value);
    }

    public void setHost(String host) {
        m_host = host;
    }

    /**
     * A LinkedHashMap keeps the order in which names were first set, and that order fixes their
     * order in the query string. Setting a name again replaces its value in place.
     */
    public void setParam(String name, Object value) {
        if (m_params == null) {
            m_params = new LinkedHashMap();
        }
        m_params.put(name, value);
    }

    public void setPath(String path) {
        m_path = path;
    }

    public void setRequestMethod(String method) {
        m_method = method;
    }

    protected void writeStream(OutputStream os, byte[] value) throws IOException {
        try {
            os.write(value);
            os.flush();
        }
        finally {
            os.close();
        }
    }

    // Rethrows any exception, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
