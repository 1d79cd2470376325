/*
 * Sends one HTTP request and returns the reply text, or null. For POST, the body is a JSON object
 * written as UTF-8. The connection is opened, configured, written, checked for a 2xx status and
 * then read, in that order, and the finally block disconnects it on every path.
 */
package me.mibenia.destinationservices.Helpers;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Like JSONParser, but the body is a JSON object (MyAccountSchedule posts the whole week as
 * {User, Schedule[7]}). Gives the reply body, or null when the request fails.
 */
public class JSONParserSchedule {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    public JSONParserSchedule() {
    }

    public String makeHttpRequest(String url, String method, JSONObject params) {

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // Any method string is passed through as it is, but only "POST" gets a body; a GET or
            // other method sends headers only.
            connection.setRequestMethod(method);

            if (method.equals("POST")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

                // The length is counted in UTF-8 bytes, not string characters, so "é" counts as
                // two; a null params object posts "{}".
                byte[] body = (params != null ? params.toString() : "{}").getBytes("UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream os = connection.getOutputStream();
                os.write(body);
                os.flush();
                os.close();
            }

            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode > 299) {
                return null;
            }

            return JSONParser.readStream(connection.getInputStream());

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
