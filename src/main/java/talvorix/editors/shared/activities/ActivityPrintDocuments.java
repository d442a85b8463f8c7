package talvorix.editors.shared.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.billing.BillingHelper;
import app.logging.ErrorLogger;
import app.model.Project;
import app.printer.PrintJob;
import app.printer.PrintProgress;
import app.printer2.PrinterSettings;
import app.store.PrinterDatabase;
import app.store.SettingsManager;
import dialogs.TextInputDialog;
import navigation.IntentFactory;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.StringIds;
import talvorix.editors.shared.shared_services.AutomationPDFService;

/**
 * Prints a document on a chosen printer: page 1 of a PDF picked in ActivityBrowserFiles
 * ("passingFile"), rendered with the chosen label size, type, rotation and scale through the same
 * path as AutomationPDFService, or a design handed in as "passingDocument". The type, printer,
 * label type, rotation and scale are picked in ActivitySelectorOptions, which sends back the design
 * and only the value it picked under its selectDocuments* key, so every choice is kept in the
 * settings (the label keys are the ones the automation screen uses).
 */
public class ActivityPrintDocuments extends AppCompatActivity {

    private static final String KEY_PRINTER = "documentsPrinter", KEY_FILE = "documentsFile", KEY_TYPE = "documentsType",
            KEY_WIDTH = "labelDefaultWidth", KEY_HEIGHT = "labelDefaultHeight", KEY_ROTATION = "documentLabelRotation",
            KEY_SCALE = "documentLabelScale";

    private SettingsManager settings;
    private BillingHelper purchaseStore;
    private ErrorLogger errorLogger;
    private AdLauncher adLauncher;
    private Project design;
    private String origin, labelTypeKey;
    private TextView statusView;

    /** An extra that arrived overrides the stored value and is stored; the value is then shown. */
    private String showSetting(String extra, String key, int textId) {
        String value = extra == null ? null : getIntent().getStringExtra(extra);
        if (value != null) {
            // The store writes only keys it already holds, and a first read creates the key.
            settings.getSetting(key);
            settings.storeSetting(key, value, getString(StringIds.settingsCategory));
        }
        value = settings.getSetting(key);
        ((TextView) findViewById(textId)).setText(value);
        return value;
    }

    private void showSettings() {
        showSetting("selectDocumentType", KEY_TYPE, IdRes.documentTypeText);
        showSetting("passingFile", KEY_FILE, IdRes.documentFileText);
        String printer = showSetting("selectDocumentsPrinter", KEY_PRINTER, IdRes.documentPrinterText);
        if (printer == null || printer.isEmpty()) {
            ((TextView) findViewById(IdRes.documentPrinterText)).setText(new PrinterDatabase(getApplicationContext()).getDefaultName());
        }
        showSetting(null, KEY_WIDTH, IdRes.labelWidthText);
        showSetting(null, KEY_HEIGHT, IdRes.labelHeightText);
        showSetting("selectDocumentsLabelType", labelTypeKey, IdRes.labelTypeText);
        showSetting("selectDocumentsLabelRotation", KEY_ROTATION, IdRes.labelRotationText);
        showSetting("selectDocumentsLabelScale", KEY_SCALE, IdRes.labelScaleText);
    }

    private void launchWithExtras(Intent intent) {
        intent.putExtra("passPurchasesInapp", purchaseStore.takeInAppItems());
        intent.putExtra("passPurchasesSubs", purchaseStore.getSubscriptionItems());
        startActivity(intent);
        finish();
    }

    /** Opens the option picker for one selectDocuments* key; it comes back here with the pick and the design. */
    private void pick(String key) {
        Intent intent = new Intent(this, ActivitySelectorOptions.class);
        intent.putExtra("passingKey", key);
        intent.putExtra("passingDocument", design);
        launchWithExtras(intent);
    }

    private void bindRow(int layoutId, View.OnClickListener listener) {
        ((LinearLayout) findViewById(layoutId)).setOnClickListener(listener);
    }

