/*
 * Lets the user build a date-offset variable from three parts (a date format, a field and a signed
 * amount) and hands the resulting key back to the screen that asked for it. onCreate reads the
 * caller's extras, fills the three rows, then rebuilds the key and the preview from the row texts.
 * The format and field rows leave for the options selector, while the amount is typed into a
 * dialog in place. The row texts are the source of truth: updateVariableKey re-encodes variableKey
 * from them before each save or navigation. Accepting or going back stores the key in the text
 * item or in one GS1 table slot, then opens that properties screen through openActivity, which
 * forwards all carried state and finishes this screen.
 */
package talvorix.editors.shared.activities;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.logging.ErrorLogger;
import app.model.Ean128Element;
import app.model.ItemBase;
import app.model.ItemTable;
import app.model.Project;
import app.pricing.DateStampBuilder;
import app.update.BitmapCache;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import navigation.IntentFactory;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

public class ActivityVariableDateOffset extends AppCompatActivity {

    /**
     * Built once in setupViews and reused; every navigation goes through openActivity, so each
     * target gets the same extras.
     */
    private Intent textPropertiesIntent;
    private Intent optionsIntent;
    private Intent gs1PropertiesIntent;
    private Intent toolsIntent;
    private Intent configIntent;
    private Intent labelActionIntent;
    private Intent extraMenuIntent;
    private Intent homeIntent;

    /**
     * Tells the options screen which list to show; the format and field rows set it just before
     * leaving.
     */
    private String selectorKey;
    /**
     * Encoded date-offset key, derived from the three row texts by updateVariableKey and decoded
     * back into them by setupViews.
     */
    private String variableKey;
    /**
     * Read from the intent but never put on outgoing intents; when present it overrides the format
     * decoded from variableKey.
     */
    private String dateFormat;
    private String dateField;
    /**
     * Selects the GS1 table slot in saveAndReturn; callerOrigin is only passed along.
     */
    private String origin;
    private String callerOrigin;

    /**
     * This screen only reads these two flags from the intent and forwards them unchanged.
     */
    private boolean changesHappened = false;
    private boolean passGrid = false;

    private Button acceptButton;

    private TextView previewText;
    private TextView formatText;
    private TextView fieldText;
    private TextView offsetText;

    private LinearLayout formatRow;
    private LinearLayout fieldRow;
    private LinearLayout offsetRow;

    private View.OnClickListener formatClickListener;
    private View.OnClickListener fieldClickListener;
    private View.OnClickListener offsetClickListener;
    private View.OnClickListener acceptClickListener;

    private ImageView logoImage;
    /**
     * Carried through the intent so the caller's objects survive the round trip; saveAndReturn
     * writes into text and gs1Properties.
     */
    private ItemTable gs1Properties;
    private Project document;
    private ItemBase text;
    private Ean128Element barcodeGS1128;

    private ErrorLogger errorLogger;
    private AdLauncher adLauncher;

    /**
     * Must run after createListeners, since it attaches whatever the listener fields hold at call
     * time.
     */
    private void setListeners() {

        formatRow.setOnClickListener(formatClickListener);
        fieldRow.setOnClickListener(fieldClickListener);
        offsetRow.setOnClickListener(offsetClickListener);
        acceptButton.setOnClickListener(acceptClickListener);

    }

