/*
 * Runs a chain of dialogs that sets up a printer connection and stores it as the default printer.
 * A single PrinterSettings field is shared by all steps, and loadSettings or showSetupPrompt must
 * assign it before any dialog reads it. The flow starts at showResetMenu, where the user picks
 * "configure" or "no printer". showConnectionMenu then picks Bluetooth, USB or network, and each
 * connection step records its device or address. The company and model list dialogs follow, and a
 * summary dialog saves to PrinterDatabase, runs a test print, or starts over. Forward steps open
 * the next dialog and then cancel their own, and most button presses are logged through
 * AnalyticsTracker.
 */
package app.printer2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import app.bluetooth.UsbPrinterFinder;
import app.label.SampleLabelBuilder;
import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;
import app.printer.PrintJob;
import app.printer.PrintProgress;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.StringIds;
import app.store.PrinterDatabase;
import views.ContentView;
import net.galtator.InputValidator;
import net.galtator.LicenseChecker;
import net.galtator.NetworkScanner;
import net.galtator.Pinger;

import talvorix.editors.shared.activities.LabelsActivityDocumentProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Tied to one Context. Dialogs are built on the Activity passed to each method, while strings,
 * toasts, drawables and system services come from the stored context.
 */
public class PrinterSetupHelper {
    
    private Context context;
    /**
     * Resolved once from default_category. Each analytics call here uses it twice: doubled and
     * followed by log_tag as the event key, and again as the category argument.
     */
    private String category;
    /**
     * Holds the whole flow's state. Each dialog reads and mutates this one object, and only
     * saveSettings writes it to the database. Within this flow the model field holds the chosen
     * company, address holds the printer model, offset holds the connection type, and footer holds
     * the device entry, the network address or the ok string. Must be assigned by loadSettings or
     * showSetupPrompt before any dialog that reads it opens.
     */
    private PrinterSettings settings;
    /**
     * Optional host for the test-print progress view. startSetupTask skips the progress display
     * when this is null.
     */
    private LinearLayout container;
    /**
     * Optional label showing the printer name after a save. When it is null, saving from the
     * summary dialog skips the labels prompt.
     */
    private TextView statusView;
    /**
     * Optional observer hook. After a save from the summary dialog it receives the ok string, set
     * from a click handler on the main thread as MutableLiveData.setValue requires.
     */
    private MutableLiveData<String> statusData;
    /**
     * Joins the parts of each logged message. For example, a company choice is logged as
     * company_label, then this separator, then the chosen entry.
     */
    private String separator;
    /**
     * Set to true when the user confirms a test print or chooses the no-printer option.
     */
    private boolean confirmed;
    private ErrorLogger errorLogger;
    private AnalyticsTracker analytics;

    /**
     * Stores the arguments as given, and container, status and liveData may be null. settings is
     * not touched here, so loadSettings or showSetupPrompt must run before the flow starts.
     */
    public PrinterSetupHelper(Context ctx, LinearLayout layout, TextView status, MutableLiveData<String> liveData) {
        context = ctx;
        container = layout;
        statusView = status;
        statusData = liveData;
        category = ctx.getString(StringIds.default_category);
        separator = " ";
        errorLogger = new ErrorLogger(ctx);
        analytics = new AnalyticsTracker(ctx);
    }

    /**
     * Company step, reached from Next in the Bluetooth, USB and network steps and from Back in the
     * model step. Next stores the chosen name in the model field and opens the model step. Back
     * returns to the connection menu, and Cancel only closes the dialog.
     */
    private void showCompanyDialog(Activity activity) {
        try {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutIds.dialog_list_selection);

            TextView titleLabel = dialog.findViewById(IdRes.list_title);
            TextView hintLabel = dialog.findViewById(IdRes.list_hint);
            TextView selectedItem = dialog.findViewById(IdRes.list_selection);

            // Preselects an earlier company, such as one set by applyPrinterPreset, unless it is
            // the literal "Other company". In that case the label keeps the text the layout gives
            // it, and OK rejects it only if that text equals not_set.
            if (!settings.getModel().equals("Other company")) {
                selectedItem.setText(settings.getModel());
            }

            ListView listView = dialog.findViewById(IdRes.list_items);

            Button editButton = dialog.findViewById(IdRes.list_button_1);
            Button okButton = dialog.findViewById(IdRes.list_button_2);
            Button cancelButton = dialog.findViewById(IdRes.list_button_3);

            titleLabel.setText(context.getString(StringIds.company_title));
            hintLabel.setText(context.getString(StringIds.company_hint));
            editButton.setText(context.getString(StringIds.back));
            okButton.setText(context.getString(StringIds.next));
            cancelButton.setText(context.getString(StringIds.cancel));

            // The company list does not depend on the current settings: both keys passed here are
            // default_category, and getBrandNames supplies the rows.
            PrinterSettings2 presetData = new PrinterSettings2(context, context.getString(StringIds.default_category), context.getString(StringIds.default_category));
            ArrayList<String> itemList = presetData.getBrandNames();
            
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, LayoutIds.list_item, itemList);
            listView.setAdapter(adapter);
            
