/*
 * Runs an in-app store screen that lists paid feature packs, shows their live prices and whether
 * each is owned, and starts purchases through the Play in-app billing service, which it binds
 * through its AIDL interface. onCreate binds the views, builds the listeners and binds the billing
 * service. Once the service connects, a background task fetches prices for fifteen product ids and
 * posts refreshPriceLabels back to the UI thread, which also rebuilds the product list. Purchases
 * can start from buttons, the product list or the drawer. The chosen id is kept in
 * pendingProductId, and the result is handled in onActivityResult, which records ownership in
 * LicenseDatabase through markPurchased. Leaving by back or the up arrow runs finishWithResults,
 * which re-checks each product bought in this session and then returns to the screen named by the
 * passed source extra.
 */
package talvorix.editors.shared.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.InputType;
import android.util.AndroidException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.android.vending.billing.IInAppBillingService;

import app.listing.DetailAdapter;
import app.model.Project;
import app.printer2.PrinterSettings;
import app.printer2.PrinterSettings2;
import app.store.LicenseDatabase;
import app.store.PrinterDatabase;

import navigation.IntentFactory;

import label.printer.DesignProcessor;

import widgets.DrawerAdapter;
import widgets.DrawerItem;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in fields shared by the UI thread, the billing ServiceConnection callbacks and
 * FetchProductDetailsTask. Most fields are filled in onCreate and stay null until then.
 */
