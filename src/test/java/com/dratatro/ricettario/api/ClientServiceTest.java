package com.dratatro.ricettario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.TestApi;
import com.dratatro.ricettario.api.responses.BaseResponse;
import com.dratatro.ricettario.api.responses.CountriesResponse;
import com.dratatro.ricettario.api.responses.LoginResponse;
import com.dratatro.ricettario.api.responses.UserUpdateResponse;
import com.dratatro.ricettario.tools.PersistentPreferences;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * The API round trip as the app runs it: Bridge starts ClientService, the service's worker calls
 * the server, and the parsed response reaches http bus subscribers on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientServiceTest {
    private static final String USER = "{\"id\":7,\"first_name\":\"Anna\",\"last_name\":\"Rossi\",\"email\":\"anna@example.it\","
            + "\"avatar\":{\"avatar\":{\"url\":\"/a.png\"}},\"cover\":{\"cover\":{\"url\":\"/c.png\"}},\"recipes_count\":2,"
            + "\"liked_recipes_count\":0,\"preferred_recipes_count\":1,\"owned_product_ids\":[3],\"desired_product_ids\":[],"
            + "\"owned_product_accessory_ids\":[],\"desired_product_accessory_ids\":[]}";

    private static volatile MockResponse reply;

    private final ArrayList<BaseResponse> received = new ArrayList<>();

    @Before
    public void setUp() throws InterruptedException {
        TestApi.answer(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return reply;
            }
        });
        KenwoodApp.getInstance().getHttpBus().register(this);
    }

    @After
    public void tearDown() {
        KenwoodApp.getInstance().getHttpBus().unregister(this);
    }

    @Subscribe
    public void onLogin(LoginResponse response) {
        received.add(response);
    }

    @Subscribe
    public void onUserUpdate(UserUpdateResponse response) {
        received.add(response);
    }

    @Subscribe
    public void onCountries(CountriesResponse response) {
        received.add(response);
    }

    /**
     * Runs the service the app started, as the host does, and waits for the response on the bus.
     */
    private <T extends BaseResponse> T deliver(Class<T> type) throws InterruptedException {
        TestApi.runServices();
        assertEquals(1, received.size());
        return type.cast(received.get(0));
    }

    @Test
    public void loginPostsJsonAndParsesUserAndToken() throws Exception {
        reply = new MockResponse().setBody("{\"user\":" + USER + ",\"meta\":{\"authentication_token\":\"tok-1\"}}");

        Bridge.login("anna@example.it", "segreta");
        LoginResponse response = deliver(LoginResponse.class);

        RecordedRequest request = TestApi.request();
        assertEquals("POST /api/v1/sessions.json HTTP/1.1", request.getRequestLine());
        assertEquals("{\"user\":{\"email\":\"anna@example.it\",\"password\":\"segreta\"}}", request.getBody().readUtf8());
        assertFalse(response.hasError());
        assertEquals("tok-1", response.getMeta().getAuthenticationToken());
        assertEquals("Anna Rossi", response.getUser().getFullName());
        assertEquals(Arrays.asList(3L), response.getUser().getOwnedProductsIds());
    }

    @Test
    public void userUpdateSendsMultipartWithFileAndCredentials() throws Exception {
        PersistentPreferences.setPreference("authToken", "tok-1");
        PersistentPreferences.setPreference("auth_email", "anna@example.it");
        File avatar = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        FileOutputStream out = new FileOutputStream(avatar);
        out.write("PNGDATA".getBytes("UTF-8"));
        out.close();
        reply = new MockResponse().setBody("{\"user\":" + USER + "}");

        Bridge.updateUser("Anna", null, null, null, null, null, null, null, null, null, avatar, null, null,
                new ArrayList<>(Arrays.asList(1L, 2L)), null, null, null);
        UserUpdateResponse response = deliver(UserUpdateResponse.class);

        RecordedRequest request = TestApi.request();
        String body = request.getBody().readUtf8();
        assertEquals("PUT /api/v1/users/me.json HTTP/1.1", request.getRequestLine());
        assertEquals("tok-1", request.getHeader("X-User-Token"));
        assertEquals("anna@example.it", request.getHeader("X-User-Email"));
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data; boundary="));
        assertTrue(body.contains("name=\"user[first_name]\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nAnna\r\n"));
        assertTrue(body.contains("name=\"user[avatar]\"; filename=\"avatar.png\"\r\nContent-Type: image/png\r\n\r\nPNGDATA\r\n"));
        assertTrue(body.contains("name=\"user[owned_products][]\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n2\r\n"));
        assertFalse(response.hasError());
        assertEquals("Anna", response.getUser().getFirstName());
    }

    @Test
    public void serverErrorAndNetworkFailureReachSubscribersAsErrors() throws Exception {
        reply = new MockResponse().setResponseCode(401).setBody("{\"error\":\"Email o password non validi\"}");
        Bridge.login("anna@example.it", "sbagliata");
        LoginResponse refused = deliver(LoginResponse.class);
        assertTrue(refused.hasError());
        assertEquals(401, refused.getResponseCode());
        assertEquals("Email o password non validi", refused.getError());

        received.clear();
        reply = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        Bridge.getCountries(1);
        CountriesResponse failed = deliver(CountriesResponse.class);
        assertTrue(failed.hasError());
        assertEquals(999, failed.getResponseCode());
        assertEquals(null, KenwoodApp.getInstance().getCountries());
    }
}
