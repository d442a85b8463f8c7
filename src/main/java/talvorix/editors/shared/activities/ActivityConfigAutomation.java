/*
 * Shows a settings screen for automation options. onCreate reads the launching intent's extras,
 * then builds the entitlement checker, action bar, option list, click handlers, header image and
 * ads, in that order. The list comes from four parallel lists (titles, values, icons, header
 * flags) whose indexes must stay aligned, because click handling switches on list position. Screen
 * changes started here go through launchWithExtras, which forwards the chosen action key, a caller
 * tag and the purchase lists, then finishes this activity. The storage choice is read from the
 * "systemStorage" setting and reset to internal storage when external media is unmounted,
 * permission is refused, or cloud storage is not entitled.
 */
package talvorix.editors.shared.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.listing.IconTextAdapter;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.billing.FeatureEntitlements;
import app.update.BitmapCache;
import app.logging.ErrorLogger;
import navigation.IntentFactory;
import app.store.SettingsManager;

import views.ContentView;
import dialogs.TextInputDialog;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

import java.util.ArrayList;

public class ActivityConfigAutomation extends AppCompatActivity
{
	private AdLauncher adManager;
	private ErrorLogger errorLogger;
	private ListView optionsListView;
	private ImageView logoView;

	/**
	 * Built once in initializeScreen and reused; launchWithExtras puts extras on these same
	 * objects, so an extra from an earlier launch stays on an intent until the same key is written
	 * again.
	 */
	private Intent homeIntent;
	private Intent selectorIntent;
	private Intent selectorOptionsIntent;
	private Intent optionsIntent;
	private Intent automationIntent;
	private Intent configMenuIntent;
	private Intent toolsMenuIntent;
	private Intent selectorLabelIntent;
	private Intent browseFilesIntent;
	private Intent configAutomationIntent;

	/**
	 * Parallel lists: index i of each one describes list row i, so all four need eight entries in
	 * the order the click handler's positions assume.
	 */
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<String> values = new ArrayList<String>();
	private ArrayList<Integer> icons = new ArrayList<Integer>();
	private ArrayList<Boolean> checkedStates = new ArrayList<Boolean>();

	/**
	 * Taken from the launching intent and null when those extras are absent; passed unchanged to
	 * FeatureEntitlements and to every screen launched from here.
	 */
	private ArrayList<String> passedInappPurchases;
	private ArrayList<String> passedSubsPurchases;

	/**
	 * Origin key from the launching intent, used only by goBack to choose the return screen.
	 */
	private String passedKey	;
	private FeatureEntitlements purchaseManager;
	private SettingsManager settingsStore;
	/**
	 * Copy of the "systemStorage" setting, refreshed on each populateOptions call;
	 * initializeScreen reads it only after the first populate.
	 */
	private String storageState;
	private String passedDocument;

	/**
	 * Set by the list click handler just before launching and sent as "passingKey"; menu launches
	 * send whatever value is left from an earlier row click, or null.
	 */
	private String selectedAction;

	private boolean	storageMounted = false;

	/**
	 * Adds the current action key, a caller tag naming the automation screen and both purchase
	 * lists, starts the target, then finishes so this screen does not stay on the back stack.
	 */
	private void launchWithExtras(Intent targetIntent)
	{
		targetIntent.putExtra("passingKey", selectedAction);
		targetIntent.putExtra(getString(StringIds.key_caller), getString(StringIds.key_automation));
		targetIntent.putExtra("passPurchasesInapp", passedInappPurchases);
		targetIntent.putExtra("passPurchasesSubs", passedSubsPurchases);
		startActivity(targetIntent);
		finish();
	}

	/**
	 * Returns to the automation screen when opened with the automation origin key; a null or any
	 * other key returns to the home screen.
	 */
	public void goBack()
	{
		if(passedKey != null && passedKey.equals(getString(StringIds.automationOrigin)))
			launchWithExtras(automationIntent);
		else launchWithExtras(homeIntent);
		finish();
	}

	@Override
	public void onBackPressed() { goBack(); }

