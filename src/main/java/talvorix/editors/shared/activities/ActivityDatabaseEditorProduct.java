package talvorix.editors.shared.activities;

import android.database.Cursor;

import app.store.ProductDbHelper;

import java.util.ArrayList;

import res.IdRes;
import res.LayoutIds;
import res.StringIds;

/**
 * ActivityDatabaseEditorProduct handles the Products table of "Products.db", the same way the
 * provider editor handles providers: browse (first, previous, next, last), search by name, add,
 * update and delete. Saving needs the data-sources entitlement.
 */
public class ActivityDatabaseEditorProduct extends ActivityDatabaseEditorTable {

    // Text views for the columns Product, Prop1 to Prop5 and Barcode
    private static final String[] COLUMNS = {"Product", "Prop1", "Prop2", "Prop3", "Prop4", "Prop5", "Barcode"};

    private ProductDbHelper dbHelper;

    int layout() { return LayoutIds.activity_database_editor_product; }
    int title() { return StringIds.productEditorTitle; }
    String[] columns() { return COLUMNS; }

    int[] rowIds() {
        return new int[]{IdRes.productRow, IdRes.prop1Row, IdRes.prop2Row, IdRes.prop3Row, IdRes.prop4Row,
                IdRes.prop5Row, IdRes.barcodeRow};
    }

    int[] textIds() {
        return new int[]{IdRes.productText, IdRes.prop1Text, IdRes.prop2Text, IdRes.prop3Text, IdRes.prop4Text,
                IdRes.prop5Text, IdRes.barcodeText};
    }

    int[] promptIds() {
        return new int[]{StringIds.productNamePrompt, StringIds.productProp1Prompt, StringIds.productProp2Prompt,
                StringIds.productProp3Prompt, StringIds.productProp4Prompt, StringIds.productProp5Prompt,
                StringIds.productBarcodePrompt};
    }

    void openDatabase() { dbHelper = new ProductDbHelper(getApplicationContext()); }
    ArrayList<String> columnValues(String column) { return dbHelper.getColumnValues(column); }
    Cursor firstRecord() { return dbHelper.getFirstProduct(); }
    Cursor lastRecord() { return dbHelper.getLastProduct(); }
    Cursor recordById(int id) { return dbHelper.getProductById(id); }

    void insertRecord(String[] f) {
        dbHelper.insertProduct(f[0], f[1], f[2], f[3], f[4], f[5], f[6]);
    }

    void updateRecord(int id, String[] f) {
        dbHelper.updateProduct(id, f[0], f[1], f[2], f[3], f[4], f[5], f[6]);
    }

    void deleteRecord(int id) { dbHelper.deleteProduct(id); }
}
