package app.colors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.net.URI;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.store.SettingsManager;
import res.R;
import stubs.http.WebServicesServer;

@RunWith(RobolectricTestRunner.class)
public class WebReportsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private WebServicesServer server;

    @Before
    public void startServer() throws Exception {
        server = new WebServicesServer(URI.create(app.getString(R.string.report_url)).getPort());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The uploads run on background tasks and report back on the main thread. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void reportValuesBecomeTheAdSettings() throws InterruptedException {
        int[] types = {R.string.report_type_one, R.string.report_type_two, R.string.report_type_three};
        String[] values = {"facebook", "google", "mopub"};
        SettingsManager settings = new SettingsManager(app);
        for (int i = 0; i < types.length; i++) {
            server.putReport(app.getString(types[i]), values[i]);
            settings.getSetting(app.getString(types[i])); // read at start by the ad launcher, so the key exists
        }

        new ReportSender(app).sendReports();
        waitFor(() -> "mopub".equals(settings.getSetting(app.getString(R.string.secondaryAdNetworkKey))));

        assertEquals("facebook", settings.getSetting(app.getString(R.string.adProviderSetting)));
        assertEquals("google", settings.getSetting(app.getString(R.string.primaryAdNetworkKey)));
        assertEquals("mopub", settings.getSetting(app.getString(R.string.secondaryAdNetworkKey)));
    }

    @Test
    public void feedbackReachesTheServer() throws InterruptedException {
        new DataUploader(app, "Ann", "ann@example.com", "Hello", true).send();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        Map<String, String> form = server.getFeedback().get(0);
        assertEquals("Ann", form.get("name"));
        assertEquals("Hello", form.get("message"));
        assertEquals(app.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
    }
}