	/**
	 * Order matters: readIntentExtras must run before FeatureEntitlements is built from the
	 * purchase lists, initializeScreen must run before setupListeners because populateOptions
	 * finds the list view, and setupActionBar must run before loadHeaderImage, which draws into
	 * logoView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		errorLogger = new ErrorLogger(getApplicationContext());

		setContentView(LayoutIds.activity_config_automation);

		readIntentExtras();

		purchaseManager = new FeatureEntitlements(getApplicationContext(), passedSubsPurchases, passedInappPurchases);

		setupActionBar();
		initializeScreen();
		setupListeners();
		loadHeaderImage();

		AdBannerView adBanner = new AdBannerView(getApplicationContext());
		adBanner.addBanner((LinearLayout)findViewById(IdRes.layout_ad_container), null);

		adManager = new AdLauncher(this, getApplicationContext());
		adManager.load();
	}

	private void setupActionBar()
	{
		ActionBar actionBarSupport = getSupportActionBar();

		if (actionBarSupport != null)
		{
			actionBarSupport.setDisplayHomeAsUpEnabled(true);
			actionBarSupport.setDisplayShowCustomEnabled(true);
			actionBarSupport.setDisplayShowTitleEnabled(false);			
		}

		// The custom title view is inflated and set on the action bar before the title and logo
		// are looked up, so findViewById can find them in the window.
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		View view = null;

		if (inflater != null)
		{
			view = inflater.inflate(LayoutIds.layout_action_bar, null);
		}

		if (actionBarSupport != null)
		{
			actionBarSupport.setCustomView(view);
		}

		((TextView) findViewById(IdRes.text_view_actionbar_title)).setText(getString(StringIds.title_activity_config_automation));

		logoView = (ImageView) findViewById(IdRes.image_view_actionbar_logo);		
		logoView.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());

		if (actionBarSupport != null)
		{
			actionBarSupport.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.color_action_bar_background)));			
		}

		// MULTIPLY tints the back arrow by multiplying each colour channel of the icon by the
		// editor background colour.
		Drawable backgroundDrawable = getResources().getDrawable(Drawables.ic_backbutton);
		backgroundDrawable.setColorFilter(getResources().getColor(ColorRes.editor_background), PorterDuff.Mode.MULTIPLY);

		if (actionBarSupport != null)
		{
			actionBarSupport.setHomeAsUpIndicator(backgroundDrawable);			
		}
	}

	/**
	 * Stores any passed document, builds the target intents and fills the list, then checks the
	 * stored storage mode against the device state and entitlements and falls back to internal
	 * storage where needed.
	 */
	private void initializeScreen()
	{
		settingsStore = new SettingsManager(getApplicationContext());

		// Saved before populateOptions so the document row already shows the new file.
		if(passedDocument != null)
		{
			settingsStore.storeSetting(getString(StringIds.setting_document), passedDocument, getString(StringIds.section_document));
		}

		homeIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
		selectorOptionsIntent = new Intent(this, ActivitySelectorOptions.class);
		optionsIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
		toolsMenuIntent = new Intent(this, ActivityToolsMenu.class);
		configMenuIntent = new Intent(this, ActivityConfigMenu.class);
		selectorLabelIntent = new Intent(this, ActivitySelectorLabelAction.class);
		selectorIntent = new IntentFactory(getApplicationContext()).getExtraIntent();
		storageMounted = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
		browseFilesIntent = new Intent(this, ActivityBrowserFiles.class);
		automationIntent = new Intent(this, ActivityAutomation.class);
		configAutomationIntent = new Intent(this, ActivityConfigAutomation.class);

		populateOptions();

		// External storage selected but not mounted: show a notice, switch the setting to
		// internal, and rebuild the list so both the rows and storageState reflect the change.
		if(! storageMounted)
		{
			if(storageState.equals(getString(StringIds.storage_external)))
			{
				AlertDialog.Builder builderOptions = new AlertDialog.Builder(this);
				builderOptions.setTitle(getString(StringIds.dialog_title_notice));

				ContentView dialogStorageMessage = new ContentView(this, getApplicationContext(), getResources().getString(StringIds.message_storage_unavailable), Drawables.ic_action_bar_documents);

				builderOptions.setView(dialogStorageMessage.getView());
				builderOptions.setPositiveButton(StringIds.string_button_ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});

				builderOptions.show();

				settingsStore.storeSetting("systemStorage", getString(StringIds.storage_internal), "Storage");

				populateOptions();
			}
		}

		else
		{
			// Mounted external storage still needs runtime permission; the result arrives in
			// onRequestPermissionsResult.
			if(storageState.equals(getString(StringIds.storage_external)))
			{
				requestStoragePermissions();
			}
		}

