package talvorix.editors.shared.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.logging.ErrorLogger;
import app.store.CustomerDatabaseHelper;
import app.store.ProductDbHelper;
import app.store.ProviderDbHelper;
import app.store.TableDatabase;
import app.store.ValuesDbHelper;
import res.IdRes;
import res.LayoutIds;
import res.StringIds;

/**
 * Lists the key values of one table (products, customers, providers or a custom table named by
 * "passingTable") and returns the picked one to ActivityPrintLabels. The pick is stored in
 * ValuesDbHelper under the table name, where RecordEditorActivity reads it back once the print
 * screen selects the same "passingDatabaseKey".
 */
public class ActivitySelectorSQL extends AppCompatActivity {

    private String databaseKey, tableName;
    private ListView rowList;
    private ErrorLogger errorLogger;

    /** Key values of the table that contain the search text; an empty text lists every row. */
    private ArrayList<String> searchRows(String text) {
        ArrayList<String> rows = null;
        if ("DatabaseProduct".equals(databaseKey)) {
            rows = new ProductDbHelper(getApplicationContext()).searchProductNames(text);
        } else if ("DatabaseCustomer".equals(databaseKey)) {
            rows = new CustomerDatabaseHelper(getApplicationContext()).searchCustomerNames(text);
        } else if ("DatabaseProvider".equals(databaseKey)) {
            rows = new ProviderDbHelper(getApplicationContext()).searchProviderNames(text);
        } else if (tableName != null) {
            rows = new TableDatabase(getApplicationContext(), tableName, null).searchColumnValues(tableName, text);
        }
        return rows == null ? new ArrayList<String>() : rows;
    }

    private void showRows(String text) {
        ArrayList<String> rows = searchRows(text);
        if (rows.isEmpty() && text.isEmpty()) {
            Toast.makeText(getApplicationContext(), getString(StringIds.sqlNoRows), Toast.LENGTH_SHORT).show();
        }
        rowList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    /** Stores the picked key for the table and reopens the print screen with the state it sent. */
    private void pick(String value) {
        ValuesDbHelper values = new ValuesDbHelper(getApplicationContext());
        values.createValuesTable();
        if (values.getStoredValue(tableName) == null) {
            values.insertValue(tableName, "", value);
        } else {
            values.updateValue(tableName, value);
        }
        returnToPrint();
    }

    private void returnToPrint() {
        Intent intent = new Intent(this, ActivityPrintLabels.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        errorLogger = new ErrorLogger(getApplicationContext());
        setContentView(LayoutIds.activity_selector_sql);
        databaseKey = getIntent().getStringExtra("passingDatabaseKey");
        tableName = getIntent().getStringExtra("passingTable");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(tableName);
        }
        ((TextView) findViewById(IdRes.sqlTableTitle)).setText(tableName);
        rowList = (ListView) findViewById(IdRes.sqlRowList);
        rowList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick((String) parent.getItemAtPosition(position));
            }
        });
        EditText searchText = (EditText) findViewById(IdRes.sqlSearchText);
        searchText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                try {
                    showRows(s.toString());
                } catch (Exception e) {
                    errorLogger.logError(getClass().getSimpleName(), "afterTextChanged", e.getMessage());
                }
            }
        });
        showRows("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            returnToPrint();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        returnToPrint();
    }
}
