/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) - not the real library; only the members this
 * project calls.
 * A small HTTP client over HttpURLConnection: the constructor value is both the connect and the
 * read timeout; the RequestParams headers, content type and body entity make up the request.
 * A non-2xx status is an HttpException without cause; a connection failure is an HttpException
 * whose cause is the IOException (a connect timeout is reported as Apache's
 * ConnectTimeoutException, a read timeout as SocketTimeoutException).
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.conn.ConnectTimeoutException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpUtils {

    private final int connTimeout;

    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout;
    }

    /** Blocking request; the caller reads and closes the returned stream. */
    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        HttpURLConnection conn = null;
        try {
            // Makes one attempt only, whereas xUtils's HttpUtils retries a failed request through
            // its retry handler before reporting the failure.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(connTimeout);
            conn.setRequestMethod(method.name());
            byte[] body = null;
            if (params != null) {
                for (String[] header : params.getHeaders()) {
                    conn.addRequestProperty(header[0], header[1]);
                }
                HttpEntity entity = params.getBodyEntity();
                String contentType = params.getContentType();
                if (contentType == null && entity != null && entity.getContentType() != null) {
                    contentType = entity.getContentType().getValue();
                }
                if (contentType != null) {
                    conn.setRequestProperty("Content-Type", contentType);
                }
                if (entity != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    entity.writeTo(out);
                    body = out.toByteArray();
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
            }
            try {
                conn.connect();
            } catch (SocketTimeoutException e) {
                ConnectTimeoutException timeout = new ConnectTimeoutException(e.getMessage());
                timeout.initCause(e);
                throw timeout;
            }
            if (body != null) {
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                String message = code + " " + conn.getResponseMessage();
                conn.disconnect();
                throw new HttpException(message);
            }
            return new ResponseStream(conn, conn.getInputStream(), charsetOf(conn.getContentType()));
        } catch (IOException e) {
            if (conn != null) {
                conn.disconnect();
            }
            throw new HttpException(e.toString(), e);
        }
    }

    /**
     * Runs the request on a background thread and answers on the main thread. The body is read
     * as a String (the only kind of result this project asks for).
     */
    @SuppressWarnings("unchecked")
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        // Each request gets a new thread, and only onSuccess or onFailure is called; in xUtils
        // onStart comes first, onLoading reports progress, and send returns an HttpHandler that
        // can cancel the request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                HttpException error = null;
                try {
                    ResponseStream stream = sendSync(method, url, params);
                    try {
                        result = stream.readString();
                    } finally {
                        stream.close();
                    }
                } catch (HttpException e) {
                    error = e;
                } catch (IOException e) {
                    error = new HttpException(e.toString(), e);
                }
                final String body = result;
                final HttpException failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callBack.onSuccess(new ResponseInfo<T>((T) body));
                        } else {
                            callBack.onFailure(failure, failure.getMessage());
                        }
                    }
                });
            }
        }, "HttpUtils").start();
    }

    /** The charset parameter of a Content-Type value, or UTF-8. */
    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                    return p.substring(8).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }
}
