/*
 * Shows a camera barcode scan and then goes back to ActivityToolsMenu, carrying along the two
 * purchase lists it was started with. onCreate reads the lists, builds the return intent and asks
 * for camera permission. The same request runs again on each tap of the scan button. On API 23 and
 * above, a granted permission starts the scan through onRequestPermissionsResult. The scan result
 * comes back in onActivityResult. Each way out goes through returnWithPurchases, so the lists are
 * handed on and this activity finishes.
 */
package talvorix.editors.shared.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.logging.ErrorLogger;

import java.util.ArrayList;

import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

import app.scan.ScanIntegrator;
import app.scan.ScanResult;

public class ActivityBarcodeScanner extends Activity {

	/**
	 * Built in onCreate and reused by every return path, so it always points at the tools menu.
	 */
	private Intent toolsMenuIntent;
	private LinearLayout scanButton;
	/**
	 * Read from the starting intent by loadPurchases and passed on unchanged. Either list is null
	 * if that extra was missing.
	 */
	private ArrayList<String> inappPurchases;
	private ArrayList<String> subsPurchases;
	private ErrorLogger logger;

	/**
	 * Uses the same extra keys that loadPurchases reads, so the next activity gets exactly what
	 * this one was given. finish() keeps this scanner off the back stack.
	 */
	private void returnWithPurchases(Intent anIntent) {

		anIntent.putExtra("passPurchasesInapp", this.inappPurchases);
		anIntent.putExtra("passPurchasesSubs", this.subsPurchases);
		startActivity(anIntent);
		this.finish();
	}

	@SuppressWarnings("unchecked")
	private void loadPurchases() {

		inappPurchases = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
		subsPurchases = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
	}

	private void requestCameraPermission() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Request code 1 must match the case in onRequestPermissionsResult. Below API 23 no
			// request is made, and the scan starts at once.
			requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
		} else new ScanIntegrator(this).startScan();
	}

	public void goBackToTools() {

		returnWithPurchases(toolsMenuIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// When parseResult gives a result with a format name, the contents and the format show as
		// two long toasts. In every case the activity then returns to the tools menu, so a
		// cancelled or empty scan also leaves.
		ScanResult scanningResult = ScanIntegrator.parseResult(requestCode, resultCode, intent);

		if (scanningResult != null) {
			String scanFormat = scanningResult.getFormatName();
			String scanContent = scanningResult.getContents();

			if (scanFormat != null) {
				Toast.makeText(getApplicationContext(), scanContent, Toast.LENGTH_LONG).show();
				Toast.makeText(getApplicationContext(), scanFormat, Toast.LENGTH_LONG).show();
			}
		}

		returnWithPurchases(toolsMenuIntent);
	}

	@Override
	public void onBackPressed() {

		goBackToTools();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.logger = new ErrorLogger(getApplicationContext());
		setContentView(LayoutIds.activity_barcode_scanner);

		// Must run before requestCameraPermission. On API below 23 the scan starts at once, and
		// its result path already needs the lists and the return intent.
		loadPurchases();
		toolsMenuIntent = new Intent(this, ActivityToolsMenu.class);

		requestCameraPermission();

		scanButton = (LinearLayout) findViewById(IdRes.scan_button);
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				requestCameraPermission();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(MenuRes.barcode_scanner, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// A denied permission, or an empty grantResults array from an interrupted request, returns
		// straight to the tools menu.
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// camera granted: start scanning
					try {
						ScanIntegrator scanIntegrator = new ScanIntegrator(this);
						scanIntegrator.startScan();
					} catch (NoSuchMethodError e) {
						logger.logError(getClass().getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
						Toast.makeText(getApplicationContext(), getString(StringIds.scanner_not_available), Toast.LENGTH_LONG).show();
					}
				} else {
					returnWithPurchases(toolsMenuIntent);
				}
				break;
			}
		}
	}
}
