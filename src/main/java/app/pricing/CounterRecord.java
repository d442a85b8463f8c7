/*
 * Holds one counter definition read from a pipe-separated [CNT] record and renders it as several
 * command and script strings. The constructor splits the record into min, max, direction,
 * increment, copies, current, mode, padding, width and flag. It falls back to built-in defaults
 * when the tag is wrong or a field fails to parse, and setters then change single fields. toRecord
 * writes the record back with the value advanced by the seed step, so passing its output to a new
 * instance moves the counter on. The build and format methods only read fields; they left-pad
 * numbers by cutting the tail off the 14-char prefix or a run of zeros.
 */
package app.pricing;

import android.content.Context;
import android.widget.Toast;

import res.StringIds;
import app.model.BarcodeConfig;
import app.model.PaddedValue;
import app.logging.ErrorLogger;

public class CounterRecord {

    /**
     * Sign text from record field 3. It is written before the increment in the built strings;
     * buildScript writes it only when it is "-".
     */
    private String direction;

    /**
     * Text repeated to left-pad values in formatCurrent, formatMax, formatMin and buildSf; it
     * comes from record field 8.
     */
    private String padding;
    /**
     * Record field 7. It is compared with the option_on, option_off and mode_padded resources to
     * choose padded or raw output.
     */
    private String mode;

    /**
     * Starts as the empty resource and gets 14 pad_char copies appended. Taking the last N chars
     * of prefix plus a number left-pads that number to N chars.
     */
    private String prefix;
    private String flag;

    /**
     * Counter value as read from the record; no build method changes it.
     */
    private long current;
    /**
     * Amount toRecord adds to current. It comes from the constructor's seed argument, not from the
     * record's increment field.
     */
    private long step;
    /**
     * Record field 4. It is printed in the command strings and is never added to current in this
     * class.
     */
    private long increment;
    private long minValue;
    private long maxValue;

    /**
     * Target char count for padded output. The cuts use length minus width, so a width larger than
     * the padded string makes substring throw.
     */
    private long width;
    private long copies;

    private Context context;

    private String tag;

    /**
     * Raw fields of the record after splitting on pipes.
     */
    private String[] parts;
    private String padChar;

    private ErrorLogger logger;

    /**
     * The seed is parsed outside the try, so a non-numeric seedValue throws to the caller. Field
     * errors inside the try are logged and replaced by defaults.
     */
    public CounterRecord(String recordData, String seedValue, Context context) {
        super();
        this.padChar = context.getString(StringIds.pad_char);
        this.logger = new ErrorLogger(context);

        // Records too short to hold every field fall back to the default record
        if (recordData.length() < 64) {
            recordData = "[CNT]|00000000000000|99999999999999|+|00000000000001|00000000000001|00000000000000|N|0|4|N|";
        }
        this.context = context;

        this.applyRecord(recordData);
        this.step = Integer.parseInt(seedValue);

        // split drops trailing empty strings, so the final pipe adds no element. A record whose
        // flag is empty ("...|4||") has only ten parts, parts[10] throws, and the catch applies
        // defaults.
        this.parts = recordData.split("\\|");

        this.prefix = context.getString(StringIds.empty);

        try {

            // Any tag other than [CNT] leaves the parts unread and takes the defaults.
            this.tag = this.parts[0];

            if (this.tag.equals("[CNT]")) {
                // Leading zeros parse away, so 00000000000001 becomes 1. A non-numeric field
                // throws NumberFormatException into the catch.
                this.minValue = Long.parseLong(this.parts[1]);
                this.maxValue = Long.parseLong(this.parts[2]);
                this.direction = this.parts[3];
                this.increment = Long.parseLong(this.parts[4]);
                this.copies = Long.parseLong(this.parts[5]);
                this.current = Long.parseLong(this.parts[6]);
                this.mode = this.parts[7];
                this.padding = this.parts[8];
                this.width = Long.parseLong(this.parts[9]);
                this.flag = this.parts[10];

                // The prefix holds 14 pad chars used for left padding
                for (int b = 0; b < 14; b++) {
                    this.prefix = this.prefix + this.padChar;
                }
            } else {
                this.setDefaults();
            }

        } catch (Exception ex) {
            this.logger.log(context.getString(StringIds.counter_log_tag), context.getString(StringIds.counter_log_constructor), ex.getMessage());
            this.setDefaults();

        }

    }

