/*
 * Sends one command over TCP in the background and can collect the reply. The command is written
 * as raw bytes in a charset or as a line through a PrintWriter. Only the line path reads a
 * response, and only when waitForResponse is set; that flag also adds a reachability probe. On
 * success finishPrint is called and the response returned. On failure showError gets the local and
 * remote addresses, and the send-failed text is returned; both callbacks run on the background
 * thread.
 */
package net.galtator;

import android.content.Context;
import android.os.AsyncTask;

import app.logging.ErrorLogger;
import app.printer.PrintProgress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import res.StringIds;

public class SocketSender extends AsyncTask<String, String, String> {

    private String host;
    private int port;
    private String command = "";
    private boolean sendBytes = false;
    /**
     * Replaced by the constructor's codepage argument and used only on the bytes path.
     */
    private String charsetName = "Windows-1252";
    /**
     * Set from the constructor's log argument; it enables the probe and, on the line path, reading
     * the reply.
     */
    private boolean waitForResponse = false;
    private Context context;
    private PrintProgress callback;
    private String response = "";
    private ErrorLogger alertHelper;
    private boolean aborted = false;

    public SocketSender(String repairServerIp, int port, String command, boolean sendBytes, String codepage, boolean log, Context context, PrintProgress callback) {
        this.host = repairServerIp;
        this.port = port;
        this.command = command;
        this.sendBytes = sendBytes;
        this.charsetName = codepage;
        this.waitForResponse = log;
        this.context = context;
        this.callback = callback;
        this.alertHelper = new ErrorLogger(context);
    }

    @Override
    protected String doInBackground(String... params) {
        Socket socket = null;
        try {
            // check if reachable
            if (waitForResponse) {
                InetAddress address = InetAddress.getByName(host);
                // A 10 s probe: an unreachable host returns the failure text without any connect
                // attempt.
                if (!address.isReachable(10000)) {
                    callback.showError(context.getString(StringIds.connectionFailed) + "\r\n\r\n" + context.getString(StringIds.localAddressLabel) + new LicenseChecker().getLocalAddress(true) + "\r\n\r\n" + context.getString(StringIds.remoteAddressLabel) + host);
                    return context.getString(StringIds.sendFailed);
                }
            }

            socket = new Socket(host, port);
            // Reads block for at most 500 ms; a timeout while reading the response ends the
            // response.
            socket.setSoTimeout(500);

            // On the bytes path nothing is read back, even when waitForResponse is set.
            if (sendBytes) {
                // write bytes
                socket.getOutputStream().write(command.getBytes(charsetName));
            } else {
                // write line
                OutputStreamWriter downOs = new OutputStreamWriter(socket.getOutputStream());
                // Autoflush is on, so println sends the command before the read loop waits for a
                // reply.
                PrintWriter writer = new PrintWriter(downOs, true);
                writer.println(command);
                if (waitForResponse) {
                    response = "";
                    // The reader and the writer above use the platform default charset;
                    // charsetName affects only the bytes path.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    String buffer = null;
                    // Reads until the server closes its side or stops sending; line breaks are
                    // dropped when lines are joined.
                    try {
                        while((buffer = reader.readLine()) != null && !aborted){
                            // Replies 'OK' then 'DONE' give the response 'OKDONE'.
                            response += buffer;
                        }
                    } catch (SocketTimeoutException e) {
                        // no more data within the read timeout; keep what was collected
                    }
                }
                // Closing the writer closes the socket's output stream and with it the socket, so
                // the later close calls have no effect.
                writer.close();
            }

            socket.close();
        } catch (UnknownHostException e) {
            // Must stay above the IOException handler, since UnknownHostException is its subclass
            // and the compiler rejects the reverse order.
            callback.showError(context.getString(StringIds.connectionFailed) + "\r\n\r\n" + context.getString(StringIds.localAddressLabel) + new LicenseChecker().getLocalAddress(true) + "\r\n\r\n" + context.getString(StringIds.remoteAddressLabel) + host);
            alertHelper.logError(context.getString(StringIds.senderTag), context.getString(StringIds.unknownHostError), e.getMessage());
            e.printStackTrace();
            return context.getString(StringIds.sendFailed);
        } catch (IOException e) {
            // Covers failed connects, write errors, read errors other than the handled timeout,
            // and an unsupported charsetName.
            callback.showError(context.getString(StringIds.connectionFailed) + "\r\n\r\n" + context.getString(StringIds.localAddressLabel) + new LicenseChecker().getLocalAddress(true) + "\r\n\r\n" + context.getString(StringIds.remoteAddressLabel) + host);
            alertHelper.logError(context.getString(StringIds.senderTag), context.getString(StringIds.ioError), e.getMessage());
            e.printStackTrace();
            return context.getString(StringIds.sendFailed);
        } finally {
            // Runs before each return; socket is still null if the probe or the connect failed.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    // A close failure is reported, but finishPrint is still called afterwards.
                    callback.showError(context.getString(StringIds.connectionFailed) + context.getString(StringIds.closeFailed) + host);
                    alertHelper.logError(context.getString(StringIds.senderTag), context.getString(StringIds.closeError), e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        // indicate successful print to user
        callback.finishPrint();

        // return response
        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }
}
