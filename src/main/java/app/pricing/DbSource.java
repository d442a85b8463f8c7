/*
 * Describes where a field value comes from: a source name plus two field strings, read from and
 * written as a pipe-separated [DBS] payload. The constructor parses the payload. It installs the
 * products source with default field and value when the payload is null or its tag is not [DBS].
 * Query methods dispatch on sourceType: the products, customers and providers resource names each
 * go to their own helper. Any other name is treated as a custom table whose columns come from
 * CustomDatabaseHelper.
 */
package app.pricing;

import android.content.Context;

import res.StringIds;
import app.logging.ErrorLogger;
import app.store.CustomDatabaseHelper;
import app.store.CustomerDatabaseHelper;
import app.store.ProductDbHelper;
import app.store.ProviderDbHelper;
import app.store.TableDatabase;
import app.store.ValuesDbHelper;

import java.util.ArrayList;

public class DbSource {

    /**
     * Starts empty so a null payload, which skips parsing, still fails the [DBS] check and gets
     * defaults.
     */
    private String tag = "";

    private String sourceType;
    private String primaryField;
    private String secondaryField;

    private Context context;
    /**
     * Helpers for the three built-in sources, created once in the constructor; promoDb serves
     * db_customers and customerDb serves db_providers.
     */
    private ProductDbHelper productDb;
    private CustomerDatabaseHelper promoDb;
    private ProviderDbHelper customerDb;

    private String payload;

    private ErrorLogger logger;

    public DbSource(Context context, String payload) {
        super();

        this.context = context;
        this.payload = payload;

        this.logger = new ErrorLogger(context);

        this.productDb = new ProductDbHelper(context);
        this.promoDb = new CustomerDatabaseHelper(context);
        this.customerDb = new ProviderDbHelper(context);

        if (payload != null) {
            this.parsePayload();
        }

        if (!this.tag.equals("[DBS]")) {
            this.setDefaults();
        }

    }

    // Splits "tag|sourceType|primaryField|secondaryField|" into its parts
    private void parsePayload() {

        // Fields are cleared first so a reparse from setPayload keeps nothing of the old values.
        this.tag = "";
        this.sourceType = "";
        this.primaryField = "";
        this.secondaryField = "";

        // pin counts pipes seen so far and picks the field that receives each char. Text after the
        // fourth pipe is dropped and missing pipes leave later fields empty, so
        // "[DBS]|Items|Name|" leaves secondaryField "".
        int pin = 0;

        for (int b = 0; b < this.payload.length(); b++) {
            String caracter = this.payload.substring(b, b + 1);
            if (caracter.equals("|")) {
                pin++;
            } else {

                if (pin == 0) {
                    this.tag = this.tag + caracter;
                }

                if (pin == 1) {
                    this.sourceType = this.sourceType + caracter;
                }

                if (pin == 2) {
                    this.primaryField = this.primaryField + caracter;
                }

                if (pin == 3) {
                    this.secondaryField = this.secondaryField + caracter;
                }

            }

        }

    }

    /**
     * Overwrites all three fields, including parsed ones, and rebuilds payload to match them.
     */
    private void setDefaults() {

        this.setSourceType(this.context.getResources().getString(StringIds.db_products));
        this.primaryField = this.context.getResources().getString(StringIds.default_field);
        this.secondaryField = this.context.getResources().getString(StringIds.default_value);

        this.payload = "[DBS]|" + this.context.getResources().getString(StringIds.db_products) + "|"
                + this.context.getResources().getString(StringIds.default_field) + "|"
                + this.context.getResources().getString(StringIds.default_value) + "|";

    }

    /**
     * A null sourceType gives an empty list. Products gives seven fixed names, and customers and
     * providers share another seven. Any other source gives a copy of the custom table's column
     * list.
     */
    public ArrayList<String> listFields() {

        ArrayList<String> prod = new ArrayList<String>();

        if (this.sourceType == null) {
            return prod;
        }

        if (this.sourceType.equals(this.context.getResources().getString(StringIds.db_products))) {

            prod.add("Product");
            prod.add("Prop1");
            prod.add("Prop2");
            prod.add("Prop3");
            prod.add("Prop4");
            prod.add("Prop5");
            prod.add("Barcode");

        } else if (this.sourceType.equals(this.context.getResources().getString(StringIds.db_customers))
                || this.sourceType.equals(this.context.getResources().getString(StringIds.db_providers))) {

            prod.add("Name");
            prod.add("Address1");
            prod.add("Address2");
            prod.add("City");
            prod.add("Country");
            prod.add("Phone");
            prod.add("Internet");

        } else {

            CustomDatabaseHelper def = new CustomDatabaseHelper(this.context);
            ArrayList<String> resultado = def.getColumnList(this.sourceType);

            // A null column list makes clone throw. The exception is logged with the source name
            // and the empty list is returned.
            try {
                prod = (ArrayList<String>) resultado.clone();
            } catch (NullPointerException ex) {
                // The empty anonymous class only serves to read the enclosing method name for the
                // log entry.
                this.logger.log(DbSource.class.getSimpleName(), new Object() {
                }.getClass().getEnclosingMethod().getName(),
                        ex.getMessage() + this.context.getString(StringIds.log_separator) + this.sourceType);

            }

        }

        return prod;
    }

    /**
     * Uses the same layout parsePayload reads, so the payload round-trips while no field holds a
     * pipe.
     */
    public String toPayload() {

        return "[DBS]" + "|" + this.sourceType + "|" + this.primaryField + "|" + this.secondaryField + "|";
    }

    /**
     * @return DbSource.primaryField
     */
    public String getPrimaryField() {
        return this.primaryField;
    }

