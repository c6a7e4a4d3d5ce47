/*
 * Makes the SDK's HTTP calls over HttpURLConnection. get puts the encoded params in the URL,
 * request posts them with the application key added, and loadBitmap decodes the answer as an
 * image. All three go through send, which opens one connection per call, rejects non-2xx statuses
 * and reads the whole body into memory; get and request then parse that body with toJson.
 * Encoding, I/O, JSON and status failures all reach the caller as ServerException.
 */
package com.cyvenor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal class not to use by inheritance or composition.
 * HTTP access of the SDK: JSON API calls and bitmap downloads. Every failure, an HTTP error
 * status included, is thrown as a ServerException.
 */
final class HttpClient2 {

    /**
     * Form field name that request appends the application key under, so the posted body ends with
     * "&app_key=KEY1".
     */
    private static final String appKeyParam = "app_key";

    private static HttpClient2 instance = null;

    private HttpClient2() {
    }

    /**
     * Creates the shared instance on first use; synchronized so two threads calling at the same
     * time still get one object.
     */
    protected static synchronized HttpClient2 getInstance() {
        if (instance == null) {
            instance = new HttpClient2();
        }
        return instance;
    }

    /**
     * Sent as the User-Agent header of every call; the label and the version are joined with
     * nothing between them.
     */
    protected String getUserAgent() {
        return SdkSettings.sdkVersionLabel + SdkSettings.sdkVersion;
    }

    /**
     * Sends the params in the query string of a GET and returns the JSON object answered.
     */
    protected JSONObject get(String url, List<NameValuePair> params, int connectTimeout, int socketTimeout) throws ServerException {
        String query = encode(params);
        if (url != null && query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        return toJson(send(url, null, connectTimeout, socketTimeout));
    }

    /**
     * Posts the params, with the application key, form encoded, using the timeouts of the
     * settings, and returns the JSON object answered.
     */
    protected JSONObject request(String url, List<NameValuePair> params) throws ServerException {
        // Copies into a new list so that the caller's list is not changed by the key added below;
        // null params mean only the key is posted.
        List<NameValuePair> all = new ArrayList<NameValuePair>();
        if (params != null) {
            all.addAll(params);
        }
        Exchanger exchanger = Exchanger.getInstance();
        // The key is added only when the Exchanger instance exists and holds one; otherwise the
        // post goes out without it.
        if (exchanger != null && exchanger.getAppKey() != null) {
            all.add(new BasicNameValuePair(appKeyParam, exchanger.getAppKey()));
        }
        return toJson(send(url, encode(all),
                SdkSettings.getIntSetting(SdkSettings.connectionTimeOutKey),
                SdkSettings.getIntSetting(SdkSettings.socketTimeOutKey)));
    }

    protected Bitmap loadBitmap(String url) throws ServerException {
        byte[] data = send(url, null, SdkSettings.getIntSetting(SdkSettings.connectionTimeOutKey),
                SdkSettings.getIntSetting(SdkSettings.socketTimeOutKey));
        // decodeByteArray returns null for bytes it cannot decode, such as an HTML page served
        // with a 2xx status, so that case also becomes a ServerException.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            throw new ServerException("Not an image at " + url);
        }
        return bitmap;
    }

    /**
     * Builds an application/x-www-form-urlencoded string: pairs joined by "&", each name and value
     * URL-encoded as UTF-8, so ("a b", "x&y") gives "a+b=x%26y". A null value is sent empty
     * ("name="), and null or empty params give "".
     */
    private static String encode(List<NameValuePair> params) throws ServerException {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            try {
                for (NameValuePair param : params) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
                }
            } catch (IOException e) {
                throw new ServerException(e.toString());
            }
        }
        return body.toString();
    }

    /**
     * The body is decoded as UTF-8 and must be a JSON object; an array such as "[]" or an empty
     * body throws JSONException and is rethrown as ServerException.
     */
    private static JSONObject toJson(byte[] data) throws ServerException {
        try {
            return new JSONObject(new String(data, "UTF-8"));
        } catch (JSONException e) {
            throw new ServerException("Response is not a JSON object : " + e.getMessage());
        } catch (IOException e) {
            throw new ServerException(e.toString());
        }
    }

    /** GET when body is null, else a form POST; returns the response body. */
    private byte[] send(String url, String body, int connectTimeout, int socketTimeout) throws ServerException {
        if (url == null) {
            throw new ServerException("No URL to connect to");
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(socketTimeout);
            connection.setRequestProperty("User-Agent", getUserAgent());
            // Only a POST writes a body; setDoOutput and setRequestMethod have to come before
            // getOutputStream, which starts the request.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the GET if nothing was sent yet; any status outside 200 to
            // 299, 304 and 404 included, throws with that status before the body is read.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new ServerException("HTTP error from " + url, status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[SdkSettings.defaultBufferSize];
            int count;
            // Reads in chunks of SdkSettings.defaultBufferSize until read returns -1, so the whole
            // body is held in memory.
            while ((count = in.read(buffer)) != -1) {
                data.write(buffer, 0, count);
            }
            in.close();
            return data.toByteArray();
        } catch (IOException e) {
            throw new ServerException(e.toString());
        } finally {
            // Releases the connection on success and on every exception alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
