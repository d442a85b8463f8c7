package app.simulation;

import android.content.Context;

import app.logging.ErrorLogger;
import app.printer.PrintProgress;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Prints to no printer: the job's commands, encoded as they would be sent, are written to
 * simulation.prn in the app's files folder, and the run is reported finished.
 */
public class PrintSimulation {

    public static final String FILE_NAME = "simulation.prn";

    private Context context;
    private String data;
    private String model;
    private String encoding;
    private PrintProgress progress;

    public PrintSimulation(Context context, String data, String model, String encoding, PrintProgress progress) {
        this.context = context;
        this.data = data;
        this.model = model;
        this.encoding = encoding;
        this.progress = progress;
    }

    public void run() {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME))) {
            out.write(data.getBytes(encoding));
            progress.finishPrint();
        } catch (Exception e) {
            new ErrorLogger(context).logError(PrintSimulation.class.getSimpleName(), model, e.getMessage());
            progress.showError(e.getMessage());
        }
    }
}
