package com.alsavo.http;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;

/**
 * Replacement of the app framework (stubs/): the form fields of a POST. A File value is sent as a
 * part of a multipart body.
 */
public class RequestParams {
    private final List<Entry<String, Object>> fields = new ArrayList<Entry<String, Object>>();

    /** Sets the field, replacing the values it had. */
    public void put(String key, Object value) {
        fields.removeIf(field -> field.getKey().equals(key));
        add(key, value);
    }

    /** Adds one more value to the field. */
    public void add(String key, Object value) {
        fields.add(new SimpleEntry<String, Object>(key, value == null ? "" : value));
    }

    /** The fields as a URL-encoded form: key=value pairs joined by &amp;. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (Entry<String, Object> field : fields) {
            text.append(text.length() == 0 ? "" : "&")
                    .append(URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(field.getValue()), StandardCharsets.UTF_8));
        }
        return text.toString();
    }

    void writeTo(HttpURLConnection connection) throws IOException {
        connection.setDoOutput(true);
        boolean multipart = fields.stream().anyMatch(field -> field.getValue() instanceof File);
        String boundary = "----DDForm" + System.nanoTime();
        connection.setRequestProperty("Content-Type", multipart
                ? "multipart/form-data; boundary=" + boundary
                : "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            if (!multipart) {
                write(out, toString());
                return;
            }
            for (Entry<String, Object> field : fields) {
                Object value = field.getValue();
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                        + field.getKey() + "\"");
                if (value instanceof File) {
                    write(out, "; filename=\"" + ((File) value).getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    Files.copy(((File) value).toPath(), out);
                } else {
                    write(out, "\r\n\r\n" + value);
                }
                write(out, "\r\n");
            }
            write(out, "--" + boundary + "--\r\n");
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
