package talvorix.editors.shared.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.billing.BillingHelper;
import app.store.SettingsManager;

import com.android.vending.billing.IInAppBillingService;

import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.http.WebServicesServer;

/** What the screen tests share: the device, starting screens, dialogs, waiting and the stand-ins. */
public final class ScreenTests {

    private ScreenTests() {
    }

    /**
     * The test's device: it has an id (Robolectric's has none until one is set), and FileProvider,
     * which keeps the folders of an earlier test's app in a static cache, starts afresh, as do the
     * print screens that earlier tests left polling.
     */
    public static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        stopPrintScreens();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity screen, android.os.Bundle state) {
                if (screen instanceof ActivityPrintLabels) PRINT_SCREENS.add((ActivityPrintLabels) screen);
            }
            @Override public void onActivityStarted(Activity screen) { }
            @Override public void onActivityResumed(Activity screen) { }
            @Override public void onActivityPaused(Activity screen) { }
            @Override public void onActivityStopped(Activity screen) { }
            @Override public void onActivitySaveInstanceState(Activity screen, android.os.Bundle state) { }
            @Override public void onActivityDestroyed(Activity screen) { }
        });
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return app;
    }

    /** The print screens of earlier tests in this sandbox, whose progress timers outlive them. */
    private static final java.util.List<ActivityPrintLabels> PRINT_SCREENS = new java.util.ArrayList<>();

    /**
     * A print screen polls its progress on a timer that outlives it, and posts its hint to the main
     * looper that the next test runs: the timers stop, and what they posted is dropped.
     */
    private static void stopPrintScreens() {
        try {
            java.lang.reflect.Field timer = ActivityPrintLabels.class.getDeclaredField("timer");
            java.lang.reflect.Field handler = Activity.class.getDeclaredField("mHandler");
            timer.setAccessible(true);
            handler.setAccessible(true);
            for (ActivityPrintLabels screen : PRINT_SCREENS) {
                if (timer.get(screen) != null) ((java.util.Timer) timer.get(screen)).cancel();
            }
            Thread.sleep(50); // a poll that had begun posts its last run
            for (ActivityPrintLabels screen : PRINT_SCREENS) {
                ((android.os.Handler) handler.get(screen)).removeCallbacksAndMessages(null);
            }
            PRINT_SCREENS.clear();
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** First start as the launcher does it (the settings rows are seeded), with the terms accepted. */
    public static SettingsManager termsAccepted(Application app) {
        SettingsManager settings = new SettingsManager(app);
        settings.initialize();
        settings.acceptTerms();
        return settings;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a screen with the intent (or none) and lets its main thread work run. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        T activity = Robolectric.buildActivity(type, intent == null ? new Intent(app, type) : intent.setClass(app, type)).setup().get();
        idle();
        return activity;
    }

    /** As the system does between screens, the extras are copied through a Parcel. */
    public static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Starts the screen that the intent names, with the intent copied as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity activity = Robolectric.buildActivity(type, parcelled(intent)).setup().get();
        idle();
        return activity;
    }

    /** The next screen the activity started, after its main thread work ran. */
    public static Intent next(Activity activity) {
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Types into the latest dialog's field (when typed is given) and presses its positive button. */
    public static void answer(String typed) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (typed != null) {
            field(shadowOf(dialog).getView()).setText(typed);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The position of the item in the list. */
    public static int indexOf(ListView list, Object item) {
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i))) {
                return i;
            }
        }
        throw new AssertionError(item + " not listed");
    }

    /** Taps the list row that shows the item. */
    public static void clickRow(ListView list, Object item) {
        int at = indexOf(list, item);
        list.performItemClick(null, at, at);
        idle();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Background tasks post their results to the main thread: run it until the condition holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Hands the screens a Play billing stand-in (unpaid unless the test added a purchase). */
    public static void billing(Application app, IInAppBillingService.Stub store) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), store);
    }

    /** The purchase lists the callers pass on, as the billing stand-in reports them after the test's own purchase. */
    public static Intent paid(Application app, String type, String sku) {
        billing(app, new IInAppBillingService.Stub().addPurchase(type, sku));
        BillingHelper billing = new BillingHelper(app);
        idle();
        return new Intent().putExtra("passPurchasesInapp", billing.takeInAppItems()).putExtra("passPurchasesSubs", billing.getSubscriptionItems());
    }

    /** Starts the web services stand-in at the port the URL names (waiting while another run holds it). */
    public static WebServicesServer startWebServices(String url) throws Exception {
        int port = URI.create(url).getPort();
        for (int i = 0; ; i++) {
            try {
                WebServicesServer server = new WebServicesServer(port);
                server.start();
                return server;
            } catch (BindException e) {
                if (i == 150) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** Posts a form to the URL and returns the answer. */
    public static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Presses the designer's canvas at one point, moves to another and lifts there: the points are
     * millimetres on the label, converted as the designer converts them, plus the pixels given.
     */
    public static void drag(ActivityDocumentDesign design, String fromX, String fromY, String toX, String toY, int nudge) throws ReflectiveOperationException {
        java.lang.reflect.Field sizes = ActivityDocumentDesign.class.getDeclaredField("sizeConverter");
        sizes.setAccessible(true);
        app.label2.ImageScaler scaler = (app.label2.ImageScaler) sizes.get(design);
        View canvas = design.findViewById(res.IdRes.canvasFrame);
        int x1 = (int) scaler.scale(fromX) + nudge, y1 = (int) scaler.scale(fromY) + nudge;
        int x2 = (int) scaler.scale(toX) + nudge, y2 = (int) scaler.scale(toY) + nudge;
        design.onTouch(canvas, android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x1, y1, 0));
        design.onTouch(canvas, android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, x2, y2, 0));
        design.onTouch(canvas, android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, x2, y2, 0));
    }
}
