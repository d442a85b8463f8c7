/*
 * Turns one field into its display text according to its field type. The constructor stores the
 * inputs and resolves at once, so getValue only returns the stored result. resolve compares key
 * with each field-type resource string and passes the stored data to the matching helper:
 * DateStampBuilder, CounterRecord, TextCutLinks, DbSource, FirstItemReader or VoucherCode.
 */
package app.pricing;

import android.content.Context;

import res.StringIds;
import app.model.Project;

public class FieldResolver {

    private String fallback;
    private Project source;

    /**
     * Stays empty when key matches no field type.
     */
    private String value = "";
    private String data;
    private String extra;

    private Context context;
    private String key;

    private DateStampBuilder codeLookup;
    private CounterRecord counterRecord;
    private DbSource dbSource;

    private TextCutLinks productTable;

    public FieldResolver(Context context, Project source, String key, String originalValue, String fallbackValue,
                         String metadata, String previous) {

        this.context = context;
        this.key = key;

        this.data = originalValue;
        this.fallback = fallbackValue;

        // Kept as the seed CounterRecord uses for its step.
        this.extra = previous;

        this.source = source;
        resolve();

    }

    /**
     * @return FieldResolver.value
     */
    public String getValue() {
        return this.value;
    }

    // Picks the value according to the field type given by key
    private void resolve() {

        // The checks are separate ifs rather than else-if; the text and fixed types both copy the
        // fallback value.
        if (this.key.equals(this.context.getResources().getString(StringIds.field_text))) {
            this.value = this.fallback;
        }

        if (this.key.equals(this.context.getResources().getString(StringIds.field_fixed))) {
            this.value = this.fallback;
        }

        if (this.key.equals(this.context.getResources().getString(StringIds.field_date))) {
            this.codeLookup = new DateStampBuilder(this.context);
            this.value = this.codeLookup.formatByMode(this.data);
        }

        // This case passes data to the builder's constructor and null to formatByMode, the reverse
        // of the date case.
        if (this.key.equals(this.context.getResources().getString(StringIds.field_date_stamp))) {
            this.codeLookup = new DateStampBuilder(this.context, this.data);
            this.value = this.codeLookup.formatByMode(null);
        }
        if (this.key.equals(this.context.getResources().getString(StringIds.field_counter))) {
            // [CNT]
            this.counterRecord = new CounterRecord(this.data, this.extra, this.context);
            this.value = this.counterRecord.formatCurrent();
        }
        if (this.key.equals(this.context.getResources().getString(StringIds.field_cut_text))) {

            // Without a source project the cut-text value stays empty.
            if (this.source != null) {
                this.productTable = new TextCutLinks(this.source, this.data, this.context);
                this.value = this.productTable.buildCutText();
            }

        }
        if (this.key.equals(this.context.getResources().getString(StringIds.field_database))) {
            // [DBS]

            this.dbSource = new DbSource(this.context, this.data);
            this.value = this.dbSource.fetchRecord();
            // A null from fetchRecord is printed to standard output and kept as the value. A
            // result equal to the default_value resource is replaced by the payload's
            // secondaryField.
            if (this.value == null) {
                System.out.println("ATENCION, RESOLVEUSE NULL NA BASE DE DATOS!");
            } else {
                if (this.value.equals(this.context.getResources().getString(StringIds.default_value))) {
                    this.value = this.dbSource.getSecondaryField();
                }
            }

        }
        if (this.key.equals(this.context.getResources().getString(StringIds.field_first_item))) {
            FirstItemReader par = new FirstItemReader(this.data, this.context);
            this.value = par.getFirstItem();

        }
        if (this.key.equals(this.context.getResources().getString(StringIds.field_rap))) {
            // [RAP]
            if (this.data.length() > 5 && this.data.substring(0, 5).equals("[RAP]")) {
                this.value = this.data.substring(6, this.data.length());
            } else {
                this.value = "00000";
            }

        }

        if (this.key.equals(this.context.getResources().getString(StringIds.field_voucher))) {
            // [VCD]
            VoucherCode pad = new VoucherCode(this.source, this.data, this.context);
            this.value = pad.getResult();
        }
    }
}
