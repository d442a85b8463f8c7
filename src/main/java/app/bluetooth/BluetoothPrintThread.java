/*
 * Sends a text payload on a background thread to each bonded Bluetooth device whose name equals
 * the printer settings' footer. connectBondedPrinter finds the default adapter and the matching
 * devices, then calls sendToDevice for each one. sendToDevice takes one of two paths. It either
 * writes the payload straight over an RFCOMM socket, or it hands the transfer to a
 * BluetoothService and, for Zebra models, waits for a reply. The service path runs when reconnect
 * is requested with ConfigS2 enabled, or on API level 14 and below. A non-empty reply rewrites the
 * shared PrinterSettings object that getPrinter returns.
 */
package app.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.widget.TextView;
import android.widget.Toast;

import app.store.AppConfigDatabase;

import app.printer2.PrinterFlagReader;

import app.printer2.PrinterSettings;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

import res.StringIds;

public class BluetoothPrintThread extends Thread {
    private BluetoothDevice device = null;
    private BluetoothService service;
    private PrinterSettings printer;
    private BluetoothAdapter adapter;
    private Context context;
    /**
     * Set to false when creating, connecting or writing the direct socket fails.
     */
    private boolean connected;
    private String data;
    /**
     * Holds the reply polled from the service path; null or empty means no reply arrived.
     */
    private String response = "";
    private String status;
    private String lineEnd = "\r\n";
    /**
     * Together with the ConfigS2 setting, this picks the BluetoothService path instead of the
     * direct socket write.
     */
    private boolean reconnect = false;