    /**
     * Assigns fixed values: range 0 to 999999999, direction +, increment and copies 1, current 0
     * and width 4. Mode and flag come from resources and padding is pad_char; then 14 pad chars
     * are appended to prefix.
     */
    private void setDefaults() {

        this.applyRecord("[CNT]|00000000000000|99999999999999|+|00000000000001|00000000000001|00000000000000|N|0|4|N|");

        this.minValue = 0L;
        this.maxValue = 999999999L;
        this.direction = "+";

        this.increment = 1L;
        this.copies = 1L;
        this.current = 0L;

        this.mode = this.context.getResources().getString(StringIds.mode_default);

        this.padding = this.padChar;
        this.width = 4L;
        this.flag = this.context.getString(StringIds.option_off);

        for (int b = 0; b < 14; b++) {
            this.prefix = this.prefix + this.padChar;
        }

    }

    public void setIncrement(String increment) {
        this.increment = Long.parseLong(increment);
    }

    /**
     * @param width
     *          CounterRecord.width to set
     */
    public void setWidth(String width) {
        this.width = Long.parseLong(width);
    }

    public void setMode(String mode) {

        // Display labels map to their stored option values; any other text is stored as given.
        if (mode.equals(this.context.getString(StringIds.option_off_label))) {
            mode = this.context.getString(StringIds.option_off);
        } else if (mode.equals(this.context.getString(StringIds.option_on_label))) {
            mode = this.context.getString(StringIds.option_on);
        }
        this.mode = mode;
    }

    public void setCurrent(String value) {
        this.current = Long.parseLong(value);
    }

    public void applyRecord(String recordData) {

    }

    /**
     * @param flag
     *          CounterRecord.flag to set
     */
    public void setFlag(String flag) {
        this.flag = flag;
    }

    /**
     * @param copies
     *          CounterRecord.copies to set
     */
    public void setCopies(String copies) {
        this.copies = Long.parseLong(copies);
    }

    public void setMax(String maxValue) {
        this.maxValue = Long.parseLong(maxValue);
    }

    public void setMin(String minValue) {
        this.minValue = Long.parseLong(minValue);
    }

    /**
     * Joins command_prefix, code, separator, width, ",N," and the signed increment, closed by a
     * quoted space. With width 4, direction + and increment 1 the tail reads 4,N,+1" ".
     */
    public String formatLine(String code) {

        String resultado = this.context.getString(StringIds.command_prefix) + code + this.context.getString(StringIds.separator) + this.width
                + ",N," + this.direction + this.increment + "\" \"";
        return resultado;

    }

    /**
     * "[SER:" is followed by current, increment and copies, joined by the separator resource, then
     * a closing bracket.
     */
    public String buildSerial() {
        String resultado = this.context.getString(StringIds.empty) + "[SER:" + this.current
                + this.context.getString(StringIds.separator) + this.increment + this.context.getString(StringIds.separator)
                + this.getCopies() + "]";
        return resultado;
    }

    /**
     * @return CounterRecord.padding
     */
    public String getPadding() {
        return this.padding;
    }

    /**
     * @return CounterRecord.direction
     */
    public String getDirection() {
        return this.direction;
    }

    /**
     * @return CounterRecord.increment
     */
    public String getIncrement() {
        return Long.toString(this.increment);
    }

    /**
     * @return CounterRecord.width
     */
    public String getWidth() {
        return Long.toString(this.width);
    }

    /**
     * @return CounterRecord.mode
     */
    public String getMode() {
        return this.mode;
    }

