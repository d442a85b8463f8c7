/*
 * Lets the user edit a named list of text lines. The list is loaded through LabelManager under
 * "LIST" and the key from the launching intent, then shown in a ListView. The user can add items
 * through a dialog, delete the last tapped row, rename the title, and save the items joined with
 * CRLF. onCreate must call readExtras before it builds FeatureEntitlements and calls initViews,
 * because both read the fields readExtras fills. Every outgoing navigation goes through
 * launchWithExtras, so the key, grid flag, change flag and purchase lists travel on to the next
 * screen. Saving is gated by purchasesHelper.getDatabase(); when that is false, an upgrade dialog
 * offers the subscriptions screen instead.
 */
package talvorix.editors.shared.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.billing.FeatureEntitlements;
import app.label.LabelManager;
import app.logging.ErrorLogger;
import navigation.IntentFactory;
import app.update.BitmapCache;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

import java.util.ArrayList;
import java.util.List;

public class ActivityVariableList extends androidx.appcompat.app.AppCompatActivity
{
	private ImageView logoView;

	private LinearLayout titleLayout;

	private Button addItemButton, deleteItemButton, saveButton;

	private TextView titleView;

	private ListView itemListView;


	private Intent listEditorMenuIntent, homeIntent, toolsMenuIntent, configMenuIntent, selectorLabelIntent, purchaseIntent, storeSubscriptionsIntent;

	/**
	 * In-memory copy of the list being edited and the backing data for the adapter built in
	 * refreshList. It is replaced wholesale when a key is loaded in initViews.
	 */
	private List<String> items = new ArrayList<String>();

	// 9999 means no item is selected
	private int selectedPosition = 9999;

	/**
	 * Read from the incoming intent and forwarded unchanged on every launch.
	 */
	private boolean passGrid = false;

	/**
	 * Name of the list to load. When it is null or empty, nothing is loaded and the title keeps
	 * its layout text.
	 */
	private String passingKey;

	/**
	 * Set in initViews and appended after every item when saving, including after the last item.
	 */
	private String lineSeparator;

	/**
	 * Becomes true only if the incoming intent says so, and is forwarded as is on every launch.
	 */
	private boolean changesHappened = false;

	private AdLauncher adsManager;

	private ErrorLogger errorLogger;

	private FeatureEntitlements purchasesHelper;

	/**
	 * Taken from the intent and null if the extra is absent. Both lists feed FeatureEntitlements
	 * and are forwarded on every launch.
	 */
	private ArrayList<String>passPurchasesSubs, passPurchasesInapp;

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(LayoutIds.activityVariableList);

		errorLogger = new ErrorLogger(getApplicationContext());
		// Must run before FeatureEntitlements is built and before initViews, since both use the
		// fields it sets.
		readExtras();
		this.purchasesHelper = new FeatureEntitlements(getApplicationContext(), passPurchasesSubs, passPurchasesInapp);

		setupActionBar();
		initViews();
		setupListeners();
		loadLogo();