    /**
     * Only stores its inputs and builds the BluetoothService; nothing connects until
     * connectBondedPrinter runs.
     */
    public BluetoothPrintThread(Context context, PrinterSettings printer, String data,boolean reconnect,final Activity activity) {

        this.context = context;
        this.printer = printer;
        this.data = data;
        this.reconnect = reconnect;
        service = new BluetoothService(context);

        // The handler runs on the main looper, so it may build UI. It expects msg.obj to be a
        // String and shows it as a Toast when no activity is given, otherwise in a one-button
        // dialog.
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                if(activity==null){
                    Toast.makeText(context, (String) msg.obj,Toast.LENGTH_LONG).show();
                }else{

                    AlertDialog.Builder ad = new AlertDialog.Builder(activity);
                    ad.setTitle(context.getResources().getString(StringIds.dialogTitle));
                    TextView message = new TextView(activity);
                    message.setText((String) msg.obj);
                    ad.setView(message);
                    ad.setPositiveButton(StringIds.buttonOk, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    ad.show();
                }

            }
        };


    }


    /**
     * All work happens on a new thread, so the blocking connect and the polling loops never hold
     * up the caller. It relies on adapter having been set by connectBondedPrinter first.
     */
    private void sendToDevice(final BluetoothDevice device) {

        Thread proctd = new Thread() {

            public void run() {

                if (!adapter.isEnabled()) {
                    adapter.enable();
                }

                int version = android.os.Build.VERSION.SDK_INT;

                boolean legacy = false;

                // API level 14 and below forces the BluetoothService path and SERIAL_UUID,
                // whatever reconnect and ConfigS2 say.
                if (version <= 14) {
                    legacy = true;
                }

                AppConfigDatabase configdb = new AppConfigDatabase(context);

                // ConfigS2 counts as on only when its stored text equals the configEnabled string
                // exactly.
                boolean configS2 = configdb.getConfig("ConfigS2").equals(context.getResources().getString(StringIds.configEnabled));

                UUID uuid;

                if ((!reconnect || !configS2) && !legacy) {  // Use the device's own service UUID unless sending through BluetoothService

                    try {
                        // A null UUID array or an empty one falls back to SERIAL_UUID through the
                        // two catches. Example: reconnect=true, ConfigS2 off, API 21 takes this
                        // branch and the direct write.
                        uuid = device.getUuids()[0].getUuid();
                    } catch (NullPointerException e) {
                        uuid = BluetoothService.SERIAL_UUID;
                    } catch (ArrayIndexOutOfBoundsException e) {
                        uuid = BluetoothService.SERIAL_UUID;
                    }
                } else {

                    uuid = BluetoothService.SERIAL_UUID;
                }

                BluetoothSocket s = null;

                try {
                    // If the socket cannot be created, the method returns, so neither the direct
                    // write nor the service path runs.
                    s = device.createRfcommSocketToServiceRecord(uuid);
                } catch (IOException e) {
                    connected = false;
                    return;
                }


                if (s != null) {

                    try {
                        // On the service path this socket is still connected and then closed
                        // without anything being written.
                        s.connect();
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            System.out.println("Erro en thread sleep" + e.toString());
                            e.printStackTrace();
                        }
                        if ((!reconnect || !configS2) && !legacy) {
                            // String.getBytes() encodes with the platform default charset.
                            s.getOutputStream().write(data.getBytes());
                            s.getOutputStream().flush();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        System.out.println("Erro en socket connect:" + e.toString());
                        connected = false;
                    } finally {
                        try {
                            // The finally block closes the socket after success, after a failed
                            // connect and after a failed write alike.
                            s.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }


                // This is the exact negation of the earlier condition, so at most one of the
                // direct write and the service path runs.
                if ((reconnect && configS2) || (legacy)) {

                    adapter.cancelDiscovery();

                    status = "OFFLINE";

                    service.start();

                    // start() sets STATE_LISTEN before it returns, so this loop normally exits at
                    // once.
                    while (service.getState() != BluetoothService.STATE_LISTEN) {

                    }

                    // connect starts the ConnectThread and marks the state CONNECTING before it
                    // returns, so the next loop always sees the attempt.
                    service.connect(device);

                    // Spins while ConnectThread tries: connected() sets STATE_CONNECTED, and a failed
                    // connect goes back to STATE_LISTEN.
                    while (service.getState() == BluetoothService.STATE_CONNECTING) {
                        SystemClock.sleep(10);
                    }

                    if(printer.getModel().equals("Zebra")) {
                        // Zebra models get an extra query line ending in CRLF, which makes the
                        // printer send a reply for the loop below.
                        data += "~HI" + lineEnd;
                    }

                    // If the connect failed, the state is LISTEN and write returns without
                    // sending, so the payload is dropped.
                    service.write(data.getBytes());

                    // Wait until the printer has answered or the link is gone; only Zebra models are
                    // asked for a reply
                    if(printer.getModel().equals("Zebra")) {
                        while (service.getState() == BluetoothService.STATE_CONNECTED) {
                            // getReceived returns the latest chunk read by the service, which
                            // stays non-null once anything has arrived.
                            response = service.getReceived();

                            if(response!=null && !response.equals("")){
                                break;
                            }
                            SystemClock.sleep(10);
                        }
                    }

                    // stop cancels every service thread and sets STATE_NONE, whether or not a
                    // reply came.
                    service.stop();

                    // The parser is built from the current address, before that address is
                    // replaced below.
                    PrinterFlagReader parser = new PrinterFlagReader(printer.getAddress());

                    if (response != null && !response.equals("")) {

                           printer.setModel("Zebra");
                           // For example, a non-empty reply sets the model to Zebra and the
                           // address to whatever the parser derives from it. A null or empty reply
                           // leaves both unchanged.
                           printer.setAddress(parser.parse(response));

                    }

                }
            }
        };

        proctd.start();
    }

    /**
     * Returns the same settings object that the background thread may still change, so values read
     * before it finishes can be the old ones.
     */
    public  PrinterSettings getPrinter(){

        return printer;
    }

    /**
     * Assigns adapter, which sendToDevice needs, and returns quietly when the device has no
     * Bluetooth. Each matching bonded device starts its own send thread, and the device field
     * keeps the last match.
     */
    public void connectBondedPrinter() {


        adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter == null) {
            return;
        }

        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();

        if (pairedDevices.size() > 0) {

            for (BluetoothDevice device : pairedDevices) {
                // Names are compared exactly and case-sensitively; devices with no name are
                // skipped.
                if (device.getName() != null && device.getName().equals(printer.getFooter())) {
                    this.device = device;
                    sendToDevice(device);
                }
            }
        }

    }
}
