/*
 * Finds the bonded Bluetooth device whose name equals printerInfo.getFooter() and connects to it
 * on a background thread, then takes one of two paths. The direct path writes the print data over
 * an RFCOMM socket through SocketWriterThread. The session path is taken when secure is set with
 * config S2 enabled, or on an SDK of ICE_CREAM_SANDWICH or older. It sends the data through
 * BluetoothService and waits for a reply, which it parses into a printer status. Connection and
 * write errors go to the PrintProgress callback, and a not-ready status is shown on the main
 * thread. The status and success fields are written by the connect thread and read through
 * getStatus and isSuccess.
 */
package app.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.widget.TextView;
import android.widget.Toast;

import app.logging.ErrorLogger;
import app.printer.PrintProgress;
import app.printer.PrinterStatusChecker;
import app.printer2.PrinterSettings;
import res.StringIds;
import app.store.AppConfigDatabase;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Set;
import java.util.UUID;

public class PrintJobThread extends Thread {

    /**
     * Used only on the session path, where it opens its own connection to the device.
     */
    private BluetoothService session;
    private Handler handler;
    /**
     * Set by connectBonded to the last bonded device whose name matches; stays null when none
     * does.
     */
    private BluetoothDevice device = null;
    /**
     * Assigned in connectBonded; the session path calls cancelDiscovery on it, so connectBonded
     * must run before any connect thread.
     */
    private BluetoothAdapter adapter;
    private PrinterSettings printerInfo;
    private String data;
    private Context context;
    private String response = "";
    private String crlf = "\r\n";
    /**
     * Passed to SocketWriterThread as its useCharset switch, choosing chunked, charset-encoded
     * writing.
     */
    private boolean useSecure;
    private boolean secure = false;
    /**
     * Passed to SocketWriterThread as the charset name used when useSecure is true.
     */
    private String footer;
    private PrintProgress callback;
    /**
     * Starts true, so it reads true while a connection is still in progress; cleared on adapter,
     * UUID and socket-creation failures and when no device matches.
     */
    private boolean success = true;
    private ErrorLogger logger;
    /**
     * Empty until the session path sets it to "OFFLINE" while waiting, then "NOERROR" or the
     * checker's error message.
     */
    private String status = "";

    private CountDownTimer timer;
    /**
     * Volatile because the timer sets it on the main thread while the connect thread polls it.
     */
    private volatile boolean timedOut = false;