            // Next refuses while the label still reads not_set and leaves the dialog open. On
            // success, the model field is updated before showPrinterModelDialog runs, because that
            // dialog builds its list from settings.getModel() at creation time. Swapping the two
            // calls would list models for the previous company.
            View.OnClickListener okAction = view -> {
                String chosenItem = selectedItem.getText().toString();
                if (chosenItem.equals(context.getString(StringIds.not_set))) {
                    Toast.makeText(context, context.getString(StringIds.select_item_first), Toast.LENGTH_LONG).show();
                } else {
                    analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                            context.getString(StringIds.company_label) + separator + chosenItem, null, category, true);
                    settings.setModel(chosenItem);
                    showPrinterModelDialog(activity);
                    dialog.cancel();
                }
            };
            
            View.OnClickListener cancelAction = view -> {
                analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                        context.getString(StringIds.company_label) + separator + context.getString(StringIds.cancel), null, category, true);
                dialog.cancel();
            };
            
            // Back returns to the connection menu. The connection type and address stay stored, so
            // choosing the same type again overwrites them.
            View.OnClickListener editAction = view -> {
                analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                        context.getString(StringIds.company_label) + separator + context.getString(StringIds.back), null, category, true);
                showConnectionMenu(activity);
                dialog.cancel();
            };
            
            // A tap only copies the row text into the selection label, and nothing is stored until
            // Next. The same pattern is used by the scan, model and Bluetooth lists.
            AdapterView.OnItemClickListener itemClickAction = (parent, view, position, id) -> {
                String selectedValue = (String) listView.getItemAtPosition(position);
                selectedItem.setText(selectedValue);
            };
            
            editButton.setOnClickListener(editAction);
            okButton.setOnClickListener(okAction);
            cancelButton.setOnClickListener(cancelAction);
            listView.setOnItemClickListener(itemClickAction);
            
            dialog.show();

        } catch (Exception ex) {
            // Covers only building and showing the dialog. The listeners run later on the UI
            // thread, outside this try, so exceptions thrown inside them are not logged here.
            errorLogger.logError(context.getString(StringIds.log_tag), context.getString(StringIds.error_company_dialog), ex.getMessage());
        }
    }

    /**
     * Network scan dialog opened on top of the address dialog. The four EditTexts belong to that
     * dialog, so Select writes the chosen entry's parts back into them and closes only this
     * dialog. The address dialog stays open for Test or Next.
     */
    private void showSplitFieldsDialog(Activity activity, EditText field1, EditText field2, EditText field3, EditText field4) {
        try {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutIds.dialog_network_scan);

            TextView titleLabel = dialog.findViewById(IdRes.list_title);
            TextView statusText = dialog.findViewById(IdRes.list_status);
            statusText.setText(context.getString(StringIds.scan_status));

            TextView hintLabel = dialog.findViewById(IdRes.list_hint);
            TextView selectedItem = dialog.findViewById(IdRes.list_selection);
            ListView listView = dialog.findViewById(IdRes.list_items);

            Button okButton = dialog.findViewById(IdRes.list_button_1);
            Button cancelButton = dialog.findViewById(IdRes.list_button_2);

            titleLabel.setText(context.getString(StringIds.scan_title));
            hintLabel.setText(context.getString(StringIds.scan_hint));
            okButton.setText(context.getString(StringIds.select));
            cancelButton.setText(context.getString(StringIds.cancel));

            new PrinterSettings2(context, context.getString(StringIds.default_category), context.getString(StringIds.default_category));
            ProgressBar progressBar = dialog.findViewById(IdRes.list_progress);
            // The scanner receives this dialog's list, status text and progress bar and starts at
            // once. The selection handler below reads whatever entries the ListView holds when a
            // row is tapped.
            NetworkScanner scanner = new NetworkScanner(context, listView, statusText, progressBar, activity);
            scanner.startScan();

            View.OnClickListener okAction = view -> {
                String destination = selectedItem.getText().toString();
                if (destination.equals(context.getString(StringIds.not_set))) {
                    Toast.makeText(context, context.getString(StringIds.select_item_first), Toast.LENGTH_LONG).show();
                } else {
                    // Splits the chosen entry on address_separator and puts the first four tokens
                    // into the four fields in order, so the entry must hold at least four tokens;
                    // extra tokens are ignored. StringTokenizer treats each character of the
                    // separator string as a delimiter and skips empty tokens. For example,
                    // a<sep>b<sep>c<sep>d fills the fields with a, b, c and d.
                    StringTokenizer splitter = new StringTokenizer(destination, context.getString(StringIds.address_separator));
                    field1.setText(splitter.nextToken());
                    field2.setText(splitter.nextToken());
                    field3.setText(splitter.nextToken());
                    field4.setText(splitter.nextToken());
                    dialog.cancel();
                }
            };
            
            // Cancel logs and closes only the scan dialog, and the address fields keep their
            // earlier text.
            View.OnClickListener cancelAction = view -> {
                analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                        context.getString(StringIds.connection_network) + separator + context.getString(StringIds.search) + separator + context.getString(StringIds.cancel), null, category, true);
                dialog.cancel();
            };
            
            AdapterView.OnItemClickListener itemClickAction = (parent, view, position, id) -> {
                String selectedValue = (String) listView.getItemAtPosition(position);
                selectedItem.setText(selectedValue);
            };
            
            okButton.setOnClickListener(okAction);
            cancelButton.setOnClickListener(cancelAction);
            listView.setOnItemClickListener(itemClickAction);
            
            dialog.show();

        } catch (Exception ex) {
            errorLogger.logError(context.getString(StringIds.log_tag), context.getString(StringIds.error_scan_dialog), ex.getMessage());
        }
    }

    /**
     * One-button notice shared by the USB check, the address test and the Bluetooth availability
     * check. The title is always printer_title and OK only closes it, so it never advances the
     * flow.
     */
    private void showMessageDialog(Activity activity, String message) {
        try {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutIds.dialog_message);

            TextView titleLabel = dialog.findViewById(IdRes.message_title);
            TextView msgLabel = dialog.findViewById(IdRes.message_text);
            Button okButton = dialog.findViewById(IdRes.message_ok);

            msgLabel.setText(message);
            titleLabel.setText(context.getString(StringIds.printer_title));

            View.OnClickListener okAction = view -> dialog.cancel();

            okButton.setOnClickListener(okAction);
            dialog.show();

        } catch (Exception ex) {
            errorLogger.logError(context.getString(StringIds.log_tag), context.getString(StringIds.error_message_dialog), ex.getMessage());
        }
    }

    /**
     * Model step. Its list comes from PrinterSettings2.getLanguages for the company held in the
     * model field, so it depends on the company step having run. Next stores the choice in the
     * address field and opens the summary, and Back returns to the company step.
     */
    private void showPrinterModelDialog(Activity activity) {
        try {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutIds.dialog_list_selection);

            TextView titleLabel = dialog.findViewById(IdRes.list_title);
            TextView hintLabel = dialog.findViewById(IdRes.list_hint);
            TextView selectedItem = dialog.findViewById(IdRes.list_selection);

            // Preselects a model already in the address field, such as one set by
            // applyPrinterPreset, unless it equals the literal "Generic Printer".
            if (!settings.getAddress().equals("Generic Printer")) {
                selectedItem.setText(settings.getAddress());
            }

            ListView listView = dialog.findViewById(IdRes.list_items);

            Button editButton = dialog.findViewById(IdRes.list_button_1);
            Button okButton = dialog.findViewById(IdRes.list_button_2);
            Button cancelButton = dialog.findViewById(IdRes.list_button_3);

            titleLabel.setText(context.getString(StringIds.model_title));
            hintLabel.setText(context.getString(StringIds.model_label));
            editButton.setText(context.getString(StringIds.back));
            okButton.setText(context.getString(StringIds.next));
            cancelButton.setText(context.getString(StringIds.cancel));

            // Keyed by the company chosen in the previous step, so changing the company there
            // changes the rows shown here.
            PrinterSettings2 presetData = new PrinterSettings2(context, settings.getModel(), context.getString(StringIds.default_category));
            ArrayList<String> itemList = presetData.getLanguages();
            
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, LayoutIds.list_item, itemList);
            listView.setAdapter(adapter);
            
            View.OnClickListener okAction = view -> {
                if (selectedItem.getText().equals(context.getString(StringIds.not_set))) {
                    Toast.makeText(context, context.getString(StringIds.select_model_first), Toast.LENGTH_LONG).show();
                } else {
                    settings.setAddress(selectedItem.getText().toString());
                    // A name still equal to default_name or initial_name is replaced by the chosen
                    // model, and any other name is kept. Both comparisons are evaluated because |
                    // does not short-circuit. For example, if the name equals initial_name and the
                    // entry is "M", the name becomes "M".
                    String deviceName = settings.getName();
                    Boolean noName = deviceName.equals(context.getString(StringIds.default_name));
                    Boolean noNewName = deviceName.equals(context.getString(StringIds.initial_name));
                    if (noName | noNewName) {
                        settings.setName(settings.getAddress());
                    }
                    analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                            context.getString(StringIds.model_label) + separator + selectedItem.getText().toString(), null, category, true);
                    // The summary reads every field once while it is being built, so it must open
                    // only after the address and name updates above.
                    showSettingsSummaryDialog(activity);
                    dialog.cancel();
                }
            };
            
            View.OnClickListener cancelAction = view -> {
                analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                        context.getString(StringIds.model_label) + separator + context.getString(StringIds.cancel), null, category, true);
                dialog.cancel();
            };
            
            // Back reopens the company step, which preselects the current company.
            View.OnClickListener editAction = view -> {
                analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                        context.getString(StringIds.model_label) + separator + context.getString(StringIds.back), null, category, true);
                showCompanyDialog(activity);
                dialog.cancel();
            };
            
            AdapterView.OnItemClickListener itemClickAction = (parent, view, position, id) -> {
                String selectedValue = (String) listView.getItemAtPosition(position);
                selectedItem.setText(selectedValue);
            };
            
            editButton.setOnClickListener(editAction);
            okButton.setOnClickListener(okAction);
            cancelButton.setOnClickListener(cancelAction);
            listView.setOnItemClickListener(itemClickAction);
            
            dialog.show();

        } catch (Exception ex) {
            errorLogger.logError(context.getString(StringIds.log_tag), context.getString(StringIds.error_model_dialog), ex.getMessage());
        }
    }

    /**
     * Bluetooth step. Lists the entries returned by UsbPrinterFinder.findPrinters and offers
     * buttons to open a system settings screen and to reload the list. Next stores the chosen
     * entry in the footer, lets applyPrinterPreset fill the company and model from it, and opens
     * the company step.
     */
    private void showPrinterBrandDialog(Activity activity) {
        try {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutIds.dialog_device_list);

            TextView titleLabel = dialog.findViewById(IdRes.list_title);
            TextView hintLabel = dialog.findViewById(IdRes.list_hint);
            TextView selectedItem = dialog.findViewById(IdRes.list_selection);

            ListView listView = dialog.findViewById(IdRes.list_items);

            // Each button's label matches its action. refreshButton (list_button_1) is labelled
            // open_settings and wired to openControlPanel, and openControlPanelButton
            // (list_button_2) is labelled refresh and wired to refreshAction.
            Button refreshButton = dialog.findViewById(IdRes.list_button_1);
            Button openControlPanelButton = dialog.findViewById(IdRes.list_button_2);
            Button editButton = dialog.findViewById(IdRes.list_button_3);
            Button okButton = dialog.findViewById(IdRes.list_button_4);
            Button cancelButton = dialog.findViewById(IdRes.list_button_5);

            titleLabel.setText(context.getString(StringIds.bluetooth_title));
            hintLabel.setText(context.getString(StringIds.bluetooth_hint));
            refreshButton.setText(context.getString(StringIds.open_settings));
            openControlPanelButton.setText(context.getString(StringIds.refresh));
            editButton.setText(context.getString(StringIds.back));
            okButton.setText(context.getString(StringIds.next));
            cancelButton.setText(context.getString(StringIds.cancel));

            // The list is filled once when the dialog is built. New pairings made in settings
            // appear only after the refresh button is pressed.
            UsbPrinterFinder printerFinder = new UsbPrinterFinder();
            ArrayList<String> deviceList = printerFinder.findPrinters(activity);

            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, LayoutIds.list_item, deviceList);
            listView.setAdapter(adapter);
            
            View.OnClickListener openControlPanel = view -> {
                try {
                    analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                            context.getString(StringIds.connection_bluetooth) + separator + context.getString(StringIds.open_settings), null, category, true);
                    // Starts the activity named by the settings_package and settings_activity
                    // strings as a launcher entry in a new task. If that activity cannot be
                    // started, startActivity throws and the catch shows an attention dialog with
                    // settings_unavailable instead. This dialog stays open in both cases.
                    Intent dataIntent = new Intent("android.intent.action.MAIN", null);
                    dataIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    ComponentName component = new ComponentName(context.getString(StringIds.settings_package), context.getString(StringIds.settings_activity));
                    dataIntent.setComponent(component);
                    dataIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(dataIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder.setTitle(context.getString(StringIds.attention_title));
                    ContentView messageView = new ContentView(activity, context, context.getString(StringIds.settings_unavailable), Drawables.dialog_icon);
                    View messageLayout = messageView.getView();
                    dialogBuilder.setView(messageLayout);
                    dialogBuilder.setPositiveButton(StringIds.ok, (di, which) -> di.cancel());
                    dialogBuilder.show();
                }
            };
            
            // Queries the finder again and swaps in a new adapter. The selection label is left
            // unchanged, so an entry chosen before the refresh can still be confirmed.
            View.OnClickListener refreshAction = view -> {
                analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                        context.getString(StringIds.connection_bluetooth) + separator + context.getString(StringIds.refresh), null, category, true);
                UsbPrinterFinder refreshFinder = new UsbPrinterFinder();
                ArrayList<String> refreshedDevices = refreshFinder.findPrinters(activity);
                ArrayAdapter<String> refreshAdapter = new ArrayAdapter<>(context, LayoutIds.list_item, refreshedDevices);
                listView.setAdapter(refreshAdapter);
            };
            
            View.OnClickListener cancelAction = view -> {
                analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                        context.getString(StringIds.connection_bluetooth) + separator + context.getString(StringIds.cancel), null, category, true);
                dialog.cancel();
            };
            
            View.OnClickListener editAction = view -> {
                analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                        context.getString(StringIds.connection_bluetooth) + separator + context.getString(StringIds.back), null, category, true);
                showConnectionMenu(activity);
                dialog.cancel();
            };
            
            View.OnClickListener okAction = view -> {
                String printerModel = selectedItem.getText().toString();
                if (printerModel.equals(context.getString(StringIds.not_set))) {
                    Toast.makeText(context, context.getString(StringIds.select_device_first), Toast.LENGTH_LONG).show();
                } else {
                    analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                            context.getString(StringIds.connection_bluetooth) + separator + context.getString(StringIds.next) + separator + printerModel, null, category, true);
                    // The entry goes into the footer before applyPrinterPreset runs. The preset
                    // then runs before the company dialog is built, so that dialog can preselect
                    // the company the preset chose.
                    settings.setFooter(printerModel);
                    applyPrinterPreset(printerModel, settings);
                    showCompanyDialog(activity);
                    dialog.cancel();
                }
            };
            
            AdapterView.OnItemClickListener itemClickAction = (parent, view, position, id) -> {
                String selectedValue = (String) listView.getItemAtPosition(position);
                selectedItem.setText(selectedValue);
            };
            
            refreshButton.setOnClickListener(openControlPanel);
            openControlPanelButton.setOnClickListener(refreshAction);
            editButton.setOnClickListener(editAction);
            okButton.setOnClickListener(okAction);
            cancelButton.setOnClickListener(cancelAction);
            listView.setOnItemClickListener(itemClickAction);
            
            dialog.show();

        } catch (Exception ex) {
            errorLogger.logError(context.getString(StringIds.log_tag), context.getString(StringIds.error_bluetooth_dialog), ex.getMessage());
        }
    }

    /**
     * Network address step with four part fields. Test checks the joined address and reports the
     * result without storing it. Next validates the address and stores it as the footer without
     * testing the connection. Search opens the scan dialog on top to fill the fields.
     */
    private void showValidationDialog(Activity activity) {
        try {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutIds.dialog_network_address);

            TextView titleLabel = dialog.findViewById(IdRes.address_title);
            EditText inputField1 = dialog.findViewById(IdRes.address_part_1);
            EditText inputField2 = dialog.findViewById(IdRes.address_part_2);
            EditText inputField3 = dialog.findViewById(IdRes.address_part_3);
            EditText inputField4 = dialog.findViewById(IdRes.address_part_4);

            Button editButton = dialog.findViewById(IdRes.address_button_1);
            Button saveButton = dialog.findViewById(IdRes.address_button_2);
            Button validateButton = dialog.findViewById(IdRes.address_button_3);
            Button cancelButton = dialog.findViewById(IdRes.address_button_4);
            Button splitButton = dialog.findViewById(IdRes.address_button_5);

            titleLabel.setText(context.getString(StringIds.address_title));
            editButton.setText(context.getString(StringIds.back));
            saveButton.setText(context.getString(StringIds.next));
            validateButton.setText(context.getString(StringIds.test_connection));
            splitButton.setText(context.getString(StringIds.search_network));

            View.OnClickListener validateAction = view -> {
                String sep = context.getString(StringIds.address_separator);
                // Joins the four parts with address_separator between them. String concatenation
                // calls toString on each Editable, so parts with and without an explicit toString
                // give the same text. With parts a, b, c and d the result is a+sep+b+sep+c+sep+d,
                // and empty fields still add their separators.
                String sn = inputField1.getText() + sep + inputField2.getText().toString() + sep + inputField3.getText() + sep + inputField4.getText();

                InputValidator validator = new InputValidator();
                Boolean valid = validator.isValid(sn);

                // Invalid text is reported with a toast and logged, and no comparison or ping
                // follows.
                if (!valid) {
                    analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                            context.getString(StringIds.connection_network) + separator + context.getString(StringIds.invalid_address), null, category, true);
                    Toast.makeText(context, context.getString(StringIds.invalid_address), Toast.LENGTH_LONG).show();
                } else {
                    LicenseChecker licenseChecker = new LicenseChecker();
                    String licenseVersion = licenseChecker.getLicenseKey(true);

                    // When the joined address equals the value returned by getLicenseKey(true),
                    // the own_device_address message is shown instead of a connection test, and no
                    // ping is sent.
                    if (licenseVersion.equals(sn)) {
                        showMessageDialog(activity, context.getString(StringIds.own_device_address));

                        analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                                context.getString(StringIds.connection_network) + separator + context.getString(StringIds.own_device_address), null, category, true);
                    } else {
                        Pinger pinger = new Pinger();
                        // Runs only for a valid address that differs from that value. A failed
                        // ping is reported as address_not_set when the text equals
                        // default_address, and as connection_failed otherwise.
                        Boolean pingValid = pinger.pingShell(context, sn);

                        if (pingValid) {
                            Toast.makeText(context, context.getString(StringIds.connection_success), Toast.LENGTH_LONG).show();

                            analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                                    context.getString(StringIds.connection_network) + separator + context.getString(StringIds.ok), null, category, true);
                        } else {
                            if (sn.equals(context.getString(StringIds.default_address))) {
                                showMessageDialog(activity, context.getString(StringIds.address_not_set));

                                analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                                        context.getString(StringIds.connection_network) + separator + context.getString(StringIds.address_not_set), null, category, true);
                            } else {
                                showMessageDialog(activity, context.getString(StringIds.connection_failed));

                                analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                                        context.getString(StringIds.connection_network) + separator + context.getString(StringIds.connection_failed), null, category, true);
                            }
                        }
                    }
                }
            };
            
            View.OnClickListener saveAction = view -> {
                String sep = context.getString(StringIds.address_separator);
                String sn = inputField1.getText() + sep + inputField2.getText().toString() + sep + inputField3.getText() + sep + inputField4.getText();

                InputValidator validator = new InputValidator();
                Boolean valid = validator.isValid(sn);

                if (!valid) {
                    analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                            context.getString(StringIds.connection_network) + separator + context.getString(StringIds.invalid_address), null, category, true);
                    Toast.makeText(context, context.getString(StringIds.invalid_address), Toast.LENGTH_LONG).show();
                } else {
                    // Unlike the other network logs, this call passes null settings and appends
                    // the address to connection_network without the separator.
                    analytics.logEvent(null, category + category + context.getString(StringIds.log_tag),
                            context.getString(StringIds.connection_network) + sn, null, category, true);
                    // The address becomes the footer before the company step opens, so needsSetup
                    // no longer flags a network printer once a real address is stored.
                    settings.setFooter(sn);
                    showCompanyDialog(activity);
                    dialog.cancel();
                }
            };
            
            View.OnClickListener cancelAction = view -> {
                analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                        context.getString(StringIds.connection_network) + separator + context.getString(StringIds.cancel), null, category, true);
                dialog.cancel();
            };
            
            View.OnClickListener editAction = view -> {
                analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                        context.getString(StringIds.connection_network) + separator + context.getString(StringIds.back), null, category, true);
                showConnectionMenu(activity);
                dialog.cancel();
            };
            
            View.OnClickListener splitAction = view -> {
                analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                        context.getString(StringIds.connection_network) + separator + context.getString(StringIds.search), null, category, true);
                // The scan dialog opens on top without closing this one, so the fields it fills
                // stay visible and editable here.
                showSplitFieldsDialog(activity, inputField1, inputField2, inputField3, inputField4);
            };
            
            editButton.setOnClickListener(editAction);
            saveButton.setOnClickListener(saveAction);
            validateButton.setOnClickListener(validateAction);
            cancelButton.setOnClickListener(cancelAction);
            splitButton.setOnClickListener(splitAction);

            dialog.show();

        } catch (Exception ex) {
            errorLogger.logError(context.getString(StringIds.log_tag), context.getString(StringIds.error_address_dialog), ex.getMessage());
        }
    }

    /**
     * USB step. Check reports through a message dialog whether the device supports USB host mode
     * and, if so, whether any USB device is attached. Next moves on to the company step whether or
     * not Check was pressed, and Back returns to the connection menu.
     */
    private void showUsbCheckDialog(Activity activity) {
        try {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutIds.dialog_usb);

            TextView titleLabel = dialog.findViewById(IdRes.usb_title);
            TextView hintLabel = dialog.findViewById(IdRes.usb_hint);

            ImageView syncImage = dialog.findViewById(IdRes.usb_image);
            syncImage.setImageDrawable(this.context.getResources().getDrawable(Drawables.usb_image));

            Button checkButton = dialog.findViewById(IdRes.usb_button_1);
            Button editButton = dialog.findViewById(IdRes.usb_button_2);
            Button okButton = dialog.findViewById(IdRes.usb_button_3);
            Button cancelButton = dialog.findViewById(IdRes.usb_button_4);

            titleLabel.setText(context.getString(StringIds.usb_title));
            hintLabel.setText(context.getString(StringIds.usb_hint));
            checkButton.setText(context.getString(StringIds.usb_check));
            editButton.setText(context.getString(StringIds.back));
            okButton.setText(context.getString(StringIds.next));
            cancelButton.setText(context.getString(StringIds.cancel));

            View.OnClickListener checkAction = view -> {
                Boolean hasUsb;
                // Attached devices are queried only when host mode is reported. This gives three
                // outcomes: not supported, device found, or device not found, each shown and
                // logged.
                hasUsb = hasUsbHostFeature();
                if (!hasUsb) {
                    showMessageDialog(activity, context.getString(StringIds.usb_not_supported));

                    analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                            context.getString(StringIds.connection_usb) + separator + context.getString(StringIds.usb_not_supported), null, category, true);
                } else {
                    Boolean isConnected = isUsbDeviceConnected();
                    if (isConnected) {
                        showMessageDialog(activity, context.getString(StringIds.usb_device_found));

                        analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                                context.getString(StringIds.connection_usb) + separator + context.getString(StringIds.usb_device_found), null, category, true);
                    } else {
                        showMessageDialog(activity, context.getString(StringIds.usb_device_not_found));

                        analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                                context.getString(StringIds.connection_usb) + separator + context.getString(StringIds.usb_device_not_found), null, category, true);
                    }
                }
            };
            
            View.OnClickListener editAction = view -> {
                analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                        context.getString(StringIds.connection_usb) + separator + context.getString(StringIds.back), null, category, true);
                showConnectionMenu(activity);
                dialog.cancel();
            };
            
            // No device or address is stored here; the connection menu already set the footer to
            // the ok string for USB.
            View.OnClickListener okAction = view -> {
                analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                        context.getString(StringIds.connection_usb) + separator + context.getString(StringIds.next), null, category, true);
                showCompanyDialog(activity);
                dialog.cancel();
            };
            
            View.OnClickListener cancelAction = view -> {
                analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                        context.getString(StringIds.connection_usb) + separator + context.getString(StringIds.cancel), null, category, true);
                dialog.cancel();
            };
            
            checkButton.setOnClickListener(checkAction);
            editButton.setOnClickListener(editAction);
            okButton.setOnClickListener(okAction);
            cancelButton.setOnClickListener(cancelAction);

            dialog.show();

        } catch (Exception ex) {
            errorLogger.logError(context.getString(StringIds.log_tag), context.getString(StringIds.error_usb_dialog), ex.getMessage());
        }
    }

    /**
     * Asks whether the test print came out. Yes marks the run confirmed and hides toggleButton, No
     * shows it, and Retry prints again through startSetupTask, which opens a new copy of this
     * question. In the summary flow, toggleButton is the summary's edit button.
     */
    private void showToggleDialog(Activity activity, Button toggleButton) {
        try {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutIds.dialog_test_print);

            TextView titleLabel = dialog.findViewById(IdRes.menu_title);
            titleLabel.setText(context.getString(StringIds.test_print_question));

            // Roles follow the labels and listeners rather than the variable names:
            // question_button_1 is Yes, question_button_2 is No and question_button_3 is Retry.
            Button editButton = dialog.findViewById(IdRes.question_button_1);
            Button saveButton = dialog.findViewById(IdRes.question_button_2);
            Button validateButton = dialog.findViewById(IdRes.question_button_3);

            editButton.setText(context.getString(StringIds.yes));
            saveButton.setText(context.getString(StringIds.no));
            validateButton.setText(context.getString(StringIds.retry));

            ImageView menuImage = dialog.findViewById(IdRes.question_image);
            menuImage.setImageDrawable(this.context.getResources().getDrawable(Drawables.test_print_image));

            View.OnClickListener editAction = view -> {
                confirmed = true;
                analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                        context.getString(StringIds.test_print) + separator + context.getString(StringIds.ok), null, category, true);
                toggleButton.setVisibility(View.GONE);
                Toast.makeText(context, context.getString(StringIds.test_print_ok), Toast.LENGTH_LONG).show();
                dialog.cancel();
            };
            
            View.OnClickListener saveAction = view -> {
                analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                        context.getString(StringIds.test_print) + separator + context.getString(StringIds.no), null, category, true);
                Toast.makeText(context, context.getString(StringIds.test_print_failed), Toast.LENGTH_LONG).show();
                toggleButton.setVisibility(View.VISIBLE);
                dialog.cancel();
            };
            
            View.OnClickListener validateAction = view -> {
                analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                        context.getString(StringIds.test_print) + separator + context.getString(StringIds.retry_label), null, category, true);
                // startSetupTask runs before this dialog is cancelled, so the new question opens
                // first and this one closes after it.
                startSetupTask(activity, toggleButton);
                dialog.cancel();
            };
            
            editButton.setOnClickListener(editAction);
            saveButton.setOnClickListener(saveAction);
            validateButton.setOnClickListener(validateAction);

            dialog.show();

        } catch (Exception ex) {
            errorLogger.logError(context.getString(StringIds.log_tag), context.getString(StringIds.error_test_print_dialog), ex.getMessage());
        }
    }

    /**
     * Final step. Shows the company (model field), printer model (address field), connection type
     * (offset field) and device address (footer field). The listener names do not match their
     * buttons: the bindings at the end make the test-print button print, the edit button restart
     * through showSetupPrompt, and the save button persist the settings.
     */
    private void showSettingsSummaryDialog(Activity activity) {
        try {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutIds.dialog_summary);

            TextView titleLabel = dialog.findViewById(IdRes.summary_title);

            TextView nameLabel = dialog.findViewById(IdRes.summary_label_1);
            TextView nameText = dialog.findViewById(IdRes.summary_value_1);

            TextView modelLabel = dialog.findViewById(IdRes.summary_label_2);
            TextView modelText = dialog.findViewById(IdRes.summary_value_2);

            TextView addressLabel = dialog.findViewById(IdRes.summary_label_3);
            TextView addressText = dialog.findViewById(IdRes.summary_value_3);

            TextView typeLabel = dialog.findViewById(IdRes.summary_label_4);
            TextView typeText = dialog.findViewById(IdRes.summary_value_4);

            Button okButton = dialog.findViewById(IdRes.summary_button_1);
            Button editButton = dialog.findViewById(IdRes.summary_button_2);
            Button cancelButton = dialog.findViewById(IdRes.summary_button_3);

            View centerView = dialog.findViewById(IdRes.summary_divider);

            titleLabel.setText(context.getString(StringIds.summary_title));

            nameLabel.setText(context.getString(StringIds.company_label));

            modelLabel.setText(context.getString(StringIds.model_label));

            addressLabel.setText(context.getString(StringIds.connection_label));

            // typeValue starts as default_category and is replaced only for the Bluetooth,
            // alternate and network types. For any other offset, the address row and its divider
            // are hidden, although typeLabel still receives the unchanged default. For example, an
            // offset equal to connection_network labels the row with ip_address_label.
            String typeValue = context.getString(StringIds.default_category);
            if (settings.getOffset().equals(context.getString(StringIds.connection_bluetooth))) {
                typeValue = context.getString(StringIds.device_address_label);
            } else if (settings.getOffset().equals(context.getString(StringIds.connection_alternate))) {
                typeValue = context.getString(StringIds.device_address_label);
            } else if (settings.getOffset().equals(context.getString(StringIds.connection_network))) {
                typeValue = context.getString(StringIds.ip_address_label);
            } else {
                typeLabel.setVisibility(View.GONE);
                typeText.setVisibility(View.GONE);
                centerView.setVisibility(View.GONE);
            }

            typeLabel.setText(typeValue);

            okButton.setText(context.getString(StringIds.test_print));
            editButton.setText(context.getString(StringIds.edit));
            cancelButton.setText(context.getString(StringIds.save));

            nameText.setText(settings.getModel());
            modelText.setText(settings.getAddress());
            addressText.setText(settings.getOffset());
            typeText.setText(settings.getFooter());

            // Save persists through saveSettings and updates statusView, then opens the labels
            // prompt only when statusView exists. It also reports the ok string through statusData
            // when that exists. An exception anywhere here is logged and the dialog stays open,
            // because the cancel call comes last.
            View.OnClickListener okAction = view -> {
                try {
                    analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                            context.getString(StringIds.printer_title) + separator + context.getString(StringIds.save), null, category, true);
                    saveSettings();
                    if (statusView != null) {
                        statusView.setText(settings.getName());
                        showLabelsPrompt(activity, settings);
                    }
                    if (statusData != null) {
                        statusData.setValue(context.getString(StringIds.ok));
                    }
                    dialog.cancel();
                } catch (Exception ex) {
                    errorLogger.logError(context.getString(StringIds.log_tag), context.getString(StringIds.error_save_settings), ex.getMessage());
                }
            };
            
            // Test print keeps the summary open and passes the edit button to startSetupTask, so
            // the later Yes or No answer hides or shows that button.
            View.OnClickListener editAction = view -> {
                analytics.logEvent(null, category + category + context.getString(StringIds.log_tag),
                        context.getString(StringIds.printer_title) + separator + context.getString(StringIds.test_print), null, category, true);
                startSetupTask(activity, editButton);
            };
            
            // Edit reopens the setup prompt with the current settings object, so a new pass
            // through the flow starts from the values already chosen. Nothing is saved.
            View.OnClickListener cancelAction = view -> {
                analytics.logEvent(null, category + category + context.getString(StringIds.log_tag),
                        context.getString(StringIds.printer_title) + separator + context.getString(StringIds.edit), null, category, true);
                showSetupPrompt(activity, settings);
                dialog.cancel();
            };
            
            okButton.setOnClickListener(editAction);
            editButton.setOnClickListener(cancelAction);
            cancelButton.setOnClickListener(okAction);

            dialog.show();

        } catch (Exception ex) {
            errorLogger.logError(context.getString(StringIds.log_tag), context.getString(StringIds.error_summary_dialog), ex.getMessage());
        }
    }

    /**
     * Returns false when the package manager reports no USB host feature or when the query throws.
     * A failure is logged, not rethrown.
     */
    private boolean hasUsbHostFeature() {
        boolean hasUsb = false;
        try {
            PackageManager packageManager = this.context.getPackageManager();
            hasUsb = packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST);
        } catch (Exception ex) {
            errorLogger.logError(context.getString(StringIds.log_tag), context.getString(StringIds.error_usb_feature), ex.getMessage());
        }
        return hasUsb;
    }

    /**
     * True when the USB service lists at least one attached device of any kind; no check is made
     * that the device is a printer. A missing USB service or an exception gives false.
     */
    private boolean isUsbDeviceConnected() {
        boolean hasDevice = false;
        try {
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (usbManager != null) {
                HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
                if (usbDevices.size() != 0) {
                    hasDevice = true;
                }
            }
        } catch (Exception ex) {
            errorLogger.logError(context.getString(StringIds.log_tag), context.getString(StringIds.error_usb_devices), ex.getMessage());
        }
        return hasDevice;
    }

    /**
     * Prints a sample label built from test_label using the current settings, with a progress view
     * only when container is set. The question dialog opens right after execute returns, without
     * waiting for any result the job reports. If setup throws before that point, the error is
     * logged and no question appears.
     */
    private void startSetupTask(Activity activity, Button button) {
        try {
            PrintProgress progress = new PrintProgress(context);
            if (container != null) {
                progress.showProgress(container);
            }
            SampleLabelBuilder builder = new SampleLabelBuilder(context, context.getString(StringIds.test_label));
            // The job receives the shared settings object itself, so it prints with whatever the
            // flow has chosen so far, even before anything is saved.
            PrintJob taskPrinter = new PrintJob(settings, builder.build(), context.getString(StringIds.test_print_job), context, activity, false, context.getString(StringIds.default_category), progress);
            taskPrinter.execute();
            showToggleDialog(activity, button);
        } catch (Exception ex) {
            errorLogger.logError(context.getString(StringIds.log_tag), context.getString(StringIds.error_test_print), ex.getMessage());
        }
    }

    /**
     * Writes the slot the settings came from (default_printer_key when they name none) with the
     * current settings, passing the default folder in two places, then marks that slot as the
     * default. Any exception, from
     * the database or from a null statusView, is discarded without logging. A null statusView
     * fails only after both database calls have run, so the save itself still happens.
     */
    private void saveSettings() {
        try {
            String setupMode = settings.getId() != null ? settings.getId() : context.getString(StringIds.default_printer_key);
            String folder = context.getString(StringIds.default_folder);

            // Every non-digit is stripped before parsing the row number, so an id like "A1B2"
            // gives row 12. An id with no digits makes parseInt throw before any write, and the
            // empty catch below discards that.
            PrinterDatabase db = new PrinterDatabase(context);
            // The row id follows the slot number ("Printer2" is row 2), as the slots are inserted in order
            db.updatePrinter(Integer.parseInt(setupMode.replaceAll("\\D", "")), setupMode, folder, settings.getName(), settings.getModel(), settings.getAddress(), settings.getLanguage(),
                    settings.getDensity(), settings.getWidth(), settings.getHeight(), settings.getSpeed(), settings.getPort(),
                    settings.getCopies(), settings.getOffset(), settings.getFooter(), settings.getMargin(), folder);

            // Runs only after updatePrinter returns, so a failed update leaves the previous
            // default marker in place.
            db.setDefaultPrinter(setupMode);

            statusView.setText(settings.getName());
        } catch (Exception ex) {
        }
    }

    /**
     * Chooses the working settings: the argument if given, else the database's default printer,
     * else a new PrinterSettings. No dialog is shown, so this suits callers that open a later step
     * such as showConnectionMenu directly.
     */
    public void loadSettings(PrinterSettings defaultSettings) {
        if (defaultSettings == null) {
            PrinterDatabase db = new PrinterDatabase(context);
            defaultSettings = db.getDefaultPrinter();
        }
        if (defaultSettings == null) {
            defaultSettings = new PrinterSettings();
        }
        this.settings= defaultSettings;
    }

    /**
     * Fills the company (model field) and printer model (address field) from a device entry such
     * as one chosen in the Bluetooth step. Each rule is a separate if, so every matching rule runs
     * in order and the last match wins, and an entry that matches nothing leaves both fields
     * unchanged. Works on the settings argument, which may not be the shared field.
     */
    public void applyPrinterPreset(String printerType, PrinterSettings settings) {
        try {
            // Set default name if not specified
            if (settings.getName().equals(context.getString(StringIds.not_set))) {
                // The raw entry becomes the name only while the name still equals not_set, and
                // this happens before any preset rule runs.
                settings.setName(printerType);
            }

            // Printer preset configurations
            if (printerType.contains(context.getString(StringIds.match_58hb6))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("58HB6");
            }
            if (printerType.contains(context.getString(StringIds.match_generic_tickets))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("Generic Tickets Printer");
            }
            if (printerType.contains(context.getString(StringIds.match_af230))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("AF-230");
            }
            if (printerType.contains(context.getString(StringIds.match_b11))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("B11");
            }
            if (printerType.contains(context.getString(StringIds.match_b21))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("B21");
            }
            if (printerType.contains(context.getString(StringIds.match_p8_baypage))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("P8 Baypage");
            }
            if (printerType.contains(context.getString(StringIds.match_blueprint_m58))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("Blueprint M58");
            }
            if (printerType.contains(context.getString(StringIds.match_bmau32))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("BMAU32");
            }
            if (printerType.contains(context.getString(StringIds.match_generic_tickets_2))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("Generic Tickets Printer");
            }
            if (printerType.contains(context.getString(StringIds.match_bbp_58e))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("BBP 58E");
            }
            if (printerType.contains(context.getString(StringIds.match_bellav_zcs))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("BellaV ZCS");
            }
            if (printerType.contains(context.getString(StringIds.match_cc410))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("CC410");
            }
            if (printerType.contains(context.getString(StringIds.match_d11))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("D11");
            }
            if (printerType.contains(context.getString(StringIds.match_d30))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("D30");
            }
            if (printerType.contains(context.getString(StringIds.match_dp30))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("DP30");
            }
            if (printerType.contains(context.getString(StringIds.match_dpp350))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("DPP-350");
            }
            if (printerType.contains(context.getString(StringIds.match_eq11))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("EQ11");
            }
            if (printerType.contains(context.getString(StringIds.match_ep5802ai))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("EP5802AI");
            }
            if (printerType.contains(context.getString(StringIds.match_g5))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("G5");
            }
            if (printerType.contains(context.getString(StringIds.match_gl1020))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("GoLink GL-1020");
            }
            if (printerType.contains(context.getString(StringIds.match_gl28))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("GoLink GL-28");
            }
            if (printerType.contains(context.getString(StringIds.match_hs58huai))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("HSPOS HS-58HUAI");
            }
            if (printerType.contains(context.getString(StringIds.match_hs802)) ||
                    printerType.contains(context.getString(StringIds.match_hs802_2))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("HS-802");
            }
            if (printerType.contains(context.getString(StringIds.match_tp510))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("Jolimark TP510");
            }
            if (printerType.contains(context.getString(StringIds.match_jlp352))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("JLP-352");
            }
            if (printerType.contains(context.getString(StringIds.match_jp58h))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("JP58H");
            }
            if (printerType.contains(context.getString(StringIds.match_kp1025))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("Knup KP-1025");
            }
            if (printerType.contains(context.getString(StringIds.match_lr200m))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("LR200M");
            }
            if (printerType.contains(context.getString(StringIds.match_eq11))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("EQ11");
            }
            if (printerType.contains(context.getString(StringIds.match_mp58c1))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("MP-58C1");
            }
            if (printerType.contains(context.getString(StringIds.match_mp80))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("MP-80");
            }
            if (printerType.contains(context.getString(StringIds.match_mpt_ii))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("MPT-II");
            }
            if (printerType.contains(context.getString(StringIds.match_mtp_ii))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("MTP-II");
            }
            if (printerType.contains(context.getString(StringIds.match_mtp_iii))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("MTP-III");
            }
            if (printerType.contains(context.getString(StringIds.match_mtp_2))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("MTP-2");
            }
            if (printerType.contains(context.getString(StringIds.match_mtp_3))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("MTP-3");
            }
            if (printerType.contains(context.getString(StringIds.match_np100))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("NP100");
            }
            if (printerType.contains(context.getString(StringIds.match_p11))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("P11");
            }
            if (printerType.contains(context.getString(StringIds.match_p20a))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("P20a");
            }
            if (printerType.contains(context.getString(StringIds.match_peripage))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("PeriPage");
            }
            if (printerType.contains(context.getString(StringIds.match_poooli))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("Poooli");
            }
            if (printerType.contains(context.getString(StringIds.match_qr285a))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("QR285A");
            }
            if (printerType.contains(context.getString(StringIds.match_qr380a))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("QR380A");
            }
            if (printerType.contains(context.getString(StringIds.match_qsprinter))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("QSPrinter");
            }
            if (printerType.contains(context.getString(StringIds.match_mlp80a))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("RG MLP-80A");
            }
            if (printerType.contains(context.getString(StringIds.match_rd_c58s))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("RD-C58S");
            }
            if (printerType.contains(context.getString(StringIds.match_rd_g80))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("RD-G80");
            }
            if (printerType.contains(context.getString(StringIds.match_rp58))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("RP58");
            }
            if (printerType.contains(context.getString(StringIds.match_rpp02))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("RPP02");
            }
            if (printerType.contains(context.getString(StringIds.match_rpp300))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("RPP300");
            }
            if (printerType.contains(context.getString(StringIds.match_xt423))) {
                settings.setModel("Ticket - Receipts printer");
                settings.setAddress("Zicox XT423");
            }
            // From here on, the rules set a brand as the company and a brand-plus-model string as
            // the model, still matched anywhere in the entry.
            if (printerType.contains(context.getString(StringIds.match_2b2023b))) {
                settings.setModel("4Barcode");
                settings.setAddress("4Barcode 2B-2023B");
            }
            if (printerType.contains(context.getString(StringIds.match_4b2033pa))) {
                settings.setModel("4Barcode");
                settings.setAddress("4Barcode 4B-2033PA");
            }
            if (printerType.contains(context.getString(StringIds.match_4b2054))) {
                settings.setModel("4Barcode");
                settings.setAddress("4Barcode 4B-2054");
            }
            if (printerType.contains(context.getString(StringIds.match_by245))) {
                settings.setModel("BeePrt");
                settings.setAddress("BeePrt BY-245");
            }
            if (printerType.contains(context.getString(StringIds.match_slp_dx220))) {
                settings.setModel("Bixolon");
                settings.setAddress("Bixolon SLP-DX220");
            }
            if (printerType.contains(context.getString(StringIds.match_spp_r200iii))) {
                settings.setModel("Bixolon");
                settings.setAddress("Bixolon SPP-R200III");
            }
            if (printerType.contains(context.getString(StringIds.match_rj4250wb))) {
                settings.setModel("Brother");
                settings.setAddress("Brother RJ-4250WB");
            }
            if (printerType.contains(context.getString(StringIds.match_eos2))) {
                settings.setModel("Cab");
                settings.setAddress("Cab Eos2 300");
            }
            if (printerType.contains(context.getString(StringIds.match_dpp255))) {
                settings.setModel("Datecs");
                settings.setAddress("Datecs DPP-255");
            }
            if (printerType.contains(context.getString(StringIds.match_rt700i))) {
                settings.setModel("Godex");
                settings.setAddress("Godex RT700i");
            }
            if (printerType.contains(context.getString(StringIds.match_gp1324d))) {
                settings.setModel("GPrinter");
                settings.setAddress("GPrinter GP-1324D");
            }
            if (printerType.contains(context.getString(StringIds.match_mpd31d))) {
                settings.setModel("Honeywell");
                settings.setAddress("Honeywell MPD31D");
            }
            if (printerType.contains(context.getString(StringIds.match_rp2))) {
                settings.setModel("Honeywell");
                settings.setAddress("Honeywell RP2");
            }
            if (printerType.contains(context.getString(StringIds.match_rp4))) {
                settings.setModel("Honeywell");
                settings.setAddress("Honeywell RP4");
            }
            if (printerType.contains(context.getString(StringIds.match_pb50))) {
                settings.setModel("Intermec");
                settings.setAddress("Intermec PB50");
            }
            if (printerType.contains(context.getString(StringIds.match_mht_l5801))) {
                settings.setModel("Milestone");
                settings.setAddress("Milestone MHT-L5801");
            }
            if (printerType.contains(context.getString(StringIds.match_mht_l58d))) {
                settings.setModel("Milestone");
                settings.setAddress("Milestone MHT-L58D");
            }
            if (printerType.contains(context.getString(StringIds.match_mht_p10))) {
                settings.setModel("Milestone");
                settings.setAddress("Milestone MHT-P10");
            }
            if (printerType.contains(context.getString(StringIds.match_mht_p108d))) {
                settings.setModel("Milestone");
                settings.setAddress("Milestone MHT-P108D");
            }
            if (printerType.contains(context.getString(StringIds.match_mht_p19l))) {
                settings.setModel("Milestone");
                settings.setAddress("Milestone MHT-P19L");
            }
            if (printerType.contains(context.getString(StringIds.match_mht_p29l)) ||
                    printerType.contains(context.getString(StringIds.match_mht_p29l_2))) {
                settings.setModel("Milestone");
                settings.setAddress("Milestone MHT-P29L");
            }
            if (printerType.contains(context.getString(StringIds.match_mht_p58d))) {
                settings.setModel("Milestone");
                settings.setAddress("Milestone MHT-P58D");
            }
            if (printerType.contains(context.getString(StringIds.match_mht_p58f)) ||
                    printerType.contains(context.getString(StringIds.match_mht_p58f_2))) {
                settings.setModel("Milestone");
                settings.setAddress("Milestone MHT-P58F");
            }
            if (printerType.contains(context.getString(StringIds.match_mht_p8001))) {
                settings.setModel("Milestone");
                settings.setAddress("Milestone MHT-P8001");
            }
            if (printerType.contains(context.getString(StringIds.match_mht_p8009))) {
                settings.setModel("Milestone");
                settings.setAddress("Milestone MHT-P8009");
            }
            if (printerType.contains(context.getString(StringIds.match_mht_p80f))) {
                settings.setModel("Milestone");
                settings.setAddress("Milestone MHT-P80F");
            }
            if (printerType.contains(context.getString(StringIds.match_lt408))) {
                settings.setModel("Sato");
                settings.setAddress("Sato Lt408");
            }
            if (printerType.contains(context.getString(StringIds.match_btp_p33))) {
                settings.setModel("SNBC");
                settings.setAddress("SNBC BTP-P33");
            }
            if (printerType.contains(context.getString(StringIds.match_alpha_2r))) {
                settings.setModel("TSC");
                settings.setAddress("TSC Alpha-2R");
            }
            if (printerType.contains(context.getString(StringIds.match_b_ex4t1))) {
                settings.setModel("Tec");
                settings.setAddress("B-EX4T1");
            }
            if (printerType.contains(context.getString(StringIds.match_xp236b))) {
                settings.setModel("XPrinter");
                settings.setAddress("XPrinter XP-236B");
            }
            if (printerType.contains(context.getString(StringIds.match_xp_p323b))) {
                settings.setModel("XPrinter");
                settings.setAddress("XPrinter XP-P323B");
            }
            if (printerType.contains(context.getString(StringIds.match_xp_p323b_2))) {
                settings.setModel("XPrinter");
                settings.setAddress("XPrinter XP-P323B");
            }
            if (printerType.contains(context.getString(StringIds.match_xp365b))) {
                settings.setModel("XPrinter");
                settings.setAddress("XPrinter XP-365B");
            }
            if (printerType.contains(context.getString(StringIds.match_xp370b))) {
                settings.setModel("XPrinter");
                settings.setAddress("XPrinter XP-370B");
            }
            if (printerType.contains(context.getString(StringIds.match_xp420b))) {
                settings.setModel("XPrinter");
                settings.setAddress("XPrinter XP-420B");
            }
            if (printerType.contains(context.getString(StringIds.match_xp470b))) {
                settings.setModel("XPrinter");
                settings.setAddress("XPrinter XP-470B");
            }
            if (printerType.contains(context.getString(StringIds.match_xp_dt108b))) {
                settings.setModel("XPrinter");
                settings.setAddress("XPrinter XP-DT108B");
            }
            if (printerType.contains(context.getString(StringIds.match_xp_p210))) {
                settings.setModel("XPrinter");
                settings.setAddress("XPrinter XP-P210");
            }
            if (printerType.contains(context.getString(StringIds.match_xp58iih))) {
                settings.setModel("XPrinter");
                settings.setAddress("XPrinter XP-58iih");
            }
            if (printerType.contains(context.getString(StringIds.match_rw420))) {
                settings.setModel("Zebra");
                settings.setAddress("Zebra RW420");
            }
            if (printerType.contains(context.getString(StringIds.match_qln220))) {
                settings.setModel("Zebra");
                settings.setAddress("Zebra QLn 220");
            }
            if (printerType.contains(context.getString(StringIds.match_zq630))) {
                settings.setModel("Zebra");
                settings.setAddress("Zebra ZQ630");
            }

            // The last group matches only at the start of the entry and runs after every contains
            // rule, so an entry matched by both keeps the values set here. For example, an entry
            // containing match_qln220 and starting with prefix_zq520 ends with the prefix_zq520
            // rule's values.
            if (printerType.startsWith(context.getString(StringIds.prefix_qln220))) {
                settings.setModel("Zebra");
                settings.setAddress("Zebra QLn 220");
            }
            if (printerType.startsWith(context.getString(StringIds.prefix_zt410)) ||
                    printerType.startsWith(context.getString(StringIds.prefix_zt410_2))) {
                settings.setModel("Zebra");
                settings.setAddress("Zebra ZT410 200 dpi");
            }
            if (printerType.startsWith(context.getString(StringIds.prefix_zq520)) ||
                    printerType.startsWith(context.getString(StringIds.prefix_zq520)) ||
                    printerType.startsWith(context.getString(StringIds.prefix_zq520_2))) {
                settings.setModel("Zebra");
                settings.setAddress("Zebra ZQ520");
            }
            if (printerType.startsWith(context.getString(StringIds.prefix_zq510))) {
                settings.setModel("Zebra");
                settings.setAddress("Zebra ZQ510");
            }
            if (printerType.startsWith(context.getString(StringIds.prefix_zq320))) {
                settings.setModel("Zebra");
                settings.setAddress("Zebra ZQ320");
            }
            if (printerType.startsWith(context.getString(StringIds.prefix_zd620)) ||
                    printerType.startsWith(context.getString(StringIds.prefix_zd620_2))) {
                settings.setModel("Zebra");
                settings.setAddress("Zebra ZD620");
            }
            if (printerType.startsWith(context.getString(StringIds.prefix_zd420)) ||
                    printerType.startsWith(context.getString(StringIds.prefix_zd420_2))) {
                settings.setModel("Zebra");
                settings.setAddress("Zebra ZD420");
            }
            if (printerType.startsWith(context.getString(StringIds.prefix_zd410))) {
                settings.setModel("Zebra");
                settings.setAddress("Zebra ZD410");
            }
            if (printerType.startsWith(context.getString(StringIds.prefix_qln420))) {
                settings.setModel("Zebra");
                settings.setAddress("Zebra QLn 420");
            }
            if (printerType.startsWith(context.getString(StringIds.prefix_qln320))) {
                settings.setModel("Zebra");
                settings.setAddress("Zebra QLn 320");
            }
            if (printerType.startsWith(context.getString(StringIds.prefix_qln220_2))) {
                settings.setModel("Zebra");
                settings.setAddress("Zebra QLn 220");
            }
            if (printerType.startsWith(context.getString(StringIds.prefix_gk420t))) {
                settings.setModel("Zebra");
                settings.setAddress("Zebra GK420t");
            }
        } catch (Exception ex) {
            // A null name, a null entry or a failing lookup stops the remaining rules. The
            // exception is logged and fields already assigned keep their values.
            errorLogger.logError(context.getString(StringIds.log_tag), context.getString(StringIds.error_printer_preset), ex.getMessage());
        }
    }

    /**
     * Yes/No prompt shown after a save from the summary or after the no-printer choice. Yes opens
     * LabelsActivityDocumentProperties with the extra_key/extra_value extra and finishes
     * currentActivity, and No only closes the prompt. The settings argument is used only for
     * logging.
     */
    public void showLabelsPrompt(Activity currentActivity, PrinterSettings settings) {
        try {
            String message = context.getString(StringIds.labels_prompt_message);
            ContentView messageView = new ContentView(currentActivity, context, message, Drawables.dialog_icon);
            View contentView = messageView.getView();
    
            AlertDialog.Builder dialog = new AlertDialog.Builder(currentActivity);
            dialog.setTitle(context.getString(StringIds.printer_title));
            dialog.setView(contentView);
            dialog.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                            context.getString(StringIds.labels_prompt) + separator + context.getString(StringIds.yes), null, category, true);
                    dialog.cancel();
                    // The new screen is started before finish is called on currentActivity, which
                    // removes the caller from the back stack.
                    Intent dataIntent = new Intent(context, LabelsActivityDocumentProperties.class);
                    dataIntent.putExtra(context.getString(StringIds.extra_key), context.getString(StringIds.extra_value));
                    currentActivity.startActivity(dataIntent);
                    currentActivity.finish();
                }
            });
            dialog.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                            context.getString(StringIds.labels_prompt) + separator + context.getString(StringIds.no), null, category, true);
                    dialog.cancel();
                }
            });
            dialog.show();
    
        } catch (Exception ex) {
            errorLogger.logError(context.getString(StringIds.log_tag), context.getString(StringIds.error_prompt_dialog), ex.getMessage());
        }
    }

    /**
     * Entry point of the flow. Resolves settings the same way loadSettings does and stores them
     * before building the prompt, so they stay set even if the prompt fails to show. Yes opens the
     * reset menu and No only closes the prompt; both answers are logged without settings.
     */
    public void showSetupPrompt(Activity currentActivity, PrinterSettings settings) {
        if (settings == null) {
            PrinterDatabase db = new PrinterDatabase(context);
            settings = db.getDefaultPrinter();
        }
        if (settings == null) {
            settings = new PrinterSettings();
        }
        this.settings = settings;
        try {
            String message = context.getString(StringIds.setup_prompt_message);
            ContentView messageView = new ContentView(currentActivity, context, message, Drawables.dialog_icon);
            View contentView = messageView.getView();
    
            AlertDialog.Builder dialog = new AlertDialog.Builder(currentActivity);
            dialog.setTitle(context.getString(StringIds.attention_title));
            dialog.setView(contentView);
            dialog.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    analytics.logEvent(null, category + category + context.getString(StringIds.log_tag),
                            context.getString(StringIds.setup_prompt) + separator + context.getString(StringIds.yes), null, category, true);
                    showResetMenu(currentActivity);
                    dialog.cancel();
                }
            });
            dialog.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    analytics.logEvent(null, category + category + context.getString(StringIds.log_tag),
                            context.getString(StringIds.setup_prompt) + separator + context.getString(StringIds.no), null, category, true);
                    dialog.cancel();
                }
            });
            dialog.show();
    
        } catch (Exception ex) {
            errorLogger.logError(context.getString(StringIds.log_tag), context.getString(StringIds.error_prompt_dialog), ex.getMessage());
        }
    }

    /**
     * Connection-type menu, reached from the reset menu and from Back in each connection step.
     * Each choice writes its type into the offset field before its step can read it, and the
     * bottom button goes back to the reset menu.
     */
    public void showConnectionMenu(Activity activity) {
        try {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutIds.dialog_connection_menu);

            TextView titleLabel = dialog.findViewById(IdRes.menu_title);
            TextView btLabel = dialog.findViewById(IdRes.menu_option_1);
            TextView usbLabel = dialog.findViewById(IdRes.menu_option_2);
            TextView ipLabel = dialog.findViewById(IdRes.menu_option_3);

            // The description lines are hidden here, although their texts are still assigned
            // below.
            TextView btText = dialog.findViewById(IdRes.menu_description_1);
            btText.setVisibility(View.GONE);
            TextView usbText = dialog.findViewById(IdRes.menu_description_2);
            usbText.setVisibility(View.GONE);
            TextView ipText = dialog.findViewById(IdRes.menu_description_3);
            ipText.setVisibility(View.GONE);

            LinearLayout btLayout = dialog.findViewById(IdRes.menu_row_1);
            LinearLayout usbLayout = dialog.findViewById(IdRes.menu_row_2);
            LinearLayout ipLayout = dialog.findViewById(IdRes.menu_row_3);

            ImageButton btIcon = dialog.findViewById(IdRes.menu_icon_1);
            ImageButton usbIcon = dialog.findViewById(IdRes.menu_icon_2);
            ImageButton ipIcon = dialog.findViewById(IdRes.menu_icon_3);

            Button nextButton = dialog.findViewById(IdRes.menu_button);

            btIcon.setImageDrawable(this.context.getResources().getDrawable(Drawables.icon_bluetooth));
            usbIcon.setImageDrawable(this.context.getResources().getDrawable(Drawables.icon_usb));
            ipIcon.setImageDrawable(this.context.getResources().getDrawable(Drawables.icon_network));

            btLabel.setText(context.getString(StringIds.connection_bluetooth));
            usbLabel.setText(context.getString(StringIds.connection_usb));
            ipLabel.setText(context.getString(StringIds.connection_network));

            btText.setText(context.getString(StringIds.option_description));
            usbText.setText(context.getString(StringIds.option_description_alt));
            ipText.setText(context.getString(StringIds.option_description_alt));

            titleLabel.setText(context.getString(StringIds.connection_menu_title));

            // Bluetooth is chosen only when UsbPrinterFinder.hasBluetooth reports support.
            // Otherwise a message appears, the menu stays open and settings are unchanged.
            View.OnClickListener bluetoothAction = view -> {
                UsbPrinterFinder btFinder = new UsbPrinterFinder();
                Boolean hasBluetooth = btFinder.hasBluetooth(context);
                if (hasBluetooth) {
                    analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                            context.getString(StringIds.connection_bluetooth), null, category, true);
                    settings.setOffset(context.getString(StringIds.connection_bluetooth));
                    showPrinterBrandDialog(activity);
                    dialog.cancel();
                } else {
                    showMessageDialog(activity, context.getString(StringIds.bluetooth_unavailable));
                }
            };

            // USB has no address to enter, so the footer is set to the ok string. needsSetup
            // checks only the Bluetooth and network types.
            View.OnClickListener usbAction = view -> {
                analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                        context.getString(StringIds.connection_usb), null, category, true);
                settings.setOffset(context.getString(StringIds.connection_usb));
                settings.setFooter(context.getString(StringIds.ok));
                showUsbCheckDialog(activity);
                dialog.cancel();
            };

            // The address dialog is shown before the offset and footer are set. Its buttons can
            // only run after this handler returns, so they see the network type and the
            // default_address footer, which needsSetup treats as unset until Next stores a real
            // address.
            View.OnClickListener ipAction = view -> {
                analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                        context.getString(StringIds.connection_network), null, category, true);
                showValidationDialog(activity);
                settings.setOffset(context.getString(StringIds.connection_network));
                settings.setFooter(context.getString(StringIds.default_address));
                dialog.cancel();
            };

            // This button gets no text here. It logs the back label and returns to the reset menu.
            View.OnClickListener nextAction = view -> {
                analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                        context.getString(StringIds.back), null, category, true);
                showResetMenu(activity);
                dialog.cancel();
            };

            btLayout.setOnClickListener(bluetoothAction);
            usbLayout.setOnClickListener(usbAction);
            ipLayout.setOnClickListener(ipAction);

            // Each ImageButton takes its own clicks, so every icon gets the same listener as its
            // row to make both respond.
            btIcon.setOnClickListener(bluetoothAction);
            usbIcon.setOnClickListener(usbAction);
            ipIcon.setOnClickListener(ipAction);

            nextButton.setOnClickListener(nextAction);

            dialog.show();

        } catch (Exception ex) {
            errorLogger.logError(context.getString(StringIds.log_tag), context.getString(StringIds.error_connection_menu), ex.getMessage());
        }
    }

    /**
     * Top menu of the flow, opened by Yes in the setup prompt and by the connection menu's bottom
     * button. Configure opens the connection menu, and the no-printer option overwrites the
     * settings and saves them without any connection step.
     */
    public void showResetMenu(Activity activity) {
        try {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutIds.dialog_printer_menu);

            TextView titleLabel = dialog.findViewById(IdRes.menu_title);
            TextView editLabel = dialog.findViewById(IdRes.menu_option_1);
            TextView resetLabel = dialog.findViewById(IdRes.menu_option_2);

            TextView editText = dialog.findViewById(IdRes.menu_description_1);
            TextView resetText = dialog.findViewById(IdRes.menu_description_2);

            LinearLayout editLayout = dialog.findViewById(IdRes.menu_row_1);
            LinearLayout resetLayout = dialog.findViewById(IdRes.menu_row_2);

            ImageButton editIcon = dialog.findViewById(IdRes.menu_icon_1);
            ImageButton resetIcon = dialog.findViewById(IdRes.menu_icon_2);

            editIcon.setImageDrawable(this.context.getResources().getDrawable(Drawables.icon_configure));
            resetIcon.setImageDrawable(this.context.getResources().getDrawable(Drawables.icon_no_printer));

            editLabel.setText(context.getString(StringIds.configure_printer));
            resetLabel.setText(context.getString(StringIds.no_printer));

            editText.setText(context.getString(StringIds.option_description));
            resetText.setText(context.getString(StringIds.option_description_alt));

            titleLabel.setText(context.getString(StringIds.printer_menu_title));

            View.OnClickListener editAction = view -> {
                analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                        context.getString(StringIds.configure_printer), null, category, true);
                showConnectionMenu(activity);
                dialog.cancel();
            };

            // Writes no_printer_value into the name, model, address and offset fields and the ok
            // string into the footer. It then saves at once through saveSettings, so the choice is
            // stored in the default slot even if the labels prompt is dismissed.
            View.OnClickListener resetAction = view -> {
                String resetMsg = context.getString(StringIds.no_printer_value);
                settings.setName(resetMsg);
                settings.setModel(resetMsg);
                settings.setAddress(resetMsg);
                settings.setOffset(resetMsg);
                settings.setFooter(context.getString(StringIds.ok));
                saveSettings();

                analytics.logEvent(settings, category + category + context.getString(StringIds.log_tag),
                        context.getString(StringIds.no_printer), null, category, true);
                dialog.cancel();
                confirmed = true;
                showLabelsPrompt(activity, settings);
            };

            editLayout.setOnClickListener(editAction);
            resetLayout.setOnClickListener(resetAction);

            editIcon.setOnClickListener(editAction);
            resetIcon.setOnClickListener(resetAction);

            dialog.show();

        } catch (Exception ex) {
            errorLogger.logError(context.getString(StringIds.log_tag), context.getString(StringIds.error_printer_menu), ex.getMessage());
        }
    }

    /**
     * Reports whether the given or default printer still lacks a usable connection: a Bluetooth
     * printer whose footer is not_set, or a network printer with an unusable address. Other
     * connection types give false. With no argument and no stored default, the dereference throws,
     * and the method logs the error and returns false.
     */
    public boolean needsSetup(PrinterSettings settings) {
        boolean needsSetup = false;
        try{
            if (settings == null) {
                PrinterDatabase db = new PrinterDatabase(context);
                settings = db.getDefaultPrinter();
            }
            if (settings.getOffset().equals(context.getString(StringIds.connection_bluetooth)) &&
                    (settings.getFooter().equals(context.getString(StringIds.not_set)))) {
                    needsSetup = true;
            }
            // A network printer still needs setup while its address is the default or not a full address
            if (settings.getOffset().equals(context.getString(StringIds.connection_network))) {
                // For example, a footer equal to default_address gives true even if it contains
                // the separator, and a footer with no separator gives true. A typed address that
                // contains the separator gives false.
                if (settings.getFooter().equals(context.getString(StringIds.default_address)) ||
                        !settings.getFooter().contains(context.getString(StringIds.address_separator))) {
                    needsSetup = true;
                }
            }
        } catch (Exception ex) {
            errorLogger.logError(context.getString(StringIds.log_tag), context.getString(StringIds.error_needs_setup), ex.getMessage());
        }
        return needsSetup;
    }
}
