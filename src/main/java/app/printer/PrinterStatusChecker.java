/*
 * Asks a printer whether it can print and turns the reply into a ready flag and an error message.
 * checkPrinter reads the connection type and, for the model it checks, swaps the generic
 * "PRINTER_STATUS" command for the builder's host status command. On network connections it sends
 * the command and parses the reply only when PrinterSettings2 reported the printer ready. Server
 * connections get the "PRINT" command and a toast instead. Callers read isReady and
 * getErrorMessage after checkPrinter; ready starts true, so any early return leaves the printer
 * reported as ready.
 */
package app.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.logging.ErrorLogger;
import app.printer2.PrinterFlagReader;
import app.printer2.PrinterSettings;
import app.printer2.PrinterSettings2;
import res.StringIds;
import app.store.AppConfigDatabase;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import label.printer.ServerCommand;
import label.printer.ZplLabelBuilder2;

import net.galtator.SocketSender;

public class PrinterStatusChecker {

    private Context context;
    private UUID uuid;
    private String command = "";
    private String jobData = "";
    private PrinterSettings printerInfo;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothSocket socket;
    /**
     * Holds the network send task so checkPrinter can wait on its reply.
     */
    AsyncTask<String, String, String> statusTask = null;
    private PrintProgress progress;
    private ErrorLogger logger;
    /**
     * Set when the printer settings cannot be read; while it is true, the server-sent toast is
     * skipped.
     */
    private boolean failed = false;
    /**
     * Passed to SocketSender in the position where PrintJob passes usesProtocol.
     */
    private boolean silent = false;
    private boolean statusOk = false;
    /**
     * Starts true; only parseStatus sets it false.
     */
    private boolean ready = true;
    /**
     * Set when the model string matches the one checked in checkPrinter and parseStatus;
     * parseStatus evaluates replies only when this is true.
     */
    private boolean isZebra = false;
    private String errorMessage = "";


    public PrinterStatusChecker(Context context, PrinterSettings printerInfo, String command) {

        this.context = context;
        this.printerInfo = printerInfo;
        this.command = command;
        this.bluetoothAdapter = bluetoothAdapter;
        this.uuid = uuid;
        this.socket = socket;
        // A Context-only PrintProgress, so sends made by this checker update no views.
        this.progress = new PrintProgress(context);
        logger = new ErrorLogger(context);

    }

    /**
     * Returns without checking when the "ConfigS2" setting equals the disabled-value resource,
     * which leaves ready at true.
     */
    public void checkPrinter() {
        AppConfigDatabase configDatabase2 = new AppConfigDatabase(context);
        String kioskModeString = configDatabase2.getConfig("ConfigS2");
        if(kioskModeString.equals(context.getString(StringIds.config_disabled_value))) {
            return;
        }
        String output = "";
        try {
            PrinterSettings2 printerManager = new PrinterSettings2(context, printerInfo.getModel(), printerInfo.getAddress());
            // statusOk later decides whether checkPrinter waits for a reply and parses it.
            statusOk = printerManager.isReady();
        } catch (NullPointerException e) {
            logger.logError(PrinterStatusChecker.class.getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e.getMessage());
            Toast toast = Toast.makeText(context, context.getResources().getString(StringIds.printer_not_configured), Toast.LENGTH_SHORT);
            toast.show();
            failed = true;

            return;
        }
        String offset = "";
        try {
            offset = printerInfo.getOffset();
        } catch (NullPointerException e) {
            logger.logError(PrinterStatusChecker.class.getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e.getMessage());
            Toast toast = Toast.makeText(context, context.getResources().getString(StringIds.printer_not_configured), Toast.LENGTH_SHORT);
            toast.show();
            failed = true;

            return;
        }

        if (printerInfo.getModel().equals("Zebra")) {
            isZebra = true;
            if (command.equals("PRINTER_STATUS")) {
                ZplLabelBuilder2 builder = new ZplLabelBuilder2(printerInfo, null, "0", context, false);
                this.command = builder.hostStatusCommand();
            }
        }

        if (offset.equals(context.getResources().getString(StringIds.connection_network))) {
            // Host from getFooter and port from getMargin, as in PrintJob; statusOk is passed as
            // SocketSender's status flag.
            statusTask = new SocketSender(printerInfo.getFooter(), Integer.parseInt(printerInfo.getMargin()), command, silent, jobData, statusOk, context, progress).execute();
            String statusReply = "";
            try {
                if (statusOk) {
                    // AsyncTask.get blocks the calling thread until the send task returns its
                    // string.
                    statusReply = statusTask.get();
                    parseStatus(statusReply);
                }
            } catch (InterruptedException e) {
                logger.logError(PrinterStatusChecker.class.getSimpleName(), new Object() {
                }.getClass().getEnclosingMethod().getName(), e.getMessage());
                // An interrupted or failed send is parsed as "ERROR", which for the checked model
                // is too short for the flag positions and ends as a no-response message; other
                // models stay ready.
                parseStatus("ERROR");
                e.printStackTrace();
            } catch (ExecutionException e) {
                logger.logError(PrinterStatusChecker.class.getSimpleName(), new Object() {
                }.getClass().getEnclosingMethod().getName(), e.getMessage());
                parseStatus("ERROR");
                e.printStackTrace();
            }

        }
        if (offset.equals(context.getResources().getString(StringIds.connection_bluetooth))) {

        }

        if (offset.equals(context.getResources().getString(StringIds.connection_server)) || offset.equals(context.getResources().getString(StringIds.connection_server_alt))) {
            AppConfigDatabase configDatabase = new AppConfigDatabase(context);

            String host = configDatabase.getConfig("WincentralIP");
            String port = configDatabase.getConfig("WincentralPort");
            ServerCommand builder = new ServerCommand("PRINT");
            builder.setPrinterName(printerInfo.getName());
            output = "" + builder.build();

            // A separate Context-only progress object, so the server send updates no views.
            PrintProgress serverProgress = new PrintProgress(context);
            AsyncTask<String, String, String> statusTask2 = new SocketSender(host, Integer.parseInt(port), output, silent, jobData, statusOk, context, serverProgress).execute();

                // The toast appears right after execute, before the send has finished.
                if (!failed) {
                    Toast toast = Toast.makeText(context, context.getResources().getString(StringIds.toast_sent_to_server), Toast.LENGTH_SHORT);
                    toast.show();
                }

        }
    }


