/*
 * Sends a local video file to a URL as a single-part multipart POST and returns the reply body.
 * makeVideoHttpRequest checks its inputs, writes the part header, streams the file in 4096-byte
 * blocks, closes the part with the final boundary, and then reads the reply only when the status
 * is 2xx. Any exception, like a non-2xx status, produces null. The finally block closes the file
 * stream and disconnects on every path.
 */
package me.mibenia.destinationservices.VideoUploadClasses;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one video file as multipart/form-data under the field "uploaded_file"; every other
 * parameter is already in the url's query. Gives the reply body, or null when the file is missing
 * or the request fails.
 */
public class CustomUploadVideoParser {

    public CustomUploadVideoParser() {
    }

    public String makeVideoHttpRequest(String url, String filePath) {

        // A null argument returns null before any connection is opened.
        if (url == null || filePath == null) return null;

        File sourceFile = new File(filePath);
        if (!sourceFile.exists()) return null;

        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // Basing the boundary on the current time makes it differ between requests; it must match
        // the one in the Content-Type header.
        String boundary = "*****" + System.currentTimeMillis();
        // The part filename is the text after the last slash: "/sdcard/clip.mp4" gives "clip.mp4",
        // and a path with no slash gives the whole path because -1 + 1 is 0.
        String filename = filePath.substring(filePath.lastIndexOf("/") + 1);

        HttpURLConnection connection = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(sourceFile);

            connection = (HttpURLConnection) new URL(url).openConnection();
            // The connect timeout is 15 seconds and the read timeout is 2 minutes, which leaves
            // time for the server to handle a large upload.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(120000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // stream the file instead of buffering the whole body
            connection.setChunkedStreamingMode(4096);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            // The opening boundary, the disposition and content type lines, and then a blank line
            // are written; the file bytes must come right after that blank line.
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\"" + filename + "\"" + lineEnd);
            outputStream.writeBytes("Content-Type: video/mp4" + lineEnd);
            outputStream.writeBytes(lineEnd);

            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            // The closing delimiter has two hyphens after the boundary, and the server needs it to
            // know where the body ends.
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            outputStream.flush();
            outputStream.close();

            int responseCode = connection.getResponseCode();
            // A status outside 200 to 299 gives null without reading the reply.
            if (responseCode < 200 || responseCode > 299) {
                return null;
            }

            // The upload buffer is reused to collect the reply, and the whole body is gathered in
            // memory.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            int read;
            while ((read = in.read(buffer)) != -1) {
                reply.write(buffer, 0, read);
            }
            in.close();
            // The reply bytes are decoded as UTF-8.
            return reply.toString("UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fileInputStream != null) fileInputStream.close();
            } catch (Exception ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
