/*
 * Part of the stub server that stands in for the club's recipe API and the SDK's tracking backend
 * (both can't be had here): one HTTP request and its reply - query, headers, JSON, form and
 * multipart bodies in; JSON, images or pages out; one printed line per request.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Call {

    /** One field of a multipart/form-data or url-encoded body; filename is null for plain fields. */
    static class Part {
        String name;
        String filename;
        String type;
        byte[] data;

        String value() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    final String method;
    final String path;
    final String base;
    final byte[] body;
    private final HttpExchange exchange;
    private final Map<String, List<String>> query;
    private List<Part> parts;

    private int status = 200;
    private String contentType = "application/json; charset=utf-8";
    private byte[] out = new byte[0];
    /** Printed after the request line, e.g. what a tracking endpoint received. */
    String note = "";

    Call(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        query = decodeForm(exchange.getRequestURI().getRawQuery());
        String host = header("Host");
        base = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
        body = readAll(exchange.getRequestBody());
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** An absolute URL on this server for a path such as "/images/ricetta-1.png". */
    String url(String path) {
        return path.startsWith("http") ? path : base + path;
    }

    String query(String name) {
        List<String> values = query.get(name);
        return values == null ? null : values.get(0);
    }

    List<String> queryAll(String name) {
        List<String> values = query.get(name);
        return values == null ? new ArrayList<String>() : values;
    }

    int page() {
        try {
            return Math.max(1, Integer.parseInt(query("page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** The body as a JSON object; an empty or non-object body gives an empty object. */
    JsonObject json() {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        JsonElement element = text.isEmpty() ? null : new JsonParser().parse(text);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    /** The fields of a multipart/form-data or url-encoded body, in the order they came. */
    List<Part> parts() {
        if (parts != null) return parts;
        String type = header("Content-Type") == null ? "" : header("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && boundary.find()) {
            parts = parseMultipart(body, ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1));
        } else {
            parts = new ArrayList<>();
            for (Map.Entry<String, List<String>> e : decodeForm(new String(body, StandardCharsets.UTF_8)).entrySet()) {
                for (String v : e.getValue()) {
                    Part p = new Part();
                    p.name = e.getKey();
                    p.data = v.getBytes(StandardCharsets.UTF_8);
                    parts.add(p);
                }
            }
        }
        return parts;
    }

    /** The first plain field with this name, or null. */
    String field(String name) {
        for (Part p : parts()) {
            if (p.name.equals(name) && p.filename == null) return p.value();
        }
        return null;
    }

    List<String> fields(String name) {
        List<String> values = new ArrayList<>();
        for (Part p : parts()) {
            if (p.name.equals(name) && p.filename == null) values.add(p.value());
        }
        return values;
    }

    /** The uploaded file with this name, or null when none or an empty one was sent. */
    Part file(String name) {
        for (Part p : parts()) {
            if (p.name.equals(name) && p.filename != null && p.data.length > 0) return p;
        }
        return null;
    }

    /** Query and form fields together, for the tracking endpoints. */
    Map<String, String> params() {
        Map<String, String> all = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : query.entrySet()) all.put(e.getKey(), e.getValue().get(0));
        String type = header("Content-Type");
        if (type == null || !type.contains("json")) {
            for (Part p : parts()) all.put(p.name, p.filename == null ? p.value() : p.filename);
        }
        return all;
    }

    void json(int status, JsonElement reply) {
        reply(status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The error reply the app's BaseResponse reads: {"error": "text"} with an error status. */
    void error(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", message);
        json(status, reply);
    }

    void reply(int status, String contentType, byte[] data) {
        this.status = status;
        this.contentType = contentType;
        this.out = data;
    }

    void send() throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
        String uri = exchange.getRequestURI().toString();
        System.out.println(new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + method + " " + uri
                + " -> " + status + " (" + out.length + " B)" + (note.isEmpty() ? "" : " " + note));
    }

    private static Map<String, List<String>> decodeForm(String text) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!map.containsKey(name)) map.put(name, new ArrayList<String>());
            map.get(name).add(value);
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Splits a multipart body at each "--boundary" line; each part has headers, a blank line, then data. */
    private static List<Part> parseMultipart(byte[] body, byte[] delimiter) {
        List<Part> result = new ArrayList<>();
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, headerEnd, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = attribute(headers, "name");
            part.filename = attribute(headers, "filename");
            Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(headers);
            part.type = type.find() ? type.group(1) : null;
            part.data = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            if (part.name != null) result.add(part);
            pos = next;
        }
        return result;
    }

    private static String attribute(String headers, String name) {
        Matcher m = Pattern.compile(";\\s*" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) buffer.write(chunk, 0, n);
        return buffer.toByteArray();
    }
}
