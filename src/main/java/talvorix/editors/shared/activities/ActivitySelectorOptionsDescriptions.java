/*
 * Shows a list of choices for one editing step and sends the picked value, with every piece of
 * editing state it was handed, on to the next screen. onCreate reads that state from the incoming
 * intent, builds one intent per possible destination, and fills the list from ListingSource using
 * the mode string in key. Tapping a row stores the choice in a field and calls launchWithExtras,
 * which copies all fields onto an intent, starts it and finishes this screen. Back and the up
 * arrow go through goBack, which returns to the calling screen the same way without changing any
 * value.
 */
package talvorix.editors.shared.activities;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;
import navigation.IntentFactory;
import listing.ListingSource;
import app.listing.TitleSubtitleAdapter;
import app.logging.ErrorLogger;
import app.model.BadgeElement;
import app.model.BarcodeField;
import app.model.CodabarElement;
import app.model.ConfigItem;
import app.model.DetailedItem;
import app.model.DrawElement;
import app.model.Ean128Element;
import app.model.Element;
import app.model.ImageElement;
import app.model.ItemBase;
import app.model.ItemTable;
import app.model.LayoutItem;
import app.model.Project;
import app.model.SavedItem;
import app.model.StickerElement;
import app.model.ThumbnailItem;
import app.update.BitmapCache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The key extra selects one of four modes: GS1IA1 to GS1IA6 fill one GS1 code slot,
 * variableFieldLink1 to variableFieldLink5 pick a linked field, variableCDField picks a check
 * digit field, and pickField opens the properties screen of a named document field.
 */
public class ActivitySelectorOptionsDescriptions extends AppCompatActivity {

	private TextView titleText;
	private ListView listView;
	private ListingSource listing;

	private AdLauncher adsLauncher;
	private ErrorLogger errorLogger;
	/**
	 * Destination intents, created once in initIntents and passed to launchWithExtras by the click
	 * handler, goBack and the options menu.
	 */
	private Intent locator, tm, tc;
	private Intent ll, hd, cd;
	private Intent updI, labelI, proI;
	private Intent medi, shapi, badgei, graphi;
	private Intent stickeri, loa, itemi, layeri;
	private Intent homeI, configI, storeI, gs1I, paragraphI;
	/**
	 * Both lists are replaced in initIntents by ListingSource's titles and subtitles; the empty
	 * lists only exist until then.
	 */
	private ArrayList<String> valueList = new ArrayList<String>();
	private ArrayList<String> subId = new ArrayList<String>();
	/**
	 * key must be present in the incoming intent, because the click handler and goBack call
	 * key.equals on it.
	 */
	private String key, inser, keyList;
	private String linkKey, fieldl;
	private String keyo, cdk, cdf, cdo;
	private ConfigItem pure;
	/**
	 * Passed through unchanged; this screen never sets it, so it only carries the caller's
	 * changesHappened flag onward.
	 */
	private boolean check = false;
	private boolean grilla = false;
	private ItemBase itemCa;
	private ItemTable proBa;
	private ThumbnailItem item;
	private SavedItem itemLine;
	private DrawElement itemOval;
	private ImageView logoView;
	private Element itemBa;
	private LayoutItem itemRectangle;
	private DetailedItem itemLayer;
	private Project dataDoc;
	private StickerElement itemSt;
	private CodabarElement itemCodabar;
	private BarcodeField itemShape;
	private BadgeElement itemBadge;
	private Ean128Element itemLines;
	private ImageElement itemImage;
	private ArrayList<String> pilco;
	private ArrayList<String> pilsu;
	
