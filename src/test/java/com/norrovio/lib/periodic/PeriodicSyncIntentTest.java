/*
 * Walks PeriodicSyncIntent through three runs against the mock backend. With no amUuid stored, the
 * first run only registers and stores the returned uuid-1. The second run sends the uuid mapping,
 * the stored events, custom events, unsent user properties, email and msisdn; it then clears the
 * tables, sets the stored flags and starts the registration service. A third run finds nothing
 * left and sends no request.
 */
package com.norrovio.lib.periodic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norrovio.SdkTestBase;
import com.norrovio.db.EventsGateway;
import com.norrovio.db.user.properties.UserPropertiesContact;
import com.norrovio.lib.AmMonitor;
import com.norrovio.lib.AmProperties;
import com.norrovio.lib.gcm.AmRegistrationIntentService;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.model.UserProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PeriodicSyncIntentTest extends SdkTestBase {

    @Test
    public void registersThenSendsMappingStoredEventsAndRunsTheTaskList() throws Exception {
        // No amUuid has been stored yet, so the events below can only be queued locally.
        AmMonitor monitor = AmMonitor.initLibrary(app);
        monitor.clicked("dratatroHomeSearch", new AmProperties().addProperty("search_query", "pasta"));
        monitor.eventCustom("recipe_detail", new AmProperties().addProperty("recipe", "Tiramisu"));
        UserPropertiesContact properties = new UserPropertiesContact(app);
        properties.persist(new UserProperties("city", "Roma", "string"));
        properties.persist(new UserProperties("age", "40", "number"));
        // The city key is persisted a second time, and only Milano must be sent, so the later
        // value supersedes Roma.
        properties.persist(new UserProperties("city", "Milano", "string"));
        flush();
        assertTrue(requests().isEmpty());
        // Until a periodic run registers, nothing goes to the server and the uuid stays null.
        assertNull(new PreferencesGateway(app).getAmUuid());

        new PeriodicSyncIntent().onReceive(app, new Intent());
        flush();
        // The registration body carries applicationId ricettario from the app's configuration.
        assertTrue(find(requests(), "/tracking/registerUuid.json").contains("\"applicationId\":\"ricettario\""));
        assertEquals("uuid-1", new PreferencesGateway(app).getAmUuid());

        new PeriodicSyncIntent().onReceive(app, new Intent());
        flush();
        List<String> requests = requests();
        assertTrue(find(requests, "/tracking/updateUuidMapping.json").contains("amUuid=uuid-1"));
        assertTrue(find(requests, "/tracking/batchSync.json").contains("\"name\":\"dratatroHomeSearch\""));
        assertTrue(find(requests, "/tracking/batchSyncCustomEvents.json").contains("\"recipe\":\"Tiramisu\""));
        String sentProperties = find(requests, "/tracking/setPropertyList.json");
        assertTrue(sentProperties.contains("Milano") && sentProperties.contains("\"age\"") && !sentProperties.contains("Roma"));
        // find throws when no request matches, so this line checks only that an email sync was
        // sent.
        find(requests, "/tracking/emailAddressSync.json");
        assertTrue(find(requests, "/tracking/msisdnSync.json").contains("\"msisdn\""));
        assertTrue(new EventsGateway(app, EventsGateway.EVENTS_TABLE).getAllEvents().isEmpty());
        assertTrue(new EventsGateway(app, EventsGateway.CUSTOM_EVENTS_TABLE).getAllEvents().isEmpty());
        // Once every property is sent, getAllPropertiesNotSend returns null rather than an empty
        // list.
        assertNull(properties.getAllPropertiesNotSend());
        assertTrue(new PreferencesGateway(app).isEmailStoredOnServer());
        assertTrue(new PreferencesGateway(app).isPhoneStoredOnServer());
        assertEquals(AmRegistrationIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        new PeriodicSyncIntent().onReceive(app, new Intent());
        flush();
        // Cleared tables and set flags keep a third run from resending anything.
        assertEquals(0, requests().size());
    }
}
