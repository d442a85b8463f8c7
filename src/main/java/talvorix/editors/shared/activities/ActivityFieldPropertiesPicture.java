/*
 * Edits the properties of one picture item in a project document. Values arrive in the intent, are
 * shown in text views, are edited through dialogs or other selector screens, and are saved into
 * the document before control goes back to the design screen. onCreate reads the extras first,
 * then builds the views and the working ThumbnailItem, creates the click listeners and only then
 * binds them. Every move to another screen goes through navigateTo, which copies the on-screen
 * fields into the picture and passes the picture, the document and the passthrough extras along.
 * Saving either adds a new "FLOATING" picture or updates the matching stored note.
 */
package talvorix.editors.shared.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.colors.DecimalFormatter;
import app.label2.FieldPropertiesActivity;
import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;
import app.model.DuplicateNameChecker;
import app.model.Project;
import app.model.ThumbnailItem;
import app.pricing.DateStampBuilder;
import app.update.BitmapCache;

import navigation.IntentFactory;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

import java.util.ArrayList;

/**
 * The screen keeps no state of its own beyond one visit. Everything it needs comes in through
 * intent extras, and everything it changes leaves through the same extras when it starts the next
 * activity.
 */
public class ActivityFieldPropertiesPicture extends AppCompatActivity {

    /**
     * These are the tappable captions. Each one shares a click listener with the value view of the
     * same row, so tapping either part of a row does the same thing.
     */
    private TextView nameLabel;
    private TextView keyLabel;
    private TextView typeLabel;
    private TextView rotationLabel;
    private TextView captionLabel;
    private TextView textLabel;
    private TextView browseLabel;
    private TextView visibilityLabel;

    /**
     * The value views hold the current edits. copyFieldsToPicture reads them back into the
     * picture, so their text is the source of truth until a save or a navigation.
     */
    private TextView nameValue;
    private TextView keyValue;
    private TextView typeValue;
    private TextView rotationValue;
    private TextView captionValue;
    private TextView textValue;
    private TextView browseValue;
    private TextView visibilityValue;

    /**
     * The label of this button is set to "update" or "add" in initViews, depending on whether a
     * picture came in through the intent.
     */
    private Button saveButton;

    /**
     * The document is received through the intent and handed back through every outgoing intent.
     * saveDocument and the duplicate-name check both read it.
     */
    private Project document;

    /**
     * This key tells the next screen which field the user asked to edit. It is sent as
     * "passingKey" and stays null until a selector listener sets it.
     */
    private String selectedAction = null;
    /**
     * Each target intent is built once in initViews. navigateTo then writes the extras into the
     * same instances, so a later navigation overwrites the earlier values.
     */
    private Intent designIntent;
    private Intent optionsIntent;
    private Intent filesIntent;
    private Intent homeIntent;
    private Intent toolsIntent;
    private Intent configIntent;
    private Intent labelActionIntent;
    private Intent extraIntent;

    /**
     * This is the form key received under key_formForm. When it is null, navigateTo replaces it
     * with key_formOther before forwarding it.
     */
    private String returnPath;

    /**
     * This is the working copy that gets saved and forwarded. For an existing picture it is the
     * very object read from the intent; for a new one it is built in initViews.
     */
    private ThumbnailItem picture;

    /**
     * This holds the picture from "passingPicture". When it is non-null, initViews treats the
     * screen as editing an existing item rather than adding a new one.
     */
    private ThumbnailItem incomingPicture;
    private DateStampBuilder appVersion;

    /**
     * These are used only for a new picture. All three get the same generated value: the picture
     * title followed by formatCompactStamp from DateStampBuilder.
     */
    private String pictureTitle;
    private String pictureKey;
    private String pictureName;

    /**
     * This is the action bar icon. It starts with the app logo and is replaced by the cached
     * bitmap when loadPictureImage finds one.
     */
    private ImageView pictureView;

