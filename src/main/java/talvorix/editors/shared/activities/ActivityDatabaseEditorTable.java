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

/** Browses, searches and edits one database table; subclasses give its columns, views and helper calls. */
@SuppressWarnings("deprecation")
abstract class ActivityDatabaseEditorTable extends AppCompatActivity {

    private TextView[] fieldTexts;
    private TextView idText;

    private Button saveButton, deleteButton, newButton, searchButton;
    private ImageButton previousButton, nextButton, firstButton, lastButton;

    private FeatureEntitlements billing;
    private ArrayList<String> purchasesSubs, purchasesInapp;

    private ImageView logoImage;
    private AdLauncher adView;
    private ErrorLogger errorLogger;

    private Intent mainMenuIntent, extraIntent, subscriptionsIntent, toolsIntent,
            configIntent, selectorIntent, helperIntent;

    abstract int layout();
    abstract int title();
    abstract String[] columns();
    abstract int[] rowIds();
    abstract int[] textIds();
    abstract int[] promptIds();
    abstract void openDatabase();
    abstract ArrayList<String> columnValues(String column);
    abstract Cursor firstRecord();
    abstract Cursor lastRecord();
    abstract Cursor recordById(int id);
    abstract void insertRecord(String[] values);
    abstract void updateRecord(int id, String[] values);
    abstract void deleteRecord(int id);

    /**
     * Open target activity with purchase data; this editor is not kept on the back stack.
     */
    private void openActivity(Intent target) {
        target.putExtra("passingContainer", "SOURCES");
        target.putExtra("passPurchasesInapp", purchasesInapp);
        target.putExtra("passPurchasesSubs", purchasesSubs);
        startActivity(target);
        this.finish();
    }

