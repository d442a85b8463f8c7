package talvorix.editors.shared.activities;

import android.database.Cursor;

import app.store.CustomerDatabaseHelper;

import java.util.ArrayList;

import res.IdRes;
import res.LayoutIds;
import res.StringIds;

/**
 * ActivityDatabaseEditorCustomer handles the Customers table of "Customers.db", the same way the
 * provider editor handles providers: browse (first, previous, next, last), search by name, add,
 * update and delete. Saving needs the data-sources entitlement.
 */
public class ActivityDatabaseEditorCustomer extends ActivityDatabaseEditorTable {

    // Text views for the columns Name, Address1, Address2, City, Country, Phone, Internet, Reg
    private static final String[] COLUMNS = {"Name", "Address1", "Address2", "City", "Country", "Phone", "Internet", "Reg"};

    private CustomerDatabaseHelper dbHelper;

    // The customer table has the provider's columns, so the provider layout is used.
    int layout() { return LayoutIds.activityDatabaseEditorProvider; }
    int title() { return StringIds.customerEditorTitle; }
    String[] columns() { return COLUMNS; }

    int[] rowIds() {
        return new int[]{IdRes.nameRow, IdRes.address1Row, IdRes.address2Row, IdRes.cityRow, IdRes.countryRow,
                IdRes.phoneRow, IdRes.internetRow, IdRes.regRow};
    }

    int[] textIds() {
        return new int[]{IdRes.nameText, IdRes.address1Text, IdRes.address2Text, IdRes.cityText, IdRes.countryText,
                IdRes.phoneText, IdRes.internetText, IdRes.regText};
    }

    int[] promptIds() {
        return new int[]{StringIds.providerNamePrompt, StringIds.providerAddress1Prompt, StringIds.providerAddress2Prompt,
                StringIds.providerCityPrompt, StringIds.providerCountryPrompt, StringIds.providerPhonePrompt,
                StringIds.providerInternetPrompt, StringIds.providerRegPrompt};
    }

    void openDatabase() { dbHelper = new CustomerDatabaseHelper(getApplicationContext()); }
    ArrayList<String> columnValues(String column) { return dbHelper.getColumnValues(column); }
    Cursor firstRecord() { return dbHelper.getFirstCustomer(); }
    Cursor lastRecord() { return dbHelper.getLastCustomer(); }
    Cursor recordById(int id) { return dbHelper.getCustomerById(id); }

    void insertRecord(String[] f) {
        dbHelper.addCustomer(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7]);
    }

    void updateRecord(int id, String[] f) {
        dbHelper.updateCustomer(id, f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7]);
    }

    void deleteRecord(int id) { dbHelper.deleteCustomer(id); }
}
