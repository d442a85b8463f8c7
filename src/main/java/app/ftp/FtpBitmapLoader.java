package app.ftp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import app.store.AppConfigDatabase;
import app.logging.ErrorLogger;

import org.apache.commons.net.ftp.FTPClient;

import java.io.IOException;
import java.io.InputStream;

/**
 * Download an image from the FTP server
 */

public class FtpBitmapLoader extends AsyncTask<Bitmap, Bitmap, Bitmap> {

    private String address;
    private String username;
    private String password;
    private Bitmap bitmap;
    private String path;

    private ErrorLogger logger;


    /**
     * Settings are read at construction, the same way as in the other FTP tasks.
     */
    public FtpBitmapLoader(Context context, String path) {
        this.path = path;
        logger = new ErrorLogger(context);
        AppConfigDatabase db = new AppConfigDatabase(context);
        address = db.getConfig("FTPAddress");
        username = db.getConfig("FTPUsername");
        password = db.getConfig("FTPPassword");
    }

    /**
     * A null result can come from a failed login, an IOException, or data that BitmapFactory
     * cannot decode.
     */
    @Override
    protected Bitmap doInBackground(Bitmap ... params) {
        FTPClient client = new FTPClient();
        InputStream inputStream = null;
        try {
            client.connect(address);
            if (client.login(username, password)) {
                client.enterLocalPassiveMode();
                // binary transfer mode
                client.setFileType(2);
                // With the binary file type set above, the image bytes arrive without line-ending
                // conversion, which ASCII mode could apply.
                inputStream = client.retrieveFileStream(path);
                // The whole stream is decoded before logout, so the transfer must finish within
                // this call.
                bitmap = BitmapFactory.decodeStream(inputStream);
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                    client.completePendingCommand();
                }
                client.logout();
                client.disconnect();
                return bitmap;
            }
            else {
                return null;
            }
        } catch (IOException ex) {
            logger.logError(FtpBitmapLoader.class.getSimpleName(), new Object() {}.getClass().getEnclosingMethod().getName(), ex.getMessage());
            ex.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (client.isConnected()) {
                try {
                    client.disconnect();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
    }
}
