package app.ftp;

import android.content.Context;
import android.os.AsyncTask;

import app.store.AppConfigDatabase;
import app.logging.ErrorLogger;

import ftpclient.FtpClient;

import java.io.IOException;

/**
 * Create a directory on the FTP server, and a second one if given
 */

public class FtpUploader extends AsyncTask<Void, Void, Void> {

    private ErrorLogger logger;
    private String path;
    private String text;
    private String address;
    private String username;
    private String password;

    /**
     * Despite its name, text is used as a second directory path, not as file content. Pass null to
     * create only path.
     */
    public FtpUploader(Context context, String path, String text) {
        this.path = path;
        this.text = text;
        logger = new ErrorLogger(context);
        AppConfigDatabase db = new AppConfigDatabase(context);
        address = db.getConfig("FTPAddress");
        username = db.getConfig("FTPUsername");
        password = db.getConfig("FTPPassword");
    }

    @Override
    protected Void doInBackground(Void ... params) {
        try {
            FtpClient client = new FtpClient();
            client.connect(address);
            // A failed login returns null without creating anything or logging.
            if (client.login(username, password)) {
                client.enterLocalPassiveMode();
                // binary transfer mode
                client.setFileType(2);
                // The results of makeDirectory are not inspected, so the task ends the same way
                // whether or not the directories were created.
                client.makeDirectory(path);
                if (text != null) {
                    client.makeDirectory(text);
                }
                client.logout();
                client.disconnect();
            }
            return null;
        } catch (IOException ex) {
            logger.logError(FtpUploader.class.getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), ex.getMessage());
            ex.printStackTrace();
            return null;
        }
    }

}
