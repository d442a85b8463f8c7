/*
 * Computes a check-digit result for a code built from a project, keeping code and serial in a
 * pipe-separated [VCD] payload. The constructor splits the payload, falls back to the default code
 * and serial when the tag is missing or wrong, and computes the result. Each setter recomputes it,
 * so result follows the latest code and serial.
 */
package app.pricing;

import android.content.Context;

import res.StringIds;
import app.model.CheckDigitCalculator;
import app.model.Project;
import links.LinkBuilder;

public class VoucherCode {

    private Context context;
    private String type;
    private String code;
    private String serial;
    private Project source;
    private String data;
    private String result;

    public VoucherCode(Project source, String codeValue, Context context) {
        super();
        this.source = source;
        this.data = codeValue;
        this.context = context;

        if (this.data != null) {
            this.splitFields();
        }
        if (this.type == null || !(this.type.equals("[VCD]"))) {
            this.buildDefault();
        }

        this.computeResult();
    }

    /**
     * Passes the code through LinkBuilder with the project, then gives the built text and the
     * serial to CheckDigitCalculator and stores its result.
     */
    private void computeResult() {

        LinkBuilder link = new LinkBuilder(this.source, this.code, this.context, null, "0", true, true, true, true, true);

        CheckDigitCalculator validator = new CheckDigitCalculator(link.build(), this.serial, this.context);
        this.result = validator.getResult();
    }

    // Splits "type|code|serial|" into its parts
    private void splitFields() {

        this.type = "";
        this.serial = "";
        this.code = "";

        // pin counts pipes, and the first three fields go to type, code and serial. Text after the
        // third pipe is ignored.
        int pin = 0;

        for (int b = 0; b < this.data.length(); b++) {
            String caracter = this.data.substring(b, b + 1);
            if (caracter.equals("|")) {
                pin++;
            } else {
                if (pin == 0) {
                    this.type = this.type + caracter;
                }

                if (pin == 1) {
                    this.code = this.code + caracter;
                }

                if (pin == 2) {
                    this.serial = this.serial + caracter;
                }

            }

        }

    }

    /**
     * Each setter recomputes the result, so this path computes it several times before data is
     * rebuilt to match the defaults.
     */
    private void buildDefault() {
        this.setCode(this.context.getResources().getString(StringIds.default_value));
        this.setSerial(this.context.getResources().getString(StringIds.default_serial));
        this.computeResult();
        this.data = "[VCD]" + "|" + this.code + "|" + this.serial + "|";

    }

    public String toPayload() {
        return "[VCD]" + "|" + this.code + "|" + this.serial + "|";
    }

    /**
     * @return VoucherCode.result
     */
    public String getResult() {

        // An empty result is replaced by "-" and stored, so later calls return "-" too.
        if (this.result.equals("")) {
            this.result = "-";
        }
        return this.result;
    }

    /**
     * @return VoucherCode.code
     */
    public String getCode() {
        return this.code;
    }

    /**
     * @return VoucherCode.serial
     */
    public String getSerial() {
        return this.serial;
    }

    /**
     * @param code
     *          VoucherCode.code to set
     */
    public void setCode(String code) {
        this.code = code;
        this.computeResult();
    }

    /**
     * @param serial
     *          VoucherCode.serial to set
     */
    public void setSerial(String serial) {
        this.serial = serial;
        this.computeResult();
    }

}