		AdBannerView bannerView = new AdBannerView(getApplicationContext());
		bannerView.addBanner((LinearLayout)findViewById(IdRes.bannerLayout), null);
		// adsManager is created last, but the listeners only fire after onCreate returns, so
		// launchWithExtras always finds it set.
		adsManager = new AdLauncher(this, getApplicationContext());
		adsManager.showAds();

	}

	@SuppressLint("InflateParams") 
	private void setupActionBar()
	{
		// Assumes the activity theme supplies an action bar; otherwise the calls below would fail.
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(LayoutIds.actionBarCustom, null);
		actionBar.setCustomView(customView);
		// The title and logo views live in the custom view, so they can be found through the
		// activity only after setCustomView.
		final TextView titrolbar = (TextView) findViewById(IdRes.actionBarTitle);
		titrolbar.setText(getString(StringIds.titleVariableList));
		logoView = (ImageView) findViewById(IdRes.actionBarLogo);
		// Default logo; loadLogo may later replace it with a cached bitmap.
		int iconRes = new IntentFactory(getApplicationContext()).getLogoResource();
		logoView.setImageResource(iconRes);

		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));

		Drawable upArrow = getResources().getDrawable(Drawables.upArrow);
		// MULTIPLY tints the up arrow drawable with the icon colour.
		upArrow.setColorFilter(getResources().getColor(ColorRes.actionBarIcon), PorterDuff.Mode.MULTIPLY);

		actionBar.setHomeAsUpIndicator(upArrow);
	}

	private void initViews(){
		// Each Intent is built once and reused, so repeated launches overwrite the same extras on
		// the same objects.
		listEditorMenuIntent = new Intent(this, ActivityListEditorMenu.class);
		homeIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
		toolsMenuIntent = new Intent(this, ActivityToolsMenu.class);
		configMenuIntent = new Intent(this, ActivityConfigMenu.class);
		selectorLabelIntent = new Intent(this, ActivitySelectorLabelAction.class);
		purchaseIntent = new IntentFactory(getApplicationContext()).getPurchaseIntent();
		storeSubscriptionsIntent = new Intent(this, ActivityStoreSubscriptions.class);


		addItemButton = (Button)findViewById(IdRes.addItemButton);
		deleteItemButton = (Button)findViewById(IdRes.deleteItemButton);
		saveButton = (Button)findViewById(IdRes.saveButton);
		titleView = (TextView)findViewById(IdRes.titleText);
		titleLayout = (LinearLayout)findViewById(IdRes.titleLayout);
		itemListView = (ListView)findViewById(IdRes.itemList);

		if(passingKey != null && !passingKey.equals(""))
		{

			titleView.setText(passingKey);
			// The lines read from storage replace the empty starting list.
			items = new LabelManager(this.getApplicationContext(), "LIST", passingKey, null, null).readLines();
			refreshList();
		}
		lineSeparator = "\r\n";
	}

	private void setupListeners()
	{
		// A tap only records the index for the delete button; this code adds no highlight.
		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				selectedPosition = position;
			}
		});

		deleteItemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                AlertDialog.Builder alertValues = new AlertDialog.Builder(ActivityVariableList.this);
				alertValues.setTitle(StringIds.confirmDeleteItem);

				alertValues.setPositiveButton(StringIds.accept, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Real indexes are always below the 9999 sentinel. Resetting after removal
						// means a second delete without a new tap shows the toast. Example:
						// [a,b,c] with row 1 tapped becomes [a,c], and selectedPosition returns to
						// 9999.
						if(selectedPosition < 9998){
							items.remove(selectedPosition);
							refreshList();
							selectedPosition = 9999;
						}
						else{
							Toast.makeText(getApplicationContext(), getString(StringIds.noItemSelected), Toast.LENGTH_LONG).show();
						}
					}
				});

				alertValues.setNegativeButton(StringIds.decline, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
						dialog.cancel();
					}
				});
				alertValues.show();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// When this is false the list is not saved and the upgrade dialog is shown
				// instead.
				if(purchasesHelper.getDatabase())
				{
					// A title still equal to the placeholder string is rejected as an invalid
					// name.
					if((titleView.getText().toString() != null) && (!titleView.getText().toString().equals(getString(StringIds.placeholderText))))
					{
						String saveValue = "";
						// Each item is followed by the separator, so [x,y] becomes "x\r\ny\r\n"
						// and an empty list becomes "".
						for (int i = 0; i < items.size(); i++)
						{
							saveValue = saveValue + items.get(i) + lineSeparator;
						}
						// Stored under the displayed title, which may have been renamed, and then
						// the user is returned to the list editor menu.
						new LabelManager(getApplicationContext(), "LIST", titleView.getText().toString(), saveValue, null).saveContent(null, false);
						launchWithExtras(listEditorMenuIntent);
					}
					else
					{
						Toast.makeText(getApplicationContext(), getString(StringIds.invalidName), Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					AlertDialog.Builder alertUpgrade = new AlertDialog.Builder(ActivityVariableList.this);
					alertUpgrade.setTitle(StringIds.upgradeRequired);

					alertUpgrade.setPositiveButton(StringIds.accept, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Accepting the upgrade opens the subscriptions screen with the usual
							// extras.
							launchWithExtras(storeSubscriptionsIntent);
						}
					});

					alertUpgrade.setNegativeButton(StringIds.decline, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Canceled.
							dialog.cancel();
						}
					});
					alertUpgrade.show();
				}

			}
		});

		// Renaming only changes the displayed title; nothing is stored until Save.
		titleLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(ActivityVariableList.this);
				final EditText e = new EditText(ActivityVariableList.this);
				alert.setTitle(StringIds.editTitle);
				e.setInputType(InputType.TYPE_CLASS_TEXT);
				alert.setView(e);

				alert.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Empty input shows a toast and leaves the title as it was.
						if(!e.getText().toString().equals("")){
							titleView.setText(e.getText().toString());
						}
						else {
							Toast.makeText(getApplicationContext(), getString(StringIds.invalidName), Toast.LENGTH_LONG).show();
						}
					}
				});

				alert.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
						dialog.cancel();
					}
				});
				alert.show();
			}
		});

		addItemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				AlertDialog.Builder alert = new AlertDialog.Builder(ActivityVariableList.this);
				final EditText e = new EditText(ActivityVariableList.this);
				alert.setTitle(StringIds.addItem);
				e.setInputType(InputType.TYPE_CLASS_TEXT);
				alert.setView(e);

				alert.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Empty input shows a toast, input equal to the placeholder is silently
						// ignored, and anything else is appended to the end of the list.
						if(!e.getText().toString().equals(""))
						{
							if((e.getText().toString() != null) && (!e.getText().toString().equals(getString(StringIds.placeholderText))))
							{
								items.add(e.getText().toString());
								refreshList();
							}
						}
						else
						{
							Toast.makeText(getApplicationContext(), getString(StringIds.emptyValue), Toast.LENGTH_LONG).show();
						}
					}
				});

				alert.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
						dialog.cancel();
					}
				});
				alert.show();
			}
		});
	}

	private void readExtras()
	{
		// Uses the current value as the default, so the flag can only be switched on here, never
		// cleared.
		if(getIntent().getBooleanExtra("changesHappened", changesHappened))
		{
			changesHappened = true;
		}
		passingKey = getIntent().getStringExtra("passingKey");
		passGrid = getIntent().getBooleanExtra("passGrid", false);
		// Unchecked casts; each cast yields null when the extra is missing.
		passPurchasesInapp = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
		passPurchasesSubs = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
	}

	private void refreshList()
	{
		// A new adapter is built over the same list on every change, so the view always reflects
		// items.
		ArrayAdapter ad = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,items);
		itemListView.setAdapter(ad);
	}
	
	private void loadLogo() {
		try {
			BitmapCache cache = new BitmapCache(getApplicationContext());

			// A cached secondary bitmap replaces the logo only when the status check passes and
			// the file exists. Otherwise the secondary entry is reset.
			if (cache.checkStatus()) {
				if (cache.hasSecondaryFile()) {
					try {
						Bitmap b1 = cache.loadSecondaryBitmap();
						if (b1 != null) {
							logoView.setImageBitmap(b1);
						}
					} catch (Exception fe) {
						// A failed bitmap load is only printed, so the default logo stays in
						// place.
						fe.printStackTrace();
					}
				} else {
					cache.resetSecondary();

				}
			}
		}catch(Exception e)
		{
			// The anonymous class's enclosing method resolves to loadLogo, which is the method
			// name that gets logged.
			new ErrorLogger(getApplicationContext()).logError(getClass().getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());

			e.printStackTrace();
		}
	}

	public void navigateBack(){
		launchWithExtras(listEditorMenuIntent);
	}

	/**
	 * Adds the shared extras plus a fixed "SOURCES" container to whichever Intent is passed in.
	 * Every launch is routed through AdLauncher.
	 */
	private void launchWithExtras(Intent theIntent){
		theIntent.putExtra("changesHappened", changesHappened);
		theIntent.putExtra("passingKey", passingKey);
		theIntent.putExtra("passingContainer", "SOURCES");
		theIntent.putExtra("passGrid", passGrid);
		theIntent.putExtra("passPurchasesInapp", passPurchasesInapp);
		theIntent.putExtra("passPurchasesSubs", passPurchasesSubs);
		adsManager.launchIntent(theIntent);

	}

	@Override
	public void onBackPressed(){
		navigateBack();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuRes.mainMenu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();


		Intent theIntent;

		if (id == IdRes.menuHome) {
			theIntent = homeIntent;
			launchWithExtras(theIntent);
			return true;
		}
		else if (id == IdRes.menuSelectorLabel) {
			theIntent = selectorLabelIntent;
			launchWithExtras(theIntent);
			return true;
		}
		else if (id == IdRes.menuTools) {
			theIntent = toolsMenuIntent;
			launchWithExtras(theIntent);
			return true;
		}
		else if (id == IdRes.menuPurchase) {
			theIntent = purchaseIntent;
			launchWithExtras(theIntent);
			return true;
		}
		else if (id == IdRes.menuConfig) {
			theIntent = configMenuIntent;
			launchWithExtras(theIntent);
			return true;
		}
		else if (id == IdRes.menuExit) {
			// Exit finishes only this activity.
			finish();
			return true;
		}
		else if (id == android.R.id.home) {
			navigateBack();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		try {
			// A failure in destroyAds is logged so that super.onDestroy still runs.
			adsManager.destroyAds();
		} catch (Exception er) {
			errorLogger.logError(getClass().getSimpleName(), getString(StringIds.destroyMethodName), er.getMessage());
		}
		super.onDestroy();
	}

}