	/**
	 * Each key read in readIntentExtras is written back here, plus passingLinkField, which this
	 * screen only writes. Callers must set the relevant field first, because the values are read
	 * at call time.
	 */
	private void launchWithExtras(Intent intent) {
		intent.putExtra("changesHappened", check);
		intent.putExtra("passingLinkKey", linkKey);
		intent.putExtra("passingLinkOrigin", keyo);
		intent.putExtra("passingLinkField", fieldl);
		intent.putExtra("passingKeyList", keyList);
		intent.putExtra("passingChangeInsertion", inser);
		intent.putExtra("passingKey", key);
		intent.putExtra("passingBarcode", itemBa);
		intent.putExtra("passingBarcodeITF14", itemShape);
		intent.putExtra("passingBarcodeCodabar", itemCodabar);
		intent.putExtra("passingBarcodeGS1128", itemLines);
		intent.putExtra("passingBarcodeQR", itemBadge);
		intent.putExtra("passingBarcodeDatamatrix", itemImage);
		intent.putExtra("passingBarcodePDF417", itemSt);
		intent.putExtra("passingGS1Properties", proBa);
		intent.putExtra("passingLine", itemLine);
		intent.putExtra("passingEllipse", itemOval);
		intent.putExtra("passingRectangle", itemRectangle);
		intent.putExtra("passingPicture", item);
		intent.putExtra("passingText", itemCa);
		intent.putExtra("passingParagraph", itemLayer);
		intent.putExtra("passingDocument", dataDoc);
		intent.putExtra("passingDesignSettings", pure);
		intent.putExtra("passingCDOrigin", cdo);
		intent.putExtra("passingCDKey", cdk);
		intent.putExtra("passingCDField", cdf);
		intent.putExtra("passGrid", grilla);
		intent.putExtra("passPurchasesInapp", pilco);
		intent.putExtra("passPurchasesSubs", pilsu);
		// finish right after startActivity means the selector is not kept on the back stack below
		// the next screen.
		startActivity(intent);
		finish();
	}