    /**
     * The ad controller is created at the end of onCreate. navigateTo uses it to launch the design
     * screen, and onDestroy uses it to release the ads.
     */
    private AdLauncher adsController;
    private ErrorLogger errorLogger;

    /**
     * The flag starts from the incoming "changesHappened" extra and is passed on unchanged by
     * navigateTo. The delete path forces it to true.
     */
    private boolean changesMade = false;
    /**
     * These values are received and forwarded without being read here: the grid flag and the two
     * purchase lists.
     */
    private boolean gridMode = false;

    private ArrayList<String> inappProducts;
    private ArrayList<String> subscriptionProducts;

    /**
     * Each listener is assigned in createClickListeners. They must exist before bindClickListeners
     * runs, or the views would get null listeners and do nothing when tapped.
     */
    private OnClickListener saveListener;
    private OnClickListener nameListener;
    private OnClickListener keyListener;
    private OnClickListener typeListener;
    private OnClickListener rotationListener;
    private OnClickListener captionListener;
    private OnClickListener textListener;
    private OnClickListener browseListener;
    private OnClickListener visibilityListener;

    /**
     * This attaches the same listener to the caption and the value of each row. Only the save
     * button has a single view.
     */
    private void bindClickListeners() {

        saveButton.setOnClickListener(saveListener);

        nameLabel.setOnClickListener(nameListener);
        nameValue.setOnClickListener(nameListener);

        textLabel.setOnClickListener(textListener);
        textValue.setOnClickListener(textListener);

        rotationLabel.setOnClickListener(rotationListener);
        rotationValue.setOnClickListener(rotationListener);

        keyLabel.setOnClickListener(keyListener);
        keyValue.setOnClickListener(keyListener);

        typeLabel.setOnClickListener(typeListener);
        typeValue.setOnClickListener(typeListener);

        captionLabel.setOnClickListener(captionListener);
        captionValue.setOnClickListener(captionListener);

        browseLabel.setOnClickListener(browseListener);
        browseValue.setOnClickListener(browseListener);

        visibilityLabel.setOnClickListener(visibilityListener);
        visibilityValue.setOnClickListener(visibilityListener);
    }

    /**
     * This is the single exit used by selectors, menu items and saving. It forwards the state
     * through fixed extra keys that readIntentExtras on the receiving side is expected to read.
     */
    private void navigateTo(Intent targetIntent) {

        // The edited texts are copied first so the picture passed along reflects what is on
        // screen, even when no save happens. The name is kept as stored so saveDocument can
        // still find the note to update after a rename.
        final String storedName = picture.getName();
        copyFieldsToPicture();
        picture.setName(storedName);

        // Writing the default back to the field means later navigations from this screen reuse it.
        if (returnPath == null) {
            returnPath = getString(StringIds.key_formOther);
        }

        // The picture and document are put as Serializable extras, so the receiving screen gets
        // its own deserialized copies, not these objects.
        targetIntent.putExtra(getString(StringIds.key_formForm), returnPath);
        targetIntent.putExtra("changesHappened", changesMade);
        targetIntent.putExtra("passingPicture", picture);
        targetIntent.putExtra("passingDocument", document);
        targetIntent.putExtra("passingKey", selectedAction);
        targetIntent.putExtra("passGrid", gridMode);
        targetIntent.putExtra("passPurchasesInapp", inappProducts);
        targetIntent.putExtra("passPurchasesSubs", subscriptionProducts);

        // Intent does not override equals, so this test matches only the designIntent instance.
        // That path goes through the ad launcher and does not call finish here; every other target
        // is started directly and this screen is closed.
        if (targetIntent.equals(designIntent)) {
            adsController.launchIntent(targetIntent);
        } else {
            startActivity(targetIntent);
            finish();
        }
    }

