package stubs.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a network label printer (raw TCP, as on port 9100). It listens on 127.0.0.1 on the
 * port it is given (0 picks a free one), keeps every byte it receives, and answers the Zebra host
 * status query ~HS as a Zebra printer does: three STX...ETX CR LF strings, with the paper-out and
 * pause flags in the first, the head-up and ribbon-out flags in the second, then it closes the
 * connection. Any other job is read until the sender closes.
 */
public class LabelPrinterServer implements AutoCloseable {

    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile boolean paperOut;
    private volatile boolean paused;
    private volatile boolean headUp;
    private volatile boolean ribbonOut;

    public LabelPrinterServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "label-printer-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Sets the flags that the next ~HS answer reports. */
    public void setStatus(boolean paperOut, boolean paused, boolean headUp, boolean ribbonOut) {
        this.paperOut = paperOut;
        this.paused = paused;
        this.headUp = headUp;
        this.ribbonOut = ribbonOut;
    }

    /** Everything received so far, over all connections. */
    public synchronized byte[] getReceived() {
        return received.toByteArray();
    }

    public String getReceivedText() {
        return new String(getReceived(), StandardCharsets.ISO_8859_1);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                serve(socket);
            } catch (IOException e) {
                // closed, or the client went away
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream job = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            synchronized (this) {
                received.write(buffer, 0, n);
            }
            job.write(buffer, 0, n);
            if (job.toString("ISO-8859-1").contains("~HS")) {
                OutputStream out = socket.getOutputStream();
                out.write(hostStatus().getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                return;
            }
        }
    }

    private String hostStatus() {
        String stx = "\u0002", end = "\u0003\r\n";
        String first = "030," + flag(paperOut) + "," + flag(paused) + ",1245,000,0,0,0,000,0,0,0";
        String second = "001,0," + flag(headUp) + "," + flag(ribbonOut) + ",0,2,4,0,00000000,1,000";
        String third = "1234,0";
        return stx + first + end + stx + second + end + stx + third + end;
    }

    private static String flag(boolean on) {
        return on ? "1" : "0";
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
