package app.ftp;

import android.content.Context;
import android.os.AsyncTask;

import app.store.AppConfigDatabase;
import app.logging.ErrorLogger;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Read list of file names without extension from directory
 */

public class FtpProjectLister extends AsyncTask<ArrayList<String>, ArrayList<String>, ArrayList<String>> {

    private String address;
    private String username;
    private String password;
    private ArrayList<String> blfNames = new ArrayList<String>();
    private ArrayList<String> lstNames = new ArrayList<String>();

    private String mode;

    private ErrorLogger logger;

    /**
     * A mode of "LIST" returns the .lst names. Any other value returns the .blf names. mode must
     * be non-null, because a null mode throws outside the IOException handler.
     */
    public FtpProjectLister(Context context, String mode) {
        this.mode = mode;
        logger = new ErrorLogger(context);
        AppConfigDatabase db = new AppConfigDatabase(context);
        address = db.getConfig("FTPAddress");
        username = db.getConfig("FTPUsername");
        password = db.getConfig("FTPPassword");
   }

    @Override
    protected ArrayList<String> doInBackground(ArrayList<String> ... params) {
        String name;
        String ext;
        FTPClient client = new FTPClient();
        try {
            client.connect(address);
            if (client.login(username, password)) {
                client.enterLocalPassiveMode();
                blfNames.clear();
                // This lists the directory the login lands in, with no path given.
                FTPFile[] files = client.listFiles();
                for (int i = 0; i < files.length; i++) {
                    name = files[i].getName();
                    try {
                        // Only names longer than four characters are considered, so a file named
                        // exactly ".blf" is skipped. For example, "plan.blf" gives the base name
                        // "plan".
                        if (name.length() > 4) {
                            String baseName = files[i].getName().substring(0, files[i].getName().length() - 4);
                            // The extension match is case-sensitive, so "plan.BLF" is not listed.
                            ext = name.substring(name.length() - 4);
                            if (ext.equals(".blf")) {
                                blfNames.add(baseName);
                            }
                            if (ext.equals(".lst")) {
                                lstNames.add(baseName);
                            }
                        }
                    } catch (Exception ex) {
                        // A failure on one entry is logged and the loop moves on to the next
                        // entry.
                        logger.logError(FtpProjectLister.class.getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), ex.getMessage());
                        ex.printStackTrace();
                    }
                }
                if (mode.equals("LIST")) {
                    return lstNames;
                }
                else {
                    return blfNames;
                }
            }
            // Null means the login failed. An empty list means no entry matched.
            return null;
        } catch (IOException ex) {
            logger.logError(FtpProjectLister.class.getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), ex.getMessage());
            ex.printStackTrace();
            return null;
        } finally {
            if (client.isConnected()) {
                try {
                    client.logout();
                } catch (IOException ignored) {
                    // The connection is closed below either way.
                }
                try {
                    client.disconnect();
                } catch (IOException ignored) {
                    // Nothing more can be done with a failed close.
                }
            }
        }
    }

    @Override
    protected void onPostExecute(ArrayList<String> result) {
        super.onPostExecute(result);
    }
}
