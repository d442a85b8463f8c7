/*
 * Edits the parts of a counter record as ten tappable rows, then hands the record as text to the
 * editor named by the counterOrigin extra. onCreate reads the incoming state from intent extras,
 * builds a CounterRecord from the counter key and fills the rows from it. It then gives each row
 * and its label one shared listener. Numeric rows are changed in place through input dialogs. The
 * direction, mode and flag rows first save every row into the record and then open a shared option
 * selector. Every exit except the close menu item goes through launchWithState, which forwards all
 * received state and finishes this screen.
 */
package talvorix.editors.shared.activities;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.update.BitmapCache;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import app.pricing.CounterRecord;
import label.printer.DesignProcessor;
import app.logging.ErrorLogger;
import app.model.BadgeElement;
import app.model.BarcodeField;
import app.model.CodabarElement;
import app.model.Ean128Element;
import app.model.Element;
import app.model.ImageElement;
import app.model.ItemBase;
import app.model.ItemTable;
import app.model.Project;
import app.model.StickerElement;
import navigation.IntentFactory;
import app.printer2.PrinterSettings;
import app.printer2.PrinterSettings2;
import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;
import app.store.PrinterDatabase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Editor for the settings of a variable counter used in label fields.
 * The settings are passed back to the originating editor as a string via intent extras.
 */
public class ActivityVariableCounter extends AppCompatActivity {
    /**
     * Read from the changesHappened extra and passed on unchanged by launchWithState; nothing in
     * this class sets it.
     */
    private boolean hasChanges = false;
    /**
     * Read from the passGrid extra, false when absent, and only forwarded so the next screen gets
     * the same value.
     */
    private boolean gridMode = false;

    /**
     * These elements arrive as serializable extras under passing* keys and may be null.
     * applyOriginAndReturn writes the counter into the one that counterOrigin names, and
     * launchWithState forwards all of them to the next screen.
     */
    private ItemTable gs1Properties;
    private ItemBase textField;
    private BadgeElement qrField;
    private BarcodeField itf14Field;
    private CodabarElement codabarField;
    private Ean128Element gs1128Field;
    private Element barcodeField;
    private ImageElement datamatrixField;
    private StickerElement pdf417Field;
    /**
     * Only carried through: read from passingDocument and put back under the same key on every
     * navigation.
     */
    private Project document;
    /**
     * Holds an ErrorLogger made in onCreate; onDestroy logs through it when destroyAds throws.
     */
    private ErrorLogger adManager;
    /**
     * Created and started in onCreate and released in onDestroy, so onDestroy needs onCreate to
     * have reached that point.
     */
    private AdLauncher adHandler;

    /**
     * Tells the option selector which counter part it is choosing: "variableCounterDirection", the
     * counterLabelKeyName string, or "variableCounterRefillment". It stays null when navigation
     * does not pass through a selector listener.
     */
    private String passingKey;
    /**
     * Holds the counter as text: read from passingCounterKey, used to build counterModel, and
     * replaced with counterModel.toRecord() before any hand-off to the selector or to the origin
     * editor.
     */
    private String counterKey;
    /**
     * Decides in applyOriginAndReturn which element or GS1 slot gets the counter and which editor
     * opens next; it is also forwarded so the selector can hand it back.
     */
    private String counterOrigin;
    /**
     * These three come from separate extras and, when present, are applied to counterModel in
     * createIntents as direction, mode and flag.
     */
    private String counterDirection;
    private String counterLabelKey;
    private String counterRefillment;
    /**
     * Built in createIntents from counterKey; the rows display its parts and copyFieldsToModel
     * writes them back before toRecord.
     */
    private CounterRecord counterModel;

    /**
     * Navigation targets built once in createIntents; launchWithState adds the state extras to
     * whichever one is used.
     */
    private Intent propertiesGS1Intent;
    private Intent selectorOptionsIntent;
    private Intent labelActionIntent;
    private Intent firstActionIntent;
    private Intent toolsMenuIntent;
    private Intent configMenuIntent;
    private Intent lastActionIntent;

    /**
     * One intent per editor that can be the origin; applyOriginAndReturn picks the one that
     * matches counterOrigin.
     */
    private Intent textFieldIntent;
    private Intent qrIntent;
    private Intent itf14Intent;
    private Intent codabarIntent;
    private Intent datamatrixIntent;
    private Intent pdf417Intent;
    private Intent standardBarcodeIntent;