    public PrintJobThread(Context context,
            PrinterSettings printerInfo,
            String data,
            boolean secure,
            final Activity activity,
            boolean useSecure,
            String footer,
            boolean encoding,
            PrintProgress callback) {
        this.context = context;
        this.printerInfo = printerInfo;
        this.data = data;
        this.secure = secure;
        this.useSecure = useSecure;
        this.footer = footer;
        this.callback = callback;

        session = new BluetoothService(context);

        logger = new ErrorLogger(context);

        // Messages carry a String in obj: with no activity it is shown as a long toast, otherwise
        // in an error dialog with an OK button.
        handler =
                new Handler(Looper.getMainLooper()) {
                    /*
                     * handleMessage() defines the operations to perform when
                     * the Handler receives a new Message to process.
                     */
                    @Override
                    public void handleMessage(Message inputMessage) {
                        if (activity == null) {
                            Toast.makeText(context, (String) inputMessage.obj, Toast.LENGTH_LONG).show();
                        } else {
                            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                            alert.setTitle(context.getResources().getString(StringIds.title_printer_error));
                            final TextView tv = new TextView(activity);
                            tv.setText((String) inputMessage.obj);
                            alert.setView(tv);
                            alert.setPositiveButton(StringIds.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            });
                            alert.show();
                        }
                    }
                };
        // The status wait of the legacy path: a printer that has not answered within ten seconds
        // is reported offline. Made on the main looper, which a CountDownTimer needs.
        handler.post(() -> timer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            // The error shows only if no reply has changed status from "OFFLINE"; a reply also
            // cancels the timer, so normally this never runs after one arrives.
            public void onFinish() {
                timedOut = true;
                if (status.equals("OFFLINE")) {
                    callback.showError(context.getString(StringIds.error_connect));
                }
            }
        });
    }

    /**
     * All work runs on a new thread, so connectBonded returns before success and status reach
     * their final values.
     */
    private void connectToDevice(final BluetoothDevice device) {
        Thread connect =
                new Thread() {
                    public void run() {
                        UUID uuid = null;
                        boolean error = false;
                        boolean legacy = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH);

                        // True when the stored "ConfigS2" value equals the enabled-value string.
                        // With legacy false, secure=true and S2=false, the direct path below is
                        // taken with the device's own UUID.
                        boolean S2 = (new AppConfigDatabase(context).getConfig("ConfigS2").equals(context.getResources().getString(StringIds.config_enabled_value)));

                        BluetoothSocket socket = null;
                        if (!(secure && S2) && !(legacy)) {
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                    ParcelUuid[] uuidCandidates = device.getUuids();
                                    // getUuids can return null or an empty array; both end in the
                                    // catch below, which reports the error and stops the thread.
                                    uuid = uuidCandidates[0].getUuid(); //Get bluetooth UUID for this device
                                } else {
                                    callback.showError(context.getString(StringIds.error_connect));
                                    success = false;
                                    return;
                                }
                            } catch (NullPointerException | ArrayIndexOutOfBoundsException ex) {
                                success = false;
                                callback.showError(context.getString(StringIds.error_connect) +
                                        "\r\n\r\n" +
                                        context.getString(StringIds.label_printer) +
                                        printerInfo.getFooter());
                                logger.logError(context.getString(StringIds.log_tag), context.getString(StringIds.log_method_get_uuid), context.getString(StringIds.error_connect) + context.getString(StringIds.log_separator) + ex.getMessage());
                                return;
                            }
                        } else {
                            // The session path and old SDKs connect with the fixed serial UUID
                            // instead of a device-advertised one.
                            uuid = BluetoothService.SERIAL_UUID;
                        }

                        try {
                            // An insecure RFCOMM socket is created on both paths, whatever secure
                            // holds.
                            socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
                        } catch (IOException ex) {
                            logger.logError(context.getString(StringIds.log_tag), context.getString(StringIds.log_method_create_socket), context.getString(StringIds.error_connect) + context.getString(StringIds.log_separator) + ex.getMessage());
                            callback.showError(context.getString(StringIds.error_connect) + "\r\n\r\n" + context.getString(StringIds.label_printer) + printerInfo.getFooter());
                            success = false;
                            return;
                        }
                        if (socket != null) {
                            try {
                                // On failure the error is shown, the thread waits 500 ms and
                                // retries once with a fresh socket. Neither failure clears success
                                // or returns, so the steps below still run.
                                socket.connect();
                            } catch (IOException ex) {
                                error = true;
                                callback.showError(context.getString(StringIds.error_socket_connect) + "\r\n\r\n" + context.getString(StringIds.label_printer) + printerInfo.getFooter());
                                // Wait briefly, then retry the connection once
                                try {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        callback.showError(context.getString(StringIds.error_socket_connect) + "\r\n\r\n" + context.getString(StringIds.label_printer) + printerInfo.getFooter());
                                        logger.logError(context.getString(StringIds.log_tag), new Object() {
                                        }.getClass().getEnclosingMethod().getName(), context.getString(StringIds.error_sleep_interrupted) + context.getString(StringIds.log_separator) + e.getMessage());
                                    }
                                    // Pending progress is cleared before the second attempt
                                    // starts.
                                    callback.clearPending();
                                    socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
                                    socket.connect();
                                } catch (IOException ex1) {
                                    callback.showError(context.getString(StringIds.error_socket_connect) + "\r\n\r\n" + context.getString(StringIds.label_printer) + printerInfo.getFooter());
                                    logger.logError(context.getString(StringIds.log_tag), new Object() {
                                    }.getClass().getEnclosingMethod().getName(), printerInfo.getAddress() + context.getString(StringIds.log_separator) + ex1.getMessage());
                                }
                            }
                        }

                        if (!(secure && S2) && !(legacy)) {
                            // send runs writeData directly, so the write happens on this connect
                            // thread, not on a thread of the writer's own.
                            SocketWriterThread writer = new SocketWriterThread();
                            // Writes in 512-byte chunks with a 1 ms pause between them when
                            // useSecure is true.
                            writer.send(socket, data, useSecure, footer, 512, 1, context, callback, printerInfo.getFooter());
                            try {
                                // Gives the printer a second before the socket is closed.
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                logger.logError(context.getString(StringIds.log_tag), new Object() {
                                }.getClass().getEnclosingMethod().getName(), context.getString(StringIds.error_wait_after_send) + context.getString(StringIds.log_separator) + printerInfo.getAddress() + context.getString(StringIds.log_separator) + e.getMessage());
                            }
                            if (socket != null) {
                                // error is set only by a failed first connect, so this logs that
                                // the single retry succeeded.
                                if (socket.isConnected() && error) {
                                    logger.logError(context.getString(StringIds.log_tag), new Object() {
                                    }.getClass().getEnclosingMethod().getName(), printerInfo.getAddress() + context.getString(StringIds.log_separator) + context.getString(StringIds.message_reconnected));
                                }
                            }
                            writer.close(); //Close socket
                        } else {

                            //Cancel device discovery
                            adapter.cancelDiscovery();
                            // The session opens its own connection, so the raw socket is released.
                            if (socket != null) {
                                try {
                                    socket.close();
                                } catch (IOException e) {
                                    // nothing further to release
                                }
                            }
                            // Set before the timer starts so that, if no reply ever arrives,
                            // onFinish reports the connect error.
                            status = "OFFLINE";

                            // Relies on the runnable posted by the constructor having already
                            // created the timer on the main looper.
                            timer.start();

                            session.start();
                            // Spins without sleeping until the session reports STATE_LISTEN, and
                            // after connect until it reports STATE_CONNECTED. Neither loop has a
                            // timeout.
                            while (session.getState() != BluetoothService.STATE_LISTEN) {
                            }

                            // Connecting is only attempted after the session reports that it is
                            // listening.
                            session.connect(device);

                            while (session.getState() != BluetoothService.STATE_CONNECTED) {
                            }

                            //Zebra devices, send a request to retrieve status...
                            if (printerInfo.getModel().equals("Zebra")) {
                                // Modifies the data field itself, so the status request is
                                // appended to the payload encoded below.
                                data += ("~HQES" + crlf);
                            }
                            byte[] bytes = null;
                            try {
                                // If encoding fails, bytes stays null and is passed to write as
                                // is.
                                bytes = data.getBytes("UTF8");
                            } catch (UnsupportedEncodingException e) {
                                logger.logError(context.getString(StringIds.log_tag), new Object() {
                                }.getClass().getEnclosingMethod().getName(), context.getString(StringIds.error_encoding) + context.getString(StringIds.log_separator) + e.getMessage());
                            }

                            session.write(bytes);

                            //Wait for response data:
                            do {
                                response = session.getReceived();
                            } while (((response == null) || (response.equals(""))) && !timedOut);

                            // The session is stopped whether or not a reply arrived.
                            session.stop();

                            PrinterStatusChecker checker = new PrinterStatusChecker(context, printerInfo, null);
                            // The timer may already have fired and shown its error; cancelling
                            // here only stops a timer still running.
                            if (response == null || response.equals("")) {
                                status = "OFFLINE";
                                timer.cancel();
                            } else {
                                status = "NOERROR";
                                timer.cancel();
                                // When the parsed status is not ready, its error message replaces
                                // status and goes to the handler for display on the main thread.
                                checker.parseStatus(response);
                                if (!(checker.isReady()) && !response.equals("")) {
                                    Message msg = Message.obtain();
                                    System.out.println("ERROR MESSAGE1: " + status);
                                    status = checker.getErrorMessage();
                                    System.out.println("ERROR MESSAGE2: " + status);
                                    msg.obj = status;
                                    msg.setTarget(handler);
                                    msg.sendToTarget();
                                }
                            }
                        }
                    }
                };
        connect.start();
    }

    /**
     * Reads whatever the connect thread has set so far; it is empty before the session path
     * starts.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Stays true after a failed connect retry or a failed write, since neither clears it.
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Entry point: with no adapter the error is reported at once, and nothing else runs.
     */
    public void connectBonded() {
        adapter = BluetoothAdapter.getDefaultAdapter();


        if (adapter == null) {
            callback.showError(context.getString(StringIds.error_connect) + "\r\n\r\n" + context.getString(StringIds.label_printer) + printerInfo.getFooter());
            success = false;
            return;
        }

        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            // Every bonded device whose name equals the footer gets its own connect thread. With
            // two bonded devices of the same name, two threads start and device holds the second.
            for (BluetoothDevice bl : pairedDevices) {
                if (bl.getName() != null && bl.getName().equals(printerInfo.getFooter())) {
                    device = bl;
                    connectToDevice(device);
                }
            }
        }
        // Reached only when no bonded device name matched, including when nothing is bonded.
        if (device == null) {
            success = false;
            callback.showError(context.getString(StringIds.error_connect));
        }
    }
}
