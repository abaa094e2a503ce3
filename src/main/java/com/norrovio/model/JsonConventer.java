/*
 * Builds the JSON request bodies. Every body starts from getBaseJsonObject with applicationId and
 * vendorId, plus amUuid when it is known. Each method then adds its own fields: an email, a phone
 * number as "msisdn", device fields, one event, a batch of events, or a list of user properties.
 */
package com.norrovio.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

/**
 * JSON bodies of the tracking endpoints; toString() of each result is the request body.
 */
public class JsonConventer {

    public static JsonObject getEmailSyncJsonObject(String applicationId, String amUuid, String email, String vendorId) {
        JsonObject json = getBaseJsonObject(applicationId, amUuid, vendorId);
        json.addProperty("email", email);
        return json;
    }

    public static JsonObject getPhoneSyncJsonObject(String applicationId, String amUuid, String phone, String vendorId) {
        JsonObject json = getBaseJsonObject(applicationId, amUuid, vendorId);
        json.addProperty("msisdn", phone);
        return json;
    }

    /**
     * Registration passes a null amUuid, so this body has no amUuid key. Device entries are copied
     * flat, and a key equal to a base key replaces the base value.
     */
    public static JsonObject getRegisterUuidJsonObject(String applicationId, String vendorId, Map<String, String> device) {
        JsonObject json = getBaseJsonObject(applicationId, null, vendorId);
        for (Map.Entry<String, String> entry : device.entrySet()) {
            json.addProperty(entry.getKey(), entry.getValue());
        }
        return json;
    }

    /**
     * A single event's fields sit at the top level next to the ids, while the batch nests them
     * under "events".
     */
    public static JsonObject getEventJsonObject(String applicationId, String amUuid, String vendorId, Event event) {
        JsonObject json = getBaseJsonObject(applicationId, amUuid, vendorId);
        addEvent(json, event);
        return json;
    }

    /**
     * A batch: the ids plus "events", an array of {type, name, time, properties}.
     */
    public static JsonObject getEventsJsonObject(String applicationId, String amUuid, String vendorId, List<AbstractEvent> events) {
        JsonObject json = getBaseJsonObject(applicationId, amUuid, vendorId);
        JsonArray array = new JsonArray();
        // Each element must be an Event, because it is cast before addEvent reads it.
        for (AbstractEvent event : events) {
            JsonObject item = new JsonObject();
            addEvent(item, (Event) event);
            array.add(item);
        }
        json.add("events", array);
        return json;
    }

    public static JsonObject getUserPropertiesJsonObject(String applicationId, String amUuid, String vendorId, List<UserProperties> userProperties) {
        JsonObject json = getBaseJsonObject(applicationId, amUuid, vendorId);
        JsonArray array = new JsonArray();
        for (UserProperties property : userProperties) {
            JsonObject item = new JsonObject();
            // Key, value and type go as the stored strings. No conversion by type happens here.
            item.addProperty("key", property.getKey());
            item.addProperty("value", property.getValue());
            item.addProperty("type", property.getType());
            array.add(item);
        }
        json.add("properties", array);
        return json;
    }

    private static void addEvent(JsonObject json, Event event) {
        // Sends the enum constant's name, e.g. "PUSH_CALLBACK".
        json.addProperty("type", event.getType().name());
        json.addProperty("name", event.getName());
        json.addProperty("time", event.getTime());
        // The properties string is parsed so it nests as JSON instead of a quoted string. For
        // example, {"a":1} stays an object with a numeric member a.
        json.add("properties", new JsonParser().parse(event.getProperties()));
    }

    private static JsonObject getBaseJsonObject(String applicationId, String amUuid, String vendorId) {
        JsonObject json = new JsonObject();
        json.addProperty("applicationId", applicationId);
        json.addProperty("vendorId", vendorId);
        // amUuid is omitted rather than sent as JSON null.
        if (amUuid != null) {
            json.addProperty("amUuid", amUuid);
        }
        return json;
    }
}
