/*
 * Runs one print job on a background thread. doInBackground first calls resolveData, which builds
 * a command string in the printer's language from the project, the payload and the printer
 * settings. It then calls printJob, which sends that string over the transport chosen by the
 * connection-type string. The two calls share state through fields: resolveData writes result,
 * usesProtocol and encoding, and printJob reads them, so the order matters. Status text and errors
 * go to a PrintProgress throughout. printBitmap is a separate path that renders the label to a
 * bitmap and hands it to the system print framework.
 */
package app.printer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import app.ads.AdNetworkResolver;
import app.bluetooth.PrintJobThread;
import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;
import app.label2.PageRenderer;
import app.model.ConfigItem;
import app.model.Project;
import app.printer2.PrinterSettings;
import app.printer2.PrinterSettings2;
import res.StringIds;
import app.simulation.PrintSimulation;
import app.store.AppConfigDatabase;

import androidx.print.PrintHelper;

import label.printer.BinaryImageCommands;
import printing.LabelBuilder;
import label.printer.LabelBuilder2;
import label.printer.LabelCommandBuilder2;
import label.printer.LabelEncoder;
import label.printer.LabelEncoder2;
import label.printer.PrintDataBuilder;
import label.printer.PrintJobBuilder;
import label.printer.PrinterCommandBuilder;
import label.printer.RasterImageCommands;
import label.printer.ReceiptBuilder;
import label.printer.ReceiptEncoder;
import label.printer.ServerCommand;
import label.printer.ZplBuilder;
import label.printer.ZplLabelBuilder2;

import net.galtator.SocketSender;

import java.util.ArrayList;

/**
 * execute() runs doInBackground off the UI thread; the raw AsyncTask type means params and the
 * returned null carry nothing.
 */
public class PrintJob extends AsyncTask {
    private PrinterSettings printerInfo;
    /**
     * The project being printed; it is passed to every encoder and to PageRenderer.
     */
    private Project callback;
    private String payload;
    private ErrorLogger logger;
    private Context context;
    /**
     * Command data built by resolveData and sent by printJob; it stays empty until resolveData
     * assigns it.
     */
    private String result = "";
    private String printerError = "";
    /**
     * Passed to SocketSender and PrintJobThread; every language branch in resolveData sets it
     * true, while the server route and raw mode leave it false.
     */
    private boolean usesProtocol = false;
    private boolean checkStatus = false;
    /**
     * Raw mode keeps this default; each language branch replaces it with a string resource.
     */
    private String encoding = "UTF-8";
    private PrintProgress progress;
    /**
     * Starts true and changes only when printJob runs a status check, so isReady reports true when
     * no check happened.
     */
    private boolean printerReady = true;
    /**
     * True when the connection-type string equals the label-mode resource; several encoders
     * receive it as their last argument.
     */
    private boolean hasLabel = false;
    private Activity activity;
    private boolean isRaw;
    /**
     * Sent unchanged instead of encoder output when isRaw is true.
     */
    private String rawText;

    /**
     * Leaves printerInfo and payload null, so this instance suits printBitmap; printJob and
     * resolveData on it hit their NullPointerException branches and report the printer as not
     * configured.
     */
    public PrintJob(Activity act, Context c, Project cb) {
        try {
            context = c;
            callback = cb;
            activity = act;

            progress = new PrintProgress(activity);
            logger = new ErrorLogger(context);
        } catch (Exception e) {
            logger.logError(context.getString(StringIds.log_tag_print_job), context.getString(StringIds.log_step_init), e.getMessage());
        }
    }

