package me.mibenia.destinationservices.ImageUploadClasses;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Posts a photo upload. The callers put the base64 data URI ("data:image/jpg;base64,...") under
 * the empty key, so the JSON body is {"": "data:image/jpg;base64,..."}; an empty map posts {}.
 * Gives the reply body, or null when the request fails.
 */
public class CustomUploadParser {

    public CustomUploadParser() {
    }

    public String makeHttpRequest(String url, HashMap<String, String> params) {

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            // a large photo can take a while on a slow line
            connection.setReadTimeout(60000);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            JSONObject body = new JSONObject(params != null ? params : new HashMap<String, String>());
            byte[] bytes = body.toString().getBytes("UTF-8");
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream os = connection.getOutputStream();
            os.write(bytes);
            os.flush();
            os.close();

            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode > 299) {
                return null;
            }

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                reply.write(buffer, 0, read);
            }
            in.close();
            return reply.toString("UTF-8");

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
