/*
 * Drives login, the sign-up steps and logout through real activities, against the replies that
 * setUp installs, and checks both screen state and request bodies. Each flow clicks, then calls
 * TestApi.runServices to run the app's service work, then takes requests in the order the app sent
 * them. Requests it does not inspect are skipped with TestApi.request calls whose result is
 * dropped. fill types the sign-up form, next presses a step's footer button, and assertPut checks
 * multipart PUT fields.
 */
package com.dratatro.ricettario.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.Screens;
import com.dratatro.ricettario.TestApi;
import com.dratatro.ricettario.fragments.RegisterProductsFragment;
import com.dratatro.ricettario.tools.PersistentDataUtils;
import com.dratatro.ricettario.tools.PersistentPreferences;
import com.facebook.FacebookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** Log in, the four sign-up steps, log out, through the app's screens and requests. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Format for one product, accessory or country, with %d the id and %s the name. The image is a
     * file: Uri, so showing the item sends no request to the server.
     */
    static final String ITEM = "{\"id\":%d,\"name\":\"%s\",\"abstract\":\"\",\"image\":{\"image\":{\"url\":\"file:///nessuna.png\"}},\"external_url\":\"\"}";

    @Before
    public void setUp() throws InterruptedException {
        // With the tutorial marked as seen, screens that reach MainActivity show no tutorial
        // dialog.
        PersistentPreferences.setPreference("tutorial_showed", "1");
        // The sessions and users replies share this body: the user plus the token in meta, which
        // login stores.
        String user = "{\"user\":" + Screens.user("", "") + ",\"meta\":{\"authentication_token\":\"tok\"}}";
        // Order matters. The session key that needs the right password in the body comes before
        // the bare sessions key that answers 401, and "/" comes last to answer any other path with
        // {}. The countries pages report total_pages 2, so scrolling the picker to its end asks
        // for page 2.
        Screens.serve("/api/v1/sessions|\"giusta\"", user,
                "/api/v1/sessions", new MockResponse().setResponseCode(401).setBody("{\"error\":\"E-mail o password non validi\"}"),
                "/api/v1/users", user, "/api/v1/mobile_tokens.json", "{\"mobile_token\":{\"id\":31,\"token\":\"push\"}}",
                "/api/v1/recipes", Screens.recipes(), "/api/v1/products", "{\"products\":[" + String.format(ITEM, 4, "Robot") + "]}",
                "/api/v1/product_accessories", Screens.page("product_accessories", 1, 1, String.format(ITEM, 5, "Frusta")),
                "/api/v1/countries.json?page=1", Screens.page("countries", 1, 2, String.format(ITEM, 10, "Paese 1")),
                "/api/v1/countries.json?page=2", Screens.page("countries", 2, 2, String.format(ITEM, 20, "Paese 2")), "/", "{}");
    }

    @Test
    public void loginShowsTheServerErrorThenSavesTheUser() throws Exception {
        // The e-mail is typed with spaces around it, and the body check below expects it without
        // them.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(" anna@example.it ");
        ((EditText) login.findViewById(R.id.login_password)).setText("sbagliata");
        // Wrong password: the 401 reply's error is shown as a toast, the button is visible again
        // and no screen is started.
        login.findViewById(R.id.login_button).performClick();
        TestApi.runServices();
        assertEquals("E-mail o password non validi", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_button).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.login_password)).setText("giusta");
        login.findViewById(R.id.login_button).performClick();
        TestApi.runServices();
        // The failed attempt's request is still queued on the server, so it is taken first and the
        // second one is checked.
        TestApi.request();
        String body = TestApi.request().getBody().readUtf8();
        assertTrue(body, body.contains("\"email\":\"anna@example.it\""));
        // A successful reply stores the token, e-mail and user both in preferences and in memory,
        // then opens MainActivity and finishes login.
        assertEquals("tok", PersistentPreferences.getPreference("authToken"));
        assertEquals("anna@example.it", PersistentPreferences.getPreference("auth_email"));
        assertEquals("Anna Verdi", PersistentDataUtils.getCurrentUser().getFullName());
        assertEquals(Long.valueOf(7), KenwoodApp.getInstance().getMe().getId());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());

        // A response that comes while the screen is paused is lost: on resume the button is back.
        ActivityController<LoginActivity> paused = Robolectric.buildActivity(LoginActivity.class).setup();
        paused.get().findViewById(R.id.login_button).performClick();
        paused.pause();
        // The reply is delivered between pause and resume.
        TestApi.runServices();
        paused.resume();
        assertEquals(View.VISIBLE, paused.get().findViewById(R.id.login_button).getVisibility());
        assertEquals(View.GONE, paused.get().findViewById(R.id.login_progress).getVisibility());

        // A fresh login screen is used to check that the sign-up and skip links start the right
        // screens.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_not_signed).performClick();
        assertEquals(SignupActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.login_skip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signupChecksTheFormAndOpensTheFacebookLogin() throws Exception {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // Mismatched passwords with the terms switch off: the terms toast comes before any field
        // check.
        fill(signup, "segreta12", "segreta13");
        signup.findViewById(R.id.signup_save).performClick();
        assertEquals(signup.getString(R.string.must_accept_privacy), ShadowToast.getTextOfLatestToast());
        ((Switch) signup.findViewById(R.id.signup_tos_switch)).setChecked(true);
        // With the switch on, the mismatch is reported on the repeat field.
        signup.findViewById(R.id.signup_save).performClick();
        assertEquals(signup.getString(R.string.password_not_corresponde), ((EditText) signup.findViewById(R.id.register_password_repeat)).getError());
        // A five-letter password gets the length error on the first field.
        fill(signup, "corta", "corta");
        signup.findViewById(R.id.signup_save).performClick();
        assertEquals(signup.getString(R.string.password_must_lenght), ((EditText) signup.findViewById(R.id.register_password)).getError());
        // No invalid form may reach the server: once services have run, no request arrives within
        // 100 ms.
        TestApi.runServices();
        assertNull(TestApi.server.takeRequest(100, java.util.concurrent.TimeUnit.MILLISECONDS));

        // The privacy link opens a screen with the privacy URL as its "url" extra.
        signup.findViewById(R.id.register_anagraphic_privacy).performClick();
        assertEquals(signup.getString(R.string.privacy_url), shadowOf(signup).getNextStartedActivity().getStringExtra("url"));

        // The prefill goes through the real Facebook SDK: its login screen, then the result back to the fragment.
        View facebook = signup.findViewById(R.id.register_anagraphic_facebook);
        // While the external login screen is open the button is disabled; a cancelled result must
        // enable it again.
        facebook.performClick();
        Intent fb = shadowOf(signup).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), fb.getComponent().getClassName());
        assertFalse(facebook.isEnabled());
        shadowOf(signup).receiveResult(fb, Activity.RESULT_CANCELED, null);
        assertTrue(facebook.isEnabled());
    }

    @Test
    public void signupRunsTheFourStepsToMain() throws Exception {
        // The controller is kept so the activity can be recreated mid-flow.
        ActivityController<SignupActivity> controller = Robolectric.buildActivity(SignupActivity.class).setup();
        SignupActivity signup = controller.get();
        fill(signup, "segreta12", "segreta12");
        ((Switch) signup.findViewById(R.id.signup_tos_switch)).setChecked(true);
        ((Switch) signup.findViewById(R.id.signup_newsletter_switch)).setChecked(true);
        // Step 1 posts the form; its body must carry the e-mail and password, and the reply's
        // token is stored.
        signup.findViewById(R.id.signup_save).performClick();
        TestApi.runServices();
        String body = TestApi.request().getBody().readUtf8();
        assertTrue(body, body.contains("\"email\":\"anna@example.it\"") && body.contains("segreta12"));
        assertEquals("tok", PersistentPreferences.getPreference("authToken"));

        // Recreated on step 2, the signup stays on step 2.
        signup = controller.recreate().get();
        // Services are run so the restored step gets its reply before the fragment is checked.
        TestApi.runServices();
        assertEquals(RegisterProductsFragment.class, signup.getSupportFragmentManager().findFragmentById(R.id.signup_main).getClass());
        TestApi.request(); // the products, fetched again by the restored step

        // step 2: a product marked as owned, then Next
        RecyclerView products = (RecyclerView) signup.findViewById(R.id.register_products_recycler);
        // Tapping the second child opens a dialog; its positive button marks the product as owned,
        // which the PUT below checks with id 4.
        Screens.touch(products, 1, false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The step's Next button sits in the list's footer, so next scrolls there first.
        next(products);
        // The request sent just before the step's PUT is skipped.
        TestApi.request();
        assertPut(TestApi.request(), "user[step]", "select_products", "user[owned_products][]", "4");

        // step 3: accessories, then Next
        RecyclerView accessories = (RecyclerView) signup.findViewById(R.id.register_accessories_recycler);
        // Here the negative button is pressed, which the PUT below records as a desired accessory
        // with id 5.
        Screens.touch(accessories, 1, false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        next(accessories);
        TestApi.request();
        assertPut(TestApi.request(), "user[step]", "select_product_accessories", "user[desired_product_accessories][]", "5");

        // step 4: birth date, a country from the second page, phone
        signup.findViewById(R.id.register_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 4 is May. The PUT expects this date as the number
        // 642902400.
        date.updateDate(1990, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        signup.findViewById(R.id.register_address_country).performClick();
        // Opening the country picker fetches page 1 of 2.
        TestApi.runServices();
        ListView countries = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_product_picker_list);
        // Selecting the last row scrolls the list to its end. The idle lets the scroll listener
        // ask for page 2 before runServices serves it.
        countries.setSelection(countries.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        TestApi.runServices();
        // Footer rows such as the loading row are excluded, which leaves one country from each
        // page.
        assertEquals(2, countries.getCount() - countries.getFooterViewsCount());
        // Position 1 is the second country, id 20, from page 2. The click listener works without a
        // row view.
        countries.performItemClick(null, 1, 0);
        ((EditText) signup.findViewById(R.id.register_phone)).setText(" 3331234567 ");
        // The phone was typed with spaces and is expected trimmed in the PUT.
        signup.findViewById(R.id.register_end_button).performClick();
        TestApi.runServices();
        // Two requests come before the final step's PUT and are skipped.
        TestApi.request();
        TestApi.request();
        assertPut(TestApi.request(), "user[step]", "additional_fields", "user[telephone]", "3331234567",
                "user[country_id]", "20", "user[birthday]", "642902400");
        // Finishing the last step opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
    }

    /** A sign-up whose reply came while the app was in the background can be sent again. */
    @Test
    public void signupPausedBeforeTheReplyCanBeSentAgain() throws Exception {
        ActivityController<SignupActivity> signup = Robolectric.buildActivity(SignupActivity.class).setup();
        fill(signup.get(), "segreta12", "segreta12");
        ((Switch) signup.get().findViewById(R.id.signup_tos_switch)).setChecked(true);
        signup.get().findViewById(R.id.signup_save).performClick();
        // Pausing right after the click means the reply arrives while the screen is in the
        // background. On resume the save button must show again and the loading view must hide.
        signup.pause();
        TestApi.runServices();
        signup.resume();
        assertEquals(View.VISIBLE, signup.get().findViewById(R.id.signup_save).getVisibility());
        assertEquals(View.GONE, signup.get().findViewById(R.id.signup_save_loading).getVisibility());
    }

    @Test
    public void logoutDeletesThePushTokenAndTheCredentials() throws Exception {
        // registered_app_version is what logout uses as the token's server id: 31 here gives
        // DELETE /api/v1/mobile_tokens/31.json.
        Screens.logIn("", "");
        PersistentPreferences.setPreference("registered_app_version", "31");
        PersistentPreferences.setPreference("registered_token", "push");
        MainActivity main = Screens.home();
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        // The drawer handler is called directly instead of clicking the menu item.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_logout));
        TestApi.runServices();
        RecordedRequest request;
        while (!(request = TestApi.request()).getMethod().equals("DELETE")) ;
        assertEquals("/api/v1/mobile_tokens/31.json", request.getPath());
        // The three preferences are checked in one assertion by joining their values.
        assertEquals("", PersistentPreferences.getPreference("authToken") + PersistentPreferences.getPreference("auth_email")
                + PersistentPreferences.getPreference("registered_token"));
        assertNull(PersistentDataUtils.getCurrentUser());
        assertNull(KenwoodApp.getInstance().getMe());
        // After logout the drawer offers login instead of logout.
        assertTrue(nav.getMenu().findItem(R.id.nav_login) != null && nav.getMenu().findItem(R.id.nav_logout) == null);

        // With no push registration stored, the credentials are wiped all the same.
        Screens.logIn("", "");
        // KenwoodApp.logout is called directly, without MainActivity.
        KenwoodApp.getInstance().logout();
        assertEquals("", PersistentPreferences.getPreference("authToken") + PersistentPreferences.getPreference("auth_email"));
    }

    /**
     * Fills the five text fields only; each test sets the switches it needs.
     */
    private static void fill(Activity a, String password, String repeat) {
        ((EditText) a.findViewById(R.id.register_name)).setText("Anna");
        ((EditText) a.findViewById(R.id.register_surname)).setText("Verdi");
        ((EditText) a.findViewById(R.id.register_email)).setText("anna@example.it");
        ((EditText) a.findViewById(R.id.register_password)).setText(password);
        ((EditText) a.findViewById(R.id.register_password_repeat)).setText(repeat);
    }

    private static void next(RecyclerView list) throws InterruptedException {
        // Scrolls so the footer row gets laid out, because findViewByPosition only finds views on
        // screen.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The footer's Next button sends the step's PUT, which runServices then serves.
        list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1)
                .findViewById(R.id.footer_products_next).performClick();
        TestApi.runServices();
    }

    /** A multipart PUT carrying the given fields (name, value, name, value...). */
    static void assertPut(RecordedRequest request, String... fields) {
        // Reading the body consumes it, so it is read once here and reused for every field.
        String body = request.getBody().readUtf8();
        assertEquals("PUT", request.getMethod());
        // Each field must appear as a whole multipart part: its name, a text/plain header, a blank
        // line, the value and a CRLF. So expecting "4" fails if "45" was sent.
        for (int i = 0; i < fields.length; i += 2)
            assertTrue(body, body.contains("name=\"" + fields[i] + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + fields[i + 1] + "\r\n"));
    }
}