    /**
     * Builds its own PrintProgress from the activity, so view updates target that activity's
     * progress views.
     */
    public PrintJob(PrinterSettings printersettings, Project cb, String str, Context c, Activity act, boolean raw, String text) {
        try {
            context = c;
            printerInfo = printersettings;
            callback = cb;
            payload = str;
            activity = act;
            isRaw = raw;
            rawText = text;
            progress = new PrintProgress(activity);
            logger = new ErrorLogger(context);
            // A null printerInfo throws here; the catch logs it and the job keeps its default
            // flags.
            if (printerInfo.getOffset().equals(context.getResources().getString(StringIds.connection_label_mode))) {
                hasLabel = true;
            }
        } catch (Exception e) {
            logger.logError(context.getString(StringIds.log_tag_print_job), context.getString(StringIds.log_step_init), e.getMessage());
        }
    }

    /**
     * Takes the caller's PrintProgress so the caller sees the same status text, pending and done
     * flags as the job.
     */
    public PrintJob(PrinterSettings printersettings, Project cb, String str, Context c, Activity act, boolean raw, String text, PrintProgress pr) {
        try {
            context = c;
            printerInfo = printersettings;
            callback = cb;
            payload = str;
            activity = act;
            isRaw = raw;
            rawText = text;
            progress = pr;
            logger = new ErrorLogger(context);
            if (printerInfo.getOffset().equals(context.getResources().getString(StringIds.connection_label_mode))) {
                hasLabel = true;
            }
        } catch (Exception e) {
            logger.logError(context.getString(StringIds.log_tag_print_job), context.getString(StringIds.log_step_init), e.getMessage());
        }
    }

