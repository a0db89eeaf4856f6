/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) - not the real library; only the members this
 * project calls.
 * The body of a successful response from HttpUtils.sendSync.
 */
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class ResponseStream {

    private final HttpURLConnection connection;
    private final InputStream stream;
    private final String charset;

    public ResponseStream(HttpURLConnection connection, InputStream stream, String charset) {
        this.connection = connection;
        this.stream = stream;
        this.charset = charset;
    }

    /** Reads the whole body, decoded with the charset of the Content-Type (UTF-8 if none). */
    public String readString() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = stream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), charset);
    }

    public void close() throws IOException {
        try {
            stream.close();
        } finally {
            connection.disconnect();
        }
    }
}
