/*
 * Tests Firebase push handling against the mock backend. A token reaches regIdSync, and a token
 * refresh starts registration again. URL pushes (type "U") become notifications whose tap and
 * dismiss report callbacks. Advanced pushes (type "A") open AdvancedPushActionInApp, where the
 * JSON payload drives the screen and its buttons. push builds a valid message bundle that tests
 * then alter, and receive hands it straight to the listener service.
 */
package com.norrovio.lib.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.norrovio.SdkTestBase;
import com.norrovio.lib.R;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.lib.push.AdvancedPushActionInApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends SdkTestBase {

    /**
     * The payload is written with single quotes and turned into JSON by the replace. The first
     * button is a VOUCHER that copies ROBOT10, and the second is a DEEP_LINK to a URL; later steps
     * swap DEEP_LINK for CUSTOM_ACTION in this text.
     */
    private static final String PAYLOAD = ("{'closeButton':{'id':'close','color':'#333333','shape':'CROSS'},"
            + "'title':{'text':'<b>Offerta</b>','fontColor':'#000000','fontSize':20,'align':'CENTER'},"
            + "'description':{'text':'Sconto sul robot','fontColor':'#333333','fontSize':14,'align':'LEFT'},"
            + "'buttonType':'DOUBLE_BUTTON','buttons':{"
            + "'firstButton':{'content':{'text':'Copia','fontColor':'#FFFFFF','fontSize':14},'color':'#2E7D32','id':'b1','shape':2,'action':'VOUCHER','actionContent':'ROBOT10'},"
            + "'secondButton':{'content':{'text':'Apri','fontColor':'#FFFFFF','fontSize':14},'color':'#1565C0','id':'b2','shape':2,'action':'DEEP_LINK','actionContent':'https://example.com/robot'}}}")
            .replace('\'', '"');

    @Test
    public void tokenReachesRegIdSyncAndARefreshRegistersAgain() throws Exception {
        // onHandleIntent is called directly on the current thread; flush then lets the network
        // work it queued finish.
        Robolectric.buildIntentService(AmRegistrationIntentService.class).create().get().onHandleIntent(new Intent());
        flush();
        // The regId sent must equal the token FirebaseInstanceId reports.
        assertTrue(find(requests(), "/tracking/regIdSync.json").contains("regId=" + FirebaseInstanceId.getInstance().getToken()));
        assertTrue(new PreferencesGateway(app).isRegIdStoredOnServer());

        Robolectric.buildService(AmInstanceIDListenerService.class).create().get().onTokenRefresh();
        // A refresh only has to start the registration service; the test checks the started intent
        // and does not run the service.
        assertEquals(AmRegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void urlPushNotifiesAndItsTapAndDismissSendCallbacks() throws Exception {
        new PreferencesGateway(app).setAmUuid("uuid-1");
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle wrongSender = push("U");
        wrongSender.putString("sender", "other");
        // A push whose sender differs from the expected one must be dropped.
        receive(wrongSender);
        Bundle missingKey = push("U");
        missingKey.remove("mid");
        // A push missing the mid key is dropped too; neither of these two yields a notification.
        receive(missingKey);
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());

        Bundle picture = push("U");
        picture.putString("att-type", "png");
        // The attachment URL hits the server's .png route, which returns the placeholder picture,
        // so the notification is built with BigPictureStyle.
        picture.putString("att-url", server.url("/picture.png").toString());
        receive(picture);
        Notification notification = shadowOf(notificationManager).getNotification(0);
        assertEquals("Nuova ricetta", shadowOf(notification).getContentTitle().toString());
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        // Sending the content intent stands in for a tap; idling the looper delivers it, and flush
        // lets the callbacks go out.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        flush();
        List<String> requests = requests();
        assertTrue(find(requests, "/tracking/event.gif").contains("type=PUSH_CALLBACK&name=ACTION_TAKEN"));
        // The deep-link request carries pushId p1 from the bundle that push() built.
        assertTrue(find(requests, "/api/push/deepLink.json").contains("pushId=p1"));

        // Sending the delete intent stands in for the user dismissing the notification.
        notification.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        flush();
        // Earlier requests were already drained, so the event.gif found here is the dismiss
        // callback.
        assertTrue(find(requests(), "/tracking/event.gif").contains("name=DISMISSED"));
    }

    @Test
    public void advancedInAppOpensItsScreenWithWorkingButtons() throws Exception {
        new PreferencesGateway(app).setAmUuid("uuid-1");
        Bundle push = push("A");
        push.putString("payload", PAYLOAD);
        receive(push);
        // A type "A" push starts an activity instead of posting a notification.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AdvancedPushActionInApp.class.getName(), started.getComponent().getClassName());

        // The activity is built from the intent the service started, so it receives the push
        // extras.
        AdvancedPushActionInApp inApp = Robolectric.buildActivity(AdvancedPushActionInApp.class, started).setup().get();
        assertEquals(View.VISIBLE, inApp.findViewById(R.id.constraintBackground).getVisibility());
        assertEquals("Sconto sul robot", ((TextView) inApp.findViewById(R.id.middleLayoutText)).getText().toString());
        inApp.findViewById(R.id.firstButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ROBOT10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The voucher button both copies its content and closes the screen.
        assertTrue(inApp.isFinishing());

        // A fresh activity is needed because the first one is already finishing.
        inApp = Robolectric.buildActivity(AdvancedPushActionInApp.class, started).setup().get();
        inApp.findViewById(R.id.secondButton).performClick();
        assertEquals("https://example.com/robot", shadowOf(inApp).getNextStartedActivity().getDataString());
        flush();
        List<String> requests = requests();
        assertTrue(find(requests, "/tracking/event.gif").contains("type=INAPP_CALLBACK&name=ACTION_TAKEN"));
        // Index 1 depends on arrival order; the button id b2 appears there URL-encoded, as
        // %22actionId%22%3A%22b2%22.
        assertTrue(requests.get(1).contains("%22actionId%22%3A%22b2%22"));

        push.putString("payload", PAYLOAD.replace("DEEP_LINK", "CUSTOM_ACTION"));
        // A copy of the started intent gets the changed payload, so the new activity sees
        // CUSTOM_ACTION on the second button.
        started = new Intent(started).putExtras(push);
        inApp = Robolectric.buildActivity(AdvancedPushActionInApp.class, started).setup().get();
        flush();
        // Merely opening the screen sends no request.
        assertTrue(requests().isEmpty());
        inApp.findViewById(R.id.secondButton).performClick();
        flush();
        // A custom action still reports the click with the button id and then closes the screen.
        assertTrue(find(requests(), "/tracking/event.gif").contains("%22actionId%22%3A%22b2%22"));
        assertTrue(inApp.isFinishing());

        // A link that no installed app opens closes the in-app all the same.
        push.putString("payload", PAYLOAD);
        inApp = Robolectric.buildActivity(AdvancedPushActionInApp.class, new Intent(started).putExtras(push)).setup().get();
        // With this set, Robolectric throws when a started intent resolves to no activity; the
        // button must still end with the screen finishing.
        shadowOf(app).checkActivities(true);
        inApp.findViewById(R.id.secondButton).performClick();
        assertTrue(inApp.isFinishing());
    }

    /**
     * A valid push carries all of these keys; each test removes or changes one to exercise a
     * rejection or another branch. The url points at the server, which answers it with 200 "{}".
     */
    private Bundle push(String type) {
        Bundle push = new Bundle();
        push.putString("from", "norrovio-sender");
        push.putString("sender", "norrovio");
        push.putString("type", type);
        push.putString("pushId", "p1");
        push.putString("title", "Nuova ricetta");
        push.putString("msg", "Prova il tiramisù");
        push.putString("url", server.url("/push").toString());
        push.putString("cid", "c1");
        push.putString("mid", "m1");
        return push;
    }

    private void receive(Bundle push) {
        // The RemoteMessage wraps the bundle directly, and onMessageReceived runs synchronously on
        // the test thread.
        Robolectric.buildService(AmFirebaseListenerService.class).create().get().onMessageReceived(new RemoteMessage(push));
    }
}
