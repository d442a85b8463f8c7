/*
 * Shows a screen for choosing which kind of barcode field to add, and passes the label state it
 * was opened with on to the editor for that kind. onCreate reads the incoming extras into fields,
 * builds the views and target intents, then creates and attaches one click listener per button.
 * Every way out of the screen goes through launchWithExtras, which copies those fields plus
 * barType onto the chosen intent, starts it and finishes this activity. Several buttons open the
 * same standard editor and differ only in the barType string they set first. Options-menu
 * destinations ask for confirmation, while Back and Up return to document design without asking.
 */
package talvorix.editors.shared.activities;

import app.ads.AdBannerView;
import app.ads.AdLauncher;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.update.BitmapCache;

import app.logging.ErrorLogger;

import app.model.Project;

import java.util.ArrayList;

import navigation.IntentFactory;

import label.printer.PrinterStatusNotifier;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

/**
 * Holds the carried label state in fields so that each outgoing navigation can hand it on,
 * together with barType, which only some buttons set.
 */
public class ActivitySelectorBarcodeType extends AppCompatActivity {
    
    /**
     * Used only by onDestroy; loadPreviewImage creates its own logger instead.
     */
    private ErrorLogger errorLogger;
    
    /**
     * What each button opens is decided in createClickListeners, not by the field name.
     */
    private Button doneButton;
    private Button voiceButton;
    private Button formulaButton;
    private Button textLabel;
    private Button dataSourceLabel;
    private Button nameLabel;
    private Button rotationLabel;
    private Button fontFamilyLabel;
    private Button fontTypeLabel;
    private Button fontSizeLabel;
    private Button widthLabel;
    private Button visibilityLabel;
    private Button valueLabel;
    
    /**
     * Built once in initViews and reused; launchWithExtras writes its extras straight onto these
     * instances, so a repeated launch overwrites the same keys.
     */
    private Intent standardIntent;
    private Intent itf14Intent;
    private Intent codabarIntent;
    private Intent gs1128Intent;
    private Intent documentIntent;
    private Intent qrIntent;
    private Intent datamatrixIntent;
    private Intent pdf417Intent;
    private Intent printerIntent;
    private Intent toolsIntent;
    private Intent configIntent;
    private Intent labelsIntent;
    private Intent accountIntent;

    /**
     * Created in createClickListeners and attached in bindClickListeners; binding before creation
     * would attach null listeners.
     */
    private View.OnClickListener doneListener;
    private View.OnClickListener voiceListener;
    private View.OnClickListener formulaListener;
    private View.OnClickListener textListener;
    private View.OnClickListener dataSourceListener;
    private View.OnClickListener nameListener;
    private View.OnClickListener rotationListener;
    private View.OnClickListener fontFamilyListener;
    private View.OnClickListener fontTypeListener;
    private View.OnClickListener fontSizeListener;
    private View.OnClickListener widthListener;
    private View.OnClickListener visibilityListener;
    private View.OnClickListener valueListener;

    /**
     * Deserialized from the "passingDocument" extra; it is null if the caller sent none and is
     * forwarded unchanged.
     */
    private Project document;
    private AdLauncher adLauncher;
    /**
     * Set to a resource image in setupActionBar and possibly replaced by a cached bitmap in
     * loadPreviewImage.
     */
    private ImageView logoView;
    
    /**
     * Starts false; readPassedExtras keeps this value as the default when the incoming intent has
     * no such extra.
     */
    private boolean changesHappened = false;
    private boolean gridEnabled = false;
    /**
     * Read from extras without checks, so either list may be null, and it is forwarded as is.
     */
    private ArrayList<String> purchasesInapp;
    private ArrayList<String> purchasesSubs;

    /**
     * Stays null until a standard-editor button assigns it; the buttons for dedicated editors
     * leave it untouched, so their launches normally carry null.
     */
    private String barType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews and any findViewById lookup.
        setContentView(LayoutIds.activitySelectorBarcodeType);
        
        errorLogger = new ErrorLogger(getApplicationContext());
        // setupActionBar must run before loadPreviewImage because it assigns logoView.
        // readPassedExtras must run before any click can reach launchWithExtras, and
        // createClickListeners must run before bindClickListeners.
        setupActionBar();
        readPassedExtras();
        initViews();
        createClickListeners();
        bindClickListeners();
        // The instance is not kept; only its construction matters here.
        new PrinterStatusNotifier(getApplicationContext());
        
