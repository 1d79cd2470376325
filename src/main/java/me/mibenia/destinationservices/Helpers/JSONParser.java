package me.mibenia.destinationservices.Helpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends one request to the back end and hands back the reply body. POST sends the params as an
 * application/x-www-form-urlencoded form (UTF-8); GET sends no body, so params may be null there.
 * Any failure (no connection, an HTTP error status, an I/O error) gives null. The params are
 * taken as a Map, since most callers pass a HashMap and a few a Map.
 */
public class JSONParser {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    public JSONParser() {
    }

    public String makeHttpRequest(String url, String method, Map<String, String> params) {

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);
            connection.setDoInput(true);

            if (method.equals("POST")) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

                byte[] body = getPostDataString(params).getBytes("UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream os = connection.getOutputStream();
                os.write(body);
                os.flush();
                os.close();
            } else {
                connection.setRequestMethod("GET");
            }

            int responseCode = connection.getResponseCode();
            // Only a 2xx reply counts; any other status is a failed request.
            if (responseCode < 200 || responseCode > 299) {
                return null;
            }

            return readStream(connection.getInputStream());

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // key1=value1&key2=value2, both URL-encoded; a null value is sent empty
    private String getPostDataString(Map<String, String> params) throws Exception {
        StringBuilder result = new StringBuilder();
        if (params == null) return "";
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey() == null ? "" : entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    // the whole body as UTF-8 text, unchanged
    static String readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        inputStream.close();
        return bytes.toString("UTF-8");
    }
}
