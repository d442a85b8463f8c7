package talvorix.editors.shared.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import app.colors.DataUploader;
import app.logging.AccountStore;
import app.printer2.PrinterSettings;
import res.IdRes;
import res.LayoutIds;
import res.StringIds;
import support.SupportDetails;

/**
 * Support form: the reason, its details, the printer and a label are picked in the selector
 * screens, which hand the form back in the "passingSupport" extra; Send posts it as feedback.
 */
public class ActivitySupport extends androidx.appcompat.app.AppCompatActivity {

	private SupportDetails supportData;
	private ArrayList<String> purchasesInapp;
	private ArrayList<String> purchasesSubs;
	private EditText messageInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_support);
		supportData = (SupportDetails) getIntent().getSerializableExtra("passingSupport");
		if (supportData == null) {
			supportData = new SupportDetails();
		}
		purchasesInapp = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
		purchasesSubs = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");

		bindRow(IdRes.supportReasonText, supportData.getReason(), "supportReason");
		bindRow(IdRes.supportDetailsText, supportData.getDetails(), detailsKey());
		bindRow(IdRes.supportCompanyText, supportData.getPrinterCompany(), "supportPrinterCompany");
		bindRow(IdRes.supportModelText, supportData.getPrinterModel(), "supportPrinterModel");
		bindRow(IdRes.supportLabelText, supportData.getSelectedLabel(), "supportLabels");
		messageInput = (EditText) findViewById(IdRes.supportMessage);
		((Button) findViewById(IdRes.supportSendButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	// The details offered depend on the reason chosen
	private String detailsKey() {
		String reason = supportData.getReason();
		if (getString(StringIds.support_reason_malfunction).equals(reason)) {
			return "supportDetailsMalfunction";
		} else if (getString(StringIds.support_reason_edition).equals(reason)) {
			return "supportDetailsEdition";
		} else if (getString(StringIds.support_reason_purchases).equals(reason)) {
			return "supportDetailsPurchases";
		}
		return "supportDetailsConfiguration";
	}

	private void bindRow(int viewId, String value, final String key) {
		TextView row = (TextView) findViewById(viewId);
		if (value != null) {
			row.setText(value);
		}
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent picker = new Intent(ActivitySupport.this,
						key.equals("supportLabels") ? ActivitySelectorFiles.class : ActivitySelectorOptions.class);
				picker.putExtra("passingKey", key);
				if (key.equals("supportLabels")) picker.putExtra("passingTitle", getString(StringIds.support_label));
				if (key.equals("supportPrinterModel")) {
					// The model list is the one of the company chosen, read from the printer's model field
					PrinterSettings printer = new PrinterSettings();
					printer.setModel(supportData.getPrinterCompany());
					picker.putExtra("passingPrinter", printer);
				}
				launchWithExtras(picker);
			}
		});
	}

	private void send() {
		AccountStore account = new AccountStore(getApplicationContext());
		String message = getString(StringIds.support_reason) + " " + supportData.getReason() + "\r\n"
				+ getString(StringIds.support_details) + " " + supportData.getDetails() + "\r\n"
				+ getString(StringIds.support_printer) + " " + supportData.getPrinterCompany() + " " + supportData.getPrinterModel() + "\r\n"
				+ getString(StringIds.support_label) + " " + supportData.getSelectedLabel() + "\r\n"
				+ messageInput.getText().toString();
		new DataUploader(getApplicationContext(), account.getAccountName(), account.getAccountEmail(), message, true).send();
	}

	private void launchWithExtras(Intent intent) {
		intent.putExtra("passingSupport", supportData);
		intent.putExtra("passPurchasesInapp", purchasesInapp);
		intent.putExtra("passPurchasesSubs", purchasesSubs);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		launchWithExtras(new Intent(this, ActivitySupportMenu.class));
	}
}