public class ActivityStoreFunctionsInApp extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Most product buttons have a label TextView. bindClickListeners gives a button and its label
     * the same listener, so tapping either one starts the same purchase.
     */
    private ImageButton barcodesLinearButton, barcodes2DButton, barcodesGs1Button, readAndPrintButton,
            dataSourcesButton, printers3Button, printers5Button, printers10Button, printers16Button,
            designSectionButton, printersSectionButton, storageSectionButton, sourcesSectionButton, functionsSectionButton,
            cloudPrintingButton, traceabilityButton, pcTemplatesButton, barcodesSectionButton,
            textPrintingButton, textPrintingNoticeButton, imagePrintingButton, imagePrintingNoticeButton,
            inputDialogButton, noticeButton;
    /**
     * Navigation targets, built once in bindViews. launchIntent adds the section and document
     * extras, starts one of them and then finishes this activity.
     */
    private Intent homeIntent, toolsIntent, labelIntent, configIntent, storeIntent, documentDesignIntent,
            pcTemplatesIntent;
    /**
     * Default printer read from PrinterDatabase in bindViews. When it is null, the label size
     * computation in bindViews is skipped.
     */
    private PrinterSettings config;
    /**
     * Status and price views for each product. refreshPriceLabels sets the status view when the
     * license shows the product owned, and the price view otherwise. refreshProductList then
     * copies these status texts and some label texts into the list rows.
     */
    private TextView barcodesLinearStatus, barcodes2DStatus, barcodesGs1Status,
            dataSourcesStatus, printers3Status, printers5Status, printers10Status, printers16Status,
            readAndPrintStatus, cloudPrintingStatus, pcTemplatesStatus,
            barcodesLinearPrice, barcodes2DPrice, barcodesGs1Price, readAndPrintPrice,
            dataSourcesPrice, printers3Price, printers5Price, printers10Price, printers16Price,
            cloudPrintingPrice, pcTemplatesPrice, textPrintingStatus, textPrintingPrice,
            imagePrintingStatus, imagePrintingPrice,
            loadingLabel, designTabLabel, printersTabLabel, sourcesTabLabel, storageTabLabel,
            functionsTabLabel, barcodesTabLabel, barcodesLinearLabel, barcodes2DLabel, barcodesGs1Label,
            readAndPrintLabel, dataSourcesLabel, cloudPrintingLabel, pcTemplatesLabel,
            traceabilityLabel, traceabilityStatus, traceabilityPrice,
            printers3Label, printers5Label, printers10Label, printers16Label;
    /**
     * One panel per store section. showSection hides all six panels and then shows exactly one.
     */
    private LinearLayout designContainer, functionsContainer, printersContainer, storageContainer,
            sourcesContainer, barcodesContainer;
    /**
     * Name of the visible section: DESIGN, PRINTERS, BARCODES, STORAGE, SOURCES or FUNCTIONS. Any
     * other value, including this initial one, shows the design panel. readIntentExtras replaces
     * it with the passed extra, which may be null, and launchIntent forwards it to the next
     * activity.
     */
    private String containerName = "containerDesign";
    private ListView sectionList;
    /**
     * Both fields are looked up from the same view id, so they refer to the same drawer. The
     * options menu opens it through drawerLayoutMain, and a drawer item click closes it through
     * drawerLayout.
     */
    private DrawerLayout drawerLayout, drawerLayoutMain;
    /**
     * sourceScreen picks the return target in finishWithResults and may become null after
     * readIntentExtras. pendingProductId holds the last product id whose purchase flow was started
     * from a button or the product list. onActivityResult uses it to set the matching owned flag.
     */
    private String sourceScreen = "", pendingProductId = "";
    private ListView productList;
    /**
     * License store with one string field per feature. Printers holds a decimal count, and the
     * other fields hold the marker values that markPurchased writes.
     */
    private LicenseDatabase settings;
    /**
     * Drawer rows in a fixed order. The positions handled by the drawer click switch in
     * createListeners depend on this order.
     */
    private List<DrawerItem> drawerItems;
    private DrawerAdapter drawerAdapter;

    private ImageView iconView;

    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected. A call on it
     * while it is null throws NullPointerException, which the price task and both purchase methods
     * catch.
     */
    private IInAppBillingService billingService;
    private ServiceConnection billingConnection;
    /**
     * Most recent getBuyIntent response. Both purchase methods store it and read its RESPONSE_CODE
     * immediately afterwards.
     */
    private Bundle lastBuyBundle;

    /**
     * Localized prices from the billing service, empty until FetchProductDetailsTask fills them.
     * They are written on the task's worker thread and read on the UI thread by
     * refreshPriceLabels, which the task posts only after all writes are done.
     */
    private String printers3PriceText = "", printers5PriceText = "", printers10PriceText = "", printers16PriceText = "",
            barcodesLinearPriceText = "", barcodes2DPriceText = "", barcodesGs1PriceText = "",
            readAndPrintPriceText = "", dataSourcesPriceText = "", cloudPrintingPriceText = "",
            traceabilityPriceText = "", pcTemplatesPriceText = "", allFunctionsPriceText = "",
            textPrintingPriceText = "", imagePrintingPriceText = "";

    /**
     * Five parallel lists backing the product list. refreshProductList clears them and refills
     * each with 19 entries, so index i across all five lists describes one row.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<String> subtitles = new ArrayList<>();
    private ArrayList<Integer> iconIds = new ArrayList<>();
    private ArrayList<Boolean> enabledFlags = new ArrayList<>();
    private ArrayList<String> secondaryTexts = new ArrayList<>();

    /**
     * Each flag is set in onActivityResult for the product that was pending when a purchase
     * returned RESULT_OK. finishWithResults re-checks every flagged product before leaving. The
     * flags last only as long as this activity instance.
     */
    private boolean barcodesLinearOwned = false, barcodes2DOwned = false, barcodesGs1Owned = false,
            printers3Owned = false, printers5Owned = false, printers10Owned = false, printers16Owned = false,
            readAndPrintOwned = false, dataSourcesOwned = false, cloudPrintingOwned = false,
            traceabilityOwned = false, pcTemplatesOwned = false, allFunctionsOwned = false,
            textPrintingOwned = false, imagePrintingOwned = false;

    /**
     * Filled in bindViews with the open-menu text, a space and one of twelve product names.
     */
    private ArrayList<String> prefixedLabels = new ArrayList<>();

    /**
     * Created in createListeners and attached in bindClickListeners or directly to the list views.
     * Each is null until createListeners runs.
     */
    private View.OnClickListener textPrintingListener;
    private View.OnClickListener textPrintingNoticeListener;
    private View.OnClickListener imagePrintingListener;
    private View.OnClickListener imagePrintingNoticeListener;
    private View.OnClickListener noticeListener;
    private View.OnClickListener designSectionListener;
    private View.OnClickListener printersSectionListener;
    private View.OnClickListener storageSectionListener;
    private View.OnClickListener sourcesSectionListener;
    private View.OnClickListener functionsSectionListener;
    private View.OnClickListener barcodesSectionListener;
    private View.OnClickListener barcodes2DListener;
    private View.OnClickListener traceabilityListener;
    private View.OnClickListener barcodesLinearListener;
    private View.OnClickListener barcodesGs1Listener;
    private View.OnClickListener readAndPrintListener;
    private View.OnClickListener dataSourcesListener;
    private View.OnClickListener printers3Listener;
    private View.OnClickListener printers5Listener;
    private View.OnClickListener printers10Listener;
    private View.OnClickListener printers16Listener;
    private View.OnClickListener cloudPrintingListener;
    private View.OnClickListener pcTemplatesListener;
    private View.OnClickListener inputDialogListener;

    /**
     * Project received from the caller. launchIntent passes it on, so the next screen gets the
     * same document back.
     */
    private Project document;

    /**
     * Queries prices for all fifteen product ids off the UI thread and stores each one in its
     * price field. It then posts refreshPriceLabels to the UI thread. It is started from
     * onServiceConnected, so billingService is set when the task begins, though a disconnect could
     * clear it before the query runs.
     */
    class FetchProductDetailsTask extends AsyncTask<Integer,Integer,Long> {
        /**
         * This app's package name, passed to the billing query so the service looks up this app's
         * products.
         */
        private String packageName;

        FetchProductDetailsTask(String packageName) {
            this.packageName = packageName;
        }

        @Override
        protected Long doInBackground(Integer... ints) {
            // Product ids to query. The loop below updates only the ids present in the response,
            // so any id missing from it keeps its empty price.
            ArrayList<String> friends = new ArrayList<>();
            friends.add("barcodes_gs1");
            friends.add("barcodes_linear");
            friends.add("barcodes_2d");
            friends.add("read_and_print");
            friends.add("data_sources_pack");
            friends.add("3_printers");
            friends.add("5_printers");
            friends.add("10_printers");
            friends.add("16_printers");
            friends.add("cloud_printing");
            friends.add("traceability");
            friends.add("pctemplates");
            friends.add("all_functions");
            friends.add("textprinting");
            friends.add("image_printing");

            Bundle query = new Bundle();
            // The billing API reads the list of ids from the ITEM_ID_LIST key of this bundle.
            query.putStringArrayList("ITEM_ID_LIST", friends);
            try {
                // Billing API version 3, product type inapp. If billingService is null, this call
                // throws NullPointerException, which is caught below, and every price stays empty.
                Bundle skuDetails = billingService.getSkuDetails(3,packageName,"inapp",query);
                int response = skuDetails.getInt("RESPONSE_CODE");
                // Response code 0 means success. Any other code leaves all prices as they were.
                if (response == 0) {
                    ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                    // Each entry is a JSON string. Its productId selects which price field to
                    // fill, and price is the formatted price text, currency included. Ids not
                    // matched below are ignored.
                    for (String thisResponse : responseList) {
                        JSONObject object = new JSONObject(thisResponse);
                        String productId = object.getString("productId");
                        String price = object.getString("price");
                        if (productId.equals("barcodes_gs1"))
                            barcodesGs1PriceText = price;
                        else if (productId.equals("barcodes_linear"))
                            barcodesLinearPriceText = price;
                        else if (productId.equals("barcodes_2d"))
                            barcodes2DPriceText = price;
                        else if (productId.equals("read_and_print"))
                            readAndPrintPriceText = price;
                        else if (productId.equals("data_sources_pack"))
                            dataSourcesPriceText = price;
                        else if (productId.equals("3_printers"))
                            printers3PriceText = price;
                        else if (productId.equals("5_printers"))
                            printers5PriceText = price;
                        else if (productId.equals("10_printers"))
                            printers10PriceText = price;
                        else if (productId.equals("16_printers"))
                            printers16PriceText = price;
                        else if (productId.equals("cloud_printing"))
                            cloudPrintingPriceText = price;
                        else if (productId.equals("traceability"))
                            traceabilityPriceText = price;
                        else if (productId.equals("pctemplates"))
                            pcTemplatesPriceText = price;
                        else if (productId.equals("all_functions"))
                            allFunctionsPriceText = price;
                        else if (productId.equals("textprinting"))
                            textPrintingPriceText = price;
                        else if (productId.equals("image_printing"))
                            imagePrintingPriceText = price;
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This runs whether or not the query succeeded, because every exception above is
            // caught. Views may only be changed on the UI thread, which is why the refresh is
            // posted with runOnUiThread.
            runOnUiThread(new Runnable() {
                public void run() {
                    refreshPriceLabels();
                }
            });
            return null;
        }
    }

    /**
     * Shows a dialog with a single-line text field and accept and cancel buttons. It opens from
     * the input dialog button and from the options menu item with id 12345.
     */
    private void showInputDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText edittext = new EditText(this);
        alert.setTitle(StringIds.inputDialogTitle);
        // TYPE_CLASS_TEXT gives plain text input with the normal keyboard.
        edittext.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(edittext);

        alert.setPositiveButton(StringIds.dialogAccept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Calendar.MONTH is zero-based, so in January this prints 0 and in December it
                // prints 11.
                Calendar calendar = Calendar.getInstance();
                int month = calendar.get(Calendar.MONTH);
                System.out.println(month);
                calendar.get(Calendar.MONTH);
            }
        });

        alert.setNegativeButton(StringIds.dialogCancel,
        new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog,
        int whichButton) {
            // Canceled.
            dialog.cancel();
        }
        });

        // show builds and displays the dialog in one call. Both buttons dismiss it after their
        // handler runs.
        alert.show();
    }

    /**
     * Attaches the listeners built in createListeners. It must run after createListeners, because
     * otherwise every call here would attach null and leave the buttons unresponsive. The barcodes
     * tab label gets no listener here; only its section button does.
     */
    private void bindClickListeners() {
        barcodesLinearButton.setOnClickListener(barcodesLinearListener);
        barcodesLinearLabel.setOnClickListener(barcodesLinearListener);
        barcodes2DButton.setOnClickListener(barcodes2DListener);
        barcodes2DLabel.setOnClickListener(barcodes2DListener);
        barcodesGs1Button.setOnClickListener(barcodesGs1Listener);
        barcodesGs1Label.setOnClickListener(barcodesGs1Listener);
        readAndPrintButton.setOnClickListener(readAndPrintListener);
        readAndPrintLabel.setOnClickListener(readAndPrintListener);
        pcTemplatesButton.setOnClickListener(pcTemplatesListener);
        pcTemplatesLabel.setOnClickListener(pcTemplatesListener);
        dataSourcesButton.setOnClickListener(dataSourcesListener);
        dataSourcesLabel.setOnClickListener(dataSourcesListener);
        printers3Button.setOnClickListener(printers3Listener);
        printers3Label.setOnClickListener(printers3Listener);
        printers5Button.setOnClickListener(printers5Listener);
        printers5Label.setOnClickListener(printers5Listener);
        printers10Button.setOnClickListener(printers10Listener);
        printers10Label.setOnClickListener(printers10Listener);
        printers16Button.setOnClickListener(printers16Listener);
        printers16Label.setOnClickListener(printers16Listener);
        cloudPrintingButton.setOnClickListener(cloudPrintingListener);
        cloudPrintingLabel.setOnClickListener(cloudPrintingListener);
        designSectionButton.setOnClickListener(designSectionListener);
        designTabLabel.setOnClickListener(designSectionListener);
        printersSectionButton.setOnClickListener(printersSectionListener);
        printersTabLabel.setOnClickListener(printersSectionListener);
        storageSectionButton.setOnClickListener(storageSectionListener);
        storageTabLabel.setOnClickListener(storageSectionListener);
        sourcesSectionButton.setOnClickListener(sourcesSectionListener);
        sourcesTabLabel.setOnClickListener(sourcesSectionListener);
        functionsSectionButton.setOnClickListener(functionsSectionListener);
        functionsTabLabel.setOnClickListener(functionsSectionListener);
        traceabilityButton.setOnClickListener(traceabilityListener);
        traceabilityLabel.setOnClickListener(traceabilityListener);
        barcodesSectionButton.setOnClickListener(barcodesSectionListener);
        textPrintingButton.setOnClickListener(textPrintingListener);
        textPrintingNoticeButton.setOnClickListener(textPrintingNoticeListener);
        imagePrintingButton.setOnClickListener(imagePrintingListener);
        imagePrintingNoticeButton.setOnClickListener(imagePrintingNoticeListener);
        noticeButton.setOnClickListener(noticeListener);
        inputDialogButton.setOnClickListener(inputDialogListener);
    }

    /**
     * Hides all six panels and resets all six tab labels to the normal background, then shows the
     * panel for the given name and highlights its tab. For example, PRINTERS shows
     * printersContainer and colors printersTabLabel. An unknown name such as containerDesign falls
     * through to the design panel. A null name would throw on equals, so bindViews checks for null
     * first.
     */
    private void showSection(String container) {
        designContainer.setVisibility(View.GONE);
        storageContainer.setVisibility(View.GONE);
        functionsContainer.setVisibility(View.GONE);
        printersContainer.setVisibility(View.GONE);
        sourcesContainer.setVisibility(View.GONE);
        barcodesContainer.setVisibility(View.GONE);

        // All tabs are reset before one is highlighted, so a tab chosen earlier does not stay
        // highlighted.
        storageTabLabel.setBackgroundColor(getResources().getColor(ColorRes.tabBackground));
        designTabLabel.setBackgroundColor(getResources().getColor(ColorRes.tabBackground));
        sourcesTabLabel.setBackgroundColor(getResources().getColor(ColorRes.tabBackground));
        functionsTabLabel.setBackgroundColor(getResources().getColor(ColorRes.tabBackground));
        printersTabLabel.setBackgroundColor(getResources().getColor(ColorRes.tabBackground));
        barcodesTabLabel.setBackgroundColor(getResources().getColor(ColorRes.tabBackground));

        // Starts at the design tab. Every branch below reassigns it, so exactly one tab is
        // highlighted.
        TextView colorizedLabel = designTabLabel;
        if (container.equals("PRINTERS")) {
            printersContainer.setVisibility(View.VISIBLE);
            colorizedLabel = printersTabLabel;
        } else if (container.equals("BARCODES")){
            barcodesContainer.setVisibility(View.VISIBLE);
            colorizedLabel = barcodesTabLabel;
        } else if (container.equals("STORAGE")){
            storageContainer.setVisibility(View.VISIBLE);
            colorizedLabel = storageTabLabel;
        } else if (container.equals("SOURCES")){
            sourcesContainer.setVisibility(View.VISIBLE);
            colorizedLabel = sourcesTabLabel;
        } else if (container.equals("FUNCTIONS")){
            functionsContainer.setVisibility(View.VISIBLE);
            colorizedLabel = functionsTabLabel;
        } else {
            designContainer.setVisibility(View.VISIBLE);
            colorizedLabel = designTabLabel;
        }

        colorizedLabel.setBackgroundColor(getResources().getColor(ColorRes.tabSelectedBackground));
    }

    /**
     * Forwards the current section name and the document to the target, starts it and finishes
     * this activity, so the store does not remain open underneath the next screen.
     */
    private void launchIntent(Intent intentToRun) {
        intentToRun.putExtra("passingContainer", containerName);
        intentToRun.putExtra("passingDocument", document);
        startActivity(intentToRun);
        finish();
    }

    /**
     * Replaces the action bar title with a custom layout that holds a title and a logo, sets the
     * bar's background color and tints the up arrow. The repeated null checks cover a theme that
     * has no action bar.
     */
    @SuppressLint("InflateParams")
    private void setupActionBar() {
        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent because setCustomView attaches it to the action bar. The
        // SuppressLint on this method silences the lint warning about a null root.
        final View customActionBar = layoutInflater.inflate(LayoutIds.actionBarCustom, null);

        if (actionBar != null) {
            actionBar.setCustomView(customActionBar);
        }

        // Looked up through the activity after setCustomView, once the custom view is part of the
        // window's view tree.
        TextView actionBarTitle = (TextView) findViewById(IdRes.action_bar_title);
        actionBarTitle.setText(getString(StringIds.storeTitle));

        iconView = (ImageView) findViewById(IdRes.action_bar_icon);
        // The logo resource comes from IntentFactory, the same helper that supplies the home and
        // store intents.
        iconView.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());

        if (actionBar != null){
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));
        }

        // Multiply mode tints the indicator's colored pixels with the icon tint color and keeps
        // its transparent areas transparent.
        Drawable drawable = getResources().getDrawable(Drawables.homeAsUpIndicator);
        int color = getResources().getColor(ColorRes.actionBarIconTint);
        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(drawable);
        }
    }

    /**
     * Creates the navigation intents, finds every view, builds the drawer list, shows the section
     * named by containerName and reads the default printer. It must run after setContentView and
     * readIntentExtras, and before createListeners, which uses sectionList and productList.
     */
    private void bindViews() {

        // homeIntent and storeIntent come from IntentFactory. The other intents point directly at
        // activity classes in this package.
        homeIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
        toolsIntent = new Intent(this, ActivityToolsMenu.class);
        configIntent = new Intent(this, ActivityConfigMenu.class);
        labelIntent = new Intent(this, ActivitySelectorLabelAction.class);
        storeIntent = new IntentFactory(getApplicationContext()).getStoreIntent();
        documentDesignIntent = new Intent(this, ActivityDocumentDesign.class);
        pcTemplatesIntent = new Intent(this, ActivityPrintPCTemplates.class);

        barcodesLinearButton = (ImageButton)findViewById(IdRes.barcodes_linear_button);
        barcodes2DButton = (ImageButton)findViewById(IdRes.barcodes_2d_button);
        barcodesGs1Button = (ImageButton)findViewById(IdRes.barcodes_gs1_button);
        readAndPrintButton = (ImageButton)findViewById(IdRes.read_and_print_button);
        dataSourcesButton = (ImageButton)findViewById(IdRes.data_sources_button);
        printers3Button = (ImageButton)findViewById(IdRes.printers3_button);
        printers5Button = (ImageButton)findViewById(IdRes.printers5_button);
        printers10Button = (ImageButton)findViewById(IdRes.printers10_button);
        printers16Button = (ImageButton)findViewById(IdRes.printers16_button);
        cloudPrintingButton = (ImageButton)findViewById(IdRes.cloud_printing_button);
        inputDialogButton = (ImageButton)findViewById(IdRes.input_dialog_button);

        designSectionButton = (ImageButton)findViewById(IdRes.design_section_button);
        printersSectionButton = (ImageButton)findViewById(IdRes.printers_section_button);
        storageSectionButton = (ImageButton)findViewById(IdRes.storage_section_button);
        sourcesSectionButton = (ImageButton)findViewById(IdRes.sources_section_button);
        functionsSectionButton = (ImageButton)findViewById(IdRes.functions_section_button);
        traceabilityButton = (ImageButton)findViewById(IdRes.traceability_button);
        barcodesSectionButton = (ImageButton)findViewById(IdRes.barcodes_section_button);
        textPrintingButton = (ImageButton)findViewById(IdRes.text_printing_button);
        textPrintingNoticeButton = (ImageButton)findViewById(IdRes.text_printing_notice_button);
        imagePrintingButton = (ImageButton)findViewById(IdRes.image_printing_button);
        imagePrintingNoticeButton = (ImageButton)findViewById(IdRes.image_printing_notice_button);
        noticeButton = (ImageButton)findViewById(IdRes.notice_button);
        pcTemplatesButton = (ImageButton)findViewById(IdRes.pc_templates_button);

        textPrintingStatus = (TextView)findViewById(IdRes.text_printing_status);
        imagePrintingStatus = (TextView)findViewById(IdRes.image_printing_status);
        barcodesLinearStatus = (TextView)findViewById(IdRes.barcodes_linear_status);
        barcodes2DStatus = (TextView)findViewById(IdRes.barcodes_2d_status);
        barcodesGs1Status = (TextView)findViewById(IdRes.barcodes_gs1_status);
        readAndPrintStatus = (TextView)findViewById(IdRes.read_and_print_status);
        dataSourcesStatus = (TextView)findViewById(IdRes.data_sources_status);
        printers3Status = (TextView)findViewById(IdRes.printers3_status);
        printers5Status = (TextView)findViewById(IdRes.printers5_status);
        printers10Status = (TextView)findViewById(IdRes.printers10_status);
        printers16Status = (TextView)findViewById(IdRes.printers16_status);
        cloudPrintingStatus = (TextView)findViewById(IdRes.cloud_printing_status);
        pcTemplatesStatus = (TextView)findViewById(IdRes.pc_templates_status);
        barcodesLinearPrice = (TextView)findViewById(IdRes.barcodes_linear_price);
        barcodes2DPrice = (TextView)findViewById(IdRes.barcodes_2d_price);
        barcodesGs1Price = (TextView)findViewById(IdRes.barcodes_gs1_price);
        readAndPrintPrice = (TextView)findViewById(IdRes.read_and_print_price);
        dataSourcesPrice = (TextView)findViewById(IdRes.data_sources_price);
        printers3Price = (TextView)findViewById(IdRes.printers3_price);
        printers5Price = (TextView)findViewById(IdRes.printers5_price);
        printers10Price = (TextView)findViewById(IdRes.printers10_price);
        printers16Price = (TextView)findViewById(IdRes.printers16_price);
        cloudPrintingPrice = (TextView)findViewById(IdRes.cloud_printing_price);
        pcTemplatesPrice = (TextView)findViewById(IdRes.pc_templates_price);
        textPrintingPrice = (TextView)findViewById(IdRes.text_printing_price);
        imagePrintingPrice = (TextView)findViewById(IdRes.image_printing_price);
        // Shown until the billing service connects; onServiceConnected hides it.
        loadingLabel = (TextView)findViewById(IdRes.loading_label);

        designTabLabel = (TextView)findViewById(IdRes.design_tab);
        printersTabLabel = (TextView)findViewById(IdRes.printers_tab);
        sourcesTabLabel = (TextView)findViewById(IdRes.sources_tab);
        storageTabLabel = (TextView)findViewById(IdRes.storage_tab);
        functionsTabLabel = (TextView)findViewById(IdRes.functions_tab);

        barcodesLinearLabel = (TextView)findViewById(IdRes.barcodes_linear_label);
        barcodes2DLabel = (TextView)findViewById(IdRes.barcodes_2d_label);
        barcodesGs1Label = (TextView)findViewById(IdRes.barcodes_gs1_label);
        readAndPrintLabel = (TextView)findViewById(IdRes.read_and_print_label);

        traceabilityLabel = (TextView)findViewById(IdRes.traceability_label);
        traceabilityStatus = (TextView)findViewById(IdRes.traceability_status);
        traceabilityPrice = (TextView)findViewById(IdRes.traceability_price);

        printers3Label = (TextView)findViewById(IdRes.printers3_label);
        printers5Label = (TextView)findViewById(IdRes.printers5_label);
        printers10Label = (TextView)findViewById(IdRes.printers10_label);
        printers16Label = (TextView)findViewById(IdRes.printers16_label);
        dataSourcesLabel = (TextView)findViewById(IdRes.data_sources_label);
        cloudPrintingLabel = (TextView)findViewById(IdRes.cloud_printing_label);
        pcTemplatesLabel = (TextView)findViewById(IdRes.pc_templates_label);

        TextView textPrintingLabel = (TextView)findViewById(IdRes.text_printing_label);
        TextView imagePrintingLabel = (TextView)findViewById(IdRes.image_printing_label);

        barcodesTabLabel = (TextView)findViewById(IdRes.barcodes_tab);

        // The license store is created here, so no listener and no call to refreshPriceLabels may
        // run before bindViews.
        settings = new LicenseDatabase(getApplicationContext());

        sectionList = (ListView) findViewById(IdRes.section_list);
        drawerLayoutMain = (DrawerLayout) findViewById(IdRes.drawer_layout);
        designContainer = (LinearLayout) findViewById(IdRes.design_container);
        functionsContainer = (LinearLayout) findViewById(IdRes.functions_container);
        printersContainer = (LinearLayout) findViewById(IdRes.printers_container);
        storageContainer = (LinearLayout) findViewById(IdRes.storage_container);
        sourcesContainer = (LinearLayout) findViewById(IdRes.sources_container);
        barcodesContainer = (LinearLayout) findViewById(IdRes.barcodes_container);
        LinearLayout printersSpaceLayout = (LinearLayout) findViewById(IdRes.printers_space_layout);

        productList = (ListView) findViewById(IdRes.product_list);

        // Each entry below is this prefix followed by one product name, in the fixed product
        // order.
        String prefix = getString(StringIds.openMenu) + " ";
        
        prefixedLabels.add(prefix + getString(StringIds.barcodesLinear));
        prefixedLabels.add(prefix + getString(StringIds.barcodes2D));
        prefixedLabels.add(prefix + getString(StringIds.barcodesGs1));
        prefixedLabels.add(prefix + getString(StringIds.printers3));
        prefixedLabels.add(prefix + getString(StringIds.printers5));
        prefixedLabels.add(prefix + getString(StringIds.printers10));
        prefixedLabels.add(prefix + getString(StringIds.printers16));
        prefixedLabels.add(prefix + getString(StringIds.cloudPrinting));
        prefixedLabels.add(prefix + getString(StringIds.dataSources));
        prefixedLabels.add(prefix + getString(StringIds.readAndPrint));
        prefixedLabels.add(prefix + getString(StringIds.textPrinting));
        prefixedLabels.add(prefix + getString(StringIds.imagePrinting));

        sectionList = (ListView) findViewById(IdRes.section_list);
        drawerLayoutMain = (DrawerLayout) findViewById(IdRes.drawer_layout);
        // The drawer rows are built inside a try that catches NullPointerException. If a view is
        // missing, a trace is printed and the drawer stays empty instead of onCreate failing.
        try {
            drawerItems = new ArrayList<>();
            drawerLayout = (DrawerLayout) findViewById(IdRes.drawer_layout);
            // Position 0 is this first row, and the rows built from section strings sit at 1, 7,
            // 12 and 15. The product rows sit at 2 to 6, 8 to 11, 13, 14 and 16 to 18, which are
            // exactly the positions the drawer click switch handles.
            drawerItems.add(new DrawerItem(true));
            drawerItems.add(new DrawerItem(getResources().getString(StringIds.sectionDesign)));
            drawerItems.add(new DrawerItem(getResources().getString(StringIds.textPrinting), Drawables.drawerTextPrinting));
            drawerItems.add(new DrawerItem(getResources().getString(StringIds.imagePrinting), Drawables.drawerImagePrinting));
            drawerItems.add(new DrawerItem(getResources().getString(StringIds.barcodesLinear), Drawables.drawerBarcodesLinear));
            drawerItems.add(new DrawerItem(getResources().getString(StringIds.barcodes2D), Drawables.drawerBarcodes2D));
            drawerItems.add(new DrawerItem(getResources().getString(StringIds.barcodesGs1), Drawables.drawerBarcodesGs1));
            drawerItems.add(new DrawerItem(getResources().getString(StringIds.sectionPrinters)));
            drawerItems.add(new DrawerItem(getResources().getString(StringIds.printers3), Drawables.drawerPrinters3));
            drawerItems.add(new DrawerItem(getResources().getString(StringIds.printers5), Drawables.drawerPrinters5));
            drawerItems.add(new DrawerItem(getResources().getString(StringIds.printers10), Drawables.drawerPrinters10));
            drawerItems.add(new DrawerItem(getResources().getString(StringIds.printers16), Drawables.drawerPrinters16));
            drawerItems.add(new DrawerItem(getString(StringIds.sectionCloudData)));
            drawerItems.add(new DrawerItem(getResources().getString(StringIds.cloudPrinting), Drawables.drawerCloudPrinting));
            drawerItems.add(new DrawerItem(getResources().getString(StringIds.dataSources), Drawables.drawerDataSources));
            drawerItems.add(new DrawerItem(getString(StringIds.sectionFunctions)));
            drawerItems.add(new DrawerItem(getResources().getString(StringIds.readAndPrint), Drawables.drawerReadAndPrint));
            drawerItems.add(new DrawerItem(getResources().getString(StringIds.pcTemplates), Drawables.iconPcTemplates));
            drawerItems.add(new DrawerItem(getResources().getString(StringIds.allFunctions), Drawables.iconAllFunctions));

            // The adapter uses the drawer list item layout for each row.
            drawerAdapter = new DrawerAdapter(this, LayoutIds.drawerListItem, drawerItems);
            sectionList.setAdapter(drawerAdapter);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

        // containerName is null when the caller passed no passingContainer extra. showSection
        // would throw on null, so the initial section is shown only when a name exists.
        if (containerName != null) {
            showSection(containerName);
        }

        // Default printer settings from PrinterDatabase. They are null when no default printer is
        // stored.
        config = new PrinterDatabase(getApplicationContext()).getDefaultPrinter();

        // When a default printer exists, a DesignProcessor is built from that printer's paper
        // size, found through its model and address. Its width, height, X offset and Y offset are
        // then computed in that order.
        if (config != null) {
            PrinterSettings2 printerSettings2 = new PrinterSettings2(getApplicationContext(), config.getModel(), config.getAddress());
            DesignProcessor labelCreator = new DesignProcessor(printerSettings2.getPaperSize());

            labelCreator.computeWidth();
            labelCreator.computeHeight();
            labelCreator.computeOffsetX();
            labelCreator.computeOffsetY();
        }
    }

    /**
     * Builds the callbacks for the billing service binding. On connection it turns the binder into
     * the service interface, starts the price query and hides the loading label. On disconnection
     * it clears the reference, so later billing calls fail into their catch blocks.
     */
    private void createBillingConnection() {
        billingConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);

                // The query has to wait until this point because billingService is null before the
                // connection exists.
                new FetchProductDetailsTask(getPackageName()).execute();
                loadingLabel.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Rebuilds the product list from the current status texts, some label texts and the prices.
     * Because it reads the status TextViews, it shows current ownership only after
     * refreshPriceLabels or markPurchased has set them. refreshPriceLabels calls it as its last
     * step.
     */
    private void refreshProductList(){
        // The same heading text is the title of every header row; each header's subtitle carries
        // the section name.
        String colorizedLabel = getString(StringIds.listSectionHeader);

        // status texts
        titles.clear();
        // Row layout: 0 header, 1 to 5 text, image and the three barcode products, 6 header, 7 to
        // 10 the printer tiers, 11 header, 12 cloud printing, 13 data sources, 14 header, 15 read
        // and print, 16 PC templates, 17 header, 18 all functions. The product list click handler
        // depends on these indices.
        titles.add(colorizedLabel);
        titles.add(textPrintingStatus.getText().toString());
        titles.add(imagePrintingStatus.getText().toString());
        titles.add(barcodesLinearStatus.getText().toString());
        titles.add(barcodes2DStatus.getText().toString());
        titles.add(barcodesGs1Status.getText().toString());
        titles.add(colorizedLabel);
        titles.add(printers3Status.getText().toString());
        titles.add(printers5Status.getText().toString());
        titles.add(printers10Status.getText().toString());
        titles.add(printers16Status.getText().toString());
        titles.add(colorizedLabel);
        titles.add(cloudPrintingStatus.getText().toString());
        titles.add(dataSourcesStatus.getText().toString());
        titles.add(colorizedLabel);
        titles.add(readAndPrintStatus.getText().toString());
        titles.add(pcTemplatesStatus.getText().toString());
        titles.add(colorizedLabel);
        // The all-functions row has a fixed status string instead of text read from a view.
        titles.add(getString(StringIds.allFunctionsStatus));

        // subtitles
        subtitles.clear();
        subtitles.add(getString(StringIds.sectionDesign));
        subtitles.add(getString(StringIds.textPrintingDescription));
        subtitles.add(getString(StringIds.imagePrintingDescription));
        subtitles.add(getString(StringIds.barcodesLinearDescription));
        subtitles.add(getString(StringIds.barcodes2DDescription));
        subtitles.add(getString(StringIds.barcodesGs1Description));
        subtitles.add(getString(StringIds.sectionPrinters));
        // The printer rows and the PC templates row take their subtitles from the label views,
        // while the other products use description strings.
        subtitles.add(printers3Label.getText().toString());
        subtitles.add(printers5Label.getText().toString());
        subtitles.add(printers10Label.getText().toString());
        subtitles.add(printers16Label.getText().toString());
        subtitles.add(getString(StringIds.cloudDataHeader));
        subtitles.add(getString(StringIds.cloudPrintingDescription));
        subtitles.add(getString(StringIds.dataSourcesDescription));
        subtitles.add(getString(StringIds.sectionFunctions));
        subtitles.add(getString(StringIds.readAndPrintDescription));
        subtitles.add(pcTemplatesLabel.getText().toString());
        subtitles.add(getString(StringIds.allFunctions));
        subtitles.add(getString(StringIds.allFunctionsDescription));

        // icons
        iconIds.clear();
        iconIds.add(Drawables.listSectionHeader);
        iconIds.add(Drawables.listTextPrinting);
        iconIds.add(Drawables.listImagePrinting);
        iconIds.add(Drawables.listBarcodesLinear);
        iconIds.add(Drawables.listBarcodes2D);
        iconIds.add(Drawables.listBarcodesGs1);
        iconIds.add(Drawables.listSectionHeader);
        iconIds.add(Drawables.listPrinters3);
        iconIds.add(Drawables.listPrinters5);
        iconIds.add(Drawables.listPrinters10);
        iconIds.add(Drawables.listPrinters16);
        iconIds.add(Drawables.listSectionHeader);
        iconIds.add(Drawables.listCloudPrinting);
        iconIds.add(Drawables.listDataSources);
        iconIds.add(Drawables.listSectionHeader);
        iconIds.add(Drawables.listReadAndPrint);
        iconIds.add(Drawables.iconPcTemplates);
        iconIds.add(Drawables.listSectionHeader);
        iconIds.add(Drawables.iconAllFunctions);

        // true for the section header rows
        enabledFlags.clear();
        // There is one flag per row, in the same order as the titles. A true here lines up with a
        // header row at index 0, 6, 11, 14 or 17.
        enabledFlags.add(true);
        enabledFlags.add(false);
        enabledFlags.add(false);
        enabledFlags.add(false);
        enabledFlags.add(false);
        enabledFlags.add(false);
        enabledFlags.add(true);
        enabledFlags.add(false);
        enabledFlags.add(false);
        enabledFlags.add(false);
        enabledFlags.add(false);
        enabledFlags.add(true);
        enabledFlags.add(false);
        enabledFlags.add(false);
        enabledFlags.add(true);
        enabledFlags.add(false);
        enabledFlags.add(false);
        enabledFlags.add(true);
        enabledFlags.add(false);

        // prices
        secondaryTexts.clear();
        // Header rows get an empty price. Product prices that are still empty, because the price
        // query has not finished, also show as empty.
        secondaryTexts.add("");
        secondaryTexts.add(textPrintingPriceText);
        secondaryTexts.add(imagePrintingPriceText);
        secondaryTexts.add(barcodesLinearPriceText);
        secondaryTexts.add(barcodes2DPriceText);
        secondaryTexts.add(barcodesGs1PriceText);
        secondaryTexts.add("");
        secondaryTexts.add(printers3PriceText);
        secondaryTexts.add(printers5PriceText);
        secondaryTexts.add(printers10PriceText);
        secondaryTexts.add(printers16PriceText);
        secondaryTexts.add("");
        secondaryTexts.add(cloudPrintingPriceText);
        secondaryTexts.add(dataSourcesPriceText);
        secondaryTexts.add("");
        secondaryTexts.add(readAndPrintPriceText);
        secondaryTexts.add(pcTemplatesPriceText);
        secondaryTexts.add("");
        secondaryTexts.add(allFunctionsPriceText);

        // List final binding
        DetailAdapter adapter = new DetailAdapter(this,titles,subtitles,iconIds,enabledFlags, secondaryTexts, true);
        // The adapter is built over the list objects that were just refilled and replaces any
        // adapter set earlier.
        productList = (ListView)findViewById(IdRes.product_list);
        productList.setAdapter(adapter);
    }

    /**
     * Builds every click handler. Product handlers start a purchase and then record the product id
     * in pendingProductId, and the printer tiers first compare the stored printer count with the
     * tier. Section handlers switch panels. It must run after bindViews because it attaches item
     * listeners directly to sectionList and productList.
     */
    private void createListeners() {

        printers3Listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int printers = 0;
                // Printers must hold a decimal integer, or Integer.parseInt throws
                // NumberFormatException. A purchase is offered only when the stored count is below
                // the tier. A stored 5 lets the 10 and 16 tiers through but blocks 3 and 5.
                printers = Integer.parseInt(settings.getLicenseField("Printers"));
                if (printers < 3) {
                    try {
                        purchaseProduct("3_printers", 0);
                        // Set after purchaseProduct returns, because the purchase screen reports
                        // back later through onActivityResult, which reads this id. It is also set
                        // when purchaseProduct only showed a failure toast, since that path
                        // returns normally.
                        pendingProductId = "3_printers";
                    } catch (AndroidException exc) {
                        exc.printStackTrace();
                    }
                } else {
                    // The stored count is already at or above this tier, so the smaller or equal
                    // purchase is refused with a toast.
                    Toast.makeText(getApplicationContext(), getString(StringIds.youcannotdownloadminorpurchase), Toast.LENGTH_LONG).show();
                }
            }
        };

        printers5Listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int printers = 0;
                printers = Integer.parseInt(settings.getLicenseField("Printers"));
                if (printers < 5) {
                    try {
                        purchaseProduct("5_printers", 0);
                        pendingProductId = "5_printers";
                    } catch (AndroidException exc) {
                        exc.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(StringIds.youcannotdownloadminorpurchase), Toast.LENGTH_LONG).show();
                }
            }
        };

        printers10Listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int printers = 0;
                printers = Integer.parseInt(settings.getLicenseField("Printers"));
                if (printers < 10) {
                    try {
                        purchaseProduct("10_printers", 0);
                        pendingProductId = "10_printers";
                    } catch (AndroidException exc) {
                        exc.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(StringIds.youcannotdownloadminorpurchase), Toast.LENGTH_LONG).show();
                }
            }
        };

        printers16Listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int printers = 0;
                printers = Integer.parseInt(settings.getLicenseField("Printers"));
                if (printers < 16) {
                    try {
                        purchaseProduct("16_printers", 0);
                        pendingProductId = "16_printers";
                    } catch (AndroidException exc) {
                        exc.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(StringIds.youcannotdownloadminorpurchase), Toast.LENGTH_LONG).show();
                }
            }
        };

        // Products without a count have no ownership check here. purchaseProduct relies on the
        // service's response code, and code 7 is handled there as already owned.
        cloudPrintingListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    purchaseProduct("cloud_printing", 0);
                    pendingProductId = "cloud_printing";
                } catch (AndroidException exc) {
                    exc.printStackTrace();
                }
            }
        };

        traceabilityListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    purchaseProduct("traceability", 0);
                    pendingProductId = "traceability";
                } catch (AndroidException exc) {
                    exc.printStackTrace();
                }
            }
        };

        pcTemplatesListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    purchaseProduct("pctemplates", 0);
                    pendingProductId = "pctemplates";
                } catch (AndroidException exc) {
                    exc.printStackTrace();
                }
            }
        };

        textPrintingListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    purchaseProduct("textprinting", 0);
                    pendingProductId = "textprinting";
                } catch (AndroidException exc) {
                    exc.printStackTrace();
                }
            }
        };

        // All three notice handlers show the same pro toast and start no purchase.
        textPrintingNoticeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), getString(StringIds.proFull), Toast.LENGTH_LONG).show();
            }
        };

        imagePrintingListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    purchaseProduct("image_printing", 0);
                    pendingProductId = "image_printing";
                } catch (AndroidException exc) {
                    exc.printStackTrace();
                }
            }
        };

        imagePrintingNoticeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), getString(StringIds.proFull), Toast.LENGTH_LONG).show();
            }
        };

        noticeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), getString(StringIds.proFull), Toast.LENGTH_LONG).show();
            }
        };

        // Opens the same dialog as the options menu item with id 12345.
        inputDialogListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog();
            }
        };

        // The name is stored before the panel is shown, which keeps containerName in step with the
        // visible panel so launchIntent forwards the section the user last chose.
        designSectionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                containerName ="DESIGN";
                showSection(containerName);
            }
        };

        printersSectionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                containerName = "PRINTERS";
                showSection(containerName);
            }
        };

        storageSectionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                containerName = "STORAGE";
                showSection(containerName);
            }
        };

        sourcesSectionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                containerName = "SOURCES";
                showSection(containerName);
            }
        };

        functionsSectionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                containerName = "FUNCTIONS";
                showSection(containerName);
            }
        };

        barcodesSectionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                containerName = "BARCODES";
                showSection(containerName);
            }
        };

        // Drawer taps never open the purchase screen. purchaseProductWithToast only asks for a buy
        // intent: when the code is 7 it marks the product owned and says so, and otherwise it
        // tells the user the product is not purchased yet. Positions 0, 1, 7, 12 and 15 match no
        // case.
        sectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                switch(position) {
                    case 2:
                        try {
                            purchaseProductWithToast("textprinting", 0,true);
                        } catch (AndroidException exc) {
                            exc.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            purchaseProductWithToast("image_printing", 0,true);
                        } catch (AndroidException exc) {
                            exc.printStackTrace();
                        }
                        break;
                    case 4:
                        try {
                            purchaseProductWithToast("barcodes_linear", 0,true);
                        } catch (AndroidException exc) {
                            exc.printStackTrace();
                        }
                        break;
                    case 5:
                        try {
                            purchaseProductWithToast("barcodes_2d", 0,true);
                        } catch (AndroidException exc) {
                            exc.printStackTrace();
                        }
                        break;
                    case 6:
                        try {
                            purchaseProductWithToast("barcodes_gs1", 0,true);
                        } catch (AndroidException exc) {
                            exc.printStackTrace();
                        }
                        break;
                    case 8:
                        try {
                            purchaseProductWithToast("3_printers", 0,true);
                        } catch (AndroidException exc) {
                            exc.printStackTrace();
                        }
                        break;
                    case 9:
                        try {
                            purchaseProductWithToast("5_printers", 0,true);
                        } catch (AndroidException exc) {
                            exc.printStackTrace();
                        }
                        break;
                    case 10:
                        try {
                            purchaseProductWithToast("10_printers", 0,true);
                        } catch (AndroidException exc) {
                            exc.printStackTrace();
                        }
                        break;
                    case 11:
                        try {
                            purchaseProductWithToast("16_printers", 0,true);
                        } catch (AndroidException exc) {
                            exc.printStackTrace();
                        }
                        break;
                    case 13:
                        try {
                            purchaseProductWithToast("cloud_printing", 0,true);
                        } catch (AndroidException exc) {
                            exc.printStackTrace();
                        }
                        break;
                    case 14:
                        try {
                            purchaseProductWithToast("data_sources_pack", 0,true);
                        } catch (AndroidException exc) {
                            exc.printStackTrace();
                        }
                        break;
                    case 16:
                        try {
                            purchaseProductWithToast("read_and_print", 0,true);
                        } catch (AndroidException exc) {
                            exc.printStackTrace();
                        }
                        break;
                    case 17:
                        try {
                            purchaseProductWithToast("pctemplates", 0,true);
                        } catch (AndroidException exc) {
                            exc.printStackTrace();
                        }
                        break;
                    case 18:
                        try {
                            purchaseProductWithToast("all_functions", 0,true);
                        } catch (AndroidException exc) {
                            exc.printStackTrace();
                        }
                        break;
                }

                // The drawer closes for every position, whether or not a case handled it.
                drawerLayout.closeDrawers();
            }
        });

        barcodesLinearListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    purchaseProduct("barcodes_linear", 0);
                    pendingProductId = "barcodes_linear";
                } catch (AndroidException exc) {
                    exc.printStackTrace();
                }
            }
        };

        barcodes2DListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    purchaseProduct("barcodes_2d", 0);
                    pendingProductId = "barcodes_2d";
                } catch (AndroidException exc) {
                    exc.printStackTrace();
                }
            }
        };

        barcodesGs1Listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    purchaseProduct("barcodes_gs1", 0);
                    pendingProductId = "barcodes_gs1";
                } catch (AndroidException exc) {
                    exc.printStackTrace();
                }
            }
        };

        readAndPrintListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    purchaseProduct("read_and_print", 0);
                    pendingProductId = "read_and_print";
                } catch (AndroidException exc) {
                    exc.printStackTrace();
                }
            }
        };

        dataSourcesListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    purchaseProduct("data_sources_pack", 0);
                    pendingProductId = "data_sources_pack";
                } catch (AndroidException exc) {
                    exc.printStackTrace();
                }
            }
        };

        // Positions follow the row layout from refreshProductList, and the header rows 0, 6, 11,
        // 14 and 17 do nothing. Unlike the drawer, taps here start the real purchase flow and
        // apply the same printer count checks as the tier buttons.
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The conditions are separate ifs rather than else-ifs, but the positions are
            // distinct, so at most one branch runs for a tap.
            if (position == 1) {
                try {
                    purchaseProduct("textprinting", 0);
                    pendingProductId = "textprinting";
                } catch (AndroidException exc) {
                    exc.printStackTrace();
                }
            }
            if (position == 2) {
                try {
                    purchaseProduct("image_printing", 0);
                    pendingProductId = "image_printing";
                } catch (AndroidException exc) {
                    exc.printStackTrace();
                }
            }
            if (position == 3) {
                try {
                    purchaseProduct("barcodes_linear", 0);
                    pendingProductId = "barcodes_linear";
                } catch (AndroidException exc) {
                    exc.printStackTrace();
                }
            }
            if (position == 4) {
                try {
                    purchaseProduct("barcodes_2d", 0);
                    pendingProductId = "barcodes_2d";
                } catch (AndroidException exc) {
                    exc.printStackTrace();
                }
            }
            if (position == 5) {
                try {
                    purchaseProduct("barcodes_gs1", 0);
                    pendingProductId = "barcodes_gs1";
                } catch (AndroidException exc) {
                    exc.printStackTrace();
                }
            }
            if (position == 7) {
                // The stored count must parse as an integer. A stored 3 blocks this row and lets
                // the 5, 10 and 16 rows through.
                if (Integer.parseInt(settings.getLicenseField("Printers")) < 3) {
                    try {
                        purchaseProduct("3_printers", 0);
                        pendingProductId = "3_printers";
                    } catch (AndroidException exc) {
                        exc.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(StringIds.youcannotdownloadminorpurchase), Toast.LENGTH_LONG).show();
                }
            }
            if (position == 8) {
                if (Integer.parseInt(settings.getLicenseField("Printers")) < 5) {
                    try {
                        purchaseProduct("5_printers", 0);
                        pendingProductId = "5_printers";
                    } catch (AndroidException exc) {
                        exc.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(StringIds.youcannotdownloadminorpurchase), Toast.LENGTH_LONG).show();
                }
            }
            if (position == 9) {
                if (Integer.parseInt(settings.getLicenseField("Printers")) < 10) {
                    try {
                        purchaseProduct("10_printers", 0);
                        pendingProductId = "10_printers";
                    } catch (AndroidException exc) {
                        exc.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(StringIds.youcannotdownloadminorpurchase), Toast.LENGTH_LONG).show();
                }
            }
            if (position == 10) {
                if (Integer.parseInt(settings.getLicenseField("Printers")) < 16) {
                    try {
                        purchaseProduct("16_printers", 0);
                        pendingProductId = "16_printers";
                    } catch (AndroidException exc) {
                        exc.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(StringIds.youcannotdownloadminorpurchase), Toast.LENGTH_LONG).show();
                }
            }
            if (position == 12) {
                try {
                    purchaseProduct("cloud_printing", 0);
                    pendingProductId = "cloud_printing";
                } catch (AndroidException exc) {
                    exc.printStackTrace();
                }
            }
            if (position == 13) {
                try {
                    purchaseProduct("data_sources_pack", 0);
                    pendingProductId = "data_sources_pack";
                } catch (AndroidException exc) {
                    exc.printStackTrace();
                }
            }
            if (position == 15) {
                try {
                    purchaseProduct("read_and_print", 0);
                    pendingProductId = "read_and_print";
                } catch (AndroidException exc) {
                    exc.printStackTrace();
                }
            }
            if (position == 16) {
                try {
                    purchaseProduct("pctemplates", 0);
                    pendingProductId = "pctemplates";
                } catch (AndroidException exc) {
                    exc.printStackTrace();
                }
            }
            if (position == 18) {
                try {
                    purchaseProduct("all_functions", 0);
                    pendingProductId = "all_functions";
                } catch (AndroidException exc) {
                    exc.printStackTrace();
                }
            }
            }
        });

    }

    /**
     * Runs when leaving by back or the up arrow. For each product whose purchase returned
     * RESULT_OK in this session, it silently asks the service again and, if the answer is 7,
     * records ownership through markPurchased. It then picks the return screen and leaves through
     * launchIntent.
     */
    private void finishWithResults() {

        // With showCustomToast set to false, neither outcome shows a toast, so several products
        // can be re-checked without a burst of messages. Service failures still show their failure
        // toast.
        if(imagePrintingOwned) {
            try {
                purchaseProductWithToast("image_printing", 0,false);
            } catch (AndroidException exc) {
                exc.printStackTrace();
            }
        }
        if(textPrintingOwned) {
            try {
                purchaseProductWithToast("textprinting", 0,false);
            } catch (AndroidException exc) {
                exc.printStackTrace();
            }
        }
        if(barcodesLinearOwned) {
            try {
                purchaseProductWithToast("barcodes_linear", 0,false);
            } catch (AndroidException exc) {
                exc.printStackTrace();
            }
        }
        if(barcodes2DOwned) {
            try {
                purchaseProductWithToast("barcodes_2d", 0,false);
            } catch (AndroidException exc) {
                exc.printStackTrace();
            }
        }
        if(barcodesGs1Owned) {
            try {
                purchaseProductWithToast("barcodes_gs1", 0,false);
            } catch (AndroidException exc) {
                exc.printStackTrace();
            }
        }
        if(readAndPrintOwned) {
            try {
                purchaseProductWithToast("read_and_print", 0,false);
            } catch (AndroidException exc) {
                exc.printStackTrace();
            }
        }
        if(dataSourcesOwned) {
            try {
                purchaseProductWithToast("data_sources_pack", 0,false);
            } catch (AndroidException exc) {
                exc.printStackTrace();
            }
        }
        if(cloudPrintingOwned) {
            try {
                purchaseProductWithToast("cloud_printing", 0,false);
            } catch (AndroidException exc) {
                exc.printStackTrace();
            }
        }
        if(printers3Owned) {
            try {
                purchaseProductWithToast("3_printers", 0,false);
            } catch (AndroidException exc) {
                exc.printStackTrace();
            }
        }
        if(printers5Owned) {
            try {
                purchaseProductWithToast("5_printers", 0,false);
            } catch (AndroidException exc) {
                exc.printStackTrace();
            }
        }
        if(printers10Owned) {
            try {
                purchaseProductWithToast("10_printers", 0,false);
            } catch (AndroidException exc) {
                exc.printStackTrace();
            }
        }
        if(printers16Owned) {
            try {
                purchaseProductWithToast("16_printers", 0,false);
            } catch (AndroidException exc) {
                exc.printStackTrace();
            }
        }
        if(traceabilityOwned) {
            try {
                purchaseProductWithToast("traceability", 0,false);
            } catch (AndroidException exc) {
                exc.printStackTrace();
            }
        }
        if(pcTemplatesOwned) {
            try {
                purchaseProductWithToast("pctemplates", 0,false);
            } catch (AndroidException exc) {
                exc.printStackTrace();
            }
        }
        if(allFunctionsOwned) {
            try {
                purchaseProductWithToast("all_functions", 0,false);
            } catch (AndroidException exc) {
                exc.printStackTrace();
            }
        }

        // formEditLabels returns to document design and pcTemplates returns to the PC templates
        // screen. Any other value, including null when the caller sent no source extra, returns
        // home.
        Intent intentToReturn = null;
        if (sourceScreen != null) {
            if (sourceScreen.equals("formEditLabels")) {
                intentToReturn = documentDesignIntent;
            } else if (sourceScreen.equals("pcTemplates")) {
                intentToReturn = pcTemplatesIntent;
            } else {
                intentToReturn = homeIntent;
            }
        } else {
            intentToReturn = homeIntent;
        }

        launchIntent(intentToReturn);
    }

    /**
     * Reads the section name, the source screen and the document from the starting intent, and any
     * missing extra yields null. The source key is itself a string resource, while the other two
     * keys are fixed literals.
     */
    private void readIntentExtras() {
        containerName = getIntent().getStringExtra("passingContainer");
        sourceScreen = getIntent().getStringExtra(getString(StringIds.passingScreenKey));
        document = (Project) getIntent().getSerializableExtra("passingDocument");
    }

    /**
     * Product ids as the billing service knows them. markPurchased compares against these
     * constants, while the listeners, the price task and onActivityResult repeat the same
     * literals, so renaming an id means changing it in every one of those places.
     */
    private final String PRODUCTID_barcodes_gs1 = "barcodes_gs1";
    private final String PRODUCTID_barcodes_linear = "barcodes_linear";
    private final String PRODUCTID_barcodes_2d = "barcodes_2d";
    private final String PRODUCTID_read_and_print = "read_and_print";
    private final String PRODUCTID_data_sources_pack = "data_sources_pack";
    private final String PRODUCTID_3_printers = "3_printers";
    private final String PRODUCTID_5_printers = "5_printers";
    private final String PRODUCTID_10_printers = "10_printers";
    private final String PRODUCTID_16_printers = "16_printers";
    private final String PRODUCTID_cloud_printing = "cloud_printing";
    private final String PRODUCTID_traceability = "traceability";
    private final String PRODUCTID_pctemplates = "pctemplates";
    private final String PRODUCTID_all_functions = "all_functions";
    private final String PRODUCTID_textprinting = "textprinting";
    private final String PRODUCTID_image_printing = "image_printing";

    /**
     * Records ownership of one product id in LicenseDatabase and updates its status text, and
     * unknown ids change nothing. It is called for purchases confirmed in onActivityResult and
     * whenever the service answers a buy request with code 7.
     */
    private void markPurchased(String productId) {
        if (productId.equals(PRODUCTID_textprinting)){
            // Each product writes a fixed field and value pair. refreshPriceLabels later compares
            // against these exact values, so the two methods must stay in agreement.
            settings.setLicenseField("Fonts","FontsYES");
            textPrintingStatus.setText(getString(StringIds.textPrintingYes));
        }
        if (productId.equals(PRODUCTID_image_printing)){
            settings.setLicenseField("Pictures","PicturesYES");
            imagePrintingStatus.setText(getString(StringIds.imagePrintingYes));
        }
        if (productId.equals(PRODUCTID_barcodes_linear)){
            settings.setLicenseField("BarcodesLinear","LinearBarcodesYES");
            barcodesLinearStatus.setText(getString(StringIds.barcodesLinearYes));
        }
        if (productId.equals(PRODUCTID_barcodes_2d)){
            settings.setLicenseField("Barcodes2D","2DBarcodesYES");
            barcodes2DStatus.setText(getString(StringIds.barcodes2DYes));
        }
        if (productId.equals(PRODUCTID_barcodes_gs1)){
            settings.setLicenseField("BarcodesGS1","GS1BarcodesYES");
            barcodesGs1Status.setText(getString(StringIds.barcodesGs1Yes));
        }
        if (productId.equals(PRODUCTID_traceability)){
            // Traceability is stored under Extra1, and PC templates under Extra2.
            settings.setLicenseField("Extra1","TraceabilityYES");
            traceabilityStatus.setText(getString(StringIds.traceabilityYes));
        }
        if (productId.equals(PRODUCTID_read_and_print)){
            settings.setLicenseField("ReadAndPrint","ReadAndPrintYES");
            readAndPrintStatus.setText(getString(StringIds.readAndPrintYes));
        }
        // This pack writes two fields, Database and Lists. refreshPriceLabels checks only
        // Database.
        if (productId.equals(PRODUCTID_data_sources_pack)){
            settings.setLicenseField("Database","DatabaseYES");
            settings.setLicenseField("Lists","ListsYES");
            dataSourcesStatus.setText(getString(StringIds.dataSourcesYes));
        }
        // Printers keeps a single count, so each tier overwrites it. Higher tiers also set the
        // status texts of lower tiers; for example, 10 sets the 3, 5 and 10 statuses.
        if (productId.equals(PRODUCTID_3_printers)){
            settings.setLicenseField("Printers","3");
            printers3Status.setText(getString(StringIds.printers3Yes));
        }
        if (productId.equals(PRODUCTID_5_printers)){
            settings.setLicenseField("Printers","5");
            printers3Status.setText(getString(StringIds.printers3Yes));
            printers5Status.setText(getString(StringIds.printers5Yes));
        }
        if (productId.equals(PRODUCTID_10_printers)){
            settings.setLicenseField("Printers","10");
            printers3Status.setText(getString(StringIds.printers3Yes));
            printers5Status.setText(getString(StringIds.printers5Included));
            printers10Status.setText(getString(StringIds.printers10Yes));
        }
        if (productId.equals(PRODUCTID_16_printers)){
            settings.setLicenseField("Printers","16");
            printers3Status.setText(getString(StringIds.printers3Yes));
            printers5Status.setText(getString(StringIds.printers5Yes));
            printers10Status.setText(getString(StringIds.printers10Yes));
            printers16Status.setText(getString(StringIds.printers16Yes));
        }
        if (productId.equals(PRODUCTID_cloud_printing)){
            settings.setLicenseField("CloudPrinting","CloudPrintingYES");
            cloudPrintingStatus.setText(getString(StringIds.cloudPrintingYes));
        }
        if (productId.equals(PRODUCTID_pctemplates)){
            settings.setLicenseField("Extra2","PCTemplatesYES");
            pcTemplatesStatus.setText(getString(StringIds.pcTemplatesYes));
        }
        // Writes the same values the individual products would and sets Printers to 16. It writes
        // neither Extra1 nor the traceability status.
        if (productId.equals(PRODUCTID_all_functions)){
            settings.setLicenseField("Fonts","FontsYES");textPrintingStatus.setText(getString(StringIds.textPrintingYes));
            settings.setLicenseField("Pictures","PicturesYES");imagePrintingStatus.setText(getString(StringIds.imagePrintingYes));
            settings.setLicenseField("BarcodesLinear","LinearBarcodesYES");barcodesLinearStatus.setText(getString(StringIds.barcodesLinearYes));
            settings.setLicenseField("Barcodes2D","2DBarcodesYES");barcodes2DStatus.setText(getString(StringIds.barcodes2DYes));
            settings.setLicenseField("BarcodesGS1","GS1BarcodesYES");barcodesGs1Status.setText(getString(StringIds.barcodesGs1Yes));
            settings.setLicenseField("ReadAndPrint","ReadAndPrintYES");readAndPrintStatus.setText(getString(StringIds.readAndPrintYes));
            settings.setLicenseField("Database","DatabaseYES");settings.setLicenseField("Lists","ListsYES");dataSourcesStatus.setText(getString(StringIds.dataSourcesYes));
            settings.setLicenseField("Printers","16");printers3Status.setText(getString(StringIds.printers3Yes));printers5Status.setText(getString(StringIds.printers5Yes));printers10Status.setText(getString(StringIds.printers10Yes));printers16Status.setText(getString(StringIds.printers16Yes));
            settings.setLicenseField("CloudPrinting","CloudPrintingYES");cloudPrintingStatus.setText(getString(StringIds.cloudPrintingYes));
            settings.setLicenseField("Extra2","PCTemplatesYES");pcTemplatesStatus.setText(getString(StringIds.pcTemplatesYes));
        }
    }

    /**
     * Sets each product's status text when the license shows it owned and its price text
     * otherwise, then rebuilds the product list. Printer tiers at or below the stored count get a
     * status, and higher tiers get a price. With Printers at 5, the 3 and 5 statuses are set and
     * only the 10 and 16 prices are shown, because the 3 branch sets neither status nor price for
     * 5.
     */
    private void refreshPriceLabels(){
        String printers = settings.getLicenseField("Printers");
        if(printers.equals("3")){
            printers3Status.setText(getString(StringIds.printers3Yes));
        }
        else if (!printers.equals("5") && !printers.equals("10") && !printers.equals("16")) {
            // Reached when the count is anything other than 3, 5, 10 or 16, for example empty or
            // 0. In that case all four prices are shown.
            printers3Price.setText(printers3PriceText);
        }
        if (printers.equals("5")){
            printers3Status.setText(getString(StringIds.printers3Yes));
            printers5Status.setText(getString(StringIds.printers5Yes));
        } else if (!printers.equals("10") && !printers.equals("16")) {
            printers5Price.setText(printers5PriceText);
        }
        if (printers.equals("10")){
            printers3Status.setText(getString(StringIds.printers3Yes));
            printers5Status.setText(getString(StringIds.printers5Yes));
            printers10Status.setText(getString(StringIds.printers10Yes));
        } else if (!printers.equals("16")) {
            printers10Price.setText(printers10PriceText);
        }
        if (printers.equals("16")){
            printers3Status.setText(getString(StringIds.printers3Yes));
            printers5Status.setText(getString(StringIds.printers5Yes));
            printers10Status.setText(getString(StringIds.printers10Yes));
            printers16Status.setText(getString(StringIds.printers16Yes));
        } else {
            printers16Price.setText(printers16PriceText);
        }

        // Each remaining product compares its license field with the marker value markPurchased
        // writes. Any other value counts as not owned and shows the fetched price.
        if (settings.getLicenseField("BarcodesLinear").equals("LinearBarcodesYES")) {
            barcodesLinearStatus.setText(getString(StringIds.barcodesLinearYes));
        } else {
            barcodesLinearPrice.setText(barcodesLinearPriceText);
        }
        if (settings.getLicenseField("Barcodes2D").equals("2DBarcodesYES")) {
            barcodes2DStatus.setText(getString(StringIds.barcodes2DYes));
        } else {
            barcodes2DPrice.setText(barcodes2DPriceText);
        }
        if (settings.getLicenseField("BarcodesGS1").equals("GS1BarcodesYES")) {
            barcodesGs1Status.setText(getString(StringIds.barcodesGs1Yes));
        } else {
            barcodesGs1Price.setText(barcodesGs1PriceText);
        }
        if (settings.getLicenseField("Extra1").equals("TraceabilityYES")) {
            traceabilityStatus.setText(getString(StringIds.traceabilityYes));
        } else {
            traceabilityPrice.setText(traceabilityPriceText);
        }
        if (settings.getLicenseField("ReadAndPrint").equals("ReadAndPrintYES")) {
            readAndPrintStatus.setText(getString(StringIds.readAndPrintYes));
        } else {
            readAndPrintPrice.setText(readAndPrintPriceText);
        }
        // An owned data pack uses the full status string, unlike markPurchased, which sets the
        // shorter one.
        if (settings.getLicenseField("Database").equals("DatabaseYES")) {
            dataSourcesStatus.setText(getString(StringIds.dataSourcesFullYes));
        } else {
            dataSourcesPrice.setText(dataSourcesPriceText);
        }
        if (settings.getLicenseField("CloudPrinting").equals("CloudPrintingYES")){
            cloudPrintingStatus.setText(getString(StringIds.cloudPrintingYes));
        }
        else {
            cloudPrintingPrice.setText(cloudPrintingPriceText);
        }
        if (settings.getLicenseField("Extra2").equals("PCTemplatesYES")){
            pcTemplatesStatus.setText(getString(StringIds.pcTemplatesYes));
        }
        else {
            pcTemplatesPrice.setText(pcTemplatesPriceText);
        }
        if (settings.getLicenseField("Fonts").equals("FontsYES")){
            textPrintingStatus.setText(getString(StringIds.textPrintingYes));
        }
        else {
            textPrintingPrice.setText(textPrintingPriceText);
        }
        if (settings.getLicenseField("Pictures").equals("PicturesYES")){
            imagePrintingStatus.setText(getString(StringIds.imagePrintingYes));
        }
        else {
            imagePrintingPrice.setText(imagePrintingPriceText);
        }

        // Rebuilt last so the list rows copy the status texts just set.
        refreshProductList();
    }

    /**
     * Asks the service for a buy intent and, on response 0, launches the Play purchase screen with
     * the given request code; the outcome arrives in onActivityResult. Response 7 is handled as
     * already owned: the product is marked purchased and a toast says so. Any other code shows a
     * generic error toast.
     */
    public void purchaseProduct(String productId, int requestCode) throws AndroidException {
        Bundle buyIntentBundle = null;
        try {
            // Billing API version 3 and product type inapp. The last argument is the developer
            // payload sent with the request.
            buyIntentBundle = billingService.getBuyIntent(3, getPackageName(),
                    productId, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
            lastBuyBundle = buyIntentBundle;
        } catch (RemoteException e) {
            // A remote failure and a runtime failure, such as a null billingService before the
            // connection is ready, both end here with a toast. The suffix " !" or " !!" tells them
            // apart.
            Toast.makeText(this, getString(StringIds.purchasingfailed) + " !", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        } catch (RuntimeException e) {
            Toast.makeText(this, getString(StringIds.purchasingfailed) + " !!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }
        // BUY_INTENT is read before the code is checked, but it is used only when the code is 0.
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

        String toastToGoBack;

        if (lastBuyBundle.getInt("RESPONSE_CODE") == 0) {
            try {
                // The three zero arguments are the fill-in flags mask, the flag values and the
                // extra flags for the intent sender.
                startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Toast.makeText(this, getString(StringIds.purchasingfailed) + " !", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        } else {
            // Code 7 is treated as already owned, so the license is written without a new
            // purchase.
            if (lastBuyBundle.getInt("RESPONSE_CODE") == 7){
                markPurchased(productId);
                toastToGoBack = getString(StringIds.alreadyPurchased);
            } else {
                toastToGoBack = getString(StringIds.unknowError);
            }

            Toast.makeText(this, toastToGoBack, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks ownership by asking for a buy intent without ever launching it. Response 7 marks the
     * product purchased, and any other code changes nothing. With showCustomToast true, a toast
     * reports either outcome; with false it stays silent. A failure to reach the service always
     * shows the failure toast.
     */
    public void purchaseProductWithToast(String productId, int requestCode, boolean showCustomToast) throws AndroidException {
        Bundle buyIntentBundle = null;
        try {
            buyIntentBundle = billingService.getBuyIntent(3, getPackageName(),
                    productId, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
            lastBuyBundle = buyIntentBundle;
        } catch (RemoteException e) {
            Toast.makeText(this, getString(StringIds.purchasingfailed), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        } catch (RuntimeException e) {
            Toast.makeText(this, getString(StringIds.purchasingfailed), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }
        String toastToGoBack;

        if (lastBuyBundle.getInt("RESPONSE_CODE") == 7){
            markPurchased(productId);
            if (showCustomToast) {
                toastToGoBack = getString(StringIds.functionAlreadyDownloadedMissingParts);
            } else {
                // Silent callers, finishWithResults and onActivityResult, return here after
                // markPurchased has already run.
                return;
            }
        } else {
            if (showCustomToast) {
                toastToGoBack = getString(StringIds.functionIsNotPurchasedYet);
            } else {
                return;
            }
        }

        Toast.makeText(this, toastToGoBack, Toast.LENGTH_LONG).show();
    }

    /**
     * Handles the return from the purchase screen. It sets the owned flag for pendingProductId,
     * reads the purchased id from INAPP_PURCHASE_DATA and marks it purchased, then re-checks it
     * silently and refreshes the labels. The flag comes from pendingProductId, while markPurchased
     * uses the id in the returned data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Only a completed purchase marks its item owned
        if (resultCode != RESULT_OK) {
            return;
        }

        // At most one of these matches, because pendingProductId holds a single id.
        if(pendingProductId.equals("textprinting")) {
            textPrintingOwned = true;
        }
        if(pendingProductId.equals("image_printing")) {
            imagePrintingOwned = true;
        }
        if(pendingProductId.equals("barcodes_linear")) {
            barcodesLinearOwned = true;
        }
        if(pendingProductId.equals("barcodes_2d")) {
            barcodes2DOwned = true;
        }
        if(pendingProductId.equals("barcodes_gs1")) {
            barcodesGs1Owned = true;
        }
        if(pendingProductId.equals("read_and_print")) {
            readAndPrintOwned = true;
        }
        if(pendingProductId.equals("data_sources_pack")) {
            dataSourcesOwned = true;
        }
        if(pendingProductId.equals("cloud_printing")) {
            cloudPrintingOwned = true;
        }
        if(pendingProductId.equals("3_printers")) {
            printers3Owned = true;
        }
        if(pendingProductId.equals("5_printers")) {
            printers5Owned = true;
        }
        if(pendingProductId.equals("10_printers")) {
            printers10Owned = true;
        }
        if(pendingProductId.equals("16_printers")) {
            printers16Owned = true;
        }
        if(pendingProductId.equals("pctemplates")) {
            pcTemplatesOwned = true;
        }
        if(pendingProductId.equals("traceability")) {
            traceabilityOwned = true;
        }
        if(pendingProductId.equals("all_functions")) {
            allFunctionsOwned = true;
        }

        String purchaseData = null;
        // Every purchase call in this class passes request code 0. RESULT_OK equals -1, so once
        // past the check above the inner test always holds.
        if (requestCode == 0) {
            try {
                if (resultCode == -1){
                    try {
                        // data is null when the purchase screen returned no intent. The
                        // NullPointerException then ends handling with a failure toast.
                        purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    } catch (NullPointerException exc) {
                        Toast.makeText(this, getString(StringIds.purchasingfailed), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The purchase data is a JSON object whose productId field names the bought
                    // product. A parse failure falls to the catch below with an unknown error
                    // toast.
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");

                    markPurchased(sku);

                    // The toast appends the raw product id to the purchased message, for example
                    // the message followed by 3_printers.
                    Toast.makeText(this, getString(StringIds.purchased) + sku, Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                Toast.makeText(this, getString(StringIds.unknowError), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }

        // Second pass, whatever the request code: it reads the same purchase data again, re-checks
        // the product silently with the service and then refreshes all labels and rows.
        purchaseData = null;
        try {
            purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        } catch (NullPointerException exc) {
            exc.printStackTrace();
        }

        // Null when no intent or no purchase data came back, and then nothing more runs.
        if (purchaseData != null) {
            JSONObject jo = null;
            try {
                jo = new JSONObject(purchaseData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String purchasedSku = null;
            try {
                purchasedSku = jo.getString("productId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Silent re-check. A response of 7 calls markPurchased again for the same id,
                // which rewrites the same values.
                purchaseProductWithToast(purchasedSku,requestCode,false);
            } catch (AndroidException exc) {
                exc.printStackTrace();
            }
            // Reads the license fields just written, so printer statuses and prices reflect the
            // new count.
            refreshPriceLabels();
        }
    }

    /**
     * super is not called, so leaving with back always goes through finishWithResults, which
     * starts the return screen and finishes this one.
     */
    @Override
    public void onBackPressed() {
        finishWithResults();
    }

    /**
     * Order matters here. The layout must be set before any view lookup, the extras must be read
     * before bindViews shows the initial section, and the listeners must exist before they are
     * attached. The billing service is bound last, and its connection callback starts the price
     * query.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityStoreFunctionsInApp);
        setupActionBar();
        
        readIntentExtras();
        bindViews();
        createListeners();
        bindClickListeners();

        setupActionBar();

        createBillingConnection();
        // Binds with the Play billing action and restricts the intent to the com.android.vending
        // package, so only that package's service can answer. BIND_AUTO_CREATE creates the service
        // if it is not already running.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Adds two items with the fixed ids 12346 and 12345 ahead of the inflated main menu.
     * onOptionsItemSelected matches these same ids.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menu.add(0, 12346, 0, getString(StringIds.openMenu));
        menu.add(0, 12345, 0, getString(StringIds.inputDialogTitle));
        menuInflater.inflate(MenuRes.mainMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unbindService throws IllegalArgumentException when the connection was never
            // registered, for example if bindService failed. Catching RuntimeException covers that
            // case.
            unbindService(billingConnection);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The fixed-id items open the drawer with a hint toast or show the input dialog. Navigation
     * items go through launchIntent and finish this activity. Close finishes without navigating,
     * and the up arrow takes the same route as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == 12346) {
            Toast.makeText(getApplicationContext(),getString(StringIds.slidesToExplainTheNavigationMenu),Toast.LENGTH_LONG).show();
            // Gravity.LEFT opens the drawer attached to the left edge.
            drawerLayoutMain.openDrawer(Gravity.LEFT);
            return true;
        }
        if (id == 12345) {
            showInputDialog();
            return true;
        }
        if (id == IdRes.menu_home) {
            launchIntent(homeIntent);
            return true;
        }
        if (id == IdRes.menu_labels) {
            launchIntent(labelIntent);
            return true;
        }
        if (id == IdRes.menu_tools) {
            launchIntent(toolsIntent);
            return true;
        }
        if (id == IdRes.menu_store) {
            launchIntent(storeIntent);
            return true;
        }
        if (id == IdRes.menu_config) {
            launchIntent(configIntent);
            return true;
        }
        // Unlike back, close skips finishWithResults, so no re-checks run and no return screen is
        // started.
        if (id == IdRes.menu_close) {
            finish();
            return true;
        }
        if (id == android.R.id.home) {
            finishWithResults();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