    /**
     * Compares the connection type with each transport's string resource in separate if blocks; a
     * type that matches none sends nothing and shows no error.
     */
    public void printJob() {
        try {

            String offset = "";
            // A null printerInfo ends the method here with a not-configured error on the progress
            // views.
            try {
                offset = printerInfo.getOffset();
            } catch (NullPointerException e) {
                logger.logError(context.getString(StringIds.log_tag_print_job), context.getString(StringIds.log_step_read_connection), e.getMessage());
                progress.showError(context.getString(StringIds.printer_not_configured));
                return;
            }

            if (offset.equals(context.getResources().getString(StringIds.connection_network))) {
                // The status check only records printerReady and printerError for isReady and
                // getErrorText; the send below runs either way.
                if (checkStatus) {
                    PrinterStatusChecker printerStatusChecker = new PrinterStatusChecker(context, printerInfo, "PRINTER_STATUS");
                    printerStatusChecker.checkPrinter();
                    printerReady = printerStatusChecker.isReady();
                    printerError = printerStatusChecker.getErrorMessage();
                }
                try {
                    // Host comes from getFooter and port from getMargin; a non-numeric margin
                    // throws NumberFormatException, which the catch reports as a send failure.
                    AsyncTask<String, String, String> statusTask = new SocketSender(printerInfo.getFooter(), Integer.parseInt(printerInfo.getMargin()), result, usesProtocol, encoding, false, context, progress).execute();
                } catch (Exception e) {
                    logger.logError(context.getString(StringIds.log_tag_print_job), context.getString(StringIds.log_step_send), e.getMessage());
                    progress.showError(context.getString(StringIds.send_failed));
                    e.printStackTrace();
                }
            }
            // Two resource strings both select the server route.
            if (offset.equals(context.getResources().getString(StringIds.connection_server)) || offset.equals(context.getResources().getString(StringIds.connection_server_alt))) {
                AppConfigDatabase configDatabase = new AppConfigDatabase(context);

                // Host and port come from the app config database, not from the printer settings.
                String host = configDatabase.getConfig("WincentralIP");
                String port = configDatabase.getConfig("WincentralPort");
                ServerCommand builder = new ServerCommand("PRINT");
                builder.setPrinterName(printerInfo.getName());
                // The server command, addressed by printer name, is prepended so the server
                // receives it ahead of the printer data.
                result = builder.build() + result;
                usesProtocol = false;
                // Unlike the network branch, a bad port here is not caught locally; the outer
                // catch only logs it and shows no error.
                AsyncTask<String, String, String> statusTask2 = new SocketSender(host, Integer.parseInt(port), result, usesProtocol, encoding, checkStatus, context, progress).execute();
            }
            if (offset.equals(context.getString(StringIds.connection_bluetooth))) {
                PrintJobThread printJobThread = new PrintJobThread(context, printerInfo, result, checkStatus, activity, usesProtocol, encoding, false, progress);
                // PrintJobThread connects to a paired device; its success and status are read back
                // only when a status check was requested.
                printJobThread.connectBonded();
                if (checkStatus) {
                    printerReady = printJobThread.isSuccess();
                    printerError = printJobThread.getStatus();
                }
            }

            if (offset.equals(context.getString(StringIds.connection_simulation))) {
                // The simulation receives the encoded result, the printer model and the encoding
                // instead of sending to a device.
                PrintSimulation simulation = new PrintSimulation(context, result, printerInfo.getModel(), encoding, progress);
                simulation.run();
            }
            if (offset.equals(context.getString(StringIds.connection_system_print))) {
                progress.setStatusText(context.getString(StringIds.status_rendering));
                PageRenderer pageRenderer = new PageRenderer(context, callback, true, printerInfo);
                Bitmap bmp = null;
                // label size from the shared label settings, scaled by 8
                callback.getSettings();
                // Width comes from ConfigItem's shared path value and height from its shared label
                // value; for example, "6.3" gives (int)(50.4) = 50, since the cast truncates. A
                // non-numeric value throws into the outer catch, which only logs it.
                double paperWidthCm = Double.parseDouble(ConfigItem.getSharedPath());
                int paperWidthCm300 = (int) (paperWidthCm * 8d);
                callback.getSettings();
                paperWidthCm = Double.parseDouble(ConfigItem.getSharedLabel());
                int paperHeightCm300 = (int) (paperWidthCm * 8d);
                // The bitmap is drawn at the scaled size, and PrintHelper scales it again to fit
                // the page.
                pageRenderer.draw(null, false, false, new ArrayList<>(), paperWidthCm300, paperHeightCm300);
                bmp = pageRenderer.getBitmap();
                PrintHelper.OnPrintFinishCallback completionListener = new PrintHelper.OnPrintFinishCallback() {
                    @Override
                    public void onFinish() {
                       // The run is marked finished only when the listener's onFinish() is called, not
                       // when printBitmap returns.
                       progress.finishPrint();
                    }
                };

                PrintHelper bluetoothPrint = new PrintHelper(activity);
                bluetoothPrint.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                // The application's info name becomes the print job's name.
                bluetoothPrint.printBitmap(context.getApplicationInfo().name, bmp, completionListener);
            }
        } catch (Exception e) {
            logger.logError(context.getString(StringIds.log_tag_print_job), context.getString(StringIds.log_step_print_job), e.getMessage());
        }
    }


    /**
     * resolveData must run first because it fills result, usesProtocol and encoding for printJob.
     * Its return value is not checked, so printJob runs after every outcome and sends whatever
     * result holds.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        try {
            progress.setStatusText(context.getString(StringIds.status_preparing));
            resolveData();
            progress.setStatusText(context.getString(StringIds.status_sending));
            printJob();
        } catch (Exception e) {
            logger.logError(context.getString(StringIds.log_tag_print_job), context.getString(StringIds.log_step_background), e.getMessage());
        }
        return null;
    }

    /**
     * Set only by a status check inside printJob; otherwise it stays empty.
     */
    public String getErrorText() {
        return printerError;
    }


