package net.galtator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class NetworkScannerTest {

    /** The scan is pointed at this machine's loopback range, never at the local network. */
    @Test
    public void scanListsTheHostsThatAnswer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        TextView status = new TextView(activity);
        ProgressBar progress = new ProgressBar(activity);
        NetworkScanner scanner = new NetworkScanner(activity, list, status, progress, activity);
        Field base = NetworkScanner.class.getDeclaredField("baseAddress");
        base.setAccessible(true);
        base.set(scanner, "127.0.0.");

        scanner.startScan();
        for (int i = 0; i < 600 && progress.getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(list.getAdapter().getCount() > 0);
        assertEquals("127.0.0.1", list.getAdapter().getItem(0));
    }

}
