/*
 * Runs one blocking exchange over a plain TCP socket on an Android background thread. The exchange
 * pulls products, customers, providers, custom tables, lists or labels from the server into local
 * stores, or sends and deletes a named list or label. The constructor reads the server address and
 * device id from AppConfigDatabase and builds the whole request text up front. doInBackground
 * sends that text, reads the reply line by line until the DATA_END marker, and routes each line by
 * the mode flags that buildRequest set. It returns a result string that is "SUCCEED", "ERROR", or
 * the text received in the read modes.
 */
package app.printer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import app.store.AppConfigDatabase;
import app.store.CustomDatabaseHelper;
import app.store.CustomerDatabaseHelper;
import app.store.ProductDbHelper;
import app.store.ProviderDbHelper;
import app.store.TableDatabase;

import app.label.LabelManager;

import app.logging.ErrorLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;

public class ServerSyncTask extends AsyncTask<String, String, String> {

    /**
     * Connection settings, the prebuilt request, the list and custom-table names being assembled,
     * and the list text built up while the reply is read. The reading loop mutates these, so one
     * instance serves a single run.
     */
    String wincentralIp = "", wincentralPort = "", request = "", deviceId = "", data = "", name = "", listName = "", listContent = "", customsName ="";
    /**
     * The default is "ERROR" and is kept unless a success marker arrives. buildRequest resets it
     * to "" for the read and delete actions so that reply text can be appended to it.
     */
    String result = "ERROR", action;
    private ProviderDbHelper providerSync;
    private ProductDbHelper productSync;
    private CustomerDatabaseHelper customerSync;
    private CustomDatabaseHelper customsSync;
    private TableDatabase customsRows;
    private Context context;
    private ErrorLogger logger;
    /**
     * At most one mode flag is set per action, except export and delete, which set none. online
     * stays false until the server sends its I_AM_ONLINE marker, and data lines are ignored before
     * that.
     */
    private boolean productsMode = false, customersMode = false, providersMode = false, customsMode = false, online = false, listsMode = false, getListMode = false, getLabelMode = false, getLabelsListMode = false, getListsListMode = false;
    private String encoding = "UTF-8";
    /**
     * Column names of the custom table currently being filled, without the leading marker field.
     * It is empty outside a COLS…END_ block, so data rows arriving there are not inserted.
     */
    private ArrayList<String> customsColumnList = new ArrayList<>();
    String customsColumns;

    /**
     * All configuration is read and the request text built here, at construction. Later changes to
     * the stored settings do not affect an instance that already exists.
     */
    public ServerSyncTask(Context context, String action, String name, String data) {
        super();
        this.context = context;
        this.action = action;
        this.data = data;
        this.name = name;
        this.logger = new ErrorLogger(context);
        AppConfigDatabase db = new AppConfigDatabase(context);
        this.wincentralIp = db.getConfig("WincentralIP");
        this.wincentralPort = db.getConfig("WincentralPort");
        this.deviceId = db.getConfig("DeviceID");
        this.request = buildRequest();
    }