    @SuppressLint("InflateParams")
    private void setupActionBar() {
        ActionBar actionBarHelper = getSupportActionBar();
        if (actionBarHelper == null) return;
        actionBarHelper.setHomeButtonEnabled(true);
        actionBarHelper.setDisplayHomeAsUpEnabled(true);
        actionBarHelper.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customNav = inflater.inflate(LayoutIds.actionBarCustom, null);
        actionBarHelper.setCustomView(customNav);
        actionBarHelper.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));
        Drawable upArrow = getResources().getDrawable(Drawables.upArrow);
        upArrow.setColorFilter(getResources().getColor(ColorRes.actionBarTint), PorterDuff.Mode.MULTIPLY);
        actionBarHelper.setHomeAsUpIndicator(upArrow);
    }

    /**
     * Initialize all view references and intents.
     */
    private void initViews() {
        mainMenuIntent = new Intent(this, ActivityDatabaseEditorMenu.class);
        extraIntent = new IntentFactory(getApplicationContext()).getExtraIntent();
        toolsIntent = new Intent(this, ActivityToolsMenu.class);
        configIntent = new Intent(this, ActivityConfigMenu.class);
        selectorIntent = new Intent(this, ActivitySelectorLabelAction.class);
        helperIntent = new IntentFactory(getApplicationContext()).getHelpIntent();
        subscriptionsIntent = new Intent(this, ActivityStoreSubscriptions.class);

        ((TextView) findViewById(IdRes.actionBarTitle)).setText(getString(title()));
        logoImage = (ImageView) findViewById(IdRes.actionBarLogo);
        logoImage.setImageResource(new IntentFactory(getApplicationContext()).getLogoResource());

        int[] rowIds = rowIds();
        int[] textIds = textIds();
        int[] promptIds = promptIds();
        fieldTexts = new TextView[textIds.length];
        for (int i = 0; i < textIds.length; i++) {
            fieldTexts[i] = (TextView) findViewById(textIds[i]);
            View.OnClickListener editListener = editFieldListener(fieldTexts[i], promptIds[i]);
            findViewById(rowIds[i]).setOnClickListener(editListener);
            fieldTexts[i].setOnClickListener(editListener);
        }
        idText = (TextView) findViewById(IdRes.idText);

        saveButton = (Button) findViewById(IdRes.saveButton);
        deleteButton = (Button) findViewById(IdRes.deleteButton);
        newButton = (Button) findViewById(IdRes.newButton);
        previousButton = (ImageButton) findViewById(IdRes.previousButton);
        nextButton = (ImageButton) findViewById(IdRes.nextButton);
        searchButton = (Button) findViewById(IdRes.searchButton);
        firstButton = (ImageButton) findViewById(IdRes.firstButton);
        lastButton = (ImageButton) findViewById(IdRes.lastButton);

        openDatabase();
    }

    /**
     * A row click asks for the new text; only an exactly empty entry is rejected. Nothing reaches
     * the database until Save.
     */
    private View.OnClickListener editFieldListener(final TextView target, final int promptId) {
        return new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDatabaseEditorTable.this);
                final EditText input = new EditText(ActivityDatabaseEditorTable.this);
                builder.setTitle(promptId);
                input.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
                builder.setPositiveButton(StringIds.dialogAccept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (input.getText().toString().equals("")) {
                            Toast.makeText(getApplicationContext(), getString(StringIds.emptyInputWarning),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            target.setText(input.getText().toString());
                        }
                    }
                });
                builder.setNegativeButton(StringIds.dialogCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        };
    }

    private String field(int i) {
        return fieldTexts[i].getText().toString();
    }

    private String[] fields() {
        String[] values = new String[fieldTexts.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = field(i);
        }
        return values;
    }

    /** The ids of all rows in ascending order. */
    private ArrayList<String> allIds() {
        ArrayList<String> ids = columnValues("id");
        return ids == null ? new ArrayList<String>() : ids;
    }

    private void showRecord(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            idText.setText(cursor.getString(cursor.getColumnIndex("id")));
            String[] columns = columns();
            for (int i = 0; i < columns.length; i++) {
                fieldTexts[i].setText(cursor.getString(cursor.getColumnIndex(columns[i])));
            }
        } else {
            clearFields();
            idText.setText(" ");
        }
        if (cursor != null) cursor.close();
    }

    private void showFirstRecord() {
        showRecord(firstRecord());
    }

    private void showLastRecord() {
        showRecord(lastRecord());
    }

    /** Moves by step (-1 or +1) through the existing ids; a toast tells when the end is reached. */
    private void moveBy(int step) {
        ArrayList<String> ids = allIds();
        int position = ids.indexOf(idText.getText().toString());
        int target = position < 0 ? (step < 0 ? 0 : ids.size() - 1) : position + step;
        if (ids.isEmpty() || target < 0 || target >= ids.size() || target == position) {
            Toast.makeText(getApplicationContext(), getString(step < 0 ? StringIds.firstRecordReached
                    : StringIds.lastRecordReached), Toast.LENGTH_SHORT).show();
            return;
        }
        showRecord(recordById(Integer.parseInt(ids.get(target))));
    }

    /** The single space in idText marks a record started with New. */
    private void newRecord() {
        Toast.makeText(getApplicationContext(), getString(StringIds.newRecordHint), Toast.LENGTH_LONG).show();
        clearFields();
        idText.setText(" ");
    }

    private void clearFields() {
        for (TextView text : fieldTexts) {
            text.setText(getString(StringIds.emptyFieldValue));
        }
    }

    private void save() {
        if (!billing.getDataSourcesPack()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(StringIds.featureLockedTitle);
            builder.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    openActivity(subscriptionsIntent);
                }
            });
            builder.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
            return;
        }
        String message;
        if (field(0).equals(getString(StringIds.emptyFieldValue))) {
            message = getString(StringIds.nameRequired);
        } else if (idText.getText().toString().equals(" ")) {
            insertRecord(fields());
            showLastRecord();
            message = getString(StringIds.recordAdded);
        } else {
            updateRecord(Integer.parseInt(idText.getText().toString()), fields());
            message = getString(StringIds.recordUpdated);
        }
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    private void delete() {
        if (idText.getText().toString().equals(" ")) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringIds.deleteConfirmTitle);
        builder.setPositiveButton(StringIds.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteRecord(Integer.parseInt(idText.getText().toString()));
                showFirstRecord();
                Toast.makeText(getApplicationContext(), getString(StringIds.recordDeleted), Toast.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton(StringIds.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /** Shows the first record whose name starts with the text in the name field. */
    private void search() {
        String query = field(0);
        if (query.equals(getString(StringIds.emptyFieldValue))) return;
        for (String id : allIds()) {
            Cursor cursor = recordById(Integer.parseInt(id));
            if (cursor != null && cursor.moveToFirst()
                    && cursor.getString(cursor.getColumnIndex(columns()[0])) != null
                    && cursor.getString(cursor.getColumnIndex(columns()[0])).startsWith(query)) {
                showRecord(cursor);
                return;
            }
            if (cursor != null) cursor.close();
        }
        Toast.makeText(getApplicationContext(), getString(StringIds.recordNotFound), Toast.LENGTH_SHORT).show();
    }

    private void setupButtons() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { save(); }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { delete(); }
        });
        newButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { newRecord(); }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { moveBy(-1); }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { moveBy(1); }
        });
        firstButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { showFirstRecord(); }
        });
        lastButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { showLastRecord(); }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { search(); }
        });
    }

    /**
     * A cached secondary bitmap replaces the resource logo.
     */
    private void loadLogoImage() {
        try {
            BitmapCache imageCache = new BitmapCache(getApplicationContext());
            if (imageCache.checkStatus()) {
                if (imageCache.hasSecondaryFile()) {
                    Bitmap logo = imageCache.loadSecondaryBitmap();
                    if (logo != null) {
                        logoImage.setImageBitmap(logo);
                    }
                } else {
                    imageCache.resetSecondary();
                }
            }
        } catch (Exception e) {
            errorLogger.logError(getClass().getSimpleName(), "loadLogoImage", e.getMessage());
        }
    }

    public void returnToMenu() {
        openActivity(mainMenuIntent);
    }

    @Override
    public void onBackPressed() {
        returnToMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        errorLogger = new ErrorLogger(getApplicationContext());
        setContentView(layout());

        purchasesInapp = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
        purchasesSubs = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
        billing = new FeatureEntitlements(getApplicationContext(), purchasesSubs, purchasesInapp);

        setupActionBar();
        initViews();
        setupButtons();
        showFirstRecord();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        loadLogoImage();

        AdBannerView adClass = new AdBannerView(getApplicationContext());
        adClass.addBanner((LinearLayout) findViewById(IdRes.adContainer), null);
        adView = new AdLauncher(this, getApplicationContext());
        adView.startAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.editorMenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        try {
            adView.destroyAds();
        } catch (Exception e) {
            errorLogger.logError(getClass().getSimpleName(), getString(StringIds.onDestroyLabel), e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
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
            finish();
        } else if (itemId == android.R.id.home) {
            returnToMenu();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
