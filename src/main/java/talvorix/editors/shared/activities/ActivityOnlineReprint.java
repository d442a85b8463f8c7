/*
 * Downloads a text template from a typed web address, lets the user fill up to twelve of its
 * placeholders through input dialogs, and sends the filled text to a chosen printer. onCreate
 * reads the intent extras, resolves the printer name, wires the views and listeners, and starts a
 * timer that copies PrintProgress state into the status views twice a second. The refresh and
 * reload buttons both run TemplateFetchTask, which reads the URL off the UI thread and fills the
 * template from templateValues. The shared printMode flag then decides whether the result shows
 * placeholder buttons or starts a PrintJob. Every move to another screen goes through
 * launchActivity, which saves the printer name, attaches the shared extras and finishes this
 * activity.
 */
package talvorix.editors.shared.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.billing.FeatureEntitlements;
import app.update.BitmapCache;
import navigation.IntentFactory;
import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;
import app.printer2.PrinterSettings;
import app.printer.PrintJob;
import app.printer.PrintProgress;
import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;
import app.colors.InstallerChecker;
import app.store.AppConfigDatabase;
import app.store.PrinterDatabase;
import app.label2.TemplateFiller;
import views.ContentView;
import views.HintPopup;
import dialogs.TextInputDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for fetching an online template and reprinting it with user-entered values; all state
 * lives in instance fields shared by the listeners, the timer task and the inner fetch task.
 */
