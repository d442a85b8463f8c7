package app.ftp;

import android.content.Context;
import android.os.AsyncTask;

import app.store.AppConfigDatabase;
import app.logging.ErrorLogger;

import org.apache.commons.net.ftp.FTPClient;

import java.io.IOException;

/**
 * Delete a file on the FTP server, and a second one if given
 */

public class FtpUploader extends AsyncTask<Void, Void, Void> {

    private ErrorLogger logger;
    private String path;
    private String text;
    private String address;
    private String username;
    private String password;

    /**
     * Despite its name, text is used as a second file path, not as file content. Pass null to
     * delete only path.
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
            FTPClient client = new FTPClient();
            client.connect(address);
            // A failed login returns null without deleting anything or logging.
            if (client.login(username, password)) {
                client.enterLocalPassiveMode();
                // binary transfer mode
                client.setFileType(2);
                // The results of deleteFile are not inspected, so the task ends the same way
                // whether or not the files were deleted.
                client.deleteFile(path);
                if (text != null) {
                    client.deleteFile(text);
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