    /**
     * Created in createClickListeners and attached in bindClickListeners, so listener creation has
     * to come first.
     */
    private View.OnClickListener confirmListener;
    private View.OnClickListener startValueListener;
    private View.OnClickListener stepValueListener;
    private View.OnClickListener endValueListener;
    private View.OnClickListener directionListener;
    private View.OnClickListener prefixValueListener;
    private View.OnClickListener suffixValueListener;
    private View.OnClickListener padLengthListener;
    private View.OnClickListener padCharListener;
    private View.OnClickListener padStringListener;
    private View.OnClickListener refillListener;

    /**
     * Value rows. Each displays one CounterRecord part, and its label from the group below opens
     * the same dialog or selector when tapped.
     */
    private TextView startValue;
    private TextView stepValue;
    private TextView endValue;
    private TextView lengthValue;
    private TextView prefixValue;
    private TextView suffixValue;
    private TextView padLengthValue;
    private TextView padSideValue;
    private TextView padStringValue;
    private TextView refillValue;
    private Button confirmButton;

    private TextView startValueLabel;
    private TextView stepLabel;
    private TextView endLabel;
    private TextView lengthLabel;
    private TextView prefixLabel;
    private TextView suffixLabel;
    private TextView padLengthLabel;
    private TextView padCharLabel;
    private TextView padStringLabel;
    private TextView refillLabel;

    /**
     * Only used inside createIntents to reach the default printer's model and address.
     */
    private PrinterDatabase settingsDatabase;
    private PrinterSettings settingsHolder;
    /**
     * Built from the default printer's paper size; only its isValid result is used, to decide
     * whether to show the load error toast.
     */
    private DesignProcessor licenseChecker;

    /**
     * Set in setupToolbar to the toolbar logo view; loadBarcodeImage may later replace its image
     * with a cached bitmap.
     */
    private ImageView barcodeImage;

    /**
     * Replaces the action bar title with an inflated custom layout, sets its title text and logo,
     * and tints the up arrow. Inflating with a null parent is what the InflateParams suppression
     * covers. getSupportActionBar must return an action bar, which depends on the activity theme.
     */
    @SuppressLint("InflateParams")
    private void setupToolbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        actionBar.setCustomView(inflater.inflate(LayoutIds.toolbarLayout, null));

        // The custom view is attached to the window by setCustomView, so findViewById can reach
        // its title and logo views after that call.
        TextView toolbarTitle = (TextView) findViewById(IdRes.toolbarTitle);
        toolbarTitle.setText(getString(StringIds.counterTitle));

