/*
 * Edits the properties of one barcode element in a label document, then hands the edited document
 * back to the design screen. onCreate reads the document, the optional existing barcode and the
 * navigation state from the intent extras. initViews then builds the barcode model and copies it
 * into the on-screen TextViews. While editing, those TextViews are the working copy: dialogs write
 * straight into them, and updateBarcodeFromViews copies them back into the model before every
 * navigation. Most pickers run in other activities, reached through openActivity, which packs the
 * model and the document into extras and usually finishes this screen. saveBarcode adds the
 * barcode to the document or replaces it there, and saveAndReturn then goes back to the design
 * screen.
 */
package talvorix.editors.shared.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.label2.FieldPropertiesActivity;

import app.ads.AdLauncher;
import app.ads.AdBannerView;

import app.billing.FeatureEntitlements;

import app.pricing.CounterRecord;

import app.colors.DecimalFormatter;

import app.update.BitmapCache;

import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;

import app.model.BarcodeConfig;
import app.model.Element;
import app.model.DuplicateNameChecker;
import app.model.PaddedValue;
import app.model.Project;

import navigation.IntentFactory;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import app.pricing.DateStampBuilder;
import app.pricing.FieldResolver;

import java.util.ArrayList;

/**
 * Property screen for one barcode. State travels between screens only through intent extras, so
 * each return to this screen rebuilds everything from the incoming intent.
 */
public class ActivityFieldPropertiesBarcodeStandard extends AppCompatActivity {
  // Options menu entry added in code, not in the menu resource
  private static final int MENU_ITEM_DELETE = 12345;

  private TextView multiplicityTitleView;
  /**
   * Barcode family from the "passingBarType" extra. initViews applies it only when a new barcode
   * is created.
   */
  private String passedBarType;
  private TextView multiplicityValue;
  /**
   * Data key forwarded to the counter, database and link editors under their key extras. It is set
   * from the data field just before one of those editors is opened.
   */
  private String counterKey;
  private TextView smallBarTitleView;
  /**
   * Origin tag forwarded as the database and link origin. editData sets it to
   * "standardBarcodeField" before opening the link or database editor.
   */
  private String counterOrigin;
  private TextView bigBarTitleView;
  /**
   * Design screen intent. openActivity launches it through the ad controller. saveAndReturn and
   * the delete action also use it as the way back.
   */
  private Intent designIntent;
  private TextView sizeTitleView;
  /**
   * One intent shared by every option picker. currentKey, sent as "passingKey", tells the picker
   * which property it is choosing.
   */
  private Intent selectorIntent;
  private TextView positionXTitleView;
  private Intent counterIntent;
  private TextView positionYTitleView;
  private Intent databaseIntent;
  private TextView textVisibleTitleView;
  private Intent linkIntent;
  private TextView showDigitTitleView;
  private Intent homeIntent;
  private TextView visibilityTitleView;
  private Intent toolsMenuIntent;
  private TextView nameValue;
  private Intent configMenuIntent;
  private TextView dataSourceValue;
  private Intent labelActionIntent;
  private TextView dataValue;
  private Intent menuIntent;
  private TextView contentValue;
  /**
   * Supplies the timestamp that makes the key of a newly created barcode.
   */
  private DateStampBuilder idGenerator;
  private TextView familyValue;
  /**
   * Document that holds all elements. It is deserialized from "passingDocument", changed by
   * saveBarcode or the delete action, and sent on to the next screen.
   */
  private Project documentModel;
  private TextView rotationValue;
  /**
   * The barcode being edited. It is the passed element when one exists, otherwise a new element
   * built from the layout's initial texts.
   */
  private Element barcodeModel;
  private TextView smallBarValue;
  private TextView bigBarValue;
  private TextView sizeValue;
  private TextView positionXValue;
  /**
   * Purchase lists received from the caller and passed unchanged to every next screen.
   */
  private ArrayList<String> purchasesSubs;
  private TextView positionYValue;
  private ArrayList<String> purchasesInapp;
  private TextView textVisibleValue;
  /**
   * Feature entitlements, rebuilt from the two purchase lists in onCreate, editContent and the
   * data source listener.
   */
  private FeatureEntitlements purchaseController;
  private TextView showDigitValue;
  private ImageView logoView;
  private TextView visibilityValue;
  /**
   * Shows and destroys ads. openActivity also uses it to launch the design screen.
   */
  private AdLauncher adController;
  private TextView dataActionView;
  private ErrorLogger errorLogger;
  private LinearLayout dataRow;
  private LinearLayout bigBarRow;
  private LinearLayout smallBarRow;
  private LinearLayout matrixRow;
  private LinearLayout showDigitRow;
  private View.OnClickListener nameClickListener;
  private View.OnClickListener dataSourceClickListener;
  private View.OnClickListener dataClickListener;
  private View.OnClickListener contentClickListener;
  private View.OnClickListener familyClickListener;
  private View.OnClickListener rotationClickListener;
  private View.OnClickListener smallBarClickListener;
  private View.OnClickListener bigBarClickListener;
  private View.OnClickListener sizeClickListener;
  private View.OnClickListener positionXClickListener;
  private View.OnClickListener positionYClickListener;
  private View.OnClickListener textVisibleClickListener;
  private View.OnClickListener showDigitClickListener;
  private View.OnClickListener visibilityClickListener;
  private View.OnClickListener saveClickListener;
  private Button actionButton;
  private View.OnClickListener multiplicityClickListener;
  private TextView nameTitleView;
  /**
   * Generated key of a new barcode. updateBarcodeFromViews falls back to it while the model has no
   * key yet.
   */
  private String newBarcodeKey;
  private TextView dataSourceTitleView;
  private String barcodeIdentity;
  private TextView dataTitleView;
  private String barcodeLinkKey;
  private TextView contentTitleView;
  private TextView familyTitleView;
  private TextView rotationTitleView;
  /**
   * "FLOATING" while the barcode is not yet in the document, "SAVED" after saveBarcode adds it.
   * updateBarcodeFromViews writes this value into the model on every sync.
   */
  private String storageStatus;
  /**
   * Screen key sent as "passingKey". readIntentExtras overwrites the "-" default, with null when
   * the extra is absent, and each picker listener sets it before navigating.
   */
  private String currentKey = "-";
  /**
   * Origin from the "passingOrigin" extra. It is passed on unchanged to every next screen.
   */
  private String origin = null;
  /**
   * Barcode from the "passingBarcode" extra. When it is non-null, initViews edits it instead of
   * creating a new one.
   */
  private Element passedBarcode = null;
  /**
   * Flag carried through extras so later screens know the document was edited. This screen only
   * passes it along.
   */
  private boolean changesHappened = false;
  /**
   * Grid setting of the design screen, passed through unchanged as "passGrid".
   */
  private boolean gridEnabled = false;
  /**
   * Set by saveBarcode when writing fails. saveAndReturn reads it to decide whether to leave the
   * screen.
   */
  private boolean saveFailed = false;