    // Builds the record with the next counter value
    public String toRecord() {

        String domandaMinimo = this.context.getString(StringIds.empty);
        String domandaMaximo = this.context.getString(StringIds.empty);
        String domandaIncremento = this.context.getString(StringIds.empty);
        String domandaCopias = this.context.getString(StringIds.empty);

        // Each numeric field is left-padded with pad_char to 14 chars, so minValue 0 gets 13 pad
        // chars before "0". A value of 14 or more digits gets no padding and is not cut.
        for (int b = 0; b < 14 - Long.toString(this.minValue).length(); b++) {
            domandaMinimo = domandaMinimo + this.context.getString(StringIds.pad_char);
        }

        domandaMinimo = domandaMinimo + this.minValue;

        for (int b = 0; b < 14 - Long.toString(this.maxValue).length(); b++) {
            domandaMaximo = domandaMaximo + this.context.getString(StringIds.pad_char);
        }

        domandaMaximo = domandaMaximo + this.maxValue;

        for (int b = 0; b < 14 - Long.toString(this.increment).length(); b++) {
            domandaIncremento = domandaIncremento + this.context.getString(StringIds.pad_char);
        }

        domandaIncremento = domandaIncremento + this.increment;

        for (int b = 0; b < 14 - Long.toString(this.copies).length(); b++) {
            domandaCopias = domandaCopias + this.context.getString(StringIds.pad_char);
        }

        domandaCopias = domandaCopias + this.copies;

        String domandaSguiente;
        long adx;

        // The wrap tests the stored current, not the next value. Above maxValue the next value
        // becomes minValue and a short toast is shown; otherwise next is current plus step.
        if (this.current > this.maxValue) {
            adx = this.minValue;
            Toast.makeText(this.context, this.context.getString(StringIds.counter_overflow), Toast.LENGTH_SHORT).show();
        } else {
            adx = this.current + this.step;
        }

        // Pads from the 14-char prefix and keeps the last 14 chars. Current 5 with step 1 gives 13
        // pad chars and "6"; a next value over 14 digits keeps only its last 14.
        domandaSguiente = (this.prefix + adx);
        domandaSguiente = domandaSguiente.substring(domandaSguiente.length() - 14);

        // Field order matches what the constructor reads back, so the output can seed the next
        // instance.
        String registro = "[CNT]|" + domandaMinimo + "|" + domandaMaximo + "|" + this.direction + "|" + domandaIncremento
                + "|" + domandaCopias + "|" + domandaSguiente + "|" + this.mode + "|" + this.padding + "|" + this.width
                + "|" + this.flag + "|";

        return registro;

    }

    /**
     * @return CounterRecord.current
     */
    public String formatCurrent() {

        String tot = this.context.getString(StringIds.empty);

        // Padded only when mode equals the mode_padded resource. width copies of padding go in
        // front and the last width chars are kept, so with padding "0" and width 4, current 7
        // gives "0007" and 12345 gives "2345".
        if (this.mode.equals(this.context.getResources().getString(StringIds.mode_padded))) {

            for (int b = 0; b < this.width; b++) {
                tot = tot + this.padding;
            }

            tot = tot + Long.toString(this.current);

            tot = tot.substring(tot.length() - (int) this.width);

            return tot;

        } else {

            return Long.toString(this.current);

        }

    }

    /**
     * With mode option_on, current is cut from prefix to width chars; width 4 and current 42 give
     * two pad chars and "42". The result is command_prefix, barcode, separator, that value,
     * separator and the signed increment.
     */
    public String buildCommand(String barcode) {

        String acumulado = Long.toString(this.current);

        if (this.mode.equals(this.context.getString(StringIds.option_on))) {

            String corte = this.prefix + acumulado;
            acumulado = corte.substring((int) (corte.length() - this.width));

        }

        String funcion = this.context.getString(StringIds.command_prefix) + barcode + this.context.getString(StringIds.separator) + acumulado
                + this.context.getString(StringIds.separator) + this.direction + this.increment;

        return funcion;

    }

