/*
 * Lets the user assemble a printhead price request: the screen shows a printer model, prefilled
 * from PrinterDatabase, and a serial number, and tapping either row opens a dialog to edit it. A
 * button hands both values to a mail app as a prefilled message. onCreate fixes the call order:
 * setupActionBar runs first because it assigns iconView, which loadPreviewImage may later redraw
 * with a cached bitmap, and the views are found before listeners are created and bound to them.
 * The menu, the up arrow and the back key each start another screen and finish this one, so it
 * does not stay on the back stack.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.logging.ErrorLogger;
import app.store.PrinterDatabase;
import app.update.BitmapCache;

import navigation.IntentFactory;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import dialogs.TextInputDialog;

import res.R;

/**
 * Instances hold only view references, listeners and prebuilt intents; the model and serial values
 * live solely in the two text views and are read back when the request button is pressed.
 */
public class ActivityBuyPrintheads extends AppCompatActivity {
    /**
     * Created in createClickListeners and attached in bindClickListeners; until then they are
     * null.
     */
    private View.OnClickListener modelClickListener, serialClickListener, emailClickListener;
    private LinearLayout modelRowLayout, serialRowLayout;
    private TextView modelValueText, serialValueText;
    private Button requestButton;
    ImageView iconView;
    /**
     * Built once in initViews and reused by every menu press, so later selections do not rebuild
     * them.
     */
    private Intent mainIntent, labelActionIntent, toolsMenuIntent, configMenuIntent, storeMenuIntent, helpIntent;

    /**
     * Depends on initViews for the rows and button and on createClickListeners for the listeners;
     * calling it earlier would attach null handlers or fail on a null view.
     */
    private void bindClickListeners() {
        modelRowLayout.setOnClickListener(modelClickListener);
        serialRowLayout.setOnClickListener(serialClickListener);
        requestButton.setOnClickListener(emailClickListener);
    }

    //region Methods

    private void startIntentAndFinish(Intent destinationIntent) {
        // Finishing right after starting removes this screen from the back stack, so pressing back
        // from the destination does not return here.
        startActivity(destinationIntent);
        finish();
    }

    /**
     * All steps share one try block, so when getSupportActionBar returns null (a theme without an
     * action bar) only a stack trace is printed and every later step is skipped, including the
     * assignment of iconView.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        try {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because setCustomView attaches it; the lint warning about
            // a null root is suppressed for that reason.
            @SuppressLint("InflateParams") View customActionBarView = inf.inflate(R.layout.layout_custom_action_bar, null);
            actionBar.setCustomView(customActionBarView);

            //Carga del texto del actionbar
            TextView headerText = (TextView) findViewById(R.id.headerText);
            headerText.setText(getString(R.string.activitybuypriheadstextbuyprintheads));

            //Carga de imagen del actionbar
            iconView = (ImageView) findViewById(R.id.icon);
            // The logo from IntentFactory is a default that loadPreviewImage may replace with a
            // cached bitmap.
            iconView.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());

            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().
                    getColor(R.color.custom_action_bar_background)));
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_action_custom_icon);
            // MULTIPLY blends the arrow drawable with the configured icon color to tint it.
            upArrow.setColorFilter(getResources().getColor(R.color.custom_action_bar_icon_color), PorterDuff.Mode.MULTIPLY);
            actionBar.setHomeAsUpIndicator(upArrow);
        } catch (NullPointerException error) {
            error.printStackTrace();
        }
    }

    /**
     * Builds the navigation intents once for the menu handlers to reuse. The model text view is
     * filled from PrinterDatabase.getDefaultModel(), while the serial text view keeps its layout
     * text until edited.
     */
    private void initViews() {
        mainIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
        toolsMenuIntent = new Intent(this, ActivityToolsMenu.class);
        configMenuIntent = new Intent(this, ActivityConfigMenu.class);
        labelActionIntent = new Intent(this, ActivitySelectorLabelAction.class);
        helpIntent = new IntentFactory(getApplicationContext()).getHelpIntent();
        storeMenuIntent = new Intent(this, ActivityStoreMenu.class);
        modelRowLayout = (LinearLayout) findViewById(R.id.activityBuyPrintheadsModelRow);
        serialRowLayout = (LinearLayout) findViewById(R.id.activityBuyPrintheadsSerialRow);
        modelValueText = (TextView) findViewById(R.id.activityBuyPrintheadsModelText);
        serialValueText = (TextView) findViewById(R.id.activityBuyPrintheadsSerialText);

        // The model text starts as the database's default model and is replaced only by a
        // non-empty dialog entry.
        PrinterDatabase printerDatabase = new PrinterDatabase(getApplicationContext());

        modelValueText.setText(printerDatabase.getDefaultModel());

        requestButton = (Button) findViewById(R.id.activityBuyPrintheadsButtonRequest);
    }

