/*
 * Lets the user assemble a spare part price request from three values shown in tappable rows: the
 * first is prefilled with the database's default company, the second with its default model, and
 * the third is left as laid out. Tapping a row opens a text dialog whose non-empty entry replaces
 * that row's value, and the request button packs all three into a prefilled mail message handed to
 * a chooser. onCreate orders the setup so the action bar assigns iconView before loadPreviewImage
 * may redraw it. The views are found before listeners are created and bound. The menu, the up
 * arrow and the back key each start another screen and finish this one.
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
 * No values are kept in fields; the three text views are the only store and are read back when the
 * request is sent.
 */
public class ActivityBuySpareparts extends AppCompatActivity {
    /**
     * Filled by createClickListeners and attached by bindClickListeners; they are null before
     * that.
     */
    private View.OnClickListener firstClickListener, secondClickListener, thirdClickListener, emailClickListener;
    private LinearLayout firstRowLayout, secondRowLayout, thirdRowLayout;
    private TextView firstValueText, secondValueText, thirdValueText;
    private Button requestButton;
    /**
     * Assigned in setupActionBar, not in initViews, and drawn into again by loadPreviewImage.
     */
    private ImageView iconView;
    /**
     * Built once in initViews and reused for each menu press.
     */
    private Intent mainIntent, labelActionIntent, toolsMenuIntent, configMenuIntent, storeMenuIntent, helpIntent;

    /**
     * Must follow initViews, which finds the three rows and the button, and createClickListeners,
     * which creates the handlers; run earlier, the rows would get null handlers or the views would
     * still be null.
     */
    private void bindClickListeners() {
        firstRowLayout.setOnClickListener(firstClickListener);
        secondRowLayout.setOnClickListener(secondClickListener);
        thirdRowLayout.setOnClickListener(thirdClickListener);
        requestButton.setOnClickListener(emailClickListener);
    }