    /**
     * Emits one CRLF-ended COUNT& line per setting, tagged with linea: START, WIDTH only for mode
     * option_on, COPY, INC, STOP with maxValue and RESTART with minValue. For example, linea 2 and
     * current 5 give COUNT& "START",2,"5".
     */
    public String buildScript(int linea) {

        String funcion = "COUNT& \"START\"," + linea + ",\"" + this.current + "\"\r\n";

        if (this.mode.equals(this.context.getString(StringIds.option_on))) {
            funcion = funcion + "COUNT& \"WIDTH\"," + linea + ",\"" + this.width + "\"\r\n";
        }
        funcion = funcion + "COUNT& \"COPY\"," + linea + ",\"" + this.copies + "\"\r\n";
        // A "-" direction is written before the increment and any other direction is dropped, so
        // "+" with increment 1 prints as "1".
        funcion = funcion + "COUNT& \"INC\"," + linea + ",\""
                + (this.direction.equals("-") ? this.direction : this.context.getString(StringIds.empty)) + this.increment
                + "\"\r\n";
        funcion = funcion + "COUNT& \"STOP\"," + linea + ",\"" + this.maxValue + "\"\r\n";
        funcion = funcion + "COUNT& \"RESTART\"," + linea + ",\"" + this.minValue + "\"\r\n";

        return funcion;

    }

    public String getFlag() {
        return this.flag;
    }

    /**
     * @return CounterRecord.copies
     */
    public String getCopies() {
        return Long.toString(this.copies);
    }

    /**
     * @return CounterRecord.maxValue
     */
    public String formatMax() {

        String tot = this.context.getString(StringIds.empty);

        // Same padding rule as formatCurrent, applied to maxValue.
        if (this.mode.equals(this.context.getResources().getString(StringIds.mode_padded))) {

            for (int b = 0; b < this.width; b++) {
                tot = tot + this.padding;
            }

            tot = tot + Long.toString(this.maxValue);
            tot = tot.substring(tot.length() - (int) this.width);

            return tot;
        } else {
            return Long.toString(this.maxValue);
        }

    }

    /**
     * @return CounterRecord.minValue
     */
    public String formatMin() {

        String tot = this.context.getString(StringIds.empty);

        // Same padding rule as formatCurrent, applied to minValue.
        if (this.mode.equals(this.context.getResources().getString(StringIds.mode_padded))) {

            for (int b = 0; b < this.width; b++) {
                tot = tot + this.padding;
            }

            tot = tot + Long.toString(this.minValue);
            tot = tot.substring(tot.length() - (int) this.width);

            return tot;
        } else {
            return Long.toString(this.minValue);
        }

    }

    /**
     * The header_prefix is followed by copies and the signed increment, then width and two
     * pad_char strings, each after a separator. Copies 1, "+" and increment 1 give "1+1" right
     * after the prefix.
     */
    public String buildHeader() {

        String cabecera = this.context.getString(StringIds.header_prefix) + this.copies + this.direction + this.increment
                + this.context.getString(StringIds.separator) + this.width + this.context.getString(StringIds.separator)
                + this.context.getString(StringIds.pad_char) + this.context.getString(StringIds.separator)
                + this.context.getString(StringIds.pad_char);
        return cabecera;
    }

    /**
     * Same option_on padding as buildCommand, but returns only the value.
     */
    public String formatCurrentPlain() {
        String acumulado = Long.toString(this.current);

        if (this.mode.equals(this.context.getString(StringIds.option_on))) {
            String corte = this.prefix + acumulado;
            acumulado = corte.substring((int) (corte.length() - this.width));
        }

        return acumulado;
    }

