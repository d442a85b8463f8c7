/*
 * Shows and edits the properties of one label design: name, type, width, height, columns, two
 * spacing values and a color remark. onCreate first reads the launching Intent's extras, then
 * adopts the incoming ConfigItem or builds a new one from stored defaults. It fills the views from
 * that item and from the default printer's capabilities, wires the row listeners, and starts a 500
 * ms timer that mirrors PrintProgress into a status panel. Edits live only in the views until
 * persistFields copies them into designSettings and the preference store. Every exit except the
 * exit menu item leaves through startAndFinish, which packs the shared state into the next Intent
 * and finishes this activity.
 */
package talvorix.editors.shared.activities;

import app.ads.AdBannerView;
import app.ads.AdLauncher;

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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import app.logging.ErrorLogger;

import app.model.ConfigItem;
import app.model.Project;

import app.store.AppConfigDatabase;
import app.store.PrinterDatabase;

import app.printer2.PrinterSettings2;
import app.printer2.PrinterSettings;
import app.printer2.ScaleReader;

import app.printer.PrintJob;
import app.printer.PrintProgress;

import app.colors.ColorParser;
import app.colors.ColorResolver;

import app.pricing.DateStampBuilder;

import app.update.BitmapCache;

import navigation.IntentFactory;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import views.ContentView;
import views.HintPopup;
import dialogs.TextInputDialog;
import dialogs.TextInputDialog2;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

import yuku.ambilwarna.AmbilWarnaDialog;

public class LabelsActivityDocumentProperties extends AppCompatActivity {

    /**
     * Status panel views; startStatusPolling binds them, not initViews, so they are null until
     * that step of onCreate has run.
     */
    private Button clearProgressButton;
    private TextView progressTitleView, progressMessageView;
    private LinearLayout progressLayout;

    /**
     * Preference store created in initViews; it supplies the defaults for a new design and
     * receives them back in persistFields.
     */
    private AppConfigDatabase prefs;
    /**
     * Created in startStatusPolling; the polling timer reads it and the info dialog hands it to a
     * PrintJob.
     */
    private PrintProgress progressHelper;
    private ErrorLogger logger;
    /**
     * Fixed-rate timer driving refreshProgress; onDestroy cancels it.
     */
    private Timer pollTimer;

    /**
     * Set only by the export, update and rotation listeners just before startAndFinish, so every
     * other route sends passingKey as null.
     */
    private String actionKey;
    /**
     * Comes from the Intent; goBack compares it with "formEditLabels" to decide whether leaving
     * saves the design.
     */
    private String mode;
    /**
     * Hold the printer-supplied width and height when those fields are locked; otherwise they stay
     * empty.
     */
    private String storedWidth = "", storedHeight = "";

    /**
     * Passed through from the incoming Intent to the next one; nothing in this class sets it to
     * true.
     */
    private boolean changesHappened = false;
    /**
     * True when a design arrived through the Intent or after OK in the name dialog; while false,
     * confirmAndSave asks before leaving.
     */
    private boolean designReady = false;
    /**
     * Read from the Intent and forwarded unchanged.
     */
    private boolean gridMode = false;
    /**
     * Set in initViews from the default printer's capabilities; a locked field shows a toast
     * instead of an edit dialog.
     */
    private boolean widthLocked = false, heightLocked = false;

    private Button nextButton, editTextButton;
    private ImageButton infoButton, backButton;
    private TextView nameView, typeView, widthView, heightView, columnsView, horizontalSpacingView, verticalSpacingView, colorView;
    private LinearLayout nameRow, exportRow, widthRow, heightRow, columnsRow, rotationRow, updateRow, gridRow, colorRow;

    /**
     * Forwarded only when the Intent carried one; see startAndFinish.
     */
    private Project document;
    /**
     * Either taken from the Intent or built in initViews, so it is non-null by the time any
     * listener or persistFields can run.
     */
    private ConfigItem designSettings;
    private AdLauncher adManager;
    /**
     * Built only for a new design, where its compact stamp forms the default name.
     */
    private DateStampBuilder printerInfo;
    private ArrayList<String> inappPurchases;
    /**
     * Navigation targets built once in initViews; startAndFinish adds extras to whichever of these
     * it is given.
     */
    private Intent designIntent;
    private Intent homeIntent;
    private Intent toolsIntent;
    private Intent settingsIntent;
    private Intent configMenuIntent;
    private Intent shareIntent;
    private Intent selectorIntent;

