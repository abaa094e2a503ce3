/*
 * Part of the stub server: a stand-in for the tracking backend of the marketing SDK embedded in the
 * app, which can't be had here. registerUuid hands out a new uuid ({"amUuid": "..."}), the sync,
 * event and property endpoints record and print what they get, and deepLink answers with the
 * launch extras that seed.json's push_links hold for the push id ({"action": "recipe" or "link",
 * "link": recipe id or URL}, a path made a URL on this server).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

class TrackingApi {

    private final JsonObject pushLinks;
    /** Registered devices: uuid to what they sent when registering. */
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    /** Everything the sync and event endpoints received, by path. */
    private final Map<String, List<JsonElement>> received = new HashMap<>();

    TrackingApi(JsonObject pushLinks) {
        this.pushLinks = pushLinks;
    }

    boolean handle(Call c) {
        if (c.path.equals("/tracking/registerUuid.json")) {
            Map<String, String> params = params(c);
            String uuid = UUID.randomUUID().toString();
            devices.put(uuid, params);
            c.note = "nuovo uuid " + uuid + " (dispositivi: " + devices.size() + ") " + params;
            JsonObject reply = new JsonObject();
            reply.addProperty("amUuid", uuid);
            c.json(200, reply);
        } else if (c.path.equals("/api/push/deepLink.json") || c.path.equals("/p/test/deepLink.json")) {
            String pushId = params(c).get("pushId");
            if (pushId == null || !pushLinks.has(pushId)) {
                c.error(404, "Nessun link per questo push");
            } else {
                JsonObject reply = pushLinks.getAsJsonObject(pushId).deepCopy();
                if (reply.get("action").getAsString().equals("link")) {
                    reply.addProperty("link", c.url(reply.get("link").getAsString()));
                }
                c.note = "push " + pushId;
                c.json(200, reply);
            }
        } else if (c.path.startsWith("/tracking/")) {
            record(c);
        } else {
            return false;
        }
        return true;
    }

    /** Keeps and prints what came (JSON body, or query and form fields); a batch ("events", "properties") counts each item. */
    private void record(Call c) {
        String text = new String(c.body, StandardCharsets.UTF_8).trim();
        String type = c.header("Content-Type");
        JsonElement data = type != null && type.contains("json") && !text.isEmpty()
                ? new JsonParser().parse(text) : new Gson().toJsonTree(params(c));
        List<JsonElement> list = received.get(c.path);
        if (list == null) received.put(c.path, list = new ArrayList<>());
        JsonArray items = data.isJsonArray() ? data.getAsJsonArray() : single(data);
        for (String batch : new String[]{"events", "properties"}) {
            if (data.isJsonObject() && data.getAsJsonObject().has(batch) && data.getAsJsonObject().get(batch).isJsonArray()) {
                items = data.getAsJsonObject().getAsJsonArray(batch);
            }
        }
        for (JsonElement e : items) list.add(e);
        c.note = "ricevuto " + data;
        if (c.path.endsWith(".gif")) {
            c.reply(200, "image/gif", solidImage("gif", 1, 1, Color.WHITE));
        } else {
            JsonObject reply = new JsonObject();
            reply.addProperty("received", items.size());
            reply.addProperty("total", list.size());
            c.json(200, reply);
        }
    }

    /** Query, form and top-level JSON fields of a request, by name. */
    private static Map<String, String> params(Call c) {
        Map<String, String> params = c.params();
        String type = c.header("Content-Type");
        if (type != null && type.contains("json")) {
            for (Map.Entry<String, JsonElement> e : c.json().entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        }
        return params;
    }

    private static JsonArray single(JsonElement e) {
        JsonArray array = new JsonArray();
        array.add(e);
        return array;
    }

    /** A plain image of one colour: the placeholders for pictures, and the tracking pixel. */
    static byte[] solidImage(String format, int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
