package com.fr.general.http;

import com.fr.base.Utils;
import com.fr.general.FRLogger;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One HTTP request over HttpURLConnection. The parameters go form-encoded in a POST body, or in
 * the query string after asGet() or when a content body is set. The request is sent on the
 * first call that needs the response; redirects are not followed.
 */
public class HttpClient {
    private String url;
    private Map params;
    // the values are already URL-encoded by the caller, so they go as they are
    private boolean encoded;
    private String charSet = "UTF-8";
    private byte[] content;
    private boolean get = false;
    private JSONObject header;

    private HttpURLConnection connection;
    private boolean sent = false;
    private int responseCode = -1;

    public HttpClient(String url, Map params) {
        this(url, params, false);
    }

    public HttpClient(String url, Map params, boolean encoded) {
        this.url = url;
        this.params = params;
        this.encoded = encoded;
    }

    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public void asGet() {
        this.get = true;
    }

    /**
     * @param json a JSON object whose keys and values are request headers
     */
    public void setHeader(String json) {
        this.header = new JSONObject(json);
    }

    /**
     * @return the status code, -1 when the server cannot be reached
     */
    public int getResponseCode() {
        send();
        return responseCode;
    }

    /**
     * @return the body read in the char set, empty when there is none
     */
    public String getResponseText() {
        InputStream in = getResponseStream();
        if (in == null) {
            return StringUtils.EMPTY;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Utils.copyBinaryTo(in, out);
            in.close();
            return new String(out.toByteArray(), charSet);
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return StringUtils.EMPTY;
        }
    }

    /**
     * @return the body (the error body for codes from 400), null when there is none
     */
    public InputStream getResponseStream() {
        send();
        if (responseCode == -1) {
            return null;
        }
        try {
            // getInputStream throws for codes from 400, so those bodies are read from the error
            // stream, which can be null when there is no body.
            return responseCode >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * @return every response header, each with all its values in the order received; names are
     * looked up without case
     */
    public Map<String, List<String>> getAllHeader() {
        send();
        // Case-insensitive, so "content-type" finds Content-Type; keys iterate in sorted order,
        // not received order.
        Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        if (responseCode == -1) {
            return headers;
        }
        // The loop stops at the first index that has no field.
        for (int i = 0; connection.getHeaderField(i) != null; i++) {
            String key = connection.getHeaderFieldKey(i);
            // the status line has no key
            if (key == null) {
                continue;
            }
            if (!headers.containsKey(key)) {
                headers.put(key, new ArrayList<String>());
            }
            headers.get(key).add(connection.getHeaderField(i));
        }
        return headers;
    }

    /**
     * Does nothing before a request, as no connection is open yet.
     */
    public void release() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    private void send() {
        if (sent) {
            return;
        }
        // Marked as sent before trying, so a failed request is never retried; the code then stays
        // -1 and every getter returns its empty value.
        sent = true;
        try {
            String query = encodeParams();
            // A content body leaves no room for the parameters in the body, so they go to the
            // query string, as for GET.
            boolean inQuery = get || content != null;
            String target = inQuery && query.length() > 0 ? url + (url.indexOf('?') < 0 ? '?' : '&') + query : url;
            connection = (HttpURLConnection) new URL(target).openConnection();
            // A 3xx response comes back as it is, Location header included, for the caller to
            // handle.
            connection.setInstanceFollowRedirects(false);
            if (header != null) {
                Iterator<String> keys = header.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    connection.setRequestProperty(key, header.optString(key));
                }
            }
            // Without asGet() an empty parameter map still sends a POST with an empty body.
            byte[] body = content != null ? content : (get ? null : query.getBytes(charSet));
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Set after the caller's headers, so it replaces any Content-Type among them. A
                // content body gets a Content-Type only from the caller's headers.
                if (content == null) {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charSet);
                }
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            // a peer that is down is polled for, so no stack trace here
            FRLogger.getLogger().error(url + ": " + e.getMessage());
        }
    }

    private String encodeParams() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Object o : params.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = Utils.objectToString(entry.getValue());
            // Keys are always encoded; values only when not marked as already encoded, so they are
            // never encoded twice.
            sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), charSet)).append('=')
                    .append(encoded ? value : URLEncoder.encode(value, charSet));
        }
        return sb.toString();
    }
}