    /**
     * @return DbSource.secondaryField
     */
    public String getSecondaryField() {
        return this.secondaryField;
    }

    /**
     * @return DbSource.sourceType
     */
    public String getSourceType() {
        return this.sourceType;
    }

    /**
     * Returns the first value of primaryField in the source's table. Unlike fetchRecord it catches
     * nothing, so helper exceptions reach the caller.
     */
    public String lookupValue() {

        String res;

        if (this.sourceType.equals(this.context.getResources().getString(StringIds.db_products))) {

            res = this.productDb.getFirstColumnValue(this.primaryField);

            return res;

        } else if (this.sourceType.equals(this.context.getResources().getString(StringIds.db_customers))) {

            res = this.promoDb.getFirstFieldValue(this.primaryField);

            return res;

        } else if (this.sourceType.equals(this.context.getResources().getString(StringIds.db_providers))) {

            res = this.customerDb.getFirstColumnValue(this.primaryField);

            return res;

        } else {

            // A custom table is opened by name, and its column list is fetched on each call.
            CustomDatabaseHelper def = new CustomDatabaseHelper(this.context);
            ArrayList<String> resultado = def.getColumnList(this.sourceType);

            TableDatabase exec = new TableDatabase(this.context, this.sourceType, resultado);

            res = exec.getFirstValue(this.primaryField);

            return res;

        }

    }

    /**
     * For built-in sources, reads primaryField on the row matched by secondaryField. A
     * RuntimeException there is logged and turned into an empty string.
     */
    public String fetchRecord() {

        if (this.sourceType.equals(this.context.getResources().getString(StringIds.db_products))) {

            try {
                return this.productDb.getColumnValueByProduct(this.primaryField, this.secondaryField);
            } catch (RuntimeException ex) {
                this.logger.log(DbSource.class.getSimpleName(), new Object() {
                }.getClass().getEnclosingMethod().getName(),
                        ex.getMessage() + this.context.getString(StringIds.log_separator) + this.sourceType);
                return "";
            }

        } else if (this.sourceType.equals(this.context.getResources().getString(StringIds.db_customers))) {

            try {
                return this.promoDb.getFieldByName(this.primaryField, this.secondaryField);
            } catch (RuntimeException ex) {
                this.logger.log(DbSource.class.getSimpleName(), new Object() {
                }.getClass().getEnclosingMethod().getName(),
                        ex.getMessage() + this.context.getString(StringIds.log_separator) + this.sourceType);
                return "";
            }

        } else if (this.sourceType.equals(this.context.getResources().getString(StringIds.db_providers))) {

            try {
                return this.customerDb.getColumnValueByName(this.primaryField, this.secondaryField);
            } catch (RuntimeException ex) {
                this.logger.log(DbSource.class.getSimpleName(), new Object() {
                }.getClass().getEnclosingMethod().getName(),
                        ex.getMessage() + this.context.getString(StringIds.log_separator) + this.sourceType);
                return "";
            }

        } else {

            // For a custom table the match value is the one ValuesDbHelper stores for that table,
            // not secondaryField, and exceptions are not caught.
            CustomDatabaseHelper def = new CustomDatabaseHelper(this.context);
            ArrayList<String> resultado = def.getColumnList(this.sourceType);

            ValuesDbHelper val = new ValuesDbHelper(this.context);
            String value = val.getStoredValue(this.sourceType);

            TableDatabase exec = new TableDatabase(this.context, this.sourceType, resultado);

            return exec.getValueWhere(this.sourceType, this.primaryField, value);
        }

    }

    /**
     * The built-in names come first in products, customers, providers order, followed by each
     * custom database name in the order returned.
     */
    public ArrayList<String> listSources() {

        ArrayList<String> res = new ArrayList<String>();

        res.add(this.context.getResources().getString(StringIds.db_products));
        res.add(this.context.getResources().getString(StringIds.db_customers));
        res.add(this.context.getResources().getString(StringIds.db_providers));

        CustomDatabaseHelper def = new CustomDatabaseHelper(this.context);
        ArrayList<String> resultado = def.getDatabaseNames();

        if (resultado.size() > 0) {
            for (int b = 0; b < resultado.size(); b++) {
                res.add(resultado.get(b));
            }

        }

        return res;
    }

    /**
     * Only built-in sources are queried; a custom sourceType returns the empty list.
     */
    public ArrayList<String> listEntries() {

        ArrayList<String> res = new ArrayList<String>();

        if (this.sourceType.equals(this.context.getResources().getString(StringIds.db_products))) {
            res = this.productDb.getColumnValues(this.primaryField);
        }

        if (this.sourceType.equals(this.context.getResources().getString(StringIds.db_customers))) {
            res = this.promoDb.getColumnValues(this.primaryField);
        }

        if (this.sourceType.equals(this.context.getResources().getString(StringIds.db_providers))) {
            res = this.customerDb.getColumnValues(this.primaryField);
        }

        return res;

    }

    /**
     * @param payload
     *          DbSource.payload to set
     */
    public void setPayload(String payload) {
        // Reparses at once. Unlike the constructor, it does not fall back to defaults when the tag
        // is not [DBS].
        this.payload = payload;
        this.parsePayload();
    }

    /**
     * @param primaryField
     *          DbSource.primaryField to set
     */
    public void setPrimaryField(String primaryField) {
        this.primaryField = primaryField;
    }

    /**
     * @param secondaryField
     *          DbSource.secondaryField to set
     */
    public void setSecondaryField(String secondaryField) {
        this.secondaryField = secondaryField;
    }

    /**
     * @param sourceType
     *          DbSource.sourceType to set
     */
    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

}