    private ImageView previewImage;
    private ArrayList<String> subsPurchases;

    /**
     * These stay null until initListeners assigns them, which is why onCreate calls
     * setClickListeners only after initListeners.
     */
    private OnClickListener backClickListener;
    private OnClickListener nameClickListener;
    private OnClickListener exportClickListener;
    private OnClickListener infoClickListener;
    private OnClickListener updateClickListener;
    private OnClickListener columnsClickListener;
    private OnClickListener widthClickListener;
    private OnClickListener heightClickListener;
    private OnClickListener rotationClickListener;
    private OnClickListener colorClickListener;
    private OnClickListener editTextClickListener;


    /**
     * The next button and the back image button share one listener, so both lead to
     * confirmAndSave.
     */
    private void setClickListeners() {
        nextButton.setOnClickListener(backClickListener);
        backButton.setOnClickListener(backClickListener);
        infoButton.setOnClickListener(infoClickListener);
        nameRow.setOnClickListener(nameClickListener);
        exportRow.setOnClickListener(exportClickListener);
        widthRow.setOnClickListener(widthClickListener);
        heightRow.setOnClickListener(heightClickListener);
        columnsRow.setOnClickListener(columnsClickListener);
        rotationRow.setOnClickListener(rotationClickListener);
        updateRow.setOnClickListener(updateClickListener);
        colorRow.setOnClickListener(colorClickListener);
        editTextButton.setOnClickListener(editTextClickListener);
    }

    /**
     * Copies the screen's shared state into the target Intent, starts it and finishes this
     * activity, so anything not put in the extras is gone. The view texts are not read here;
     * callers that want edits kept call persistFields first. When document is null the key is
     * simply not added, and a receiver reading it gets null.
     */
    private void startAndFinish(Intent targetIntent) {
        targetIntent.putExtra("changesHappened", changesHappened);
        targetIntent.putExtra("passingKey", actionKey);
        targetIntent.putExtra(getString(StringIds.mode_key), mode);
        targetIntent.putExtra("passingDesignSettings", designSettings);
        targetIntent.putExtra("passGrid", gridMode);
        targetIntent.putExtra("passPurchasesInapp", inappPurchases);
        targetIntent.putExtra("passPurchasesSubs", subsPurchases);
        if (document != null) {
            targetIntent.putExtra("passingDocument", document);
        }
        startActivity(targetIntent);
        finish();
    }

