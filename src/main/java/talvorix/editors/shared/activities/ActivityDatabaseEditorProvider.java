/*
 * An Android screen that edits the rows of a provider table one record at a time. onCreate reads
 * purchase lists from the launching intent, builds the entitlement check from them, wires views
 * and listeners, and then shows the first row. The current row is held in on-screen TextViews:
 * idText holds its id, or a single space for an unsaved new record, and each field row opens a
 * dialog that changes only the TextView. Save writes the fields back by inserting or updating.
 * Previous and Next step the id by one and skip ids whose fields come back as the empty
 * placeholder. Every screen change goes through openActivity, which forwards the purchase lists
 * and finishes this activity.
 */
package talvorix.editors.shared.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.billing.FeatureEntitlements;
import app.logging.ErrorLogger;
import app.store.ProviderDbHelper;
import app.update.BitmapCache;

import navigation.IntentFactory;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import res.ColorRes;
import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.MenuRes;
import res.StringIds;

/**
 * ActivityDatabaseEditorProvider handles the Providers/Sources database.
 * Allows viewing, adding, editing and deleting sources/providers.
 * 
 * Features:
 * - Navigation (first, previous, next, last)
 * - Add new source
 * - Edit existing source
 * - Delete source
 * - Search by name
 * - Validation for required fields
 * 
 */
@SuppressWarnings("deprecation")
public class ActivityDatabaseEditorProvider extends AppCompatActivity {

    // Text row containers (clickable areas)
    private LinearLayout nameRow, address1Row, address2Row, cityRow, countryRow,
            phoneRow, internetRow, regRow;

    // Text views for displaying/editing values
    private TextView nameText, address1Text, address2Text, cityText, countryText,
            phoneText, internetText, regText, idText;

    // Click listeners for each row
    private View.OnClickListener nameClickListener, address1ClickListener,
            address2ClickListener, cityClickListener, countryClickListener,
            phoneClickListener, internetClickListener, regClickListener;

    // Action buttons
    private Button saveButton, deleteButton, newButton, searchButton;
    /**
     * Previous and Next step the shown id by one and probe the database. First and Last jump
     * straight to the rows the helper returns as first and last.
     */
    private ImageButton previousButton, nextButton, firstButton, lastButton;

    // Database and billing
    private ProviderDbHelper dbHelper;
    /**
     * Built in onCreate from the two purchase lists. Save asks it whether the data sources pack is
     * owned before writing anything.
     */
    private FeatureEntitlements billing;
    /**
     * Read from the launching intent's extras, passed to the entitlement check, and sent on
     * unchanged by openActivity to whichever screen opens next.
     */
    private ArrayList<String> purchasesSubs, purchasesInapp;

    // UI
    private ImageView logoImage;
    /**
     * Started at the end of onCreate and torn down in onDestroy.
     */
    private AdLauncher adView;
    /**
     * Used by onDestroy. loadLogoImage creates its own local logger instead of using this field.
     */
    private ErrorLogger errorLogger;

    // Navigation intents
    private Intent mainMenuIntent, extraIntent, subscriptionsIntent, toolsIntent,
            configIntent, selectorIntent, helperIntent;

    /**
     * Set up click listeners for text row editing
     */
    private void setRowListeners() {
        // Must run after setupClickListeners, because the eight listener fields are only assigned
        // there. Called earlier, each row would get a null listener and could not be tapped.
        nameRow.setOnClickListener(nameClickListener);
        address1Row.setOnClickListener(address1ClickListener);
        address2Row.setOnClickListener(address2ClickListener);
        cityRow.setOnClickListener(cityClickListener);
        countryRow.setOnClickListener(countryClickListener);
        phoneRow.setOnClickListener(phoneClickListener);
        internetRow.setOnClickListener(internetClickListener);
        regRow.setOnClickListener(regClickListener);
    }

    /**
     * Open target activity with purchase data
     */
    private void openActivity(Intent target) {
        // Every outgoing screen receives the same three extras: the container tag and both
        // purchase lists, so the next screen can rebuild its entitlements.
        target.putExtra("passingContainer", "SOURCES");
        target.putExtra("passPurchasesInapp", purchasesInapp);
        target.putExtra("passPurchasesSubs", purchasesSubs);
        startActivity(target);
        // Finishing means the back stack never holds this editor, and unsaved field edits are
        // dropped when leaving.
        this.finish();
    }

