/*
 * Robolectric tests for AmMonitor's entry points. They cover initLibrary scheduling its two
 * periodic alarms and rejecting a manifest that lacks a required setting. They also check that,
 * once an amUuid is stored, events, custom events and the email sync reach the mock backend. When
 * the server fails a send, the event is kept in the local events table.
 */
package com.norrovio.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.norrovio.SdkTestBase;
import com.norrovio.db.EventsGateway;
import com.norrovio.exception.NotFoundRequiredPropertiesException;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.lib.periodic.PeriodicGpsSyncIntent;
import com.norrovio.lib.periodic.PeriodicSyncIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AmMonitorTest extends SdkTestBase {

    @Test
    public void initSchedulesBothPeriodicSyncsOnce() throws Exception {
        AmMonitor.initLibrary(app);
        // The second call still leaves exactly two alarms, so a repeated init must not add
        // duplicate schedules.
        AmMonitor.initLibrary(app);
        List<String> targets = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Each alarm's PendingIntent is traced back to the component class it would start.
            targets.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertEquals(2, targets.size());
        assertTrue(targets.contains(PeriodicSyncIntent.class.getName()));
        assertTrue(targets.contains(PeriodicGpsSyncIntent.class.getName()));
    }

    @Test
    public void initFailsWithoutARequiredSetting() throws Exception {
        // This removes the vendorId key from the manifest metadata that Robolectric holds for the
        // app, so initLibrary reads it as missing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("com.norrovio.lib.proprties.vendorId");
        try {
            AmMonitor.initLibrary(app);
            // This line is reached only if initLibrary returns normally, which fails the test.
            fail();
        } catch (NotFoundRequiredPropertiesException expected) {
            assertTrue(expected.getMessage().contains("vendorId"));
        }
    }

    @Test
    public void eventsAreSentOnceRegisteredAndStoredWhenNotSent() throws Exception {
        // A stored amUuid lets calls send straight to the server instead of waiting for a periodic
        // registration.
        new PreferencesGateway(app).setAmUuid("uuid-1");
        AmMonitor monitor = AmMonitor.initLibrary(app);
        monitor.eventStarted("MainActivity", new AmProperties());
        // The key "success" is added twice, and the body must hold only false, so the later value
        // replaces the earlier one.
        monitor.eventCustom("u_login", new AmProperties().addProperty("success", true).addProperty("success", false));
        monitor.syncEmail("anna@example.com");
        flush();
        List<String> requests = requests();
        assertTrue(find(requests, "/tracking/event.gif").contains("type=EVENT_STARTED&name=MainActivity"));
        assertTrue(find(requests, "/tracking/customEvent.json").contains("\"properties\":{\"success\":false}"));
        assertTrue(find(requests, "/tracking/emailAddressSync.json").contains("\"email\":\"anna@example.com\""));
        // The email flag is set only after the server answered the sync with 200.
        assertTrue(new PreferencesGateway(app).isEmailStoredOnServer());

        // From here on, event.gif answers 500, so the click below cannot be delivered.
        failPath = "/tracking/event.gif";
        monitor.clicked("dratatroLoginButton", new AmProperties());
        flush();
        // The failed click is stored as exactly one row; the custom-events table stays empty
        // because the earlier custom event was accepted.
        assertEquals(1, new EventsGateway(app, EventsGateway.EVENTS_TABLE).getAllEvents().size());
        assertFalse(new EventsGateway(app, EventsGateway.CUSTOM_EVENTS_TABLE).getAllEvents().size() > 0);
    }
}
