package app.ftp;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.store.AppConfigDatabase;
import app.logging.ErrorLogger;

import org.apache.commons.net.ftp.FTPClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import res.StringIds;

/**
 * Upload a string as a file and optionally a local file to the FTP server
 */

public class FtpUploadTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private String address;
    private String username;
    private String password;
    private String remoteName;
    private String localPath;
    private String localName;
    private String content;
    private boolean success = true;

    private ErrorLogger logger;


    /**
     * content must be non-null. localName is used only when localPath is non-null, and names the
     * uploaded copy of that local file.
     */
    public FtpUploadTask(Context context, String remoteName, String content, String localPath, String localName) {
        this.context = context;
        this.remoteName = remoteName;
        this.content = content;
        this.localPath = localPath;
        this.localName = localName;
        logger = new ErrorLogger(context);
        AppConfigDatabase db = new AppConfigDatabase(context);
        address = db.getConfig("FTPAddress");
        username = db.getConfig("FTPUsername");
        password = db.getConfig("FTPPassword");
    }

    @Override
    protected Void doInBackground(Void ... params) {
        // This conversion uses the default charset and runs before the try, so a null content
        // throws outside the handler.
        InputStream localInputStream = new ByteArrayInputStream(content.getBytes());
        FTPClient client = new FTPClient();
        try {
            client.connect(address);
            if (client.login(username, password)) {
                client.enterLocalPassiveMode();
                // binary transfer mode
                client.setFileType(2);
                // The leading "/" stores at the server root, whatever the working directory is.
                // For example, "a.txt" is stored as "/a.txt".
                if (!client.storeFile("/" + remoteName, localInputStream)) {
                    // A failed first upload is only recorded. The local file is still attempted.
                    success = false;
                }
                if (localPath != null) {
                    File file = new File(localPath);
                    // A missing local file throws FileNotFoundException, an IOException, so the
                    // catch below marks the upload as failed.
                    FileInputStream localInputStream2 = new FileInputStream(file);
                    try {
                        if (!client.storeFile("/" + localName, localInputStream2)) {
                            success = false;
                        }
                    } finally {
                        localInputStream2.close();
                    }
                }
                localInputStream.close();
                client.logout();
                client.disconnect();
            }
            else {
                success = false;
            }
        } catch (IOException ex) {
            // success starts true and is only ever cleared, so any single failure shows the
            // message.
            success = false;
            logger.logError(FtpUploadTask.class.getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (client.isConnected()) {
                try {
                    client.disconnect();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        // onPostExecute runs on the UI thread, so the toast is raised here and not in
        // doInBackground.
        if (!success) {
            Toast.makeText(context, context.getResources().getString(StringIds.uploadFailed), Toast.LENGTH_LONG).show();
        }
        super.onPostExecute(param);
    }
}