    private View.OnClickListener pickListener(final String key) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                pick(key);
            }
        };
    }

    /** Same rule as the automation screen: a number above 5 is shown and stored. */
    private View.OnClickListener sizeListener(final int titleId, final int icon, final String key, final int textId) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(ActivityPrintDocuments.this);
                alert.setTitle(titleId);
                final TextInputDialog inputDialog = new TextInputDialog(ActivityPrintDocuments.this, getApplicationContext(), icon, "", InputType.TYPE_CLASS_NUMBER);
                alert.setView(inputDialog.getView());
                alert.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = inputDialog.getText();
                        if (!value.equals("") && Double.parseDouble(value) > 5) {
                            settings.storeSetting(key, value, getString(StringIds.settingsCategory));
                            ((TextView) findViewById(textId)).setText(value);
                        }
                    }
                });
                alert.setNegativeButton(StringIds.cancel, null);
                alert.show();
            }
        };
    }

    private void print() {
        PrinterDatabase printerDatabase = new PrinterDatabase(getApplicationContext());
        String printerName = ((TextView) findViewById(IdRes.documentPrinterText)).getText().toString();
        PrinterSettings printer = printerDatabase.getPrinterByName(printerName);
        if (printer == null) {
            printer = printerDatabase.getDefaultPrinter();
        }
        PrintProgress progress = new PrintProgress(this);
        String file = settings.getSetting(KEY_FILE);
        try {
            if (design == null && file != null && new File(file).isFile()) {
                AutomationPDFService.printDocument(getApplicationContext(), file, printer, settings.getSetting(KEY_WIDTH),
                        settings.getSetting(KEY_HEIGHT), settings.getSetting(labelTypeKey), settings.getSetting(KEY_SCALE),
                        settings.getSetting(KEY_ROTATION), progress);
            } else if (design != null) {
                new PrintJob(printer, design, "1", getApplicationContext(), this, false, null, progress).execute();
            } else {
                Toast.makeText(getApplicationContext(), getString(StringIds.chooseDocumentFirst), Toast.LENGTH_LONG).show();
                return;
            }
            statusView.setText(getString(StringIds.printingStarted));
        } catch (Exception e) {
            // A label size that is not a number cannot be rendered.
            statusView.setText(getString(StringIds.errorPdfConversion));
            errorLogger.logError(getClass().getSimpleName(), "print", e.getMessage());
        }
    }

    private void goBack() {
        if ("originPrintMenu".equals(origin)) {
            launchWithExtras(new Intent(this, ActivityPrintMenu.class));
        } else {
            launchWithExtras(new IntentFactory(getApplicationContext()).getHomeIntent());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        errorLogger = new ErrorLogger(getApplicationContext());
        setContentView(LayoutIds.activity_print_documents);
        settings = new SettingsManager(getApplicationContext());
        purchaseStore = new BillingHelper(getApplicationContext());
        labelTypeKey = getString(StringIds.labelTypeKey);
        origin = getIntent().getStringExtra("passingKey");
        Serializable passed = getIntent().getSerializableExtra("passingDocument");
        if (passed instanceof Project) {
            design = (Project) passed;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(StringIds.titlePrintDocuments);
        }
        statusView = (TextView) findViewById(IdRes.statusText);
        showSettings();

        bindRow(IdRes.documentTypeLayout, pickListener("selectDocumentType"));
        bindRow(IdRes.documentPrinterLayout, pickListener("selectDocumentsPrinter"));
        bindRow(IdRes.labelTypeLayout, pickListener("selectDocumentsLabelType"));
        bindRow(IdRes.labelRotationLayout, pickListener("selectDocumentsLabelRotation"));
        bindRow(IdRes.labelScaleLayout, pickListener("selectDocumentsLabelScale"));
        bindRow(IdRes.labelWidthLayout, sizeListener(StringIds.labelWidthTitle, Drawables.labelWidthIcon, KEY_WIDTH, IdRes.labelWidthText));
        bindRow(IdRes.labelHeightLayout, sizeListener(StringIds.labelHeightTitle, Drawables.labelHeightIcon, KEY_HEIGHT, IdRes.labelHeightText));
        bindRow(IdRes.documentFileLayout, new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ActivityPrintDocuments.this, ActivityBrowserFiles.class);
                intent.putExtra(getString(StringIds.extraPassingAction), getString(StringIds.actionPrintDocument));
                intent.putExtra("passingKey", getString(StringIds.keyDocumentFiles));
                launchWithExtras(intent);
            }
        });
        findViewById(IdRes.printDocumentButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                print();
            }
        });

        new AdBannerView(getApplicationContext()).addBanner((LinearLayout) findViewById(IdRes.bannerContainer), null);
        adLauncher = new AdLauncher(this, getApplicationContext());
        adLauncher.startAds();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        try {
            adLauncher.destroyAds();
        } catch (Exception e) {
            errorLogger.logError(getClass().getSimpleName(), "onDestroy", e.getMessage());
        }
        super.onDestroy();
    }
}
