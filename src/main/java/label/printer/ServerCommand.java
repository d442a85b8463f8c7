package label.printer;

/**
 * The header that goes in front of a print job sent to the PC print server: the command line and
 * the name of the printer that the server prints on, in the server's "!¡!¡!" line protocol.
 */
public class ServerCommand {

    private final String command;
    private String printerName = "";

    public ServerCommand(String command) {
        this.command = command;
    }

    public ServerCommand setPrinterName(String name) {
        printerName = name;
        return this;
    }

    public String build() {
        return "!¡!¡!" + command + "\r\n!¡!¡!PRINTER_NAME" + printerName + "\r\n";
    }
}
