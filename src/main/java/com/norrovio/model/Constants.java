/*
 * Gathers shared constants: a log tag, time-unit factors, sleep and sync timings, batch size,
 * database name and version, Android location permission strings, string-typed defaults, push
 * payload keys, relative server endpoint paths, test values and resource URI parts. As interface
 * fields they are implicitly public static final, so each is a compile-time constant.
 */
package com.norrovio.model;

public interface Constants {
    String LOG_TAG = "NorroVio";

    int SECONDS_IN_MINUTE = 60;
    int MINUTES_IN_HOUR = 60;
    int MILLIS_IN_SECOND = 1000;

    int MIN_SLEEP_MILLIS = 250;
    int MAX_SLEEP_MILLIS = 5000;

    long SYNC_INTERVAL = 5000;
    long MAX_GPS_WAIT_TIME = 10000;

    int EVENTS_BATCH_SIZE = 50;


    int DATABASE_VERSION = 18;

    /**
     * Anchored at both ends, so the whole string must be ASCII letters, digits or underscores:
     * "user_42" matches, "user-42" does not, and the empty string matches because of the *.
     */
    String ALPHA_DIGIT_UNDERS_PATTERN = "^[a-zA-Z0-9_]*$";


    int GPS_SYNC_TIME = 1;
    /**
     * Both this and the next value are counted in minutes: 6 * 60 = 360 and 24 * 60 = 1440.
     */
    int DEFAULT_TIME_BETWEEN_SYNC_SECONDS = 6 * MINUTES_IN_HOUR;
    int DEFAULT_SYNC_MEANTIME = 24 * MINUTES_IN_HOUR;

    String DATABASE_NAME = "Norrovio.db";
    String GPS_FINE_PERMISSION = "android.permission.ACCESS_FINE_LOCATION";
    String GPS_COARSE_PERMISSION = "android.permission.ACCESS_COARSE_LOCATION";
    /**
     * These defaults are strings rather than numbers or booleans, so "5" and "true" need parsing
     * before numeric or logical use.
     */
    String DEFAULT_PATH_VALID_TIME_MIN = "5";
    String CHARSET = "UTF-8";
    String DEFAULT_GPS_ACCURACY = "PASSIVE";
    String DEFAULT_VIBRATIONS_FLAG = "true";
    String DEFAULT_SOUND_FLAG = "true";

    /**
     * PROPERTIES KEYS
     */
    //NOTIFICATION NAMES
    String PUSH_TYPE = "type";
    String PUSH_MSG = "msg";
    String PUSH_TITLE = "title";
    String PUSH_URL = "url";
    String PUSH_OK = "dialogOk";
    String PUSH_CANCEL = "dialogCancel";
    String SOUND_NAME = "sn";
    String PUSH_ATT_TYPE = "att-type";
    String PUSH_ATT_URL = "att-url";
    String CONVERSATION_ID_KEY = "cid";
    String ACTION_ID = "actionId";
    String ACITON_TYPE = "actionType";
    String PUSH_PAYLOAD = "payload";
    String PUSH_DIALOG_TITLE = "dialogTitle";
    String PUSH_DIALOG_MSG = "dialogMsg";
    String MESSAGE_ID_KEY = "mid";
    String PUSH_ID = "pushId";

    //Endpoint connections urls
    String EVENT_URL = "/tracking/event.gif";
    /**
     * Paths are relative and start with "/"; the .gif and .json suffixes are part of the path
     * string itself.
     */
    String CUSTOM_EVENT_URL = "/tracking/customEvent.json";


    String USER_PROPERTY_URL = "/tracking/setProperty.json";
    String USER_PROPERTY_LIST_URL = "/tracking/setPropertyList.json";
    String REGID_SYNC_URL = "/tracking/regIdSync.json";
    String MSISDN_SYNC_URL = "/tracking/msisdnSync.json";
    String EMAIL_SYNC_URL = "/tracking/emailAddressSync.json";
    String SYNC_BATCH_EVENTS = "/tracking/batchSync.json";
    String ENDPOINT_GPS_POSITION = "/tracking/recordLocation.json";
    String DEEP_LINK_URL = "/api/push/deepLink.json";
    String PUSH_HISTORY_URL = "/api/push/history.json";
    String SYNC_BATCH_CUSTOM_EVENTS = "/tracking/batchSyncCustomEvents.json";
    String UPDATE_UUID_MAPPING_URL = "/tracking/updateUuidMapping.json";
    String ENDPOINT_UUID = "/tracking/registerUuid.json";
    String MONITORING_SYNC_URL = "/api/contact/updateMonitoredStatus.json";

    //DEV TEST
    String TEST_DEEPLINK_URL = "/p/test/deepLink.json";
    String TEST_CONVERSATION_ID = "TEST_PUSH_CONV_KEY";

    /**
     * Joined as RESOURCE_PREFIX + package + RAW_DIRECTORY + name, these give an android.resource
     * URI for a raw resource.
     */
    String RESOURCE_PREFIX = "android.resource://";
    String RAW_DIRECTORY = "/raw/";
    String PROPERTY_KEY_PREFIX = "com.norrovio.lib.proprties.";
}