public class ActivityOnlineReprint extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Created in startStatusPolling and cancelled in onDestroy; its thread keeps calling
     * updatePrinterStatus until then.
     */
    private Timer statusTimer;
    private ImageView logoImage;
    private Button hideInfoButton;
    /**
     * Shared by the status poller, the hide button and each PrintJob, so the job's progress
     * appears in the status views.
     */
    private PrintProgress printerStatus;
    /**
     * Started at the end of onCreate and torn down in onDestroy.
     */
    private AdLauncher adManager;
    private TextView statusText, statusDetailText, printerNameText;
    private LinearLayout adContainer, printerLayout, templatesLayout, mainLayout, actionsLayout, extraLayout;
    private Button templateButton0, templateButton1, templateButton2, templateButton3, templateButton4, templateButton5, templateButton6, templateButton7, templateButton8, templateButton9, templateButton10, templateButton11;
    /**
     * One slot per template button, indexed the same as templateButton0..11. Entries stay null
     * until a non-empty value is entered or a fetch runs, which turns any null into a single
     * blank.
     */
    private String[] templateValues = new String[12];
    private Button refreshButton, sampleButton;
    private ImageButton reloadButton;
    private EditText urlInput;
    /**
     * Placeholder names from the last fetched template; null until showTemplateButtons assigns it,
     * and the template dialogs read their titles from it by index.
     */
    private ArrayList<String> templateNames;
    private ErrorLogger errorLogger;
    private String templateLabelExtra, printerNameExtra, passingKeyExtra;
    /**
     * Rebuilt on every successful printer check in TemplateFetchTask, so it always reflects the
     * most recent download.
     */
    private TemplateFiller templateProcessor;

    //External intents
    private Intent defaultIntent, labelActionIntent, printIntent, toolsIntent, configIntent, selectionIntent, selectionIntent2, propertiesIntent, subscriptionsIntent, configAppIntent, functionsIntent;

    //Printing
    private PrinterSettings printerInfo;
    /**
     * Set just before each TemplateFetchTask starts: true from the reload button (fetch and
     * print), false from the refresh button (fetch and show fields). onPostExecute reads it to
     * pick its branch.
     */
    private boolean printMode = false;
    /**
     * Built in onCreate from the purchase lists passed in the intent; the reload button checks it
     * before any download.
     */
    private FeatureEntitlements licenseChecker;
    /**
     * Read from the incoming intent and forwarded unchanged on every launchActivity call, so the
     * next screen gets the same purchase data.
     */
    private ArrayList<String> passedInappPurchases, passedSubscriptions;

    //Storage
    private AppConfigDatabase preferences;
    /**
     * Used on the UI thread in setupViews and from the background thread in TemplateFetchTask to
     * look up printers by name.
     */
    private PrinterDatabase printerRepository;

    //Temporal
    private String selectedPrinter, backExtra;

    /**
     * Replaces the default action bar title with a custom view holding the screen title and logo,
     * and tints the up indicator. Must run after setContentView, and before loadLogoImage, which
     * writes into logoImage assigned here.
     */
    private void setupActionBar() {
        androidx.appcompat.app.ActionBar actionBarHelper = getSupportActionBar();

        if (actionBarHelper != null) {
            actionBarHelper.setDisplayHomeAsUpEnabled(true);
            actionBarHelper.setDisplayShowCustomEnabled(true);
            actionBarHelper.setDisplayShowTitleEnabled(false);
        }

        // The custom bar is inflated with no parent and handed to the action bar, which attaches
        // it; findViewById below only finds its views after setCustomView.
        LayoutInflater customInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customActionBar = customInflater.inflate(LayoutIds.action_bar_custom, null);

        // getSupportActionBar may return null, so each action bar call is guarded; the
        // findViewById calls that follow are not.
        if (actionBarHelper != null) actionBarHelper.setCustomView(customActionBar);
        TextView headerText = (TextView) findViewById(IdRes.action_bar_title);
        headerText.setText(getString(StringIds.online_reprint_title));

        logoImage = (ImageView) findViewById(IdRes.action_bar_logo);
        // Sets the default logo; loadLogoImage may later replace it with a cached bitmap.
        logoImage.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());

        // The action bar background and home indicator both take colors from resources; the icon
        // is tinted by multiplying its pixels with the tint color.
        if (actionBarHelper != null) actionBarHelper.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.action_bar_background)));
        Drawable actionBarLogo = getResources().getDrawable(Drawables.action_bar_icon);
        actionBarLogo.setColorFilter(getResources().getColor(ColorRes.action_bar_icon_tint), PorterDuff.Mode.MULTIPLY);
        if (actionBarHelper != null) actionBarHelper.setHomeAsUpIndicator(actionBarLogo);
    }

    /**
     * Creates the storage helpers and navigation intents, looks up the views, and resolves which
     * printer this screen works with. Relies on readIntentExtras having run, because
     * printerNameExtra decides the first name shown.
     */
    private void setupViews() {
        // Both storage helpers must exist before the printer name is read below and before any
        // launchActivity call, which writes through preferences.
        printerRepository = new PrinterDatabase(getApplicationContext());
        preferences = new AppConfigDatabase(getApplicationContext());

        // The home and print menu intents come from IntentFactory; the rest target activities in
        // this package directly.
        defaultIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
        toolsIntent = new Intent(ActivityOnlineReprint.this, ActivityToolsMenu.class);
        configIntent = new Intent(ActivityOnlineReprint.this, ActivityConfigMenu.class);
        labelActionIntent = new Intent(ActivityOnlineReprint.this, ActivitySelectorLabelAction.class);
        printIntent = new IntentFactory(getApplicationContext()).getPrintMenuIntent();
        selectionIntent = new Intent(ActivityOnlineReprint.this, ActivitySelectorOptions.class);
        selectionIntent2 = new Intent(ActivityOnlineReprint.this, ActivitySelectorFiles.class);
        propertiesIntent = new Intent(ActivityOnlineReprint.this, ActivityPropertiesPrinter.class);
        new Intent(ActivityOnlineReprint.this, ActivityBluetoothConfig.class);
        new Intent(ActivityOnlineReprint.this, ActivityPrintMenu.class);
        subscriptionsIntent = new Intent(ActivityOnlineReprint.this, ActivityStoreSubscriptions.class);
        configAppIntent = new Intent(ActivityOnlineReprint.this, ActivityConfigApp.class);
        functionsIntent = new Intent(ActivityOnlineReprint.this, ActivityFunctionsMenu.class);

        // Every template button is looked up here, before setupClickListeners and
        // bindTemplateListeners attach handlers to these fields.
        reloadButton = (ImageButton) findViewById(IdRes.reload_button);
        templateButton0 = (Button) findViewById(IdRes.template_button_0);
        templateButton1 = (Button) findViewById(IdRes.template_button_1);
        templateButton2 = (Button) findViewById(IdRes.template_button_2);
        templateButton3 = (Button) findViewById(IdRes.template_button_3);
        templateButton4 = (Button) findViewById(IdRes.template_button_4);
        templateButton5 = (Button) findViewById(IdRes.template_button_5);
        templateButton6 = (Button) findViewById(IdRes.template_button_6);
        templateButton7 = (Button) findViewById(IdRes.template_button_7);
        templateButton8 = (Button) findViewById(IdRes.template_button_8);
        templateButton9 = (Button) findViewById(IdRes.template_button_9);
        templateButton10 = (Button) findViewById(IdRes.template_button_10);
        templateButton11 = (Button) findViewById(IdRes.template_button_11);
        refreshButton = (Button) findViewById(IdRes.refresh_button);
        sampleButton = (Button) findViewById(IdRes.sample_button);
        templatesLayout = (LinearLayout) findViewById(IdRes.templates_layout);
        printerLayout = (LinearLayout) findViewById(IdRes.printer_layout);
        mainLayout = (LinearLayout) findViewById(IdRes.main_layout);
        actionsLayout = (LinearLayout) findViewById(IdRes.actions_layout);
        extraLayout = (LinearLayout) findViewById(IdRes.extra_layout);
        urlInput = (EditText) findViewById(IdRes.url_input);
        printerNameText = (TextView) findViewById(IdRes.printer_name_text);
        // A printer name passed in the intent wins; otherwise the name last saved under the
        // "DefaultPrinter" config key is shown.
        printerNameText.setText(printerNameExtra == null ? preferences.getConfig("DefaultPrinter") : printerNameExtra);

        // The literal "DefaultPrinter" is treated as "no real name yet", so the repository's
        // default printer is asked for next.
        if (printerNameText.getText().toString().equals("DefaultPrinter")) {
            // If the repository also answers "DefaultPrinter", no default printer is stored, and
            // the user is sent to printer properties; otherwise the repository name replaces the
            // placeholder text.
            String printerName = printerRepository.getDefaultName();
            if (printerName.equals("DefaultPrinter")) {
                //show alert and link to the printer properties
                final AlertDialog.Builder printerAlert = new AlertDialog.Builder(ActivityOnlineReprint.this);
                // The dialog has only a positive button, and choosing it leaves this screen
                // through launchActivity, which finishes this activity.
                printerAlert.setTitle(getString(StringIds.attention));
                String alertMessage = getResources().getString(StringIds.no_default_printer_message);
                final ContentView alertMessageView = new ContentView(ActivityOnlineReprint.this, getApplicationContext(), alertMessage, Drawables.ic_no_printer);
                printerAlert.setView(alertMessageView.getView());
                printerAlert.setPositiveButton(getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        launchActivity(propertiesIntent);
                    }
                });
                printerAlert.show();
            } else {
                // The name shown here is the one TemplateFetchTask later uses to look up the
                // printer, and the one launchActivity saves.
                printerNameText.setText(printerName);
            }
        }

        // The internal id is looked up from whatever name ended up displayed, including the
        // unresolved placeholder when no default exists.
        selectedPrinter = printerRepository.getInternalIdByName(printerNameText.getText().toString());

        // Only a warning toast is shown on no_printer; the screen stays usable, and
        // TemplateFetchTask runs its own printer check before fetching.
        if (selectedPrinter.equals(getResources().getString(StringIds.no_printer))) {
            Toast.makeText(getApplicationContext(), getString(StringIds.printer_not_configured), Toast.LENGTH_LONG).show();
        }

        // printerInfo is still null at this point because it is only assigned inside
        // TemplateFetchTask.
        new AnalyticsTracker(getApplicationContext()).logEvent(printerInfo, getLocalClassName(), getString(StringIds.event_open_online_reprint), null, null, false);
    }

    /**
     * Held as fields so bindTemplateListeners can attach them after setupClickListeners has
     * created them; binding earlier would attach null listeners.
     */
    private View.OnClickListener sampleClick, templateClick0, templateClick1, templateClick2, templateClick3, templateClick4, templateClick5, templateClick6, templateClick7, templateClick8, templateClick9, templateClick10, templateClick11;
    /**
     * Builds the thirteen listeners held in fields and directly attaches the reload, templates,
     * refresh and printer-area handlers. The template listeners differ only in their index.
     */
    private void setupClickListeners() {
        // Puts a sample address from string resources into the URL field; it fetches nothing until
        // refresh or reload is pressed.
        sampleClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Events
                new AnalyticsTracker(getApplicationContext()).logEvent(printerInfo, getLocalClassName(), getString(StringIds.event_sample_url), null, null, false);

                urlInput.setText(getString(StringIds.online_reprint_sample_url));
            }
        };
        // Opens a text dialog titled with placeholder 0. Requires templateNames to be set, which
        // happens in showTemplateButtons after a fetch.
        templateClick0 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Events
                new AnalyticsTracker(getApplicationContext()).logEvent(printerInfo, getLocalClassName(), getString(StringIds.event_edit_field), null, null, false);

                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOnlineReprint.this);
                builder.setTitle(templateNames.get(0));
                // A fresh input dialog view is built each time the button is pressed, starting
                // empty rather than showing the current value.
                final TextInputDialog inputDialog = new TextInputDialog(ActivityOnlineReprint.this, getApplicationContext(), Drawables.ic_field_input, "", 1);
                builder.setView(inputDialog.getView());
                builder.setPositiveButton(getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = inputDialog.getText();
                        // An empty entry is ignored, so pressing OK with no text keeps the
                        // previous value and button label; there is no way to clear a field back
                        // to null.
                        if (!value.equals("")) {
                            templateValues[0] = value;
                            // The button shows the placeholder name and the value on two lines,
                            // e.g. name "Lot" and value "A12" give "Lot\r\nA12".
                            templateButton0.setText(templateNames.get(0) + "\r\n" + value);
                        }
                    }
                });
                // Cancel only dismisses the dialog; templateValues and the label stay as they
                // were.
                builder.setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) { dialog.cancel(); }
                });
                builder.show();
            }
        };
        // Same flow as templateClick0 for index 1; from here on the template listeners log no
        // analytics event.
        templateClick1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOnlineReprint.this);
                builder.setTitle(templateNames.get(1));
                final TextInputDialog inputDialog = new TextInputDialog(ActivityOnlineReprint.this, getApplicationContext(), Drawables.ic_field_input, "", 1);
                builder.setView(inputDialog.getView());
                builder.setPositiveButton(getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = inputDialog.getText();
                        if (!value.equals("")) {
                            templateValues[1] = value;
                            templateButton1.setText(templateNames.get(1) + "\r\n" + value);
                        }
                    }
                });
                builder.setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) { dialog.cancel(); }
                });
                builder.show();
            }
        };
        // Index 2; stores into templateValues[2] and relabels templateButton2 when the entry is
        // not empty.
        templateClick2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOnlineReprint.this);
                builder.setTitle(templateNames.get(2));
                final TextInputDialog inputDialog = new TextInputDialog(ActivityOnlineReprint.this, getApplicationContext(), Drawables.ic_field_input, "", 1);
                builder.setView(inputDialog.getView());

                builder.setPositiveButton(getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = inputDialog.getText();
                        if (!value.equals("")) {
                            templateValues[2] = value;
                            templateButton2.setText(templateNames.get(2) + "\r\n" + value);
                        }
                    }
                });
                builder.setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) { dialog.cancel(); }
                });
                builder.show();
            }
        };
        templateClick3 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOnlineReprint.this);
                builder.setTitle(templateNames.get(3));
                final TextInputDialog inputDialog = new TextInputDialog(ActivityOnlineReprint.this, getApplicationContext(), Drawables.ic_field_input, "", 1);
                builder.setView(inputDialog.getView());
                builder.setPositiveButton(getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = inputDialog.getText();
                        if (!value.equals("")) {
                            templateValues[3] = value;
                            templateButton3.setText(templateNames.get(3) + "\r\n" + value);
                        }
                    }
                });
                builder.setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) { dialog.cancel(); }
                });
                builder.show();
            }
        };
        // Index 4; same dialog, empty-value rule and label format as the other template listeners.
        templateClick4 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOnlineReprint.this);
                builder.setTitle(templateNames.get(4));
                final TextInputDialog inputDialog = new TextInputDialog(ActivityOnlineReprint.this, getApplicationContext(), Drawables.ic_field_input, "", 1);
                builder.setView(inputDialog.getView());
                builder.setPositiveButton(getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = inputDialog.getText();
                        if (!value.equals("")) {
                            templateValues[4] = value;
                            templateButton4.setText(templateNames.get(4) + "\r\n" + value);
                        }
                    }
                });
                builder.setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) { dialog.cancel(); }
                });
                builder.show();
            }
        };
        templateClick5 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOnlineReprint.this);
                builder.setTitle(templateNames.get(5));
                final TextInputDialog inputDialog = new TextInputDialog(ActivityOnlineReprint.this, getApplicationContext(), Drawables.ic_field_input, "", 1);
                builder.setView(inputDialog.getView());
                builder.setPositiveButton(getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = inputDialog.getText();
                        if (!value.equals("")) {
                            templateValues[5] = value;
                            templateButton5.setText(templateNames.get(5) + "\r\n" + value);
                        }
                    }
                });
                builder.setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) { dialog.cancel(); }
                });
                builder.show();
            }
        };
        // Index 6; its button is shown only when the template has at least seven placeholders.
        templateClick6 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOnlineReprint.this);
                builder.setTitle(templateNames.get(6));
                final TextInputDialog inputDialog = new TextInputDialog(ActivityOnlineReprint.this, getApplicationContext(), Drawables.ic_field_input, "", 1);
                builder.setView(inputDialog.getView());
                builder.setPositiveButton(getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = inputDialog.getText();
                        if (!value.equals("")) {
                            templateValues[6] = value;
                            templateButton6.setText(templateNames.get(6) + "\r\n" + value);
                        }
                    }
                });
                builder.setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) { dialog.cancel(); }
                });
                builder.show();
            }
        };
        templateClick7 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOnlineReprint.this);
                builder.setTitle(templateNames.get(7));
                final TextInputDialog inputDialog = new TextInputDialog(ActivityOnlineReprint.this, getApplicationContext(), Drawables.ic_field_input, "", 1);
                builder.setView(inputDialog.getView());
                builder.setPositiveButton(getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = inputDialog.getText();
                        if (!value.equals("")) {
                            templateValues[7] = value;
                            templateButton7.setText(templateNames.get(7) + "\r\n" + value);
                        }
                    }
                });
                builder.setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) { dialog.cancel(); }
                });
                builder.show();
            }
        };
        // Index 8; follows the shared pattern with its own slot in templateValues.
        templateClick8 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOnlineReprint.this);
                builder.setTitle(templateNames.get(8));
                final TextInputDialog inputDialog = new TextInputDialog(ActivityOnlineReprint.this, getApplicationContext(), Drawables.ic_field_input, "", 1);
                builder.setView(inputDialog.getView());
                builder.setPositiveButton(getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = inputDialog.getText();
                        if (!value.equals("")) {
                            templateValues[8] = value;
                            templateButton8.setText(templateNames.get(8) + "\r\n" + value);
                        }
                    }
                });
                builder.setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) { dialog.cancel(); }
                });
                builder.show();
            }
        };
        templateClick9 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOnlineReprint.this);
                builder.setTitle(templateNames.get(9));
                final TextInputDialog inputDialog = new TextInputDialog(ActivityOnlineReprint.this, getApplicationContext(), Drawables.ic_field_input, "", 1);
                builder.setView(inputDialog.getView());
                builder.setPositiveButton(getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = inputDialog.getText();
                        if (!value.equals("")) {
                            templateValues[9] = value;
                            templateButton9.setText(templateNames.get(9) + "\r\n" + value);
                        }
                    }
                });
                builder.setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) { dialog.cancel(); }
                });
                builder.show();
            }
        };
        templateClick10 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOnlineReprint.this);
                builder.setTitle(templateNames.get(10));
                final TextInputDialog inputDialog = new TextInputDialog(ActivityOnlineReprint.this, getApplicationContext(), Drawables.ic_field_input, "", 1);
                builder.setView(inputDialog.getView());
                builder.setPositiveButton(getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = inputDialog.getText();
                        if (!value.equals("")) {
                            templateValues[10] = value;
                            templateButton10.setText(templateNames.get(10) + "\r\n" + value);
                        }
                    }
                });
                builder.setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) { dialog.cancel(); }
                });
                builder.show();
            }
        };
        // Index 11, the last slot; a template with more than twelve placeholders has no button for
        // the rest.
        templateClick11 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOnlineReprint.this);
                builder.setTitle(templateNames.get(11));
                final TextInputDialog inputDialog = new TextInputDialog(ActivityOnlineReprint.this, getApplicationContext(), Drawables.ic_field_input, "", 1);
                builder.setView(inputDialog.getView());
                builder.setPositiveButton(getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = inputDialog.getText();
                        if (!value.equals("")) {
                            templateValues[11] = value;
                            templateButton11.setText(templateNames.get(11) + "\r\n" + value);
                        }
                    }
                });
                builder.setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) { dialog.cancel(); }
                });
                builder.show();
            }
        };
        // Reload downloads the template and prints it. Without the entitlement it offers the
        // subscription store instead.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPcTemplatesExtra is the only entitlement checked here; when it is false no
                // URL validation or download happens.
                if (!licenseChecker.getPcTemplatesExtra()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOnlineReprint.this);
                    builder.setTitle(StringIds.subscription_required_title);
                    String alertMessage = getString(StringIds.subscription_required_message);
                    builder.setMessage(alertMessage);
                    builder.setPositiveButton(getString(StringIds.subscribe), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            launchActivity(subscriptionsIntent);
                        }
                    });
                    builder.setNegativeButton(getString(StringIds.later), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) { dialog.cancel(); }
                    });
                    builder.show();
                } else {
                    // Patterns.WEB_URL also accepts addresses without a scheme such as
                    // "example.com/t.txt"; those pass here but fail later in fetchLines when
                    // java.net.URL rejects them.
                    if (!Patterns.WEB_URL.matcher(urlInput.getText().toString()).matches()) {
                        Toast.makeText(getApplicationContext(), getString(StringIds.invalid_url), Toast.LENGTH_LONG).show();
                        // Returning here skips the analytics event below, so only the subscription
                        // prompt and a started print are logged.
                        return;
                    } else {
                        // printMode must be set before execute so onPostExecute chooses the print
                        // branch.
                        printMode = true;
                        new TemplateFetchTask().execute();
                    }
                }

                //Events
                new AnalyticsTracker(getApplicationContext()).logEvent(printerInfo, getLocalClassName(), getString(StringIds.event_print_online), null, null, false);
            }
        });
        // Tapping the templates area opens the options selector through launchActivity, which
        // saves the printer name and closes this screen.
        templatesLayout.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
                backExtra = "selectTemplatesPrinter";
                launchActivity(selectionIntent);
            }
        });
        // Refresh fetches the template only to list its placeholders; no URL check happens here,
        // so an empty or short address reaches fetchLines and is marked failed there.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing printMode makes onPostExecute show the placeholder buttons instead of
                // printing.
                printMode = false;
                new TemplateFetchTask().execute();
            }
        });
        // Picking a template file requires the "Storage" config to equal the storage_local string;
        // any other value leads to a dialog pointing to the app configuration screen.
        printerLayout.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v) {
                AppConfigDatabase appDatabase = new AppConfigDatabase(getApplicationContext());
                // A fresh AppConfigDatabase is created here rather than reusing preferences; both
                // read the same "Storage" key.
                if (appDatabase.getConfig("Storage").equals(getString(StringIds.storage_local))) {
                    backExtra = "Template Label";
                    launchActivity(selectionIntent2);
                } else {
                    // OK opens app configuration and finishes this screen; Cancel leaves
                    // everything unchanged.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOnlineReprint.this);
                    builder.setTitle(getResources().getString(StringIds.attention));
                    TextView message = new TextView(ActivityOnlineReprint.this);
                    message.setText(getString(StringIds.storage_not_configured_message));
                    builder.setView(message);
                    builder.setPositiveButton(getString(StringIds.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            launchActivity(configAppIntent);
                        }
                    });
                    builder.setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) { dialog.cancel(); }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Looks up the status views and starts a 500 ms timer that refreshes them. Called once from
     * onCreate after the layout is set.
     */
    private void startStatusPolling() {
        new PrinterDatabase(getApplicationContext()).getDefaultPrinter();
        // Replaces the PrintProgress made in onCreate, so later print jobs report into this
        // instance, the one the timer reads.
        printerStatus = new PrintProgress(this);
        statusText = (TextView) findViewById(IdRes.status_text);
        statusDetailText = (TextView) findViewById(IdRes.status_detail_text);
        adContainer = (LinearLayout) findViewById(IdRes.status_layout);
        hideInfoButton = (Button) findViewById(IdRes.hide_status_button);
        // Hide resets both status lines to the idle text and collapses the status area, without
        // touching printerStatus itself.
        hideInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusText.setText(getString(StringIds.status_idle));
                statusDetailText.setText(getString(StringIds.status_idle));
                adContainer.setVisibility(View.GONE);
            }
        });

        // The task runs on the Timer's own thread; updatePrinterStatus hands the view work to the
        // UI thread.
        try {
            TimerTask statusTimerTask = new TimerTask() {
                @Override
                public void run() {
                    updatePrinterStatus();
                }
            };

            statusTimer = new Timer();
            // Starts at once and repeats every 500 ms at a fixed rate until onDestroy cancels the
            // timer.
            statusTimer.scheduleAtFixedRate(statusTimerTask, 0, 500);
        } catch (Exception e) {
            // If scheduling fails, the error is logged and the screen runs without live status
            // updates.
            errorLogger.logError(getClass().getSimpleName(), getString(StringIds.error_status_timer), e.getMessage());
        }
    }

    /**
     * Replaces the action bar logo with a cached bitmap when one is available. Runs after
     * setupActionBar so logoImage is already set.
     */
    private void loadLogoImage() {
        try {
            BitmapCache bitmapCache = new BitmapCache(getApplicationContext());
            // Nothing changes when checkStatus is false, and the default logo from setupActionBar
            // stays.
            if (bitmapCache.checkStatus()) {
                // With no secondary file the cache's secondary entry is reset; with one, its
                // bitmap is loaded.
                if (bitmapCache.hasSecondaryFile()) {
                    try {
                        Bitmap logoBitmap = bitmapCache.loadSecondaryBitmap();
                        // A null bitmap keeps the default logo instead of blanking the image view.
                        if (logoBitmap != null) logoImage.setImageBitmap(logoBitmap);
                    } catch (Exception e) {
                        // The anonymous Object's enclosing method is found by reflection, so the
                        // log records "loadLogoImage" as the location.
                        errorLogger.logError(getClass().getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    bitmapCache.resetSecondary();
                }
            }
        } catch (Exception e) {
            // The outer catch covers failures in creating the cache or checking its status, logged
            // the same way as load failures.
            errorLogger.logError(getClass().getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Called on the timer thread every 500 ms; copies status and message text from printerStatus
     * and runs the end-of-job sequence through its counter.
     */
    private void updatePrinterStatus() {
        try {
            // The Timer thread may not touch views, so all updates are posted to the UI thread.
            runOnUiThread(new Runnable() {
               public void run() {
                   statusText.setText(printerStatus.getStatusText());
                   statusDetailText.setText(printerStatus.getMessage());
                   // Once the job reports done, each tick increments the counter: tick 0 shows the
                   // hint, ticks 1 to 6 change nothing more, and the next tick hides the status
                   // area and resets printerStatus. At 500 ms per tick the area closes about 3.5
                   // seconds after completion.
                   if (printerStatus.isDone()) {
                       if (printerStatus.getCount() > 6) {
                           adContainer.setVisibility(View.GONE);
                           printerStatus.reset();
                           statusText.setText(StringIds.status_idle);
                       } else if (printerStatus.getCount() == 0) {
                           // Shown only on the first completed tick; 3000 is passed to HintPopup
                           // as its display length.
                           new HintPopup(getApplicationContext()).show(adContainer, 3000);
                       }
                       // The increment runs on every completed tick, including the one that
                       // resets, so the counter moves past 0 right after reset.
                       printerStatus.incrementCount();
                   }
               }
            });
        } catch (Exception ignored) {

        }
    }

    /**
     * Must run before setupViews and before the entitlement check in onCreate, which read the
     * values stored here.
     */
    private void readIntentExtras() {
        // The keys match those launchActivity writes under backExtra names, letting the selector
        // screens return a printer name or template label.
        printerNameExtra = getIntent().getStringExtra("selectTemplatesPrinter");
        templateLabelExtra = getIntent().getStringExtra("Template Label");
        // Unchecked casts: the extras are assumed to be ArrayList<String> and stay null if the
        // caller passed none.
        passedInappPurchases = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
        passedSubscriptions = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
        // The callers (print menu, functions menu, main menu) name themselves under "passingKey".
        passingKeyExtra = getIntent().getStringExtra("passingKey");
    }

    /**
     * Labels each button with its placeholder name, up to the number of names or twelve, whichever
     * is smaller; entered values in the labels are overwritten.
     */
    private void updateTemplateButtons() {
        try {
            // Each guard keeps a short list from raising IndexOutOfBoundsException; e.g. with
            // three names only buttons 0 to 2 get new text.
            if (templateNames.size() > 0) templateButton0.setText(templateNames.get(0));
            if (templateNames.size() > 1) templateButton1.setText(templateNames.get(1));
            if (templateNames.size() > 2) templateButton2.setText(templateNames.get(2));
            if (templateNames.size() > 3) templateButton3.setText(templateNames.get(3));
            if (templateNames.size() > 4) templateButton4.setText(templateNames.get(4));
            if (templateNames.size() > 5) templateButton5.setText(templateNames.get(5));
            if (templateNames.size() > 6) templateButton6.setText(templateNames.get(6));
            if (templateNames.size() > 7) templateButton7.setText(templateNames.get(7));
            if (templateNames.size() > 8) templateButton8.setText(templateNames.get(8));
            if (templateNames.size() > 9) templateButton9.setText(templateNames.get(9));
            if (templateNames.size() > 10) templateButton10.setText(templateNames.get(10));
            // Names beyond index 11 are never shown.
            if (templateNames.size() > 11) templateButton11.setText(templateNames.get(11));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Displays one button per placeholder of the downloaded template and hides the rest. Does
     * nothing when the URL field is empty or fails Patterns.WEB_URL.
     */
    private void showTemplateButtons() {
        // Runs only after a non-print fetch, so the URL checked here is the text restored or left
        // in the field.
        if (urlInput.getText().toString().length() > 0) { //if an URL was typed in...
            //if its a valid URL...
            if (!Patterns.WEB_URL.matcher(urlInput.getText().toString()).matches()) {
                Toast.makeText(getApplicationContext(), getString(StringIds.invalid_url), Toast.LENGTH_LONG).show();
            } else {
                //get placeholders from the downloaded template
                templateNames = templateProcessor.getPlaceholders();

                // A template with no placeholders leaves all layouts and buttons as they were.
                if (templateNames.size() > 0) {
                    updateTemplateButtons();
                    //show buttons
                    mainLayout.setVisibility(View.VISIBLE);
                    actionsLayout.setVisibility(View.VISIBLE);
                    // Button 0 is always shown once there is at least one name; each later button
                    // i is shown only when the count exceeds i. For three names, buttons 0 to 2
                    // are visible and 3 to 11 gone.
                    templateButton0.setVisibility(View.VISIBLE);
                    templateButton1.setVisibility(templateNames.size() > 1 ? View.VISIBLE : View.GONE);
                    templateButton2.setVisibility(templateNames.size() > 2 ? View.VISIBLE : View.GONE);
                    templateButton3.setVisibility(templateNames.size() > 3 ? View.VISIBLE : View.GONE);
                    templateButton4.setVisibility(templateNames.size() > 4 ? View.VISIBLE : View.GONE);
                    templateButton5.setVisibility(templateNames.size() > 5 ? View.VISIBLE : View.GONE);
                    // The extra layout follows button 6, appearing only for seven or more
                    // placeholders.
                    templateButton6.setVisibility(templateNames.size() > 6 ? View.VISIBLE : View.GONE); extraLayout.setVisibility(templateNames.size() > 6 ? View.VISIBLE : View.GONE);
                    templateButton7.setVisibility(templateNames.size() > 7 ? View.VISIBLE : View.GONE);
                    templateButton8.setVisibility(templateNames.size() > 8 ? View.VISIBLE : View.GONE);
                    templateButton9.setVisibility(templateNames.size() > 9 ? View.VISIBLE : View.GONE);
                    templateButton10.setVisibility(templateNames.size() > 10 ? View.VISIBLE : View.GONE);
                    templateButton11.setVisibility(templateNames.size() > 11 ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Attaches the listeners built in setupClickListeners; must run after it, since before that
     * the fields are null.
     */
    private void bindTemplateListeners() {
        templateButton0.setOnClickListener(templateClick0);
        templateButton1.setOnClickListener(templateClick1);
        templateButton2.setOnClickListener(templateClick2);
        templateButton3.setOnClickListener(templateClick3);
        templateButton4.setOnClickListener(templateClick4);
        templateButton5.setOnClickListener(templateClick5);
        templateButton6.setOnClickListener(templateClick6);
        templateButton7.setOnClickListener(templateClick7);
        templateButton8.setOnClickListener(templateClick8);
        templateButton9.setOnClickListener(templateClick9);
        templateButton10.setOnClickListener(templateClick10);
        templateButton11.setOnClickListener(templateClick11);
        // The sample button is bound here with the template buttons; refresh and reload were bound
        // directly in setupClickListeners.
        sampleButton.setOnClickListener(sampleClick);
    }

    /**
     * Downloads the template on a worker thread, checks the printer and fills the template, then
     * on the UI thread either prints or shows the placeholder buttons. A new instance is made for
     * each press.
     */
    class TemplateFetchTask extends AsyncTask<Void, Void, Void> {
        /**
         * failed marks any download or URL problem; printerReady is set only when the printer
         * lookup passed and the template was filled.
         */
        private boolean failed = false, printerReady = false;
        private String temp, filled;

        /**
         * Assigns printerInfo in the outer activity so onPostExecute and the analytics calls can
         * read it.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            printerInfo = printerRepository.getPrinterByName(printerNameText.getText().toString());

            // The printer needs a model and an address, and the displayed name must not be the
            // no_printer string; otherwise nothing is fetched and printerReady stays false.
            if (printerInfo != null && printerInfo.getModel() != null && printerInfo.getAddress() != null && !printerNameText.getText().toString().equals(getResources().getString(StringIds.no_printer))) {
                // templateLabelExtra comes from the intent, i.e. a template label picked on the
                // file selector screen.
                templateProcessor = new TemplateFiller(getApplicationContext(), templateLabelExtra);
                // fetchLines returns null on any failure and sets failed, which onPostExecute
                // checks.
                templateProcessor.setLines(fetchLines());

                //fields left empty are filled with a blank
                for (int i = 0; i < 12; i++) if (templateValues[i] == null) templateValues[i] = " ";

                // A copy of the array is passed, so the twelve values (blanks for untouched
                // fields) reach fillTemplate in button order.
                List<String> templateList = new ArrayList<>(Arrays.asList(templateValues));
                filled = templateProcessor.fillTemplate((ArrayList<String>) templateList);
                // Set even when the download failed, so failure is reported through failed rather
                // than through the printer branch.
                printerReady = true;
            }

            // AsyncTask<Void, Void, Void> requires a return value; all results travel through the
            // task and activity fields.
            return null;
        }

        /** The views and the print job are handled on the UI thread, once the download is done. */
        @Override
        protected void onPostExecute(Void result) {
            if (failed) {
                urlInput.setText(temp);
            }
            // Printer problems win over download problems: an unready printer always sends the
            // user to printer properties, which also finishes this screen.
            if (!printerReady) {
                launchActivity(propertiesIntent);
            } else if (printMode && failed) {
                Toast.makeText(getApplicationContext(), getString(StringIds.invalid_url), Toast.LENGTH_LONG).show();
            } else if (printMode) {
                // The status area is shown before the job starts so the 500 ms poller has a
                // visible place to report progress.
                printerStatus.showProgress(adContainer);
                // The filled template text is handed to PrintJob together with the shared
                // printerStatus, which the poller reads.
                new PrintJob(printerInfo, null, getString(StringIds.online_reprint_job), getApplicationContext(), ActivityOnlineReprint.this, true, filled, printerStatus).execute();
            } else {
                // After a refresh fetch the placeholder buttons are rebuilt from the new template.
                showTemplateButtons();
            }
        }

        /**
         * Reads the whole resource at the typed address into a list, one entry per line. Returns
         * null and sets failed on input shorter than three characters or on any URL or I/O error.
         */
        private ArrayList<String> fetchLines() {
            // Read from the field on the worker thread; temp also supplies the text restored into
            // the field when the fetch fails.
            temp = urlInput.getText().toString();
            // The three-character minimum keeps the substring below from throwing; an empty field
            // fails here.
            if (temp.length() < 3) {
                failed = true;
                return null;
            }

            String aux = temp.substring(0, 3);

            // An address starting with "www" is fetched with the "http://" prefix, which is also
            // shown back in the input when the download fails
            if (aux.equals("www")) {
                // The prefix is added to the raw field text, not to temp, which holds the same
                // text at this point.
                temp = "http://" + urlInput.getText().toString();
            }

            // BufferedReader.readLine drops line terminators, so each entry is one line without
            // "\n" or "\r\n".
            ArrayList<String> parsedLines = new ArrayList<>();
            BufferedReader reader;
            URL url;
            try {
                // Input without a scheme, other than one starting with "www", makes java.net.URL
                // throw MalformedURLException, and the fetch ends as failed.
                url = new URL(temp);
            } catch (MalformedURLException e) {
                // Each failure point logs with the task's class name and "fetchLines" found
                // through the enclosing-method reflection trick, then marks the fetch failed.
                errorLogger.logError(TemplateFetchTask.class.getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
                failed = true;
                e.printStackTrace();
                return null;
            }

            try {
                // openStream both connects and starts the download; failure to reach the host
                // lands in this catch.
                reader = new BufferedReader(new InputStreamReader(url.openStream()));
            } catch (IOException e) {
                errorLogger.logError(TemplateFetchTask.class.getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
                failed = true;
                e.printStackTrace();
                return null;
            }

            String currentLine;
            try {
                // Lines are gathered until end of stream; a partly read response is discarded if
                // reading fails midway.
                while ((currentLine = reader.readLine()) != null) {
                    parsedLines.add(currentLine);
                }
            } catch (IOException e) {
                errorLogger.logError(TemplateFetchTask.class.getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
                failed = true;
                e.printStackTrace();
                // The reader is closed before giving up, and any error while closing is ignored so
                // the original failure is the one logged.
                try { reader.close(); } catch (IOException ignored) { }
                return null;
            }

            try {
                // A failure on close discards the lines already read and marks the whole fetch as
                // failed.
                reader.close();
            } catch (IOException e) {
                errorLogger.logError(TemplateFetchTask.class.getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
                failed = true;
                e.printStackTrace();
                return null;
            }

            // Non-empty list of lines, or an empty list if the resource had no content.
            return parsedLines;
        }
    }

    /**
     * Common exit to any other screen: saves the shown printer name as the "DefaultPrinter"
     * config, attaches shared extras, starts the target and finishes this activity.
     */
    private void launchActivity(Intent intent) {
        // Saving first means the next visit to this screen, or any screen reading this key, starts
        // with the same printer.
        preferences.setConfig("DefaultPrinter", printerNameText.getText().toString());
        // "formOnlineReprint" is written under both the literal "passingKey" key and the key from
        // extra_passing_key resources.
        intent.putExtra("passingKey", "formOnlineReprint");
        intent.putExtra("passingKeyList", getString(StringIds.online_reprint_title));
        intent.putExtra(getString(StringIds.extra_passing_key), "formOnlineReprint");
        intent.putExtra("passingContainer", "FUNCTIONS");
        intent.putExtra("passingVideo", "MoOV3kzGszk");
        intent.putExtra("passingTitle", getString(StringIds.online_reprint_help_title));
        // The purchase lists received in readIntentExtras are forwarded so the next screen can
        // rebuild its entitlements.
        intent.putExtra("passPurchasesInapp", passedInappPurchases);
        intent.putExtra("passPurchasesSubs", passedSubscriptions);
        // The intent objects are fields reused across calls, so extras set here stay on them for
        // later launches.
        startActivity(intent);
        // Finishing here means this screen never stays on the back stack beneath the target.
        finish();
    }

    /**
     * Goes to the home screen when the caller's passingKey equals the passing_key_main string,
     * otherwise to the functions menu.
     */
    public void returnToPrevious() {
        // A null passingKeyExtra, e.g. when opened without that extra, picks the functions menu.
        launchActivity((passingKeyExtra != null && passingKeyExtra.equals(getString(StringIds.passing_key_main))) ? defaultIntent : functionsIntent);
        finish();
    }

    /**
     * Back is rerouted to returnToPrevious instead of the default finish, so the user always lands
     * on a chosen screen.
     */
    @Override
    public void onBackPressed() {
        returnToPrevious();
    }

    /**
     * Setup order matters: the error logger first, the layout before any view lookup, intent
     * extras before entitlements and setupViews, and click listeners before they are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created first because the later setup steps log errors through it.
        errorLogger = new ErrorLogger(getApplicationContext());

        new PrinterDatabase(getApplicationContext()).getDefaultPrinter();
        // Replaced again in startStatusPolling; the later instance is the one the poller and print
        // jobs use.
        printerStatus = new PrintProgress(this);

        setContentView(LayoutIds.activity_online_reprint);

        setupActionBar();
        // Placed after setupActionBar and before setupViews, which uses printerNameExtra.
        readIntentExtras();

        // Built from the passed purchase lists, which may be null when the caller sent none.
        licenseChecker = new FeatureEntitlements(getApplicationContext(), passedSubscriptions, passedInappPurchases);

        setupViews();
        setupClickListeners();
        // Must follow setupClickListeners, which creates the listener objects bound here.
        bindTemplateListeners();

        // Runs after setupActionBar has assigned logoImage.
        loadLogoImage();
        // From here the status timer is running and must be cancelled in onDestroy.
        startStatusPolling();

        InstallerChecker installerChecker = new InstallerChecker(getApplicationContext());
        // If the installer check fails, a toast is shown and returnToPrevious leaves the screen;
        // the lines below still run in this onCreate call.
        if (!installerChecker.checkAndNotify(getClass().getSimpleName(), true)) {
            Toast.makeText(getApplicationContext(), getString(StringIds.unlicensed_installation), Toast.LENGTH_LONG).show();
            returnToPrevious();
        }

        // The banner is added to its own layout, separate from the status area used by the poller.
        new AdBannerView(getApplicationContext()).addBanner((LinearLayout) findViewById(IdRes.ad_banner_layout), null);

        // adManager is assigned only here; onDestroy guards its teardown with a catch.
        adManager = new AdLauncher(this, getApplicationContext());
        adManager.startAds();
    }

    /**
     * Uses the shared main menu; its items are handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuRes.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops ads and the status timer before the activity goes away; without cancel the Timer
     * thread would keep posting updates for a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        try {
            // Wrapped so an ad teardown error is logged and does not stop the timer cancel below.
            adManager.destroyAds();
        } catch (Exception e) {
            errorLogger.logError(getClass().getSimpleName(), getString(StringIds.error_destroy), e.getMessage());
        }
        // The null check covers a failed timer setup in startStatusPolling.
        if (statusTimer != null) statusTimer.cancel();
        super.onDestroy();
    }

    /**
     * Each menu target leaves through launchActivity, so the printer name is saved and this screen
     * finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Compared with if/else rather than switch on the resource ids.
        if (id == IdRes.menu_home) {
            launchActivity(defaultIntent);
            return true;
        } else if (id == IdRes.menu_label_action) {
            launchActivity(labelActionIntent);
            return true;
        } else if (id == IdRes.menu_tools) {
            launchActivity(toolsIntent);
            return true;
        } else if (id == IdRes.menu_print) {
            launchActivity(printIntent);
            return true;
        } else if (id == IdRes.menu_config) {
            launchActivity(configIntent);
            return true;
        } else if (id == IdRes.menu_exit) {
            // Exit closes only this activity and, unlike the other items, does not save the
            // printer name.
            finish();
            return true;
        } else if (id == android.R.id.home) {
            // The action bar up arrow behaves like the back button.
            returnToPrevious();
            return true;
        }

        // Unhandled items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
