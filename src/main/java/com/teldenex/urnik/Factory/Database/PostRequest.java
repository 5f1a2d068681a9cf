/*
 * Wraps one HttpURLConnection set up for a form-encoded POST. The constructor opens the connection
 * for the given address and configures it, timeouts can be adjusted afterwards, and execute()
 * reads the whole response body as text. Errors while opening the connection are logged rather
 * than thrown, so the caller gets no exception from the constructor.
 */
package com.teldenex.urnik.Factory.Database;

import com.teldenex.urnik.util.DebugLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class PostRequest {
    private HttpURLConnection _connection;
    private URL _url;

    public PostRequest(String address) {

        try {

            _url = new URL(address);

            _connection = (HttpURLConnection) _url.openConnection();

            // prepare() has to run before anything connects, because the request method and the
            // output flag can no longer be changed once the connection is established.
            prepare();

        } catch (IOException ex) {
            new DebugLog().logError(ex.toString());
        }

    }

    private void prepare() throws ProtocolException {

        _connection.setDoOutput(true);
        _connection.setDoInput(true);
        // A redirect status is handed back as the response instead of being followed
        // automatically.
        _connection.setInstanceFollowRedirects(false);
        _connection.setRequestMethod("POST");

        _connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        _connection.setRequestProperty("charset", "utf-8");
        _connection.setUseCaches(false);
    }

    public void disconnect() {
        _connection.disconnect();
    }

    public String execute() throws IOException {


        // getInputStream() connects and sends the request if that has not happened yet. It throws
        // IOException for error statuses, for example FileNotFoundException on 404, before any
        // reading starts.
        InputStream inputStream = new BufferedInputStream(_connection.getInputStream());
        BufferedReader responseBuffer = new BufferedReader(new InputStreamReader(inputStream));

        StringBuilder sb = new StringBuilder();

        String line;
        try {
            // Lines are rejoined with \n and the result is trimmed, so a body of "ok\r\n\r\n"
            // comes back as "ok"; the original line endings are not kept.
            while ((line = responseBuffer.readLine()) != null) {
                sb.append(line + "\n");
            }
        } finally {
            responseBuffer.close();
        }
        return sb.toString().trim();


    }

    public HttpURLConnection getConnection() {
        return this._connection;
    }

    /**
     * Both timeouts are in milliseconds and 0 means wait indefinitely; they only take effect when
     * set before execute().
     */
    public void setConnectTimeout(int timeout) {
        _connection.setConnectTimeout(timeout);
    }

    public void setReadTimeout(int timeout) {
        _connection.setReadTimeout(timeout);
    }
}
