package talvorix.editors.shared.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import navigation.IntentFactory;
import res.IdRes;
import res.LayoutIds;
import res.StringIds;

/**
 * Store hub: subscriptions, single functions and the price requests for printers, printheads and
 * spare parts. Each row opens its screen and finishes this one.
 */
public class ActivityStoreMenu extends androidx.appcompat.app.AppCompatActivity {

	private final ArrayList<Intent> targets = new ArrayList<Intent>();
	private ArrayList<String> purchasesInapp;
	private ArrayList<String> purchasesSubs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_list);
		purchasesInapp = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
		purchasesSubs = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");

		ArrayList<String> titles = new ArrayList<String>();
		titles.add(getString(StringIds.store_menu_subscriptions));
		targets.add(new Intent(this, ActivityStoreSubscriptions.class));
		titles.add(getString(StringIds.store_menu_functions));
		targets.add(new Intent(this, ActivityStoreFunctionsInApp.class));
		titles.add(getString(StringIds.store_menu_printers));
		targets.add(new Intent(this, ActivityBuyPrinters.class));
		titles.add(getString(StringIds.store_menu_printheads));
		targets.add(new Intent(this, ActivityBuyPrintheads.class));
		titles.add(getString(StringIds.store_menu_spareparts));
		targets.add(new Intent(this, ActivityBuySpareparts.class));

		ListView listView = (ListView) findViewById(IdRes.list_view);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				launchWithExtras(targets.get(position));
			}
		});
	}

	private void launchWithExtras(Intent intent) {
		intent.putExtra("passPurchasesInapp", purchasesInapp);
		intent.putExtra("passPurchasesSubs", purchasesSubs);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		launchWithExtras(new IntentFactory(getApplicationContext()).getHomeIntent());
	}
}