    /**
     * This replaces the default title with a custom action bar layout. Its title and icon views
     * are then found through the activity.
     */
    @SuppressLint("InflateParams")
    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customView = inflater.inflate(LayoutIds.actionbar_custom, null);
        actionBar.setCustomView(customView);
        // findViewById can find the custom title only because setCustomView has already attached
        // the inflated layout. This must stay after setCustomView.
        final TextView textView = (TextView) findViewById(IdRes.actionbar_title);
        textView.setText(getString(StringIds.title_picture));
        // pictureView is assigned here, so setupActionBar must run before loadPictureImage, which
        // draws into it.
        pictureView = (ImageView) findViewById(IdRes.actionbar_icon);
        pictureView
                .setImageResource(
                        new IntentFactory(getApplicationContext()).getLogoResource());
        @SuppressWarnings("deprecation")
        final ColorDrawable colorBar = new ColorDrawable(
                getResources().getColor(ColorRes.actionbar_background));
        actionBar.setBackgroundDrawable(colorBar);
        final Drawable backIcon = getResources().getDrawable(
                Drawables.ic_back);
        // The MULTIPLY mode tints the back arrow with the action bar tint color. The filter is
        // applied to the drawable returned from resources before it is set as the up indicator.
        backIcon.setColorFilter(getResources().getColor(ColorRes.actionbar_icon_tint),
                PorterDuff.Mode.MULTIPLY);
        actionBar.setHomeAsUpIndicator(backIcon);
    }

    /**
     * This needs setContentView and readIntentExtras to have run first. It looks up views from the
     * layout and decides between the new and the existing picture from incomingPicture.
     */
    private void initViews() {

        // Home and extra targets come from IntentFactory. The others point at fixed activity
        // classes in this package.
        designIntent = new Intent(
                ActivityFieldPropertiesPicture.this, ActivityDocumentDesign.class);
        optionsIntent = new Intent(ActivityFieldPropertiesPicture.this,
                ActivitySelectorOptions.class);
        filesIntent = new Intent(ActivityFieldPropertiesPicture.this,
                ActivityBrowserFiles.class);
        homeIntent = new IntentFactory(getApplicationContext())
                .getHomeIntent();
        toolsIntent = new Intent(ActivityFieldPropertiesPicture.this,
                ActivityToolsMenu.class);
        configIntent = new Intent(ActivityFieldPropertiesPicture.this,
                ActivityConfigMenu.class);
        labelActionIntent = new Intent(ActivityFieldPropertiesPicture.this,
                ActivitySelectorLabelAction.class);
        extraIntent = new IntentFactory(getApplicationContext())
                .getExtraIntent();

        // The ids must exist in activity_field_properties_picture. A missing id yields null and
        // fails later when a listener is bound.
        nameLabel = (TextView) findViewById(IdRes.picture_name_label);
        keyLabel = (TextView) findViewById(IdRes.picture_key_label);
        typeLabel = (TextView) findViewById(IdRes.picture_type_label);
        rotationLabel = (TextView) findViewById(IdRes.picture_rotation_label);
        captionLabel = (TextView) findViewById(IdRes.picture_caption_label);
        textLabel = (TextView) findViewById(IdRes.picture_text_label);
        browseLabel = (TextView) findViewById(IdRes.picture_browse_label);
        visibilityLabel = (TextView) findViewById(IdRes.picture_visibility_label);

        nameValue = (TextView) findViewById(IdRes.picture_name_value);
        keyValue = (TextView) findViewById(IdRes.picture_key_value);
        typeValue = (TextView) findViewById(IdRes.picture_type_value);
        rotationValue = (TextView) findViewById(IdRes.picture_rotation_value);
        captionValue = (TextView) findViewById(IdRes.picture_caption_value);
        textValue = (TextView) findViewById(IdRes.picture_text_value);
        browseValue = (TextView) findViewById(IdRes.picture_browse_value);
        visibilityValue = (TextView) findViewById(IdRes.picture_visibility_value);

        saveButton = (Button) findViewById(IdRes.picture_save_button);

        // This default picture is built from the layout's initial value texts. It is kept only
        // when no picture came in through the intent.
        picture = new ThumbnailItem(pictureKey,
                pictureName,
                nameValue.getText().toString(),
                keyValue.getText().toString(),
                typeValue.getText().toString(),
                rotationValue.getText().toString(),
                textValue.getText().toString(),
                captionValue.getText().toString(),
                browseValue.getText().toString(),
                "FLOATING",
                visibilityValue.getText().toString());

        // The incoming object is used as it is, with its stored date. saveDocument therefore takes
        // the update path for it unless its date is "FLOATING".
        if (incomingPicture != null) {

            picture = incomingPicture;
            saveButton.setText(getString(StringIds.button_update));

        } else {

            // For a new item, the date "FLOATING" routes the first save into addNote. The
            // generated title becomes the path, and the path is what the name row shows.
            appVersion = new DateStampBuilder(getApplicationContext());
            pictureTitle = getString(StringIds.title_picture)
                    + appVersion.formatCompactStamp();
            pictureKey = pictureTitle;
            pictureName = pictureKey;
            picture.setPath(pictureKey);
            picture.setDate("FLOATING");
            saveButton.setText(getString(StringIds.button_add));
        }

        // These views show the picture's fields under other names. name shows path, key shows
        // label, type shows kind, rotation shows size, caption shows note, text shows extra,
        // browse shows summary and visibility shows tag. Four of them are passed through
        // formatTwoDecimals. copyFieldsToPicture reverses the same mapping.
        final DecimalFormatter numberFormatter = new DecimalFormatter();
        nameValue.setText(picture.getPath());
        keyValue.setText(numberFormatter
                .formatTwoDecimals(picture.getLabel()));
        typeValue.setText(numberFormatter.formatTwoDecimals(picture
                .getKind()));
        rotationValue.setText(picture.getSize());
        captionValue.setText(numberFormatter.formatTwoDecimals(picture
                .getNote()));
        textValue.setText(numberFormatter.formatTwoDecimals(picture
                .getExtra()));
        browseValue.setText(picture.getSummary());
        visibilityValue.setText(picture.getTag());

        final AnalyticsTracker analyticsTracker = new AnalyticsTracker(getApplicationContext());
    }

    /**
     * This shows the cached secondary bitmap in the action bar icon when BitmapCache reports a
     * usable state. Failures never stop the screen from opening.
     */
    private void loadPictureImage() {

        try {

            final BitmapCache bitmapCache = new BitmapCache(getApplicationContext());
            final boolean success = bitmapCache.checkStatus();

            // When checkStatus is false, nothing is done and the logo stays in place.
            if (success) {

                // A null bitmap leaves the logo unchanged. An exception from the load is only
                // printed, so the outer logger does not see it.
                if (bitmapCache.hasSecondaryFile()) {
                    Bitmap srcBitmap;
                    try {
                        srcBitmap = bitmapCache.loadSecondaryBitmap();
                        if (srcBitmap != null) {
                            pictureView.setImageBitmap(srcBitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // When there is no secondary file, the cache is reset instead.
                    bitmapCache.resetSecondary();
                }
            }

        } catch (Exception e) {
            // Only exceptions from creating or querying the cache reach this handler. They are
            // recorded with the class, the method and the message.
            final ErrorLogger errManager = new ErrorLogger(getApplicationContext());
            final String errClass = getClass().getSimpleName();
            // The anonymous class is declared inside loadPictureImage, so getEnclosingMethod
            // returns that method. This gives the method name at runtime without a string literal.
            final String errMethod = new Object() {
            }.getClass().getEnclosingMethod().getName();
            final String errMessage = e.getMessage();
            errManager.logError(errClass, errMethod, errMessage);
            e.printStackTrace();
        }
    }

    /**
     * This reads the same keys that navigateTo writes. Keys that are missing give null, or the
     * shown defaults for the two booleans.
     */
    private void readIntentExtras() {

        // get passed intent extras
        returnPath = getIntent().getStringExtra(
                getString(StringIds.key_formForm));
        // The default is the field's current value, which is false at this point in onCreate.
        changesMade = getIntent().getBooleanExtra("changesHappened",
                changesMade);
        document = (Project) getIntent()
                .getSerializableExtra(
                        "passingDocument");
        incomingPicture = (ThumbnailItem) getIntent()
                .getSerializableExtra("passingPicture");

        // These unchecked casts assume the extras were put as ArrayList<String>. A different
        // Serializable type would fail with ClassCastException.
        inappProducts = (ArrayList<String>) getIntent()
                .getSerializableExtra(
                        "passPurchasesInapp");

        subscriptionProducts = (ArrayList<String>) getIntent()
                .getSerializableExtra(
                        "passPurchasesSubs");

        // "passingKey" is written by navigateTo but not read back here. selectedAction therefore
        // always starts as null on this screen.
        gridMode = getIntent().getBooleanExtra("passGrid", false);
    }

    /**
     * This returns true when the document was changed or at least checked for a matching note. It
     * returns false only for the missing-file case, which is how saveAndClose knows to stay on
     * this screen.
     */
    private boolean saveDocument() {

        // Saving requires a picture file. If the browse field still shows the "no file" label, a
        // toast is shown, the document is left unchanged and the screen stays open.
        if (browseValue.getText().toString()
                .equals(
                        getResources().getString(
                                StringIds.label_no_file))) {
            Toast.makeText(getApplicationContext(),
                    getString(StringIds.message_no_file),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        // A null date is treated as already stored and goes down the update path.
        if (picture.getDate() == null) {
            picture.setDate("SAVED");
        }

        // "FLOATING" marks a picture that is not yet in the document. It is set for new pictures
        // in initViews. Anything else means the picture came in through the intent and replaces
        // the stored note of the same name with the edited fields. A floating picture takes the edited field texts, is marked "SAVED" so a
        // second save updates instead of adding a duplicate, and is then added.
        if (!picture.getDate()
                .equals("FLOATING")) {
            // Matching uses the picture's current name. Because copyFieldsToPicture sets that name
            // to the edited name text, notes after a match are compared with the new name. When no
            // note matches, the document is left unchanged and true is still returned.
            for (int p = 0; p < document.getNoteCount(); p++) {
                if (document.getNote(p).getName().equals(picture.getName())) {
                    copyFieldsToPicture();
                    document.updateNote(p, picture);
                }
            }
        } else {
            copyFieldsToPicture();
            picture.setDate("SAVED");
            document.addNote(picture);
        }
        return true;
    }

    /**
     * This writes every value view back into the picture, using the reverse of the mapping in
     * initViews. The name text sets title, name and path together, so a rename changes all three.
     */
    private void copyFieldsToPicture() {

        picture.setTitle(nameValue.getText()
                .toString());
        picture.setName(nameValue.getText().toString());
        picture.setPath(nameValue.getText()
                .toString());
        picture.setExtra(textValue.getText()
                .toString());
        picture.setNote(captionValue.getText()
                .toString());
        picture.setSize(rotationValue.getText()
                .toString());
        picture.setLabel(keyValue.getText()
                .toString());
        picture.setKind(typeValue.getText()
                .toString());
        picture.setSummary(browseValue
                .getText().toString());
        picture.setTag(visibilityValue.getText()
                .toString());
    }

    /**
     * The listeners fall into two kinds. Rotation, visibility and browse set selectedAction and
     * leave for a selector screen. Name, key, type, caption and text edit the value in place
     * through an input dialog, and the picture object is only touched at save or navigation time.
     */
    public void createClickListeners() {

        // save and navigate
        saveListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                saveAndClose();
            }
        };

        // navigation buttons
        rotationListener = new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // This string is sent as "passingKey" so the options screen knows which property
                // is being chosen. Visibility uses the same screen with its own key.
                selectedAction = "pictureRotation";
                navigateTo(optionsIntent);
            }
        };

        visibilityListener = new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                selectedAction = "pictureVisibility";
                navigateTo(optionsIntent);
            }
        };

        // dialog buttons
        textListener = new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                final Builder alert = new Builder(
                        ActivityFieldPropertiesPicture.this);
                final EditText input = new EditText(
                        ActivityFieldPropertiesPicture.this);
                alert.setTitle(StringIds.input_field_text_title);
                // Numeric, decimal and signed input limits the keyboard to numbers such as -12.5.
                // An empty entry is ignored, so OK with no text keeps the previous value.
                input.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                alert.setView(input);
                alert.setPositiveButton(StringIds.button_ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Only the view text changes here. The picture object is updated
                                // later by copyFieldsToPicture.
                                if (!input.getText().toString()
                                        .equals("")) {
                                    textValue.setText(input.getText()
                                            .toString());
                                }
                            }
                        });

                alert.setNegativeButton(StringIds.button_cancel,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.cancel();
                            }
                        });

                alert.show();
            }
        };

        // navigation buttons
        browseListener = new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The browse key comes from a string resource, unlike the literal keys used for
                // rotation and visibility.
                selectedAction = getString(StringIds.key_browsePicture);
                navigateTo(filesIntent);
            }
        };

        // dialog buttons
        captionListener = new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                final Builder alert = new Builder(
                        ActivityFieldPropertiesPicture.this);
                final EditText input = new EditText(
                        ActivityFieldPropertiesPicture.this);
                alert.setTitle(StringIds.input_field_caption_title);
                input.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                alert.setView(input);
                alert.setPositiveButton(StringIds.button_ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                if (!input.getText().toString()
                                        .equals("")) {
                                    captionValue.setText(input.getText()
                                            .toString());
                                }
                            }
                        });

                alert.setNegativeButton(StringIds.button_cancel,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.cancel();
                            }
                        });

                alert.show();
            }
        };

        nameListener = new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                final Builder alert = new Builder(
                        ActivityFieldPropertiesPicture.this);
                final EditText input = new EditText(
                        ActivityFieldPropertiesPicture.this);
                alert.setTitle(StringIds.input_field_name_title);
                // The name takes free text and has no empty-text test. The value is applied only
                // when showDuplicateWarning returns false for it against the current document.
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                alert.setView(input);
                alert.setPositiveButton(StringIds.button_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // The check is built from the document and the typed text. A true
                                // result leaves the old name on screen.
                                final boolean exists = new DuplicateNameChecker(
                                        document, input.getText()
                                        .toString(),
                                        getApplicationContext())
                                        .showDuplicateWarning();
                                if (!exists) {
                                    nameValue.setText(input.getText()
                                            .toString());
                                }
                            }
                        });

                alert.setNegativeButton(StringIds.button_cancel,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.cancel();
                            }
                        });

                alert.show();
            }
        };

        typeListener = new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                final Builder alert = new Builder(
                        ActivityFieldPropertiesPicture.this);
                final EditText input = new EditText(
                        ActivityFieldPropertiesPicture.this);
                alert.setTitle(StringIds.input_field_type_title);
                input.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                alert.setView(input);
                alert.setPositiveButton(StringIds.button_ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                if (!input.getText().toString()
                                        .equals("")) {
                                    typeValue.setText(input.getText()
                                            .toString());
                                }
                            }
                        });

                alert.setNegativeButton(StringIds.button_cancel,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.cancel();
                            }
                        });

                alert.show();
            }
        };

        keyListener = new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                final Builder alert = new Builder(
                        ActivityFieldPropertiesPicture.this);
                final EditText input = new EditText(
                        ActivityFieldPropertiesPicture.this);
                alert.setTitle(StringIds.input_field_key_title);
                input.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                alert.setView(input);
                alert.setPositiveButton(StringIds.button_ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                if (!input.getText().toString()
                                        .equals("")) {
                                    keyValue.setText(input.getText()
                                            .toString());
                                }
                            }
                        });

                alert.setNegativeButton(StringIds.button_cancel,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.cancel();
                            }
                        });

                alert.show();
            }
        };
    }

    /**
     * This is reached from the save button, the back key and the action bar up button. Each of
     * them saves first and goes to the design screen only when saveDocument succeeds.
     */
    public void saveAndClose() {

        if (returnPath != null) {
            if (returnPath.equals("formAddField")) {
            }
        }

        // With no file chosen, saveDocument has already shown its toast. Returning here keeps the
        // user on this screen with the edits still visible.
        if (!saveDocument()) {
            return;
        }

        // navigate
        navigateTo(designIntent);
    }

    /**
     * Back is routed through saving, so leaving by back also commits the edits. When no file is
     * chosen it does nothing apart from the toast.
     */
    @Override
    public void onBackPressed() {
        saveAndClose();
    }

    /**
     * The call order matters. The layout must be set before any view lookup, the extras must be
     * read before initViews, and the listeners must be created before they are bound. pictureView,
     * set in setupActionBar, must exist before loadPictureImage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_field_properties_picture);

        // The logger is kept in a field so that onDestroy can report ad cleanup failures.
        errorLogger = new ErrorLogger(getApplicationContext());
        setupActionBar();

        // initViews reads incomingPicture, which this call sets.
        readIntentExtras();
        initViews();
        // The listeners capture views and fields from initViews, so they must be created after it.
        createClickListeners();
        bindClickListeners();
        // This may replace the logo set in setupActionBar with the cached picture.
        loadPictureImage();

        // advertisements
        new AdBannerView(getApplicationContext())
                .addBanner((LinearLayout) findViewById(IdRes.ad_container),
                        null);
        // The controller is created after the listeners are bound. Clicks are handled only after
        // onCreate returns, so navigateTo can use it.
        adsController = new AdLauncher(this, getApplicationContext());
        adsController.showAds();
    }

    /**
     * The delete item is added in code, and the shared menu items are inflated after it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        final MenuInflater inflater = getMenuInflater();

        // The same literal id is tested in onOptionsItemSelected. Both places must change
        // together.
        final int menuID = 12345;
        menu.add(0, menuID, Menu.NONE, getString(StringIds.menu_delete));

        // The ids of menu_main are the ones handled by the branches of onOptionsItemSelected.
        inflater.inflate(MenuRes.menu_main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Any exception from releasing the ads is logged, and super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            adsController.destroyAds();
        } catch (Exception e) {
            errorLogger.logError(getClass().getSimpleName(), getString(StringIds.name_onDestroy), e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Every branch apart from up and the default builds a confirmation dialog with its own
     * positive action. The common "no" button is added after the chain. confirmLabel and
     * confirmClick are assigned in every branch that reaches that point.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Handle item selection
        AlertDialog.Builder alert;
        int confirmLabel;
        DialogInterface.OnClickListener confirmClick;

        final int itemId = item.getItemId();

        // Delete removes the picture through FieldPropertiesActivity and then opens the design
        // screen with the changed document.
        if (itemId == 12345) { // delete picture
            alert = new AlertDialog.Builder(this);
            alert.setTitle(StringIds.dialog_delete_title);
            alert.setPositiveButton(StringIds.button_yes,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {

                            // The helper is built with mostly null arguments and is driven only by
                            // the setters that follow. The document it returns replaces the local
                            // one.
                            final FieldPropertiesActivity designFields = new FieldPropertiesActivity(
                                    getApplicationContext(), null, null, null, null, "0", "0", null, null);
                            designFields.setDocument(document);
                            designFields.setActionName("DELETE");
                            // The item is found by its path, which is the value the name row
                            // shows.
                            designFields.setSelectedItemId(picture.getPath());
                            designFields.setUnusedValue("PICTURE");
                            designFields.resetEditState();
                            // From here the updated document comes from the helper, not from the
                            // earlier reference.
                            document = designFields.getDocument();

                            // Only the document and changesHappened are put on designIntent here.
                            // Any extras left from an earlier navigateTo stay on the same intent
                            // instance.
                            designIntent.putExtra("passingDocument",
                                    document);
                            designIntent.putExtra("changesHappened",
                                    true);
                            // This starts the activity directly, bypassing navigateTo, so the
                            // on-screen edits are not copied and the ad launcher is not used.
                            startActivity(designIntent);
                            finish();
                        }
                    }
            );
            confirmLabel = StringIds.button_no;
            confirmClick =
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    };

        } else if (itemId == IdRes.menu_home) { // go to the home screen
            // Each leave option confirms first and then goes through navigateTo. The current edits
            // travel with the picture extra, but nothing is saved into the document.
            alert = new AlertDialog.Builder(this);
            alert.setTitle(StringIds.dialog_leave_title);
            alert.setPositiveButton(StringIds.button_yes,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            navigateTo(homeIntent);
                        }
                    }
            );
            confirmLabel = StringIds.button_no;
            confirmClick =
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    };

        } else if (itemId == IdRes.menu_label_action) { // go to the label action selector
            alert = new AlertDialog.Builder(this);
            alert.setTitle(StringIds.dialog_leave_title);
            alert.setPositiveButton(
                    StringIds.button_yes,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            navigateTo(labelActionIntent);
                        }
                    }
            );
            confirmLabel = StringIds.button_no;
            confirmClick =
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    };

        } else if (itemId == IdRes.menu_tools) { // go to the tools menu
            alert = new AlertDialog.Builder(this);
            alert.setTitle(StringIds.dialog_leave_title);
            alert.setPositiveButton(
                    StringIds.button_yes,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            navigateTo(toolsIntent);
                        }
                    }
            );
            confirmLabel = StringIds.button_no;
            confirmClick =
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    };

        } else if (itemId == IdRes.menu_extra) { // go to the extra screen
            alert = new AlertDialog.Builder(this);
            alert.setTitle(StringIds.dialog_leave_title);
            alert.setPositiveButton(
                    StringIds.button_yes,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            navigateTo(extraIntent);
                        }
                    }
            );
            confirmLabel = StringIds.button_no;
            confirmClick =
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    };

        } else if (itemId == IdRes.menu_config) { // go to the config menu
            alert = new AlertDialog.Builder(this);
            alert.setTitle(StringIds.dialog_leave_title);
            alert.setPositiveButton(
                    StringIds.button_yes,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            navigateTo(configIntent);
                        }
                    }
            );
            confirmLabel = StringIds.button_no;
            confirmClick =
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    };

        } else if (itemId == IdRes.menu_exit) { // close this screen
            // Exit closes the screen after confirming, without saving and without starting another
            // activity.
            alert = new AlertDialog.Builder(this);
            alert.setTitle(StringIds.dialog_leave_title);
            alert.setPositiveButton(
                    StringIds.button_yes,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // finish alone passes nothing on, so any unsaved edits on this screen
                            // are dropped.
                            finish();
                        }
                    }
            );
            confirmLabel = StringIds.button_no;
            confirmClick =
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    };

        } else if (itemId == android.R.id.home) { // back (save and finish)
            // The up arrow set in setupActionBar arrives as android.R.id.home. It behaves like
            // back, with no confirmation dialog.
            saveAndClose();
            return true;

        } else {
            // Items not handled here go to the default handling.
            return super.onOptionsItemSelected(item);
        }

        // Every confirmation shares this "no" button, which only cancels the dialog and keeps the
        // screen as it was.
        alert.setNegativeButton(confirmLabel, confirmClick);
        alert.show();
        return true;
    }
}
