package talvorix.editors.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talvorix.editors.shared.activities.ScreenTests.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import app.logging.AccountStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import res.R;
import stubs.http.WebServicesServer;

/** The account screens against the web services stand-in, at the address the URL resources name. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private WebServicesServer server;

    @Before
    public void setUp() throws Exception {
        termsAccepted(device()); // the first start seeds the settings rows that saveAccount updates
        server = startWebServices(app.getString(R.string.url_login));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String login(String user, String password) throws Exception {
        return post(app.getString(R.string.url_login), "user=" + user + "&password=" + password);
    }

    private void registered(String email) throws Exception {
        post(app.getString(R.string.url_register), "action=register&user=ann&email=" + email + "&password=secret123");
    }

    /** Fills the register form and submits it. */
    private static ActivityAccReg register(String name, String email, String password, String confirm) {
        ActivityAccReg screen = Robolectric.buildActivity(ActivityAccReg.class).setup().get();
        type(screen, R.id.reg_name, name);
        type(screen, R.id.reg_email, email);
        type(screen, R.id.reg_password, password);
        type(screen, R.id.reg_confirm, confirm);
        screen.findViewById(R.id.reg_submit).performClick();
        return screen;
    }

    /** Fills the login form and submits it. */
    private static ActivityAccLg signIn(String user, String password) {
        ActivityAccLg screen = Robolectric.buildActivity(ActivityAccLg.class).setup().get();
        type(screen, R.id.acc_user_name, user);
        type(screen, R.id.acc_user_password, password);
        screen.findViewById(R.id.acc_button_reg).performClick();
        return screen;
    }

    @Test(timeout = 20000)
    public void registerPostsTheFormSavesTheAccountAndGoesHome() throws Exception {
        ActivityAccReg screen = register("ann", "ann@example.com", "secret123", "secret123");
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals("status=OK;user=ann;", login("ann@example.com", "secret123").trim());
        AccountStore account = new AccountStore(app);
        assertEquals("ann", account.getAccountName());
        assertEquals("ann@example.com", account.getAccountEmail());
        assertEquals("secret123", account.getAccountPassword());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.msg_welcome) + " ann"));
        assertEquals(new navigation.IntentFactory(app).getHomeIntent().getComponent(), shadowOf(screen).getNextStartedActivity().getComponent());
    }

    @Test(timeout = 20000)
    public void registerRefusesAnInvalidFormAndATakenName() throws Exception {
        registered("a@example.com");
        ActivityAccReg screen = register("an", "bob@example.com", "secret123", "secret123");
        assertEquals(app.getString(R.string.msg_name_too_short), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.reg_name, "ann");
        type(screen, R.id.reg_confirm, "secret124");
        screen.findViewById(R.id.reg_submit).performClick();
        assertEquals(app.getString(R.string.msg_password_mismatch), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.reg_confirm, "secret123");
        screen.findViewById(R.id.reg_submit).performClick();
        waitFor(() -> app.getString(R.string.msg_register_refused).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(new AccountStore(app).getDisplayName(), app.getString(R.string.defaultAccountName));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test(timeout = 20000)
    public void loginWithTheEmailSavesTheAccountsNameAndEmailSoTheProfileLoads() throws Exception {
        registered("ann@example.com");
        ActivityAccLg screen = signIn("ann@example.com", "secret123");
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        AccountStore account = new AccountStore(app);
        assertEquals("ann", account.getDisplayName());
        assertEquals("ann@example.com", account.getAccountEmail());
        assertEquals("secret123", account.getAccountPassword());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.msg_login_success) + " ann\r\n"));
        assertEquals(ActivityAccSel.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        post(app.getString(R.string.request_url_set), "username=ann&password=secret123&city=Porto");
        EditText city = Robolectric.buildActivity(ActivityAccProfile.class).setup().get().findViewById(R.id.accProfCity);
        waitFor(() -> "Porto".equals(city.getText().toString()));
    }

    @Test(timeout = 20000)
    public void loginWithAWrongPasswordSavesNothing() throws Exception {
        registered("ann@example.com");
        ActivityAccLg screen = signIn("ann@example.com", "wrong1234");
        waitFor(() -> app.getString(R.string.msg_login_rejected).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(app.getString(R.string.defaultAccountName), new AccountStore(app).getDisplayName());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void accountHubOpensItsScreensAndLogsOut() {
        ActivityAccSel hub = Robolectric.buildActivity(ActivityAccSel.class).setup().get();
        hub.findViewById(R.id.sel_profile).performClick();
        assertEquals(app.getString(R.string.msg_no_account), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(hub).getNextStartedActivity());
        hub.findViewById(R.id.sel_login).performClick();
        assertEquals(ActivityAccLg.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub = Robolectric.buildActivity(ActivityAccSel.class).setup().get();
        hub.findViewById(R.id.sel_register).performClick();
        assertEquals(ActivityAccReg.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        new AccountStore(app).saveAccount("ann", "ann@example.com", "secret123");
        hub = Robolectric.buildActivity(ActivityAccSel.class).setup().get();
        hub.findViewById(R.id.sel_profile).performClick();
        assertEquals(ActivityAccProfile.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub = Robolectric.buildActivity(ActivityAccSel.class).setup().get();
        hub.findViewById(R.id.sel_logout).performClick();
        assertEquals(app.getString(R.string.defaultAccountName), new AccountStore(app).getDisplayName());
        assertEquals(app.getString(R.string.msg_logged_out), ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(hub).getNextStartedActivity();
        assertNotNull(home);
    }

    @Test(timeout = 20000)
    public void profileLoadsFromTheServerAndSavesTheEditedFields() throws Exception {
        registered("ann@example.com");
        post(app.getString(R.string.request_url_set), "username=ann&password=secret123&firstName=Ann&city=Porto");
        new AccountStore(app).saveAccount("ann", "ann@example.com", "secret123");

        ActivityAccProfile screen = Robolectric.buildActivity(ActivityAccProfile.class).setup().get();
        EditText city = screen.findViewById(R.id.accProfCity);
        waitFor(() -> "Porto".equals(city.getText().toString()));
        assertEquals("Ann", ((EditText) screen.findViewById(R.id.accProfFirstName)).getText().toString());

        city.setText("Lisbon");
        screen.findViewById(R.id.buttonAccProf).performClick();
        waitFor(() -> app.getString(R.string.error_profile_update).equals(ShadowToast.getTextOfLatestToast()));
        String profile = post(app.getString(R.string.request_url_get), "username=ann&password=secret123");
        assertTrue(profile, profile.contains("\"city\":\"Lisbon\"") && profile.contains("\"firstName\":\"Ann\""));
    }
}
