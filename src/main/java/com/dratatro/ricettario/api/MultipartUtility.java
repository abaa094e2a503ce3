/*
 * Builds a multipart/form-data request and streams it as parts are added. The constructor opens
 * the connection and its output stream, addFormField and addFilePart each append one
 * boundary-delimited part, and finish writes the closing boundary, reads the status and body, and
 * disconnects. Text goes through a PrintWriter while file bytes go straight to the underlying
 * stream, so the writer is flushed around each file. finish must be the last call.
 */
package com.dratatro.ricettario.api;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends a multipart/form-data request over HttpURLConnection: form fields and files are written as
 * they are added, and finish() closes the body and reads the reply. The auth headers are the same
 * as ClientService.makeRequest sends.
 */
public class MultipartUtility {
    /**
     * Multipart part headers and boundaries are separated by CRLF, as HTTP requires.
     */
    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final String charset;
    private final HttpURLConnection connection;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    public MultipartUtility(String requestURL, String charset, String authToken, String authEmail, String method) throws IOException {
        this.charset = charset;
        // The boundary is four dashes followed by the current time in milliseconds. It must not
        // occur inside any part's content.
        boundary = "----" + System.currentTimeMillis();

        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setRequestProperty("Accept", "application/json");
        // Auth headers are optional: a null or empty token or email is simply not sent.
        if (authToken != null && !authToken.isEmpty()) {
            connection.setRequestProperty("X-User-Token", authToken);
        }
        if (authEmail != null && !authEmail.isEmpty()) {
            connection.setRequestProperty("X-User-Email", authEmail);
        }

        // Getting the output stream connects, so every request property has to be set before this
        // line.
        outputStream = connection.getOutputStream();
        // autoFlush only acts on println, not on append, which is why every method calls flush
        // itself.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    /**
     * A null value is sent as an empty field.
     */
    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        // The value line ends with CRLF, which closes the part before the next boundary.
        writer.append(value != null ? value : "").append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        // The content type is guessed from the file name's extension. When no type is known,
        // application/octet-stream is sent.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(contentType != null ? contentType : "application/octet-stream").append(LINE_FEED);
        writer.append(LINE_FEED);
        // This flush puts the part headers on the stream before the raw file bytes are written
        // directly to outputStream.
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        byte[] buffer = new byte[4096];
        int bytesRead;
        // Copies the file in 4096-byte chunks. read returns -1 at end of file.
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        outputStream.flush();
        inputStream.close();

        // The CRLF after the file data ends the part before the next boundary or the closing one.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Ends the body and returns the status code with the reply body (the error body for failed
     * statuses).
     */
    public HttpResponse finish() throws IOException {
        // The closing boundary carries two trailing dashes. Closing the writer also closes the
        // output stream beneath it.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();

        HttpResponse response = new HttpResponse();
        // getResponseCode blocks until the server answers with its status.
        response.setStatusLine(connection.getResponseCode());

        InputStream in;
        // getInputStream throws for error statuses, so the error stream is read instead. That
        // stream can be null when there is no body, giving an empty string.
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            in = connection.getErrorStream();
        }
        StringBuilder body = new StringBuilder();
        if (in != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so a multi-line reply is joined into one string.
                body.append(line);
            }
            reader.close();
        }
        // The body is stored as the JSON reply whether or not the status was an error.
        response.setJsonResponse(body.toString());
        connection.disconnect();
        return response;
    }
}