    /**
     * The custom action bar view is inflated without a parent, which is the case this lint warning
     * covers.
     */
    @SuppressLint("InflateParams")
    private void setupActionBar() {
        ActionBar actionBarHelper = getSupportActionBar();
        actionBarHelper.setHomeButtonEnabled(true);
        actionBarHelper.setDisplayHomeAsUpEnabled(true);
        actionBarHelper.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The null root means the layout's own root layout params are not applied. setCustomView
        // then attaches the view to the action bar.
        View customNav = inflater.inflate(LayoutIds.actionBarCustom, null);
        actionBarHelper.setCustomView(customNav);
        ((TextView) findViewById(IdRes.actionBarTitle)).setText(getString(StringIds.providerEditorTitle));
        // These lookups succeed only because setCustomView has already placed the custom view in
        // the window's hierarchy. Running them before that call would return null.
        logoImage = (ImageView) findViewById(IdRes.actionBarLogo);
        // This is the default logo. loadLogoImage may later replace it with a cached bitmap.
        logoImage.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());

        // Set action bar background
        actionBarHelper.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));
        // MULTIPLY blends the tint colour into the up arrow's pixels so it matches the bar colour
        // scheme.
        Drawable upArrow = getResources().getDrawable(Drawables.upArrow);
        upArrow.setColorFilter(getResources().getColor(ColorRes.actionBarTint), PorterDuff.Mode.MULTIPLY);
        actionBarHelper.setHomeAsUpIndicator(upArrow);
    }

    /**
     * Initialize all view references and intents
     */
    private void initViews() {
        // Intents
        mainMenuIntent = new Intent(this, ActivityDatabaseEditorMenu.class);
        // The extra and help destinations come from IntentFactory rather than a fixed class, so
        // their target is decided there.
        extraIntent = new IntentFactory(getApplicationContext()).getExtraIntent();
        toolsIntent = new Intent(this, ActivityToolsMenu.class);
        configIntent = new Intent(this, ActivityConfigMenu.class);
        selectorIntent = new Intent(this, ActivitySelectorLabelAction.class);
        helperIntent = new IntentFactory(getApplicationContext()).getHelpIntent();
        subscriptionsIntent = new Intent(this, ActivityStoreSubscriptions.class);

        // Text row containers
        nameRow = (LinearLayout) findViewById(IdRes.nameRow);
        address1Row = (LinearLayout) findViewById(IdRes.address1Row);
        address2Row = (LinearLayout) findViewById(IdRes.address2Row);
        cityRow = (LinearLayout) findViewById(IdRes.cityRow);
        countryRow = (LinearLayout) findViewById(IdRes.countryRow);
        phoneRow = (LinearLayout) findViewById(IdRes.phoneRow);
        internetRow = (LinearLayout) findViewById(IdRes.internetRow);
        regRow = (LinearLayout) findViewById(IdRes.regRow);

        // Text views
        nameText = (TextView) findViewById(IdRes.nameText);
        address1Text = (TextView) findViewById(IdRes.address1Text);
        address2Text = (TextView) findViewById(IdRes.address2Text);
        cityText = (TextView) findViewById(IdRes.cityText);
        countryText = (TextView) findViewById(IdRes.countryText);
        phoneText = (TextView) findViewById(IdRes.phoneText);
        internetText = (TextView) findViewById(IdRes.internetText);
        regText = (TextView) findViewById(IdRes.regText);
        // Holds the current row's id as text. A single space marks a new, unsaved record, and
        // Save, Delete and the navigation handlers all branch on that marker.
        idText = (TextView) findViewById(IdRes.idText);

        // Buttons
        saveButton = (Button) findViewById(IdRes.saveButton);
        // Save and Delete act on whatever record idText points to. New only resets the screen and
        // touches no stored data.
        deleteButton = (Button) findViewById(IdRes.deleteButton);
        newButton = (Button) findViewById(IdRes.newButton);
        previousButton = (ImageButton) findViewById(IdRes.previousButton);
        nextButton = (ImageButton) findViewById(IdRes.nextButton);
        searchButton = (Button) findViewById(IdRes.searchButton);
        firstButton = (ImageButton) findViewById(IdRes.firstButton);
        lastButton = (ImageButton) findViewById(IdRes.lastButton);

        // Database helper
        dbHelper = new ProviderDbHelper(getApplicationContext());
    }

    /**
     * Display the first record in the database
     */
    private void showFirstRecord() {
        // With an empty table, or a null cursor, the fields are reset to the placeholder and
        // idText keeps whatever it held before.
        Cursor cursor = dbHelper.getFirstProvider();
        if (cursor != null && cursor.moveToFirst()) {
            displayRecord(cursor);
        } else {
            // clearFields never touches idText, so callers that need a particular id state must
            // set it themselves.
            clearFields();
        }
        // closeCursor tolerates the null case, so this is safe even when the helper returned no
        // cursor.
        closeCursor(cursor);
    }

    /**
     * Set up click listeners
     */
    private void setupClickListeners() {
        // Name field
        nameClickListener = new View.OnClickListener() {
            // Each field dialog only changes the TextView. Nothing reaches the database until Save
            // is pressed.
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDatabaseEditorProvider.this);
                final EditText input = new EditText(ActivityDatabaseEditorProvider.this);
                builder.setTitle(StringIds.providerNamePrompt);
                input.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
                builder.setPositiveButton(StringIds.dialogAccept,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Empty input is refused with a toast and the field keeps its
                                // previous text, so a field cannot be blanked through this dialog.
                                if ((input.getText().toString()).equals("")) {
                                    Toast.makeText(getApplicationContext(),
                                            getString(StringIds.emptyInputWarning),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    nameText.setText(((input.getText()).toString()));
                                }
                            }
                        });
                builder.setNegativeButton(
                        StringIds.dialogCancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling leaves the field exactly as it was.
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        };

        // Address 1 field
        address1ClickListener = new View.OnClickListener() {
            // Same pattern as the name dialog, applied to the first address line.
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDatabaseEditorProvider.this);
                final EditText input = new EditText(ActivityDatabaseEditorProvider.this);
                builder.setTitle(StringIds.providerAddress1Prompt);
                input.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
                builder.setPositiveButton(StringIds.dialogAccept,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if ((input.getText().toString()).equals("")) {
                                    Toast.makeText(getApplicationContext(),
                                            getString(StringIds.emptyInputWarning),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    address1Text.setText(((input
                                            .getText()).toString()));
                                }
                            }
                        });
                builder.setNegativeButton(StringIds.dialogCancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        };

        // Address 2 field
        address2ClickListener = new View.OnClickListener() {
            // Same pattern as the name dialog, for the second address line.
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDatabaseEditorProvider.this);
                final EditText input = new EditText(ActivityDatabaseEditorProvider.this);
                builder.setTitle(StringIds.providerAddress2Prompt);
                input.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
                builder.setPositiveButton(StringIds.dialogAccept,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if ((input.getText().toString()).equals("")) {
                                    Toast.makeText(getApplicationContext(),
                                            getString(StringIds.emptyInputWarning),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    address2Text.setText(((input
                                            .getText()).toString()));
                                }
                            }
                        });
                builder.setNegativeButton(StringIds.dialogCancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        };

        // City field
        cityClickListener = new View.OnClickListener() {
            // Same pattern as the name dialog, for the city field.
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDatabaseEditorProvider.this);
                final EditText input = new EditText(ActivityDatabaseEditorProvider.this);
                builder.setTitle(StringIds.providerCityPrompt);
                input.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
                builder.setPositiveButton(StringIds.dialogAccept,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if ((input.getText().toString()).equals("")) {
                                    Toast.makeText(getApplicationContext(),
                                            getString(StringIds.emptyInputWarning),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    cityText.setText(((input
                                            .getText()).toString()));
                                }
                            }
                        });
                builder.setNegativeButton(StringIds.dialogCancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        };

        // Country field
        countryClickListener = new View.OnClickListener() {
            // Same pattern as the name dialog, for the country field.
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDatabaseEditorProvider.this);
                final EditText input = new EditText(ActivityDatabaseEditorProvider.this);
                builder.setTitle(StringIds.providerCountryPrompt);
                input.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
                builder.setPositiveButton(StringIds.dialogAccept,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if ((input.getText().toString()).equals("")) {
                                    Toast.makeText(getApplicationContext(),
                                            getString(StringIds.emptyInputWarning),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    countryText.setText(((input
                                            .getText()).toString()));
                                }
                            }
                        });
                builder.setNegativeButton(StringIds.dialogCancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        };

        // Phone field
        phoneClickListener = new View.OnClickListener() {
            // Same pattern as the name dialog, for the phone field.
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDatabaseEditorProvider.this);
                final EditText input = new EditText(ActivityDatabaseEditorProvider.this);
                builder.setTitle(StringIds.providerPhonePrompt);
                // The phone field takes plain text, so no digit or format check is applied here.
                input.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
                builder.setPositiveButton(StringIds.dialogAccept,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if ((input.getText().toString()).equals("")) {
                                    Toast.makeText(getApplicationContext(),
                                            getString(StringIds.emptyInputWarning),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    phoneText.setText(((input
                                            .getText()).toString()));
                                }
                            }
                        });
                builder.setNegativeButton(StringIds.dialogCancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        };

        // Internet field
        internetClickListener = new View.OnClickListener() {
            // Same pattern as the name dialog, for the internet field.
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDatabaseEditorProvider.this);
                final EditText input = new EditText(ActivityDatabaseEditorProvider.this);
                builder.setTitle(StringIds.providerInternetPrompt);
                input.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
                builder.setPositiveButton(StringIds.dialogAccept,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if ((input.getText().toString()).equals("")) {
                                    Toast.makeText(getApplicationContext(),
                                            getString(StringIds.emptyInputWarning),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    internetText.setText(((input
                                            .getText()).toString()));
                                }
                            }
                        });
                builder.setNegativeButton(StringIds.dialogCancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        };

        // Reg field
        regClickListener = new View.OnClickListener() {
            // Same pattern as the name dialog, for the reg field.
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDatabaseEditorProvider.this);
                final EditText input = new EditText(ActivityDatabaseEditorProvider.this);
                builder.setTitle(StringIds.providerRegPrompt);
                input.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
                builder.setPositiveButton(StringIds.dialogAccept,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if ((input.getText().toString()).equals("")) {
                                    Toast.makeText(getApplicationContext(),
                                            getString(StringIds.emptyInputWarning),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    regText.setText(((input.getText()).toString()));
                                }
                            }
                        });
                builder.setNegativeButton(StringIds.dialogCancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        };

        // Delete button
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Deletion is offered only when idText holds a real id. With the new-record marker
                // showing, the tap does nothing.
                if (!idText.getText().equals(" ")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDatabaseEditorProvider.this);
                    builder.setTitle(StringIds.deleteConfirmTitle);
                    builder.setPositiveButton(StringIds.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // idText must hold a numeric id here, because parseInt throws
                                    // on anything else.
                                    dbHelper.deleteProvider(Integer.parseInt(idText.getText().toString()));
                                    // The marker is restored before showFirstRecord runs. If the
                                    // table is now empty, showFirstRecord clears the fields but
                                    // leaves this marker, so the deleted id is not kept on screen
                                    // and a later Save inserts.
                                    idText.setText(" ");
                                    showFirstRecord();
                                    Toast.makeText(getApplicationContext(),
                                            getString(StringIds.recordDeleted), Toast.LENGTH_LONG).show();
                                }
                            });
                    builder.setNegativeButton(StringIds.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                }
            }
        });

        // New button
        newButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                newRecord();
            }
        });

        // Save button
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both insert and update require the data sources entitlement. Without it the user
                // is offered the subscriptions screen instead.
                if (billing.getDataSourcesPack()) {
                    String message;
                    // The blank marker means the record has never been stored, so Save inserts.
                    // Any other value is treated as an existing row id and updated.
                    if (idText.getText().toString().equals(" ")) {
                        // The name is the only required field. If it still shows the placeholder,
                        // nothing is inserted and the toast explains why.
                        if (nameText.getText().toString()
                                .equals(getResources().getString(StringIds.emptyFieldValue))) {
                            message = getString(StringIds.nameRequired);
                        } else {
                            // All eight fields are stored as shown, so untouched ones are saved
                            // with the placeholder text itself.
                            dbHelper.insertProvider(nameText.getText().toString(),
                                    address1Text.getText().toString(), address2Text.getText().toString(),
                                    cityText.getText().toString(), countryText.getText().toString(),
                                    phoneText.getText().toString(), internetText.getText().toString(),
                                    regText.getText().toString());
                            // After the insert the screen jumps to the row the helper reports as
                            // last. idText then holds a real id and later saves update instead of
                            // inserting again.
                            showLastRecord();
                            message = getString(StringIds.recordAdded);
                        }
                    } else {
                        // Updates also require a numeric idText. Every field is written back, not
                        // only the edited ones.
                        dbHelper.updateProvider(Integer.parseInt(idText.getText().toString()),
                                nameText.getText().toString(), address1Text.getText().toString(),
                                address2Text.getText().toString(), cityText.getText().toString(),
                                countryText.getText().toString(), phoneText.getText().toString(),
                                internetText.getText().toString(), regText.getText().toString());
                        message = getString(StringIds.recordUpdated);
                    }
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDatabaseEditorProvider.this);
                    builder.setTitle(StringIds.featureLockedTitle);
                    builder.setPositiveButton(StringIds.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // openActivity finishes this screen, so any unsaved field
                                    // edits are dropped.
                                    openActivity(subscriptionsIntent);
                                }
                            });
                    builder.setNegativeButton(StringIds.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                }
            }
        });

        // Previous button (ID)
        previousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The new-record marker is turned into "0" and the first row is loaded. If a row
                // exists, displayRecord overwrites idText with that row's id; with an empty table
                // "0" stays and the next check reports the first record reached.
                if (idText.getText().equals(" ")) {
                    idText.setText("0");
                    showFirstRecord();
                }

                // Ids of zero or below can have no predecessor, so only positive ids go on to
                // probe the database.
                if (Integer.parseInt(idText.getText().toString()) > 0) {
                    int intActualId = Integer.parseInt(idText.getText().toString());
                    // Get actual row id
                    Cursor actualCursor = dbHelper.getProviderById(intActualId);
                    String intActual = "";
                    if (actualCursor != null && actualCursor.moveToFirst()) {
                        // If no row has the current id, this stays empty, which can never equal
                        // the first id string.
                        intActual = readId(actualCursor);
                    }
                    closeCursor(actualCursor);
                    // Get first id
                    Cursor firstCursor = dbHelper.getFirstProvider();
                    // Used only when the table has no first row. It then serves both as the
                    // comparison string and as the lower bound of the skip loop.
                    String intLast = "9999999";
                    if (firstCursor != null && firstCursor.moveToFirst()) {
                        intLast = readId(firstCursor);
                    }
                    closeCursor(firstCursor);
                    int intLastId = Integer.parseInt(intLast);

                    // The ids are compared as strings, so the step back happens only when the row
                    // on screen is not the table's first row.
                    if (!intActual.equals(intLast)) {
                        clearFields();
                        intActualId -= 1;
                        // The new id is derived from idText rather than from the cursor, so it is
                        // exactly one below what is shown.
                        int originalId = Integer.parseInt(idText.getText().toString()) - 1;
                        Cursor cursor = dbHelper.getProviderById(originalId);
                        // The id is written before the lookup, so a missing row still shows its
                        // number with placeholder fields.
                        idText.setText(Integer.toString(originalId));
                        if (cursor != null && cursor.moveToFirst()) {
                            displayRecord(cursor);
                        }
                        closeCursor(cursor);

                        // Continue to previous empty rows
                        while (nameText.getText().toString().equals(getResources().getString(StringIds.emptyFieldValue))
                                && intActualId > intLastId) {
                            // Each pass moves one id lower while the row just probed came back
                            // empty. For example, with ids 1, 2 and 5 while at 5: 4 is missing,
                            // then 3 is missing, then 2 is found and displayed, and the loop stops
                            // because the name is no longer the placeholder.
                            clearFields();
                            intActualId -= 1;
                            Cursor cursor2 = dbHelper.getProviderById(intActualId);
                            if (cursor2 != null && cursor2.moveToFirst()) {
                                displayRecord(cursor2);
                            }
                            closeCursor(cursor2);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(StringIds.firstRecordReached),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(StringIds.firstRecordReached),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Next button (ID)
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Serves as the fallback last id when the table has no last row.
                String intLast = getString(StringIds.defaultLastId);
                if (idText.getText().equals(" ")) {
                    // The new-record marker is replaced with the default id from resources before
                    // it is parsed as a number.
                    idText.setText(getString(StringIds.defaultId));
                }
                int intActualId = Integer.parseInt(idText.getText().toString());
                Cursor actualCursor = dbHelper.getProviderById(intActualId);
                String intActual = "";
                if (actualCursor != null && actualCursor.moveToFirst()) {
                    // If no row has the current id this stays empty, so the step forward still
                    // happens.
                    intActual = readId(actualCursor);
                }

                Cursor lastCursor = dbHelper.getLastProvider();
                if (lastCursor != null && lastCursor.moveToFirst()) {
                    intLast = readId(lastCursor);
                }
                // The last id, whether read from the table or taken from the fallback, must be
                // numeric because it bounds the skip loop.
                int intLastId = Integer.parseInt(intLast);

                // The ids are compared as strings. Moving forward only happens when the shown row
                // is not the last one.
                if (!intActual.equals(intLast)) {
                    clearFields();
                    // The next id is one above what idText shows, and idText is set to it before
                    // the row is looked up.
                    int originalId = Integer.parseInt(idText.getText().toString()) + 1;
                    Cursor cursor = dbHelper.getProviderById(originalId);
                    idText.setText(Integer.toString(originalId));
                    if (cursor != null && cursor.moveToFirst()) {
                        displayRecord(cursor);
                    }

                    // Continue to next empty rows
                    while (nameText.getText().toString().equals(getResources().getString(StringIds.emptyFieldValue))
                            && originalId < intLastId) {
                        // Each pass moves one id higher while the probed row came back empty. For
                        // example, with ids 1, 2 and 5 while at 2: 3 is missing, then 4 is
                        // missing, then 5 is found, and the loop ends at 5 because 5 is not below
                        // the last id.
                        clearFields();
                        originalId += 1;
                        closeCursor(cursor);
                        cursor = dbHelper.getProviderById(originalId);
                        if (cursor != null && cursor.moveToFirst()) {
                            displayRecord(cursor);
                        }
                    }

                    // Only the cursor from the final probe is closed here. The earlier ones were
                    // closed before reassignment.
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(StringIds.lastRecordReached),
                            Toast.LENGTH_SHORT).show();
                }
                // The last-row and current-row cursors stay open for the whole handler and are
                // closed only here, after both branches have run.
                if (!lastCursor.isClosed()) {
                    lastCursor.close();
                }
                if (!actualCursor.isClosed()) {
                    actualCursor.close();
                }
            }
        });

        // First button
        firstButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Replaces the blank marker before loading the first row. If the table is empty,
                // showFirstRecord leaves this "0" in place.
                if (idText.getText().equals(" ")) {
                    idText.setText("0");
                }
                showFirstRecord();
            }
        });

        // Last button
        lastButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same marker handling as the first button, followed by a jump to the row the
                // helper returns as last.
                if (idText.getText().equals(" ")) {
                    idText.setText("0");
                }
                showLastRecord();
            }
        });

        // Search button
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The name field is used as the search text. When it still shows the placeholder,
                // the search does nothing.
                if (!nameText.getText().toString().equals(getString(StringIds.emptyFieldValue))) {
                    ArrayList<String> nameList = new ArrayList<>();
                    ArrayList<String> idList = new ArrayList<>();
                    // The two lists are read by the same index, so the helper must return names
                    // and ids in matching row order.
                    nameList = dbHelper.getProviderNameList();
                    idList = dbHelper.getColumnValues("id");
                    // Only this many leading characters of each stored name are compared, which
                    // makes the search a prefix match.
                    int strNameLength = nameText.getText().length();
                    // The sentinel means no match yet. The code relies on real ids staying below
                    // this value.
                    int suitable = 999999;
                    int intProvider;

                    for (int i = 0; i < nameList.size(); i++) {
                        String bigChapName;
                        try {
                            // Names shorter than the search text make substring throw. For
                            // example, searching "Alpha" against the stored name "Al" asks for
                            // five characters out of two.
                            bigChapName = nameList.get(i).substring(0, strNameLength);
                        } catch (StringIndexOutOfBoundsException e) {
                            // This filler replaces a too-short name, so that name fails the
                            // comparison unless the search text is this same run of underscores.
                            bigChapName = "_________________";
                        }
                        if (bigChapName.equals(nameText.getText().toString())) {
                            intProvider = Integer.parseInt(idList.get(i));
                            // Every match overwrites the last one, so the last matching name in
                            // list order wins. With names Acme and Acorn at ids 3 and 7, searching
                            // "Ac" shows id 7.
                            suitable = intProvider;
                        }
                    }

                    // Any id found below the sentinel is loaded. If that row no longer resolves,
                    // the screen is left unchanged.
                    if (suitable < 999999) {
                        Cursor cursorResult = dbHelper.getProviderById(suitable);
                        if (cursorResult != null && cursorResult.moveToFirst()) {
                            displayRecord(cursorResult);
                        }
                        closeCursor(cursorResult);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(StringIds.recordNotFound),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Load logo image from cache
     */
    private void loadLogoImage() {
        try {
            BitmapCache imageCache = new BitmapCache(getApplicationContext());
            // The cache is consulted only when its status check passes. Otherwise the logo set in
            // setupActionBar stays.
            if (imageCache.checkStatus()) {
                if (imageCache.hasSecondaryFile()) {
                    try {
                        // A failure here is only printed, and the default logo stays in place.
                        Bitmap logo = imageCache.loadSecondaryBitmap();
                        if (logo != null) {
                            logoImage.setImageBitmap(logo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // With no secondary file present, the secondary slot is reset and the default
                    // logo stays.
                    imageCache.resetSecondary();
                }
            }
        } catch (Exception e) {
            ErrorLogger errorLogger = new ErrorLogger(getApplicationContext());
            final String className = getClass().getSimpleName();
            @SuppressWarnings({"rawtypes", "Convert2Diamond"})
            final Object classObject = new Object() {};
            final Class cls = classObject.getClass();
            final String methodName = cls.getEnclosingMethod().getName();
            errorLogger.logError(className, methodName, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Read ID from cursor
     */
    private String readId(Cursor cursor) {
        // Returns the "id" column as text, which is the form the navigation handlers compare and
        // parse.
        int idIndex = cursor.getColumnIndex("id");
        return cursor.getString(idIndex);
    }

    /**
     * Close a cursor if it is open
     */
    private void closeCursor(Cursor cursor) {
        // Accepts null and already-closed cursors, so callers can call it without checking the
        // lookup result first.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Display the last record in the database
     */
    private void showLastRecord() {
        // Loads the row the helper reports as last. If there is no row, the fields and idText are
        // left as they were.
        Cursor cursor = dbHelper.getLastProvider();
        if (cursor != null && cursor.moveToFirst()) {
            displayRecord(cursor);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Display a database record in the UI
     */
    private void displayRecord(Cursor cursor) {
        // The column names must match the table exactly, including case. All values are read as
        // strings, the id included.
        String id = cursor.getString(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("Name"));
        String address1 = cursor.getString(cursor.getColumnIndex("Address1"));
        String address2 = cursor.getString(cursor.getColumnIndex("Address2"));
        String city = cursor.getString(cursor.getColumnIndex("City"));
        String country = cursor.getString(cursor.getColumnIndex("Country"));
        String phone = cursor.getString(cursor.getColumnIndex("Phone"));
        String internet = cursor.getString(cursor.getColumnIndex("Internet"));
        String reg = cursor.getString(cursor.getColumnIndex("Reg"));

        // Set UI values
        idText.setText(id);
        // The fields are overwritten with the stored values, replacing any placeholder or unsaved
        // edits.
        nameText.setText(name);
        address1Text.setText(address1);
        address2Text.setText(address2);
        cityText.setText(city);
        countryText.setText(country);
        phoneText.setText(phone);
        internetText.setText(internet);
        regText.setText(reg);
    }

    /**
     * Prepare for new record entry
     */
    private void newRecord() {
        // Only the screen is reset here. The database is untouched until Save.
        Toast.makeText(getApplicationContext(),
                getString(StringIds.newRecordHint), Toast.LENGTH_LONG).show();
        clearFields();
        // Setting the blank marker is what makes the next Save take the insert path.
        idText.setText(" ");
    }

    /**
     * Read purchase data from intent
     */
    private void readPurchaseExtras() {
        // Both lists may be absent from the intent. Whatever is read, null included, is handed to
        // the entitlement check and forwarded by openActivity.
        purchasesInapp = (ArrayList<String>) getIntent()
                .getSerializableExtra("passPurchasesInapp");
        purchasesSubs = (ArrayList<String>) getIntent()
                .getSerializableExtra("passPurchasesSubs");
    }

    /**
     * Clear all input fields
     */
    private void clearFields() {
        // The placeholder text doubles as the empty marker. Save's name check, search, and the
        // navigation skip loops all compare against it.
        nameText.setText(getString(StringIds.emptyFieldValue));
        address1Text.setText(getString(StringIds.emptyFieldValue));
        address2Text.setText(getString(StringIds.emptyFieldValue));
        cityText.setText(getString(StringIds.emptyFieldValue));
        countryText.setText(getString(StringIds.emptyFieldValue));
        phoneText.setText(getString(StringIds.emptyFieldValue));
        internetText.setText(getString(StringIds.emptyFieldValue));
        regText.setText(getString(StringIds.emptyFieldValue));
    }

    /**
     * Goes back to the database editor menu through openActivity, so the purchase lists travel
     * along and this screen finishes.
     */
    public void returnToMenu() {
        openActivity(mainMenuIntent);
    }

    @Override
    public void onBackPressed() {
        // Back is redirected to the editor menu instead of the default finish, so the purchase
        // extras are passed back.
        returnToMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout must be set before views are looked up, extras must be
        // read before billing is built, and listeners must exist before rows and buttons use them.
        super.onCreate(savedInstanceState);

        errorLogger = new ErrorLogger(getApplicationContext());
        // Views are looked up only after this layout is in place, so it must come before
        // setupActionBar and initViews.
        setContentView(LayoutIds.activityDatabaseEditorProvider);

        // Read intent extras
        readPurchaseExtras();

        // Initialize utilities
        billing = new FeatureEntitlements(getApplicationContext(), purchasesSubs, purchasesInapp);

        // Set up UI
        setupActionBar();
        // The helper and every view field are created here. Everything below depends on them.
        initViews();
        // Button listeners are attached here and the row listener fields are filled, which
        // setRowListeners then uses.
        setupClickListeners();
        // Must follow setupClickListeners, because the row listener fields are assigned there.
        setRowListeners();
        // Sets the initial state: the first row if one exists, otherwise placeholder fields with
        // idText unset.
        showFirstRecord();
        // Locks the screen to portrait, allowing either portrait direction from the sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // Load logo
        loadLogoImage();

        // Load ads
        AdBannerView adClass = new AdBannerView(getApplicationContext());
        // The banner goes into the layout's ad container with no extra argument.
        adClass.addBanner((LinearLayout) findViewById(IdRes.adContainer), null);
        adView = new AdLauncher(this, getApplicationContext());
        // Paired with destroyAds in onDestroy.
        adView.startAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Inflates the editor menu. Taps on its items are handled in onOptionsItemSelected.
        menuInflater.inflate(MenuRes.editorMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception from ad teardown is logged under the onDestroy
            // label instead of propagating.
            adView.destroyAds();
        } catch (Exception e) {
            errorLogger.logError(getClass().getSimpleName(),
                    getString(StringIds.onDestroyLabel), e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Every navigation item goes through openActivity, so each passes the purchase lists and
        // finishes this screen.
        if (itemId == IdRes.menuExtra) {
            openActivity(extraIntent);
        } else if (itemId == IdRes.menuSelector) {
            openActivity(selectorIntent);
        } else if (itemId == IdRes.menuTools) {
            openActivity(toolsIntent);
        } else if (itemId == IdRes.menuConfig) {
            openActivity(configIntent);
        } else if (itemId == IdRes.menuHelper) {
            openActivity(helperIntent);
        } else if (itemId == IdRes.menuExit) {
            // Exit finishes this screen without opening another one and without passing the
            // purchase lists.
            finish();
        } else if (itemId == android.R.id.home) {
            // The action bar up arrow behaves like the back button.
            returnToMenu();
        } else {
            // Items not handled here fall through to the framework.
            return super.onOptionsItemSelected(item);
        }
        // True tells the framework that the item was consumed here.
        return true;
    }
}