        barcodeImage = (ImageView) findViewById(IdRes.logoView);
        IntentFactory launcher = new IntentFactory(getApplicationContext());
        // Default logo from IntentFactory; loadBarcodeImage runs later in onCreate and may swap
        // it.
        barcodeImage.setImageResource(launcher.getLogoResource());

        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.toolbarColor)));
        Drawable upArrow = getResources().getDrawable(Drawables.backIcon);
        // MULTIPLY tints the drawable's colored pixels with iconColor and leaves transparent areas
        // unchanged.
        upArrow.setColorFilter(getResources().getColor(ColorRes.iconColor), PorterDuff.Mode.MULTIPLY);
        actionBar.setHomeAsUpIndicator(upArrow);
    }

    /**
     * Builds the navigation intents, looks up every row view, builds the counter record and fills
     * the rows, then checks the default printer. It reads counterKey, counterDirection,
     * counterRefillment and counterLabelKey, so readIntentExtras must run before it.
     */
    private void createIntents() {
        propertiesGS1Intent = new Intent(ActivityVariableCounter.this, ActivityPropertiesGS1.class);
        selectorOptionsIntent = new Intent(ActivityVariableCounter.this, ActivitySelectorOptions.class);
        textFieldIntent = new Intent(ActivityVariableCounter.this, ActivityFieldPropertiesText.class);
        standardBarcodeIntent = new Intent(ActivityVariableCounter.this, ActivityFieldPropertiesBarcodeStandard.class);
        itf14Intent = new Intent(ActivityVariableCounter.this, ActivityFieldPropertiesBarcodeITF14.class);
        codabarIntent = new Intent(ActivityVariableCounter.this, ActivityFieldPropertiesBarcodeCodabar.class);
        qrIntent = new Intent(ActivityVariableCounter.this, ActivityFieldPropertiesBarcodeQR.class);
        datamatrixIntent = new Intent(ActivityVariableCounter.this, ActivityFieldPropertiesBarcodeDatamatrix.class);
        pdf417Intent = new Intent(ActivityVariableCounter.this, ActivityFieldPropertiesBarcodePDF417.class);

        // Home and extra targets come from IntentFactory instead of a fixed class, unlike the
        // other intents here.
        firstActionIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
        toolsMenuIntent = new Intent(ActivityVariableCounter.this, ActivityToolsMenu.class);
        configMenuIntent = new Intent(ActivityVariableCounter.this, ActivityConfigMenu.class);
        labelActionIntent = new Intent(ActivityVariableCounter.this, ActivitySelectorLabelAction.class);
        lastActionIntent = new IntentFactory(getApplicationContext()).getExtraIntent();

        // Views are looked up here rather than in setupToolbar, and bindClickListeners relies on
        // them being set before it runs.
        startValueLabel = (TextView) findViewById(IdRes.startValueLabel);
        stepLabel = (TextView) findViewById(IdRes.stepLabel);
        startValue = (TextView) findViewById(IdRes.startValue);
        stepValue = (TextView) findViewById(IdRes.stepValue);
        endLabel = (TextView) findViewById(IdRes.endLabel);
        endValue = (TextView) findViewById(IdRes.endValue);
        lengthLabel = (TextView) findViewById(IdRes.lengthLabel);
        lengthValue = (TextView) findViewById(IdRes.lengthValue);
        prefixLabel = (TextView) findViewById(IdRes.prefixLabel);
        prefixValue = (TextView) findViewById(IdRes.prefixValue);
        suffixLabel = (TextView) findViewById(IdRes.suffixLabel);
        suffixValue = (TextView) findViewById(IdRes.suffixValue);
        padLengthLabel = (TextView) findViewById(IdRes.padLengthLabel);
        padLengthValue = (TextView) findViewById(IdRes.padLengthValue);
        padCharLabel = (TextView) findViewById(IdRes.padCharLabel);
        padSideValue = (TextView) findViewById(IdRes.padSideValue);
        padStringLabel = (TextView) findViewById(IdRes.padStringLabel);
        padStringValue = (TextView) findViewById(IdRes.padStringValue);
        refillLabel = (TextView) findViewById(IdRes.refillLabel);
        refillValue = (TextView) findViewById(IdRes.refillValue);
        confirmButton = (Button) findViewById(IdRes.confirmButton);

        counterModel = new CounterRecord(counterKey, "0" ,getApplicationContext());

        // Each override is applied only when its extra was present, after the record has been
        // built from counterKey. A missing extra therefore leaves that part as the record was
        // built.
        if (counterDirection != null) {
            counterModel.setDirection(counterDirection);
        }

        if (counterRefillment != null) {
            counterModel.setMode(counterRefillment);
        }

        if (counterLabelKey != null) {
            counterModel.setFlag(counterLabelKey);
        }

        // Each field shows a CounterRecord part: start shows formatCurrent, step the increment,
        // end formatMax, and the prefix row the minimum (the value a refill restarts from).
        // copyFieldsToModel writes the same pairs back. A change on either side must be mirrored
        // on the other, or values move between parts on every round trip.
        startValue.setText(counterModel.formatCurrent());
        stepValue.setText(counterModel.getIncrement());
        endValue.setText(counterModel.formatMax());
        // The row named length shows the direction, and copyFieldsToModel writes it back to
        // setDirection.
        lengthValue.setText(counterModel.getDirection());
        prefixValue.setText(counterModel.formatMin());
        // The suffix row shows the copies part and is written back with setCopies.
        suffixValue.setText(counterModel.getCopies());
        padLengthValue.setText(counterModel.getWidth());
        padSideValue.setText(counterModel.getMode());
        padStringValue.setText(counterModel.getPadding());
        refillValue.setText(counterModel.getFlag());

        // getDefaultPrinter's result is used without a null check, so a default printer entry is
        // expected to exist.
        settingsDatabase = new PrinterDatabase(getApplicationContext());
        settingsHolder = settingsDatabase.getDefaultPrinter();

        PrinterSettings2 printerSettings = new PrinterSettings2(getApplicationContext(),
                settingsHolder.getModel(),
                settingsHolder.getAddress());

        licenseChecker = new DesignProcessor(printerSettings.getPaperSize());

        // An invalid result only shows a long toast; the screen still opens and stays usable.
        if (!licenseChecker.isValid()) {
            Toast.makeText(getApplicationContext(), getString(StringIds.loadError), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds one listener per row. Numeric rows use an input dialog that writes only to the row's
     * TextView. The selector rows save the screen into the record, serialize it and leave for the
     * option selector with passingKey set.
     */
    private void createClickListeners() {
        startValueListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityVariableCounter.this);
                final EditText input = new EditText(ActivityVariableCounter.this);
                dialog.setTitle(StringIds.startValueTitle);
                // The number keyboard limits typing to digits, so this row receives unsigned whole
                // numbers.
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                dialog.setView(input);
                dialog.setPositiveButton(StringIds.okButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (input.getText().toString() != null) {
                                    // Padding is applied when the value is entered, using the pad
                                    // settings on screen at that moment; changing the pad settings
                                    // later does not re-pad values already shown.
                                    startValue.setText(padValue(input.getText().toString()));
                                }
                            }
                        });
                dialog.setNegativeButton(StringIds.cancelButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                dialog.show();
            }
        };

        stepValueListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityVariableCounter.this);
                final EditText input = new EditText(ActivityVariableCounter.this);
                dialog.setTitle(StringIds.stepValueTitle);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                dialog.setView(input);
                dialog.setPositiveButton(StringIds.okButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (input.getText().toString() != null) {
                                    // Step is padded with the same rules as start, so its shown
                                    // text may carry pad characters.
                                    stepValue.setText(padValue(input.getText().toString()));
                                }
                            }
                        });
                dialog.setNegativeButton(StringIds.cancelButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                dialog.show();
            }
        };

        endValueListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityVariableCounter.this);
                final EditText input = new EditText(ActivityVariableCounter.this);
                dialog.setTitle(StringIds.endValueTitle);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                dialog.setView(input);
                dialog.setPositiveButton(StringIds.okButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (input.getText().toString() != null) {
                                    // End goes through padValue too, so a width of 5 with pad
                                    // string "0" and side "Y" turns an entered 9 into 00009.
                                    endValue.setText(padValue(input.getText().toString()));
                                }
                            }
                        });
                dialog.setNegativeButton(StringIds.cancelButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                dialog.show();
            }
        };

        prefixValueListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityVariableCounter.this);
                final EditText input = new EditText(ActivityVariableCounter.this);
                dialog.setTitle(StringIds.valueTitle);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                dialog.setView(input);
                dialog.setPositiveButton(StringIds.okButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (input.getText().toString() != null) {
                                    // The prefix row holds the minimum, and it is padded like the
                                    // other numeric rows.
                                    prefixValue.setText(padValue(input.getText().toString()));
                                }
                            }
                        });
                dialog.setNegativeButton(StringIds.cancelButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                dialog.show();
            }
        };

        suffixValueListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityVariableCounter.this);
                final EditText input = new EditText(ActivityVariableCounter.this);
                dialog.setTitle(StringIds.valueTitle);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                dialog.setView(input);
                dialog.setPositiveButton(StringIds.okButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (input.getText().toString() != null) {
                                    // The suffix row holds the copies count and is also passed
                                    // through padValue.
                                    suffixValue.setText(padValue(input.getText().toString()));
                                }
                            }
                        });
                dialog.setNegativeButton(StringIds.cancelButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                dialog.show();
            }
        };

        // Pad width dialog: the value is stored unpadded, and empty input is ignored, so the row
        // keeps a text that padValue can parse.
        padLengthListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityVariableCounter.this);
                final EditText input = new EditText(ActivityVariableCounter.this);
                dialog.setTitle(StringIds.padLengthTitle);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                dialog.setView(input);
                dialog.setPositiveButton(StringIds.okButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Only an empty entry is rejected here; any digits the number
                                // keyboard allows are kept as typed.
                                if (!input.getText().toString().isEmpty()) {
                                    padLengthValue.setText(input.getText().toString());
                                }
                            }
                        });
                dialog.setNegativeButton(StringIds.cancelButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                dialog.show();
            }
        };

        // Pad string dialog: accepts any text, including empty. With an empty pad string padValue
        // builds no padding and returns the value as entered.
        padStringListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityVariableCounter.this);
                final EditText input = new EditText(ActivityVariableCounter.this);
                dialog.setTitle(StringIds.padStringTitle);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                dialog.setView(input);
                dialog.setPositiveButton(StringIds.okButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (input.getText().toString() != null) {
                                    padStringValue.setText(input.getText().toString());
                                }
                            }
                        });
                dialog.setNegativeButton(StringIds.cancelButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                dialog.show();
            }
        };

        // Direction is picked from the selector: the screen is saved into the record first so
        // edits to other rows survive the round trip through counterKey.
        directionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyFieldsToModel();
                // The selector gets counterKey, not the live rows, so this toRecord has to follow
                // copyFieldsToModel.
                counterKey = counterModel.toRecord();
                passingKey = "variableCounterDirection";

                launchWithState(selectorOptionsIntent);
            }
        };

        // Flag row, shown as refill. Its passingKey is the same string resource that
        // readIntentExtras uses to read counterLabelKey back, and createIntents applies that value
        // with setFlag.
        refillListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyFieldsToModel();
                counterKey = counterModel.toRecord();
                passingKey = getString(StringIds.counterLabelKeyName);

                launchWithState(selectorOptionsIntent);
            }
        };

        // Mode row, shown as pad side. Its key matches the passingCounterRefillment extra, which
        // createIntents applies with setMode.
        padCharListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyFieldsToModel();
                counterKey = counterModel.toRecord();
                passingKey = "variableCounterRefillment";
                launchWithState(selectorOptionsIntent);
            }
        };

        // Confirm takes the same path as back and up, through applyOriginAndReturn.
        confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyOriginAndReturn();
            }
        };
    }

    /**
     * Gives each label and its value row the same listener, so tapping either part of a row opens
     * the same dialog or selector.
     */
    private void bindClickListeners() {
        confirmButton.setOnClickListener(confirmListener);

        startValueLabel.setOnClickListener(startValueListener);
        startValue.setOnClickListener(startValueListener);

        stepLabel.setOnClickListener(stepValueListener);
        stepValue.setOnClickListener(stepValueListener);

        endLabel.setOnClickListener(endValueListener);
        endValue.setOnClickListener(endValueListener);

        lengthLabel.setOnClickListener(directionListener);
        lengthValue.setOnClickListener(directionListener);

        prefixLabel.setOnClickListener(prefixValueListener);
        prefixValue.setOnClickListener(prefixValueListener);

        suffixLabel.setOnClickListener(suffixValueListener);
        suffixValue.setOnClickListener(suffixValueListener);

        padLengthLabel.setOnClickListener(padLengthListener);
        padLengthValue.setOnClickListener(padLengthListener);

        // The pad side row uses the selector listener, not an input dialog, so its value comes
        // only from the selector's options.
        padCharLabel.setOnClickListener(padCharListener);
        padSideValue.setOnClickListener(padCharListener);

        padStringLabel.setOnClickListener(padStringListener);
        padStringValue.setOnClickListener(padStringListener);

        refillLabel.setOnClickListener(refillListener);
        refillValue.setOnClickListener(refillListener);
    }

    /**
     * Tries to show a cached bitmap in the toolbar logo. Inner load failures are only printed, and
     * anything else thrown is logged through a new ErrorLogger; neither stops onCreate.
     */
    private void loadBarcodeImage() {
        try {
            BitmapCache cache = new BitmapCache(ActivityVariableCounter.this.getApplicationContext());

            // A false status leaves the IntentFactory logo in place and touches nothing in the
            // cache.
            if (!cache.checkStatus()) {
                return;
            }

            if (cache.hasSecondaryFile()) {
                try {
                    Bitmap barcodeImageToRead = cache.loadSecondaryBitmap();

                    // A null bitmap also keeps the default logo.
                    if (barcodeImageToRead != null) {
                        barcodeImage.setImageBitmap(barcodeImageToRead);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // No secondary file: the cache's secondary entry is reset and the default logo
                // stays.
                cache.resetSecondary();
            }
        } catch (Exception ex) {
            ErrorLogger logger = new ErrorLogger(getApplicationContext());

            // The anonymous class's enclosing method is loadBarcodeImage, so that name is logged
            // without a hard-coded string.
            logger.logError(this.getClass().getSimpleName(),
                    new Object() {}.getClass().getEnclosingMethod().getName(),
                    ex.getMessage());

            ex.printStackTrace();
        }
    }

    // Left-pads the value with the padding string up to the padding length when the pad side is "Y".
    private String padValue(String value) {
        // Builds the padding by repeating the whole pad string once per missing character, so it
        // counts iterations, not characters. Example: width "5", pad "0", value "42" loops 3 times
        // giving "000", and side "Y" returns "00042". With pad "ab" the same input gives
        // "ababab42", 8 characters. A value of 6 or more digits runs zero times.
        String padding = "";

        // padLengthValue must hold integer text, or Integer.parseInt throws NumberFormatException
        // inside the dialog's OK handler.
        for (int i = 0; i < Integer.parseInt(padLengthValue.getText().toString()) - value.length(); i++) {
            padding += padStringValue.getText().toString();
        }

        // Any pad side other than "Y" returns the value untouched, even though the padding string
        // was built.
        if (padSideValue.getText().toString().equals("Y")) {
            return padding + value;
        } else {
            return value;
        }
    }

    /**
     * Reads all incoming state. The counter label key is read under a string resource name, not a
     * literal, matching the passingKey that refillListener sends. Missing string and serializable
     * extras become null, and the booleans fall back to their defaults.
     */
    private void readIntentExtras() {
        hasChanges = getIntent().getBooleanExtra("changesHappened", hasChanges);
        document = (Project) getIntent().getSerializableExtra("passingDocument");
        gs1128Field = (Ean128Element) getIntent().getSerializableExtra("passingBarcodeGS1128");
        gs1Properties = (ItemTable) getIntent().getSerializableExtra("passingGS1Properties");
        counterKey = getIntent().getStringExtra("passingCounterKey");
        counterDirection = getIntent().getStringExtra("passingCounterDirection");
        counterLabelKey = getIntent().getStringExtra(getString(StringIds.counterLabelKeyName));
        counterRefillment = getIntent().getStringExtra("passingCounterRefillment");
        counterOrigin = getIntent().getStringExtra("passingCounterOrigin");
        textField = (ItemBase) getIntent().getSerializableExtra("passingText");
        barcodeField = (Element) getIntent().getSerializableExtra("passingBarcode");
        itf14Field = (BarcodeField) getIntent().getSerializableExtra("passingBarcodeITF14");
        codabarField = (CodabarElement) getIntent().getSerializableExtra("passingBarcodeCodabar");
        qrField = (BadgeElement) getIntent().getSerializableExtra("passingBarcodeQR");
        datamatrixField = (ImageElement) getIntent().getSerializableExtra("passingBarcodeDatamatrix");
        pdf417Field = (StickerElement) getIntent().getSerializableExtra("passingBarcodePDF417");
        gridMode = getIntent().getBooleanExtra("passGrid", false);
    }

    /**
     * Saves the rows, serializes the record and hands it to the editor that counterOrigin names.
     * Example: "GS1PropertiesIA3" stores the record in unit 2 of the GS1 table and opens the GS1
     * properties screen. The origins are distinct strings and launchWithState finishes this
     * screen, so at most one branch launches. An origin that matches none of them launches nothing
     * and leaves the screen open.
     */
    private void applyOriginAndReturn() {
        copyFieldsToModel();
        counterKey = counterModel.toRecord();
        // The GS1 screen reads its AI table back from the GS1-128 barcode.
        if (counterOrigin.startsWith("GS1PropertiesIA")) gs1128Field.setGs1Properties(gs1Properties);

        // IA1 to IA5 map to table units 0 to 4.
        if (counterOrigin.equals("GS1PropertiesIA1")) {
            gs1Properties.setUnit(0, counterKey);
            launchWithState(propertiesGS1Intent);
        }

        if (counterOrigin.equals("GS1PropertiesIA2")) {
            gs1Properties.setUnit(1, counterKey);
            launchWithState(propertiesGS1Intent);
        }

        if (counterOrigin.equals("GS1PropertiesIA3")) {
            gs1Properties.setUnit(2, counterKey);
            launchWithState(propertiesGS1Intent);
        }

        if (counterOrigin.equals("GS1PropertiesIA4")) {
            gs1Properties.setUnit(3, counterKey);
            launchWithState(propertiesGS1Intent);
        }

        if (counterOrigin.equals("GS1PropertiesIA5")) {
            gs1Properties.setUnit(4, counterKey);
            launchWithState(propertiesGS1Intent);
        }

        // A text origin stores the record with setExtra, unlike the barcode origins, which use
        // setCounter.
        if (counterOrigin.equals("textField")) {
            textField.setExtra(counterKey);
            launchWithState(textFieldIntent);
        }

        if (counterOrigin.equals("standardBarcodeField")) {
            barcodeField.setCounter(counterKey);
            launchWithState(standardBarcodeIntent);
        }

        if (counterOrigin.equals("ITF14BarcodeField")) {
            itf14Field.setCounter(counterKey);
            launchWithState(itf14Intent);
        }

        if (counterOrigin.equals("codabarBarcodeField")) {
            codabarField.setCounter(counterKey);
            launchWithState(codabarIntent);
        }

        if (counterOrigin.equals("QRField")) {
            qrField.setCounter(counterKey);
            launchWithState(qrIntent);
        }

        if (counterOrigin.equals("datamatrixField")) {
            datamatrixField.setCounter(counterKey);
            launchWithState(datamatrixIntent);
        }

        if (counterOrigin.equals("PDF417Field")) {
            pdf417Field.setCounter(counterKey);
            launchWithState(pdf417Intent);
        }
    }

    /**
     * Writes back to the same pairs that createIntents displays, for example startValue to
     * setCurrent and padSideValue to setMode. This must run before toRecord wherever the record is
     * passed on, or edits made since the screen opened are lost.
     */
    private void copyFieldsToModel() {
        counterModel.setPadding(padStringValue.getText().toString());
        counterModel.setDirection(lengthValue.getText().toString());
        counterModel.setIncrement(stepValue.getText().toString());
        counterModel.setWidth(padLengthValue.getText().toString());
        counterModel.setCurrent(startValue.getText().toString());
        counterModel.setCopies(suffixValue.getText().toString());
        counterModel.setMax(endValue.getText().toString());
        counterModel.setMin(prefixValue.getText().toString());
        counterModel.setMode(padSideValue.getText().toString());
        counterModel.setFlag(refillValue.getText().toString());
    }

    /**
     * Called by back and by the up button. applyOriginAndReturn copies the rows and rebuilds
     * counterKey itself, so the record handed on matches the screen as it is.
     */
    public void commitCounter() {
        counterKey = counterModel.toRecord();

        applyOriginAndReturn();
    }

    /**
     * Back does not call super, so this screen closes only when applyOriginAndReturn launches an
     * editor and finishes.
     */
    @Override
    public void onBackPressed() {
        commitCounter();
    }

    /**
     * The initialization of the Activity
     * and the binding of all the button controls
     * to their respective events.
     *
     * @param savedInstanceState The last saved state of the Activity,
     *                           if this is started by the system.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before setupToolbar and createIntents, which look up views in
        // this layout.
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityLayout);

        adManager = new ErrorLogger(getApplicationContext());

        // Order matters: the toolbar sets barcodeImage for loadBarcodeImage, the extras feed the
        // record built in createIntents, and listeners must exist before they are bound to the
        // views found there.
        setupToolbar();
        readIntentExtras();
        createIntents();
        createClickListeners();
        bindClickListeners();
        loadBarcodeImage();

        // The banner goes into the bannerContainer view of this layout, with null as its second
        // argument.
        AdBannerView adBanner = new AdBannerView(getApplicationContext());

        adBanner.addBanner((LinearLayout) findViewById(IdRes.bannerContainer), null);

        adHandler = new AdLauncher(this, getApplicationContext());

        adHandler.startAds();
    }

    /**
     * Menu items are handled in onOptionsItemSelected; super's result is returned so the menu is
     * shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuRes.optionsMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Releases the ads before destroying the Activity.
     */
    @Override
    protected void onDestroy() {
        // destroyAds failures are logged rather than thrown, so super.onDestroy still runs.
        try {
            adHandler.destroyAds();
        } catch (Exception ex) {
            adManager.logError(this.getClass().getSimpleName(), getString(StringIds.destroyErrorMessage), ex.getMessage());
        }

        super.onDestroy();
    }

    /**
     * Each navigation item asks for confirmation first, then leaves through launchWithState, so
     * the current state travels with it. The counter record is not saved on these paths, so
     * counterKey holds its value from the last time it was set.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case IdRes.firstActionItem:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityVariableCounter.this);
                alertDialogBuilder.setTitle(StringIds.navigateTitle);
                alertDialogBuilder.setPositiveButton(StringIds.yesButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                launchWithState(firstActionIntent);
                            }
                        });
                alertDialogBuilder.setNegativeButton(StringIds.dismissButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                alertDialogBuilder.show();
                break;
            case IdRes.labelActionItem:
                AlertDialog.Builder alertDialogBuilder5 = new AlertDialog.Builder(ActivityVariableCounter.this);
                alertDialogBuilder5.setTitle(StringIds.navigateTitle);
                alertDialogBuilder5.setPositiveButton(StringIds.yesButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                launchWithState(labelActionIntent);
                            }
                        });
                alertDialogBuilder5.setNegativeButton(StringIds.dismissButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                alertDialogBuilder5.show();
                break;
            case IdRes.toolsMenuItem:
                AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(ActivityVariableCounter.this);
                alertDialogBuilder1.setTitle(StringIds.navigateTitle);
                alertDialogBuilder1.setPositiveButton(StringIds.yesButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                launchWithState(toolsMenuIntent);
                            }
                        });
                alertDialogBuilder1.setNegativeButton(StringIds.dismissButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                alertDialogBuilder1.show();
                break;
            case IdRes.lastActionItem:
                AlertDialog.Builder alertDialogBuilder3 = new AlertDialog.Builder(ActivityVariableCounter.this);
                alertDialogBuilder3.setTitle(StringIds.navigateTitle);
                alertDialogBuilder3.setPositiveButton(StringIds.yesButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                launchWithState(lastActionIntent);
                            }
                        });
                alertDialogBuilder3.setNegativeButton(StringIds.dismissButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                alertDialogBuilder3.show();
                break;
            case IdRes.configMenuItem:
                AlertDialog.Builder alertDialogBuilder4 = new AlertDialog.Builder(ActivityVariableCounter.this);
                alertDialogBuilder4.setTitle(StringIds.navigateTitle);
                alertDialogBuilder4.setPositiveButton(StringIds.yesButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                launchWithState(configMenuIntent);
                            }
                        });
                alertDialogBuilder4.setNegativeButton(StringIds.dismissButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                alertDialogBuilder4.show();
                break;
            case IdRes.closeItem:
                AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(ActivityVariableCounter.this);
                alertDialogBuilder2.setTitle(StringIds.navigateTitle);
                alertDialogBuilder2.setPositiveButton(StringIds.yesButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Close finishes without launchWithState, so no state is forwarded
                                // and nothing is written into the origin element.
                                ActivityVariableCounter.this.finish();
                            }
                        });
                alertDialogBuilder2.setNegativeButton(StringIds.dismissButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                alertDialogBuilder2.show();
                break;
            // Up behaves like back: it returns to the origin editor with the edited counter.
            case android.R.id.home:
                commitCounter();
                return true;
            // Items not handled here fall through to the framework; the confirmed cases above
            // break and return true.
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Puts every piece of editing state onto the intent, starts it, and finishes this screen, so
     * each navigation replaces this activity instead of stacking on it. Null fields are still put,
     * under their usual keys.
     */
    private void launchWithState(Intent intent) {

        intent.putExtra("changesHappened", hasChanges);
        intent.putExtra("passingBarcode", barcodeField);
        intent.putExtra("passingBarcodeITF14", itf14Field);
        intent.putExtra("passingBarcodeCodabar", codabarField);
        intent.putExtra("passingText", textField);
        intent.putExtra("passingBarcodeGS1128", gs1128Field);
        intent.putExtra("passingBarcodeQR", qrField);
        intent.putExtra("passingBarcodeDatamatrix", datamatrixField);
        intent.putExtra("passingBarcodePDF417", pdf417Field);
        intent.putExtra("passingDocument", document);
        intent.putExtra("passingGS1Properties", gs1Properties);
        // counterKey must already hold the latest toRecord result; each caller that forwards a
        // changed counter sets it just before this call.
        intent.putExtra("passingCounterKey", counterKey);
        intent.putExtra("passingCounterOrigin", counterOrigin);
        // Null unless a selector listener set it, which is how a target can tell a selector
        // request from other navigation.
        intent.putExtra("passingKey", passingKey);
        intent.putExtra("passGrid", gridMode);

        startActivity(intent);
        finish();
    }
}
