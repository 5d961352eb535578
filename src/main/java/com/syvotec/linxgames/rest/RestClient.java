/*
 * Builds a multipart/form-data POST by hand over HttpURLConnection: each param with a non-null
 * value becomes a text part, the optional file becomes a part named file, and a closing boundary
 * ends the body. Callers set the file and add params first, then call executeFileUploadRequest.
 * That call blocks until the whole response body has been read and leaves the status in
 * responseCode for getResponseCode.
 */
package com.syvotec.linxgames.rest;

import com.syvotec.linxgames.utilities.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * A blocking multipart upload of one file and its form params. Call it off the main thread.
 */
public class RestClient {
    final static String TAG = "RestClient";
    private static final String BOUNDARY = "----RestClientBoundary7MA4YWxkTrZu0gW";
    private static final String LINE = "\r\n";

    public enum RequestMethod {
        POST_FILE
    }

    private final String url;
    /**
     * Name-value pairs in the order they were added, which is also the order of the parts in the
     * body.
     */
    private final ArrayList<String[]> params = new ArrayList<String[]>();
    private File file;
    /**
     * 0 until a response status has been read.
     */
    private int responseCode;

    public RestClient(String url) {
        this.url = url;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void AddParam(String name, String value) {
        params.add(new String[] {name, value});
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Sends the params and the file as multipart/form-data and returns the response body, or null
     * when the request fails before a response arrives.
     */
    public String executeFileUploadRequest(RequestMethod method) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            for (String[] param : params) {
                // A null value drops the whole part, name included.
                if (param[1] == null)
                    continue;
                // For example, AddParam("score", "7") sends the boundary line, a
                // Content-Disposition line naming score, a blank line, then 7 and a CRLF.
                out.writeBytes("--" + BOUNDARY + LINE);
                // writeBytes keeps only the low byte of each char, so param names and the file
                // name come through intact only when they are ASCII, while values are sent as
                // UTF-8.
                out.writeBytes("Content-Disposition: form-data; name=\"" + param[0] + "\"" + LINE + LINE);
                out.write(param[1].getBytes("UTF-8"));
                out.writeBytes(LINE);
            }
            if (file != null) {
                out.writeBytes("--" + BOUNDARY + LINE);
                out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE);
                out.writeBytes("Content-Type: application/octet-stream" + LINE + LINE);
                FileInputStream in = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                int read;
                // The file is streamed in 8 KB chunks rather than loaded whole.
                while ((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
                in.close();
                out.writeBytes(LINE);
            }
            // The trailing -- marks this as the final boundary.
            out.writeBytes("--" + BOUNDARY + "--" + LINE);
            out.flush();
            out.close();

            responseCode = connection.getResponseCode();
            // A status of 400 or above reads the error stream, which can be null; the body then
            // stays empty and an empty string is returned.
            InputStream in = (responseCode < 400) ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1)
                    body.write(buffer, 0, read);
                in.close();
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            Logger.e(TAG, "executeFileUploadRequest-Exception: ", e);
            // On failure responseCode keeps the last value it was given.
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
