/*
 * Lists saved labels, sample labels, bridge templates or variable lists, depending on the key
 * passed in the launching intent, and acts on the tapped entry. The entry can be opened, printed,
 * deleted, renamed, copied or handed to another screen. onCreate runs the setup in a fixed order:
 * the toolbar first, then the intent extras, then the target intents, the click listener and
 * finally the list contents. That same key picks the list source, the tap action and the back
 * target. Every move to another screen goes through goToActivity, which passes the shared state
 * along as extras and then finishes this activity.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import app.billing.BillingHelper;
import app.update.BitmapCache;
import app.label2.PageRenderer;
import app.label.LabelExportActivity;
import app.label.LabelManager;
import app.label.LabelTemplateActivity;
import app.label.SampleLabelBuilder;
import listing.ListingSource;
import app.logging.ErrorLogger;
import app.model.Project;
import navigation.IntentFactory;
import app.printer2.PrinterSettings;
import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;
import app.store.PrinterDatabase;
import support.SupportDetails;
import views.ContentView;

import java.util.ArrayList;

public class ActivitySelectorFiles extends AppCompatActivity {

	private BillingHelper purchaseManager;
	private TextView titleBar;
	private Project document;
	private LabelTemplateActivity fileDoc;
	/**
	 * Text of the last tapped row; the dialog callbacks read it later, after the tap handler has
	 * returned.
	 */
	private String chosen = "";
	/**
	 * Carried through from the incoming intent and passed on unchanged to the next screen.
	 */
	private boolean changesHappened = false;
	/**
	 * extraString is the toolbar title; chosenTemplateLabel is only set when a template is picked,
	 * and otherwise travels on as an empty string.
	 */
	private String extraString, passingOrigin, chosenTemplateLabel = "";
	private SupportDetails license;
	private boolean printNow, gridP;
	/**
	 * Refreshed from the billing helper on every navigation, so the next screen receives the
	 * current purchases.
	 */
	private ArrayList<String> Igoogle = null;
	private ArrayList<String> Sgoogle = null;
	/**
	 * Selects the list source, the tap action and the back target; after populateList runs it is
	 * never null.
	 */
	private String extraKey;
	/**
	 * Built once in initViews, so none of them can be used before onCreate reaches that step.
	 */
	private Intent labelMenuVariables,editModulesMenu,printCol,mManage,intentBridge,drawDocInt,PrintInt,thCon,selMenu,managerLabelTemplate;
	private Intent configAppInt, supportInt, pcTemplatesInt;
	private ListView listV;
	private ErrorLogger ErrorH;
	private AdLauncher mAds;
	private ImageView iv;

	/**
	 * Attaches every piece of shared state as an extra and starts the target. It then finishes
	 * this activity, so each move replaces the current screen instead of stacking on it. Any
	 * extras already set on a reused intent are overwritten with the current values.
	 */
	private void goToActivity(Intent thisAct) {
		thisAct.putExtra("passingSupport", license);
		thisAct.putExtra("changesHappened", changesHappened);
		thisAct.putExtra("passingDocument", document);
		thisAct.putExtra("passingKey", extraKey);
		thisAct.putExtra("Template Label", chosenTemplateLabel);
		thisAct.putExtra("passingOrigin", passingOrigin);
		thisAct.putExtra("readAndPrint", printNow);
		// Always sent as 1, whatever path led here.
		thisAct.putExtra("passingAskForInputs", 1);
		thisAct.putExtra("passGrid", gridP);
		Igoogle = purchaseManager.takeInAppItems();
		Sgoogle = purchaseManager.getSubscriptionItems();
		thisAct.putExtra("passPurchasesInapp", Igoogle);
		thisAct.putExtra("passPurchasesSubs", Sgoogle);
		startActivity(thisAct);
		finish();
	}

	/**
	 * The custom bar is inflated with no parent, which is why the inflate lint warning is
	 * suppressed here.
	 */
	@SuppressLint("InflateParams")
	private void setupToolbar() {
		ActionBar toolbar = getSupportActionBar();
		// Every use of the action bar is guarded, because getSupportActionBar returns null when
		// the theme has no action bar.
		if (toolbar != null) {
			toolbar.setDisplayHomeAsUpEnabled(true);
			toolbar.setDisplayShowCustomEnabled(true);
			toolbar.setDisplayShowTitleEnabled(false);
		}

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mCustomView = mInflater.inflate(LayoutIds.customActionBar, null);
		if (toolbar != null) {
			toolbar.setCustomView(mCustomView);
		}

		// titleBar only exists once the custom view has been placed in the action bar, so
		// initViews must run after this method.
		titleBar = (TextView) findViewById(IdRes.toolbarTitle);
		titleBar.setText(getString(StringIds.selectFileTitle));
		iv = (ImageView) findViewById(IdRes.toolbarLogo);
		iv.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());

		if (toolbar != null) {
			toolbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));
		}
		Drawable upArrow = getResources().getDrawable(Drawables.upArrow);
		// MULTIPLY tints the arrow by multiplying its pixels with the icon color.
		upArrow.setColorFilter(getResources().getColor(ColorRes.actionBarIcon), PorterDuff.Mode.MULTIPLY);
		if (toolbar != null) {
			toolbar.setHomeAsUpIndicator(upArrow);
		}
	}

	/**
	 * Needs readIntentExtras to have run first, since it replaces the default title with
	 * extraString.
	 */
	private void initViews() {
		listV = findViewById(IdRes.fileList);

		drawDocInt = new Intent(this, ActivityDocumentDesign.class);
		PrintInt = new Intent(this, ActivityPrintLabels.class);
		selMenu = new Intent(this, ActivitySelectorLabelAction.class);
		thCon = new IntentFactory(getApplicationContext()).getHomeIntent();
		labelMenuVariables = new Intent(this, ActivityVariableList.class);
		mManage = new Intent(this, ActivityListEditorMenu.class);
		editModulesMenu = new Intent(this, ActivityToolsMenu.class);
		printCol = new Intent(this, ActivityConfigMenu.class);
		managerLabelTemplate = new Intent(this, ActivitySelectorLabelAction.class);
		intentBridge = new IntentFactory(getApplicationContext()).getExtraIntent();
		configAppInt = new Intent(this, ActivityConfigApp.class);
		supportInt = new Intent(this, ActivitySupport.class);
		pcTemplatesInt = new Intent(this, ActivityPrintPCTemplates.class);

		titleBar.setText(extraString);
	}

	/**
	 * The checks below are separate ifs rather than else-ifs, so each one is still tested after an
	 * earlier match. They all compare extraKey, and only the variable-list edit branch changes it.
	 */
	private void setupListClickListener() {
		listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Looks up the tapped row by its position in the adapter filled by populateList.
				chosen = (String) listV.getItemAtPosition(arg2);
				if (extraKey.equals(getResources().getString(StringIds.keyEditLabel))) {
					fileDoc = new LabelTemplateActivity(getApplicationContext(), chosen);
					document = fileDoc.getDocument();
					goToActivity(drawDocInt);
				}

				// Builds a document from the sample entry and renders it once before opening the
				// designer. Worked example: a width of "50" and a height of "30" give a 400 by 240
				// pixel render.
				if (extraKey.equals(getResources().getString(StringIds.keySampleLabel))) {
					SampleLabelBuilder axu = new SampleLabelBuilder(getApplicationContext(), chosen);
					document = axu.build();
					PrinterSettings axuEntry = new PrinterDatabase(getApplicationContext()).getDefaultPrinter();
					PageRenderer dc = new PageRenderer(getApplicationContext(), document, true, axuEntry);
					ArrayList<String> pdfExtras = new ArrayList<String>();
					boolean onRotation = false;
					// label size in mm, rendered at 8 dots per mm
					int px = (int) (8.00 * Double.parseDouble(document.getSettings().getWidth()));
					dc.draw(null, false,onRotation, pdfExtras, px, (int) (8.00 * Double.parseDouble(document.getSettings().getHeight())));
			        LabelExportActivity mWrite = new LabelExportActivity(document, document.getSettings().getName(),getApplicationContext(),dc.getBitmap());
					goToActivity(drawDocInt);
				}

				// Printing and reprinting both load the chosen label and open the same print
				// screen.
				if (extraKey.equals(getResources().getString(StringIds.keyPrintLabel))) {
					fileDoc = new LabelTemplateActivity(getApplicationContext(), chosen);
					document = fileDoc.getDocument();
					goToActivity(PrintInt);
				}

				if (extraKey.equals(getResources().getString(StringIds.keyReprintLabel))) {
					fileDoc = new LabelTemplateActivity(getApplicationContext(), chosen);
					document = fileDoc.getDocument();
					goToActivity(PrintInt);
				}

				// These two keys are plain literals and are not read from string resources.
				if (extraKey.equals("supportLabels")) {
					license.setSelectedLabel(chosen);
					goToActivity(supportInt);
				}
				if (extraKey.equals("Template Label")) {
					chosenTemplateLabel = chosen;
					goToActivity(pcTemplatesInt);
				}

				// Confirming deletes the label and returns to the label action menu; choosing no
				// only closes the dialog, and the list stays open.
				if (extraKey.equals(getResources().getString(StringIds.keyDeleteLabel))) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySelectorFiles.this);
					builder.setTitle(StringIds.confirmDelete);
					builder.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							(new LabelManager(getApplicationContext(), "LABEL", chosen, null, null)).deleteLabel();
							Toast.makeText(getApplicationContext(), getString(StringIds.labelDeleted), Toast.LENGTH_LONG).show();
							goToActivity(selMenu);
						}
					});
					builder.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					builder.show();
				}

				// OK with an empty name shows a warning but still leaves for the action menu, just
				// as a success or failure does. Cancel also leaves, unlike the delete dialog.
				if (extraKey.equals(getResources().getString(StringIds.keyRenameLabel))) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySelectorFiles.this);
					final EditText input = new EditText(ActivitySelectorFiles.this);
					builder.setTitle(StringIds.enterName);
					input.setInputType(InputType.TYPE_CLASS_TEXT);
					builder.setView(input);
					builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (input.getText().toString().equals("")) {
								Toast.makeText(getApplicationContext(), getString(StringIds.emptyName), Toast.LENGTH_LONG).show();
							} else if ((new LabelManager(getApplicationContext(), "LABEL", chosen, null, input.getText().toString())).publishLabel()) {
								Toast.makeText(getApplicationContext(), getString(StringIds.labelRenamed), Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getApplicationContext(), getString(StringIds.renameFailed), Toast.LENGTH_LONG).show();
							}
							goToActivity(selMenu);
						}
					});
					builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							goToActivity(selMenu);
						}
					});
					builder.show();
				}

				// Same flow as rename, but calls copyLabel so the original entry is kept.
				if (extraKey.equals(getResources().getString(StringIds.keyCopyLabel))) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySelectorFiles.this);
					final EditText input = new EditText(ActivitySelectorFiles.this);
					builder.setTitle(StringIds.enterName);
					input.setInputType(InputType.TYPE_CLASS_TEXT);
					builder.setView(input);
					builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (input.getText().toString().equals("")) {
								Toast.makeText(getApplicationContext(), getString(StringIds.emptyName), Toast.LENGTH_LONG).show();
							} else if ((new LabelManager(getApplicationContext(), "LABEL", chosen, null, input.getText().toString())).copyLabel()) {
								Toast.makeText(getApplicationContext(), getString(StringIds.labelCopied), Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getApplicationContext(), getString(StringIds.copyFailed), Toast.LENGTH_LONG).show();
							}
							goToActivity(selMenu);
						}
					});
					builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							goToActivity(selMenu);
						}
					});
					builder.show();
				}

				if (extraKey.equals("editVariableList")) {
					// The list name replaces the key, so the variable list screen receives the
					// chosen name as passingKey.
					extraKey = listV.getItemAtPosition(arg2).toString();
					goToActivity(labelMenuVariables);
				}

				// Deletes from the "LIST" store rather than "LABEL", then returns to the list
				// editor menu.
				if (extraKey.equals("deleteVariableList")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySelectorFiles.this);
					builder.setTitle(StringIds.confirmDelete);
					builder.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							(new LabelManager(getApplicationContext(), "LIST", chosen, null, null)).deleteLabel();
							Toast.makeText(getApplicationContext(), getString(StringIds.listDeleted), Toast.LENGTH_LONG).show();
							goToActivity(mManage);
						}
					});
					builder.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					builder.show();
				}
			}

		});
	}

	/**
	 * Replaces the toolbar logo with a cached bitmap when the cache reports a ready state and a
	 * secondary file exists. If that file is missing, the secondary entry is reset and the default
	 * logo stays.
	 */
	private void loadPreviewImage() {
		try {
			BitmapCache b = new BitmapCache(getApplicationContext());
			if (b.checkStatus()) {
				if (b.hasSecondaryFile()) {
					// A failed bitmap load is only printed, so the default logo stays and the
					// outer logger is not reached.
					try {
						Bitmap bmp = b.loadSecondaryBitmap();
						if (bmp != null) {
							iv.setImageBitmap(bmp);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					b.resetSecondary();
				}
			}
		} catch (Exception e) {
			ErrorLogger errorlog = new ErrorLogger(getApplicationContext());
			// The anonymous class's enclosing method supplies the name "loadPreviewImage" for the
			// log entry.
			errorlog.logError(getClass().getSimpleName(), new Object() {
			}.getClass().getEnclosingMethod().getName(), e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the store from the key. All label keys read "LABEL", the sample key reads the
	 * listing source, "Template Label" reads "BRIDGE", and any other key reads "LIST".
	 */
	private void populateList() {
		ArrayAdapter<String> adapter;
		// With no key in the intent, the screen acts as the edit screen, and the key is stored so
		// that taps and back follow the edit paths.
		if (extraKey == null) {
			extraKey = getString(StringIds.keyEditLabel);
			LabelManager temp = new LabelManager(getApplicationContext(), "LABEL", null, null, null);
			ArrayList<String> labelList = temp.listNames();
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labelList);
		} else if (extraKey.equals(getResources().getString(StringIds.keyEditLabel))) {
			LabelManager temp = new LabelManager(getApplicationContext(), "LABEL", null, null, null);
			ArrayList<String> labelList = temp.listNames();

			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labelList);
		} else if (extraKey.equals(getResources().getString(StringIds.keyPrintLabel))) {
			LabelManager temp = new LabelManager(getApplicationContext(), "LABEL", null, null, null);
			ArrayList<String> labelList = temp.listNames();
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labelList);
		} else if (extraKey.equals(getResources().getString(StringIds.keyDeleteLabel))) {
			LabelManager temp = new LabelManager(getApplicationContext(), "LABEL", null, null, null);
			ArrayList<String> labelList = temp.listNames();

			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labelList);
		} else if (extraKey.equals(getResources().getString(StringIds.keyRenameLabel))) {
			LabelManager temp = new LabelManager(getApplicationContext(), "LABEL", null, null, null);
			ArrayList<String> labelList = temp.listNames();

			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labelList);
		} else if (extraKey.equals(getResources().getString(StringIds.keyCopyLabel))) {
			LabelManager temp = new LabelManager(getApplicationContext(), "LABEL", null, null, null);
			ArrayList<String> labelList = temp.listNames();

			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labelList);
		}else if(extraKey.equals(getResources().getString(StringIds.keyReprintLabel))){
			LabelManager lbMan = new LabelManager(getApplicationContext(), "LABEL", null, null, null);
			ArrayList<String> labelList = lbMan.listNames();
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labelList);
		}else if (extraKey.equals("supportLabels")) {
			LabelManager temp = new LabelManager(getApplicationContext(), "LABEL", null, null, null);
			ArrayList<String> labelList = temp.listNames();

			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labelList);
		} else if (extraKey.equals(getResources().getString(StringIds.keySampleLabel))) {
			ListingSource axu = new ListingSource(getResources().getString(StringIds.keySampleLabel), getApplicationContext(), null, null, null);
			ArrayList<String> lisList = axu.getNames();
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lisList);
		} else if (extraKey.equals("Template Label")) {
			LabelManager temp = new LabelManager(getApplicationContext(), "BRIDGE", null, null, null);
			ArrayList<String> bridgeList = temp.listNames();
			// Internal storage keeps no templates: LabelManager says so and lists none.
			if (bridgeList == null) bridgeList = new ArrayList<String>();
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, bridgeList);
		} else {
			// Any key not matched above, including the two variable-list keys, lists entries from
			// the "LIST" store.
			LabelManager temp = new LabelManager(getApplicationContext(), "LIST", null, null, null);
			ArrayList<String> labelList = temp.listNames();
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labelList);
		}
		// If setting the adapter throws a NullPointerException, a toast is shown and the app
		// configuration screen is opened.
		try {
			listV.setAdapter(adapter);
		} catch (NullPointerException e) {
			Toast.makeText(getApplicationContext(),getString(StringIds.listLoadFailed), Toast.LENGTH_LONG).show();
			goToActivity(configAppInt);
		}

		// An empty list only shows an informational dialog; the screen stays open, so back or the
		// menu is the way out.
		if (listV.getCount() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(StringIds.noFilesTitle));
			ContentView iv = new ContentView(this, getApplicationContext(), (getResources().getString(StringIds.noFilesMessage)), Drawables.emptyList);
			builder.setView(iv.getView());
			builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			builder.show();
		}
	}

	/**
	 * Must run before initViews and populateList, which both depend on the key and the title read
	 * here.
	 */
	private void readIntentExtras() {
		// Defaults to the field's current value, which is false at this point.
		changesHappened = getIntent().getBooleanExtra("changesHappened", changesHappened);
		extraKey = getIntent().getStringExtra("passingKey");
		// This extra's name comes from a string resource, unlike the other extras, which use
		// literal names.
		passingOrigin = getIntent().getStringExtra(getString(StringIds.extraPassingOrigin));
		extraString = getIntent().getStringExtra("passingTitle");
		printNow = getIntent().getBooleanExtra("readAndPrint", false);

		// With no passingTitle extra, the raw key is shown as the title.
		if (extraString == null) {
			extraString = extraKey;
		}
		document = (Project) getIntent().getSerializableExtra("passingDocument");
		license = (SupportDetails) getIntent().getSerializableExtra("passingSupport");
		gridP = getIntent().getBooleanExtra("passGrid", false);
	}

	/**
	 * Maps each key to the screen it came from. A key that matches none of these checks leaves the
	 * activity where it is.
	 */
	public void goBack() {
		if (extraKey.equals(getResources().getString(StringIds.keyReprintLabel))) {
			// Reprinting returns to the print screen, while a plain print returns to the home
			// screen further down.
			goToActivity(PrintInt);
		}

		if (extraKey.equals(getResources().getString(StringIds.keyDeleteLabel)) || extraKey.equals(getResources().getString(StringIds.keyEditLabel)) || extraKey.equals(getResources().getString(StringIds.keyRenameLabel)) || extraKey.equals(getResources().getString(StringIds.keyCopyLabel)) || extraKey.equals(getResources().getString(StringIds.keySampleLabel))) {
			goToActivity(selMenu);
		}

		if (extraKey.equals("editVariableList") || extraKey.equals("deleteVariableList")) {
			goToActivity(mManage);
		}

		if (extraKey.equals(getResources().getString(StringIds.keyPrintLabel))) {
			goToActivity(thCon);
		}

		if (extraKey.equals("supportLabels")) {
			goToActivity(supportInt);
		}

		if (extraKey.equals("Template Label")) {
			goToActivity(pcTemplatesInt);
		}

	}

	/**
	 * Routes the hardware back button through goBack instead of the default finish.
	 */
	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ErrorH = new ErrorLogger(getApplicationContext());

		setContentView(LayoutIds.activitySelectorFiles);

		purchaseManager = new BillingHelper(getApplicationContext());

		// Order matters here: each step uses fields set by the one before it. The list is filled
		// last because it may navigate away, which needs the intents and the billing helper to
		// exist already.
		setupToolbar();
		readIntentExtras();
		initViews();
		setupListClickListener();
		populateList();
		loadPreviewImage();

		// Ads are attached after the list, so the banner goes into the layout's ad container once
		// the content is in place.
		AdBannerView Ads = new AdBannerView(getApplicationContext());
		LinearLayout laParent = (LinearLayout) findViewById(IdRes.adContainer);
		Ads.addBanner(laParent, null);
		mAds = new AdLauncher(this, getApplicationContext());
		mAds.startAds();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuRes.mainMenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * A failure while releasing ads is logged instead of thrown, so super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {
		try {
			mAds.destroyAds();
		} catch (Exception e) {
			ErrorH.logError(getClass().getSimpleName(), getString(StringIds.logOnDestroy), e.getMessage());
		}
		super.onDestroy();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Each menu entry leaves through goToActivity, so the destination receives the same extras
		// as any list selection.
		if (id == IdRes.menuHome) {
			goToActivity(thCon);
			return true;
		}
		if (id == IdRes.menuLabels) {
			goToActivity(managerLabelTemplate);
			return true;
		}
		if (id == IdRes.menuTools) {
			goToActivity(editModulesMenu);
			return true;
		}
		if (id == IdRes.menuBridge) {
			goToActivity(intentBridge);
			return true;
		}
		if (id == IdRes.menuConfig) {
			goToActivity(printCol);
			return true;
		}
		// Exit finishes directly, without starting another screen or passing any state.
		if (id == IdRes.menuExit) {
			finish();
			return true;
		}
		// The toolbar up arrow behaves like the back button.
		if (id == android.R.id.home) {
			goBack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