    private void openActivity(Intent intent) {
        try {

            // Data source keys are not handed on to the next screen
            if (selectorKey.equals("textDataSource")) {
                selectorKey = "";
            }

            if (selectorKey.equals("barcodeCodabarDataSource")) {
                selectorKey = "";
            }

            if (selectorKey.equals("barcodeDatamatrixDataSource")) {
                selectorKey = "";
            }

            if (selectorKey.equals("barcodeITF14DataSource")) {
                selectorKey = "";
            }

            if (selectorKey.equals("barcodePDF417DataSource")) {
                selectorKey = "";
            }

            if (selectorKey.equals("barcodeQRDataSource")) {
                selectorKey = "";
            }

            if (selectorKey.equals("barcodeDataSource")) {
                selectorKey = "";
            }

            // Both variableKey extras carry the same value, so a screen reading either name gets
            // the current key.
            intent.putExtra("changesHappened", changesHappened);
            intent.putExtra("passingDocument", document);
            intent.putExtra("passingKey", selectorKey);
            intent.putExtra("passingOrigin", callerOrigin);
            intent.putExtra("passingVariableOrigin", origin);
            intent.putExtra("passingVariableKey", variableKey);
            intent.putExtra("passingVariableDate", variableKey);
            intent.putExtra("passingText", text);
            intent.putExtra("passingBarcodeGS1128", barcodeGS1128);
            intent.putExtra("passingGS1Properties", gs1Properties);
            intent.putExtra("passGrid", passGrid);
            startActivity(intent);
            // Finishing removes this screen, so every exit through here leaves no copy of it
            // behind on the back stack.
            finish();
        } catch (Exception e) {
            // The anonymous class's enclosing method resolves to openActivity, which names the
            // method in the log without hard-coding it.
            errorLogger.logError(getClass().getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e.getMessage());
        }
    }