	/**
	 * The custom title view is inflated with no parent, which is why the InflateParams warning is
	 * suppressed.
	 */
	@SuppressLint("InflateParams")
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(LayoutIds.action_bar_custom, null);
		actionBar.setCustomView(view);
		// The action bar custom view is part of the window, so findViewById finds it once
		// setCustomView has run.
		titleText = (TextView) findViewById(IdRes.action_bar_title);
		// Placeholder text; initIntents overwrites it with listing.getTitle().
		titleText.setText(getString(StringIds.selector_options_title));
		logoView = (ImageView) findViewById(IdRes.action_bar_logo);
		IntentFactory iFactory = new IntentFactory(getApplicationContext());
		logoView.setImageResource(iFactory.getLogoResource());
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(ColorRes.action_bar_background)));
		// The icon's colours are multiplied by the tint colour, so white parts take the tint and
		// transparent parts stay clear.
		Drawable actionBarIcon = getResources().getDrawable(Drawables.action_bar_icon);
		actionBarIcon.setColorFilter(getResources().getColor(
				ColorRes.action_bar_icon_tint), PorterDuff.Mode.MULTIPLY);
		actionBar.setIcon(actionBarIcon);
	}

	/**
	 * Must run after readIntentExtras, because ListingSource is built from key, keyList and
	 * dataDoc, and after setupActionBar, because it writes to titleText.
	 */
	private void initIntents() {
		ll = new Intent(this, ActivityVariableFieldLink.class);
		cd = new Intent(this, ActivityVariableCheckDigit.class);
		hd = new Intent(this, ActivityDocumentDesign.class);
		itemi = new Intent(this, ActivityFieldPropertiesBarcodeCodabar.class);
		proI = new Intent(this, ActivityFieldPropertiesBarcodeStandard.class);
		loa = new Intent(this, ActivityFieldPropertiesBarcodeITF14.class);
		updI = new Intent(this, ActivityFieldPropertiesBarcodeGS1128.class);
		medi = new Intent(this, ActivityFieldPropertiesBarcodeDatamatrix.class);
		stickeri = new Intent(this, ActivityFieldPropertiesBarcodePDF417.class);
		badgei = new Intent(this, ActivityFieldPropertiesBarcodeQR.class);
		itemi = new Intent(this, ActivityFieldPropertiesBarcodeCodabar.class);
		tm = new Intent(this, ActivityFieldPropertiesText.class);
		layeri = new Intent(this, ActivityFieldPropertiesLine.class);
		shapi = new Intent(this, ActivityFieldPropertiesEllipse.class);
		graphi = new Intent(this, ActivityFieldPropertiesRectangle.class);
		tc = new Intent(this, ActivityFieldPropertiesPicture.class);
		// Home and store destinations come from IntentFactory instead of naming an activity class
		// here.
		homeI = new IntentFactory(getApplicationContext()).getHomeIntent();
		locator = new Intent(this, ActivityToolsMenu.class);
		configI = new Intent(this, ActivityConfigMenu.class);
		labelI = new Intent(this, ActivitySelectorLabelAction.class);
		storeI = new IntentFactory(getApplicationContext()).getStoreIntent();
		gs1I = new Intent(this, ActivityPropertiesGS1.class);
		paragraphI = new Intent(this, ActivityFieldPropertiesParagraph.class);
		listView = (ListView) findViewById(IdRes.options_list);
		listing = new ListingSource(key, getApplicationContext(), keyList,
				dataDoc, null);
		titleText.setText(listing.getTitle());
		valueList = listing.getTitles();
		subId = listing.getSubtitles();
		// The adapter pairs titles and subtitles by index, so the two lists from ListingSource
		// must have the same length.
		TitleSubtitleAdapter adapter = new TitleSubtitleAdapter(this,
				valueList, subId);
		listView.setAdapter(adapter);
	}

	/**
	 * Each branch reads the tapped row's value with getItemAtPosition. The GS1 branches cast that
	 * value to String, while the others call toString on it.
	 */
	private void setupItemClicks() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The digit in the key, minus one, is the code slot written. For example, GS1IA3
				// writes the tapped value into slot 2 of proBa.
				if (key.equals("GS1IA1")) {
					proBa.setCode(0, (String) listView.getItemAtPosition(position));
					// itemLines is null when the caller sent no passingBarcodeGS1128 extra; in
					// that case only proBa carries the new code to the GS1 screen.
					if (itemLines != null)
						itemLines.applyProperties(proBa);
					launchWithExtras(gs1I);
				}
				if (key.equals("GS1IA2")) {
					proBa.setCode(1, (String) listView.getItemAtPosition(position));
					if (itemLines != null)
						itemLines.applyProperties(proBa);
					launchWithExtras(gs1I);
				}
				if (key.equals("GS1IA3")) {
					proBa.setCode(2, (String) listView.getItemAtPosition(position));
					if (itemLines != null)
						itemLines.applyProperties(proBa);
					launchWithExtras(gs1I);
				}
				if (key.equals("GS1IA4")) {
					proBa.setCode(3, (String) listView.getItemAtPosition(position));
					if (itemLines != null)
						itemLines.applyProperties(proBa);
					launchWithExtras(gs1I);
				}
				if (key.equals("GS1IA5")) {
					proBa.setCode(4, (String) listView.getItemAtPosition(position));
					if (itemLines != null)
						itemLines.applyProperties(proBa);
					launchWithExtras(gs1I);
				}
				if (key.equals("GS1IA6")) {
					proBa.setCode(5, (String) listView.getItemAtPosition(position));
					if (itemLines != null)
						itemLines.applyProperties(proBa);
					launchWithExtras(gs1I);
				}
				// The five link keys are handled the same way here; only the calling screen tells
				// them apart, through the key it gets back.
				if (key.equals("variableFieldLink1")
						|| key.equals("variableFieldLink2")
						|| key.equals("variableFieldLink3")
						|| key.equals("variableFieldLink4")
						|| key.equals("variableFieldLink5")) {
					fieldl = listView
							.getItemAtPosition(position).toString();
					launchWithExtras(ll);
				}
				if (key.equals("variableCDField")) {
					cdf = listView
							.getItemAtPosition(position).toString();
					launchWithExtras(cd);
				}
				// The tapped title is used as a field name and looked up in the document by
				// openEntry.
				if (key.equals("pickField")) {
					openEntry(listView.getItemAtPosition(position).toString());
				}
			}
		});
	}

	/**
	 * Runs after setupActionBar so that logoView exists. When the cache status check passes, a
	 * stored secondary bitmap replaces the logo, or the secondary entry is reset if there is no
	 * file. A failure while loading the bitmap is only printed. Other failures are logged with the
	 * class and method name.
	 */
	private void loadPreviewImage() {
		try {
			BitmapCache cacheren = new BitmapCache(getApplicationContext());
			if (cacheren.checkStatus()) {
				if (cacheren.hasSecondaryFile()) {
					try {
						Bitmap cacheImage = cacheren.loadSecondaryBitmap();
						if (cacheImage != null) {
							logoView.setImageBitmap(cacheImage);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else
					cacheren.resetSecondary();
			}
		} catch (Exception e) {
			ErrorLogger logger = new ErrorLogger(getApplicationContext());
			// the anonymous class is only used to read the name of this method
			logger.logError(getClass().getSimpleName(), new Object() {
			}.getClass().getEnclosingMethod().getName(), e.getMessage());
			e.printStackTrace();
		}
	}

	// Opens the properties screen of every document field whose name matches entryKey.
	private void openEntry(String entryKey) {
		// Collections are searched in a fixed order: texts, images, lines, shapes, stickers,
		// badges and elements by name, then markers, layers, drawings, sections, frames and notes.
		// Each match stores the element in its field before launching, so it travels in the
		// extras. For example, a name matching image 1 sets itemImage to dataDoc.getImage(1) and
		// launches medi.
		for (int i = 0; i < dataDoc.getTextCount(); i++) {
			if (dataDoc.getText(i).getName().equals(entryKey)) {
				itemCodabar = dataDoc.getText(i);
				launchWithExtras(itemi);
			}
		}
		for (int i = 0; i < dataDoc.getImageCount(); i++) {
			if (dataDoc.getImage(i).getName().equals(entryKey)) {
				itemImage = dataDoc.getImage(i);
				launchWithExtras(medi);
			}
		}
		for (int i = 0; i < dataDoc.getLineCount(); i++) {
			if (dataDoc.getLine(i).getName().equals(entryKey)) {
				itemLines = dataDoc.getLine(i);
				launchWithExtras(updI);
			}
		}
		for (int i = 0; i < dataDoc.getShapeCount(); i++) {
			if (dataDoc.getShape(i).getName().equals(entryKey)) {
				itemShape = dataDoc.getShape(i);
				launchWithExtras(loa);
			}
		}
		for (int i = 0; i < dataDoc.getStickerCount(); i++) {
			if (dataDoc.getSticker(i).getName().equals(entryKey)) {
				itemSt = dataDoc.getSticker(i);
				launchWithExtras(stickeri);
			}
		}
		for (int i = 0; i < dataDoc.getBadgeCount(); i++) {
			if (dataDoc.getBadge(i).getName().equals(entryKey)) {
				itemBadge = dataDoc.getBadge(i);
				launchWithExtras(badgei);
			}
		}
		for (int i = 0; i < dataDoc.getElementCount(); i++) {
			if (dataDoc.getElement(i).getName().equals(entryKey)) {
				itemBa = dataDoc.getElement(i);
				launchWithExtras(proI);
			}
		}
		for (int i = 0; i < dataDoc.getMarkerCount(); i++) {
			// Markers, layers, sections, frames and notes are matched on getPath rather than
			// getName.
			if (dataDoc.getMarker(i).getPath().equals(entryKey)) {
				itemCa = dataDoc.getMarker(i);
				launchWithExtras(tm);
			}
		}
		for (int i = 0; i < dataDoc.getLayerCount(); i++) {
			if (dataDoc.getLayer(i).getPath().equals(entryKey)) {
				itemLayer = dataDoc.getLayer(i);
				launchWithExtras(paragraphI);
			}
		}
		for (int i = 0; i < dataDoc.getDrawingCount(); i++) {
			// Drawings are matched on getY1.
			if (dataDoc.getDrawing(i).getY1().equals(entryKey)) {
				itemOval = dataDoc.getDrawing(i);
				launchWithExtras(shapi);
			}
		}
		for (int i = 0; i < dataDoc.getSectionCount(); i++) {
			if (dataDoc.getSection(i).getPath().equals(entryKey)) {
				itemRectangle = dataDoc.getSection(i);
				launchWithExtras(graphi);
			}
		}
		for (int i = 0; i < dataDoc.getFrameCount(); i++) {
			if (dataDoc.getFrame(i).getPath().equals(entryKey)) {
				itemLine = dataDoc.getFrame(i);
				launchWithExtras(layeri);
			}
		}
		for (int i = 0; i < dataDoc.getNoteCount(); i++) {
			if (dataDoc.getNote(i).getPath().equals(entryKey)) {
				item = dataDoc.getNote(i);
				launchWithExtras(tc);
			}
		}
	}

	/**
	 * Missing object extras leave their fields null, while the two boolean flags default to their
	 * current value of false.
	 */
	private void readIntentExtras() {
		check = getIntent().getBooleanExtra("changesHappened", check);
		dataDoc = (Project) getIntent().getSerializableExtra("passingDocument");
		itemCa = (ItemBase) getIntent().getSerializableExtra("passingText");
		itemLayer = (DetailedItem) getIntent().getSerializableExtra("passingParagraph");
		itemOval = (DrawElement) getIntent().getSerializableExtra("passingEllipse");
		itemRectangle = (LayoutItem) getIntent().getSerializableExtra("passingRectangle");
		item = (ThumbnailItem) getIntent().getSerializableExtra("passingPicture");
		itemBa = (Element) getIntent().getSerializableExtra("passingBarcode");
		itemShape = (BarcodeField) getIntent().getSerializableExtra("passingBarcodeITF14");
		itemCodabar = (CodabarElement) getIntent().getSerializableExtra("passingBarcodeCodabar");
		itemLines = (Ean128Element) getIntent().getSerializableExtra("passingBarcodeGS1128");
		itemBadge = (BadgeElement) getIntent().getSerializableExtra("passingBarcodeQR");
		itemImage = (ImageElement) getIntent().getSerializableExtra("passingBarcodeDatamatrix");
		itemSt = (StickerElement) getIntent().getSerializableExtra("passingBarcodePDF417");
		proBa = (ItemTable) getIntent().getSerializableExtra("passingGS1Properties");
		itemLine = (SavedItem) getIntent().getSerializableExtra("passingLine");
		key = getIntent().getStringExtra("passingKey");
		inser = getIntent().getStringExtra("passingChangeInsertion");
		keyList = getIntent().getStringExtra("passingKeyList");
		pure = (ConfigItem) getIntent().getSerializableExtra("passingDesignSettings");
		linkKey = getIntent().getStringExtra("passingLinkKey");
		keyo = getIntent().getStringExtra("passingLinkOrigin");
		cdo = getIntent().getStringExtra("passingCDOrigin");
		cdk = getIntent().getStringExtra("passingCDKey");
		cdf = getIntent().getStringExtra("passingCDField");
		grilla = getIntent().getBooleanExtra("passGrid", grilla);
		// Unchecked casts: the purchase lists are trusted to be ArrayList<String> as written by
		// launchWithExtras.
		pilco = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
		pilsu = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
	}

	/**
	 * Returns to the screen that matches the mode without changing any value: GS1 keys go to gs1I,
	 * link keys to ll, variableCDField to cd and pickField to the document design screen. For any
	 * other key no branch runs and this screen stays open.
	 */
	public void goBack() {
		if (key.equals("GS1IA1") || key.equals("GS1IA2")
				|| key.equals("GS1IA3") || key.equals("GS1IA4")
				|| key.equals("GS1IA5") || key.equals("GS1IA6")) {
			launchWithExtras(gs1I);
		}
		if (key.equals("variableFieldLink1")
				|| key.equals("variableFieldLink2")
				|| key.equals("variableFieldLink3")
				|| key.equals("variableFieldLink4")
				|| key.equals("variableFieldLink5")) {
			launchWithExtras(ll);
		}
		if (key.equals("variableCDField")) {
			launchWithExtras(cd);
		}
		if (key.equals("pickField")) {
			launchWithExtras(hd);
		}
	}

	/**
	 * Replaces the default Back behaviour, so pressing Back goes through goBack instead of simply
	 * finishing.
	 */
	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * The order matters: setupActionBar provides titleText and logoView, readIntentExtras fills
	 * key and dataDoc, initIntents uses both, and the click listener needs listView from
	 * initIntents.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_selector_options_descriptions);
		errorLogger = new ErrorLogger(getApplicationContext());
		setupActionBar();
		readIntentExtras();
		initIntents();
		setupItemClicks();
		loadPreviewImage();
		// The banner is added to the ad_container layout, and the ad launcher is started after the
		// screen content is built.
		AdBannerView banner = new AdBannerView(getApplicationContext());
		banner.addBanner((LinearLayout) findViewById(IdRes.ad_container),
				null);
		adsLauncher = new AdLauncher(this, getApplicationContext());
		adsLauncher.startAds();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuRes.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * A failure in destroyAds is logged rather than thrown, so super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {
		try {
			adsLauncher.destroyAds();
		} catch (Exception e) {
			errorLogger.logError(getClass().getSimpleName(),
					getString(StringIds.on_destroy_method), e.getMessage());
		}
		super.onDestroy();
	}

	/**
	 * Each navigation entry forwards the full editing state through launchWithExtras. Exit
	 * finishes without forwarding anything. android.R.id.home is the up arrow enabled in
	 * setupActionBar and is routed like Back. Unknown IDs fall through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == IdRes.menu_home) {
			launchWithExtras(homeI);
		} else if (itemId == IdRes.menu_label_action) {
			launchWithExtras(labelI);
		} else if (itemId == IdRes.menu_tools) {
			launchWithExtras(locator);
		} else if (itemId == IdRes.menu_store) {
			launchWithExtras(storeI);
		} else if (itemId == IdRes.menu_config) {
			launchWithExtras(configI);
		} else if (itemId == IdRes.menu_exit) {
			finish();
		} else if (itemId == android.R.id.home) {
			goBack();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
