/*
 * Wraps HttpURLConnection so that every failure, from a bad address to an error status, reaches
 * the caller as one null result.
 */
package pelrelio.com.worldnews.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET on the calling thread, so callers run it from a background task.
 */
public class HttpClientHelper {

    /**
     * Requests url with params appended and returns the response body, or null when the request
     * fails or the server answers with an error status.
     */
    public String request(String params, String url) {
        HttpURLConnection connection = null;
        try {
            // params is joined with no separator, so callers either pass "" with a complete url or
            // supply the separator themselves.
            connection = (HttpURLConnection) new URL(url + params).openConnection();
            // Connecting and each read wait at most 15 seconds before an IOException, which
            // becomes null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200, including other 2xx codes, yields null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
