package app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanIntegratorTest {

    @Test
    public void scanAsksTheScannerAppAndReadsItsAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ScanIntegrator(activity).startScan();
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", sent.intent.getAction());

        Intent answer = new Intent().putExtra("SCAN_RESULT", "4006381333931").putExtra("SCAN_RESULT_FORMAT", "EAN_13");
        ScanResult result = ScanIntegrator.parseResult(sent.requestCode, Activity.RESULT_OK, answer);
        assertEquals("4006381333931", result.getContents());
        assertEquals("EAN_13", result.getFormatName());
    }

    @Test
    public void cancelledScanHasNoCodeAndOtherRequestsAreNotScans() {
        ScanResult cancelled = ScanIntegrator.parseResult(ScanIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertNull(cancelled.getContents());
        assertNull(cancelled.getFormatName());
        assertNull(ScanIntegrator.parseResult(1, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "x")));
    }
}
