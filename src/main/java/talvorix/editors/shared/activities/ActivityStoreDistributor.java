package talvorix.editors.shared.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import res.IdRes;
import res.LayoutIds;
import res.StringIds;

/**
 * Distributor offer: the terms for selling the app's licences. Back returns to the subscriptions store.
 */
public class ActivityStoreDistributor extends androidx.appcompat.app.AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_store_info);
		((TextView) findViewById(IdRes.storeInfoText)).setText(getString(StringIds.store_distributor_text));
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, ActivityStoreSubscriptions.class);
		intent.putExtra("passPurchasesInapp", getIntent().getSerializableExtra("passPurchasesInapp"));
		intent.putExtra("passPurchasesSubs", getIntent().getSerializableExtra("passPurchasesSubs"));
		startActivity(intent);
		finish();
	}
}
