/*
 * Shows the kinds of element that can be added to a label document: barcode, text, paragraph,
 * line, ellipse, rectangle and picture. It then hands the document to the screen that edits the
 * chosen kind. onCreate builds the action bar, finds the views and sets up a DesignProcessor from
 * the default printer. It then prepares the target intents and click listeners and reads the
 * incoming extras. Every exit except the exit menu item goes through launchAndFinish. That way the
 * document, both purchase lists and the changesHappened and passGrid flags reach the next screen
 * unchanged, and this activity finishes. Line, ellipse, rectangle and picture choices show a
 * warning toast when the printer language lacks that kind.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.logging.ErrorLogger;
import app.model.Project;
import app.printer2.PrinterSettings;
import app.printer2.PrinterSettings2;
import app.store.PrinterDatabase;
import app.update.BitmapCache;

import navigation.IntentFactory;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import label.printer.DesignProcessor;

import java.util.ArrayList;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

public class ActivitySelectorFieldType extends AppCompatActivity {

    /**
     * Created in initViews to look up the default printer.
     */
    private PrinterDatabase documentStore;

    private View.OnClickListener barcodeClickListener;

    private View.OnClickListener textClickListener;

    private View.OnClickListener paragraphClickListener;

    private View.OnClickListener lineClickListener;

    private View.OnClickListener ellipseClickListener;

    private View.OnClickListener rectangleClickListener;

    private View.OnClickListener pictureClickListener;

    /**
     * Used by back, the home arrow and openDocumentDesign. Like the other intent fields, it gets
     * its extras only when launchAndFinish runs.
     */
    private Intent documentIntent;

    private Intent barcodeIntent;

    private Intent textIntent;

    private Intent lineIntent;

    private Intent ellipseIntent;

    private Intent rectangleIntent;

    private Intent pictureIntent;

    private Intent purchaseIntent;

    private Intent toolsMenuIntent;

    private Intent configMenuIntent;

    private Intent labelActionIntent;

    private Intent helpIntent;

    private ImageButton barcodeButton;

    private ImageButton textButton;

    private ImageButton paragraphButton;

    private ImageButton lineButton;

    private ImageButton ellipseButton;

    private ImageButton rectangleButton;

    private ImageButton pictureButton;

    private LinearLayout barcodeLayout;

    private LinearLayout textLayout;

    private LinearLayout paragraphLayout;

    private LinearLayout lineLayout;

    private LinearLayout ellipseLayout;

    private LinearLayout rectangleLayout;

    private LinearLayout pictureLayout;

    /**
     * Read from the incoming extras in readExtras and forwarded untouched. It is null if the extra
     * was absent.
     */
    private Project document;

    /**
     * The default printer, or null when none is stored. It decides how labelLanguage is built.
     */
    private PrinterSettings documentInfo;

    /**
     * Answers the supports queries that the line, ellipse, rectangle and picture listeners make.
     */
    private DesignProcessor labelLanguage;

    /**
     * Both purchase lists are read in readExtras and only forwarded. Nothing in this class looks
     * inside them.
     */
    private ArrayList<String> subscriptionPurchases;

    private ArrayList<String> inAppPurchases;

    /**
     * Starts with the logo set in setupActionBar, and loadPreviewImage may replace it with a
     * cached bitmap.
     */
    private ImageView previewImage;

    private AdLauncher activityHelper;

    private ErrorLogger errorLogger;

    /**
     * Starts as false, but readExtras keeps an incoming value, so the flag survives the trip
     * through this selector.
     */
    private boolean changesHappened = false;

    private boolean passGrid = false;

    /**
     * Each kind gets one listener on both its icon button and its surrounding row, so a tap
     * anywhere on the row does the same thing. initViews must run first, or a view not yet found
     * throws here. createClickListeners must also run first, or a null listener is bound.
     */
    private void bindClickListeners() {
        this.barcodeButton.setOnClickListener(this.barcodeClickListener);
        this.barcodeLayout.setOnClickListener(this.barcodeClickListener);
        this.textButton.setOnClickListener(this.textClickListener);
        this.textLayout.setOnClickListener(this.textClickListener);
        this.paragraphButton.setOnClickListener(this.paragraphClickListener);
        this.paragraphLayout.setOnClickListener(this.paragraphClickListener);
        this.lineButton.setOnClickListener(this.lineClickListener);
        this.lineLayout.setOnClickListener(this.lineClickListener);
        this.rectangleButton.setOnClickListener(this.rectangleClickListener);
        this.rectangleLayout.setOnClickListener(this.rectangleClickListener);
        this.ellipseButton.setOnClickListener(this.ellipseClickListener);
        this.ellipseLayout.setOnClickListener(this.ellipseClickListener);
        this.pictureButton.setOnClickListener(this.pictureClickListener);
        this.pictureLayout.setOnClickListener(this.pictureClickListener);
    }

    /**
     * Reads every field at call time. So the extras carry what readExtras stored, even though the
     * listeners were created before readExtras ran. Calling finish after startActivity takes this
     * selector off the back stack.
     */
    private void launchAndFinish(Intent intent) {
        intent.putExtra("changesHappened", this.changesHappened);
        // Marks this screen as the origin for the receiving activity. The value is always
        // "formAddField", the origin the field editors test for a new field.
        intent.putExtra("passingOrigin", "formAddField");
        intent.putExtra("passingDocument", this.document);
        intent.putExtra("passGrid", this.passGrid);
        intent.putExtra("passPurchasesInapp", this.inAppPurchases);
        intent.putExtra("passPurchasesSubs", this.subscriptionPurchases);
        startActivity(intent);
        finish();
    }

    /**
     * InflateParams is suppressed because the custom bar view is inflated with no parent, and
     * setCustomView attaches it next. This method must run before loadPreviewImage, which draws
     * into the previewImage set here.
     */
    @SuppressLint("InflateParams")
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customActionBarView = inflater.inflate(LayoutIds.customActionBar, null);
        actionBar.setCustomView(customActionBarView);
        // The title and image can be found through the activity only after setCustomView has
        // attached the inflated view.
        TextView actionBarTitle = (TextView) findViewById(IdRes.actionBarTitle);
        actionBarTitle.setText(getString(StringIds.fieldTypeTitle));
        this.previewImage = (ImageView) findViewById(IdRes.actionBarImage);
        this.previewImage.setImageResource(new IntentFactory(this.getApplicationContext()).getLogoResource());
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));
        Drawable upArrow = getResources().getDrawable(Drawables.upArrow);
        // MULTIPLY multiplies each pixel of the arrow by the tint color, so it takes the tint
        // while keeping its shape.
        upArrow.setColorFilter(getResources().getColor(ColorRes.actionBarTint), PorterDuff.Mode.MULTIPLY);
        actionBar.setHomeAsUpIndicator(upArrow);
    }

    /**
     * Finds the seven icon buttons and seven rows, then builds labelLanguage. With a default
     * printer, DesignProcessor gets the getPaperSize value from PrinterSettings2. Without one it
     * gets the fixed string "ZPL". Either way, labelLanguage is non-null afterwards.
     */
    private void initViews() {
        this.barcodeButton = (ImageButton) findViewById(IdRes.barcodeButton);
        this.textButton = (ImageButton) findViewById(IdRes.textButton);
        this.paragraphButton = (ImageButton) findViewById(IdRes.paragraphButton);
        this.lineButton = (ImageButton) findViewById(IdRes.lineButton);
        this.ellipseButton = (ImageButton) findViewById(IdRes.ellipseButton);
        this.rectangleButton = (ImageButton) findViewById(IdRes.rectangleButton);
        this.pictureButton = (ImageButton) findViewById(IdRes.pictureButton);
        this.barcodeLayout = (LinearLayout) findViewById(IdRes.barcodeLayout);
        this.textLayout = (LinearLayout) findViewById(IdRes.textLayout);
        this.paragraphLayout = (LinearLayout) findViewById(IdRes.paragraphLayout);
        this.lineLayout = (LinearLayout) findViewById(IdRes.lineLayout);
        this.ellipseLayout = (LinearLayout) findViewById(IdRes.ellipseLayout);
        this.rectangleLayout = (LinearLayout) findViewById(IdRes.rectangleLayout);
        this.pictureLayout = (LinearLayout) findViewById(IdRes.pictureLayout);
        this.documentStore = new PrinterDatabase(getApplicationContext());
        this.documentInfo = this.documentStore.getDefaultPrinter();
        if (this.documentInfo != null) {
            // PrinterSettings2 is built from the stored printer's model and address.
            PrinterSettings2 defaultSettings = new PrinterSettings2(getApplicationContext(),
                    this.documentInfo.getModel(), this.documentInfo.getAddress());
            this.labelLanguage = new DesignProcessor(defaultSettings.getPaperSize());
        } else {
            this.labelLanguage = new DesignProcessor("ZPL");
        }
    }

    /**
     * Tries to replace the logo in previewImage with a cached bitmap. If checkStatus is false,
     * nothing changes. If there is no secondary file, resetSecondary is called and the logo stays.
     * A null bitmap or a failed load also leaves the logo. The inner catch only prints the trace,
     * and other exceptions reach the outer catch, which logs them.
     */
    private void loadPreviewImage() {
        try {
            BitmapCache cacheHelper = new BitmapCache(getApplicationContext());
            if (cacheHelper.checkStatus()) {
                if (cacheHelper.hasSecondaryFile()) {
                    try {
                        Bitmap bitmap = cacheHelper.loadSecondaryBitmap();
                        if (bitmap != null) {
                            previewImage.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    cacheHelper.resetSecondary();
                }
            }
        } catch (Exception e) {
            // The method name is found at run time. The empty anonymous class declared here has
            // loadPreviewImage as its enclosing method, so the entry logs the class simple name,
            // loadPreviewImage and the message.
            ErrorLogger logger = new ErrorLogger(getApplicationContext());
            logger.logError(this.getClass().getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds one reusable intent per destination. The purchase and help intents come from
     * IntentFactory rather than from a class reference. The listeners and menu handlers read these
     * fields when tapped, so this must run before the first tap.
     */
    private void createIntents() {
        this.documentIntent = new Intent(this, ActivityDocumentDesign.class);
        this.barcodeIntent = new Intent(this, ActivitySelectorBarcodeType.class);
        this.textIntent = new Intent(this, ActivityFieldPropertiesText.class);
        Intent paragraphIntent = new Intent(this, ActivityFieldPropertiesParagraph.class);
        this.lineIntent = new Intent(this, ActivityFieldPropertiesLine.class);
        this.ellipseIntent = new Intent(this, ActivityFieldPropertiesEllipse.class);
        this.rectangleIntent = new Intent(this, ActivityFieldPropertiesRectangle.class);
        this.pictureIntent = new Intent(this, ActivityFieldPropertiesPicture.class);
        this.purchaseIntent = new IntentFactory(getApplicationContext()).getPurchaseIntent();
        this.toolsMenuIntent = new Intent(this, ActivityToolsMenu.class);
        this.configMenuIntent = new Intent(this, ActivityConfigMenu.class);
        this.labelActionIntent = new Intent(this, ActivitySelectorLabelAction.class);
        this.helpIntent = new IntentFactory(getApplicationContext()).getHelpIntent();
    }

    /**
     * If a purchase extra is not an ArrayList, the cast throws ClassCastException here. The
     * element type is not checked.
     */
    @SuppressWarnings("unchecked")
    private void readExtras() {
        inAppPurchases = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
        subscriptionPurchases = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
        // Using the field's current value (false) as the default keeps it when the extra is
        // missing.
        changesHappened = getIntent().getBooleanExtra("changesHappened", changesHappened);
        this.document = (Project) getIntent().getSerializableExtra("passingDocument");
        this.passGrid = getIntent().getBooleanExtra("passGrid", false);
    }

    /**
     * Each listener reads its intent field and labelLanguage when clicked, not when created. So it
     * only needs createIntents and initViews to have run before the first tap.
     */
    public void createClickListeners() {
        this.barcodeClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                launchAndFinish(barcodeIntent);
            }
        };
        this.textClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchAndFinish(textIntent);
            }
        };
        // Paragraph fields open the paragraph properties screen
        this.paragraphClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paragraph is the only kind whose intent is built fresh on each click instead of
                // read from a field.
                launchAndFinish(new Intent(ActivitySelectorFieldType.this, ActivityFieldPropertiesParagraph.class));
            }
        };
        // Shape listeners warn when the printer language lacks the shape, then open the editor anyway
        this.lineClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!labelLanguage.supportsLines()) {
                    Toast.makeText(getApplicationContext(), getString(StringIds.lineNotSupported), Toast.LENGTH_LONG).show();
                }
                launchAndFinish(lineIntent);
            }
        };
        this.ellipseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Line and ellipse each have their own message, while rectangle and picture share
                // the shapeNotSupported text.
                if (!labelLanguage.supportsEllipses()) {
                    Toast.makeText(getApplicationContext(), getString(StringIds.ellipseNotSupported), Toast.LENGTH_LONG).show();
                }
                launchAndFinish(ellipseIntent);
            }
        };
        this.rectangleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!labelLanguage.supportsRectangles()) {
                    Toast.makeText(getApplicationContext(), getString(StringIds.shapeNotSupported), Toast.LENGTH_LONG).show();
                }
                launchAndFinish(rectangleIntent);
            }
        };
        this.pictureClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (!labelLanguage.supportsPictures()) {
                    Toast.makeText(getApplicationContext(), getString(StringIds.shapeNotSupported), Toast.LENGTH_LONG).show();
                }
                launchAndFinish(pictureIntent);
            }
        };
    }

    /**
     * Returns to the designer carrying the same extras as any other exit; back and the home arrow
     * both come here.
     */
    public void openDocumentDesign() {
        launchAndFinish(this.documentIntent);
    }

    /**
     * The default back would only finish this activity. This override starts the designer again
     * with the current document and flags.
     */
    @Override
    public void onBackPressed() {
        openDocumentDesign();
    }

    /**
     * Order matters here. setupActionBar sets previewImage before loadPreviewImage uses it.
     * initViews and createClickListeners must come before bindClickListeners. errorLogger must
     * exist before onDestroy can log. Ads start last, once the screen is wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activitySelectorFieldType);
        errorLogger = new ErrorLogger(getApplicationContext());
        setupActionBar();
        initViews();
        createIntents();
        createClickListeners();
        readExtras();
        bindClickListeners();
        loadPreviewImage();
        // activityHelper is kept so that onDestroy can tear the ads down.
        new AdBannerView(getApplicationContext()).addBanner((LinearLayout) findViewById(IdRes.adContainer), null);
        activityHelper = new AdLauncher(this, getApplicationContext());
        activityHelper.startAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(MenuRes.mainMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Ad teardown runs first. An exception from it is logged under the onDestroy method name
        // and not rethrown, and super.onDestroy always runs.
        try {
            activityHelper.destroyAds();
        } catch (Exception e) {
            this.errorLogger.logError(getClass().getSimpleName(), getString(StringIds.methodOnDestroy), e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Ids are compared in an if chain. Purchase, label action, tools, help and config each first
     * show a dialog titled leaveConfirmation. Confirming calls launchAndFinish with the matching
     * intent, and cancelling keeps this screen. Each of these returns true, since the dialog
     * decides what happens next.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == IdRes.menuPurchase) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(StringIds.leaveConfirmation);
            alertDialog.setPositiveButton(StringIds.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    launchAndFinish(purchaseIntent);
                }
            });
            alertDialog.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // cancel dismisses the dialog. No cancel listener is set, so the screen stays
                    // as it was.
                    dialog.cancel();
                }
            });
            alertDialog.show();
            return true;
        } else if (itemId == IdRes.menuLabelAction) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(StringIds.leaveConfirmation);
            alertDialog.setPositiveButton(StringIds.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    launchAndFinish(labelActionIntent);
                }
            });
            alertDialog.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
            return true;
        } else if (itemId == IdRes.menuTools) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(StringIds.leaveConfirmation);
            alertDialog.setPositiveButton(StringIds.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    launchAndFinish(toolsMenuIntent);
                }
            });
            alertDialog.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
            return true;
        } else if (itemId == IdRes.menuHelp) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(StringIds.leaveConfirmation);
            alertDialog.setPositiveButton(StringIds.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    launchAndFinish(helpIntent);
                }
            });
            alertDialog.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
            return true;
        } else if (itemId == IdRes.menuConfig) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(StringIds.leaveConfirmation);
            alertDialog.setPositiveButton(StringIds.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    launchAndFinish(configMenuIntent);
                }
            });
            alertDialog.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
            return true;
        } else if (itemId == IdRes.menuExit) {
            // Exit also asks for confirmation, but confirming only calls finish. No intent starts,
            // so the document and flags are passed nowhere.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(StringIds.leaveConfirmation);
            alertDialog.setPositiveButton(StringIds.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
            return true;
        } else {
            // The home arrow enabled in setupActionBar arrives as android.R.id.home and returns to
            // the designer. Other ids go to the superclass.
            switch (item.getItemId()) {
                case android.R.id.home:
                    openDocumentDesign();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
    }
}
