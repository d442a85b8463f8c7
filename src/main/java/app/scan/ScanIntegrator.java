package app.scan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import res.StringIds;

/**
 * Scans a code through an external barcode scanner app: startScan sends the scanner's SCAN
 * Intent, and parseResult reads the code and its format out of the answer.
 */
public class ScanIntegrator {

    public static final int REQUEST_CODE = 0x0000c0de;
    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    private final Activity activity;

    public ScanIntegrator(Activity activity) {
        this.activity = activity;
    }

    public void startScan() {
        Intent intent = new Intent(ACTION_SCAN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, StringIds.scanner_app_missing, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Null when the result answers another request; a result with null contents and format when
     * the scan was cancelled.
     */
    public static ScanResult parseResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) return null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return new ScanResult(intent.getStringExtra("SCAN_RESULT"), intent.getStringExtra("SCAN_RESULT_FORMAT"));
        }
        return new ScanResult(null, null);
    }
}
