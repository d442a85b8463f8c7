/*
 * Lets the user fill the placeholder fields of a chosen label template and print the result on a
 * stored printer. onCreate reads the printer name, template label and purchase lists from the
 * launching intent. It then loads the template's placeholders, shows one button per placeholder
 * (up to twelve) and works out which printer to display. Each slot button stores typed text in
 * slotContents at its own index. The print button checks the entitlement, template and printer,
 * then merges slotContents into the template and sends it to a PrintJob. Every move to another
 * screen goes through launchWithExtras, which saves the shown printer as default, forwards this
 * screen's state and finishes this activity.
 */
package talvorix.editors.shared.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.billing.FeatureEntitlements;
import app.label2.TemplateFiller;
import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;
import app.printer.PrintJob;
import app.printer2.PrinterSettings;
import app.store.AppConfigDatabase;
import app.store.PrinterDatabase;
import app.update.BitmapCache;

import navigation.IntentFactory;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import views.ContentView;
import dialogs.TextInputDialog;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The Back key and every navigation path start a new activity and finish this one. Returning here
 * always builds a fresh instance from the intent extras, so no field survives leaving the screen.
 */
public class ActivityPrintPCTemplates extends AppCompatActivity {
    /**
     * Purchase lists from the launching intent. They feed FeatureEntitlements and are forwarded
     * unchanged with every launch; either may be null if the extra was absent.
     */
    private ArrayList<String> inappPurchases;
    private ArrayList<String> subscriptionPurchases;
    private AppConfigDatabase preferences;
    private ErrorLogger errorLogger;
    private ImageButton printButton;
    private Button slot1Button;
    /**
     * Each target intent is built once in initViews and reused. Extras added to one of them, such
     * as the Bluetooth printer extras, stay on it for later launches from this instance.
     */
    private Intent selectorFilesIntent;
    private Intent defaultIntent;
    private PrinterDatabase printerStore;
    private Intent propertiesPrinterIntent;
    private Intent bluetoothConfigIntent;
    private Intent storeSubscriptionsIntent;
    private FeatureEntitlements purchaseChecker;
    private Button slot2Button;
    private Button slot3Button;
    private Button slot4Button;
    private Button slot5Button;
    private Button slot6Button;
    private Button slot7Button;
    private Button slot8Button;
    private Button slot9Button;
    private Button slot10Button;
    private Button slot11Button;
    private Button slot12Button;
    private View.OnClickListener slot1Listener;
    private View.OnClickListener slot2Listener;
    private View.OnClickListener slot3Listener;
    private View.OnClickListener slot4Listener;
    private View.OnClickListener slot5Listener;
    private View.OnClickListener slot6Listener;
    private View.OnClickListener slot7Listener;
    private View.OnClickListener slot8Listener;
    private View.OnClickListener slot9Listener;
    private View.OnClickListener slot10Listener;
    private View.OnClickListener slot11Listener;
    private View.OnClickListener slot12Listener;
    private AdLauncher adsController;
    private LinearLayout selectPrinterLayout;
    private LinearLayout storageLayout;
    private TextView templateLabelView;
    private TextView printerNameView;
    /**
     * Typed value for each slot, where index i belongs to slot button i+1. An entry stays null
     * until the user confirms a non-empty text; printing replaces the remaining nulls with a
     * blank.
     */
    private String[] slotContents=new String[12];
    /**
     * Sent as the "passingKey" extra. It is null unless a selector row was tapped; that tap sets
     * it to the name of the extra readIntentExtras reads the result from.
     */
    private String intentKey;
    private Intent youtubePlayerIntent;
    private Intent menuIntent;
    private Intent configAppIntent;
    private TemplateFiller templateManager;
    /**
     * Placeholder names from the loaded template. Their count decides how many slot buttons are
     * shown, and slot i's dialog title and button text come from entry i.
     */
    private ArrayList<String> slotLabels;
    /**
     * Printer name passed in under "selectTemplatesPrinter". When present, it takes priority over
     * the stored default.
     */
    private String selectedPrinterName;
    /**
     * Internal printer id looked up by the displayed name. It is only compared against the "none"
     * string to warn that the printer was not found.
     */
    private String printerStatus;
    /**
     * Stays null until the print button resolves the displayed name to a stored printer. Analytics
     * events logged before that point receive null.
     */
    private PrinterSettings selectedPrinter;
    /**
     * Value of "passingKey" from the launching intent. goBack uses it to choose between the home
     * screen and the functions menu.
     */
    private String navigationSource;
    private String templateLabel;
    private LinearLayout sectionLayout1;
    private LinearLayout sectionLayout2;
    private LinearLayout sectionLayout3;
    private Intent selectorOptionsIntent;
    private Intent configMenuIntent;
    private Intent functionsMenuIntent;
    private Intent selectorLabelActionIntent;
    private Intent toolsMenuIntent;
    private Button helpButton;
    private View.OnClickListener helpListener;
    /**
     * Action bar image. setupToolbar sets it to the logo, and loadPreviewImage may later replace
     * it with a cached bitmap.
     */
    private ImageView qrImageView;