    /**
     * Picks an encoder by matching the printer's language string exactly (case-sensitive) in
     * separate if blocks. A language that matches no branch leaves result unchanged and returns
     * it. Each matched branch stores the encoder output, sets usesProtocol true and sets encoding
     * to a string resource.
     */
    public String resolveData() {
        try {
            PrinterSettings2 printerManager;
            try {
                String printerModel = printerInfo.getModel();
                String printerAddress = printerInfo.getAddress();
                printerManager = new PrinterSettings2(context, printerModel, printerAddress);
                // PrinterSettings2 looks the printer up by model and address; its language drives
                // the branch choice below.
                checkStatus = printerManager.isReady();
                checkStatus = false;
            } catch (NullPointerException e) {
                logger.logError(context.getString(StringIds.log_tag_print_job), context.getString(StringIds.log_step_setup), e.getMessage());
                Toast toast = Toast.makeText(context, context.getResources().getString(StringIds.printer_not_configured), Toast.LENGTH_SHORT);
                toast.show();
                return context.getString(StringIds.empty_text);
            }

            String paperSize = printerManager.getLanguage();
            // Raw mode skips every encoder and keeps the default encoding and usesProtocol false.
            if (!isRaw) {
                if (paperSize == null) {
                    // Returns a message string but leaves result untouched, so printJob still
                    // sends the previous result.
                    return context.getString(StringIds.no_print_language);
                }

                if (paperSize.equals("CVP")) {
                    result = new ReceiptEncoder(printerInfo, callback, payload, context).getOutput();
                    usesProtocol = true;
                    encoding = context.getString(StringIds.encoding_default);
                }

                if (paperSize.equals("brotherPL")) {
                    result = new RasterImageCommands(printerInfo, callback, payload, context, hasLabel).getOutput();
                    usesProtocol = true;
                    encoding = context.getString(StringIds.encoding_default);
                }
                if (paperSize.equals("DirectProtocol")) {
                    // This builder exposes its output through getCommands; the ESC-POS and CPCL
                    // builders use getResult; the others use getOutput.
                    result = new LabelCommandBuilder2(printerInfo, callback, payload, context, hasLabel).getCommands();
                    usesProtocol = true;
                    encoding = context.getString(StringIds.encoding_default);
                }
                // The two DTPL keys both use PrinterCommandBuilder with the same arguments.
                if (paperSize.equals("DTPLPortable")) {

                    result = new PrinterCommandBuilder(printerInfo, callback, payload, context, hasLabel).getOutput();
                    usesProtocol = true;
                    encoding = context.getString(StringIds.encoding_default);
                }

                if (paperSize.equals("DTPL")) {

                    result = new PrinterCommandBuilder(printerInfo, callback, payload, context, hasLabel).getOutput();
                    usesProtocol = true;
                    encoding = context.getString(StringIds.encoding_default);
                }
                if (paperSize.equals("TSPL")) {
                    result = new LabelBuilder2(printerInfo, callback, payload, context, hasLabel).getOutput();
                    usesProtocol = true;
                    encoding = context.getString(StringIds.encoding_default);
                }
                if (paperSize.equals("CABPL")) {
                    result = new ZplBuilder(printerInfo, callback, payload, context).getOutput();
                    usesProtocol = true;
                    encoding = context.getString(StringIds.encoding_default);
                }
                if (paperSize.equals("ArgoxPPLB")) {
                    result = new LabelEncoder(printerInfo, callback, payload, context, false).getOutput();
                    usesProtocol = true;
                    encoding = context.getString(StringIds.encoding_default);
                }
                if (paperSize.equals("ZPL") || paperSize.equals("ZPL")) {
                    result = new ZplLabelBuilder2(printerInfo, callback, payload, context, hasLabel).getOutput();
                    usesProtocol = true;
                    encoding = context.getString(StringIds.encoding_default);
                }
                if (paperSize.equals("Tec")) {
                    result = new LabelEncoder2(printerInfo, callback, payload, context).getOutput();
                    usesProtocol = true;
                    encoding = context.getString(StringIds.encoding_default);
                }
                if (paperSize.equals("STP")) {

                    result = new LabelBuilder(printerInfo, callback, payload, context).getOutput();
                    usesProtocol = true;
                    encoding = context.getString(StringIds.encoding_default);
                }
                if (paperSize.equals("ESC-POS")) {
                    result = new PrintDataBuilder(printerInfo, callback, payload, context, false).getResult();
                    usesProtocol = true;
                    encoding = context.getString(StringIds.encoding_default);
                }

                if (paperSize.equals("EZPL")) {
                    result = new PrintJobBuilder(printerInfo, callback, payload, context, false).getOutput();
                    usesProtocol = true;
                    encoding = context.getString(StringIds.encoding_default);
                }

                if (paperSize.equals("CPCL")) {
                    result = new ReceiptBuilder(printerInfo, callback, payload, context).getResult();
                    usesProtocol = true;
                    encoding = context.getString(StringIds.encoding_default);
                }

                if (paperSize.equals("Evolis")) {
                    result = new BinaryImageCommands(printerInfo, callback, payload, context).getOutput();
                    usesProtocol = true;
                    // This branch alone uses a different encoding resource than encoding_default.
                    encoding = context.getString(StringIds.encoding_evolis);
                }

                // This language needs no command data, so result is set to the empty-text
                // resource.
                if (paperSize.equals("Android Print Manager")) {
                    result = context.getString(StringIds.empty_text);
                    return result;
                }
            } else {
                result = rawText;
                return result;
            }


        } catch (Exception e) {
            logger.logError(context.getString(StringIds.log_tag_print_job), context.getString(StringIds.log_step_finish), e.getMessage());
            return context.getString(StringIds.empty_text);
        }
        return result;
    }