  /**
   * Gives each property's title label and its value the same listener, so a tap on either opens
   * the same editor. It must run after createClickListeners; otherwise every view gets a null
   * listener and taps do nothing.
   */
  private void bindClickListeners() {
    sizeTitleView.setOnClickListener(sizeClickListener);
    sizeValue.setOnClickListener(sizeClickListener);
    bigBarTitleView.setOnClickListener(bigBarClickListener);
    bigBarValue.setOnClickListener(bigBarClickListener);
    contentTitleView.setOnClickListener(contentClickListener);
    contentValue.setOnClickListener(contentClickListener);
    // The data property responds to taps on four views: the action label, the title, the value and
    // the whole row.
    dataActionView.setOnClickListener(dataClickListener);
    dataSourceTitleView.setOnClickListener(dataSourceClickListener);
    dataSourceValue.setOnClickListener(dataSourceClickListener);
    dataTitleView.setOnClickListener(dataClickListener);
    dataValue.setOnClickListener(dataClickListener);
    dataRow.setOnClickListener(dataClickListener);
    familyTitleView.setOnClickListener(familyClickListener);
    familyValue.setOnClickListener(familyClickListener);
    nameTitleView.setOnClickListener(nameClickListener);
    nameValue.setOnClickListener(nameClickListener);
    visibilityTitleView.setOnClickListener(visibilityClickListener);
    visibilityValue.setOnClickListener(visibilityClickListener);
    multiplicityTitleView.setOnClickListener(multiplicityClickListener);
    multiplicityValue.setOnClickListener(multiplicityClickListener);
    positionXTitleView.setOnClickListener(positionXClickListener);
    positionXValue.setOnClickListener(positionXClickListener);
    positionYTitleView.setOnClickListener(positionYClickListener);
    positionYValue.setOnClickListener(positionYClickListener);
    rotationTitleView.setOnClickListener(rotationClickListener);
    rotationValue.setOnClickListener(rotationClickListener);
    showDigitTitleView.setOnClickListener(showDigitClickListener);
    showDigitValue.setOnClickListener(showDigitClickListener);
    textVisibleTitleView.setOnClickListener(textVisibleClickListener);
    textVisibleValue.setOnClickListener(textVisibleClickListener);
    smallBarTitleView.setOnClickListener(smallBarClickListener);
    smallBarValue.setOnClickListener(smallBarClickListener);
    actionButton.setOnClickListener(saveClickListener);
  }