    /**
     * Attaches the twelve slot listeners and the help listener. It must run after createListeners,
     * because before that the listener fields are still null. The print button and the two
     * selector rows get their listeners directly inside createListeners.
     */
    private void bindClickListeners() {
        slot1Button.setOnClickListener(slot1Listener);
        slot2Button.setOnClickListener(slot2Listener);
        slot3Button.setOnClickListener(slot3Listener);
        slot4Button.setOnClickListener(slot4Listener);
        slot5Button.setOnClickListener(slot5Listener);
        slot6Button.setOnClickListener(slot6Listener);
        slot7Button.setOnClickListener(slot7Listener);
        slot8Button.setOnClickListener(slot8Listener);
        slot9Button.setOnClickListener(slot9Listener);
        slot10Button.setOnClickListener(slot10Listener);
        slot11Button.setOnClickListener(slot11Listener);
        slot12Button.setOnClickListener(slot12Listener);
        helpButton.setOnClickListener(helpListener);
    }

    /**
     * Common exit for all navigation. It first stores the displayed printer name under
     * "DefaultPrinter", so the next visit without a printer extra shows the same printer. It then
     * adds the shared extras, starts the target and finishes this activity.
     */
    private void launchWithExtras(Intent intent) {
        preferences.setConfig("DefaultPrinter", printerNameView.getText().toString());
        // Only set after a selector row tap. On other paths this forwards null, or the last key
        // set in this instance.
        intent.putExtra("passingKey", intentKey);
        // The printer selector hands the chosen template back with the printer.
        intent.putExtra("Template Label", templateLabel);
        // Tags the target with this screen as its navigation source.
        intent.putExtra(getString(StringIds.extraNavigationSource), "pcTemplates");
        intent.putExtra("passingContainer", "FUNCTIONS");
        intent.putExtra("passingVideo", "MoOV3kzGszk");
        intent.putExtra("passingTitle", getString(StringIds.passingTitle));
        // Forwarding both purchase lists lets the next screen rebuild its entitlements without
        // querying billing again.
        intent.putExtra("passPurchasesInapp", inappPurchases);
        intent.putExtra("passPurchasesSubs", subscriptionPurchases);
        startActivity(intent);
        finish();
    }

