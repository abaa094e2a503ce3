package com.dratatro.ricettario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.TestApi;
import com.dratatro.ricettario.api.responses.CountriesResponse;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * The API round trip as the app runs it when the network fails or the server answers with an error
 * page or none: Bridge starts ClientService, the service's worker gets no reply or no JSON, and http
 * bus subscribers on the main thread still get an answer.
 * (Successful JSON and multipart round trips are tested through the screens that make them.)
 */
@RunWith(RobolectricTestRunner.class)
public class ClientServiceTest {
    private final ArrayList<CountriesResponse> received = new ArrayList<>();

    @Before
    public void setUp() throws InterruptedException {
        TestApi.answer(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
            }
        });
        KenwoodApp.getInstance().getHttpBus().register(this);
    }

    @After
    public void tearDown() {
        KenwoodApp.getInstance().getHttpBus().unregister(this);
    }

    @Subscribe
    public void onCountries(CountriesResponse response) {
        received.add(response);
    }

    @Test
    public void networkFailureReachesSubscribersAsCode999() throws Exception {
        Bridge.getCountries(1);
        TestApi.runServices();

        assertEquals(1, received.size());
        assertTrue(received.get(0).hasError());
        assertEquals(999, received.get(0).getResponseCode());
        assertEquals(null, KenwoodApp.getInstance().getCountries());
    }

    @Test
    public void errorPageOrEmptyErrorReachesSubscribersWithItsStatus() throws Exception {
        TestApi.answer(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().endsWith("page=1") ? new MockResponse().setResponseCode(502).setBody("<html>Bad gateway</html>")
                        : new MockResponse().setResponseCode(404);
            }
        });
        Bridge.getCountries(1);
        Bridge.getCountries(2);
        TestApi.runServices();

        assertEquals(2, received.size());
        assertEquals(502, received.get(0).getResponseCode());
        assertEquals(404, received.get(1).getResponseCode());
    }
}
