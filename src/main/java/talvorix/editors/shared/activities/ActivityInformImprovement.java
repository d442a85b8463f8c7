package talvorix.editors.shared.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;

import app.colors.DataUploader;
import app.logging.AccountStore;
import res.IdRes;
import res.LayoutIds;

/**
 * Improvement form: the suggestion typed in is posted as feedback with the account's name and
 * e-mail.
 */
public class ActivityInformImprovement extends androidx.appcompat.app.AppCompatActivity {

	private ArrayList<String> purchasesInapp;
	private ArrayList<String> purchasesSubs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_inform_improvement);
		purchasesInapp = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
		purchasesSubs = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
		final EditText messageInput = (EditText) findViewById(IdRes.improvementMessage);
		((Button) findViewById(IdRes.improvementSendButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountStore account = new AccountStore(getApplicationContext());
				new DataUploader(getApplicationContext(), account.getAccountName(), account.getAccountEmail(),
						messageInput.getText().toString(), true).send();
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, ActivitySupportMenu.class);
		intent.putExtra("passPurchasesInapp", purchasesInapp);
		intent.putExtra("passPurchasesSubs", purchasesSubs);
		startActivity(intent);
		finish();
	}
}