  /**
   * Opens a text dialog for the literal content. On OK, the typed text is resolved against the
   * current data source and then, for families that use one, padded with a check digit. Cancel
   * leaves the content unchanged.
   */
  private void editContent() {
    purchaseController = new FeatureEntitlements(getApplicationContext(), purchasesSubs, purchasesInapp);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    EditText editText = new EditText(this);
    // Families that are not alphanumeric get a numeric keyboard, so only digits can be typed.
    boolean alphanumeric = new BarcodeConfig(familyValue.getText().toString(), getApplicationContext()).isAlphanumeric();
    builder.setTitle(StringIds.CONTENT_TITLE);
    editText.setInputType(alphanumeric ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);
    editText.setText(contentValue.getText().toString());
    builder.setView(editText);
    builder.setPositiveButton(StringIds.OK, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The raw input is shown first and then replaced by the resolved value. The resolver reads
        // it back from the view as its content argument.
        contentValue.setText(editText.getText().toString());
        // The resolver combines the source type, the data key and the typed content into the value
        // the label would show, with "0" as its last argument.
        FieldResolver resolver = new FieldResolver(getApplicationContext(), documentModel,
            dataSourceValue.getText().toString(), dataValue.getText().toString(),
            contentValue.getText().toString(), null, "0");
        contentValue.setText(resolver.getValue());
        // For check-digit families the shown content becomes the padded value from PaddedValue.
        // updateBarcodeFromViews strips the digit off again before storing when the digit is
        // shown.
        if (new BarcodeConfig(familyValue.getText().toString(), getApplicationContext()).usesCheckDigit()) {
          PaddedValue checkedValue = new PaddedValue(familyValue.getText().toString(),
              showDigitValue.getText().toString(), contentValue.getText().toString(),
              getApplicationContext(), false);
          contentValue.setText(checkedValue.getResult());
        }
      }
    });
    builder.setNegativeButton(StringIds.CANCEL, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });
    builder.show();
  }

  /**
   * Every navigation away from this screen goes through here. It first syncs the views into the
   * model, so the next screen receives the latest edits, then attaches the document, the barcode
   * and all routing extras.
   */
  private void openActivity(Intent intent) {
    updateBarcodeFromViews();
    intent.putExtra("changesHappened", changesHappened);
    intent.putExtra("passingBarcode", barcodeModel);
    intent.putExtra("passingDocument", documentModel);
    intent.putExtra("passingKey", currentKey);
    intent.putExtra("passingContainer", "BARCODES");
    // Intent extras are stored by key, so the later put of "passingCounterOrigin" replaces this
    // value. The next screen always receives "standardBarcodeField".
    intent.putExtra("passingCounterOrigin", counterOrigin);
    intent.putExtra("passingDatabaseOrigin", counterOrigin);
    intent.putExtra("passingDatabaseKey", counterKey);
    intent.putExtra("passingCounterKey", counterKey);
    intent.putExtra("passingCounterOrigin", "standardBarcodeField");
    intent.putExtra("passingKey", currentKey);
    intent.putExtra("passingLinkKey", counterKey);
    intent.putExtra("passingLinkOrigin", counterOrigin);
    // The counter and database ("CD") key is the data source text, not the data key.
    intent.putExtra("passingCDKey", dataSourceValue.getText().toString());
    intent.putExtra("passingCDOrigin", "standardBarcodeField");
    intent.putExtra("passingOrigin", origin);
    intent.putExtra("passPurchasesInapp", purchasesInapp);
    intent.putExtra("passPurchasesSubs", purchasesSubs);
    intent.putExtra("passGrid", gridEnabled);
    // Intent does not override equals, so this branch is taken only when the designIntent field
    // itself is passed in.
    if (intent.equals(designIntent)) {
      // The design screen is launched through the ad controller, and this activity is not finished
      // here.
      adController.launchIntent(intent);
    } else {
      // Every other target starts directly, and this screen finishes so the back stack does not
      // keep a stale copy of the barcode.
      startActivity(intent);
      finish();
    }
  }

  // Opens the editor that matches the selected data source
  private void editData() {
    // Each data source is tested with its own if, not else-if, and compared against the localized
    // label text, so a renamed string resource stops that branch from matching.
    if (dataSourceValue.getText().equals(getResources().getString(StringIds.DATA_SOURCE_FIXED))) {
      editContent();
    }
    CharSequence text = dataSourceValue.getText();
    Resources resources = getResources();
    int promptTitle = StringIds.DATA_SOURCE_PROMPT;
    // A prompt source stores its prompt text as the data key. OK writes the typed text into the
    // data field only; the content is left unchanged.
    if (text.equals(resources.getString(promptTitle))) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      EditText editText = new EditText(this);
      builder.setTitle(promptTitle);
      editText.setInputType(InputType.TYPE_CLASS_TEXT);
      builder.setView(editText);
      builder.setPositiveButton(StringIds.OK, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dataValue.setText(editText.getText().toString());
        }
      });
      builder.setNegativeButton(StringIds.CANCEL, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.cancel();
        }
      });
      builder.show();
    }
    if (dataSourceValue.getText().equals(getResources().getString(StringIds.DATA_SOURCE_DATE_TIME))) {
      // Date and time formats are chosen in the shared option picker under this key.
      currentKey = "variableDateTimeBarcode";
      openActivity(selectorIntent);
    }
    if (dataSourceValue.getText().toString().equals(getResources().getString(StringIds.DATA_SOURCE_COUNTER))) {
      // The counter editor gets the current data text as its key and "standardBarcodeField" as the
      // screen key.
      currentKey = "standardBarcodeField";
      counterKey = dataValue.getText().toString();
      openActivity(counterIntent);
    }
    if (dataSourceValue.getText().toString().equals(getResources().getString(StringIds.DATA_SOURCE_LINK))) {
      // The link and database editors receive the data text as their key and this screen's tag as
      // their origin, both through counterKey and counterOrigin.
      counterOrigin = "standardBarcodeField";
      counterKey = dataValue.getText().toString();
      openActivity(linkIntent);
    }
    if (dataSourceValue.getText().toString().equals(getResources().getString(StringIds.DATA_SOURCE_DATABASE))) {
      counterOrigin = "standardBarcodeField";
      counterKey = dataValue.getText().toString();
      openActivity(databaseIntent);
    }
  }

  /**
   * Lint check is suppressed because the custom action bar layout is inflated without a parent.
   */
  @SuppressLint("InflateParams")
  private void setupActionBar() {
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayShowTitleEnabled(false);
    // The custom view replaces the standard title, which is turned off just above. The title text
    // and logo are then looked up inside it.
    actionBar.setCustomView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(LayoutIds.ACTION_BAR, null));
    ((TextView) findViewById(IdRes.ACTION_BAR_TITLE)).setText(getString(StringIds.BARCODE_PROPERTIES_TITLE));
    // Kept in a field because loadLogo may later replace the image with a cached bitmap.
    logoView = (ImageView) findViewById(IdRes.ACTION_BAR_LOGO);
    logoView.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());
    actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.ACTION_BAR_BACKGROUND)));
    Drawable drawable = getResources().getDrawable(Drawables.HOME_INDICATOR);
    // MULTIPLY tints the home arrow with the action bar icon colour before it is set as the up
    // indicator.
    drawable.setColorFilter(getResources().getColor(ColorRes.ACTION_BAR_ICON), PorterDuff.Mode.MULTIPLY);
    actionBar.setHomeAsUpIndicator(drawable);
  }

  /**
   * Creates the navigation intents, finds every view and decides between editing the passed
   * barcode and creating a new one. It then copies the model into the views and applies the
   * family's rules for the check digit and the bars. It needs readIntentExtras to have run first.
   */
  private void initViews() {
    selectorIntent = new Intent(this, ActivitySelectorOptions.class);
    designIntent = new Intent(this, ActivityDocumentDesign.class);
    counterIntent = new Intent(this, ActivityVariableCounter.class);
    databaseIntent = new Intent(this, ActivityVariableDatabase.class);
    linkIntent = new Intent(this, ActivityVariableFieldLink.class);
    homeIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
    toolsMenuIntent = new Intent(this, ActivityToolsMenu.class);
    configMenuIntent = new Intent(this, ActivityConfigMenu.class);
    labelActionIntent = new Intent(this, ActivitySelectorLabelAction.class);
    menuIntent = new IntentFactory(getApplicationContext()).getExtraIntent();
    new Intent(this, ActivityStoreSubscriptions.class);
    nameTitleView = (TextView) findViewById(IdRes.NAME_TITLE);
    dataSourceTitleView = (TextView) findViewById(IdRes.DATA_SOURCE_TITLE);
    dataTitleView = (TextView) findViewById(IdRes.DATA_TITLE);
    contentTitleView = (TextView) findViewById(IdRes.CONTENT_TITLE);
    familyTitleView = (TextView) findViewById(IdRes.FAMILY_TITLE);
    rotationTitleView = (TextView) findViewById(IdRes.ROTATION_TITLE);
    smallBarTitleView = (TextView) findViewById(IdRes.SMALL_BAR_TITLE);
    bigBarTitleView = (TextView) findViewById(IdRes.BIG_BAR_TITLE);
    sizeTitleView = (TextView) findViewById(IdRes.SIZE_TITLE);
    positionXTitleView = (TextView) findViewById(IdRes.POSITION_X_TITLE);
    positionYTitleView = (TextView) findViewById(IdRes.POSITION_Y_TITLE);
    visibilityTitleView = (TextView) findViewById(IdRes.VISIBILITY_TITLE);
    showDigitTitleView = (TextView) findViewById(IdRes.SHOW_DIGIT_TITLE);
    textVisibleTitleView = (TextView) findViewById(IdRes.TEXT_VISIBLE_TITLE);
    multiplicityTitleView = (TextView) findViewById(IdRes.MULTIPLICITY_TITLE);
    nameValue = (TextView) findViewById(IdRes.NAME_VALUE);
    dataSourceValue = (TextView) findViewById(IdRes.DATA_SOURCE_VALUE);
    dataValue = (TextView) findViewById(IdRes.DATA_VALUE);
    contentValue = (TextView) findViewById(IdRes.CONTENT_VALUE);
    familyValue = (TextView) findViewById(IdRes.FAMILY_VALUE);
    rotationValue = (TextView) findViewById(IdRes.ROTATION_VALUE);
    smallBarValue = (TextView) findViewById(IdRes.SMALL_BAR_VALUE);
    bigBarValue = (TextView) findViewById(IdRes.BIG_BAR_VALUE);
    sizeValue = (TextView) findViewById(IdRes.SIZE_VALUE);
    positionXValue = (TextView) findViewById(IdRes.POSITION_X_VALUE);
    positionYValue = (TextView) findViewById(IdRes.POSITION_Y_VALUE);
    visibilityValue = (TextView) findViewById(IdRes.VISIBILITY_VALUE);
    showDigitValue = (TextView) findViewById(IdRes.SHOW_DIGIT_VALUE);
    textVisibleValue = (TextView) findViewById(IdRes.TEXT_VISIBLE_VALUE);
    multiplicityValue = (TextView) findViewById(IdRes.MULTIPLICITY_VALUE);
    dataActionView = (TextView) findViewById(IdRes.DATA_ACTION);
    dataRow = (LinearLayout) findViewById(IdRes.DATA_ROW);
    bigBarRow = (LinearLayout) findViewById(IdRes.BIG_BAR_ROW);
    smallBarRow = (LinearLayout) findViewById(IdRes.SMALL_BAR_ROW);
    matrixRow = (LinearLayout) findViewById(IdRes.MATRIX_ROW);
    showDigitRow = (LinearLayout) findViewById(IdRes.SHOW_DIGIT_ROW);
    actionButton = (Button) findViewById(IdRes.ACTION_BUTTON);
    // This placeholder takes its values from the layout's initial texts, with status "FLOATING".
    // It is kept only when no barcode was passed in.
    barcodeModel = new Element(barcodeIdentity, barcodeLinkKey, nameValue.getText().toString(),
        dataSourceValue.getText().toString(), dataValue.getText().toString(),
        contentValue.getText().toString(), familyValue.getText().toString(), rotationValue.getText().toString(),
        positionXValue.getText().toString(), positionYValue.getText().toString(),
        smallBarValue.getText().toString(), bigBarValue.getText().toString(), sizeValue.getText().toString(),
        multiplicityValue.getText().toString(), textVisibleValue.getText().toString(),
        showDigitValue.getText().toString(), visibilityValue.getText().toString(), "FLOATING");
    storageStatus = "FLOATING";
    Element existingBarcode = passedBarcode;
    if (existingBarcode != null) {
      // Editing a barcode that already belongs to the document
      barcodeModel = existingBarcode;
      actionButton.setText(getString(StringIds.UPDATE));
      storageStatus = barcodeModel.getStatus();
    } else {
      // A new barcode is keyed "BARCODE" plus a timestamp. The same string becomes its name and,
      // through newBarcodeKey, its key and link key on the first sync.
      idGenerator = new DateStampBuilder(getApplicationContext());
      String generatedKey = "BARCODE" + idGenerator.getTimestamp();
      newBarcodeKey = generatedKey;
      barcodeIdentity = generatedKey;
      barcodeLinkKey = generatedKey;
      barcodeModel.setName(generatedKey);
      actionButton.setText(getString(StringIds.ADD));
      String barType = passedBarType;
      // A family chosen before this screen opened replaces the placeholder's family. With no such
      // extra, the layout's initial family text is kept.
      if (barType != null) {
        barcodeModel.setFamily(barType);
      }
    }
    BarcodeConfig barcodeConfig = new BarcodeConfig(barcodeModel.getFamily(), getApplicationContext());
    // Families that cannot show a check digit hide the row and are forced to the "no" text.
    // Families with fixed display are forced to the "fixed" text, so the stored setting always
    // matches the family.
    if (!barcodeConfig.supportsDigitDisplay()) {
      showDigitRow.setVisibility(View.GONE);
      barcodeModel.setShowDigit(getResources().getString(StringIds.SHOW_DIGIT_NO));
    }
    if (barcodeConfig.hasFixedDigitDisplay()) {
      barcodeModel.setShowDigit(getResources().getString(StringIds.SHOW_DIGIT_FIXED));
    }
    DecimalFormatter formatter = new DecimalFormatter();
    // An existing barcode keeps its own status. A new one stays "FLOATING" until saveBarcode adds
    // it to the document.
    barcodeModel.setStatus(storageStatus);
    nameValue.setText(barcodeModel.getName());
    dataSourceValue.setText(barcodeModel.getSourceType());
    dataValue.setText(barcodeModel.getDataKey());
    contentValue.setText(barcodeModel.getValue());
    familyValue.setText(barcodeModel.getFamily());
    rotationValue.setText(barcodeModel.getRotation());
    smallBarValue.setText(barcodeModel.getSmallBar());
    bigBarValue.setText(barcodeModel.getBigBar());
    // Height and position pass through DecimalFormatter before display. The other values are shown
    // as stored.
    sizeValue.setText(formatter.format(barcodeModel.getHeight()));
    positionXValue.setText(formatter.format(barcodeModel.getPositionX()));
    positionYValue.setText(formatter.format(barcodeModel.getPositionY()));
    visibilityValue.setText(barcodeModel.getVisibility());
    showDigitValue.setText(barcodeModel.getShowDigit());
    textVisibleValue.setText(barcodeModel.getTextVisible());
    multiplicityValue.setText(barcodeModel.getMultiplicity());
    // The content view shows the value resolved from source and data, not the stored raw value.
    // The same resolution runs when content is edited in editContent.
    FieldResolver resolver = new FieldResolver(getApplicationContext(), documentModel,
        dataSourceValue.getText().toString(), dataValue.getText().toString(),
        contentValue.getText().toString(), null, "0");
    contentValue.setText(resolver.getValue());
    BarcodeConfig familyConfig = new BarcodeConfig(familyValue.getText().toString(), getApplicationContext());
    if (familyConfig.usesCheckDigit()) {
      PaddedValue checkedValue = new PaddedValue(familyValue.getText().toString(),
          showDigitValue.getText().toString(), contentValue.getText().toString(),
          getApplicationContext(), false);
      contentValue.setText(checkedValue.getResult());
    }
    // Matrix families have no bar widths, so their two bar rows are hidden. Linear families hide
    // the matrix row instead.
    if (familyConfig.isMatrix()) {
      bigBarRow.setVisibility(View.GONE);
      smallBarRow.setVisibility(View.GONE);
    } else {
      matrixRow.setVisibility(View.GONE);
      // Linear barcodes need a big/small bar ratio between 2 and 3
      double ratio = Double.parseDouble(barcodeModel.getBigBar()) / Double.parseDouble(barcodeModel.getSmallBar());
      // Example: big bar 8 and small bar 2 give ratio 4, which is outside the range, so the
      // warning appears and the big bar view becomes 4. Only the view changes here; the model
      // takes the value on its next sync.
      if (ratio > 3.0 || ratio < 2.0) {
        Toast.makeText(getApplicationContext(), getString(StringIds.BAR_RATIO_RANGE) + " 2 & 3",
            Toast.LENGTH_LONG).show();
        // The big bar becomes twice the small bar (ratio 2); small bar 2.5 gives 5.
        int bigBar = (int) (Double.parseDouble(barcodeModel.getSmallBar()) * 2);
        bigBarValue.setText(Integer.toString(bigBar));
      }
    }
    String key = this.currentKey;
    // An incoming key of "barcodeDataSource" is the same key dataSourceClickListener sets before
    // it opens the picker. On arrival with that key, the data editor opens at once for the
    // selected source.
    if (key != null && key.equals("barcodeDataSource")) {
      editData();
    }
    new AnalyticsTracker(getApplicationContext());
  }

  /**
   * Replaces the action bar logo with a cached bitmap when the cache reports a usable state and a
   * secondary file exists. When no secondary file exists, it resets the secondary entry instead.
   * It must run after setupActionBar, which assigns logoView.
   */
  private void loadLogo() {
    try {
      BitmapCache bitmapCache = new BitmapCache(getApplicationContext());
      if (bitmapCache.checkStatus()) {
        if (bitmapCache.hasSecondaryFile()) {
          try {
            Bitmap bitmap = bitmapCache.loadSecondaryBitmap();
            if (bitmap != null) {
              logoView.setImageBitmap(bitmap);
            }
          } catch (Exception bitmapError) {
            bitmapError.printStackTrace();
          }
        } else {
          bitmapCache.resetSecondary();
        }
      }
    } catch (Exception e) {
      String simpleName = getClass().getSimpleName();
      // The anonymous class's enclosing method is loadLogo, so its name is logged as the location
      // of the failure.
      errorLogger.log(simpleName, new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * A counter source gets a complete counter record as its data (the default record when it holds none).
   */
  private void prepareCounters() {
    // The record is built from the data text with "0" as its second argument. Only the counter
    // source stores it back, so other sources keep their data text as it is. This runs after
    // initViews, so dataValue already holds the model's data key.
    CounterRecord counterStore = new CounterRecord(dataValue.getText().toString(), "0", getApplicationContext());
    if (dataSourceValue.getText().toString().equals(getResources().getString(StringIds.DATA_SOURCE_COUNTER))) {
      dataValue.setText(counterStore.toRecord());
    }
  }

  /**
   * Reads every extra this screen understands. A missing extra gives null, or the stated default
   * for booleans. The purchase lists are cast without checks, so a wrong extra type fails here
   * with a ClassCastException.
   */
  @SuppressWarnings("unchecked")
  private void readIntentExtras() {
    // Passing the field as the default keeps false when the caller sent no flag.
    changesHappened = getIntent().getBooleanExtra("changesHappened", changesHappened);
    documentModel = (Project) getIntent().getSerializableExtra("passingDocument");
    passedBarcode = (Element) getIntent().getSerializableExtra("passingBarcode");
    // Overwrites the "-" default, with null when no key was sent.
    currentKey = getIntent().getStringExtra("passingKey");
    passedBarType = getIntent().getStringExtra("passingBarType");
    origin = getIntent().getStringExtra("passingOrigin");
    gridEnabled = getIntent().getBooleanExtra("passGrid", false);
    purchasesInapp = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
    purchasesSubs = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
  }

  /**
   * Writes the barcode into documentModel. Errors are logged and set saveFailed, so the caller
   * stays on this screen.
   */
  private void saveBarcode() {
    saveFailed = false;
    try {
      // A null status counts as already stored, so the barcode is matched by key and replaced
      // rather than added.
      if (barcodeModel.getStatus() == null) {
        barcodeModel.setStatus("SAVED");
      }
      // Every element whose key equals this barcode's key is replaced. If none matches, the
      // document stays unchanged and no error is raised.
      if (!barcodeModel.getStatus().equals("FLOATING")) {
        // Replace the stored copy that has the same key
        for (int index = 0; index < documentModel.getElementCount(); index++) {
          if (documentModel.getElement(index).getKey().equals(barcodeModel.getKey())) {
            updateBarcodeFromViews();
            documentModel.replaceElement(index, barcodeModel);
          }
        }
      } else {
        // storageStatus changes before the sync, so the added element carries "SAVED". A second
        // save then replaces it by key instead of adding a second copy.
        storageStatus = "SAVED";
        updateBarcodeFromViews();
        documentModel.addElement(barcodeModel);
      }
    } catch (Exception e) {
      saveFailed = true;
      errorLogger.log(getClass().getSimpleName(), getString(StringIds.ON_SAVE), e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Copies every editable view back into barcodeModel. openActivity and saveBarcode call it, so
   * the views are the source of truth until this runs.
   */
  private void updateBarcodeFromViews() {
    // Only a new barcode lacks a key. It receives the generated key as both its key and its link
    // key.
    if (barcodeModel.getKey() == null) {
      barcodeModel.setKey(newBarcodeKey);
      barcodeModel.setLinkKey(newBarcodeKey);
    }
    barcodeModel.setValue(contentValue.getText().toString());
    BarcodeConfig barcodeConfig = new BarcodeConfig(familyValue.getText().toString(), getApplicationContext());
    if (barcodeConfig.usesCheckDigit() && barcodeConfig.supportsDigitDisplay()
        && showDigitValue.getText().toString().equals(getResources().getString(StringIds.YES))) {
      // Store the value without the displayed check digit
      String value = contentValue.getText().toString().substring(0, barcodeConfig.getDataLength());
      barcodeModel.setValue(value);
    }
    barcodeModel.setHeight(sizeValue.getText().toString());
    barcodeModel.setRotation(rotationValue.getText().toString());
    barcodeModel.setSmallBar(smallBarValue.getText().toString());
    barcodeModel.setBigBar(bigBarValue.getText().toString());
    barcodeModel.setTextVisible(textVisibleValue.getText().toString());
    barcodeModel.setFamily(familyValue.getText().toString());
    barcodeModel.setShowDigit(showDigitValue.getText().toString());
    barcodeModel.setName(nameValue.getText().toString());
    barcodeModel.setVisibility(visibilityValue.getText().toString());
    barcodeModel.setMultiplicity(multiplicityValue.getText().toString());
    barcodeModel.setPositionX(positionXValue.getText().toString());
    barcodeModel.setPositionY(positionYValue.getText().toString());
    barcodeModel.setDataKey(dataValue.getText().toString());
    // The data source text is written with setSize. Element's other setters are not used for the
    // source here.
    barcodeModel.setSize(dataSourceValue.getText().toString());
    // Keeps the model's status in step with storageStatus, which saveBarcode may just have changed
    // to "SAVED".
    barcodeModel.setStatus(storageStatus);
  }

  /**
   * Back does not simply close the screen. It saves and returns to the design screen, or stays
   * here when saving fails.
   */
  @Override
  public void onBackPressed() {
    saveAndReturn();
  }

  /**
   * The order matters: the error logger comes first because later steps log through it, the extras
   * must be read before initViews uses them, listeners must exist before they are bound, and
   * prepareCounters needs the views that initViews filled.
   */
  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    errorLogger = new ErrorLogger(getApplicationContext());
    setContentView(LayoutIds.FIELD_PROPERTIES_BARCODE_STANDARD);
    new AdBannerView(getApplicationContext()).addBanner((LinearLayout) findViewById(IdRes.AD_CONTAINER), null);
    adController = new AdLauncher(this, getApplicationContext());
    adController.showAds();
    setupActionBar();
    readIntentExtras();
    purchaseController = new FeatureEntitlements(getApplicationContext(), purchasesSubs, purchasesInapp);
    initViews();
    createClickListeners();
    bindClickListeners();
    prepareCounters();
    loadLogo();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    // The delete entry is added before the shared menu is inflated, so it is listed ahead of the
    // inflated items.
    menu.add(0, MENU_ITEM_DELETE, 0, getString(StringIds.DELETE));
    menuInflater.inflate(MenuRes.MAIN_MENU, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    // Failures while destroying ads are logged only, so super.onDestroy still runs.
    try {
      adController.destroyAds();
    } catch (Exception e) {
      errorLogger.log(getClass().getSimpleName(), getString(StringIds.ON_DESTROY), e.getMessage());
    }
    super.onDestroy();
  }

  /**
   * Every navigation item asks for confirmation first. Each branch sets up its own builder and
   * positive action, and the shared NO button is attached after the chain. The up arrow saves
   * without asking, and unknown items go to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    AlertDialog.Builder builder;
    int negativeText;
    DialogInterface.OnClickListener listener;
    if (itemId == MENU_ITEM_DELETE) {
      builder = new AlertDialog.Builder(this);
      builder.setTitle(StringIds.DELETE_CONFIRMATION);
      builder.setPositiveButton(StringIds.YES, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Deletion is done by this helper: it receives the document, the DELETE action, the
          // barcode's name and the "BARCODESTANDARD" tag, and resetEditState runs it. The document
          // is then read back from it.
          FieldPropertiesActivity editor = new FieldPropertiesActivity(getApplicationContext(), null, null,
              null, null, "0", "0", null, null);
          editor.setDocument(documentModel);
          editor.setActionName("DELETE");
          editor.setSelectedItemId(barcodeModel.getName());
          editor.setUnusedValue("BARCODESTANDARD");
          editor.resetEditState();
          documentModel = editor.getDocument();
          // The design screen receives the changed document directly, without openActivity, so the
          // views are not synced into a barcode that has just been removed.
          designIntent.putExtra("passingDocument", documentModel);
          designIntent.putExtra("changesHappened", true);
          startActivity(designIntent);
          finish();
        }
      });
      negativeText = StringIds.NO;
      listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.cancel();
        }
      };
    } else if (itemId == IdRes.MENU_HOME) {
      builder = new AlertDialog.Builder(this);
      builder.setTitle(StringIds.LEAVE_CONFIRMATION);
      builder.setPositiveButton(StringIds.YES, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Leaving through a menu item syncs the views into the model but never calls
          // saveBarcode, so the document in the extras does not contain these edits.
          openActivity(homeIntent);
        }
      });
      negativeText = StringIds.NO;
      listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.cancel();
        }
      };
    } else if (itemId == IdRes.MENU_LABEL_ACTION) {
      builder = new AlertDialog.Builder(this);
      builder.setTitle(StringIds.LEAVE_CONFIRMATION);
      builder.setPositiveButton(StringIds.YES, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          openActivity(labelActionIntent);
        }
      });
      negativeText = StringIds.NO;
      listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.cancel();
        }
      };
    } else if (itemId == IdRes.MENU_TOOLS) {
      builder = new AlertDialog.Builder(this);
      builder.setTitle(StringIds.LEAVE_CONFIRMATION);
      builder.setPositiveButton(StringIds.YES, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          openActivity(toolsMenuIntent);
        }
      });
      negativeText = StringIds.NO;
      listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.cancel();
        }
      };
    } else if (itemId == IdRes.MENU_SHORTCUT) {
      builder = new AlertDialog.Builder(this);
      builder.setTitle(StringIds.LEAVE_CONFIRMATION);
      builder.setPositiveButton(StringIds.YES, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          openActivity(menuIntent);
        }
      });
      negativeText = StringIds.NO;
      listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.cancel();
        }
      };
    } else if (itemId == IdRes.MENU_CONFIG) {
      builder = new AlertDialog.Builder(this);
      builder.setTitle(StringIds.LEAVE_CONFIRMATION);
      builder.setPositiveButton(StringIds.YES, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          openActivity(configMenuIntent);
        }
      });
      negativeText = StringIds.NO;
      listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.cancel();
        }
      };
    } else {
      if (itemId != IdRes.MENU_EXIT) {
        // The up arrow behaves like Back: save, then return.
        if (itemId == android.R.id.home) {
          saveAndReturn();
          return true;
        }
        return super.onOptionsItemSelected(item);
      }
      builder = new AlertDialog.Builder(this);
      builder.setTitle(StringIds.LEAVE_CONFIRMATION);
      builder.setPositiveButton(StringIds.YES, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Exit closes this screen without saving and without starting another one.
          finish();
        }
      });
      negativeText = StringIds.NO;
      listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.cancel();
        }
      };
    }
    builder.setNegativeButton(negativeText, listener);
    builder.show();
    return true;
  }

  /**
   * Builds one listener per property. Free-text properties edit their view in a dialog, and choice
   * properties set currentKey and open the shared picker. bindClickListeners must be called
   * afterwards to attach them.
   */
  public void createClickListeners() {
    nameClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFieldPropertiesBarcodeStandard.this);
        EditText editText = new EditText(ActivityFieldPropertiesBarcodeStandard.this);
        builder.setTitle(StringIds.NAME_TITLE);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(editText);
        builder.setPositiveButton(StringIds.OK, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Only accept a name that is not already used in the document
            if (!new DuplicateNameChecker(documentModel, editText.getText().toString(),
                getApplicationContext()).showDuplicateWarning()) {
              nameValue.setText(editText.getText().toString());
            }
          }
        });
        builder.setNegativeButton(StringIds.CANCEL, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        });
        builder.show();
      }
    };
    multiplicityClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        currentKey = "barcodeMultiplicity";
        openActivity(selectorIntent);
      }
    };
    saveClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        saveAndReturn();
      }
    };
    dataSourceClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Entitlements are rebuilt from the current purchase lists before the source picker opens.
        purchaseController = new FeatureEntitlements(getApplicationContext(), purchasesSubs, purchasesInapp);
        currentKey = "barcodeDataSource";
        openActivity(selectorIntent);
      }
    };
    familyClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        currentKey = "barcodeFamily";
        openActivity(selectorIntent);
      }
    };
    textVisibleClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        currentKey = "barcodeTextVisible";
        openActivity(selectorIntent);
      }
    };
    showDigitClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The family is read from the model, not from the family view. It is the family set in
        // initViews or at the last sync.
        BarcodeConfig barcodeConfig = new BarcodeConfig(barcodeModel.getFamily(), getApplicationContext());
        if (!barcodeConfig.supportsDigitDisplay()) {
          Toast.makeText(getApplicationContext(), getString(StringIds.DIGIT_NOT_SUPPORTED),
              Toast.LENGTH_LONG).show();
          return;
        }
        // Fixed-display families always show the digit, so the picker would have nothing to
        // change.
        if (barcodeConfig.hasFixedDigitDisplay()) {
          Toast.makeText(getApplicationContext(), getString(StringIds.DIGIT_ALWAYS_SHOWN),
              Toast.LENGTH_LONG).show();
          return;
        }
        currentKey = "barcodeShowDigit";
        openActivity(selectorIntent);
      }
    };
    rotationClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        currentKey = "barcodeRotation";
        openActivity(selectorIntent);
      }
    };
    visibilityClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        currentKey = "barcodeVisibility";
        openActivity(selectorIntent);
      }
    };
    dataClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A fixed source has no data key to edit. Its value is changed through the content
        // property instead.
        if (dataSourceValue.getText().equals(getResources().getString(StringIds.DATA_SOURCE_FIXED))) {
          Toast.makeText(getApplicationContext(), getString(StringIds.DATA_NOT_EDITABLE),
              Toast.LENGTH_LONG).show();
        } else {
          editData();
        }
      }
    };
    contentClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        editContent();
      }
    };
    sizeClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFieldPropertiesBarcodeStandard.this);
        EditText editText = new EditText(ActivityFieldPropertiesBarcodeStandard.this);
        builder.setTitle(StringIds.SIZE_TITLE);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
            | InputType.TYPE_NUMBER_FLAG_SIGNED);
        builder.setView(editText);
        builder.setPositiveButton(StringIds.OK, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Only empty input is rejected. Any other text the numeric keyboard allows is shown as
            // typed, and only the size view changes until the next sync.
            if (editText.getText().toString().equals("")) {
              Toast.makeText(getApplicationContext(), getString(StringIds.SIZE_EMPTY),
                  Toast.LENGTH_LONG).show();
            } else {
              sizeValue.setText(editText.getText().toString());
            }
          }
        });
        builder.setNegativeButton(StringIds.CANCEL, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        });
        builder.show();
      }
    };
    positionXClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFieldPropertiesBarcodeStandard.this);
        EditText editText = new EditText(ActivityFieldPropertiesBarcodeStandard.this);
        builder.setTitle(StringIds.POSITION_X_TITLE);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
            | InputType.TYPE_NUMBER_FLAG_SIGNED);
        builder.setView(editText);
        builder.setPositiveButton(StringIds.OK, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // As with size, only an empty X position is refused. The text is stored as typed on
            // the next sync.
            if (editText.getText().toString().equals("")) {
              Toast.makeText(getApplicationContext(), getString(StringIds.POSITION_X_EMPTY),
                  Toast.LENGTH_LONG).show();
            } else {
              positionXValue.setText(editText.getText().toString());
            }
          }
        });
        builder.setNegativeButton(StringIds.CANCEL, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        });
        builder.show();
      }
    };
    positionYClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFieldPropertiesBarcodeStandard.this);
        EditText editText = new EditText(ActivityFieldPropertiesBarcodeStandard.this);
        builder.setTitle(StringIds.POSITION_Y_TITLE);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
            | InputType.TYPE_NUMBER_FLAG_SIGNED);
        builder.setView(editText);
        builder.setPositiveButton(StringIds.OK, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Same rule for Y: an empty entry shows a warning and keeps the old value.
            if (editText.getText().toString().equals("")) {
              Toast.makeText(getApplicationContext(), getString(StringIds.POSITION_Y_EMPTY),
                  Toast.LENGTH_LONG).show();
            } else {
              positionYValue.setText(editText.getText().toString());
            }
          }
        });
        builder.setNegativeButton(StringIds.CANCEL, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        });
        builder.show();
      }
    };
    smallBarClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Bar widths come from the picker, not a dialog. The big/small ratio check in initViews
        // runs when the screen is recreated with the returned values.
        currentKey = "barcodeSmallBar";
        openActivity(selectorIntent);
      }
    };
    bigBarClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        currentKey = "barcodeBigBar";
        openActivity(selectorIntent);
      }
    };
  }

  /**
   * Used by the save button, Back and the up arrow. The screen is left only when saveBarcode
   * reports success; on failure the user stays here with the edits intact.
   */
  public void saveAndReturn() {
    String origin = this.origin;
    if (origin != null) {
      origin.equals("formAddField");
    }
    // Saving comes before navigation because openActivity sends the document, and the document
    // must already contain this barcode.
    saveBarcode();
    if (!saveFailed) {
      openActivity(designIntent);
    }
  }
}
