/*
 * Reads a weight value using a printer's configuration, falling back to the database's default
 * printer when none is given. Failures in loading or reading are logged rather than thrown.
 */
package app.printer2;

import android.content.Context;
import app.logging.ErrorLogger;
import res.StringIds;
import app.store.PrinterDatabase;

public class ScaleReader {

    private Context context;
    private PrinterSettings settings;

    private ErrorLogger errors;

    public ScaleReader(PrinterSettings settings, Context context){
        this.context = context;
        errors = new ErrorLogger(context);
        try {
            // If loading fails, the error is logged and settings stays null; readWeight's catch
            // then absorbs the resulting failure.
            if(settings == null){
                this.settings = new PrinterDatabase(context).getDefaultPrinter();
            }else{
                this.settings = settings;
            }
        }catch (Exception ex){
            errors.logError(context.getString(StringIds.scale_error_title), context.getString(StringIds.printer_load_error), ex.getMessage());
        }
    }

    public double readWeight(){
        // fallback when no reading can be taken
        double weight = 200;
        try {
            PrinterSettings2 field = new PrinterSettings2(context, settings.getModel(), settings.getAddress());
            String w = field.getDriverName();
            // Any failure, such as null settings or a non-numeric string, is logged and the
            // fallback of 200 is returned; "12.5" yields 12.5.
            weight = Double.parseDouble(w);
        }catch (Exception ex){
            errors.logError(context.getString(StringIds.scale_error_title), context.getString(StringIds.weight_read_error), ex.getMessage());
        }
        return weight;
    }
}