    /**
     * Builds two CRLF-ended lines: report_prefix with decim and the signed increment, then
     * report_line_prefix, decim, value_marker and current in value_quote marks. Any exception is
     * logged and the empty resource string is returned.
     */
    public String buildReport(int decim) {

        try {

            String res = this.context.getString(StringIds.report_prefix) + decim + " ";
            res = res + this.direction + this.increment + "\r\n";
            res = res + this.context.getString(StringIds.report_line_prefix) + decim + this.context.getString(StringIds.value_marker);
            res = res + this.context.getString(StringIds.value_quote);
            String tot = Long.toString(this.current);

            // Prepends width pad chars and keeps the last width, so the value comes out exactly
            // width chars long.
            if (this.mode.equals(this.context.getString(StringIds.option_on))) {
                for (int b = 0; b < this.width; b++) {
                    tot = this.context.getString(StringIds.pad_char) + tot;
                }
                tot = tot.substring(tot.length() - (int) this.width);
            }

            res = res + tot;
            res = res + this.context.getString(StringIds.value_quote);
            res = res + "\r\n";

            return res;
        } catch (Exception e) {

            this.logger.log(this.context.getString(StringIds.counter_log_tag), this.context.getString(StringIds.counter_log_report), e.getMessage());
            return this.context.getString(StringIds.empty);

        }

    }

    /**
     * Builds a command tail: separator, direction, the increment padded to 10 chars, ",0,", then
     * "20" for option_off or "00" otherwise. After that come ",T", value_marker and the current
     * value as PaddedValue formats it.
     */
    public String buildCode(String barcode, String pan) {

        String adaptado = this.prefix + this.increment;
        // Keeps the last 10 chars of 14 pad chars plus increment, so increment 1 yields 9 pad
        // chars and "1". An increment over 10 digits keeps its last 10.
        adaptado = adaptado.substring(adaptado.length() - 10);

        String res;
        if (this.mode.equals(this.context.getString(StringIds.option_off))) {
            res = "20";
        } else {
            res = "00";
        }

        BarcodeConfig detected = new BarcodeConfig(barcode, this.context);

        PaddedValue cuantity = new PaddedValue(barcode, pan, Long.toString(this.current), this.context, false);

        String arb = cuantity.formatValue();

        // Zero padding to width applies only to barcodes that BarcodeConfig reports as not
        // bracketed, and only with mode option_on.
        if (!detected.isBracketed()) {
            if (this.mode.equals(this.context.getString(StringIds.option_on))) {
                // The 26 zeros keep the cut in range for widths up to 26 plus the value length.
                arb = "00000000000000000000000000" + arb;
                arb = arb.substring(arb.length() - Integer.parseInt(this.getWidth()));
            }
        }

        String respuesta = this.context.getString(StringIds.value_marker) + arb;

        String resultado = this.context.getString(StringIds.separator) + this.direction + adaptado + "," + 0 + "," + res + ",T"
                + respuesta;

        return resultado;

    }

    /**
     * Builds the same layout as buildCode but with ",000,0," and no ",T". PaddedValue gets "NO" in
     * the pan position.
     */
    public String buildAlt(String codigo) {

        String adaptado = this.prefix + this.increment;
        adaptado = adaptado.substring(adaptado.length() - 10);

        // Both marks start as "00". With option_off a bracketed barcode still gets "00", while a
        // non-bracketed one gets "20".
        String res = "00";
        String modeMark = "00";
        if (this.mode.equals(this.context.getString(StringIds.option_off))) {
            modeMark = "20";
        }

        BarcodeConfig detected = new BarcodeConfig(codigo, this.context);

        String arb = new PaddedValue(codigo, "NO", Long.toString(this.current), this.context, false).formatValue();

        // Only values outside brackets are padded and carry the mode mark
        if (!detected.isBracketed()) {
            if (this.mode.equals(this.context.getString(StringIds.option_on))) {
                arb = "0000000000000000000000000" + arb;
                arb = arb.substring(arb.length() - Integer.parseInt(this.getWidth()));
            }
            res = modeMark;
        }

        String respuesta = this.context.getString(StringIds.value_marker) + arb;

        String resultado = this.context.getString(StringIds.separator) + this.direction + adaptado + ",000,0," + res + respuesta;

        return resultado;

    }

