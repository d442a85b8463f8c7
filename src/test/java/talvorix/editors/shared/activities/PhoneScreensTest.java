package talvorix.editors.shared.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talvorix.editors.shared.activities.ScreenTests.device;
import static talvorix.editors.shared.activities.ScreenTests.parcelled;
import static talvorix.editors.shared.activities.ScreenTests.startWebServices;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.http.WebServicesServer;

/**
 * On a phone of 360 by 740 dp, the walk from the launcher by touch, up to three touches
 * deep: every control and text that a screen or dialog shows has room, lies on the screen (scrolled
 * to, where it scrolls) and takes the touch aimed at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-port-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneScreensTest {

    private static final int TOUCHES = 3;

    private final Application app = device();
    private final Set<String> seen = new HashSet<>();
    private final Set<String> faults = new LinkedHashSet<>();
    /** The screen that the last replay built. */
    private Activity screen;

    @Test(timeout = 600000)
    public void everyControlWithinThreeTouchesOfTheStartHasRoomAndTakesItsTouch() throws Exception {
        WebServicesServer web = startWebServices(app.getString(res.R.string.url_login));
        try {
            // the first start asks for the terms: they are checked and accepted by touch
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, LabelsActivityMain.class.getName());
            View terms = replay(launcher, List.of());
            check(terms, "terms");
            touch(terms.findViewById(res.R.id.accept_button));
            for (String home : new String[] {LabelsActivityMain.class.getName(), app.design.labels.MainActivity.class.getName()}) {
                walk(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, home), new ArrayList<>(), 0);
            }
        } finally {
            web.stop();
        }
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    /** Opens the screen, replays the touches made on it, checks what shows, then tries each control it offers. */
    private void walk(Intent intent, List<String> touches, int depth) {
        View window = replay(intent, touches);
        if (window == null) {
            return;
        }
        String where = intent.getComponent().getShortClassName() + touches;
        check(window, where);
        List<String> targets = targets(window);
        if (depth == TOUCHES || !seen.add(intent.getComponent().getClassName() + " " + targets)) {
            return;
        }
        for (String target : targets) {
            List<String> next = new ArrayList<>(touches);
            next.add(target);
            View after = replay(intent, next);
            Intent started = shadowOf(screen).getNextStartedActivity();
            if (started != null && started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                walk(started, new ArrayList<>(), depth + 1);
            } else if (after != null && started == null) {
                walk(intent, next, depth + 1);
            }
        }
    }

    /** The screen built afresh with the touches made on it: the window on top (a dialog or the screen). */
    private View replay(Intent intent, List<String> touches) {
        try {
            Dialog before = ShadowDialog.getLatestDialog();
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), parcelled(intent)).setup().get();
            settle();
            for (String touch : touches) {
                View top = top(screen, before);
                View target = find(top, touch);
                if (target == null) {
                    return null;
                }
                while (shadowOf(screen).getNextStartedActivity() != null) {
                    // only what the last touch starts is followed
                }
                touch(target);
            }
            return top(screen, before);
        } catch (ReflectiveOperationException | RuntimeException e) {
            faults.add(intent.getComponent().getShortClassName() + touches + ": " + e);
            return null;
        }
    }

    private static View top(Activity screen, Dialog before) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog != before && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The controls of the window: views that handle a click, and each row shown by a list that handles one. */
    private static List<String> targets(View view) {
        List<String> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getOnItemClickListener() != null) {
            for (int i = 0; i < ((AdapterView<?>) view).getChildCount(); i++) {
                found.add(name(view) + "#" + (((AdapterView<?>) view).getFirstVisiblePosition() + i));
            }
            return found;
        }
        if (view.hasOnClickListeners() && view.getId() > 0) {
            found.add(name(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(targets(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    private static View find(View window, String touch) {
        String[] parts = touch.split("#");
        boolean framework = parts[0].startsWith("android:");
        View view = window.findViewById(window.getResources().getIdentifier(parts[0].replace("android:", ""), "id", framework ? "android" : window.getContext().getPackageName()));
        if (view == null || parts.length == 1) {
            return view;
        }
        AdapterView<?> list = (AdapterView<?>) view;
        int row = Integer.parseInt(parts[1]) - list.getFirstVisiblePosition();
        return row >= 0 && row < list.getChildCount() ? list.getChildAt(row) : null;
    }

    /** Every view that shows something or takes a touch: it has room, lies on the screen and takes the touch. */
    private void check(View view, String where) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean shows = view.hasOnClickListeners() || view instanceof EditText || (view instanceof TextView && ((TextView) view).getText().length() > 0)
                || (view instanceof ImageView && ((ImageView) view).getDrawable() != null);
        if (shows) {
            String fault = reach(view);
            if (fault != null) {
                faults.add(where + " " + name(view) + " (" + view.getClass().getSimpleName() + "): " + fault);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            check(((ViewGroup) view).getChildAt(i), where);
        }
    }

    /** Why a touch at the view's middle misses it: 0 px, off the screen, or another view takes it; else null. */
    private static String reach(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return "0 px (" + view.getWidth() + "x" + view.getHeight() + ")";
        }
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        settle();
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int x = at[0] + view.getWidth() / 2, y = at[1] + view.getHeight() / 2;
        if (x < 0 || y < 0 || x >= window.getWidth() || y >= window.getHeight()) {
            return "off the screen at " + x + "," + y;
        }
        if (!view.hasOnClickListeners()) {
            return null;
        }
        View taker = taker(window, x, y);
        for (View v = taker; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == view) {
                return null;
            }
        }
        return "the touch goes to " + (taker == null ? "nothing" : name(taker) + " (" + taker.getClass().getSimpleName() + ")");
    }

    /** The view that a touch at the window point reaches: the topmost that handles touches, as the framework dispatches. */
    private static View taker(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View taker = taker(((ViewGroup) view).getChildAt(i), x, y);
            if (taker != null) {
                return taker;
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    /** A finger down and up at the view's middle. */
    private static void touch(View view) {
        if (reach(view) != null) {
            return; // the check of the window told
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private static String name(View view) {
        if (view.getId() <= 0) {
            return view.getClass().getSimpleName();
        }
        String entry = view.getResources().getResourceEntryName(view.getId());
        return "android".equals(view.getResources().getResourcePackageName(view.getId())) ? "android:" + entry : entry;
    }
}
