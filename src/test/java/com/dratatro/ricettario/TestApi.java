package com.dratatro.ricettario;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dratatro.ricettario.api.ClientService;
import com.dratatro.ricettario.api.Urls;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The recipe API for tests: one MockWebServer per Robolectric sandbox, set as "ricettario.api"
 * before Urls is first loaded (Urls reads it once). Every test that can reach the API calls
 * {@link #answer} before the app makes a request, and {@link #runServices} to do the host's part.
 */
public final class TestApi {
    public static final MockWebServer server = new MockWebServer();
    private static volatile Dispatcher dispatcher;

    static {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                return dispatcher.dispatch(request);
            }
        });
        try {
            server.start();
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("ricettario.api", "http://" + server.getHostName() + ":" + server.getPort());
        if (!Urls.RECIPES.startsWith(System.getProperty("ricettario.api")))
            throw new IllegalStateException("Urls was loaded before TestApi: use TestApi first");
    }

    private TestApi() {
    }

    /**
     * Sets how the server answers from now on, and forgets the requests of earlier tests. The SDK's
     * tracking calls go to this server too, never to the host its settings name.
     */
    public static void answer(Dispatcher answers) throws InterruptedException {
        System.setProperty("norrovio.endpoint", System.getProperty("ricettario.api"));
        dispatcher = answers;
        while (server.takeRequest(0, TimeUnit.SECONDS) != null) ;
    }

    /** The next request the app made to the API; images the screens load are passed over. */
    public static RecordedRequest request() throws InterruptedException {
        RecordedRequest request;
        do {
            request = server.takeRequest(5, TimeUnit.SECONDS);
        } while (request != null && !request.getPath().startsWith("/api/"));
        return request;
    }

    /**
     * The host's part: runs each ClientService the app started, as a started service, until its
     * worker is done, idles the main looper so the replies reach their subscribers, and goes on
     * while those start more. Other started services are dropped.
     */
    public static void runServices() throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            if (intent.getComponent() == null || !ClientService.class.getName().equals(intent.getComponent().getClassName()))
                continue;
            ServiceController<ClientService> service =
                    Robolectric.buildService(ClientService.class, intent).create().startCommand(0, 1);
            for (int i = 0; i < 1000 && !shadowOf(service.get()).isStoppedBySelf(); i++)
                Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
