package stubs.pcserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the PC print/sync server ("Wincentral") that app.printer.ServerSyncTask talks to:
 * a small TCP server on 127.0.0.1 speaking the same "!¡!¡!" line protocol. It keeps the labels and
 * lists exported to it and the print jobs sent to it, answers name lists, reads and deletes, and
 * serves the products, customers, providers and custom tables put into it. Every answer starts with I_AM_ONLINE and ends with
 * DATA_END. Run alone with: java stubs.pcserver.PcServer PORT
 */
public class PcServer implements AutoCloseable {

    private static final String MARK = "!¡!¡!";

    /** name to content, lines joined with "\r\n" */
    public final Map<String, String> labels = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, String> lists = Collections.synchronizedMap(new LinkedHashMap<>());
    /** "PRODUCTS", "CUSTOMERS" or "PROVIDERS" to rows of fields (sent after a leading tag field) */
    public final Map<String, List<String[]>> tables = Collections.synchronizedMap(new LinkedHashMap<>());
    /** each print job received: the printer name, then the commands, lines joined with "\r\n" */
    public final List<String[]> printJobs = Collections.synchronizedList(new ArrayList<>());
    /** custom table name to its column names followed by its rows */
    public final Map<String, List<String[]>> customs = Collections.synchronizedMap(new LinkedHashMap<>());

    private final ServerSocket server;

    /** port 0 picks a free port; see getPort */
    public PcServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "pc-server");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                answer(socket);
            } catch (IOException e) {
                // closed or a broken client: wait for the next one
            }
        }
    }

    /** The request has no end marker, so it ends when the client stops sending for a moment. */
    private void answer(Socket socket) throws IOException {
        socket.setSoTimeout(300);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        List<String> request = new ArrayList<>();
        try {
            for (String line; (line = in.readLine()) != null; ) {
                request.add(line);
            }
        } catch (SocketTimeoutException e) {
            // the request is complete
        }
        Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        out.write(MARK + "I_AM_ONLINE\r\n");
        // A print job is the PRINT line, the PRINTER_NAME line, then the printer's commands.
        if (request.size() > 1 && request.get(0).equals(MARK + "PRINT") && request.get(1).startsWith(MARK + "PRINTER_NAME")) {
            printJobs.add(new String[]{request.get(1).substring((MARK + "PRINTER_NAME").length()),
                    String.join("\r\n", request.subList(2, request.size()))});
            request.clear();
        }
        String command = request.size() > 3 ? request.get(3).substring(MARK.length()) : "";
        String name = request.size() > 4 && request.get(4).startsWith(MARK) ? request.get(4).replaceFirst(".*_NAME", "") : null;
        Map<String, String> store = command.contains("LIST") ? lists : labels;
        if (command.startsWith("EXPORT_TYPE")) {
            List<String> data = new ArrayList<>(request.subList(5, request.size()));
            while (!data.isEmpty() && data.get(data.size() - 1).isEmpty()) {
                data.remove(data.size() - 1);
            }
            (command.equals("EXPORT_TYPELIST") ? lists : labels).put(name, String.join("\r\n", data));
            out.write(MARK + "EXPORT_SUCCEED\r\n");
        } else if (command.endsWith("_IMPORTNAMES")) {
            out.write(String.join("|", store.keySet()) + "\r\n");
        } else if (command.endsWith("_READ")) {
            if (store.containsKey(name)) {
                out.write(store.get(name) + "\r\n");
            }
        } else if (command.endsWith("_DELT")) {
            if (store.remove(name) != null) {
                out.write(MARK + "DELETE_SUCCEED\r\n");
            }
        } else if (command.equals("LISTS_IMPORT")) {
            for (Map.Entry<String, String> list : lists.entrySet()) {
                out.write(MARK + "LIST_NAME" + list.getKey() + "\r\n" + list.getValue() + "\r\n" + MARK + "LIST_ENDT\r\n");
            }
        } else if (command.equals("DATABASE_CUSTOMS")) {
            for (Map.Entry<String, List<String[]>> table : customs.entrySet()) {
                out.write(MARK + "DATABASE_CUSTOMS_NAME" + table.getKey() + "\r\n");
                out.write(MARK + "DATABASE_CUSTOMS_COLS|" + String.join("|", table.getValue().get(0)) + "\r\n");
                for (String[] row : table.getValue().subList(1, table.getValue().size())) {
                    out.write("ROW|" + String.join("|", row) + "\r\n");
                }
                out.write(MARK + "DATABASE_CUSTOMS_END_" + table.getKey() + "\r\n");
            }
        } else if (command.startsWith("DATABASE_")) {
            String table = command.substring("DATABASE_".length());
            for (String[] row : tables.getOrDefault(table, new ArrayList<>())) {
                out.write(table + "|" + String.join("|", row) + "\r\n");
            }
        }
        out.write(MARK + "DATA_END\r\n");
        out.flush();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        PcServer server = new PcServer(Integer.parseInt(args[0]));
        System.out.println("PC server stand-in on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