    /**
     * Each row listener builds a new AlertDialog around a new TextInputDialog on every tap, so a
     * dialog never shows earlier input or the current value.
     */
    private void createClickListeners() {
        modelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityBuyPrintheads.this);
                alertDialogBuilder.setTitle(getString(R.string.activitybuypriheadstextalertmodel));
                final TextInputDialog dialog = new TextInputDialog(ActivityBuyPrintheads.this, getApplicationContext(), R.drawable.ic_action_value, "", 1);
                alertDialogBuilder.setView(dialog.getView());
                alertDialogBuilder
                        .setPositiveButton(getString(R.string.activitybuyprintheaddtextbuttonalertok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int id) {
                                        // An empty entry leaves the text view unchanged: pressing
                                        // OK with nothing typed keeps, for instance, the default
                                        // model from the database.
                                        String text = dialog.getText();
                                        if (!text.equals("")) {
                                            modelValueText.setText(text);
                                        }
                                    }
                                })
                        .setNegativeButton(getString(R.string.activitybuyprintheadsbuttonalertcancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Cancel only dismisses; the text view is not touched.
                                        dialog.cancel();
                                    }
                                });
                alertDialogBuilder.show();
            }
        };

        serialClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityBuyPrintheads.this);
                alertDialogBuilder.setTitle(getString(R.string.activitybuypriheadstextalertserial));
                final TextInputDialog dialog = new TextInputDialog(ActivityBuyPrintheads.this, getApplicationContext(), R.drawable.ic_action_value, "", 1);
                alertDialogBuilder.setView(dialog.getView());
                alertDialogBuilder
                        .setPositiveButton(getString(R.string.activitybuyprintheaddtextbuttonalertok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int id) {
                                        String text = dialog.getText();
                                        if (!text.equals("")) {
                                            serialValueText.setText(text);
                                        }
                                    }
                                })
                        .setNegativeButton(getString(R.string.activitybuyprintheadsbuttonalertcancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                alertDialogBuilder.show();
            }
        };

        // Reads both text views at click time, so edits made after an earlier request are picked
        // up.
        emailClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Preparamos la petición de precio
                Toast.makeText(getApplicationContext(), getString(R.string.activitybuypriheadsnollibtextbuttonemail), Toast.LENGTH_LONG).show();
                String mailto = "sales@printhead-store.example";

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to apps that handle mail messages.
                emailIntent.setType("message/rfc822");
                // EXTRA_EMAIL takes a String array of recipients, here a single address.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailto });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Printhead price request");

                String body;

                // Serial comes first, each value after its dialog title and a space, each line
                // ended by CRLF: serial A12 and model X5 give "<serial title> A12\r\n<model title>
                // X5\r\n".
                body = getString(R.string.activitybuypriheadstextalertserial) +
                        " " +
                        serialValueText.getText().toString() + "\r\n" +
                        getString(R.string.activitybuypriheadstextalertmodel) +
                        " " +
                        modelValueText.getText().toString() + "\r\n";

                emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                try {
                    // createChooser shows an app picker on each press; when no app can take the
                    // intent, ActivityNotFoundException leads to a short warning toast instead of
                    // a crash.
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.activitybuypriheadstextchooserrequest)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(ActivityBuyPrintheads.this, getString(R.string.app_no_email_warning), Toast.LENGTH_SHORT).show();
                }

            }
        };

    }

    /**
     * The icon is replaced only when BitmapCache reports a good status and holds a secondary file
     * whose bitmap loads non-null; with a good status but no such file resetSecondary is called,
     * and with a bad status nothing changes.
     */
    private void loadPreviewImage() {

        try {
            BitmapCache bitmapCache = new BitmapCache(getApplicationContext());
            if (bitmapCache.checkStatus()) {
                if (bitmapCache.hasSecondaryFile()) {
                    try {
                        Bitmap bitmap = bitmapCache.loadSecondaryBitmap();
                        if (bitmap != null) {
                            iconView.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    bitmapCache.resetSecondary();
                }
            }
        } catch (Exception ex) {
            ErrorLogger errorLogger = new ErrorLogger(getApplicationContext());
            // The anonymous Object subclass's enclosing method supplies the name loadPreviewImage,
            // so the error is logged under this class's simple name and that method name.
            errorLogger.logError(this.getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());
            ex.printStackTrace();

        }

    }

    private void reserveSlot() {

    }

    //endregion

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Presses on items from this menu are dispatched in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_copy, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every navigation item starts its prebuilt intent and finishes this screen; ids that
        // match nothing fall through to the superclass.
        Intent goIntent;
        // Handle presses on the action bar items
        int i = item.getItemId();
        if (i == R.id.menu_main) {
            goIntent = mainIntent;
            startIntentAndFinish(goIntent);
            return true;
        } else if (i == R.id.menu_tools) {
            goIntent = toolsMenuIntent;
            startIntentAndFinish(goIntent);
            return true;
        } else if (i == R.id.menu_selector) {
            goIntent = labelActionIntent;
            startIntentAndFinish(goIntent);
            return true;
        } else if (i == R.id.menu_config) {
            goIntent = configMenuIntent;
            startIntentAndFinish(goIntent);
            return true;
        } else if (i == R.id.menu_help) {
            goIntent = helpIntent;
            startIntentAndFinish(goIntent);
            return true;
        } else if (i == R.id.menu_close) {
            // Closes this screen without starting another, leaving whatever lies below it on the
            // back stack.
            finish();
            return true;
        } else if (i == android.R.id.home) {
            // The up arrow enabled in setupActionBar leads to the store menu rather than to a
            // declared parent activity.
            openStoreMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void openStoreMenu() {
        startIntentAndFinish(storeMenuIntent);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the store menu and finishes, the same as the up arrow, instead of just
        // popping this screen.
        openStoreMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupActionBar and initViews look up views.
        setContentView(R.layout.activity_buy_printheads);
        // setupActionBar runs before loadPreviewImage because it assigns iconView, the view the
        // bitmap is drawn into.
        setupActionBar();
        reserveSlot();
        initViews();
        // Listeners are created before bindClickListeners attaches them to the rows found by
        // initViews.
        createClickListeners();
        bindClickListeners();
        loadPreviewImage();
    }

}
