/*
 * Keeps one RFCOMM link to a Bluetooth device and tracks its phase in an integer state guarded by
 * this object's monitor. connect starts a ConnectThread that opens an outgoing socket. On success
 * connected() replaces all worker threads with a ConnectedThread that stores incoming data in
 * received. On failure the state falls back to LISTEN and start() runs again. start() also
 * launches an AcceptThread that waits for incoming links, stop() cancels every thread and sets
 * NONE, and write forwards bytes only while CONNECTED. Callers learn progress by polling getState
 * and getReceived; there are no callbacks.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import app.logging.ErrorLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import res.StringIds;

public class BluetoothService {

    /**
     * The link phases, stored in state: idle, waiting for incoming links, dialing out, and linked.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /**
     * The service UUID that the AcceptThread registers for listening.
     */
    public static final UUID SERIAL_UUID = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
    private final BluetoothAdapter adapter;
    private Context context;
    private BluetoothService.AcceptThread acceptThread;
    private BluetoothService.ConnectThread connectThread;
    private BluetoothService.ConnectedThread connectedThread;
    /**
     * Written by the reader thread and polled by callers; volatile makes each new chunk visible.
     * Each read replaces the value and nothing clears it.
     */
    private volatile String received = null;
    private ErrorLogger logger;

    /**
     * Starts at 0, which is STATE_NONE; setState and getState touch it under the monitor.
     */
    private int state = 0;

    public BluetoothService(Context context) {

        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.context = context;

        this.logger = new ErrorLogger (context);

    }


    /**
     * This only records LISTEN. The listener itself is restarted by the caller through start().
     */
    private void connectionFailed() {
        setState(STATE_LISTEN);
    }


    private void connectionLost() {
        setState(STATE_LISTEN);
    }

    private synchronized void setState(int state) {

        this.state = state;
    }


    /**
     * A pending outgoing attempt is cancelled only while CONNECTING, an active link is always
     * dropped, and the AcceptThread is kept. Because setState also needs this monitor, a fast
     * failing ConnectThread cannot set LISTEN until this method returns, so CONNECTING never
     * overwrites it.
     */
    public synchronized void connect(BluetoothDevice device) {


        if (this.state == STATE_CONNECTING) {

            if (connectThread != null) {
                connectThread.cancel();
                connectThread = null;
            }
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        connectThread = new BluetoothService.ConnectThread(device);
        connectThread.start();
        setState(STATE_CONNECTING);

    }


    /**
     * Reached from a successful ConnectThread or from the AcceptThread. It cancels all three
     * workers, including the listener, before the reader starts and the state becomes CONNECTED.
     */
    public synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {


        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }


        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }


        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }


        connectedThread = new BluetoothService.ConnectedThread(socket);
        connectedThread.start();
        setState(STATE_CONNECTED);
    }

    /**
     * Owns the linked socket until cancel closes it, and reads from it in a loop.
     */
    private class ConnectedThread extends Thread {

        private final BluetoothSocket socket;
        private final InputStream inStream;
        private final OutputStream outStream;

        public ConnectedThread(BluetoothSocket socket) {
            InputStream tmpIn = null;
            OutputStream tmpOut = null;


            this.socket = socket;


            // If fetching the streams fails, the error is logged and the streams stay null.
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {

                // Each log entry records the class's simple name, the name taken from an anonymous
                // class's enclosing constructor or method, and the localized error text.
                logger.log(ConnectedThread.this.getClass().getSimpleName(),
                        new Object()  {}.getClass().getEnclosingConstructor().getName(),
                        context.getString(StringIds.errorLabel) + context.getString(StringIds.errorSeparator) + e.getMessage());
            }

            inStream = tmpIn;
            outStream = tmpOut;
        }

        /**
         * Closing the socket makes the blocked read in run throw, which ends the thread.
         */
        public void cancel() {
            try {
                socket.close();
            } catch (IOException e) {

                logger.log(ConnectedThread.this.getClass().getSimpleName(),
                        new Object()  {}.getClass().getEnclosingMethod().getName(),
                        context.getString(StringIds.errorLabel) + context.getString(StringIds.errorSeparator) + e.getMessage());
            }
        }

        /**
         * Write errors are only logged, so the caller never learns that bytes were lost.
         */
        public void write(byte[] buffer) {
            try {
                outStream.write(buffer);
            } catch (IOException e) {

                logger.log(ConnectedThread.this.getClass().getSimpleName(),
                        new Object()  {}.getClass().getEnclosingMethod().getName(),
                        context.getString(StringIds.errorLabel) + context.getString(StringIds.errorSeparator) + e.getMessage());
            }
        }

        /**
         * Each read takes up to 1024 bytes and decodes them as UTF-8 on their own. A multibyte
         * character split across two reads decodes badly, and a 1500-byte reply that arrives as
         * two chunks leaves only the second in received.
         */
        public void run() {
            byte[] buffer = new byte[1024];


            while (true) {
                try {
                    int bytes = inStream.read(buffer);
                    // End of stream (-1) is turned into an IOException, so it is handled the same
                    // way as a lost link.
                    if (bytes < 0)
                        throw new IOException();

                    String r = new String(buffer, 0, bytes, "UTF-8");

                    received = r;


                } catch (IOException e) {

                    logger.log(ConnectedThread.this.getClass().getSimpleName(),
                            new Object()  {}.getClass().getEnclosingMethod().getName(),
                            context.getString(StringIds.errorLabel) + context.getString(StringIds.errorSeparator) + e.getMessage());

                    // A read failure ends this thread. It drops the state to LISTEN only while this
                    // thread is still the current link, so a cancelled thread leaves the state alone.
                    synchronized (BluetoothService.this) {
                        if (connectedThread == this) {
                            connectionLost();
                        }
                    }

                    break;
                }
            }
        }
    }

    /**
     * Returns null until the first read, and afterwards the most recent chunk.
     */
    public String getReceived(){

        return this.received;
    }

    private class ConnectThread extends Thread {

        private final BluetoothSocket socket;
        private final BluetoothDevice device;

        public ConnectThread(BluetoothDevice device) {
            this.device = device;
            BluetoothSocket tmp = null;

            Method m = null;

            try {
                // Looks up createRfcommSocket(int) by reflection and invokes it with channel 1, so
                // the socket targets a fixed channel instead of a service UUID.
                m = device.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
            } catch (NoSuchMethodException e) {

                logger.log(ConnectThread.this.getClass().getSimpleName(),
                        new Object()  {}.getClass().getEnclosingConstructor().getName(),
                        context.getString(StringIds.errorLabel) + context.getString(StringIds.errorSeparator) + e.getMessage());

            }

            try {
                tmp = (BluetoothSocket) m.invoke(device, new Object[] { Integer.valueOf(1) });
            } catch (IllegalAccessException e) {

                logger.log(ConnectThread.this.getClass().getSimpleName(),
                        new Object()  {}.getClass().getEnclosingConstructor().getName(),
                        context.getString(StringIds.errorLabel) + context.getString(StringIds.errorSeparator) + e.getMessage());

            } catch (InvocationTargetException e) {

                logger.log(ConnectThread.this.getClass().getSimpleName(),
                        new Object()  {}.getClass().getEnclosingConstructor().getName(),
                        context.getString(StringIds.errorLabel) + context.getString(StringIds.errorSeparator) + e.getMessage());

            }

            socket = tmp;
        }

        /**
         * Errors from closing are ignored; cancel only needs the socket shut.
         */
        public void cancel() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        public void run() {
            setName("ConnectThread");

            // Discovery is cancelled first because an ongoing scan slows down a connect.
            adapter.cancelDiscovery();

            try {
                socket.connect();
            } catch (IOException e) {

                logger.log(ConnectThread.this.getClass().getSimpleName(),
                        new Object()  {}.getClass().getEnclosingMethod().getName(),
                        context.getString(StringIds.errorLabel) + context.getString(StringIds.errorSeparator) + e.getMessage());

                // On failure the state goes back to LISTEN, the socket is closed, and the service
                // restarts listening through start().
                connectionFailed();


                e.printStackTrace();

                try {
                    socket.close();
                } catch (IOException e2) {

                    logger.log(ConnectThread.this.getClass().getSimpleName(),
                            new Object()  {}.getClass().getEnclosingMethod().getName(),
                            context.getString(StringIds.errorLabel) + context.getString(StringIds.errorSeparator) + e2.getMessage());
                }


                // start() clears connectThread, keeps or creates the listener, and sets LISTEN
                // again.
                BluetoothService.this.start();
                return;
            }


            synchronized (BluetoothService.this) {
                // The reference is cleared first, so connected() does not cancel, and so close,
                // the socket it is about to receive.
                connectThread = null;
            }


            connected(socket, device);
        }
    }

    /**
     * Waits for incoming links on a server socket, which stays null if registering the listener
     * failed.
     */
    private class AcceptThread extends Thread {

        private final BluetoothServerSocket serverSocket;

        public AcceptThread() {
            BluetoothServerSocket tmp = null;


            try {
                tmp = adapter.listenUsingRfcommWithServiceRecord("BluetoothChat", SERIAL_UUID);
            } catch (IOException e) {

                logger.log(AcceptThread.this.getClass().getSimpleName(),
                        new Object()  {}.getClass().getEnclosingConstructor().getName(),
                        context.getString(StringIds.errorLabel) + context.getString(StringIds.errorSeparator) + e.getMessage());

                e.printStackTrace();
            }

            serverSocket = tmp;
        }

        /**
         * Closing the server socket makes a blocked accept throw, which ends run. The
         * NullPointerException catch covers a listener that was never created.
         */
        public void cancel() {
            try {
                serverSocket.close();
            }catch (NullPointerException e) {

            }catch (IOException e) {

                logger.log(AcceptThread.this.getClass().getSimpleName(),
                        new Object()  {}.getClass().getEnclosingMethod().getName(),
                        context.getString(StringIds.errorLabel) + context.getString(StringIds.errorSeparator) + e.getMessage());
            }
        }

        public void run() {
            setName("AcceptThread");
            BluetoothSocket socket = null;

            // The loop runs until a link exists; any accept error ends it for good.
            while (state != STATE_CONNECTED) {
                try {
                    socket = serverSocket.accept();
                } catch (NullPointerException e) {

                    logger.log(AcceptThread.this.getClass().getSimpleName(),
                            new Object()  {}.getClass().getEnclosingMethod().getName(),
                            context.getString(StringIds.errorLabel) + context.getString(StringIds.errorSeparator) + e.getMessage());

                    e.printStackTrace();
                    return;
                }catch (IOException e) {

                    logger.log(AcceptThread.this.getClass().getSimpleName(),
                            new Object()  {}.getClass().getEnclosingMethod().getName(),
                            context.getString(StringIds.errorLabel) + context.getString(StringIds.errorSeparator) + e.getMessage());

                    e.printStackTrace();
                    break;
                }

                if (socket != null) {
                    synchronized (BluetoothService.this) {
                        // In LISTEN or CONNECTING the incoming socket becomes the link, and
                        // connected() then cancels this listener. In NONE or CONNECTED the
                        // incoming socket is closed at once.
                        switch (state) {
                            case BluetoothService.STATE_LISTEN:
                            case BluetoothService.STATE_CONNECTING:
                                connected(socket, socket.getRemoteDevice());
                                break;
                            case BluetoothService.STATE_NONE:
                            case BluetoothService.STATE_CONNECTED:

                                try {
                                    socket.close();
                                } catch (IOException e) {

                                    logger.log(AcceptThread.this.getClass().getSimpleName(),
                                            new Object()  {}.getClass().getEnclosingMethod().getName(),
                                            context.getString(StringIds.errorLabel) + context.getString(StringIds.errorSeparator) + e.getMessage());
                                }
                        }
                    }
                }
            }
        }
    }


    public synchronized int getState() {
        return state;
    }


    /**
     * Drops any outgoing attempt or active link. It creates a listener only when none exists, so
     * repeated calls keep a single AcceptThread.
     */
    public synchronized void start() {


        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }


        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }


        if (acceptThread == null) {
            acceptThread = new BluetoothService.AcceptThread();
            acceptThread.start();
        }

        setState(STATE_LISTEN);
    }


    /**
     * Cancels every worker, which closes their sockets, and returns the service to idle.
     */
    public synchronized void stop() {


        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }


        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }


        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }

        setState(STATE_NONE);
    }


    /**
     * The reference is taken under the lock, but the write runs outside it, so a slow write does
     * not block state changes. When not CONNECTED, the bytes are dropped silently.
     */
    public void write(byte[] out) {
        BluetoothService.ConnectedThread r;
        synchronized (this) {
            if (state != STATE_CONNECTED)
                return;
            r = connectedThread;
        }

        r.write(out);
    }
}
