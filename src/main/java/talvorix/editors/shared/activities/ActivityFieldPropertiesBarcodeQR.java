/*
 * Edits the properties of one QR code element of a Project and returns it to the document design
 * screen. onCreate reads the document, an optional existing element and a mode key from the
 * starting Intent. It fills the rows from that element, or from a fresh one with a generated key,
 * and wires one click listener per row. Name, value, position and size are edited in place through
 * dialogs. The other rows open a selector or variable editor through launchEditor, which first
 * copies the rows into barcodeElement and passes it and the document as extras. Saving on back, up
 * or the action button adds the element when its placement is FLOATING, or else replaces the badge
 * with the same key, and then hands the document to the design screen.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.AdBannerView;
import app.ads.AdLauncher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import app.billing.FeatureEntitlements;

import app.colors.DecimalFormatter;

import navigation.IntentFactory;

import app.label2.FieldPropertiesActivity;

import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;

import app.model.BadgeElement;
import app.model.DuplicateNameChecker;
import app.model.Project;

import app.pricing.DateStampBuilder;
import app.pricing.FieldResolver;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

import app.update.BitmapCache;

import java.util.ArrayList;

import label.printer.PrinterStatusNotifier;

public class ActivityFieldPropertiesBarcodeQR extends AppCompatActivity {

    /**
     * FLOATING while the element is not yet in the document, SAVED once saveChanges has added it.
     * copyViewsToBarcode writes this field into the element, so it must hold the right value
     * before that call.
     */
    private String placement;

    // Views

    private TextView nameLabel;
    private TextView nameValue;
    private TextView typeLabel;
    private TextView typeValue;
    private TextView valueLabel;
    private TextView dataSourceLabel;
    private TextView dataSourceValue;
    private TextView valueValue;
    private TextView rotationLabel;
    private TextView rotationValue;
    private Button actionButton;
    private TextView widthLabel;
    private TextView widthValue;
    private TextView heightLabel;
    private TextView heightValue;
    private TextView visibilityLabel;
    private TextView visibilityValue;
    private TextView codeModelLabel;
    private TextView codeModelValue;
    private TextView charsetLabel;
    private TextView charsetValue;
    private TextView maskLabel;
    private TextView maskValue;
    private TextView sizeLabel;
    private TextView sizeValue;
    private TextView errorsLabel;
    private TextView errorsValue;
    private ImageView barcodeImage;
    private TextView dataSourceHint;
    private LinearLayout dataSourceLayout;



    // Inputs
    private String mode = "-";
    /**
     * Read from the extra named by StringIds.passingOriginKey and forwarded to the next screen as
     * passingOrigin.
     */
    private String origin = null;
    private Project document;
    /**
     * Element handed in by the caller; null means a new QR code is being created and initViews
     * builds one from the layout.
     */
    private BadgeElement passedBarcode = null;
    /**
     * 99999 is the default when the caller sends no passingEditionPosition; the value is only
     * forwarded to the next screen.
     */
    private int editionPosition = 99999;
    /**
     * Only read from the incoming Intent and forwarded; the delete path sends true directly
     * instead of changing this field.
     */
    private boolean changesHappened = false;
    /**
     * Generated only for a new element in initViews; copyViewsToBarcode falls back to it when the
     * element has no key.
     */
    private String barcodeKey;
    /**
     * Set to QRField in openTypeSelector before the database or field link editor opens, and
     * forwarded under the database and link origin extras.
     */
    private String fieldOrigin;
    /**
     * Holds the data source text at the moment a counter, database or field link editor is opened,
     * and is sent as that editor's key.
     */
    private String fieldKey;
    /**
     * Purchase lists from the caller; they build the entitlements and are passed on unchanged with
     * every launch.
     */
    private ArrayList<String> inappPurchases;
    private ArrayList<String> subsPurchases;
    /**
     * Read from the incoming Intent and forwarded as passGrid with every launch.
     */
    private boolean passGrid = false;
    // Editors
    private Intent selectorOptionsIntent;
    private Intent labelActionIntent;
    /**
     * Created only for a new element, to stamp its generated key.
     */
    private DateStampBuilder dateStampBuilder;
    /**
     * The element being edited. The rows are the working copy, and only copyViewsToBarcode moves
     * their text into it.
     */
    private BadgeElement barcodeElement;
    /**
     * Built in onCreate from the purchase lists; the type row and the value dialog query it.
     */
    private FeatureEntitlements entitlements;

    /**
     * Return target for saving and deletion; launchEditor starts it through adLauncher instead of
     * startActivity and leaves this screen open.
     */
    private Intent documentDesignIntent;

    private Intent counterIntent;
    private Intent databaseIntent;
    private Intent checkDigitIntent;
    private Intent fieldLinkIntent;
    /**
     * Used by onDestroy; loadBarcodeImage creates its own logger.
     */
    private ErrorLogger errorLogger;
    // Action listeners
    private OnClickListener nameListener;
    private OnClickListener typeListener;
    private OnClickListener dataSourceListener;
    private OnClickListener valueListener;
    private OnClickListener rotationListener;
    private OnClickListener widthListener;
    private OnClickListener heightListener;
    private OnClickListener visibilityListener;
    private OnClickListener codeModelListener;
    private OnClickListener charsetListener;
    private OnClickListener maskListener;
    private OnClickListener sizeListener;
    private OnClickListener errorsListener;
    private OnClickListener actionListener;

    /**
     * Shows ads in onCreate, starts the design screen in launchEditor and is torn down in
     * onDestroy.
     */
    private AdLauncher adLauncher;

    /**
     * Targets of the menu items, each reached only after a leave confirmation.
     */
    private Intent licenseIntent;
    private Intent printerIntent;
    private Intent toolsMenuIntent;
    private Intent configMenuIntent;

    /**
     * The label and value of each row share one listener, so a tap on either opens the same
     * editor. The data source row also answers taps on its hint and its surrounding layout. This
     * must run after createClickListeners: binding a field that is still null clears the view's
     * listener.
     */
    private void bindClickListeners() {
        nameLabel.setOnClickListener(nameListener);
        nameValue.setOnClickListener(nameListener);
        actionButton.setOnClickListener(actionListener);
        typeLabel.setOnClickListener(typeListener);
        typeValue.setOnClickListener(typeListener);
        dataSourceLabel.setOnClickListener(dataSourceListener);
        dataSourceValue.setOnClickListener(dataSourceListener);
        dataSourceLayout.setOnClickListener(dataSourceListener);
        dataSourceHint.setOnClickListener(dataSourceListener);
        valueLabel.setOnClickListener(valueListener);
        valueValue.setOnClickListener(valueListener);
        rotationLabel.setOnClickListener(rotationListener);
        rotationValue.setOnClickListener(rotationListener);
        codeModelLabel.setOnClickListener(codeModelListener);
        codeModelValue.setOnClickListener(codeModelListener);
        charsetLabel.setOnClickListener(charsetListener);
        charsetValue.setOnClickListener(charsetListener);
        maskLabel.setOnClickListener(maskListener);
        maskValue.setOnClickListener(maskListener);
        sizeLabel.setOnClickListener(sizeListener);
        sizeValue.setOnClickListener(sizeListener);
        errorsLabel.setOnClickListener(errorsListener);
        errorsValue.setOnClickListener(errorsListener);
        widthLabel.setOnClickListener(widthListener);
        widthValue.setOnClickListener(widthListener);
        heightLabel.setOnClickListener(heightListener);
        heightValue.setOnClickListener(heightListener);
        visibilityLabel.setOnClickListener(visibilityListener);
        visibilityValue.setOnClickListener(visibilityListener);
    }

    /**
     * Opens a text dialog for the value row. The keyboard type follows the charset row. Numeric
     * gives a number keyboard. Byte, alphanumeric and kanji give a text keyboard. Any other
     * charset text leaves the EditText default.
     */
    private void showContentDialog() {

        entitlements.getBarcodes2D();

        // custom dialog
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText e = new EditText(this);
        alert.setTitle(getString(StringIds.valueDialogTitle));
        if (charsetValue.getText().toString().equals(getResources().getString(StringIds.charsetNumeric))) {
            e.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if (charsetValue.getText().toString().equals(getResources().getString(StringIds.charsetByte)) ||
                charsetValue.getText().toString().equals(getResources().getString(StringIds.charsetAlphanumeric)) ||
                charsetValue.getText().toString().equals(getResources().getString(StringIds.charsetKanji))) {
            e.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // The dialog starts with the row's current text, which is the resolved value shown by
        // initViews, not the stored label.
        e.setText(valueValue.getText().toString());
        alert.setView(e);
        alert.setPositiveButton(getString(StringIds.accept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The raw input is written first because the resolver is built from valueValue's
                // text. Its result then replaces what was typed, with the same null and "0"
                // arguments that initViews uses.
                valueValue.setText(e.getText().toString());

                FieldResolver resolver = new FieldResolver(getApplicationContext(), document, typeValue.getText().toString(), dataSourceValue.getText().toString(),
                        valueValue.getText().toString(),null,"0");

                valueValue.setText(resolver.getValue());

            }
        });
        alert.setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Hands the current state to the next screen. The rows are copied into barcodeElement first,
     * so edits that are not yet saved travel in passingBarcodeQR. The design screen is started
     * through adLauncher and this activity stays. Any other target is started directly and this
     * activity finishes, so its state survives only in the extras sent here.
     */
    @SuppressWarnings("unchecked")
    private void launchEditor(Intent intent) {

        copyViewsToBarcode();

        intent.putExtra("changesHappened", changesHappened);
        intent.putExtra("passingBarcodeQR", barcodeElement);
        intent.putExtra("passingDocument", document);
        intent.putExtra("passingKey", mode);
        intent.putExtra("passingDocument", document);
        intent.putExtra("passingContainer", "BARCODES");
        intent.putExtra("passingKey", mode);
        intent.putExtra("passingEditionPosition",editionPosition);
        intent.putExtra("passingCounterOrigin", fieldOrigin);
        intent.putExtra("passingDatabaseOrigin", fieldOrigin);
        intent.putExtra("passingDatabaseKey", fieldKey);
        intent.putExtra("passingCounterKey", fieldKey);
        // A putExtra with a key that is already set replaces the earlier value, so
        // passingCounterOrigin is always QRField here, whatever fieldOrigin holds.
        intent.putExtra("passingCounterOrigin", "QRField");

        intent.putExtra("passingLinkKey", fieldKey);
        intent.putExtra("passingLinkOrigin", fieldOrigin);
        // The check digit editor receives the type text as its key, not fieldKey.
        intent.putExtra("passingCDKey", typeValue.getText().toString());
        intent.putExtra("passingCDOrigin", "QRField");
        intent.putExtra("passingOrigin", origin);
        intent.putExtra("passPurchasesInapp",inappPurchases);
        intent.putExtra("passPurchasesSubs",subsPurchases);
        intent.putExtra("passGrid", passGrid);

        // Intent does not override equals, so this is a reference check against the stored design
        // Intent; an equal but separate Intent would take the startActivity path.
        if(intent.equals(documentDesignIntent)) {
            adLauncher.launchIntent(intent);
        } else {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Opens the editor that belongs to the current type text. Fixed goes to the value dialog, and
     * prompt goes to a dialog that sets the data source text; both stay on this screen. Date-time
     * and text list go to the shared selector with their own mode key. Check digit, counter,
     * database and field link each go to their own variable editor, and launchEditor then finishes
     * this screen. A type text that matches none of these does nothing.
     */
    private void openTypeSelector() {

        if (typeValue.getText().equals(getResources().getString(StringIds.sourceFixed))) {
            showContentDialog();
        }

        if (typeValue.getText().equals(getResources().getString(StringIds.sourcePrompt))) {

            // custom dialog
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            final EditText e = new EditText(this);
            alert.setTitle(getString(StringIds.sourcePrompt));
            e.setInputType(InputType.TYPE_CLASS_TEXT);
            alert.setView(e);
            alert.setPositiveButton(getString(StringIds.accept), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // For a prompt source the typed text is stored as the data source, not as the
                    // value.
                    dataSourceValue.setText(e.getText().toString());

                }
            });
            alert.setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                    dialog.cancel();
                }
            });
            alert.show();
        }
        // Date-time and text list open the same selector Intent and are told apart only by mode.
        if (typeValue.getText().equals(getResources().getString(StringIds.sourceDateTime))) {
            mode = "variableDateTimeQR";
            launchEditor(selectorOptionsIntent);
        }
        if (typeValue.getText().equals(getResources().getString(StringIds.sourceTextList))) {
            mode = "QRTextLists";
            launchEditor(selectorOptionsIntent);
        }
        // Check digit sets mode QRField, which launchEditor sends as passingKey.
        if (typeValue.getText().equals(getResources().getString(StringIds.sourceCheckDigit))) {
            mode = "QRField";
            launchEditor(checkDigitIntent);
        }
        // Counter keeps the current fieldOrigin, but launchEditor sends QRField as the counter
        // origin in any case.
        if (typeValue.getText().toString().equals(getResources().getString(StringIds.sourceCounter))) {
            mode = "QRField";
            fieldKey = dataSourceValue.getText().toString();
            launchEditor(counterIntent);
        }
        // Database and field link both set the origin to QRField and use the data source text as
        // the key the next editor receives.
        if (typeValue.getText().toString().equals(getResources().getString(StringIds.sourceDatabase))) {
            fieldOrigin = "QRField";
            fieldKey = dataSourceValue.getText().toString();
            launchEditor(databaseIntent);
        }
        if (typeValue.getText().toString().equals(getResources().getString(StringIds.sourceFieldLink))) {
            fieldOrigin = "QRField";
            fieldKey = dataSourceValue.getText().toString();
            launchEditor(fieldLinkIntent);
        }
    }

    /**
     * Replaces the action bar title with an inflated custom view, then colors the bar and tints
     * the up arrow. The view is inflated without a parent, hence the lint suppression. The title
     * and logo are looked up with findViewById after setCustomView, so they must be in
     * actionBarCustom. loadBarcodeImage writes into barcodeImage, so this must run before it.
     */
    @SuppressLint("InflateParams")
    private void setupToolbar() {

        ActionBar actionBarWrapper = getSupportActionBar();
        actionBarWrapper.setDisplayHomeAsUpEnabled(true);
        actionBarWrapper.setDisplayShowHomeEnabled(true);
        actionBarWrapper.setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(LayoutIds.actionBarCustom, null);
        actionBarWrapper.setCustomView(v);

        TextView t = (TextView) findViewById(IdRes.actionBarTitle);
        t.setText(getString(StringIds.barcodeQR));

        barcodeImage = (ImageView) findViewById(IdRes.actionBarLogo);
        IntentFactory intentFactory = new IntentFactory(getApplicationContext());
        barcodeImage.setImageResource(intentFactory.getLogoResource());

        actionBarWrapper.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));
        Drawable upArrow = getResources().getDrawable(Drawables.homeAsUp);
        // MULTIPLY scales each channel of the arrow by the icon color, so a white arrow takes that
        // color exactly.
        upArrow.setColorFilter(getResources().getColor(ColorRes.actionBarIcon), PorterDuff.Mode.MULTIPLY);
        actionBarWrapper.setHomeAsUpIndicator(upArrow);
    }

    /**
     * Creates the target Intents, finds every row view and fills the rows from the element being
     * edited. It reads document, passedBarcode and mode, so intentFields must run first. It may
     * call openTypeSelector, which needs the Intents created at its top, adLauncher, and the
     * entitlements built in onCreate.
     */
    private void initViews() {

        selectorOptionsIntent = new Intent(this, ActivitySelectorOptions.class);
        documentDesignIntent = new Intent(this, ActivityDocumentDesign.class);

        counterIntent = new Intent(this,ActivityVariableCounter.class);
        fieldLinkIntent = new Intent(this,ActivityVariableFieldLink.class);
        databaseIntent = new Intent(this,ActivityVariableDatabase.class);
        checkDigitIntent = new Intent(this, ActivityVariableCheckDigit.class);

        IntentFactory intentFactory = new IntentFactory(getApplicationContext());

        printerIntent = intentFactory.getPrinterIntent();
        toolsMenuIntent = new Intent(this, ActivityToolsMenu.class);
        configMenuIntent = new Intent(this, ActivityConfigMenu.class);
        labelActionIntent = new Intent(this, ActivitySelectorLabelAction.class);
        licenseIntent = new IntentFactory(getApplicationContext()).getPurchaseIntent();
        Intent subscriptionIntent = new Intent(this, ActivityStoreSubscriptions.class);

        nameLabel = (TextView) findViewById(IdRes.qrNameLabel);
        nameValue = (TextView) findViewById(IdRes.qrNameValue);
        typeLabel = (TextView) findViewById(IdRes.qrTypeLabel);
        typeValue = (TextView) findViewById(IdRes.qrTypeValue);
        dataSourceLabel = (TextView) findViewById(IdRes.qrDataSourceLabel);
        dataSourceValue = (TextView) findViewById(IdRes.qrDataSourceValue);
        valueLabel = (TextView) findViewById(IdRes.qrValueLabel);
        valueValue = (TextView) findViewById(IdRes.qrValueValue);
        rotationLabel = (TextView) findViewById(IdRes.qrRotationLabel);
        rotationValue = (TextView) findViewById(IdRes.qrRotationValue);
        widthLabel = (TextView) findViewById(IdRes.qrWidthLabel);
        widthValue = (TextView) findViewById(IdRes.qrWidthValue);
        heightLabel = (TextView) findViewById(IdRes.qrHeightLabel);
        heightValue = (TextView) findViewById(IdRes.qrHeightValue);
        visibilityLabel = (TextView) findViewById(IdRes.qrVisibilityLabel);
        visibilityValue = (TextView) findViewById(IdRes.qrVisibilityValue);

        codeModelLabel = (TextView) findViewById(IdRes.qrCodeModelLabel);
        codeModelValue = (TextView) findViewById(IdRes.qrCodeModelValue);
        charsetLabel = (TextView) findViewById(IdRes.qrCharsetLabel);
        charsetValue = (TextView) findViewById(IdRes.qrCharsetValue);
        maskLabel = (TextView) findViewById(IdRes.qrMaskLabel);
        maskValue = (TextView) findViewById(IdRes.qrMaskValue);
        sizeLabel = (TextView) findViewById(IdRes.qrSizeLabel);
        sizeValue = (TextView) findViewById(IdRes.qrSizeValue);
        errorsLabel = (TextView) findViewById(IdRes.qrErrorsLabel);
        errorsValue = (TextView) findViewById(IdRes.qrErrorsValue);
        dataSourceHint = (TextView) findViewById(IdRes.qrDataSourceHint);
        dataSourceLayout = (LinearLayout) findViewById(IdRes.qrDataSourceLayout);
        actionButton = (Button) findViewById(IdRes.qrActionButton);

        // New elements start FLOATING, the marker saveChanges uses to add the element rather than
        // replace one.
        placement = "FLOATING";

        // Built from the layout's initial row texts, so a new QR code starts with those defaults;
        // it is discarded when an element was passed in.
        barcodeElement = new BadgeElement("-", "-", nameValue.getText().toString(), typeValue.getText().toString(),
                dataSourceValue.getText().toString(), valueValue.getText().toString(),
                getResources().getString(StringIds.barcodeQR), rotationValue.getText().toString(), widthValue.getText().toString(),
                heightValue.getText().toString(), "-", "-", "-", "1", "-", "-", visibilityValue.getText().toString(),
                "FLOATING", codeModelValue.getText().toString(), charsetValue.getText().toString(), maskValue.getText().toString(),
                sizeValue.getText().toString(), errorsValue.getText().toString());

        // An element that was passed in keeps its own key and placement, and the button reads
        // update. A new one gets a key of BARCODE plus a compact date stamp, used alike as name,
        // key and identifier.
        if (passedBarcode != null) {
            barcodeElement = passedBarcode;
            actionButton.setText(getString(StringIds.update));
            placement = barcodeElement.getPlacement();
        } else {
            dateStampBuilder = new DateStampBuilder(getApplicationContext());
            barcodeKey = "BARCODE" + dateStampBuilder.formatCompactStamp();
            barcodeElement.setName(barcodeKey);
            barcodeElement.setKey(barcodeKey);
            barcodeElement.setIdentifier(barcodeKey);
            actionButton.setText(getString(StringIds.add));
        }

        // Written back so that the element and the placement field agree before the next
        // copyViewsToBarcode.
        barcodeElement.setPlacement(placement);

        DecimalFormatter decimalFormatter = new DecimalFormatter();

        nameValue.setText(barcodeElement.getName());
        typeValue.setText(barcodeElement.getValueType());
        dataSourceValue.setText(barcodeElement.getDataSource());
        valueValue.setText(barcodeElement.getLabel2());
        rotationValue.setText(barcodeElement.getRotation());
        // The width and height rows hold the position (X and Y, as the constructor above places
        // them). They and the size are shown through formatTwoDecimals. The text shown can therefore
        // differ from the stored string until copyViewsToBarcode writes it back.
        widthValue.setText(decimalFormatter.formatTwoDecimals(barcodeElement.getX()));
        heightValue.setText(decimalFormatter.formatTwoDecimals(barcodeElement.getY()));

        codeModelValue.setText(barcodeElement.getCodeModel());
        charsetValue.setText(barcodeElement.getCharset());
        maskValue.setText(barcodeElement.getMask());
        // The size row shows the element's icon value; copyViewsToBarcode writes it back with
        // setIcon.
        sizeValue.setText(decimalFormatter.formatTwoDecimals(barcodeElement.getIcon()));
        errorsValue.setText(barcodeElement.getErrors());
        visibilityValue.setText(barcodeElement.getVisibility());

        // Resolves the value the same way the value dialog does, so the row shows the resolver's
        // result rather than the stored label text.
        FieldResolver resolver = new FieldResolver(getApplicationContext(), document, typeValue.getText().toString(), dataSourceValue.getText().toString(),
                valueValue.getText().toString(),null,"0");
        valueValue.setText(resolver.getValue());

        // mode is null when the caller sent no passingKey. barcodeQRDataSource is the key the type
        // row sends to the selector, and arriving with it opens the type-specific editor at once.
        if (mode != null) {
            if (mode.equals("barcodeQRDataSource")) {
                openTypeSelector();
            }
        }

        new AnalyticsTracker(getApplicationContext());


    }

    /**
     * Builds one listener per row. Rows with free input edit the row text through a dialog and
     * stay on this screen. Rows with a fixed set of choices set mode and leave through
     * launchEditor, so mode names the row that opened the selector.
     */
    private void createClickListeners() {

        nameListener = new OnClickListener() {
            public void onClick(View v) {
                // custom dialog
                AlertDialog.Builder alert = new AlertDialog.Builder(ActivityFieldPropertiesBarcodeQR.this);
                final EditText e = new EditText(ActivityFieldPropertiesBarcodeQR.this);
                alert.setTitle(getString(StringIds.nameDialogTitle));
                e.setInputType(InputType.TYPE_CLASS_TEXT);
                alert.setView(e);
                alert.setPositiveButton(getString(StringIds.accept), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The name is applied only when the checker reports no duplicate in the
                        // document; otherwise the row keeps its old name and the dialog closes.
                        DuplicateNameChecker nameChecker = new DuplicateNameChecker(document, e.getText().toString(),getApplicationContext());
                        boolean duplicate_warning = nameChecker.showDuplicateWarning();

                        if (duplicate_warning == false) {
                            nameValue.setText(e.getText().toString());
                        }

                    }
                });
                alert.setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        };

        // The add or update button saves and leaves exactly as back does.
        actionListener = new OnClickListener() {
            public void onClick(View v) {
                saveAndReturn();
            }
        };

        // Changing the type goes through the selector with mode barcodeQRDataSource, the same key
        // that initViews reacts to.
        typeListener = new OnClickListener() {
            public void onClick(View v) {

                entitlements.getBarcodes2D();

                mode = "barcodeQRDataSource";
                launchEditor(selectorOptionsIntent);
            }
        };

        // A fixed type has no data source to edit, so only a warning is shown. Any other type
        // opens its editor, which for a prompt type is the data source dialog.
        dataSourceListener = new OnClickListener() {
            public void onClick(View v) {

                if (typeValue.getText().equals(getResources().getString(StringIds.sourceFixed))) {
                    Toast.makeText(getApplicationContext(), getString(StringIds.fixedSourceWarning),
                            Toast.LENGTH_LONG).show();
                } else {
                    openTypeSelector();
                }
            }
        };

        valueListener = new OnClickListener() {
            public void onClick(View v) {
                showContentDialog();
            }
        };

        // Each choice row only sets the selector mode and leaves; the chosen value is not applied
        // on this screen.
        rotationListener = new OnClickListener() {
            public void onClick(View v) {
                mode = "barcodeQRRotation";
                launchEditor(selectorOptionsIntent);
            }
        };

        codeModelListener = new OnClickListener() {
            public void onClick(View v) {
                mode = "barcodeQRCodeModel";
                launchEditor(selectorOptionsIntent);
            }
        };

        charsetListener = new OnClickListener() {
            public void onClick(View v) {
                mode = "barcodeQRCharset";
                launchEditor(selectorOptionsIntent);
            }
        };

        maskListener = new OnClickListener() {
            public void onClick(View v) {
                mode = "barcodeQRMask";
                launchEditor(selectorOptionsIntent);
            }
        };

        sizeListener = new OnClickListener() {
            public void onClick(View v) {
                // custom dialog
                AlertDialog.Builder alert = new AlertDialog.Builder(ActivityFieldPropertiesBarcodeQR.this);
                final EditText e = new EditText(ActivityFieldPropertiesBarcodeQR.this);
                alert.setTitle(getString(StringIds.sizeDialogTitle));
                // Size accepts only unsigned decimals, while the position rows also allow a sign.
                int inptType = InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_CLASS_NUMBER;
                e.setInputType(inptType);
                alert.setView(e);
                alert.setPositiveButton(getString(StringIds.accept), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Only empty text is rejected, with a toast, and the old value stays;
                        // anything the keyboard allows is stored as typed.
                        if (e.getText().toString().equals("")) {
                            Toast.makeText(getApplicationContext(), getString(StringIds.sizeEmptyWarning),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            sizeValue.setText(e.getText().toString());
                        }
                    }
                });
                alert.setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        };

        errorsListener = new OnClickListener() {
            public void onClick(View v) {
                mode = "barcodeQRErrors";
                launchEditor(selectorOptionsIntent);
            }
        };

        widthListener = new OnClickListener() {
            public void onClick(View v) {
                // custom dialog
                AlertDialog.Builder alert = new AlertDialog.Builder(ActivityFieldPropertiesBarcodeQR.this);
                final EditText e = new EditText(ActivityFieldPropertiesBarcodeQR.this);
                alert.setTitle(getString(StringIds.widthDialogTitle));
                // Signed decimals allow a negative position such as -2.5. The text is stored as
                // typed, and formatting happens only when initViews shows the element again.
                int inptType = InputType.TYPE_NUMBER_FLAG_SIGNED
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_CLASS_NUMBER;
                e.setInputType(inptType);
                alert.setView(e);
                alert.setPositiveButton(getString(StringIds.accept), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (e.getText().toString().equals("")) {
                            Toast.makeText(getApplicationContext(), getString(StringIds.widthEmptyWarning),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            widthValue.setText(e.getText().toString());
                        }
                    }
                });
                alert.setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        };

        heightListener = new OnClickListener() {
            public void onClick(View v) {
                // custom dialog
                AlertDialog.Builder alert = new AlertDialog.Builder(ActivityFieldPropertiesBarcodeQR.this);
                final EditText e = new EditText(ActivityFieldPropertiesBarcodeQR.this);
                alert.setTitle(getString(StringIds.heightDialogTitle));
                // Same rules as the width row, for the second coordinate.
                int inptType = InputType.TYPE_NUMBER_FLAG_SIGNED
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_CLASS_NUMBER;
                e.setInputType(inptType);
                alert.setView(e);
                alert.setPositiveButton(getString(StringIds.accept), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (e.getText().toString().equals("")) {
                            Toast.makeText(getApplicationContext(), getString(StringIds.heightEmptyWarning),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            heightValue.setText(e.getText().toString());
                        }
                    }
                });
                alert.setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        };

        // Visibility uses the key QRVisibility rather than the barcodeQR prefix of the other
        // selector rows.
        visibilityListener = new OnClickListener() {
            public void onClick(View v) {
                mode = "QRVisibility";
                launchEditor(selectorOptionsIntent);
            }
        };
    }

    /**
     * Shows a cached bitmap in the action bar logo when the cache reports a usable state and a
     * secondary file exists. A failure while loading that bitmap is only printed, and the logo
     * from setupToolbar stays. Any other failure is logged with the class and method name.
     */
    private void loadBarcodeImage() {
        try {

            BitmapCache bitmapCache = new BitmapCache(getApplicationContext());

            // resetSecondary runs only when the status is true and no secondary file exists; a
            // false status leaves the logo untouched.
            if (bitmapCache.checkStatus()) {
                if (bitmapCache.hasSecondaryFile()) {
                    try {
                        Bitmap originalImage = bitmapCache.loadSecondaryBitmap();
                        if (originalImage != null) {
                            barcodeImage.setImageBitmap(originalImage);
                        }
                    } catch (Exception biggy) {
                        biggy.printStackTrace();
                    }
                } else {
                    bitmapCache.resetSecondary();
                }
            }
        } catch (Exception exception) {
            ErrorLogger errorLogger = new ErrorLogger(getApplicationContext());
            String className = getClass().getSimpleName();
            // The anonymous class reports the name of this method for the log
            errorLogger.logError(className, new Object() {
            }.getClass().getEnclosingMethod().getName(), exception.getMessage());
            exception.printStackTrace();
        }
    }

    /**
     * Only a counter type triggers the ribbon warning; other types show nothing.
     */
    private void checkPrinterStatus() {
        PrinterStatusNotifier printerStatusNotifier = new PrinterStatusNotifier(getApplicationContext());
        if (typeValue.getText().toString().equals(getResources().getString(StringIds.sourceCounter))) {
            printerStatusNotifier.warnNoRibbon();
        }
    }

    /**
     * Copies the caller's extras into fields. Absent extras give null for objects and strings,
     * false for the flags and 99999 for the position, so a null document or purchase list is
     * carried forward as it is.
     */
    private void intentFields() {
        changesHappened = getIntent().getBooleanExtra("changesHappened", changesHappened);
        document = (Project) getIntent().getSerializableExtra("passingDocument");
        passedBarcode = (BadgeElement) getIntent().getSerializableExtra("passingBarcodeQR");
        // Overwrites the "-" initial value; a caller without passingKey leaves mode null.
        mode = getIntent().getStringExtra("passingKey");
        origin = getIntent().getStringExtra(getString(StringIds.passingOriginKey));
        editionPosition = getIntent().getIntExtra("passingEditionPosition", 99999);
        passGrid = getIntent().getBooleanExtra("passGrid",false);
        inappPurchases = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
        subsPurchases = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
    }

    /**
     * Back saves the element into the document and returns to the design screen, like up and the
     * action button. super is not called, so the default finish does not happen here.
     */
    @Override
    public void onBackPressed() {
        saveAndReturn();
    }

    /**
     * The call order matters. The layout must be set before any view lookup, and setupToolbar must
     * precede loadBarcodeImage. intentFields must precede the entitlements, which are built from
     * the purchase lists, and initViews, which reads document and passedBarcode. The listeners
     * must exist before they are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int fieldPropertiesBarcodeQRLayout = LayoutIds.activityFieldPropertiesBarcodeQR;
        setContentView(fieldPropertiesBarcodeQRLayout);

        errorLogger = new ErrorLogger(getApplicationContext());

        LinearLayout bannerLayout = (LinearLayout) findViewById(IdRes.qrBannerLayout);
        AdBannerView adBannerView = new AdBannerView(getApplicationContext());
        adBannerView.addBanner(bannerLayout, null);

        adLauncher = new AdLauncher(this, getApplicationContext());
        adLauncher.showAds();

        setupToolbar();

        intentFields();

        entitlements = new FeatureEntitlements(getApplicationContext(),subsPurchases,inappPurchases);

        initViews();
        createClickListeners();
        bindClickListeners();
        checkPrinterStatus();
        loadBarcodeImage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The delete item uses the literal id 12345 that onOptionsItemSelected checks; it is added
        // before the inflated editor menu.
        menu.add(Menu.NONE, 12345, Menu.NONE, getString(StringIds.delete));
        inflater.inflate(MenuRes.editorMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Failures while destroying the ads are logged instead of thrown; super.onDestroy always runs.
        try {
            adLauncher.destroyAds();
        } catch (Exception exception) {
            String className = getClass().getSimpleName();
            errorLogger.logError(className, getString(StringIds.onDestroyMethod), exception.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Delete and every navigation item ask for confirmation first. Only up runs saveAndReturn; the
     * other items never store the element in the document.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == 12345) {
            AlertDialog.Builder builderdelete = new AlertDialog.Builder(this);
            builderdelete.setTitle(StringIds.deleteConfirmTitle);
            builderdelete.setPositiveButton(getString(StringIds.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The delete runs through a FieldPropertiesActivity helper set to action
                    // DELETE. It matches the element's stored name, so a name edited on screen but
                    // not yet copied by copyViewsToBarcode is not used. The resulting document
                    // goes straight to the design screen with changesHappened true, started
                    // directly rather than through adLauncher.
                    FieldPropertiesActivity fieldPropertiesActivity = new FieldPropertiesActivity(getApplicationContext(), null, null, null, null, "0", "0", null, null);
                    fieldPropertiesActivity.setDocument(document);
                    fieldPropertiesActivity.setActionName("DELETE");
                    fieldPropertiesActivity.setSelectedItemId(barcodeElement.getName());
                    fieldPropertiesActivity.setUnusedValue("BARCODEQR");
                    fieldPropertiesActivity.resetEditState();
                    document = fieldPropertiesActivity.getDocument();
                    documentDesignIntent.putExtra("passingDocument", document);
                    documentDesignIntent.putExtra("changesHappened", true);
                    startActivity(documentDesignIntent);
                    finish();
                }
            });
            builderdelete.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builderdelete.show();
            return true;

        } else if (itemId == IdRes.menuLabelAction) {
            // On yes, launchEditor carries the edited element in the extras and finishes this
            // screen without saving it into the document; the printer, tools, license and config
            // items behave the same way.
            AlertDialog.Builder builderCA = new AlertDialog.Builder(this);
            builderCA.setTitle(StringIds.leaveConfirmTitle);
            builderCA.setPositiveButton(getString(StringIds.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    launchEditor(labelActionIntent);
                }
            });
            builderCA.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builderCA.show();
            return true;

        } else if (itemId == IdRes.menuPrinter) {
            AlertDialog.Builder builderP = new AlertDialog.Builder(this);
            builderP.setTitle(StringIds.leaveConfirmTitle);
            builderP.setPositiveButton(getString(StringIds.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    launchEditor(printerIntent);
                }
            });
            builderP.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builderP.show();
            return true;

        } else if (itemId == IdRes.menuTools) {
            AlertDialog.Builder builderTM = new AlertDialog.Builder(this);
            builderTM.setTitle(StringIds.leaveConfirmTitle);
            builderTM.setPositiveButton(getString(StringIds.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    launchEditor(toolsMenuIntent);
                }
            });
            builderTM.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builderTM.show();
            return true;

        } else if (itemId == IdRes.menuLicense) {
            AlertDialog.Builder builderLI = new AlertDialog.Builder(this);
            builderLI.setTitle(StringIds.leaveConfirmTitle);
            builderLI.setPositiveButton(getString(StringIds.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    launchEditor(licenseIntent);
                }
            });
            builderLI.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builderLI.show();
            return true;

        } else if (itemId == IdRes.menuConfig) {
            AlertDialog.Builder ConfigMenu = new AlertDialog.Builder(this);
            ConfigMenu.setTitle(StringIds.leaveConfirmTitle);
            ConfigMenu.setPositiveButton(getString(StringIds.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    launchEditor(configMenuIntent);
                }
            });
            ConfigMenu.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            ConfigMenu.show();
            return true;

        } else if (itemId == IdRes.menuExit) {
            // Exit finishes without saving or passing anything on.
            AlertDialog.Builder ExitMenu = new AlertDialog.Builder(this);
            ExitMenu.setTitle(StringIds.leaveConfirmTitle);
            ExitMenu.setPositiveButton(getString(StringIds.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            ExitMenu.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            ExitMenu.show();
            return true;

        } else if (itemId == android.R.id.home) {
            // Up saves and returns as back does.
            saveAndReturn();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves first, so the document in launchEditor's extras already holds the element.
     * launchEditor then copies the rows again and opens the design screen through adLauncher.
     */
    @SuppressWarnings("unchecked")
    public void saveAndReturn() {

        if (origin != null) {
            if (origin.equals("formAddField")) {

            }
        }

        saveChanges();
        launchEditor(documentDesignIntent);
    }

    /**
     * Writes the element into the document. FLOATING means not yet stored: the placement becomes
     * SAVED before copying, so the stored element carries SAVED and a later save takes the update
     * path. Any other placement replaces each badge whose key equals the element's key, and if
     * none matches the document is left unchanged. A null placement is set to SAVED first so that
     * the equals call cannot fail.
     */
    private void saveChanges(){

        if(barcodeElement.getPlacement() == null){
            barcodeElement.setPlacement("SAVED");
        }

        if(!barcodeElement.getPlacement().equals("FLOATING")){

            for(int j = 0; j < document.getBadgeCount(); j++) {
                if (document.getBadge(j).getKey().equals(barcodeElement.getKey())) {
                    copyViewsToBarcode();
                    document.updateBadge(j, barcodeElement);
                }
            }
        }

        else{

            placement = "SAVED";
            copyViewsToBarcode();
            document.addBadge(barcodeElement);
        }
    }

    /**
     * Moves every row's text into barcodeElement; it runs before each launch and each save so that
     * the element and the rows agree. The position rows go to X and Y, the type text goes through
     * setSize and the size row through setIcon. The caption is reset to the fixed barcode caption
     * each time, and the placement comes from the placement field, not from the element.
     */
    private void copyViewsToBarcode(){

        // A missing key is filled from barcodeKey, which is only set for a new element in
        // initViews.
        if(barcodeElement.getKey() == null){
            barcodeElement.setKey(barcodeKey);
            barcodeElement.setIdentifier(barcodeKey);
        }

        barcodeElement.setLabel2(valueValue.getText().toString());
        barcodeElement.setRotation(rotationValue.getText().toString());
        barcodeElement.setName(nameValue.getText().toString());
        barcodeElement.setVisibility(visibilityValue.getText().toString());
        barcodeElement.setX(widthValue.getText().toString());
        barcodeElement.setY(heightValue.getText().toString());
        barcodeElement.setDataSource(dataSourceValue.getText().toString());
        barcodeElement.setSize(typeValue.getText().toString());

        barcodeElement.setCharset(charsetValue.getText().toString());
        barcodeElement.setErrors(errorsValue.getText().toString());
        barcodeElement.setIcon(sizeValue.getText().toString());
        barcodeElement.setMask(maskValue.getText().toString());
        barcodeElement.setCodeModel(codeModelValue.getText().toString());

        barcodeElement.setCaption(getResources().getString(StringIds.barcodeCaption));

        barcodeElement.setPlacement(placement);
    }
}
