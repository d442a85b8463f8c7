package probe;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenAllProbe {
    static void collect(android.view.View v, java.util.List<String> out) {
        if (v.getVisibility() != android.view.View.VISIBLE) return;
        if (v instanceof android.widget.TextView) { String t = ((android.widget.TextView) v).getText().toString(); if (t.matches("[a-z]+[A-Z_][A-Za-z0-9_]*|[A-Z][a-z]+ [a-z]+ [a-z]+( [a-z0-9]+)*")) out.add(t); }
        if (v instanceof android.widget.ListView) { android.widget.ListAdapter ad = ((android.widget.ListView) v).getAdapter(); if (ad != null) for (int i = 0; i < ad.getCount(); i++) { Object o = ad.getItem(i); if (o instanceof String && ((String) o).matches("[a-z]+[A-Z_][A-Za-z0-9_]*")) out.add("row " + o); } }
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }
    @Test
    public void probe() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
        for (ActivityInfo a : info.activities) {
            try {
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(a.name);
                Activity act = Robolectric.buildActivity(c, new Intent(app, c)).setup().get();
                java.util.List<String> out = new java.util.ArrayList<>(); collect(act.getWindow().getDecorView(), out);
                for (String t : out) System.out.println("TEXT " + c.getSimpleName() + " | " + t);
            } catch (Throwable t) {
                Throwable r = t; while (r.getCause() != null) r = r.getCause();
                StackTraceElement at = null;
                for (StackTraceElement s : r.getStackTrace()) if (!s.getClassName().startsWith("android") && !s.getClassName().startsWith("org.robolectric") && !s.getClassName().startsWith("java")) { at = s; break; }
                System.out.println("OPEN FAIL " + a.name + " : " + r + " @ " + at);
            }
        }
    }
}
