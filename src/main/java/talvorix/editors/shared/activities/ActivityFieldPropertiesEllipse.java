/*
 * Edits one ellipse element of a drawing document (a Project). The ellipse is either passed in
 * through the intent extras or created new with a generated id. While editing, each property lives
 * as text in a TextView. Dialogs and the selector screen change those texts, and
 * copyFieldsToEllipse writes them back into the element just before it leaves the screen. Leaving
 * goes through openIntent, which bundles the element, the document and the pass-through extras for
 * the next screen. Returning to the document first calls saveEllipse, which adds the element or
 * replaces its earlier copy; deleting is handled separately from the options menu.
 */
package talvorix.editors.shared.activities;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.colors.ColorParser;
import app.colors.ColorResolver;
import app.colors.DecimalFormatter;
import app.label2.FieldPropertiesActivity;
import app.logging.ErrorLogger;
import app.model.DrawElement;
import app.model.DuplicateNameChecker;
import app.model.Project;
import app.pricing.DateStampBuilder;
import app.update.BitmapCache;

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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import navigation.IntentFactory;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import dialogs.TextInputDialog2;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

import yuku.ambilwarna.AmbilWarnaDialog;

import java.util.ArrayList;

/**
 * Screen state is the element being edited plus the document it belongs to. Both travel between
 * screens as serializable intent extras rather than being kept anywhere else.
 */
public class ActivityFieldPropertiesEllipse extends AppCompatActivity {
    /**
     * Created in setupListeners and attached in bindClickListeners, so they are null until
     * setupListeners has run. Most are shared by a label and its value view, so tapping either one
     * opens the same editor.
     */
    private View.OnClickListener nameClickListener, xClickListener, yClickListener, rotationClickListener, widthClickListener,
            heightClickListener, strokeClickListener, fillClickListener, visibilityClickListener, noopClickListener,
            colorClickListener, helpClickListener;
    /**
     * Label and value pairs for each property. The value views hold the current edit as text, and
     * copyFieldsToEllipse reads them back, so their text is what gets saved.
     */
    private TextView nameLabel, xLabel, yLabel, rotationLabel, widthLabel, heightLabel, strokeLabel, fillLabel,
            visibilityLabel, nameValue, xValue, yValue, rotationValue, widthValue, heightValue, strokeValue,
            fillValue, visibilityValue, colorValue;
    private Button closeButton;
    private LinearLayout colorRow;
    private ImageView previewImage;
    /**
     * clickedAction stays null until the rotation or visibility row is tapped, and it is sent as
     * the passingKey extra. newEllipseId, newEllipseName and newEllipseKey are set only when
     * initViews creates a new ellipse.
     */
    private String originScreen, clickedAction = null, newEllipseKey, newEllipseName, newEllipseId;
    /**
     * Only read from the incoming extras and handed on to the next screen in openIntent.
     */
    private ArrayList<String> inappPurchases, subscriptionPurchases;
    private Project document;
    /**
     * passedEllipse is the element from the extras, or null. ellipse is the one edited and saved,
     * and it is passedEllipse itself when one was passed.
     */
    private DrawElement ellipse, passedEllipse;
    /**
     * Target screens are built once in initViews. documentIntent is also compared by reference in
     * openIntent to pick the ad-launcher path.
     */
    private Intent toolsMenuIntent, selectorOptionsIntent, documentIntent;
    private Intent helpIntent, configMenuIntent, labelActionIntent, homeIntent;
    /**
     * changesHappened is read from the extras and passed on; only the delete path sends true
     * explicitly. gridPassed is carried between screens without being used here.
     */
    private boolean gridPassed = false, changesHappened = false;
    private Button helpButton;
    /**
     * Created in onCreate. openIntent uses it to launch the document screen, and onDestroy
     * releases its ads.
     */
    private AdLauncher adManager;
    /**
     * Only created when no ellipse was passed in, to stamp the new ellipse's id.
     */
    private DateStampBuilder idGenerator;
    private ErrorLogger errorLogger;

