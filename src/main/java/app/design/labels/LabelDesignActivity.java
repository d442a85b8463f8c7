/*
 * Lets the user edit a label design (name, width, height, rotation and a color code) and pass it
 * on to other screens. onCreate reads the incoming extras, then initViews either fills the fields
 * from the received ConfigItem or builds a new one from stored preferences and defaults.
 * createListeners and bindClickListeners wire rows and buttons to text dialogs, a color picker and
 * navigation. Every screen change goes through startWithExtras, which forwards the shared state
 * and finishes this activity. saveSettings copies the views back into the ConfigItem and
 * preferences; only the done actions and goBack in edit mode call it before leaving.
 */
package app.design.labels;

import app.ads.AdLauncher;
import app.ads.AdBannerView;
import app.colors.ColorResolver;
import app.logging.ErrorLogger;
import app.model.ConfigItem;
import app.model.Project;
import app.pricing.DateStampBuilder;
import app.store.KeyValueDatabase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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

import navigation.IntentFactory;

import talvorix.editors.shared.activities.ActivityDocumentDesign;
import talvorix.editors.shared.activities.ActivitySelectorOptions;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import dialogs.TextInputDialog;
import dialogs.TextInputDialog2;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

import yuku.ambilwarna.AmbilWarnaDialog;

import java.util.ArrayList;

public class LabelDesignActivity extends AppCompatActivity {
    
    /**
     * Each intent is created once in initViews; startWithExtras adds the shared extras to
     * whichever one is launched.
     */
    private Intent defaultIntent, purchaseIntent, colorIntent, documentIntent, optionsIntent;
    private AdLauncher adManager;
    private DateStampBuilder pricingHelper;
    private ErrorLogger logger;
    
    private Button editLabelButton;
    private ImageButton applyImageButton;
    
    private Button doneButton;
    private ImageView previewImage;
    private TextView firstLabelView, widthView, heightView, rotationView, labelTextView;
    private LinearLayout firstLabelRow, applyRow, widthRow, colorRow, heightRow, rotationRow;
    
    /**
     * Read from the incoming intent and forwarded unchanged; nothing on this screen sets it.
     */
    private boolean changesHappened = false;

    /**
     * passingKey is only set by openOptions; formMode chooses both the back target and whether the
     * name dialog opens on create.
     */
    private String passingKey, formMode;
    /**
     * Shared with the listeners: the color watcher and picker write its remark at once, while the
     * other fields reach it only through saveSettings.
     */
    private ConfigItem designSettings;
    private Project document;
    
    private KeyValueDatabase preferences;
    private View.OnClickListener doneClickListener, editFirstLabelListener, colorClickListener,
            widthClickListener, heightClickListener, rotateClickListener, editTextClickListener;

    /**
     * Both purchase lists are received in readIntentExtras and passed on untouched, so they stay
     * null if the caller sent none.
     */
    private ArrayList<String> inAppPurchases;
    private ArrayList<String> subscriptionPurchases;
    private boolean gridEnabled = false;
    private boolean mmsLimitReached = false;
    private boolean heightLimitReached = false;
    
    /**
     * Puts all state into the given intent, starts it and finishes this activity, so every
     * navigation replaces this screen instead of stacking over it. The document extra is added
     * only when one was received.
     */
    private void startWithExtras(Intent i)
    {
        i.putExtra("changesHappened", changesHappened);
        i.putExtra("passingKey", passingKey);
        i.putExtra(getString(StringIds.keyFormMode), formMode);
        i.putExtra("passingDesignSettings", designSettings);
        i.putExtra("passGrid", gridEnabled);
        i.putExtra("passPurchasesInapp", inAppPurchases);
        i.putExtra("passPurchasesSubs", subscriptionPurchases);
        if(document != null)
            i.putExtra("passingDocument", document);
        startActivity(i);
        finish();
    }
    
