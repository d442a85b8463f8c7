/*
 * Builds a display string from a raw value using the BarcodeConfig looked up by code. The steps
 * are optional zero-padding to a digit count, an optional check digit, then an optional prefix and
 * suffix. formatValue changes the value field in place, while getResult and getValue restore the
 * raw value afterwards.
 */
package app.model;

import android.content.Context;

import res.StringIds;

public class PaddedValue {
    private Context context;
    private String type;
    private String code;
    private String value = "";
    private boolean pad;

    public PaddedValue(String code, String type, String value, Context context, boolean pad) {
        this.code = code;
        this.type = type;
        this.value = value;
        this.pad = pad;
        this.context = context;
    }

    public String formatValue() {
        BarcodeConfig config = new BarcodeConfig(this.code, this.context);
        if (config.isBracketed()) {
            // left-pad with zeros, then keep only the configured number of trailing digits
            this.value = "00000000000000" + this.value;
            // For value 12345 and a digit count of 8, the 19-character padded string is cut to
            // 00012345; with a count of 19 or more, nothing is cut.
            if (this.value.length() > config.getDigitCount()) {
                this.value = this.value.substring(this.value.length() - config.getDigitCount(), this.value.length());
            }
        }
        if (config.isEnabled()) {
            if (this.type.equals(this.context.getResources().getString(StringIds.checkDigitType))) {
                CheckDigitCalculator formatter = new CheckDigitCalculator(this.value, config.getCheckMode(), this.context);
                this.value += formatter.getResult();
            }
        }
        if (this.pad) {
            if (config.allowsDigits()) {
                this.value = config.getPrefix() + this.value;
            }
            if (config.isPrefixed()) {
                this.value += config.getSuffix();
            }
        }
        return this.value;
    }

    /**
     * Calling formatValue twice directly would pad and append again to an already formatted value;
     * the finally block prevents that, even if formatting throws.
     */
    public String getResult() { String raw = this.value; try { return formatValue(); } finally { this.value = raw; } }
    public String getValue() { String raw = this.value; try { return formatValue(); } finally { this.value = raw; } }
}