    @SuppressLint("InflateParams")
    private void setupActionBar() {

        // The three flags replace the default title with the custom view and keep the up arrow.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // After setCustomView the inflated view is part of the window, so the following
        // findViewById calls find its title and logo.
        actionBar.setCustomView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.actionBar, null));
        ((TextView) findViewById(IdRes.actionBarTitle)).setText(getString(StringIds.variableDateOffsetTitle));
        // Kept in a field because loadLogo may later swap this image, so setupActionBar has to run
        // first.
        logoImage = (ImageView) findViewById(IdRes.actionBarLogo);
        logoImage.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());

        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));
        Drawable backArrow = getResources().getDrawable(Drawables.homeAsUpIndicator);
        // MULTIPLY tints the up arrow with the action bar icon color.
        backArrow.setColorFilter(getResources().getColor(ColorRes.actionBarIcon), PorterDuff.Mode.MULTIPLY);
        actionBar.setHomeAsUpIndicator(backArrow);

    }

    /**
     * Needs readExtras to have run, since it decodes variableKey and applies the dateFormat and
     * dateField extras.
     */
    private void setupViews() {

        textPropertiesIntent = new Intent(this, ActivityFieldPropertiesText.class);
        optionsIntent = new Intent(this, ActivitySelectorOptions.class);
        gs1PropertiesIntent = new Intent(this, ActivityPropertiesGS1.class);
        homeIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
        toolsIntent = new Intent(this, ActivityToolsMenu.class);
        configIntent = new Intent(this, ActivityConfigMenu.class);
        labelActionIntent = new Intent(this, ActivitySelectorLabelAction.class);
        extraMenuIntent = new IntentFactory(getApplicationContext()).getExtraIntent();

        formatRow = (LinearLayout) findViewById(IdRes.dateOffsetFormatRow);
        fieldRow = (LinearLayout) findViewById(IdRes.dateOffsetFieldRow);
        offsetRow = (LinearLayout) findViewById(IdRes.dateOffsetAmountRow);
        acceptButton = (Button) findViewById(IdRes.dateOffsetAcceptButton);

        previewText = (TextView) findViewById(IdRes.dateOffsetPreview);
        formatText = (TextView) findViewById(IdRes.dateOffsetFormat);
        fieldText = (TextView) findViewById(IdRes.dateOffsetField);
        offsetText = (TextView) findViewById(IdRes.dateOffsetAmount);

        // Splits the incoming key into its source name, unit and amount and shows one in each row.
        if (variableKey != null) {
            DateStampBuilder dateStampBuilder = new DateStampBuilder(getApplicationContext(), variableKey);
            formatText.setText(dateStampBuilder.getSourceName());
            fieldText.setText(dateStampBuilder.getUnit());
            offsetText.setText(dateStampBuilder.getAmount());
        }

        // Applied after decoding, so a format or field that came in separately wins over the one
        // inside the key.
        if (dateFormat != null) {
            formatText.setText(dateFormat);
        }

        if (dateField != null) {
            fieldText.setText(dateField);
        }

        // The key is rebuilt from the rows so it matches any override; for example, a new format
        // combined with the old field and amount yields a new key before the preview reads it.
        updateVariableKey();
        updatePreview();

    }

    private void createListeners() {

        formatClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the key and refreshing variableKey before leaving makes the options
                // screen receive both the list to show and the current rows.
                selectorKey = "variableDateOffsetFormat";
                updateVariableKey();
                openActivity(optionsIntent);
            }
        };

        fieldClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectorKey = "variableDateOffsetField";
                updateVariableKey();
                openActivity(optionsIntent);
            }
        };

        offsetClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityVariableDateOffset.this);
                final EditText input = new EditText(ActivityVariableDateOffset.this);
                builder.setTitle(StringIds.dateOffsetDialogTitle);
                // Signed numeric input, so an offset such as -7 can be typed.
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                builder.setView(input);
                builder.setPositiveButton(StringIds.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is stored as typed; an empty entry reaches buildSourceKey as an
                        // empty string.
                        offsetText.setText(input.getText().toString());
                        updateVariableKey();
                        // Only this row refreshes the preview in place, because the format and
                        // field rows leave the screen.
                        updatePreview();
                    }
                });
                builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling leaves the amount, key and preview as they were.
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        };

        acceptClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndReturn();
            }
        };

    }

    /**
     * Replaces the action bar logo with a cached bitmap when one is available.
     */
    private void loadLogo() {
        try {
            BitmapCache imageSource = new BitmapCache(getApplicationContext());
            if (imageSource.checkStatus()) {
                if (imageSource.hasSecondaryFile()) {
                    try {
                        Bitmap image = imageSource.loadSecondaryBitmap();
                        if (image != null) {
                            logoImage.setImageBitmap(image);
                        }
                    } catch (Exception e) {
                        // A failed bitmap load is only printed; the resource logo set in
                        // setupActionBar stays.
                        e.printStackTrace();
                    }
                } else {
                    // Status is good but no secondary file exists, so the secondary entry is
                    // reset.
                    imageSource.resetSecondary();
                }
            }
        } catch (Exception e) {
            new ErrorLogger(getApplicationContext()).logError(getClass().getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }
    }

    private void readExtras() {

        // The field's current value, false, is the default when the extra is missing.
        changesHappened = getIntent().getBooleanExtra("changesHappened", changesHappened);
        document = (Project) getIntent().getSerializableExtra("passingDocument");
        text = (ItemBase) getIntent().getSerializableExtra("passingText");
        selectorKey = getIntent().getStringExtra("passingKey");
        callerOrigin = getIntent().getStringExtra("passingOrigin");
        origin = getIntent().getStringExtra("passingVariableOrigin");
        barcodeGS1128 = (Ean128Element) getIntent().getSerializableExtra("passingBarcodeGS1128");
        variableKey = getIntent().getStringExtra("passingVariableKey");
        // This read replaces the previous one, so when both extras are present the
        // passingVariableDate value is kept.
        variableKey = getIntent().getStringExtra("passingVariableDate");
        dateFormat = getIntent().getStringExtra("passingDateFormat");
        dateField = getIntent().getStringExtra("passingDateField");
        gs1Properties = (ItemTable) getIntent().getSerializableExtra("passingGS1Properties");
        passGrid = getIntent().getBooleanExtra("passGrid", false);

    }

    /**
     * The key is rebuilt first so that what is saved matches the rows on screen.
     */
    private void saveAndReturn() {
        updateVariableKey();

        // The text item gets the key as its extra before its properties screen opens.
        if (text != null) {
            text.setExtra(variableKey);
            openActivity(textPropertiesIntent);
        }

        if (origin != null) {
            // The GS1 screen reads its AI table back from the GS1-128 barcode.
            if (origin.startsWith("GS1PropertiesIA")) barcodeGS1128.setGs1Properties(gs1Properties);
            // Origins IA1 to IA5 map to zero-based slots 0 to 4; for example, GS1PropertiesIA3
            // writes slot 2. When text and origin are both null neither branch runs and this
            // screen stays open.
            if (origin.equals("GS1PropertiesIA1")) {
                gs1Properties.setUnit(0, variableKey);
                openActivity(gs1PropertiesIntent);
            }
            if (origin.equals("GS1PropertiesIA2")) {
                gs1Properties.setUnit(1, variableKey);
                openActivity(gs1PropertiesIntent);
            }
            if (origin.equals("GS1PropertiesIA3")) {
                gs1Properties.setUnit(2, variableKey);
                openActivity(gs1PropertiesIntent);
            }
            if (origin.equals("GS1PropertiesIA4")) {
                gs1Properties.setUnit(3, variableKey);
                openActivity(gs1PropertiesIntent);
            }
            if (origin.equals("GS1PropertiesIA5")) {
                gs1Properties.setUnit(4, variableKey);
                openActivity(gs1PropertiesIntent);
            }
        }

    }

    /**
     * Relies on variableKey being current, so callers run updateVariableKey first; the format text
     * selects how the date is rendered.
     */
    private void updatePreview() {
        DateStampBuilder dateStampBuilder = new DateStampBuilder(
                getApplicationContext(),
                variableKey
        );
        previewText.setText(dateStampBuilder.formatByMode(formatText.getText().toString()));
    }

    /**
     * Back is treated as accept: it saves the key and leaves.
     */
    public void goBack() {
        saveAndReturn();
    }

    /**
     * Arguments go in the order format, field, amount, the same three rows setupViews fills from a
     * decoded key.
     */
    private void updateVariableKey() {
        variableKey = new DateStampBuilder(getApplicationContext()).buildSourceKey(
                formatText.getText().toString(),
                fieldText.getText().toString(),
                offsetText.getText().toString()
        );
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Order matters: the layout comes before views are looked up, extras before setupViews,
     * listeners before they are attached, and the action bar before loadLogo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityVariableDateOffset);
        errorLogger = new ErrorLogger(getApplicationContext());

        setupActionBar();
        readExtras();
        setupViews();
        createListeners();
        setListeners();
        loadLogo();
        // The banner goes into the layout's ad container with no extra argument.
        new AdBannerView(getApplicationContext()).addBanner((LinearLayout) this.findViewById(IdRes.adContainer), null);
        adLauncher = new AdLauncher(this, getApplicationContext());
        adLauncher.startAds();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared main menu; the items are handled in onOptionsItemSelected.
        getMenuInflater().inflate(MenuRes.mainMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Failures while tearing down ads are logged under a resource-provided method name, and
        // super.onDestroy still runs.
        try {
            adLauncher.destroyAds();
        } catch (Exception e) {
            errorLogger.logError(getClass().getSimpleName(), getString(StringIds.onDestroyName), e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each leave item asks for confirmation first; on yes, openActivity forwards the carried
        // state and finishes this screen without saving the key.
        if (item.getItemId() == IdRes.menuHome) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(StringIds.leaveConfirmTitle);
            alert.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    openActivity(homeIntent);
                }
            });
            alert.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alert.show();

            return true;
        }

        if (item.getItemId() == IdRes.menuLabelAction) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(StringIds.leaveConfirmTitle);
            alert.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    openActivity(labelActionIntent);
                }
            });
            alert.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alert.show();

            return true;
        }

        if (item.getItemId() == IdRes.menuTools) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(StringIds.leaveConfirmTitle);
            alert.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    openActivity(toolsIntent);
                }
            });
            alert.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alert.show();

            return true;
        }

        if (item.getItemId() == IdRes.menuExtra) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(StringIds.leaveConfirmTitle);
            alert.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    openActivity(extraMenuIntent);
                }
            });
            alert.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alert.show();

            return true;
        }

        if (item.getItemId() == IdRes.menuConfig) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(StringIds.leaveConfirmTitle);
            alert.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    openActivity(configIntent);
                }
            });
            alert.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alert.show();

            return true;
        }

        // Exit finishes this screen only, without saving or opening another screen.
        if (item.getItemId() == IdRes.menuExit) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(StringIds.leaveConfirmTitle);
            alert.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            alert.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alert.show();

            return true;
        }

        // The up arrow behaves like back, saving without a confirmation dialog.
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