    /**
     * Works in two passes over action. The first pass creates the needed store helper, sets the
     * receive mode and resets result. The second pass writes the header lines: a start marker, the
     * device id, the device IP, a type or command marker, and for named actions a name line.
     * Exports also append the payload in data.
     */
    private String buildRequest() {
        String exportStart = "!¡!¡!EXPORT_START\r\n", dbImportStart = "!¡!¡!DB_IMPORT_START\r\n", request = "";
        try {
            if(this.action.equals("PRODUCTS")) {
                this.productSync = new ProductDbHelper(this.context);
                this.productsMode = true;
            }else if(this.action.equals("CUSTOMERS")) {
                this.customerSync = new CustomerDatabaseHelper(this.context);
                this.customersMode = true;
            }else if(this.action.equals("PROVIDERS")) {
                this.providerSync = new ProviderDbHelper(this.context);
                this.providersMode = true;
            }else if(this.action.equals("CUSTOMS")) {
                this.customsSync = new CustomDatabaseHelper(this.context);
                this.customsMode = true;
            }else if(this.action.equals("LISTS")) {
                this.listsMode = true;
            }else if(this.action.equals("EXPORT_LIST")){
                // exports need no receive mode
            }else if(this.action.equals("EXPORT_LABEL")){
                // exports need no receive mode
            }else if(this.action.equals("GET_LISTS_LIST")){
                this.getListsListMode = true;
                // The read actions collect reply text into result, so it must start empty rather
                // than "ERROR".
                result = "";
            }else if(this.action.equals("GET_LABELS_LIST")){
                this.getLabelsListMode=true;
                result = "";
            }else if(this.action.equals("GET_LIST")){
                this.getListMode = true;
                result = "";
            }else if(this.action.equals("GET_LABEL")){
                getLabelMode = true;
                result = "";
            }else if(this.action.equals("DELETE_LIST")){
                // Delete actions return "" unless a DELETE_SUCCEED line arrives.
                result = "";
            }else if(this.action.equals("DELETE_LABEL")){
                result = "";
            }else{
                // An unrecognised action sets no mode and yields an empty request. doInBackground
                // then sends nothing and simply reads whatever the server returns.
                return "";
            }

            if(this.action.equals("EXPORT_LIST")){
                request = exportStart + "!¡!¡!DEVICE_ID" + deviceId + "\r\n";
                request += "!¡!¡!DEVICE_IP" + localIpAddress() + "\r\n";
                request += "!¡!¡!EXPORT_TYPELIST\r\n";
                request += "!¡!¡!EXPORT_NAME" + name + "\r\n";
                request += data + "\r\n";
            }else if(this.action.equals("EXPORT_LABEL")){
                request = exportStart + "!¡!¡!DEVICE_ID" + deviceId + "\r\n";
                request += "!¡!¡!DEVICE_IP" + localIpAddress() + "\r\n";
                request += "!¡!¡!EXPORT_TYPELABEL\r\n";
                request += "!¡!¡!EXPORT_NAME" + name + "\r\n";
                request += data + "\r\n";
            }else if(this.action.equals("GET_LISTS_LIST")){
                    request = dbImportStart + "!¡!¡!DEVICE_ID" + deviceId + "\r\n";
                    request += "!¡!¡!DEVICE_IP" + localIpAddress() + "\r\n";
                    // The trailing blank line ends the header for actions that carry no name or
                    // payload.
                    request += "!¡!¡!LISTS_IMPORTNAMES\r\n\r\n";
            }else if(this.action.equals("GET_LABELS_LIST")){
                request = dbImportStart + "!¡!¡!DEVICE_ID" + deviceId + "\r\n";
                request += "!¡!¡!DEVICE_IP" + localIpAddress() + "\r\n";
                request += "!¡!¡!LABELS_IMPORTNAMES\r\n\r\n";
            }else if(this.action.equals("LISTS")) {
                request = dbImportStart + "!¡!¡!DEVICE_ID" + deviceId + "\r\n";
                request += "!¡!¡!DEVICE_IP" + localIpAddress() + "\r\n";
                request += "!¡!¡!LISTS_IMPORT\r\n\r\n";
            }else if(this.action.equals("PROVIDERS")){
                request = dbImportStart + "!¡!¡!DEVICE_ID" + deviceId + "\r\n";
                request += "!¡!¡!DEVICE_IP" + localIpAddress() + "\r\n";
                request += "!¡!¡!DATABASE_PROVIDERS\r\n\r\n";
            }else if(this.action.equals("CUSTOMERS")){
                request = dbImportStart + "!¡!¡!DEVICE_ID" + deviceId + "\r\n";
                request += "!¡!¡!DEVICE_IP" + localIpAddress() + "\r\n";
                request += "!¡!¡!DATABASE_CUSTOMERS\r\n\r\n";
            }else if(this.action.equals("PRODUCTS")){
                request = dbImportStart + "!¡!¡!DEVICE_ID" + deviceId + "\r\n";
                request += "!¡!¡!DEVICE_IP" + localIpAddress() + "\r\n";
                request += "!¡!¡!DATABASE_PRODUCTS\r\n\r\n";
            }else if(this.action.equals("CUSTOMS")){
                request = dbImportStart + "!¡!¡!DEVICE_ID" + deviceId + "\r\n";
                request += "!¡!¡!DEVICE_IP" + localIpAddress() + "\r\n";
                request += "!¡!¡!DATABASE_CUSTOMS\r\n\r\n";
            }else if(this.action.equals("GET_LIST")){
                request = dbImportStart + "!¡!¡!DEVICE_ID" + deviceId + "\r\n";
                request += "!¡!¡!DEVICE_IP" + localIpAddress() + "\r\n";
                request += "!¡!¡!LIST_READ\r\n";
                request += "!¡!¡!LIST_NAME" + name + "\r\n";
            }else if(this.action.equals("GET_LABEL")){
                request = dbImportStart + "!¡!¡!DEVICE_ID" + deviceId + "\r\n";
                request += "!¡!¡!DEVICE_IP" + localIpAddress() + "\r\n";
                request += "!¡!¡!LABEL_READ\r\n";
                request += "!¡!¡!LABEL_NAME" + name + "\r\n";
            }else if(this.action.equals("DELETE_LIST")){
                request = dbImportStart + "!¡!¡!DEVICE_ID" + deviceId + "\r\n";
                request += "!¡!¡!DEVICE_IP" + localIpAddress() + "\r\n";
                request += "!¡!¡!LIST_DELT\r\n";
                request += "!¡!¡!LIST_NAME" + name + "\r\n";
            }else if(this.action.equals("DELETE_LABEL")){
                request = dbImportStart + "!¡!¡!DEVICE_ID" + deviceId + "\r\n";
                request += "!¡!¡!DEVICE_IP" + localIpAddress() + "\r\n";
                request += "!¡!¡!LABEL_DELT\r\n";
                request += "!¡!¡!LABEL_NAME" + name + "\r\n";
            }
        }catch(Exception e) {
            logger.logError(this.getClass().getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }

        return request;
    }

    @SuppressLint("DefaultLocale")
    private String localIpAddress() {
        WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();

        @SuppressLint("DefaultLocale") String ip = String.format(
                "%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
        return ip;
    }


    @Override
    protected String doInBackground(String... params) {
        Socket socket = null;
        try{
            // A non-numeric stored port throws NumberFormatException here, which the generic catch
            // handles.
            socket = new Socket(wincentralIp, Integer.parseInt(wincentralPort));
            // A read that waits more than 5 seconds throws a SocketTimeoutException, which is an
            // IOException. For GET_LIST and GET_LABEL this turns the result into "ERROR".
            socket.setSoTimeout(5000);
            socket.getOutputStream().write(this.request.getBytes(encoding));
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), encoding));
            boolean endFile = false;
            // Ends on the DATA_END marker or when readLine returns null because the server closed
            // the stream.
            while(!endFile){
                String line = in.readLine();
                System.out.println("LINEA: " + line);
                if(line != null){
                    if (line.equals("!¡!¡!DATA_END")){
                        endFile = true;
                        // The read modes keep their collected text instead of being overwritten
                        // with "SUCCEED".
                        if(!this.getLabelsListMode && !this.getListsListMode && !this.getLabelMode && !this.getListMode)
                            this.result = "SUCCEED";
                        break;
                    } else if(line.equals("!¡!¡!I_AM_ONLINE")){
                        this.online = true;
                        if(this.productsMode) {
                            this.productSync.dropProductsTable();
                            this.productSync.createProductsTable();
                        }
                        if(this.customersMode) {
                            this.customerSync.dropCustomersTable();
                            this.customerSync.createCustomersTable();
                        }
                        if(this.providersMode) {
                            this.providerSync.dropProvidersTable();
                            this.providerSync.createProvidersTable();
                        }
                        if(this.customsMode) {
                            this.customsSync.dropTable();
                            this.customsSync.createTable();
                        }
                    }else if(line.equals("!¡!¡!EXPORT_SUCCEED")){
                        this.result = "SUCCEED";
                    }else if(line.equals("!¡!¡!DELETE_SUCCEED")){
                        this.result = "SUCCEED";
                    }else{
                        // Lines are matched against every active mode flag in turn. Since one mode
                        // at most is set, each line reaches one handler.
                        if(this.online){
                            if(this.listsMode) {
                                    if(line.length() > 13) {
                                        // The check above guarantees at least 14 characters, which
                                        // is the length of both list markers. A LIST_NAME line
                                        // starts a new list. For example, "!¡!¡!LIST_NAMEShelf"
                                        // gives listName "Shelf". LIST_ENDT saves the accumulated
                                        // text under that name.
                                        if(line.substring(0, 14).equals("!¡!¡!LIST_NAME")) {
                                            this.listContent = "";
                                            this.listName = line.substring(line.length() - (line.length() - 14), line.length());
                                        }else if(line.substring(0, 14).equals("!¡!¡!LIST_ENDT")) {
                                            new LabelManager(this.context, "LIST", this.listName, this.listContent, null).saveContent(null, false);
                                        }else if(!line.equals("")){
                                            this.listContent += line + "\r\n";
                                        }
                                    }else{
                                        if(!line.equals(""))
                                            this.listContent += line + "\r\n";
                                    }
                            }
                            if (this.getListsListMode || this.getLabelsListMode) {
                                // The names are concatenated with no separator between lines.
                                this.result += line;
                            }
                            if (this.productsMode) {
                                // Field 0 is skipped. An 8-field line such as "x|a|b|c|d|e|f|g"
                                // inserts fields a through g. Shorter lines are dropped silently.
                                String[] row = line.split("\\|");
                                if (row.length > 7)
                                    this.productSync.insertProduct(row[1], row[2], row[3], row[4], row[5], row[6], row[7]);
                            }
                            if (this.customersMode) {
                                // Customers and providers need 9 fields, and fields 1 to 8 are
                                // passed.
                                String[] row = line.split("\\|");
                                if (row.length > 8)
                                    this.customerSync.addCustomer(row[1], row[2], row[3], row[4], row[5], row[6], row[7], row[8]);
                            }
                            if (this.providersMode) {
                                String[] row = line.split("\\|");
                                if (row.length > 8)
                                    this.providerSync.insertProvider(row[1], row[2], row[3], row[4], row[5], row[6], row[7], row[8]);
                            }
                            // Non-empty lines are kept with CRLF endings, so the text can be
                            // rebuilt line by line.
                            if(this.getLabelMode){
                                if (!line.equals(""))
                                    this.result += line + "\r\n";
                            }
                            if(this.getListMode){
                                if (!line.equals(""))
                                    this.result += line + "\r\n";
                            }
                            if(this.customsMode){
                                // 26 is the length of each DATABASE_CUSTOMS marker prefix. A block
                                // is expected as a NAME line, then COLS, then data rows, then
                                // END_. COLS uses customsName, so the NAME line must come first.
                                if(line.length() > 26) {
                                    if(line.substring(0, 26).equals("!¡!¡!DATABASE_CUSTOMS_COLS")) {
                                        this.customsColumns = line;
                                        // The whole COLS line is registered as the table
                                        // definition under the current custom name.
                                        this.customsSync.addDatabase(this.customsName, line);
                                        String[] row = line.split("\\|");
                                        ArrayList<String> temp = new ArrayList<>(Arrays.asList(row));
                                        this.customsRows = new TableDatabase(this.context, this.customsName, temp);
                                        // The drop and create run while temp still holds the
                                        // leading marker field. That field is removed only
                                        // afterwards, and the trimmed list is then cloned into
                                        // customsColumnList.
                                        this.customsRows.dropTable();
                                        this.customsRows.createTable();
                                        temp.remove(0);
                                        this.customsColumnList = (ArrayList<String>) temp.clone();
                                    }else if(line.substring(0, 26).equals("!¡!¡!DATABASE_CUSTOMS_NAME")){
                                        // Same as substring(26), taking the text after the marker
                                        // as the table name.
                                        this.customsName = line.substring(line.length() - (line.length() - 26), line.length());
                                    }else if(line.substring(0, 26).equals("!¡!¡!DATABASE_CUSTOMS_END_")) {
                                        // Clearing the columns makes any stray rows after the
                                        // block fall into the skipped branch below.
                                        this.customsColumnList.clear();
                                    }else{
                                        // Data rows also lose field 0. The remaining values are
                                        // paired with the column list by insertRow.
                                        String[] row = line.split("\\|");
                                        ArrayList<String> temp = new ArrayList<>(Arrays.asList(row));
                                        temp.remove(0);
                                        if(this.customsColumnList.size() > 0 && temp.size() > 0)
                                            this.customsRows.insertRow(this.customsColumnList, temp);
                                        else
                                            System.out.println("ERRARIA CON " + line);
                                    }
                                }else{
                                    // Rows of 26 characters or fewer follow the same insert rule,
                                    // without the diagnostic print.
                                    String[] row = line.split("\\|");
                                    ArrayList<String> temp = new ArrayList<>(Arrays.asList(row));
                                    temp.remove(0);
                                    if(this.customsColumnList.size() > 0 && temp.size() > 0) {
                                        this.customsRows.insertRow(this.customsColumnList, temp);
                                    }
                                }
                            }
                        }
                    }
                }else{
                    // A closed stream with no DATA_END leaves result as it stands, so the read
                    // modes may return partial text.
                    endFile = true;
                }
            }
            socket.close();
        }catch(UnknownHostException e) {
            logger.logError(this.getClass().getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }catch(IOException e){
            // For GET_LIST and GET_LABEL, partial text is replaced with "ERROR". For list-name
            // reads, result keeps whatever was collected.
            if(this.getListMode || this.getLabelMode)
                this.result = "ERROR";
            logger.logError(this.getClass().getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }catch(Exception e){
            if(this.getListMode || this.getLabelMode)
                this.result = "ERROR";
            logger.logError(this.getClass().getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), e.getMessage());
            e.printStackTrace();
        }finally{
            if(socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    logger.logError(this.getClass().getSimpleName(), new Object() {
                    }.getClass().getEnclosingMethod().getName(), e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        // AsyncTask passes this value to onPostExecute on the main thread.
        return this.result;
    }

    /**
     * Only the base implementation runs, so callers that need the result must obtain it through
     * AsyncTask itself.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
