package app.update;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.logging.AccountStore;
import app.logging.ErrorLogger;
import res.StringIds;

/**
 * Reports the account's e-mail to the licence server, so that a licence bought for the account can
 * be assigned there. The answer grants nothing here: the app's licence state stays as the settings
 * and purchases give it.
 */
public class LicenseSync {

    private final Context context;

    public LicenseSync(Context context) {
        this.context = context;
    }

    public void syncLicense() {
        final String email = new AccountStore(context).getAccountEmail();
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(StringIds.license_sync_url)).openConnection();
                connection.setDoOutput(true);
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(("email=" + URLEncoder.encode(email == null ? "" : email, "UTF-8")).getBytes("UTF-8"));
                }
                connection.getResponseCode();
                connection.disconnect();
            } catch (Exception e) {
                new ErrorLogger(context).logError("LicenseSync", "syncLicense", e.getMessage());
            }
        }).start();
    }
}