    /**
     * Replaces the default title with an inflated custom action bar view and colours the bar and
     * its up indicator. The title and image are looked up through the activity after
     * setCustomView, so they only resolve once the custom view is attached.
     */
    private void setupToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        View toolbarView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.actionBarCustom, null);
        if (actionBar != null) {
            actionBar.setCustomView(toolbarView);
        }
        ((TextView) findViewById(IdRes.actionBarTitle)).setText(getString(StringIds.screenTitle));

        // qrImageView is assigned here. loadPreviewImage uses it, so setupToolbar must run before
        // it in onCreate.
        this.qrImageView = (ImageView) findViewById(IdRes.actionBarImage);
        this.qrImageView.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));
        }
        // The home indicator is tinted by multiplying its pixels with the icon colour. A fully
        // white icon therefore takes that colour exactly.
        Drawable drawable = getResources().getDrawable(Drawables.homeIndicator);
        drawable.setColorFilter(getResources().getColor(ColorRes.actionBarIcon), PorterDuff.Mode.MULTIPLY);
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(drawable);
        }

    }

    /**
     * Needs templateLabel and selectedPrinterName, so readIntentExtras must run first. It builds
     * the reused navigation intents, finds the views, shows the slot buttons and resolves which
     * printer to display.
     */
    private void initViews() {
        printerStore = new PrinterDatabase(getApplicationContext());
        preferences = new AppConfigDatabase(getApplicationContext());
        defaultIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
        toolsMenuIntent = new Intent(this, ActivityToolsMenu.class);
        configMenuIntent = new Intent(this, ActivityConfigMenu.class);
        selectorLabelActionIntent = new Intent(this, ActivitySelectorLabelAction.class);
        menuIntent = new IntentFactory(getApplicationContext()).getExtraIntent();
        selectorOptionsIntent = new Intent(this, ActivitySelectorOptions.class);
        selectorFilesIntent = new Intent(this, ActivitySelectorFiles.class);
        propertiesPrinterIntent = new Intent(this, ActivityPropertiesPrinter.class);
        bluetoothConfigIntent = new Intent(this, ActivityBluetoothConfig.class);
        Intent printMenuIntent = new Intent(this, ActivityPrintMenu.class);
        storeSubscriptionsIntent = new Intent(this, ActivityStoreSubscriptions.class);
        youtubePlayerIntent = new Intent(this, ActivityYoutubePlayer.class);
        configAppIntent = new Intent(this, ActivityConfigApp.class);
        functionsMenuIntent = new Intent(this, ActivityFunctionsMenu.class);


        // Every view used by later listeners is looked up here. createListeners and
        // bindClickListeners dereference these fields and so must run after this method.
        printButton = (ImageButton) findViewById(IdRes.printButton);
        slot1Button = (Button) findViewById(IdRes.slotButton1);
        slot2Button = (Button) findViewById(IdRes.slotButton2);
        slot3Button = (Button) findViewById(IdRes.slotButton3);
        slot4Button = (Button) findViewById(IdRes.slotButton4);
        slot5Button = (Button) findViewById(IdRes.slotButton5);
        slot6Button = (Button) findViewById(IdRes.slotButton6);
        slot7Button = (Button) findViewById(IdRes.slotButton7);
        slot8Button = (Button) findViewById(IdRes.slotButton8);
        slot9Button = (Button) findViewById(IdRes.slotButton9);
        slot10Button = (Button) findViewById(IdRes.slotButton10);
        slot11Button = (Button) findViewById(IdRes.slotButton11);
        slot12Button = (Button) findViewById(IdRes.slotButton12);
        helpButton = (Button) this.findViewById(IdRes.helpButton);
        selectPrinterLayout = (LinearLayout) findViewById(IdRes.selectPrinterLayout);
        storageLayout = (LinearLayout) findViewById(IdRes.selectTemplateLayout);
        sectionLayout1 = (LinearLayout) findViewById(IdRes.sectionLayout1);
        sectionLayout2 = (LinearLayout) findViewById(IdRes.sectionLayout2);
        sectionLayout3 = (LinearLayout) findViewById(IdRes.sectionLayout3);
        templateLabelView = (TextView) findViewById(IdRes.templateLabelText);
        printerNameView = (TextView) findViewById(IdRes.printerNameText);
        // Without a template label, no TemplateFiller is created and slotLabels stays null. In
        // that case none of the slot buttons are made visible here.
        if (templateLabel != null) {
            templateLabelView.setText(templateLabel);
            // The template named by the label is loaded before its placeholders are read.
            // getPlaceholders is called on the loaded filler.
            templateManager = new TemplateFiller(getApplicationContext(), templateLabel);
            templateManager.load();
            slotLabels = templateManager.getPlaceholders();
            // The code only ever makes buttons and sections visible; any hidden starting state
            // comes from the layout. For example, 8 placeholders make sections 1 to 3 and buttons
            // 1 to 8 visible. Section 3 appears from the seventh placeholder on.
            if (slotLabels.size() > 0) {
                setButtonLabels();
                sectionLayout1.setVisibility(View.VISIBLE);
                sectionLayout2.setVisibility(View.VISIBLE);
                slot1Button.setVisibility(View.VISIBLE);
                if (slotLabels.size() > 1) {
                    slot2Button.setVisibility(View.VISIBLE);
                }
                if (slotLabels.size() > 2) {
                    slot3Button.setVisibility(View.VISIBLE);
                }
                if (slotLabels.size() > 3) {
                    slot4Button.setVisibility(View.VISIBLE);
                }
                if (slotLabels.size() > 4) {
                    slot5Button.setVisibility(View.VISIBLE);
                }
                if (slotLabels.size() > 5) {
                    slot6Button.setVisibility(View.VISIBLE);
                }
                if (slotLabels.size() > 6) {
                    slot7Button.setVisibility(View.VISIBLE);
                    sectionLayout3.setVisibility(View.VISIBLE);
                }
                if (slotLabels.size() > 7) {
                    slot8Button.setVisibility(View.VISIBLE);
                }
                if (slotLabels.size() > 8) {
                    slot9Button.setVisibility(View.VISIBLE);
                }
                if (slotLabels.size() > 9) {
                    slot10Button.setVisibility(View.VISIBLE);
                }
                if (slotLabels.size() > 10) {
                    slot11Button.setVisibility(View.VISIBLE);
                }
                if (slotLabels.size() > 11) {
                    slot12Button.setVisibility(View.VISIBLE);
                }
            }
        }
        // The printer name comes from the intent extra first, and otherwise from the stored
        // "DefaultPrinter" config value.
        String str = this.selectedPrinterName;
        if (str != null) {
            printerNameView.setText(str);
        } else {
            printerNameView.setText(preferences.getConfig("DefaultPrinter"));
        }
        // A displayed text equal to the literal key "DefaultPrinter" is treated as no printer
        // chosen. The printer database's default name is then tried. If that is also
        // "DefaultPrinter", a warning leads to the printer properties screen; otherwise that name
        // is shown.
        if (printerNameView.getText().toString().equals("DefaultPrinter")) {
            String defaultPrinterName = printerStore.getDefaultName();
            if (defaultPrinterName.equals("DefaultPrinter")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(StringIds.warningTitle));
                builder.setView(new ContentView(this, getApplicationContext(), getResources().getString(StringIds.printerNotConfigured), Drawables.printerWarning).getView());
                builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        launchWithExtras(propertiesPrinterIntent);
                    }
                });
                builder.show();
            } else {
                printerNameView.setText(defaultPrinterName);
            }
        }
        // If the displayed name maps to the "none" string, the user gets a toast warning. Loading
        // continues, and the print button checks the printer again before any print.
        printerStatus = printerStore.getInternalIdByName(printerNameView.getText().toString());
        if (printerStatus.equals(getResources().getString(StringIds.none))) {
            Toast.makeText(getApplicationContext(), getString(StringIds.printerNotFound), Toast.LENGTH_LONG).show();
        }
        // Logs that the screen was opened. selectedPrinter is still null at this point.
        new AnalyticsTracker(getApplicationContext()).trackEvent(selectedPrinter, getLocalClassName(), getString(StringIds.eventScreenOpened), null, null, false);

    }

    /**
     * Builds the slot dialog listeners, the help listener, the print flow and the two selector row
     * listeners. The slot and help listeners are only stored here and attached later by
     * bindClickListeners.
     */
    private void createListeners() {
        // The help button logs an event and then opens the video player with the shared extras.
        helpListener = new View.OnClickListener() {
            public void onClick(View v) {
                new AnalyticsTracker(getApplicationContext()).trackEvent(selectedPrinter, getLocalClassName(), getString(StringIds.eventHelp), null, null, false);

                launchWithExtras(youtubePlayerIntent);
            }
        };
        // Slot 1 is the only slot that logs an edit event before opening its dialog. Slots 2 to 12
        // repeat the same dialog pattern with their own index.
        slot1Listener = new View.OnClickListener() {
            public void onClick(View v) {
                new AnalyticsTracker(getApplicationContext()).trackEvent(selectedPrinter, getLocalClassName(), getString(StringIds.eventEditField), null, null, false);
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPrintPCTemplates.this);
                builder.setTitle((CharSequence) slotLabels.get(0));
                // The input starts empty each time, so a previously entered value is not shown for
                // editing.
                TextInputDialog inputDialog = new TextInputDialog(ActivityPrintPCTemplates.this, getApplicationContext(), Drawables.textInput, "", 1);
                builder.setView(inputDialog.getView());
                builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String resultString = inputDialog.getText();
                        // An empty confirmation leaves both the stored value and the button text
                        // unchanged, so a slot cannot be cleared back to empty. For example, label
                        // "Name" with input "Ann" shows "Name" and "Ann" on two lines, because of
                        // the CRLF.
                        if (!resultString.equals("")) {
                            slotContents[0] = resultString;
                            slot1Button.setText(slotLabels.get(0) + "\r\n" + resultString);
                        }
                    }
                });
                builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        };
        // Same pattern as slot 1, without the analytics event. It reads label index 1 and writes
        // slotContents[1].
        slot2Listener = new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPrintPCTemplates.this);
                builder.setTitle((CharSequence) slotLabels.get(1));
                TextInputDialog inputDialog = new TextInputDialog(ActivityPrintPCTemplates.this, getApplicationContext(), Drawables.textInput, "", 1);
                builder.setView(inputDialog.getView());
                builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String resultString = inputDialog.getText();
                        if (!resultString.equals("")) {
                            slotContents[1] = resultString;
                            slot2Button.setText(slotLabels.get(1) + "\r\n" + resultString);
                        }
                    }
                });
                builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        };
        // Slot 3 uses index 2 for its title, stored value and button text.
        slot3Listener = new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPrintPCTemplates.this);
                builder.setTitle((CharSequence) slotLabels.get(2));
                TextInputDialog inputDialog = new TextInputDialog(ActivityPrintPCTemplates.this, getApplicationContext(), Drawables.textInput, "", 1);
                builder.setView(inputDialog.getView());
                builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String resultString = inputDialog.getText();
                        if (!resultString.equals("")) {
                            slotContents[2] = resultString;
                            slot3Button.setText(slotLabels.get(2) + "\r\n" + resultString);
                        }
                    }
                });
                builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        };
        // Slot 4 uses index 3.
        slot4Listener = new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPrintPCTemplates.this);
                builder.setTitle((CharSequence) slotLabels.get(3));
                TextInputDialog inputDialog = new TextInputDialog(ActivityPrintPCTemplates.this, getApplicationContext(), Drawables.textInput, "", 1);
                builder.setView(inputDialog.getView());
                builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String resultString = inputDialog.getText();
                        if (!resultString.equals("")) {
                            slotContents[3] = resultString;
                            slot4Button.setText(slotLabels.get(3) + "\r\n" + resultString);
                        }
                    }
                });
                builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        };
        // Slot 5 uses index 4.
        slot5Listener = new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPrintPCTemplates.this);
                builder.setTitle((CharSequence) slotLabels.get(4));
                TextInputDialog inputDialog = new TextInputDialog(ActivityPrintPCTemplates.this, getApplicationContext(), Drawables.textInput, "", 1);
                builder.setView(inputDialog.getView());
                builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String resultString = inputDialog.getText();
                        if (!resultString.equals("")) {
                            slotContents[4] = resultString;
                            slot5Button.setText(slotLabels.get(4) + "\r\n" + resultString);
                        }
                    }
                });
                builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        };
        // Slot 6 uses index 5.
        slot6Listener = new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPrintPCTemplates.this);
                builder.setTitle((CharSequence) slotLabels.get(5));
                TextInputDialog inputDialog = new TextInputDialog(ActivityPrintPCTemplates.this, getApplicationContext(), Drawables.textInput, "", 1);
                builder.setView(inputDialog.getView());
                builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String resultString = inputDialog.getText();
                        if (!resultString.equals("")) {
                            slotContents[5] = resultString;
                            slot6Button.setText(slotLabels.get(5) + "\r\n" + resultString);
                        }
                    }
                });
                builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        };
        // Slot 7 uses index 6. It is the first button in section 3, which initViews shows once
        // there are at least seven placeholders.
        slot7Listener = new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPrintPCTemplates.this);
                builder.setTitle((CharSequence) slotLabels.get(6));
                TextInputDialog inputDialog = new TextInputDialog(ActivityPrintPCTemplates.this, getApplicationContext(), Drawables.textInput, "", 1);
                builder.setView(inputDialog.getView());
                builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String resultString = inputDialog.getText();
                        if (!resultString.equals("")) {
                            slotContents[6] = resultString;
                            slot7Button.setText(slotLabels.get(6) + "\r\n" + resultString);
                        }
                    }
                });
                builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        };
        // Slot 8 uses index 7.
        slot8Listener = new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPrintPCTemplates.this);
                builder.setTitle((CharSequence) slotLabels.get(7));
                TextInputDialog inputDialog = new TextInputDialog(ActivityPrintPCTemplates.this, getApplicationContext(), Drawables.textInput, "", 1);
                builder.setView(inputDialog.getView());
                builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String resultString = inputDialog.getText();
                        if (!resultString.equals("")) {
                            slotContents[7] = resultString;
                            slot8Button.setText(slotLabels.get(7) + "\r\n" + resultString);
                        }
                    }
                });
                builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        };
        // Slot 9 uses index 8.
        slot9Listener = new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPrintPCTemplates.this);
                builder.setTitle((CharSequence) slotLabels.get(8));
                TextInputDialog inputDialog = new TextInputDialog(ActivityPrintPCTemplates.this, getApplicationContext(), Drawables.textInput, "", 1);
                builder.setView(inputDialog.getView());
                builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String resultString = inputDialog.getText();
                        if (!resultString.equals("")) {
                            slotContents[8] = resultString;
                            slot9Button.setText(slotLabels.get(8) + "\r\n" + resultString);
                        }
                    }
                });
                builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        };
        // Slot 10 uses index 9.
        slot10Listener = new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPrintPCTemplates.this);
                builder.setTitle((CharSequence) slotLabels.get(9));
                TextInputDialog inputDialog = new TextInputDialog(ActivityPrintPCTemplates.this, getApplicationContext(), Drawables.textInput, "", 1);
                builder.setView(inputDialog.getView());
                builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String resultString = inputDialog.getText();
                        if (!resultString.equals("")) {
                            slotContents[9] = resultString;
                            slot10Button.setText(slotLabels.get(9) + "\r\n" + resultString);
                        }
                    }
                });
                builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        };
        // Slot 11 uses index 10.
        slot11Listener = new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPrintPCTemplates.this);
                builder.setTitle((CharSequence) slotLabels.get(10));
                TextInputDialog inputDialog = new TextInputDialog(ActivityPrintPCTemplates.this, getApplicationContext(), Drawables.textInput, "", 1);
                builder.setView(inputDialog.getView());
                builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String resultString = inputDialog.getText();
                        if (!resultString.equals("")) {
                            slotContents[10] = resultString;
                            slot11Button.setText(slotLabels.get(10) + "\r\n" + resultString);
                        }
                    }
                });
                builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        };
        // Slot 12 uses the last index, 11, matching the last entry of slotContents.
        slot12Listener = new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPrintPCTemplates.this);
                builder.setTitle((CharSequence) slotLabels.get(11));
                TextInputDialog inputDialog = new TextInputDialog(ActivityPrintPCTemplates.this, getApplicationContext(), Drawables.textInput, "", 1);
                builder.setView(inputDialog.getView());
                builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String resultString = inputDialog.getText();
                        if (!resultString.equals("")) {
                            slotContents[11] = resultString;
                            slot12Button.setText(slotLabels.get(11) + "\r\n" + resultString);
                        }
                    }
                });
                builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        };
        // The checks run in a fixed order: entitlement, then template, then printer name, then the
        // stored printer record. Only when all pass is the template filled and printed. Each
        // failing check stops the flow with a dialog, a toast or a move to another screen.
        printButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AnalyticsTracker(getApplicationContext()).trackEvent(selectedPrinter, getLocalClassName(), getString(StringIds.eventPrint), null, null, false);
                // Without the PC templates entitlement, nothing is printed. The dialog offers the
                // subscription store or dismissal.
                if (!purchaseChecker.getPcTemplates()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPrintPCTemplates.this);
                    builder.setTitle(StringIds.subscriptionRequiredTitle);
                    builder.setMessage(StringIds.subscriptionRequiredMessage);
                    builder.setPositiveButton(StringIds.subscribe, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            launchWithExtras(storeSubscriptionsIntent);
                        }
                    });
                    builder.setNegativeButton(StringIds.notNow, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else if (templateLabelView.getText().toString().equals(getResources().getString(StringIds.none))) {
                    Toast.makeText(getApplicationContext(), getString(StringIds.noTemplateSelected), Toast.LENGTH_LONG).show();
                } else if (printerNameView.getText().toString().equals(getResources().getString(StringIds.none))) {
                    Toast.makeText(getApplicationContext(), getString(StringIds.noPrinterSelected), Toast.LENGTH_LONG).show();
                } else {
                    // The printer record is looked up only now, when printing. A missing record,
                    // model or address sends the user to the printer properties screen instead of
                    // printing.
                    selectedPrinter = printerStore.getPrinterByName(printerNameView.getText().toString());
                    if (selectedPrinter == null || selectedPrinter.getModel() == null || selectedPrinter.getAddress() == null || printerNameView.getText().toString().equals(getResources().getString(StringIds.none))) {
                        Toast.makeText(getApplicationContext(), getString(StringIds.printerNotConfigured), Toast.LENGTH_LONG).show();
                        launchWithExtras(propertiesPrinterIntent);
                        return;
                    }
                    Toast.makeText(getApplicationContext(), getString(StringIds.printing), Toast.LENGTH_SHORT).show();
                    // Fields left empty are filled with a single blank
                    for (int i = 0; i < 12; i++) {
                        if (slotContents[i] == null) {
                            slotContents[i] = " ";
                        }
                    }
                    // All twelve values are always passed, even for templates with fewer
                    // placeholders. For example, 3 placeholders with only slot 1 set to "A" give
                    // ["A", " ", " ", ...] with 12 entries. The new ArrayList gives fillTemplate a
                    // resizable list of its own instead of the fixed-size view over slotContents.
                    String readyZpl = templateManager.fillTemplate(new ArrayList(Arrays.asList(slotContents)));
                    PrintJob printer = new PrintJob(selectedPrinter, null, "1", getApplicationContext(), ActivityPrintPCTemplates.this, true, readyZpl);
                    // resolveData is called before printJob. Success is read afterwards through
                    // isReady, and errors through getErrorText.
                    printer.resolveData();
                    printer.printJob();
                    if (!printer.isReady()) {
                        // For a printer whose getOffset matches the Bluetooth connection string,
                        // only the Bluetooth error text leads anywhere. It opens the pairing
                        // screen. Any other Bluetooth failure returns with no message.
                        if (selectedPrinter.getOffset().equals(getResources().getString(StringIds.connectionBluetooth))) {
                            if (printer.getErrorText().equals(getResources().getString(StringIds.bluetoothError))) {
                                Toast.makeText(getApplicationContext(), getString(StringIds.bluetoothError), Toast.LENGTH_LONG).show();
                                // The pairing screen edits this printer and returns to its properties.
                                bluetoothConfigIntent.putExtra("passingOrigin", "propertiesPrinter");
                                bluetoothConfigIntent.putExtra("passingPrinter", selectedPrinter);
                                // The pairing screen receives both the printer object and its
                                // internal id, looked up again by the displayed name.
                                bluetoothConfigIntent.putExtra("passingPrinterNumber", printerStore.getInternalIdByName(printerNameView.getText().toString()));
                                launchWithExtras(bluetoothConfigIntent);
                                return;
                            }
                            return;
                        }
                        // A failure on a non-Bluetooth printer shows the PrintJob's error text in
                        // a dismissible warning.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityPrintPCTemplates.this);
                        alertDialog.setTitle(getResources().getString(StringIds.warningTitle));
                        TextView text = new TextView(ActivityPrintPCTemplates.this);
                        text.setText(printer.getErrorText());
                        alertDialog.setView(text);
                        alertDialog.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        alertDialog.show();
                    }
                }
            }
        });
        // Tapping the printer row sets intentKey to "selectTemplatesPrinter". That is the same
        // extra name readIntentExtras takes the printer name from.
        selectPrinterLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AnalyticsTracker(getApplicationContext()).trackEvent(selectedPrinter, getLocalClassName(), getString(StringIds.eventSelectPrinter), null, null, false);
                intentKey = "selectTemplatesPrinter";
                launchWithExtras(selectorOptionsIntent);
            }
        });
        // The template row opens the file selector unless the stored "Storage" config equals the
        // unavailable marker. Otherwise a warning offers the app configuration screen.
        storageLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AnalyticsTracker(getApplicationContext()).trackEvent(selectedPrinter, getLocalClassName(), getString(StringIds.eventSelectTemplate), null, null, false);
                if (!new AppConfigDatabase(getApplicationContext()).getConfig("Storage").equals(getString(StringIds.storageUnavailable))) {
                    // "Template Label" is also the extra name readIntentExtras reads the template
                    // from.
                    intentKey = "Template Label";
                    launchWithExtras(selectorFilesIntent);
                    return;
                }
                AlertDialog.Builder alertAction = new AlertDialog.Builder(ActivityPrintPCTemplates.this);
                alertAction.setTitle(getResources().getString(StringIds.warningTitle));
                TextView text2 = new TextView(ActivityPrintPCTemplates.this);
                text2.setText(getString(StringIds.storageNotConfigured));
                alertAction.setView(text2);
                alertAction.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        launchWithExtras(configAppIntent);
                    }
                });
                alertAction.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                alertAction.show();
            }
        });
    }


    /**
     * Back never just pops this screen. goBack always opens the home screen or the functions menu.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * The order matters. The toolbar must exist before loadPreviewImage touches its image. The
     * extras must be read before the entitlements and views use them. The listeners must be
     * created before they are bound.
     */
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The error logger is created first, so onDestroy can log even if later setup steps fail.
        errorLogger = new ErrorLogger(getApplicationContext());
        setContentView(LayoutIds.activityPrintPcTemplates);
        setupToolbar();
        readIntentExtras();
        // Built from the purchase lists that readIntentExtras just read. The print button queries
        // it each time it is pressed.
        this.purchaseChecker = new FeatureEntitlements(getApplicationContext(), subscriptionPurchases, inappPurchases);
        initViews();
        createListeners();
        bindClickListeners();
        // Portrait is locked, with either portrait direction following the sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        loadPreviewImage();
        // The banner goes into the layout's ad container. The launcher started below is stopped in
        // onDestroy.
        AdBannerView ads = new AdBannerView(getApplicationContext());
        ads.addBanner((LinearLayout) findViewById(IdRes.adBannerLayout), null);
        adsController = new AdLauncher(this, getApplicationContext());
        adsController.startAds();

    }

    /**
     * Shows a cached secondary bitmap in the action bar image when the cache reports a good
     * status. If there is no secondary file, the secondary entry is reset instead. A null bitmap
     * keeps the logo set by setupToolbar.
     */
    private void loadPreviewImage() {
        try {
            BitmapCache bitmapCache = new BitmapCache(getApplicationContext());
            if (bitmapCache.checkStatus()) {
                if (bitmapCache.hasSecondaryFile()) {
                    // A failure while loading the bitmap is only printed. It does not reach the
                    // outer handler, so it is never logged.
                    try {
                        Bitmap bmp = bitmapCache.loadSecondaryBitmap();
                        if (bmp != null) {
                            qrImageView.setImageBitmap(bmp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    bitmapCache.resetSecondary();
                }
            }
        } catch (Exception e) {
            // The anonymous class's enclosing method gives this method's own name for the log
            // entry, here "loadPreviewImage".
            ErrorLogger errorLogger2 = new ErrorLogger(getApplicationContext());
            errorLogger2.logError(getClass().getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Inflates the shared main menu. The items are handled in onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.mainMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stopping the ads is wrapped in try. A failure, including a null controller when onCreate
     * stopped early, is logged and does not block super.onDestroy.
     */
    protected void onDestroy() {
        try {
            adsController.destroyAds();
        } catch (Exception e) {
            this.errorLogger.logError(getClass().getSimpleName(), getString(StringIds.onDestroyName), e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Maps each menu item to one of the prebuilt intents and leaves through launchWithExtras. Exit
     * is the one path that finishes without starting anything, so the displayed printer is not
     * saved as default there.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent gen_intent = null;
        if (item.getItemId() == IdRes.menuItemDefault) {
            gen_intent = defaultIntent;
        } else if (item.getItemId() == IdRes.menuItemLabelAction) {
            gen_intent = selectorLabelActionIntent;
        } else if (item.getItemId() == IdRes.menuItemTools) {
            gen_intent = toolsMenuIntent;
        } else if (item.getItemId() == IdRes.menuItemMenu) {
            gen_intent = menuIntent;
        } else if (item.getItemId() == IdRes.menuItemConfig) {
            gen_intent = configMenuIntent;
        } else if (item.getItemId() == IdRes.menuItemExit) {
            finish();
            return true;
        } else if (item.getItemId() == 16908332) {
            goBack();
            return true;
        } else {
            // Unknown items go to the superclass without leaving the screen.
            return super.onOptionsItemSelected(item);
        }
        launchWithExtras(gen_intent);
        return true;
    }

    /**
     * getStringExtra and getSerializableExtra return null for absent keys. A missing printer name
     * or template therefore leaves the fallback paths in initViews to decide what is shown.
     */
    private void readIntentExtras() {
        selectedPrinterName = getIntent().getStringExtra("selectTemplatesPrinter");
        templateLabel = getIntent().getStringExtra("Template Label");
        inappPurchases = (java.util.ArrayList) getIntent().getSerializableExtra("passPurchasesInapp");
        subscriptionPurchases = (java.util.ArrayList) getIntent().getSerializableExtra("passPurchasesSubs");
        navigationSource = getIntent().getStringExtra("passingKey");
    }

    /**
     * Sets each button's text to its placeholder name for as many placeholders as exist, up to
     * twelve. A NullPointerException is printed, and the buttons after the failing one keep their
     * layout text.
     */
    private void setButtonLabels() {
        try {
            if (slotLabels.size() > 0) {
                slot1Button.setText(slotLabels.get(0));
            }
            if (slotLabels.size() > 1) {
                slot2Button.setText(slotLabels.get(1));
            }
            if (slotLabels.size() > 2) {
                slot3Button.setText(slotLabels.get(2));
            }
            if (slotLabels.size() > 3) {
                slot4Button.setText(slotLabels.get(3));
            }
            if (slotLabels.size() > 4) {
                slot5Button.setText(slotLabels.get(4));
            }
            if (slotLabels.size() > 5) {
                slot6Button.setText(slotLabels.get(5));
            }
            if (slotLabels.size() > 6) {
                slot7Button.setText(slotLabels.get(6));
            }
            if (slotLabels.size() > 7) {
                slot8Button.setText(slotLabels.get(7));
            }
            if (slotLabels.size() > 8) {
                slot9Button.setText(slotLabels.get(8));
            }
            if (slotLabels.size() > 9) {
                slot10Button.setText(slotLabels.get(9));
            }
            if (slotLabels.size() > 10) {
                slot11Button.setText(slotLabels.get(10));
            }
            if (slotLabels.size() > 11) {
                slot12Button.setText(slotLabels.get(11));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * A source equal to the default source string returns to the home intent. Any other value,
     * including null, goes to the functions menu. For example, a screen opened with "passingKey"
     * set to that string goes back home.
     */
    public void goBack() {
        launchWithExtras(navigationSource != null && navigationSource.equals(getString(StringIds.sourceDefault)) ? defaultIntent : functionsMenuIntent);
        finish();
    }


}