    /**
     * Replaces the default title with a custom view, so findViewById can find the title and icon
     * only after setCustomView has attached that view.
     */
    @SuppressLint("InflateParams")
	private void setupActionBar()
    {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(LayoutIds.actionBarCustom, null);
        actionBar.setCustomView(customView);
        
        TextView nameView = (TextView) findViewById(IdRes.actionBarTitle);
        nameView.setText(getString(StringIds.titleLabelDesign));
        
        previewImage = (ImageView)findViewById(IdRes.actionBarIcon);
        previewImage.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());
        
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));
        Drawable upArrow = getResources().getDrawable(Drawables.homeUpArrow);
        // MULTIPLY keeps the arrow's shape and tints its pixels with the action bar tint color.
        upArrow.setColorFilter(getResources().getColor(ColorRes.actionBarTint), PorterDuff.Mode.MULTIPLY);
        actionBar.setHomeAsUpIndicator(upArrow);
    }

    /**
     * Must run after readIntentExtras, because a null designSettings here is taken to mean no
     * design was passed in and a new one is built.
     */
    private void initViews()
    {
        documentIntent = new Intent(this, ActivityDocumentDesign.class);
        defaultIntent = new Intent(this, MainActivity.class);
        colorIntent = new Intent(this, ColorSettingsActivity.class);
        // The purchase target comes from IntentFactory rather than a fixed class, unlike the other
        // four intents.
        purchaseIntent = new IntentFactory(getApplicationContext()).getPurchaseIntent();
        optionsIntent = new Intent(this, ActivitySelectorOptions.class);

        doneButton = (Button)findViewById(IdRes.doneButton);
        firstLabelView = (TextView)findViewById(IdRes.firstLabelText);
        widthView = (TextView)findViewById(IdRes.widthText);
        heightView = (TextView)findViewById(IdRes.heightText);
        rotationView = (TextView)findViewById(IdRes.rotationText);
        firstLabelRow = (LinearLayout)findViewById(IdRes.firstLabelRow);
        widthRow = (LinearLayout)findViewById(IdRes.widthRow);
        heightRow = (LinearLayout)findViewById(IdRes.heightRow);
        rotationRow = (LinearLayout)findViewById(IdRes.rotationRow);
        applyRow = (LinearLayout)findViewById(IdRes.applyRow);
        labelTextView = (TextView)findViewById(IdRes.colorText);
        colorRow = (LinearLayout)findViewById(IdRes.colorRow);
        applyImageButton = (ImageButton)findViewById(IdRes.applyImageButton);
        editLabelButton = (Button)findViewById(IdRes.editColorButton);
        
        preferences = new KeyValueDatabase(getApplicationContext());

        if (designSettings == null)
        {
            pricingHelper = new DateStampBuilder(getApplicationContext());
            // A stored value equal to the unset marker string falls back to the bundled default,
            // so a first run still gets a usable size.
            String sizeWidth = preferences.getOrCreateValue(getString(StringIds.prefLabelWidth));
            if( sizeWidth.equals(getString(StringIds.valueUnset)) )
                sizeWidth = getString(StringIds.defaultLabelWidth);
            String sizeHeight = preferences.getOrCreateValue(getString(StringIds.prefLabelHeight));
            if( sizeHeight.equals(getString(StringIds.valueUnset)) )
                sizeHeight = getString(StringIds.defaultLabelHeight); 
            // The new design's name is the default prefix followed by the compact stamp from
            // DateStampBuilder.
            String defaultSize = getString(StringIds.defaultDesignNamePrefix) + pricingHelper.formatCompactStamp();
            designSettings = new ConfigItem(getApplicationContext(),
                    defaultSize,
                    sizeWidth,
                    sizeHeight,
                    getString(StringIds.designDefault),
                    getString(StringIds.valueUnset),
                    getString(StringIds.designDefaultExtra),
                    getString(StringIds.designDefault),
                    getString(StringIds.answerYes),
                    labelTextView.getText().toString()
            );
        }else
        {
            // A received design with no fallback gets the "no" answer string, while a newly built
            // one gets "yes" through the constructor.
            if( designSettings.getFallback() == null ){
                designSettings.setFallback(getResources().getString(StringIds.answerNo));
            }
        }

        firstLabelView.setText(designSettings.getName());
        // Width and height are shown from ConfigItem's static getters, not from this instance, and
        // saveSettings writes them back through setSharedPath and setSharedLabel.
        widthView.setText(ConfigItem.getSharedPath());
        heightView.setText(ConfigItem.getSharedLabel());
        rotationView.setText(designSettings.getSize());
        // This setText runs before createListeners adds the TextWatcher, so it does not trigger
        // the watcher's write-back.
        labelTextView.setText(designSettings.getRemark());
        labelTextView.setBackgroundColor(new ColorResolver(getApplicationContext(), true).parseColor(designSettings.getRemark()));
    }

    /**
     * Opens a text dialog that edits firstLabelView in place, seeded with its current text.
     */
    private void showFirstLabelDialog()
    {
        TextInputDialog2 dialog = new TextInputDialog2(this,
                getApplicationContext(),
                firstLabelView,
                firstLabelView.getText().toString(),
                0,
                getString(StringIds.labelDialogTitle),
                getString(StringIds.labelDialogHint),
                getString(StringIds.labelDialogOk),
                getString(StringIds.labelDialogCancel)
        );

        dialog.editText.setInputType(InputType.TYPE_CLASS_TEXT);
        dialog.show();
    }

    private void createListeners()
    {
        final Context self = this;


        // Keeps the remark and the swatch color in step with whatever text ends up in the color
        // field, whether typed or set by the picker or dialog.
        labelTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is skipped, so clearing the field leaves the previous remark and
                // background in place.
                if( s.length()!=0 ){
                    designSettings.setRemark( labelTextView.getText().toString() );
                    labelTextView.setBackgroundColor(new ColorResolver(self, false).parseColor(labelTextView.getText().toString()));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        colorClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The picker always opens with 0 as its starting color rather than the current
                // remark.
                AmbilWarnaDialog dialog = new AmbilWarnaDialog(self, 0, new AmbilWarnaDialog.OnAmbilWarnaListener(){
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color)
                    {
                        // setText fires the TextWatcher, which already stores the hex and
                        // recolors; the next two lines then set the same values directly from the
                        // picked int.
                        String hex = new ColorResolver(self, false).colorToHex(color);
                        labelTextView.setText(hex);
                        designSettings.setRemark(hex);
                        labelTextView.setBackgroundColor(color);
                    }
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {}
                });
                dialog.show();
            }
        };

        // Edits the color code through a text dialog that writes into labelTextView, which in turn
        // drives the TextWatcher above.
        editTextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextInputDialog2 dialog = new TextInputDialog2(LabelDesignActivity.this,
                        getApplicationContext(),
                        labelTextView,
                        null,
                        6,
                        getString(StringIds.colorDialogTitleStart)+getString(StringIds.quote)+getString(StringIds.valueUnset)+
                            getString(StringIds.quote)+getString(StringIds.colorDialogTitleEnd),
                        getString(StringIds.colorDialogHint),
                        getString(StringIds.colorDialogOk),
                        getString(StringIds.colorDialogCancel)
                );
                dialog.editText.setInputType(InputType.TYPE_CLASS_TEXT);
                dialog.show();
            }
        };

        // Saves before leaving so the document design screen receives the edited ConfigItem and
        // stored sizes.
        doneClickListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                saveSettings();
                startWithExtras(documentIntent);
            }
        };

        editFirstLabelListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showFirstLabelDialog();
            }
        };

        widthClickListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // When the width lock flag is set, a toast shows the current width followed by "
                // mms." instead of opening the editor.
                if( mmsLimitReached ){
                    Toast.makeText(getApplicationContext(), getString(StringIds.widthLockedMessage)+" "+
                                    widthView.getText().toString()+" mms.", Toast.LENGTH_LONG).show();
                }else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LabelDesignActivity.this);
                    builder.setTitle(StringIds.widthDialogTitle);
                    final TextInputDialog input = new TextInputDialog(LabelDesignActivity.this, 
                            getApplicationContext(),
                            Drawables.widthIcon,
                            "",
                            2
                    );
                    builder.setView(input.getView());
                    builder.setPositiveButton(StringIds.accept, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            String value = input.getText();
                            // Empty input is ignored, and a value is only shown when it parses
                            // above 5.0; for example 4.5 leaves the width as it was with no
                            // message, while 12 replaces it.
                            if ( !value.equals("") )
                            {
                                if( Double.parseDouble(value) > 5.0 ){
                                    widthView.setText(value);
                                }
                            }
                        }
                    });
                    builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            }
        };

        heightClickListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Same flow as width, but the locked toast shows only the message and no current
                // value.
                if( heightLimitReached ){
                    Toast.makeText(getApplicationContext(), getString(StringIds.heightLockedMessage), Toast.LENGTH_LONG).show();
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LabelDesignActivity.this);
                    builder.setTitle(StringIds.heightDialogTitle);
                    final TextInputDialog input = new TextInputDialog(LabelDesignActivity.this,
                            getApplicationContext(),
                            Drawables.heightIcon,
                            "",
                            2
                    );
                    builder.setView(input.getView());
                    builder.setPositiveButton(StringIds.accept, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            String value = input.getText();
                            if ( !value.equals("") )
                            {
                                // Same rule as width: only values above 5.0 update the field, so 5
                                // exactly is dropped.
                                if( Double.parseDouble(value) > 5.0 ){
                                    heightView.setText(value);
                                }
                            }
                        }
                    });
                    builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            }
        };

        rotateClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openOptions(v);
            }
        };
    }

    /**
     * The view argument is not used; the key tells the options screen which setting is being
     * chosen. saveSettings is not called on this path, so designSettings carries only what was
     * already written to it.
     */
    private void openOptions(View v)
    {
        passingKey = "designLabelRotationFull";
        startWithExtras(optionsIntent);
    }

    /**
     * Every extra is optional: missing objects become null and gridEnabled defaults to false.
     * changesHappened keeps its field value when the extra is absent.
     */
    private void readIntentExtras()
    {
        designSettings = (ConfigItem) getIntent().getSerializableExtra("passingDesignSettings");
        document = (Project) getIntent().getSerializableExtra("passingDocument");
        formMode = getIntent().getStringExtra(getString(StringIds.keyFormMode));
        changesHappened = getIntent().getBooleanExtra("changesHappened", changesHappened);
        gridEnabled = getIntent().getBooleanExtra("passGrid", false);
        // Unchecked casts; a list sent under these keys must be an ArrayList of strings.
        inAppPurchases = (ArrayList<String>)getIntent().getSerializableExtra("passPurchasesInapp");
        subscriptionPurchases = (ArrayList<String>)getIntent().getSerializableExtra("passPurchasesSubs");
    }

    /**
     * Needs createListeners to have run first, or each row would get a null listener and stop
     * reacting to taps.
     */
    private void bindClickListeners()
    {
        // The done button, the apply row and its image button share one listener, so all three
        // save and open the document design screen.
        doneButton.setOnClickListener(doneClickListener);
        applyRow.setOnClickListener(doneClickListener);
        applyImageButton.setOnClickListener(doneClickListener);
        firstLabelRow.setOnClickListener(editFirstLabelListener);
        widthRow.setOnClickListener(widthClickListener);
        heightRow.setOnClickListener(heightClickListener);
        rotationRow.setOnClickListener(rotateClickListener);
        colorRow.setOnClickListener(colorClickListener);
        editLabelButton.setOnClickListener(editTextClickListener);
    }
    
    /**
     * Width and height go both into preferences, where initViews reads them for the next new
     * design, and into designSettings, along with name, rotation text and color code.
     */
    private void saveSettings()
    {
        // saveValue is called with the value first and the preference key second.
        preferences.saveValue(widthView.getText().toString(), getString(StringIds.prefLabelWidth));
        preferences.saveValue(heightView.getText().toString(), getString(StringIds.prefLabelHeight));
        designSettings.setName( firstLabelView.getText().toString() );
        designSettings.setSharedPath( widthView.getText().toString() );
        designSettings.setSharedLabel( heightView.getText().toString() );
        designSettings.setSize( rotationView.getText().toString() );
        designSettings.setRemark( labelTextView.getText().toString() );
    }
    
    /**
     * In edit mode ("formEditLabels") the design is saved and the user returns to the document
     * design screen. Any other mode, including null, goes to the main screen without saving.
     */
    public void goBack(){
        Intent upIntent = defaultIntent;
        if( formMode != null && formMode.equals("formEditLabels") ){
            saveSettings();
            upIntent = documentIntent;
        }
        startWithExtras(upIntent);
    }

    @Override
    public void onBackPressed(){
        // Back goes through the same path as the up arrow instead of simply finishing.
        goBack();
    }

    /**
     * The call order matters: extras are read before initViews checks designSettings, and
     * listeners are created before they are bound.
     */
    @Override
    protected void onCreate(Bundle arg0)
    {
        super.onCreate(arg0);
        setContentView(LayoutIds.activityLabelDesign);

        logger = new ErrorLogger(getApplicationContext());
        setupActionBar();
        readIntentExtras();
        initViews();
        createListeners();
        bindClickListeners();
        new AdBannerView(getApplicationContext())
                .addBanner((LinearLayout)findViewById(IdRes.adBanner), null);
        adManager = new AdLauncher(this, getApplicationContext());
        adManager.startAds();

        // Outside edit mode the name dialog opens at once, since a new design starts with a
        // generated name; a null mode opens nothing.
        if( formMode != null && !formMode.equals("formEditLabels") ){
            showFirstLabelDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(MenuRes.labelDesign, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        // Failures while tearing down ads are logged with the exception message so that
        // super.onDestroy still runs.
        try{
            adManager.destroyAds();
        }catch(Exception e){
            logger.logError(
                    LabelDesignActivity.class.getSimpleName(),
                    getString(StringIds.errorOnDestroy),
                    e.getMessage()
            );
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The main, purchase and colors entries ask for confirmation and then navigate through
        // startWithExtras without calling saveSettings; the exit entry only finishes.
        if (item.getItemId() == IdRes.menuMain)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(LabelDesignActivity.this);
            builder.setTitle(StringIds.leaveScreenConfirmTitle);
            builder.setPositiveButton(StringIds.answerYes, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    startWithExtras(defaultIntent);
                }
            });
            builder.setNegativeButton(StringIds.answerNo, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
            builder.show();
            return true;
        }
        else if (item.getItemId() == IdRes.menuExit)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(LabelDesignActivity.this);
            builder.setTitle(StringIds.leaveScreenConfirmTitle);
            builder.setPositiveButton(StringIds.answerYes, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Finishes without starting another screen, so Android returns to whatever
                    // activity is below in the task.
                    finish();
                }
            });
            builder.setNegativeButton(StringIds.answerNo, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
            builder.show();
            return true;
        }
        else if (item.getItemId() == IdRes.menuPurchase)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(LabelDesignActivity.this);
            builder.setTitle(StringIds.leaveScreenConfirmTitle);
            builder.setPositiveButton(StringIds.answerYes, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    startWithExtras(purchaseIntent);
                }
            });
            builder.setNegativeButton(StringIds.answerNo, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
            builder.show();
            return true;
        }
        else if (item.getItemId() == IdRes.menuColors)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(LabelDesignActivity.this);
            builder.setTitle(StringIds.leaveScreenConfirmTitle);
            builder.setPositiveButton(StringIds.answerYes, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    startWithExtras( colorIntent );
                }
            });
            builder.setNegativeButton(StringIds.answerNo, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
            builder.show();
            return true;
        }
        else if (item.getItemId() == android.R.id.home)
        {
            // The action bar up arrow shares goBack with the system back button, so both follow
            // the same save and target rules.
            goBack();
            return true;
        }
        
        // Menu items not matched above are left to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
