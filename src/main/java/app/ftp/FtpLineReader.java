package app.ftp;

import android.content.Context;
import android.os.AsyncTask;

import app.store.AppConfigDatabase;
import app.logging.ErrorLogger;

import org.apache.commons.net.ftp.FTPClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Read the lines of a text file from the FTP server
 */

public class FtpLineReader extends AsyncTask<ArrayList<String>, ArrayList<String>, ArrayList<String>> {

    private String address;
    private String username;
    private String password;
    private ArrayList<String> lines = new ArrayList<String>();

    private String path;

    private ErrorLogger logger;

    /**
     * Server address and credentials are read from the config store once, here, so a task created
     * before a settings change still uses the old values.
     */
    public FtpLineReader(Context context, String path) {
        this.path = path;
        logger = new ErrorLogger(context);
        AppConfigDatabase db = new AppConfigDatabase(context);
        address = db.getConfig("FTPAddress");
        username = db.getConfig("FTPUsername");
        password = db.getConfig("FTPPassword");
   }

    @Override
    protected ArrayList<String> doInBackground(ArrayList<String> ... params) {
        String line;
        FTPClient client = new FTPClient();
        try {
            client.connect(address);
            if (client.login(username, password)) {
                client.enterLocalPassiveMode();
                // binary transfer mode
                client.setFileType(2);
                // If this stream is null, the InputStreamReader constructor throws and the catch
                // below logs it. The method still logs out and returns the list, which is then
                // empty rather than null.
                InputStream inputStream = client.retrieveFileStream(path);
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    while ((line = reader.readLine()) != null) {
                        lines.add(line);
                    }
                } catch (NullPointerException ex) {
                    // The anonymous class's enclosing method supplies "doInBackground" as the
                    // method name in the log entry.
                    logger.logError(FtpLineReader.class.getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), ex.getMessage());
                    ex.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
                if (inputStream != null) {
                    client.completePendingCommand();
                }
                client.logout();
                client.disconnect();
                // Null is returned only for a failed login or an IOException.
                return lines;
            }
            else {
                return null;
            }
        } catch (IOException ex) {
            logger.logError(FtpLineReader.class.getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), ex.getMessage());
            ex.printStackTrace();
            return null;
        } finally {
            if (client.isConnected()) {
                try {
                    client.disconnect();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPostExecute(ArrayList<String> result) {
        super.onPostExecute(result);
    }
}