    /**
     * Defaults to true; only a status check in printJob can make it false.
     */
    public boolean isReady() {
        return printerReady;
    }

    /**
     * Renders the current label to a bitmap and hands it to PrintHelper. The completion listener shows the
     * finished toast and logs the analytics event.
     */
    public void printBitmap() {
        try {
            // Null printer settings let the label render without a configured printer.
            PageRenderer pageRenderer = new PageRenderer(context, callback, true, null);
            Bitmap bmp = null;


            // label size from the shared label settings, scaled by 8
            callback.getSettings();
            // Uses the same shared width and height values and scale as the system-print branch of
            // printJob.
            double paperWidthCm = Double.parseDouble(ConfigItem.getSharedPath());
            int paperWidthCm300 = (int) (paperWidthCm * 8d);
            callback.getSettings();
            paperWidthCm = Double.parseDouble(ConfigItem.getSharedLabel());
            int paperHeightCm300 = (int) (paperWidthCm * 8d);
            pageRenderer.draw(null, false, false, new ArrayList<>(), paperWidthCm300, paperHeightCm300);
            bmp = pageRenderer.getBitmap();
            // Unlike printJob's listener, this one does not call progress.finishPrint, so the done
            // flag and print counter stay unchanged.
            PrintHelper.OnPrintFinishCallback completionListener = new PrintHelper.OnPrintFinishCallback() {
                @Override
                public void onFinish() {
                    Toast.makeText(context, context.getString(StringIds.print_finished_toast), Toast.LENGTH_LONG).show();
                    new AnalyticsTracker(context).logEvent(null, context.getString(StringIds.log_tag_print_job), context.getString(StringIds.print_finished_event), null, context.getString(StringIds.print_event_label), true);
                }
            };

            PrintHelper printHelper = new PrintHelper(activity);
            printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            AdNetworkResolver adNetworkResolver = new AdNetworkResolver();
            // The string returned by AdNetworkResolver.resolve becomes the print job's name.
            String adNetwork = adNetworkResolver.resolve(context);
            printHelper.printBitmap(adNetwork, bmp, completionListener);


        } catch (Exception e) {
            // Rendering, parse and print-helper failures are only logged; no toast or progress
            // error reaches the user.
            logger.logError(context.getString(StringIds.log_tag_print_job), context.getString(StringIds.log_step_setup), e.getMessage());
        }
    }


}