    /**
     * Resets ready to true on every call, then evaluates only replies for the checked model; other
     * models keep ready true and the previous message. An empty reply marks the printer not ready
     * with the no-response message.
     */
    public void parseStatus(String statusReply) {
        String pauseState = "";
        ready = true;
        if (printerInfo.getModel().equals("Zebra")) {
            isZebra = true;
        }
        if (isZebra) {
            if (!statusReply.equals("")) {
                boolean newFirmware = false;
                if (printerInfo.getModel().equals("Zebra")) {
                    // PrinterFlagReader decides by printer address which reply layout applies.
                    PrinterFlagReader printerFlagReader = new PrinterFlagReader(printerInfo.getAddress());
                    newFirmware = printerFlagReader.isNewFirmware();

                }

                // Newer layout: three single characters at offsets 84, 87 and 88. A reply shorter
                // than 89 characters is reported as no response.
                if (newFirmware) {
                    String cutterState = "";
                    String headState = "";
                    try {
                        cutterState = statusReply.substring(88, 89);
                        headState = statusReply.substring(87, 88);
                        pauseState = statusReply.substring(84, 85);
                    } catch (StringIndexOutOfBoundsException e) {

                        ready = false;
                        setErrorMessage(context.getResources().getString(StringIds.printer_no_response));
                        return;
                    }
                    // Any non-"0" character marks the printer not ready, even one with no mapped
                    // message; for example, headState "3" sets ready false and leaves the message
                    // unchanged.
                    if (!headState.equals("0")) {
                        if (headState.equals("1"))
                            setErrorMessage("Printhead overheating");
                        if (headState.equals("2"))
                            setErrorMessage("Motor overheating");
                        if (headState.equals("4"))
                            setErrorMessage("Printhead fault");
                        if (headState.equals("8")) {
                            setErrorMessage("Incorrect printhead");
                        }
                        ready = false;
                    }
                    if (!cutterState.equals("0")) {
                        if (cutterState.equals("2"))
                            setErrorMessage(context.getResources().getString(StringIds.status_flag43_error));
                        if (cutterState.equals("4"))
                            setErrorMessage(context.getResources().getString(StringIds.status_flag41_error));
                        if (cutterState.equals("8"))
                            setErrorMessage("Cutter fault");
                        ready = false;
                    }
                    // When several flags are set, later checks overwrite the message, so a paused
                    // printer reports "Printer paused" even with a head fault.
                    if (!pauseState.equals("0")) {
                        setErrorMessage("Printer paused");
                        ready = false;
                    }
                    return;
                }
                if (statusReply.equals("")) {
                    ready = false;
                    return;
                }
                try {

                    // Older layout: "1" at offset 41 or 43 marks the printer not ready, and the
                    // offset-43 message wins when both are set; a reply that is too short falls to
                    // the catch.
                    if (statusReply.substring(41, 42).equals("1")) {
                        ready = false;
                        setErrorMessage(context.getResources().getString(StringIds.status_flag41_error));
                    }
                    if (statusReply.substring(43, 44).equals("1")) {
                        ready = false;
                        setErrorMessage(context.getResources().getString(StringIds.status_flag43_error));
                    }

                } catch (StringIndexOutOfBoundsException e) {
                    logger.logError(PrinterStatusChecker.class.getSimpleName(), new Object() {
                    }.getClass().getEnclosingMethod().getName(), e.getMessage());
                    ready = false;
                    setErrorMessage(context.getResources().getString(StringIds.printer_no_response));
                }

                // Must come after the catch: "NO_RESPONSE" is too short for the flag positions, so
                // the catch sets ready to false first, and this check then confirms the message.
                if (statusReply.equals("NO_RESPONSE")) {
                    ready = false;
                    setErrorMessage(context.getResources().getString(StringIds.printer_no_response));
                    return;
                }

            } else {
                ready = false;
                setErrorMessage(context.getResources().getString(StringIds.printer_no_response));
                return;

            }
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Overwrites any earlier message, so the last condition parseStatus checks decides the text.
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

}