		// Runs after the external check, so it sees storageState as updated by any rebuild above.
		if(storageState.equals(getResources().getString(StringIds.storage_cloud_primary)) || storageState.equals(getResources().getString(StringIds.storage_cloud_secondary)))
		{
			// Either cloud mode without the cloud entitlement is reset to internal storage in the
			// same way as unmounted media.
			if(! purchaseManager.getCloudPrinting())
			{
				AlertDialog.Builder builderOptions = new AlertDialog.Builder(this);
				builderOptions.setTitle(getString(StringIds.dialog_title_notice));

				ContentView dialogStorageMessage = new ContentView(this, getApplicationContext(), getResources().getString(StringIds.message_cloud_locked), Drawables.juicy_cloud_lock);

				builderOptions.setView(dialogStorageMessage.getView());
				builderOptions.setPositiveButton(StringIds.string_button_ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});

				builderOptions.show();

				settingsStore.storeSetting("systemStorage", getString(StringIds.storage_internal), "Storage");

				populateOptions();
			}
		}		
	}

	/**
	 * Clears and refills all four lists from strings and stored settings, then attaches a new
	 * adapter, so calling it again refreshes every displayed value. Rows: 0 header, 1-2 general, 3
	 * header, 4-5 automation, 6 document, 7 label.
	 */
	private void populateOptions()
	{
		int optionMode = StringIds.title_section_header;

		titles.clear();

		titles.add(getString(optionMode));
		titles.add(getString(StringIds.title_general));
		titles.add(getString(StringIds.title_general_secondary));
		titles.add(getString(optionMode));
		titles.add(getString(StringIds.title_automation));
		titles.add(getString(StringIds.title_automation_secondary));
		titles.add(getString(StringIds.title_document));
		titles.add(getString(StringIds.string_dialog_label_field));
		// Read here so every rebuild also refreshes storageState, which initializeScreen compares
		// after each rebuild.
		storageState = settingsStore.getSetting("systemStorage");

		values.clear();

		// Header rows show the section title as their value too.
		values.add(getString(StringIds.title_general));
		values.add(settingsStore.getSetting(getString(StringIds.setting_general)));
		values.add(settingsStore.getSetting(getString(StringIds.setting_general_secondary)));
		values.add(getString(StringIds.title_automation));
		values.add(settingsStore.getSetting(getString(StringIds.setting_automation)));		
		values.add(settingsStore.getSetting(getString(StringIds.setting_automation_secondary)));
		values.add(settingsStore.getSetting(getString(StringIds.setting_document)));
		values.add(settingsStore.getSetting(getString(StringIds.setting_label)));

		icons.clear();
		icons.add(Drawables.ic_section_header);
		icons.add(Drawables.ic_general);
		icons.add(Drawables.ic_general_secondary);
		icons.add(Drawables.ic_section_header);
		icons.add(Drawables.ic_automation);
		icons.add(Drawables.juicy_clock);
		icons.add(Drawables.juicy_monkey_face);
		icons.add(Drawables.ic_label);

		// Entries 0 and 3 are section headers
		checkedStates.clear();

		checkedStates.add(true);
		checkedStates.add(false);		
		checkedStates.add(false);
		checkedStates.add(true);
		checkedStates.add(false);
		checkedStates.add(false);
		checkedStates.add(false);
		checkedStates.add(false);

		IconTextAdapter listAdapter = new IconTextAdapter(this, titles, values, icons, checkedStates);
		optionsListView = (ListView) findViewById(IdRes.list_options_menu);
		optionsListView.setAdapter(listAdapter);
	}

	private void setupListeners()
	{
		// Positions 0 and 3 are headers and do nothing. Rows 1, 2, 4 and 5 open the selector
		// options screen with different action keys, row 6 opens the file browser and row 7 asks
		// for a label. The checks are separate ifs, but positions are exclusive, so at most one
		// branch runs per click.
		optionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parentAdapter, View itemView, int position, long id)
			{
				if(position == 1)
				{
					selectedAction = getString(StringIds.key_general);
					launchWithExtras(selectorOptionsIntent);
				}

				if(position == 2)
				{
					selectedAction = getString(StringIds.key_general_secondary);
					launchWithExtras(selectorOptionsIntent);
				}

				if(position == 4)
				{
					selectedAction = getString(StringIds.key_automation);
					launchWithExtras(selectorOptionsIntent);
				}

				if(position == 5)
				{					
					selectedAction = getString(StringIds.setting_automation_secondary);
					launchWithExtras(selectorOptionsIntent);
				}

				if(position == 6)
				{					
					selectedAction = getString(StringIds.key_document);
					launchWithExtras(browseFilesIntent);
				}

				if(position == 7)
				{
					AlertDialog.Builder builderOptions = new AlertDialog.Builder(ActivityConfigAutomation.this);
					builderOptions.setTitle(StringIds.string_dialog_label_field);
					// Input dialog starts with empty text.
					final TextInputDialog inputDialog = new TextInputDialog(ActivityConfigAutomation.this, getApplicationContext(), Drawables.ic_action_bar_text, "", 1);
					builderOptions.setView(inputDialog.getView());
					builderOptions.setPositiveButton(StringIds.string_button_ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							String labelField = inputDialog.getText();

							// Empty input is ignored and the dialog just closes. A non-empty label
							// is saved and this screen is relaunched so the label row shows it.
							if(! labelField.equals(""))
							{
								SettingsManager settingsStore = new SettingsManager(getApplicationContext());
								settingsStore.storeSetting(getString(StringIds.setting_label), labelField, getString(StringIds.section_label));

								launchWithExtras(configAutomationIntent);
							}
						}
					});

					builderOptions.setNegativeButton(StringIds.string_button_cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.cancel();
						}
					});

					builderOptions.show();
				}
			}
		});
	}

	/**
	 * Shows the cached bitmap in place of the logo only when the cache reports a usable status and
	 * has a secondary file, and resets the secondary entry when it is missing. A failure while
	 * loading the bitmap only prints a trace and keeps the default logo; other failures are
	 * logged.
	 */
	private void loadHeaderImage()
	{
		try
		{
			BitmapCache cacheManager = new BitmapCache(getApplicationContext());

			if(cacheManager.checkStatus())
			{
				if(cacheManager.hasSecondaryFile())
				{
					try
					{
						Bitmap bitmapRefreshed = cacheManager.loadSecondaryBitmap();

						if(bitmapRefreshed != null)
							logoView.setImageBitmap(bitmapRefreshed);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					cacheManager.resetSecondary();
				}
			}
		}
		catch(Exception streamException)
		{
			ErrorLogger logger = new ErrorLogger(getApplicationContext());
			// The anonymous class's enclosing method supplies the name of this method at runtime
			// for the log entry.
			logger.logError(getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), streamException.getMessage());
			streamException.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(MenuRes.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Items that map to an intent fall through to the shared launch at the end; exit finishes
	 * without launching, home behaves like back, and unknown items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intentSelected = null;
		int itemId = item.getItemId();

		if(itemId == IdRes.action_options_menu)
			intentSelected = optionsIntent;

		else if(itemId == IdRes.action_label_mode)
		{
			intentSelected = selectorLabelIntent;
		}

		else if(itemId == IdRes.action_tools_menu)
			intentSelected = toolsMenuIntent;

		else if(itemId == IdRes.action_selector_mode)
			intentSelected = selectorIntent;

		else if(itemId == IdRes.action_config_menu)
			intentSelected = configMenuIntent;

		else if(itemId == IdRes.action_exit_menu)
		{
			finish();
			return true;
		}
		else if(itemId == android.R.id.home)
		{
			goBack();
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}

		launchWithExtras(intentSelected);
		return true;
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			// Catching here means super.onDestroy still runs if destroying ads fails, including
			// when adManager was never set.
			adManager.destroy();
		}
		catch (Exception e)
		{
			errorLogger.logError(getClass().getSimpleName(), getString(StringIds.method_name_on_destroy), e.getMessage());
		}
		super.onDestroy();
	}

	/**
	 * Each extra is null when absent; the purchase lists are cast without a type check, so their
	 * element type depends on the caller.
	 */
	private void readIntentExtras()
	{
		passedKey = getIntent().getStringExtra(getString(StringIds.originKey));
		passedDocument = getIntent().getStringExtra("passingFile");		
		passedInappPurchases = (ArrayList<String>)getIntent().getSerializableExtra("passPurchasesInapp");
		passedSubsPurchases = (ArrayList<String>)getIntent().getSerializableExtra("passPurchasesSubs");
	}

	private void requestStoragePermissions()
	{
		// Runtime requests exist only from API 23; older versions grant storage permissions at
		// install, so nothing is requested and no callback follows.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			requestPermissions(new String[] { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" }, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			// Matches the request code used in requestStoragePermissions.
			case 1:
				{
					// Fall back to internal storage when access is refused
					if(grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
					{
						settingsStore.storeSetting("systemStorage", getString(StringIds.storage_internal), "Storage");

						AlertDialog.Builder builderOptions = new AlertDialog.Builder(this);
						builderOptions.setTitle(getString(StringIds.dialog_title_notice));

						ContentView dialogStorageMessage = new ContentView(this, getApplicationContext(), getResources().getString(StringIds.message_permission_denied), Drawables.ic_action_bar_documents);

						builderOptions.setView(dialogStorageMessage.getView());
						builderOptions.setPositiveButton(StringIds.string_button_ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.cancel();
							}
						});

						builderOptions.show();
					}

					return;
				}
		}
	}
}