    /**
     * Replaces the default title with a custom header view carrying the screen title and a logo,
     * and tints the up arrow.
     */
    @SuppressLint("InflateParams")
    private void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customNav = inflater.inflate(LayoutIds.yourcustomheader, null);
        ab.setCustomView(customNav);
        ((TextView) findViewById(IdRes.customTitle))
                .setText(getString(StringIds.titleDocumentProperties));
        // The same ImageView is the target of showPreviewImage, which later replaces this logo
        // with a cached bitmap when one exists.
        previewImage = (ImageView) findViewById(IdRes.naviImage);
        IntentFactory intentFactory = new IntentFactory(getApplicationContext());
        previewImage.setImageResource(intentFactory.getLogoResource());

        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.color_primary)));
        Drawable upArrow = getResources().getDrawable(Drawables.up_arrow);
        // MULTIPLY blends the arrow drawable with the dark color, darkening it instead of
        // repainting it flat.
        upArrow.setColorFilter(getResources().getColor(
                ColorRes.color_dark), PorterDuff.Mode.MULTIPLY);
        ab.setHomeAsUpIndicator(upArrow);
    }

    /**
     * Must run after readIntentExtras, because whether a design already exists decides between
     * adopting it and building a fresh one.
     */
    private void initViews() {
        designIntent = new Intent(LabelsActivityDocumentProperties.this, ActivityDocumentDesign.class);
        homeIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
        toolsIntent = new Intent(LabelsActivityDocumentProperties.this,
                ActivityToolsMenu.class);
        configMenuIntent = new Intent(LabelsActivityDocumentProperties.this,
                ActivityConfigMenu.class);
        selectorIntent = new Intent(LabelsActivityDocumentProperties.this, ActivitySelectorLabelAction.class);
        settingsIntent = new IntentFactory(getApplicationContext()).getSettingsIntent();
        shareIntent = new Intent(LabelsActivityDocumentProperties.this, ActivitySelectorOptions.class);
        nextButton = (Button) findViewById(IdRes.nextButton);
        editTextButton = (Button) findViewById(IdRes.editTextButton);
        nameView = (TextView) findViewById(IdRes.nameView);
        TextView sectionView = (TextView) findViewById(IdRes.aboutView);
        typeView = (TextView) findViewById(IdRes.typeView);
        widthView = (TextView) findViewById(IdRes.widthView);
        heightView = (TextView) findViewById(IdRes.heightView);
        columnsView = (TextView) findViewById(IdRes.columnsView);
        horizontalSpacingView = (TextView) findViewById(IdRes.horizontalSpacingView);
        verticalSpacingView = (TextView) findViewById(IdRes.verticalSpacingView);
        nameRow = (LinearLayout) findViewById(IdRes.nameRow);
        LinearLayout infoRow = (LinearLayout) findViewById(IdRes.infoRow);
        exportRow = (LinearLayout) findViewById(IdRes.exportRow);
        widthRow = (LinearLayout) findViewById(IdRes.widthRow);
        heightRow = (LinearLayout) findViewById(IdRes.heightRow);
        columnsRow = (LinearLayout) findViewById(IdRes.columnsRow);
        rotationRow = (LinearLayout) findViewById(IdRes.rotationRow);
        updateRow = (LinearLayout) findViewById(IdRes.updateRow);
        gridRow = (LinearLayout) findViewById(IdRes.gridRow);
        colorView = (TextView) findViewById(IdRes.colorView);
        colorRow = (LinearLayout) findViewById(IdRes.colorRow);
        infoButton = (ImageButton) findViewById(IdRes.infoButton);
        backButton = (ImageButton) findViewById(IdRes.backButton);

        prefs = new AppConfigDatabase(getApplicationContext());
        // An incoming design counts as ready. A missing fallback is filled with the app_no string
        // so the vertical spacing view does not come up blank.
        if (designSettings != null) {
            designReady = true;
            if (designSettings.getFallback() == null) {
                designSettings.setFallback(getResources().getString(StringIds.app_no));
            }
        } else {
            // New design: width, height, type and columns come from the defaults that
            // persistFields saved last time, and the name is the label prefix followed by a
            // compact date stamp.
            printerInfo = new DateStampBuilder(getApplicationContext());
            String defaultLabelWidth = prefs.getConfig("DefaultLabelWidth");
            String defaultLabelHeight = prefs.getConfig("DefaultLabelHeight");
            String defaultLabelType = prefs.getConfig("DefaultLabelType");
            String defaultLabelColumns = prefs.getConfig("DefaultLabelColumns");
            String dated = getString(StringIds.label_name_prefix) + printerInfo.formatCompactStamp();
            String title = getString(StringIds.no_title);
            designSettings = new ConfigItem(getApplicationContext(), dated, defaultLabelWidth, defaultLabelHeight, defaultLabelColumns, defaultLabelType, title, getString(StringIds.category_default), getResources().getString(StringIds.app_back), getString(StringIds.label_width_private));
        }
        nameView.setText(designSettings.getName());
        typeView.setText(designSettings.getKind());
        // Width and height are read through ConfigItem's class-level getters rather than from
        // designSettings; persistFields writes them back through setSharedPath and setSharedLabel.
        widthView.setText(ConfigItem.getSharedPath());
        heightView.setText(ConfigItem.getSharedLabel());
        columnsView.setText(designSettings.getTitle());
        horizontalSpacingView.setText(designSettings.getSize());
        verticalSpacingView.setText(designSettings.getFallback());
        PrinterSettings2 printerConfig = null;
        // With no default printer, or if building its settings throws NullPointerException,
        // printerConfig stays null and none of the locks or the grid row below apply.
        try {
            PrinterSettings defaultPrinter = new PrinterDatabase(getApplicationContext()).getDefaultPrinter();

            if (defaultPrinter != null) {
                printerConfig = new PrinterSettings2(getApplicationContext(), defaultPrinter.getModel(), defaultPrinter.getAddress());
            }

        } catch (NullPointerException e1) {
            e1.printStackTrace();
        }
        // When the printer reports barcode support, the width becomes its driver name and the
        // width row is locked against editing.
        if (printerConfig != null && printerConfig.supportsBarcode()) {
            widthLocked = true;
            storedWidth = printerConfig.getDriverName();
            widthView.setText(storedWidth);
        }
        if (printerConfig != null && printerConfig.supportsGraphics()) {
            heightLocked = true;
            storedHeight = printerConfig.getResolution();
            heightView.setText(storedHeight);
        }
        // The grid row is shown only for non-ribbon types on printers that support rotation;
        // hideUnsupportedRows runs later and can hide it again if duplex is unsupported.
        if (!typeView.getText().toString().equals(getString(StringIds.label_type_ribbon)) && printerConfig != null && printerConfig.supportsRotation()) {
            gridRow.setVisibility(View.VISIBLE);
        }
        // This text is set before initListeners attaches the TextWatcher, so it does not fire the
        // watcher; the background is computed here with ColorParser instead.
        colorView.setText(designSettings.getRemark());
        colorView.setBackgroundColor(new ColorParser(getApplicationContext(), true).parseColor(designSettings.getRemark()));
    }

    /**
     * Only assigns the listener fields and the color watcher; no row responds to clicks until
     * setClickListeners hands these objects to the views.
     */
    private void initListeners() {
        colorView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Empty text is skipped, so clearing the field keeps the last remark and
                // background rather than parsing an empty color.
                if (s.length() != 0) {
                    designSettings.setRemark(colorView.getText().toString());
                    colorView.setBackgroundColor(new ColorResolver(LabelsActivityDocumentProperties.this, false).parseColor(colorView.getText().toString()));
                }
            }
        });
        colorClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens at color 0, not at the design's current remark.
                int initialColor = 0;
                final Context context = LabelsActivityDocumentProperties.this;
                AmbilWarnaDialog dialog = new AmbilWarnaDialog(LabelsActivityDocumentProperties.this, initialColor,
                        new AmbilWarnaDialog.OnAmbilWarnaListener() {

                            @Override
                            public void onOk(AmbilWarnaDialog dialog, int color) {
                                // setText fires the watcher above, which already stores the remark
                                // and sets a background through ColorResolver; the next two lines
                                // set both again, the background straight from the picked int.
                                String webColor = new ColorParser(context, false).formatColor(color);
                                colorView.setText(webColor);
                                designSettings.setRemark(webColor);
                                colorView.setBackgroundColor(color);
                            }

                            @Override
                            public void onCancel(AmbilWarnaDialog dialog) {

                            }
                        });
                dialog.show();
            }
        };
        editTextClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is given colorView, so any text it places there goes through the
                // color watcher as well.
                TextInputDialog2 myClass = new TextInputDialog2(
                        LabelsActivityDocumentProperties.this,
                        getApplicationContext(), colorView,
                        null,
                        6, getString(StringIds.design_instruction_head) + getString(StringIds.standard_label) + getString(StringIds.label_center_instruction) + getString(StringIds.standard_label) + getString(StringIds.label_longdash_instruction), getString(StringIds.title_remark), getString(StringIds.hint_choose_line_remark), getString(StringIds.hint_choose_length_remark));
                // Plain text input is forced here regardless of what the dialog configured.
                myClass.editText.setInputType(InputType.TYPE_CLASS_TEXT);
                myClass.show();
            }
        };
        backClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmAndSave();
            }
        };
        nameClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(
                        LabelsActivityDocumentProperties.this);
                alert.setTitle(StringIds.name);
                // The input starts empty rather than showing the current name.
                final TextInputDialog input = new TextInputDialog(
                        LabelsActivityDocumentProperties.this,
                        getApplicationContext(), Drawables.ic_name, "", InputType.TYPE_CLASS_TEXT);
                alert.setView(input.getView());
                alert.setPositiveButton(StringIds.app_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Set before validation, so even a rejected name marks the design ready
                        // and confirmAndSave will skip its prompt.
                        designReady = true;
                        String inputText = input.getText();
                        // The non-short-circuit & evaluates every check. A name is accepted only
                        // when it is non-empty and contains none of the listed characters or line
                        // breaks: "Shelf A" is shown, while "Shelf/A" or "" raises the
                        // filename-symbol toast and leaves the name unchanged.
                        if (!inputText.equals("") & !inputText.contains(".") & !inputText.contains("!") & !inputText.contains("%") & !inputText.contains("/")
                                & !inputText.contains("\\") & !inputText.contains("?") & !inputText.contains("\ufffd") & !inputText.contains("*") & !inputText.contains("^") & !inputText.contains("\ufffd") & !inputText.contains("'") & !inputText.contains("@")
                                & !inputText.contains(",") & !inputText.contains(";") & !inputText.contains("\r") & !inputText.contains("\n") & !inputText.contains("\"")) {
                            nameView.setText(inputText);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(StringIds.error_symbol_filename), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                alert.setNegativeButton(StringIds.app_cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        };
        widthClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locked width: the toast reports the printer-supplied value and no dialog opens.
                if (widthLocked) {
                    Toast.makeText(getApplicationContext(), getString(StringIds.label_width_locked_ribbon) + " " + widthView.getText().toString() + " mms.", Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(
                            LabelsActivityDocumentProperties.this);
                    alert.setTitle(StringIds.label_width);
                    final TextInputDialog input = new TextInputDialog(
                            LabelsActivityDocumentProperties.this,
                            getApplicationContext(), Drawables.ic_width, "", InputType.TYPE_CLASS_NUMBER);
                    alert.setView(input.getView());
                    alert.setPositiveButton(StringIds.app_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String st = input.getText();
                            // The empty check comes first with &&, so parsing never sees "".
                            // Values must exceed 5: "5" is ignored and "40" is accepted.
                            if (!st.equals("") && Double.parseDouble(st) > 5) {
                                widthView.setText(st);
                                try {
                                    // After accepting, the width is compared with the scale
                                    // reading. A larger width only triggers an advice toast, and
                                    // any failure in reading is ignored with the width kept.
                                    ScaleReader reader = new ScaleReader(null, getApplicationContext());
                                    double weight1 = reader.readWeight();
                                    if (Double.parseDouble(st) > weight1) {
                                        Toast.makeText(getApplicationContext(), getString(StringIds.paper_weight_advice), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception ignored) {

                                }
                            }
                        }
                    });
                    alert.setNegativeButton(StringIds.app_cancel, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.cancel();
                        }
                    });
                    alert.show();
                }
            }
        };
        heightClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locked height shows a fixed message, unlike width, which includes the value.
                if (heightLocked) {
                    Toast.makeText(getApplicationContext(), getString(StringIds.label_height_locked), Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(
                            LabelsActivityDocumentProperties.this);

                    alert.setTitle(StringIds.label_height);
                    final TextInputDialog input = new TextInputDialog(
                            LabelsActivityDocumentProperties.this,
                            getApplicationContext(), Drawables.ic_height, "", InputType.TYPE_CLASS_NUMBER);

                    alert.setView(input.getView());
                    alert.setPositiveButton(StringIds.app_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String st = input.getText();
                            // Same rule as width, above 5 and non-empty, but with no scale
                            // comparison: "3" is ignored and "25" is accepted.
                            if (!st.equals("") && Double.parseDouble(st) > 5) {
                                heightView.setText(st);
                            }
                        }
                    });
                    alert.setNegativeButton(StringIds.app_cancel, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.cancel();
                        }
                    });
                    alert.show();
                }
            }
        };
        exportClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the view edits into designSettings and the defaults, then opens the
                // options screen with the full-export key.
                persistFields();
                actionKey = "Shared_DesignDocumentTypeFull";
                startAndFinish(shareIntent);
            }
        };
        infoClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(
                        LabelsActivityDocumentProperties.this);
                alert.setTitle(getString(StringIds.title_support));
                alert.setView(new ContentView(
                        LabelsActivityDocumentProperties.this,
                        getApplicationContext(),
                        getResources().getString(
                                StringIds.report_document_properties), Drawables.ic_support).getView());
                alert.setPositiveButton(StringIds.app_back,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // If there is no default printer, getModel throws
                                // NullPointerException, which the catch turns into an on-screen
                                // error plus a log entry.
                                try {
                                    PrinterDatabase pSet = new PrinterDatabase(getApplicationContext());
                                    PrinterSettings printerSettings = pSet.getDefaultPrinter();
                                    PrinterSettings2 printers = new PrinterSettings2(getApplicationContext(), printerSettings.getModel(), printerSettings.getAddress());
                                    boolean formfeed = printers.supportsRotation();
                                    // A print job runs only for printers reporting rotation
                                    // support and a non-null firmware version; other printers do
                                    // nothing on OK.
                                    if (formfeed) {
                                        String firmwareVersion = printers.getFirmwareVersion();
                                        if (firmwareVersion != null) {
                                            // The panel is shown before the job starts so the
                                            // polling timer has a visible place to report its
                                            // progress.
                                            progressHelper.showProgress(progressLayout);
                                            PrintJob pj = new PrintJob(printerSettings, null, "0", getApplicationContext(), LabelsActivityDocumentProperties.this, true, printers.getFirmwareVersion(), progressHelper);
                                            pj.execute();
                                        }
                                    }
                                } catch (NullPointerException e) {
                                    String errorString = getString(StringIds.error_designer);
                                    progressHelper.showError(errorString);
                                    logger.logError(getClass().getSimpleName(), getString(StringIds.message_open_list), e.getMessage());
                                }
                            }
                        }
                );
                alert.setNegativeButton(StringIds.app_no,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.cancel();
                            }
                        });
                alert.show();

            }
        };
        updateClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same save-then-share path as export, with the update key.
                persistFields();
                actionKey = "Shared_DesignDocumentUpdate";
                startAndFinish(shareIntent);
            }
        };
        columnsClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(
                        LabelsActivityDocumentProperties.this);
                // A bare EditText here rather than TextInputDialog, so this dialog has no icon.
                final EditText text = new EditText(LabelsActivityDocumentProperties.this);
                alert.setTitle(StringIds.label_columns);
                text.setInputType(InputType.TYPE_CLASS_NUMBER);
                alert.setView(text);
                alert.setPositiveButton(StringIds.app_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Any value above 0 is accepted: "0" is ignored and "2" becomes the column
                        // count, which persistFields stores as the design's title.
                        if (!text.getText().toString().equals("") && Double.parseDouble(text.getText().toString()) > 0) {
                            columnsView.setText(text.getText().toString());
                        }
                    }
                });
                alert.setNegativeButton(StringIds.app_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        };
        rotationClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // As export and update do, the edits are copied into designSettings first.
                persistFields();
                // Selects the rotation action for the options screen.
                actionKey = "Shared_DesignDocumentRotationFull";
                startAndFinish(shareIntent);
            }
        };
    }

    /**
     * Binds the progress panel, wires its clear button and starts polling. It runs after initViews
     * in onCreate, and refreshProgress depends on the views and helper set here.
     */
    private void startStatusPolling() {
        progressHelper = new PrintProgress(this);
        progressTitleView = (TextView) findViewById(IdRes.reports_title_text);
        progressMessageView = (TextView) findViewById(IdRes.reports_message_text);
        progressLayout = (LinearLayout) findViewById(IdRes.reports_progress_layout);
        clearProgressButton = (Button) findViewById(IdRes.clear_button);
        clearProgressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing only resets the visible texts and hides the panel; the helper's own
                // state is left as it is.
                progressTitleView.setText(LabelsActivityDocumentProperties.this.getString(StringIds.none));
                progressMessageView.setText(LabelsActivityDocumentProperties.this.getString(StringIds.none));
                progressLayout.setVisibility(View.GONE);
            }
        });
        try {
            TimerTask myTask = new TimerTask() {
                @Override
                public void run() {
                    refreshProgress();
                }
            };
            pollTimer = new Timer();
            // First tick immediately, then every 500 ms at a fixed rate. TimerTask runs off the UI
            // thread, hence the hop inside refreshProgress.
            pollTimer.scheduleAtFixedRate(myTask, 0, 500);
        } catch (Exception e) {
            logger.logError(getClass().getSimpleName(), getString(StringIds.error_offline), e.getMessage());
        }

    }

    /**
     * Swaps the header logo for a cached preview bitmap when the cache reports a usable secondary
     * file. A load failure only prints a stack trace, while any other failure is logged.
     */
    private void showPreviewImage() {
        try {
            BitmapCache cache = new BitmapCache(getApplicationContext());
            if (cache.checkStatus()) {
                if (cache.hasSecondaryFile()) {
                    try {
                        Bitmap preview = cache.loadSecondaryBitmap();
                        if (preview != null) {
                            this.previewImage.setImageBitmap(preview);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // When the cache status is fine but no secondary file exists, the secondary
                    // entry is reset.
                    cache.resetSecondary();
                }
            }
        } catch (Exception e) {
            logger.logError(getClass().getSimpleName(), getString(StringIds.open_invoices_errors), e.getMessage());
        }
    }

    /**
     * Called from the timer thread; posts the actual view updates to the UI thread and drops any
     * exception from posting.
     */
    private void refreshProgress() {
        try {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The panel texts are refreshed on every tick, whether or not a job is
                    // running.
                    progressTitleView.setText(progressHelper.getStatusText());
                    progressMessageView.setText(progressHelper.getMessage());

                    if (progressHelper.isDone()) {
                        // Once done, the counter advances on each tick. Starting from zero, the
                        // first done tick shows a 3 s hint, ticks with counts 1 to 6 change
                        // nothing, and the next tick, about 3.5 s later at 500 ms, hides the panel
                        // and resets the helper.
                        if (progressHelper.getCount() > 6) {
                            progressLayout.setVisibility(View.GONE);
                            progressHelper.reset();
                            progressTitleView.setText(StringIds.none);
                        } else if (progressHelper.getCount() == 0) {
                            HintPopup hintPopup = new HintPopup(getApplicationContext());
                            hintPopup.show(progressLayout, 3000);
                        }
                        progressHelper.incrementCount();
                    }
                }
            });
        } catch (Exception ignored) {

        }
    }

    /**
     * Runs after initViews, so hiding gridRow here overrides the VISIBLE set there. Without a
     * default printer nothing is hidden.
     */
    private void hideUnsupportedRows() {
        PrinterSettings settings = new PrinterDatabase(getApplicationContext()).getDefaultPrinter();
        if (settings != null) {
            PrinterSettings2 printer = new PrinterSettings2(getApplicationContext(), settings.getModel(), settings.getAddress());
            // A printer without duplex support loses the grid, export and rotation rows together.
            if (!printer.isDuplexSupported()) {
                gridRow.setVisibility(View.GONE);
                exportRow.setVisibility(View.GONE);
                rotationRow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Missing extras leave designSettings, document, mode and the purchase lists null, while
     * changesHappened keeps its default of false. The list casts are unchecked.
     */
    private void readIntentExtras() {
        this.designSettings = (ConfigItem) getIntent().getSerializableExtra("passingDesignSettings");
        this.document = (Project) getIntent().getSerializableExtra("passingDocument");
        this.mode = getIntent().getStringExtra(getString(StringIds.mode_key));
        this.changesHappened = getIntent().getBooleanExtra("changesHappened", this.changesHappened);
        this.gridMode = getIntent().getBooleanExtra("passGrid", false);
        this.inappPurchases = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
        this.subsPurchases = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
    }

    /**
     * Leaves for the designer. A ready design is saved and sent on at once; otherwise a dialog
     * naming the current label asks first, and only its positive button saves and leaves.
     */
    private void confirmAndSave() {
        if (designReady) {
            persistFields();
            startAndFinish(designIntent);
        } else {

            AlertDialog.Builder alert = new AlertDialog.Builder(LabelsActivityDocumentProperties.this);
            alert.setTitle(getString(StringIds.title_support));
            // The message opens with the label name currently in the view, which may be the
            // generated default.
            String message = nameView.getText().toString() + " " + getString(StringIds.new_design_advice);
            alert.setView(new ContentView(this, getApplicationContext(), message, Drawables.ic_new_design).getView());
            alert.setPositiveButton(StringIds.app_back, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    persistFields();
                    startAndFinish(designIntent);
                }
            });
            alert.setNegativeButton(StringIds.app_no, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            alert.show();
        }
    }

    /**
     * The view texts become the defaults for the next new design in initViews. Columns go to prefs
     * and to the design's title. The two spacing views map to size and fallback.
     */
    private void persistFields() {
        // The defaults are written first, so even a half-edited design updates what the next new
        // design starts with.
        prefs.setConfig("DefaultLabelWidth", widthView.getText().toString());
        prefs.setConfig("DefaultLabelHeight", heightView.getText().toString());
        prefs.setConfig("DefaultLabelColumns", columnsView.getText().toString());
        prefs.setConfig("DefaultLabelType", typeView.getText().toString());
        designSettings.setName(nameView.getText().toString());
        designSettings.setSharedPath(widthView.getText().toString());
        designSettings.setSharedLabel(heightView.getText().toString());
        designSettings.setKind(typeView.getText().toString());
        designSettings.setTitle(columnsView.getText().toString());
        designSettings.setSize(horizontalSpacingView.getText().toString());
        designSettings.setFallback(verticalSpacingView.getText().toString());
        designSettings.setRemark(colorView.getText().toString());
    }

    /**
     * The hardware back button follows the same rule as the up arrow.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * The order matters: the content view must exist before views are found, extras before
     * initViews, initViews before listeners, and listeners before setClickListeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_document_properties);

        logger = new ErrorLogger(getApplicationContext());

        setupActionBar();

        readIntentExtras();

        // Also creates prefs and, for new designs, the ConfigItem that every later step relies on.
        initViews();
        initListeners();
        setClickListeners();

        showPreviewImage();

        // Must follow initViews so its visibility changes are the final ones.
        hideUnsupportedRows();

        // Started last among the screen setup steps, after all other views are bound.
        startStatusPolling();

        // Set UP Advertisements for Ads handling
        LinearLayout adLayout = (LinearLayout) findViewById(IdRes.adLayout);
        AdBannerView adBanner = new AdBannerView(getApplicationContext());
        adBanner.addBanner(adLayout, null);

        // Start the ad manager
        adManager = new AdLauncher(this, getApplicationContext());
        adManager.startAds();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if present.
        getMenuInflater().inflate(MenuRes.menu_document_properties, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the timer first so no further ticks post updates for a destroyed activity; a failure
     * while tearing down ads is logged rather than thrown.
     */
    @Override
    protected void onDestroy() {
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        try {
            adManager.destroyAds();
        } catch (Exception e) {
            logger.logError(getClass().getSimpleName(), getString(StringIds.error_closing), e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Each menu item asks for confirmation first. The positive buttons navigate without calling
     * persistFields, so view edits not yet saved do not reach designSettings.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == IdRes.menu_home) {
            AlertDialog.Builder alert = new AlertDialog.Builder(
                    this);
            alert.setTitle(StringIds.exit_question);
            alert.setPositiveButton(StringIds.app_back,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            startAndFinish(homeIntent);
                        }
                    }
            );
            alert.setNegativeButton(StringIds.app_no,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.cancel();
                        }
                    });
            alert.show();
            return true;
        }
        if (id == IdRes.menu_label_action) {
            AlertDialog.Builder alert = new AlertDialog.Builder(
                    this);
            alert.setTitle(StringIds.exit_question);
            alert.setPositiveButton(StringIds.app_back,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            startAndFinish(selectorIntent);
                        }
                    }
            );
            alert.setNegativeButton(StringIds.app_no,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.cancel();
                        }
                    });
            alert.show();
            return true;
        }
        if (id == IdRes.menu_tools) {
            AlertDialog.Builder alert = new AlertDialog.Builder(
                    this);
            alert.setTitle(StringIds.exit_question);
            alert.setPositiveButton(StringIds.app_back,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            startAndFinish(toolsIntent);
                        }
                    }
            );
            alert.setNegativeButton(StringIds.app_no,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.cancel();
                        }
                    });
            alert.show();
            return true;
        }
        if (id == IdRes.menu_settings) {
            AlertDialog.Builder alert = new AlertDialog.Builder(
                    this);
            alert.setTitle(StringIds.exit_question);
            alert.setPositiveButton(StringIds.app_back,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            startAndFinish(settingsIntent);
                        }
                    }
            );
            alert.setNegativeButton(StringIds.app_no,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.cancel();
                        }
                    });
            alert.show();
            return true;
        }
        if (id == IdRes.menu_config) {
            AlertDialog.Builder alert = new AlertDialog.Builder(
                    this);
            alert.setTitle(StringIds.exit_question);
            alert.setPositiveButton(StringIds.app_back,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            startAndFinish(configMenuIntent);
                        }
                    }
            );
            alert.setNegativeButton(StringIds.app_no,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.cancel();
                        }
                    });
            alert.show();
            return true;
        }
        if (id == IdRes.menu_exit) {
            AlertDialog.Builder alert = new AlertDialog.Builder(
                    this);
            alert.setTitle(StringIds.exit_question);
            alert.setPositiveButton(StringIds.app_back,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Exit finishes without starting any screen and without passing state
                            // on.
                            finish();
                        }
                    }
            );
            alert.setNegativeButton(StringIds.app_no,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.cancel();
                        }
                    });
            alert.show();
            return true;
        }
        // The action bar up arrow follows goBack, like the hardware back button.
        if (id == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the label-editing mode saves and goes to the designer. Every other mode, including a
     * null mode, returns home with designSettings as last persisted.
     */
    public void goBack() {
        if (mode != null && mode.equals("formEditLabels")) {
            confirmAndSave();
        } else {
            startAndFinish(homeIntent);
        }
    }
}
