/*
 * Writes a string payload to a connected Bluetooth socket and then reports completion through
 * PrintProgress.finishPrint. send stores the socket and settings, then writes on the caller's
 * thread. Without a charset the payload is written in one call; with one it is encoded and written
 * in chunks with an optional pause. A failed write shows an error and closes the socket; close
 * closes it on request.
 */
package app.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.content.Context;

import app.logging.ErrorLogger;
import app.printer.PrintProgress;
import res.StringIds;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class SocketWriterThread extends Thread {

    private BluetoothSocket socket = null;
    private String payload;
    private boolean useCharset = false;
    private String charset;
    /**
     * These defaults are replaced by the values passed to send.
     */
    private int chunkSize = 70;
    private int chunkDelay = 0;
    private PrintProgress callback;
    private ErrorLogger logger;

    private void writeData() throws IOException {
        OutputStream oStream = socket.getOutputStream();

        // Uses the platform default charset and one write for the whole payload.
        if (!useCharset) {
            oStream.write(payload.getBytes());
            oStream.flush();
        } else {
            byte[] data = null;
            try {
                data = payload.getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                logger.logError(SocketWriterThread.class.getSimpleName(), new Object() {
                }.getClass().getEnclosingMethod().getName(), e.getMessage());
                e.printStackTrace();
                // Rethrown as an IOException subtype, so send reports it as a write error.
                throw e;
            }
            // Send in chunks, optionally pausing between them
            for (int i = 0; i < data.length; i += chunkSize) {
                // The last chunk is the remainder: 1200 bytes at size 512 go as 512, 512, then 176
                // from offset 1024.
                oStream.write(data, i, (i + chunkSize >= data.length) ? data.length - i : chunkSize);
                oStream.flush();
                try {
                    // The pause is in milliseconds; a failed sleep is logged and writing
                    // continues.
                    if (chunkDelay > 0) {
                        Thread.sleep(chunkDelay);
                    }
                } catch (Exception e) {
                    logger.logError(SocketWriterThread.class.getSimpleName(), new Object() {
                    }.getClass().getEnclosingMethod().getName(), e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        // Runs only after every byte is written; an exception above skips it.
        callback.finishPrint();
    }

    /**
     * Returns false only when closing throws.
     */
    public boolean close() {
        try {
            socket.close();
        } catch (IOException e) {
            logger.logError(SocketWriterThread.class.getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Also creates the logger, so writeData and close depend on send having run first. Returns
     * false only when closing after a failed write also fails; a failed write with a clean close
     * still returns true.
     */
    public boolean send(BluetoothSocket socket, String data, boolean useCharset, String charset, int chunkSize, int chunkDelay, Context context, PrintProgress callback, String footer) {
        this.callback = callback;
        this.socket = socket;
        this.payload = data;
        this.useCharset = useCharset;
        this.charset = charset;
        this.chunkSize = chunkSize;
        this.chunkDelay = chunkDelay;
        this.logger = new ErrorLogger(context);

        try {
            writeData();
        } catch (IOException e) {
            callback.showError(context.getString(StringIds.error_write) + "\r\n\r\n" + context.getString(StringIds.label_printer) + footer);
            try {
                socket.close();
            } catch (IOException e1) {
                logger.logError(SocketWriterThread.class.getSimpleName(), new Object() {
                }.getClass().getEnclosingMethod().getName(), e1.getMessage());
                return false;
            }
        }
        return true;
    }
}
