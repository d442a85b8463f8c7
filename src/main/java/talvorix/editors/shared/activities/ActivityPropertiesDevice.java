package talvorix.editors.shared.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.listing.TitleSubtitleAdapter;
import res.IdRes;
import res.LayoutIds;
import res.StringIds;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Edits one printer or peripheral slot ("Printer2", "Cutter3", ...) of its store. Choices go
 * through ActivitySelectorOptions, which comes back with the edited device in "passing" + kind and
 * the slot in "passing" + kind + "Number"; typed values are asked in a dialog. Save writes the slot
 * and, like Back, returns to the caller.
 */
abstract class ActivityPropertiesDevice extends AppCompatActivity {

    private String deviceNumber, origin, selectedKey;
    private ArrayList<String> inappPurchases, subsPurchases;
    private ListView propertiesList;

    /** "Cutter", "Dispenser" or "Applicator": names the extras, the slot ids and the list screen. */
    abstract String kind();
    /** Selector key by row; null rows are typed in a dialog. */
    abstract String[] selectorKeys();
    abstract int rowTitles();
    abstract int screenTitle();
    /** The screen that Save and Back return to. */
    abstract Intent backIntent();
    abstract Serializable device();
    /**
     * Takes the device from the selector, else the stored slot, else an empty one, and gives the
     * slot id to use.
     */
    abstract String loadDevice(Serializable passed, String number);
    abstract String[] values();
    abstract void setValue(int row, String value);
    abstract void save(String number);

    /** Extras that a screen adds to every launch. */
    void addExtras(Intent intent) {
    }

    /** A screen may take a row itself; true when it did. */
    boolean handleRow(int position) {
        return false;
    }

    /** The setup button is used by the printer screen only. */
    void setupButton(Button button) {
        button.setVisibility(View.GONE);
    }

    /** Leaves with the current state for the given screen. */
    void leaveFor(Intent intent, String key) {
        selectedKey = key;
        launchWithDevice(intent);
    }

    private void launchWithDevice(Intent intent) {
        intent.putExtra("passingKey", selectedKey);
        intent.putExtra("passing" + kind(), device());
        intent.putExtra("passing" + kind() + "Number", deviceNumber);
        intent.putExtra("passingOrigin", origin);
        intent.putExtra("passPurchasesInapp", inappPurchases);
        intent.putExtra("passPurchasesSubs", subsPurchases);
        addExtras(intent);
        startActivity(intent);
        finish();
    }

    @SuppressWarnings("unchecked")
    private void readIntentExtras() {
        deviceNumber = getIntent().getStringExtra("passing" + kind() + "Number");
        origin = getIntent().getStringExtra("passingOrigin");
        inappPurchases = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesInapp");
        subsPurchases = (ArrayList<String>) getIntent().getSerializableExtra("passPurchasesSubs");
        deviceNumber = loadDevice(getIntent().getSerializableExtra("passing" + kind()), deviceNumber);
    }

    private void loadRows() {
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> subtitles = new ArrayList<>();
        String[] titleArray = getResources().getStringArray(rowTitles());
        String[] valueArray = values();
        for (int i = 0; i < titleArray.length; i++) {
            titles.add(titleArray[i]);
            subtitles.add(valueArray[i] == null ? "" : valueArray[i]);
        }
        propertiesList.setAdapter(new TitleSubtitleAdapter(this, titles, subtitles));
    }

    private void askValue(final int row, String title) {
        final EditText input = new EditText(this);
        input.setText(values()[row]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setView(input);
        builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setValue(row, input.getText().toString());
                loadRows();
            }
        });
        builder.setNegativeButton(StringIds.cancel, null);
        builder.show();
    }

    private void setupListeners() {
        propertiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (handleRow(position)) {
                    return;
                }
                if (selectorKeys()[position] != null) {
                    leaveFor(new Intent(ActivityPropertiesDevice.this, ActivitySelectorOptions.class), selectorKeys()[position]);
                } else {
                    askValue(position, (String) parent.getItemAtPosition(position));
                }
            }
        });
        ((Button) findViewById(IdRes.properties_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save(deviceNumber);
                goBack();
            }
        });
        setupButton((Button) findViewById(IdRes.properties_setup));
    }

    public void goBack() {
        leaveFor(backIntent(), null);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_properties_device);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(screenTitle()));
        readIntentExtras();
        propertiesList = (ListView) findViewById(IdRes.properties_list);
        loadRows();
        setupListeners();
    }
}