    /**
     * Builds separator, direction and the 10-char padded increment. Then ",Z20" with the raw
     * current for option_off, otherwise ",Z00" with current zero-padded to width, the value behind
     * value_marker; width 4 and current 42 give "0042".
     */
    public String buildZ() {

        String adaptado = this.prefix + this.increment;
        String res = Long.toString(this.current);

        adaptado = adaptado.substring(adaptado.length() - 10);

        String arb;
        if (this.mode.equals(this.context.getString(StringIds.option_off))) {
            arb = ",Z20";
        } else {
            arb = ",Z00";
            res = "000000000000000000000000000000" + this.current;
            res = res.substring(res.length() - Integer.parseInt(this.getWidth()));
        }

        String resultado = this.context.getString(StringIds.value_marker) + res;

        String ax = this.context.getString(StringIds.separator) + this.direction + adaptado + arb + resultado;

        return ax;

    }

    /**
     * Zero-pads min, max and current and cuts each to width. When minBuff is positive each is
     * re-padded and cut to minBuff, so width 4, minBuff 6 and current 42 give "0042" then
     * "000042". A minBuff below width drops leading digits.
     */
    public String buildCalc(int minBuff) {

        String relleno = this.context.getString(StringIds.pad_char);

        String minimo = "000000000000000000".toString() + this.minValue;
        String maximo = "000000000000000000".toString() + this.maxValue;

        String actual = "000000000000000000" + this.current;

        String todoMin = minimo.substring(minimo.length() - (int) this.width);
        String todoMax = maximo.substring(maximo.length() - (int) this.width);
        String todoAct = actual.substring(actual.length() - (int) this.width);

        if (minBuff > 0) {

            todoAct = "0000000000000000000" + todoAct;
            todoAct = todoAct.substring(todoAct.length() - minBuff);

            minimo = "0000000000000000000" + todoMin;
            todoMin = minimo.substring(minimo.length() - minBuff);

            maximo = "0000000000000000000" + todoMax;
            todoMax = maximo.substring(maximo.length() - minBuff);

        }

        // The fill switches from pad_char to pad_char_filled when mode is option_on.
        if (this.mode.equals(this.context.getString(StringIds.option_on))) {
            relleno = this.context.getString(StringIds.pad_char_filled);
        }

        // Layout is =CC(signed increment;copies;0;fill;min;max) followed by the current value.
        String res = "=CC(" + this.direction + this.increment + ";" + this.copies + ";0;" + relleno + ";" + todoMin + ";"
                + todoMax + ")" + todoAct;

        return res;
    }

    /**
     * Writes current padded with padding to width chars, then ^SF, one "d" per width position,
     * separator and copies. Width 4, padding "0", current 7 and copies 1 give "0007^SFdddd",
     * separator, "1". A longer current gets no padding and no cut.
     */
    public String buildSf() {

        String cod = this.context.getString(StringIds.empty);
        String fuente = this.context.getString(StringIds.empty);

        int longitud = Long.toString(this.current).length();

        int diferencia = (int) (this.width - longitud);

        for (int b = 0; b < this.width; b++) {
            fuente = fuente + "d";
        }
        for (int b = 0; b < diferencia; b++) {
            cod = cod + this.padding;
        }

        cod = cod + this.current;

        String resultado = "^SF" + fuente + this.context.getString(StringIds.separator) + this.copies;
        return cod + resultado;

    }

    /**
     * True only when flag equals the option_on resource; null or any other text yields false.
     */
    public boolean isFlagged() {
        if (this.flag == null) {
            return false;
        } else {

            if (this.flag.equals(this.context.getString(StringIds.option_on))) {
                return true;
            } else {
                return false;
            }

        }
    }

    /**
     * @param reply
     *          CounterRecord.padding to set
     */
    public void setPadding(String reply) {
        this.padding = reply;

    }

    /**
     * @param value
     *          CounterRecord.direction to set
     */
    public void setDirection(String value) {
        this.direction = value;
    }

}