    /**
     * Must run after setupListeners; before that every listener field is null and nothing would
     * respond. The close button gets the listener that saves and returns to the document, and the
     * whole colour row, not just its text, opens the colour picker.
     */
    private void bindClickListeners() {
        closeButton.setOnClickListener(noopClickListener);
        nameLabel.setOnClickListener(nameClickListener);
        nameValue.setOnClickListener(nameClickListener);
        heightLabel.setOnClickListener(heightClickListener);
        heightValue.setOnClickListener(heightClickListener);
        rotationLabel.setOnClickListener(rotationClickListener);
        rotationValue.setOnClickListener(rotationClickListener);
        xLabel.setOnClickListener(xClickListener);
        xValue.setOnClickListener(xClickListener);
        yLabel.setOnClickListener(yClickListener);
        yValue.setOnClickListener(yClickListener);
        widthLabel.setOnClickListener(widthClickListener);
        widthValue.setOnClickListener(widthClickListener);
        strokeLabel.setOnClickListener(strokeClickListener);
        strokeValue.setOnClickListener(strokeClickListener);
        fillLabel.setOnClickListener(fillClickListener);
        fillValue.setOnClickListener(fillClickListener);
        visibilityLabel.setOnClickListener(visibilityClickListener);
        visibilityValue.setOnClickListener(visibilityClickListener);
        colorRow.setOnClickListener(colorClickListener);
        helpButton.setOnClickListener(helpClickListener);
    }