    private void startIntentAndFinish(Intent destinationIntent) {
        // Finishing after starting keeps this screen off the back stack, so pressing back from the
        // destination does not return here.
        startActivity(destinationIntent);
        finish();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // One try block covers every step, so a null action bar only prints a stack trace and
        // skips the rest, including the assignment of iconView.
        try {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because setCustomView attaches it, which is why the
            // null-root lint warning is suppressed.
            @SuppressLint("InflateParams") View customActionBarView = inf.inflate(R.layout.layout_custom_action_bar, null);
            actionBar.setCustomView(customActionBarView);

            //Carga del texto del actionbar
            TextView headerText = (TextView) findViewById(R.id.headerText);
            headerText.setText(getString(R.string.activitybuyspartstextresume));

            //Carga de imagen del actionbar
            iconView = (ImageView) findViewById(R.id.icon);
            // Default logo from IntentFactory, possibly replaced later by loadPreviewImage.
            iconView.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());

            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().
                    getColor(R.color.custom_action_bar_background)));
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_action_custom_icon);
            // MULTIPLY tints the up arrow with the configured icon color.
            upArrow.setColorFilter(getResources().getColor(R.color.custom_action_bar_icon_color), PorterDuff.Mode.MULTIPLY);
            actionBar.setHomeAsUpIndicator(upArrow);
        } catch (NullPointerException error) {
            error.printStackTrace();
        }
    }

    /**
     * Builds the navigation intents once and finds the row and text views; only the first two
     * texts are prefilled from PrinterDatabase, so the third shows its layout text until edited.
     */
    private void initViews() {
        mainIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
        toolsMenuIntent = new Intent(this, ActivityToolsMenu.class);
        configMenuIntent = new Intent(this, ActivityConfigMenu.class);
        labelActionIntent = new Intent(this, ActivitySelectorLabelAction.class);
        helpIntent = new IntentFactory(getApplicationContext()).getHelpIntent();
        storeMenuIntent = new Intent(this, ActivityStoreMenu.class);
        firstRowLayout = (LinearLayout) findViewById(R.id.activityBuySparepartsFirstRow);
        secondRowLayout = (LinearLayout) findViewById(R.id.activityBuySparepartsSecondRow);
        thirdRowLayout = (LinearLayout) findViewById(R.id.activityBuySparepartsThirdRow);
        firstValueText = (TextView) findViewById(R.id.activityBuySparepartsFirstText);
        secondValueText = (TextView) findViewById(R.id.activityBuySparepartsSecondText);
        thirdValueText = (TextView) findViewById(R.id.activityBuySparepartsThirdText);

        PrinterDatabase printerDatabase = new PrinterDatabase(getApplicationContext());

        // The default company goes in the first row and the default model in the second; either
        // can be overridden from its dialog.
        firstValueText.setText(printerDatabase.getDefaultCompany());
        secondValueText.setText(printerDatabase.getDefaultModel());
        requestButton = (Button) findViewById(R.id.activityBuySparepartsButtonRequest);
    }

    /**
     * The three row listeners differ only in dialog title and target text view; each tap builds a
     * fresh AlertDialog and TextInputDialog that start empty.
     */
    private void createClickListeners() {
        firstClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityBuySpareparts.this);
                alertDialogBuilder.setTitle(getString(R.string.activitybuyspartstextalertfirst));
                final TextInputDialog dialog = new TextInputDialog(ActivityBuySpareparts.this, getApplicationContext(), R.drawable.ic_action_value, "", 1);
                alertDialogBuilder.setView(dialog.getView());
                alertDialogBuilder
                        .setPositiveButton(getString(R.string.activitybuyprintheaddtextbuttonalertok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int id) {
                                        String text = dialog.getText();
                                        // An empty entry keeps the current value, so confirming a
                                        // blank dialog leaves the default company shown.
                                        if (!text.equals("")) {
                                            firstValueText.setText(text);
                                        }
                                    }
                                })
                        .setNegativeButton(getString(R.string.activitybuyprintheadsbuttonalertcancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Cancel dismisses without changing the row.
                                        dialog.cancel();
                                    }
                                });
                alertDialogBuilder.show();
            }
        };

        secondClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityBuySpareparts.this);
                alertDialogBuilder.setTitle(getString(R.string.activitybuyspartstextalertsecond));
                final TextInputDialog dialog = new TextInputDialog(ActivityBuySpareparts.this, getApplicationContext(), R.drawable.ic_action_value, "", 1);
                alertDialogBuilder.setView(dialog.getView());
                alertDialogBuilder
                        .setPositiveButton(getString(R.string.activitybuyprintheaddtextbuttonalertok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int id) {
                                        String text = dialog.getText();
                                        // As with the first row, only non-empty text replaces the
                                        // default model.
                                        if (!text.equals("")) {
                                            secondValueText.setText(text);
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

        thirdClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityBuySpareparts.this);
                alertDialogBuilder.setTitle(getString(R.string.activitybuyspartstextalertthird));
                final TextInputDialog dialog = new TextInputDialog(ActivityBuySpareparts.this, getApplicationContext(), R.drawable.ic_action_value, "", 1);
                alertDialogBuilder.setView(dialog.getView());
                alertDialogBuilder
                        .setPositiveButton(getString(R.string.activitybuyprintheaddtextbuttonalertok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int id) {
                                        String text = dialog.getText();
                                        // An empty entry leaves the third value as it was.
                                        if (!text.equals("")) {
                                            thirdValueText.setText(text);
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

        // Reads all three text views at click time, so the message matches what the rows show when
        // the button is pressed.
        emailClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Preparamos la petición de precio
                Toast.makeText(getApplicationContext(), getString(R.string.activitybuypriheadsnollibtextbuttonemail), Toast.LENGTH_LONG).show();
                String mailto = "sales@printhead-store.example";

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle mail messages.
                emailIntent.setType("message/rfc822");
                // EXTRA_EMAIL expects a String array of recipients; a single address is given.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailto });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Spare part price request");

                // Each line is a dialog title, a space, the current value and CRLF: a first value
                // of K2 gives "<first title> K2\r\n".
                String firstLine = getString(R.string.activitybuyspartstextalertfirst) +
                        " " +
                        firstValueText.getText().toString() + "\r\n";
                String secondLine = getString(R.string.activitybuyspartstextalertsecond) +
                        " " +
                        secondValueText.getText().toString() + "\r\n";
                String thirdLine = getString(R.string.activitybuyspartstextalertthird) +
                        " " +
                        thirdValueText.getText().toString() + "\r\n";

                String body;

                // The second line comes before the first, so with the values above the body reads
                // "<second title> M7\r\n<first title> C1\r\n", then the third line.
                body = secondLine + firstLine + thirdLine;

                emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                try {
                    // createChooser shows a picker on each press; if no app can handle the intent,
                    // ActivityNotFoundException is turned into a short warning toast.
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.activitybuypriheadstextchooserrequest)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(ActivityBuySpareparts.this, getString(R.string.app_no_email_warning), Toast.LENGTH_SHORT).show();
                }

            }
        };

    }

    /**
     * The icon is replaced only when BitmapCache reports a good status and has a secondary file
     * that yields a non-null bitmap; a good status without the file calls resetSecondary, and a
     * bad status leaves everything unchanged.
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
            // The anonymous Object subclass's enclosing method gives the name loadPreviewImage, so
            // the error is recorded under this class's simple name and that method name.
            errorLogger.logError(this.getClass().getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());
            ex.printStackTrace();

        }

    }

    private void reserveSlot() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Presses on items from this menu are dispatched in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_copy, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each navigation item starts its prebuilt intent and finishes this screen; unmatched ids
        // go to the superclass.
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
            // Closes this screen without opening another, so whatever lies below it on the back
            // stack is shown.
            finish();
            return true;
        } else if (i == android.R.id.home) {
            // The up arrow enabled in setupActionBar opens the store menu rather than a declared
            // parent activity.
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
        // Back leads to the store menu and finishes, matching the up arrow, instead of only
        // popping this screen.
        openStoreMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupActionBar and initViews look up views.
        setContentView(R.layout.activity_buy_spareparts);
        // setupActionBar must precede loadPreviewImage because it assigns iconView, which the
        // cached bitmap is drawn into.
        setupActionBar();
        reserveSlot();
        initViews();
        // Listeners exist before bindClickListeners attaches them to the rows found by initViews.
        createClickListeners();
        bindClickListeners();
        loadPreviewImage();
    }

}