        loadPreviewImage();
        
        AdBannerView adBannerView = new AdBannerView(getApplicationContext());
        LinearLayout adController = (LinearLayout) findViewById(IdRes.adContainer);
        // Places the banner inside the adContainer layout from the content view.
        adBannerView.addBanner(adController, null);
        
        // Loaded here and released in onDestroy.
        adLauncher = new AdLauncher(this, getApplicationContext());
        adLauncher.load();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuRes.optionsMenu, menu);
        // Returning the superclass result keeps the default decision on whether to show the menu.
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        // If destroying the ad launcher throws, only the message is logged, so super.onDestroy
        // still runs.
        try {
                adLauncher.destroy();
        } catch (Exception e) {
                errorLogger.logError(getClass().getSimpleName(), getString(StringIds.onDestroyMethodName), e.getMessage());
        }
        super.onDestroy();
    }
    
    /**
     * Each of the navigation items and Exit shows the same leave-confirmation dialog. Confirming
     * either launches with the carried extras, which also finishes this screen, or finishes
     * directly for Exit. Cancel only dismisses the dialog. Returning true marks the item as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        AlertDialog.Builder alertDialog;
        int itemId = item.getItemId();

        if (itemId == IdRes.menuPrinter) {
            alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(StringIds.leaveConfirmTitle);
            alertDialog.setPositiveButton(StringIds.dialogConfirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // printerIntent is supplied by IntentFactory rather than built for a local
                    // class.
                    launchWithExtras(printerIntent);
                }
            });
            alertDialog.setNegativeButton(StringIds.dialogCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                         dialog.cancel();
                }
            });
            alertDialog.show();
            return true;
            
        } else if (itemId == IdRes.menuLabels) {
            alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(StringIds.leaveConfirmTitle);
            alertDialog.setPositiveButton(StringIds.dialogConfirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    launchWithExtras(labelsIntent);
                }
            });
            alertDialog.setNegativeButton(StringIds.dialogCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                         dialog.cancel();
                }
            });
            alertDialog.show();
            return true;
            
        } else if (itemId == IdRes.menuTools) {
            alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(StringIds.leaveConfirmTitle);
            alertDialog.setPositiveButton(StringIds.dialogConfirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    launchWithExtras(toolsIntent);
                }
            });
            alertDialog.setNegativeButton(StringIds.dialogCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                         dialog.cancel();
                }
            });
            alertDialog.show();
            return true;
            
        } else if (itemId == IdRes.menuAccount) {
            alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(StringIds.leaveConfirmTitle);
            alertDialog.setPositiveButton(StringIds.dialogConfirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    launchWithExtras(accountIntent);
                }
            });
            alertDialog.setNegativeButton(StringIds.dialogCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                         dialog.cancel();
                }
            });
            alertDialog.show();
            return true;
            
        } else if (itemId == IdRes.menuConfig) {
            alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(StringIds.leaveConfirmTitle);
            alertDialog.setPositiveButton(StringIds.dialogConfirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    launchWithExtras(configIntent);
                }
            });
            alertDialog.setNegativeButton(StringIds.dialogCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                         dialog.cancel();
                }
            });
            alertDialog.show();
            return true;
            
        } else if (itemId == IdRes.menuExit) {
            alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(StringIds.leaveConfirmTitle);
            alertDialog.setPositiveButton(StringIds.dialogConfirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Exit finishes without starting another screen, so the carried document is
                    // not passed anywhere.
                    finish();
                }
            });
            alertDialog.setNegativeButton(StringIds.dialogCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                         dialog.cancel();
                }
            });
            alertDialog.show();
            return true;
            
        } else if (itemId == android.R.id.home) {
                returnToPrevious();
                return true;
        }
        // Unhandled ids fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requires that both initViews and createClickListeners have run, because it reads the button
     * fields and the listener fields.
     */
    private void bindClickListeners() {
        doneButton.setOnClickListener(doneListener);
        voiceButton.setOnClickListener(voiceListener);
        formulaButton.setOnClickListener(formulaListener);
        textLabel.setOnClickListener(textListener);
        dataSourceLabel.setOnClickListener(dataSourceListener);
        nameLabel.setOnClickListener(nameListener);
        rotationLabel.setOnClickListener(rotationListener);
        fontFamilyLabel.setOnClickListener(fontFamilyListener);
        fontTypeLabel.setOnClickListener(fontTypeListener);
        visibilityLabel.setOnClickListener(visibilityListener);
        fontSizeLabel.setOnClickListener(fontSizeListener);
        widthLabel.setOnClickListener(widthListener);
        valueLabel.setOnClickListener(valueListener);
    }
    
    private void createClickListeners() {
        
        // barType is assigned before the launch because launchWithExtras reads the field at call
        // time; for example, a tap here puts the doneBarType string into "passingBarType" on
        // standardIntent.
        doneListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barType = getString(StringIds.doneBarType);
                launchWithExtras(standardIntent);
            }
        };
        voiceListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barType = getString(StringIds.voiceBarType);
                launchWithExtras(standardIntent);
            }
        };
        // Opens the ITF14 editor and does not set barType.
        formulaListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchWithExtras(itf14Intent);
            }
        };
        // Opens the Codabar editor and does not set barType.
        textListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchWithExtras(codabarIntent);
            }
        };
        dataSourceListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barType = getString(StringIds.dataSourceBarType);
                launchWithExtras(standardIntent);
            }
        };
        nameListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barType = getString(StringIds.nameBarType);
                launchWithExtras(standardIntent);
            }
        };
        rotationListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barType = getString(StringIds.rotationBarType);
                launchWithExtras(standardIntent);
            }
        };
        fontFamilyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barType = getString(StringIds.fontFamilyBarType);
                launchWithExtras(standardIntent);
            }
        };
        fontTypeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barType = getString(StringIds.fontTypeBarType);
                launchWithExtras(standardIntent);
            }
        };
        // Opens the GS1-128 editor and does not set barType.
        visibilityListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchWithExtras(gs1128Intent);
            }
        };
        // Opens the QR editor and does not set barType.
        fontSizeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchWithExtras(qrIntent);
            }
        };
        // Opens the Datamatrix editor and does not set barType.
        widthListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchWithExtras(datamatrixIntent);
            }
        };
        // Opens the PDF417 editor and does not set barType.
        valueListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchWithExtras(pdf417Intent);
            }
        };
    }
    
    private void setupActionBar() {
        
        // This result is used directly, so the activity theme has to provide a support action bar.
        ActionBar actionBarHelper = getSupportActionBar();
        
        actionBarHelper.setDisplayHomeAsUpEnabled(true);
        // Showing the custom view and hiding the default title lets the inflated layout supply
        // both the title and the logo.
        actionBarHelper.setDisplayShowCustomEnabled(true);
        actionBarHelper.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(LayoutIds.actionBarCustom, null);
        actionBarHelper.setCustomView(customView);
        
        // Looked up only after setCustomView has attached the inflated layout.
        TextView title = (TextView)findViewById(IdRes.actionBarTitle);
        title.setText(getString(StringIds.barcodeTypeTitle));

        logoView = (ImageView)findViewById(IdRes.actionBarLogo);
        IntentFactory imageResource = new IntentFactory(getApplicationContext());
        // The default logo comes from IntentFactory; loadPreviewImage may later replace it.
        logoView.setImageResource(imageResource.getLogoResource());

        actionBarHelper.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));
        
        Drawable backDrawable = getResources().getDrawable(Drawables.backArrow);
        // MULTIPLY mode tints the back arrow with the action-bar icon color before it is set as
        // the Up indicator.
        backDrawable.setColorFilter(getResources().getColor(ColorRes.actionBarIcon), PorterDuff.Mode.MULTIPLY);
        actionBarHelper.setHomeAsUpIndicator(backDrawable);
        
    }

    private void initViews() {

        doneButton = (Button)findViewById(IdRes.doneButton);
        voiceButton = (Button)findViewById(IdRes.voiceButton);
        formulaButton = (Button)findViewById(IdRes.formulaButton);
        textLabel = (Button)findViewById(IdRes.textLabel);
        dataSourceLabel = (Button)findViewById(IdRes.dataSourceLabel);
        nameLabel = (Button)findViewById(IdRes.nameLabel);
        rotationLabel = (Button)findViewById(IdRes.rotationLabel);
        fontFamilyLabel = (Button)findViewById(IdRes.fontFamilyLabel);
        fontTypeLabel = (Button)findViewById(IdRes.fontTypeLabel);
        fontSizeLabel = (Button)findViewById(IdRes.fontSizeLabel);
        widthLabel = (Button)findViewById(IdRes.widthLabel);
        visibilityLabel = (Button)findViewById(IdRes.visibilityLabel);
        valueLabel = (Button)findViewById(IdRes.valueLabel);
        
        // Each intent targets a fixed activity class; printer and account intents are built by
        // IntentFactory instead.
        standardIntent = new Intent(this, ActivityFieldPropertiesBarcodeStandard.class);
        itf14Intent = new Intent(this, ActivityFieldPropertiesBarcodeITF14.class);
        codabarIntent = new Intent(this, ActivityFieldPropertiesBarcodeCodabar.class);
        gs1128Intent = new Intent(this, ActivityFieldPropertiesBarcodeGS1128.class);
        documentIntent = new Intent(this, ActivityDocumentDesign.class);
        qrIntent = new Intent(this, ActivityFieldPropertiesBarcodeQR.class);
        datamatrixIntent = new Intent(this, ActivityFieldPropertiesBarcodeDatamatrix.class);
        pdf417Intent = new Intent(this, ActivityFieldPropertiesBarcodePDF417.class);
        printerIntent = new IntentFactory(getApplicationContext()).getPrinterIntent();
        toolsIntent = new Intent(this, ActivityToolsMenu.class);
        configIntent = new Intent(this, ActivityConfigMenu.class);
        labelsIntent = new Intent(this, ActivitySelectorLabelAction.class);
        accountIntent =  new IntentFactory(getApplicationContext()).getAccountIntent();
    }

    /**
     * This is the single exit used by buttons, menu items and Back. It writes seven extras under
     * fixed keys, with "passingOrigin" always "formAddField", then starts the target and finishes.
     * Because of that, Back from the next screen does not return here.
     */
    private void launchWithExtras(final Intent intent) {
            
            intent.putExtra("changesHappened", changesHappened);
            intent.putExtra("passingOrigin", "formAddField");
            intent.putExtra("passingDocument", document);
            intent.putExtra("passingBarType", barType);
            intent.putExtra("passPurchasesInapp", purchasesInapp);
            intent.putExtra("passPurchasesSubs", purchasesSubs);
            intent.putExtra("passGrid", gridEnabled);
            
            // finish runs right after startActivity, so this activity leaves the back stack as
            // soon as the target is launched.
            startActivity(intent);
            finish();
            
    }
    
    private void loadPreviewImage() {
        
        // Any failure in the cache check is logged here and leaves the resource logo set by
        // setupActionBar in place.
        try {
        
            BitmapCache imageDownloader = new BitmapCache(getApplicationContext());
            // Nothing happens unless checkStatus returns true.
            if (imageDownloader.checkStatus()) {
                // If a secondary file exists, its bitmap replaces the logo when it loads as
                // non-null. Otherwise the secondary entry is reset.
                if (imageDownloader.hasSecondaryFile()) {
                    try {
                        
                        Bitmap bitmapImage = imageDownloader.loadSecondaryBitmap();
                        if (bitmapImage != null) {
                                logoView.setImageBitmap(bitmapImage);
                        }
                        
                    } catch (Exception e) {
                        // Errors while loading the bitmap are only printed, not logged, and the
                        // existing logo stays.
                        e.printStackTrace();
                    }
                } else {
                    imageDownloader.resetSecondary();
                }
            }
            
        } catch (Exception e) {
                // The anonymous subclass reports its enclosing method, so the logged method name
                // is "loadPreviewImage".
                new ErrorLogger(getApplicationContext()).logError(getClass().getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), e.getMessage());
                e.printStackTrace();
        }
        
    }
    
    /**
     * Absent serializable extras come back as null, and the list casts are unchecked, so a
     * mismatched type would only surface when an element is used.
     */
    private void readPassedExtras() {
            
        changesHappened = getIntent().getBooleanExtra("changesHappened", changesHappened);
        document = (Project)getIntent().getSerializableExtra("passingDocument");
        // Grid defaults to false when the extra is missing.
        gridEnabled = getIntent().getBooleanExtra("passGrid", false);

        purchasesInapp = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
        purchasesSubs = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
        
    }
    
    /**
     * Returns to document design through launchWithExtras, so the carried document and flags
     * travel back and this screen finishes.
     */
    public void returnToPrevious() {

        launchWithExtras(documentIntent);
    }

    /**
     * super.onBackPressed is not called; launchWithExtras finishes the activity instead, after
     * starting document design.
     */
    @Override
    public void onBackPressed() {
        returnToPrevious();
    }
    
}