    /**
     * Copies the row texts into the element first, so the next screen receives edits that so far
     * exist only in the views. This path does not put the element into the document; only
     * saveEllipse does that.
     */
    private void openIntent(Intent intent) {
        copyFieldsToEllipse();
        intent.putExtra("changesHappened", changesHappened);
        intent.putExtra("passingEllipse", ellipse);
        intent.putExtra("passingDocument", document);
        intent.putExtra("passingKey", clickedAction);
        intent.putExtra("passingOrigin", originScreen);
        intent.putExtra("passPurchasesInapp", inappPurchases);
        intent.putExtra("passPurchasesSubs", subscriptionPurchases);
        intent.putExtra("passGrid", gridPassed);
        // Intent does not override equals, so this is a reference check. Only the documentIntent
        // instance goes through the ad launcher, and this method does not call finish on that
        // path. Any other intent is started directly and this screen closes.
        if (intent.equals(documentIntent)){
            adManager.launchIntent(intent);
        }
        else {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Replaces the action bar title with a custom view. Inflating with a null root is what the
     * InflateParams suppression covers.
     */
    @SuppressLint("InflateParams")
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutIds.action_bar_custom, null);
        actionBar.setCustomView(view);
        ((TextView) findViewById(IdRes.action_bar_title))
                .setText(getString(StringIds.ellipse));
        previewImage = (ImageView) findViewById(IdRes.action_bar_icon);
        // The icon starts as the app logo. loadPreview may later replace it with a cached bitmap,
        // which is why previewImage is kept as a field.
        previewImage.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.action_bar_background)));
        Drawable arrowDrawable = getResources().getDrawable(Drawables.ic_back);
        // MULTIPLY tints the back arrow with the action bar tint colour before it becomes the up
        // indicator.
        arrowDrawable.setColorFilter(getResources().getColor(ColorRes.action_bar_tint), PorterDuff.Mode.MULTIPLY);
        actionBar.setHomeAsUpIndicator(arrowDrawable);
    }

    /**
     * Builds the target intents, finds the views, then chooses between the passed element and a
     * new one and shows its values. It reads passedEllipse, so readIntentExtras has to run first.
     */
    private void initViews() {
        Intent i = new Intent(this, ActivityDocumentDesign.class);
        documentIntent = new Intent(this, ActivityDocumentDesign.class);
        selectorOptionsIntent = new Intent(this, ActivitySelectorOptions.class);
        helpIntent = new IntentFactory(getApplicationContext()).getHelpIntent();
        toolsMenuIntent = new Intent(this, ActivityToolsMenu.class);
        configMenuIntent = new Intent(this, ActivityConfigMenu.class);
        labelActionIntent = new Intent(this, ActivitySelectorLabelAction.class);
        homeIntent = new IntentFactory(getApplicationContext()).getHomeIntent();
        nameLabel = (TextView) findViewById(IdRes.ellipse_name_label);
        xLabel = (TextView) findViewById(IdRes.ellipse_x_label);
        yLabel = (TextView) findViewById(IdRes.ellipse_y_label);
        rotationLabel = (TextView) findViewById(IdRes.ellipse_rotation_label);
        widthLabel = (TextView) findViewById(IdRes.ellipse_width_label);
        heightLabel = (TextView) findViewById(IdRes.ellipse_height_label);
        strokeLabel = (TextView) findViewById(IdRes.ellipse_stroke_label);
        fillLabel = (TextView) findViewById(IdRes.ellipse_fill_label);
        visibilityLabel = (TextView) findViewById(IdRes.ellipse_visibility_label);
        nameValue = (TextView) findViewById(IdRes.ellipse_name_value);
        xValue = (TextView) findViewById(IdRes.ellipse_x_value);
        yValue = (TextView) findViewById(IdRes.ellipse_y_value);
        rotationValue = (TextView) findViewById(IdRes.ellipse_rotation_value);
        widthValue = (TextView) findViewById(IdRes.ellipse_width_value);
        heightValue = (TextView) findViewById(IdRes.ellipse_height_value);
        strokeValue = (TextView) findViewById(IdRes.ellipse_stroke_value);
        fillValue = (TextView) findViewById(IdRes.ellipse_fill_value);
        visibilityValue = (TextView) findViewById(IdRes.ellipse_visibility_value);
        colorValue = (TextView) findViewById(IdRes.ellipse_color_value);
        colorRow = (LinearLayout) findViewById(IdRes.ellipse_color_row);
        closeButton = (Button) findViewById(IdRes.ellipse_close_button);
        helpButton = (Button) findViewById(IdRes.help_button);
        // A default element is built from the texts the layout starts with, a FLOATING status and
        // the default colour string. It is replaced when an element was passed in.
        ellipse = new DrawElement(newEllipseName, newEllipseKey, nameValue.getText().toString(), visibilityValue.getText().toString(), widthValue.getText().toString(), rotationValue.getText().toString(), heightValue.getText().toString(), yValue.getText().toString(), strokeValue.getText().toString(), fillValue.getText().toString(), xValue.getText().toString(), "FLOATING", getString(StringIds.ellipse_default_value));
        // An existing element is edited in place, and the button reads update rather than create.
        if (passedEllipse != null){
            ellipse = passedEllipse;
            closeButton.setText(getString(StringIds.button_update));
        }
        else {
            idGenerator = new DateStampBuilder(getApplicationContext());
            // The id is the ellipse string followed by a compact date stamp; for instance, with
            // the string Ellipse and a stamp S, the id is EllipseS. The same value becomes both
            // name and key.
            newEllipseId = getString(StringIds.ellipse)
                    + idGenerator.formatCompactStamp();
            newEllipseName = newEllipseId;
            newEllipseKey = newEllipseName;
            // getY1 is what the name row shows below, so this puts the generated id into the name
            // field.
            ellipse.setY1(newEllipseName);
            // Marks the new ellipse as not yet in the document; saveEllipse relies on this status
            // to add it.
            ellipse.setTitle("FLOATING");
            closeButton.setText(getString(StringIds.button_create));
        }
        // x, y, width and height are shown through formatTwoDecimals, while rotation, stroke, fill
        // and visibility are shown as stored. Width is read with getY2 and rotation with getWidth,
        // the same properties copyFieldsToEllipse writes them back to with setY2 and setWidth.
        DecimalFormatter decimalFormatter = new DecimalFormatter();
        nameValue.setText(ellipse.getY1());
        xValue.setText(decimalFormatter.formatTwoDecimals(ellipse.getMimeType()));
        yValue.setText(decimalFormatter.formatTwoDecimals(ellipse.getAngle()));
        rotationValue.setText(ellipse.getWidth());
        widthValue.setText(decimalFormatter.formatTwoDecimals(ellipse.getY2()));
        heightValue.setText(decimalFormatter.formatTwoDecimals(ellipse.getHeight()));
        strokeValue.setText(ellipse.getFileName());
        fillValue.setText(ellipse.getFilePath());
        visibilityValue.setText(ellipse.getTitleOrSubtitle());
        // The stored colour string is normalised for display and then parsed to an int, so the
        // text is drawn in the colour it names.
        ColorParser colorParser = new ColorParser(getApplicationContext(), false);
        colorValue.setText(colorParser.normalizeColor(ellipse.getTimestamp()));
        int textColor = colorParser.parseColor(colorValue.getText().toString());
        colorValue.setTextColor(textColor);
    }

    /**
     * Shows a cached preview in the action bar icon when the cache reports a usable status and has
     * a secondary file. A usable status without that file calls resetSecondary instead. A failed
     * bitmap load is only printed and leaves the logo in place, while failures elsewhere are
     * logged.
     */
    private void loadPreview() {
        try {
            BitmapCache bitmapCache = new BitmapCache(getApplicationContext());
            if (bitmapCache.checkStatus()) {
                if (bitmapCache.hasSecondaryFile()) {
                    try {
                        Bitmap bitmap = bitmapCache.loadSecondaryBitmap();
                        // A null bitmap leaves the logo that setupActionBar put there.
                        if (bitmap != null) {
                            previewImage.setImageBitmap(bitmap);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    bitmapCache.resetSecondary();
                }
            }
        }  catch (Exception exception){
            // Logged with the class name, the name of this method and the exception message, and
            // then printed.
            ErrorLogger logger = new ErrorLogger(getApplicationContext());
            String className = getClass().getSimpleName();
            // an anonymous class reveals the name of the method it is declared in
            String methodName = new Object() {}.
                    getClass().getEnclosingMethod().getName();
            logger.logError(className, methodName, exception.getMessage());
            exception.printStackTrace();
        }
    }

    /**
     * Missing object extras come back as null. changesHappened keeps its current value when
     * absent, while passGrid falls back to false. The casts to ArrayList<String> cannot check the
     * element type.
     */
    private void readIntentExtras() {
        changesHappened = getIntent().getBooleanExtra("changesHappened", changesHappened);
        document = (Project) getIntent().getSerializableExtra("passingDocument");
        passedEllipse = (DrawElement) getIntent().getSerializableExtra("passingEllipse");
        originScreen = getIntent().getStringExtra("passingOrigin");
        inappPurchases = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
        subscriptionPurchases = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
        gridPassed = getIntent().getBooleanExtra("passGrid", false);
    }

    /**
     * Puts the edited element into the document. A FLOATING element is added once; any other
     * status replaces every drawing whose id matches.
     */
    private void saveEllipse() {
        // A null status is treated as an ellipse already in the document, so it takes the update
        // path rather than being added.
        if (ellipse.getTitle() == null){
            ellipse.setTitle("SAVED");
        }
        if (!ellipse.getTitle().equals("FLOATING")){
            // The match uses the id the element held before copyFieldsToEllipse, which then
            // overwrites the id with the shown name. A renamed ellipse is therefore still found by
            // its old id. If no drawing matches, the document is left unchanged.
            for (int i = 0; i<document.getDrawingCount(); i++){
                if (document.getDrawing(i).getId()
                        .equals(ellipse.getId())){
                    copyFieldsToEllipse();
                    document.updateDrawing(i, ellipse);
                }
            }
        }
        else {
            // Switching to SAVED after adding means a later save of the same element takes the
            // update path instead of adding it a second time.
            copyFieldsToEllipse();
            ellipse.setTitle("SAVED");
            document.addDrawing(ellipse);
        }
    }

    /**
     * The name text is written to id, X1 and Y1 alike, so after a copy the id always equals the
     * shown name. Every value is copied as raw text, including the two-decimal forms initViews put
     * in the rows.
     */
    private void copyFieldsToEllipse() {
        ellipse.setId(nameValue.getText().toString());
        ellipse.setX1(nameValue.getText().toString());
        ellipse.setY1(nameValue.getText().toString());
        ellipse.setHeight(heightValue.getText().toString());
        ellipse.setY2(widthValue.getText().toString());
        ellipse.setWidth(rotationValue.getText().toString());
        ellipse.setMimeTypeHeight(xValue.getText().toString());
        ellipse.setAngle(yValue.getText().toString());
        ellipse.setFileName(strokeValue.getText().toString());
        ellipse.setFilePath(fillValue.getText().toString());
        ellipse.setX2(visibilityValue.getText().toString());
        ellipse.setTimestamp(colorValue.getText().toString());
    }

    /**
     * Creates every click listener the screen uses, plus a text watcher on the colour value.
     * Numeric dialogs accept signed decimals, and an empty entry never changes a row.
     */
    public void setupListeners(){
        final ActivityFieldPropertiesEllipse editor = this;
        colorValue.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Empty text is skipped, so the colour is neither stored nor parsed while the
                // field is cleared. Any non-empty change, including one made by the colour picker,
                // is stored in the element and redraws the text in that colour.
                if (s.length() != 0) {
                    ellipse.setTimestamp(colorValue.getText().toString());
                    ColorResolver iconColorResolver = new ColorResolver(editor, false);
                    colorValue.setTextColor(iconColorResolver.parseColor(colorValue.getText().toString()));
                }
            }
        });

        colorClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts at colour 0 each time, not at the current colour. On OK the
                // int is formatted to a colour string; setting the text also fires the watcher
                // above, which stores the same value.
                final AmbilWarnaDialog dialog = new AmbilWarnaDialog(editor, 0, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    public void onOk(AmbilWarnaDialog colorDialog, int color) {
                        String hexcolor = new ColorParser(editor, false).formatColor(color);
                        colorValue.setText(hexcolor);
                        ellipse.setTimestamp(hexcolor);
                        colorValue.setTextColor(color);
                    }
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                });
                dialog.show();
            }
        };

        // Opens a text input dialog bound to colorValue, whose message is three string parts
        // joined by a separator string. Its edit field takes plain text.
        helpClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TextInputDialog2 dialog = new TextInputDialog2(ActivityFieldPropertiesEllipse.this,
                        getApplicationContext(), colorValue, null, 6,
                        getString(StringIds.help_message_start) + getString(StringIds.help_message_separator) + getString(StringIds.help_message_middle) + getString(StringIds.help_message_separator) + getString(StringIds.help_message_end),
                        getString(StringIds.help_dialog_title), getString(StringIds.help_dialog_accept), getString(StringIds.help_dialog_dismiss));
                dialog.editText.setInputType(InputType.TYPE_CLASS_TEXT);
                dialog.show();
            }
        };

        // Bound to the close button: it saves the element and returns to the document screen
        // through goBack.
        noopClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                goBack();
            }
        };

        // Rotation and visibility are chosen on the selector options screen. The key set here goes
        // with it as passingKey, and the current row edits travel inside the element.
        rotationClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                clickedAction = "ellipseRotation";
                openIntent(selectorOptionsIntent);
            }
        };

        visibilityClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                clickedAction = "ellipseVisibility";
                openIntent(selectorOptionsIntent);
            }
        };

        // A signed-decimal dialog for height. An empty entry is ignored without a message, unlike
        // x and y, and Cancel leaves the row as it was.
        heightClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ActivityFieldPropertiesEllipse.this);
                final EditText text = new EditText(ActivityFieldPropertiesEllipse.this);
                builder.setTitle(StringIds.dialog_title_height);
                text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                builder.setView(text);
                builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (!text.getText().toString().equals("")) {
                            heightValue.setText(text.getText().toString());
                        }
                    }
                });

                builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        };

        // A non-empty entry sets stroke, width and height together: entering 3 makes all three
        // rows read 3.
        strokeClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ActivityFieldPropertiesEllipse.this);
                final EditText text = new EditText(ActivityFieldPropertiesEllipse.this);
                builder.setTitle(StringIds.dialog_title_stroke);
                text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                builder.setView(text);
                builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (!text.getText().toString().equals("")) {
                            strokeValue.setText(text.getText().toString());
                            widthValue.setText(text.getText().toString());
                            heightValue.setText(text.getText().toString());
                        }
                    }
                });

                builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        };

        // The same numeric dialog, writing only the fill row.
        fillClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ActivityFieldPropertiesEllipse.this);
                final EditText text = new EditText(ActivityFieldPropertiesEllipse.this);
                builder.setTitle(StringIds.dialog_title_fill);
                text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                builder.setView(text);
                builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (!text.getText().toString().equals("")) {
                            fillValue.setText(text.getText().toString());
                        }
                    }
                });

                builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        };

        // Writes only the width row, so entering 5 after a stroke of 3 gives width 5 and height 3.
        widthClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ActivityFieldPropertiesEllipse.this);
                final EditText text = new EditText(ActivityFieldPropertiesEllipse.this);
                builder.setTitle(StringIds.dialog_title_width);
                text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                builder.setView(text);
                builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (!text.getText().toString().equals("")) {
                            widthValue.setText(text.getText().toString());
                        }
                    }
                });

                builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        };

        // The name is applied only when showDuplicateWarning returns false for the entered text
        // against the document; otherwise the row keeps its old name. There is no empty check
        // here, so an empty name is accepted whenever the checker returns false. The name becomes
        // the element's id on the next copy.
        nameClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ActivityFieldPropertiesEllipse.this);
                final EditText text = new EditText(ActivityFieldPropertiesEllipse.this);
                builder.setTitle(StringIds.dialog_title_name);
                text.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(text);
                builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DuplicateNameChecker duplicateNameChecker = new DuplicateNameChecker(
                                document,
                                text.getText().toString(),
                                getApplicationContext()
                        );
                        if (!duplicateNameChecker.showDuplicateWarning()){
                            nameValue.setText(text.getText().toString());
                        }
                    }
                });

                builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        };

        // An empty entry shows an error toast and keeps the old x; the dialog closes either way.
        xClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ActivityFieldPropertiesEllipse.this);
                final EditText text = new EditText(ActivityFieldPropertiesEllipse.this);
                builder.setTitle(StringIds.dialog_title_x);
                text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                builder.setView(text);
                builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (text.getText().toString().equals("")) {
                            Toast.makeText(getApplicationContext(), getString(StringIds.error_empty_x), Toast.LENGTH_LONG).show();
                        } else {
                            xValue.setText(text.getText().toString());
                        }
                    }
                });

                builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        };

        // Same rule as x: an empty entry shows a toast and keeps the old y.
        yClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ActivityFieldPropertiesEllipse.this);
                final EditText text = new EditText(ActivityFieldPropertiesEllipse.this);
                builder.setTitle(StringIds.dialog_title_y);
                text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                builder.setView(text);
                builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (text.getText().toString().equals("")) {
                            Toast.makeText(getApplicationContext(), getString(StringIds.error_empty_y), Toast.LENGTH_LONG).show();
                        } else {
                            yValue.setText(text.getText().toString());
                        }
                    }
                });

                builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        };
    }

    /**
     * Saves into the document before leaving, which needs a non-null document. The document screen
     * is then reached through openIntent's ad-launcher path.
     */
    public void goBack() {
        if (originScreen != null) {
            if (originScreen.equals("formAddField")) {
            }
        }
        saveEllipse();
        openIntent(documentIntent);
    }

    /**
     * Back saves and returns to the document screen, the same as the close button.
     */
    @Override
    public void onBackPressed(){
        goBack();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_field_properties_ellipse);
        AdBannerView adBannerView = new AdBannerView(getApplicationContext());
        adBannerView.addBanner((LinearLayout) findViewById(IdRes.banner_container), null);
        // adManager has to exist before any openIntent to the document screen and before onDestroy
        // releases its ads.
        adManager = new AdLauncher(this, getApplicationContext());
        adManager.showAds();
        errorLogger = new ErrorLogger(getApplicationContext());
        setupActionBar();
        // Must come before initViews, which reads passedEllipse.
        readIntentExtras();
        initViews();
        // Listeners are created here and attached in the next call; the reverse order would bind
        // null listeners.
        setupListeners();
        bindClickListeners();
        // Runs last, because it writes into previewImage, which setupActionBar assigned.
        loadPreview();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // item 12345 deletes the ellipse
        MenuItem item1 = menu.add(0, 12345, 0, getString(StringIds.delete_field));
        inflater.inflate(MenuRes.menu_field_properties, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        try {
            // A failure releasing ads is logged rather than thrown, so super.onDestroy still runs.
            adManager.destroyAds();
        }
        catch (Exception exception){
            errorLogger.logError(getClass().getSimpleName(), getString(StringIds.on_destroy), exception.getMessage());
        }
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        AlertDialog.Builder builder;
        // Deletion runs through a FieldPropertiesActivity helper, which is given the document, the
        // DELETE action, the element's Y1 name and the ELLIPSE kind; resetEditState then applies
        // it. The resulting document goes straight to the document screen with changesHappened
        // true. This bypasses openIntent, so the row edits are not copied and the ad launcher is
        // not used.
        if (item.getItemId() == 12345) {
            builder = new AlertDialog.Builder(ActivityFieldPropertiesEllipse.this);
            builder.setTitle(StringIds.confirm_delete_title);
            builder.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    FieldPropertiesActivity activity = new FieldPropertiesActivity(
                            getApplicationContext(), null, null, null, null, "0", "0", null, null);
                    activity.setDocument(document);
                    activity.setActionName("DELETE");
                    // getY1 holds the name as last loaded or copied, not a new name still showing
                    // only in the row.
                    activity.setSelectedItemId(ellipse.getY1());
                    activity.setUnusedValue("ELLIPSE");
                    activity.resetEditState();
                    document = activity.getDocument();
                    documentIntent.putExtra("passingDocument", document);
                    documentIntent.putExtra("changesHappened", true);
                    startActivity(documentIntent);
                    finish();
                }
            });
            builder.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener()  {
                public void onClick(DialogInterface dialog, int arg1)  {
                    dialog.cancel();
                }
            });
            builder.show();
            return true;
        }
        // Each navigation item asks for confirmation first. On yes, openIntent carries the current
        // edits to the target screen but does not save them into the document.
        if (item.getItemId() == IdRes.menu_config) {
            builder = new AlertDialog.Builder(ActivityFieldPropertiesEllipse.this);
            builder.setTitle(StringIds.confirm_leave_title);
            builder.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener()  {
                public void onClick(DialogInterface dialog, int arg1)  {
                    openIntent(configMenuIntent);
                }
            });
            builder.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener()  {
                public void onClick(DialogInterface dialog, int arg1)  {
                    dialog.cancel();
                }
            });
            builder.show();
            return true;
        }
        if (item.getItemId() == IdRes.menu_home) {
            builder = new AlertDialog.Builder(ActivityFieldPropertiesEllipse.this);
            builder.setTitle(StringIds.confirm_leave_title);
            builder.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener()  {
                public void onClick(DialogInterface dialog, int arg1)  {
                    openIntent(homeIntent);
                }
            });
            builder.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener()  {
                public void onClick(DialogInterface dialog, int arg1)  {
                    dialog.cancel();
                }
            });
            builder.show();
            return true;
        }
        if (item.getItemId() == IdRes.menu_tools) {
            builder = new AlertDialog.Builder(ActivityFieldPropertiesEllipse.this);
            builder.setTitle(StringIds.confirm_leave_title);
            builder.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener()  {
                public void onClick(DialogInterface dialog, int arg1)  {
                    openIntent(toolsMenuIntent);
                }
            });
            builder.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener()  {
                public void onClick(DialogInterface dialog, int arg1)  {
                    dialog.cancel();
                }
            });
            builder.show();
            return true;
        }
        // Exit only finishes this screen: nothing is saved and no extras are passed on.
        if (item.getItemId() == IdRes.menu_exit) {
            builder = new AlertDialog.Builder(ActivityFieldPropertiesEllipse.this);
            builder.setTitle(StringIds.confirm_leave_title);
            builder.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener()  {
                public void onClick(DialogInterface dialog, int arg1)  {
                    finish();
                }
            });
            builder.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener()  {
                public void onClick(DialogInterface dialog, int arg1)  {
                    dialog.cancel();
                }
            });
            builder.show();
            return true;
        }
        // Help also confirms first and then leaves through openIntent with the current edits.
        if (item.getItemId() == IdRes.menu_help) {
            builder = new AlertDialog.Builder(ActivityFieldPropertiesEllipse.this);
            builder.setTitle(StringIds.confirm_leave_title);
            builder.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int arg1)
                {
                    openIntent(helpIntent);
                }
            });
            builder.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int arg1)
                {
                    dialog.cancel();
                }
            });
            builder.show();
            return true;
        }
        // Same confirm-then-openIntent pattern, for the label action selector screen.
        if (item.getItemId() == IdRes.menu_label_action) {
            builder = new AlertDialog.Builder(ActivityFieldPropertiesEllipse.this);
            builder.setTitle(StringIds.confirm_leave_title);
            builder.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener()  {
                public void onClick(DialogInterface dialog, int arg1)  {
                    openIntent(labelActionIntent);
                }
            });
            builder.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener()  {
                public void onClick(DialogInterface dialog, int arg1)  {
                    dialog.cancel();
                }
            });
            builder.show();
            return true;
        }
        switch (item.getItemId()) {
            // The action bar up arrow behaves like back: save, then return to the document screen.
            case android.R.id.home:
            goBack();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
