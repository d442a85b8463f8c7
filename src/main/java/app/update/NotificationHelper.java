package app.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.store.SettingsManager;
import res.StringIds;

/**
 * The app's notices: its notification channel and switch, its shown notifications, and the state
 * of a timed licence (read from the same settings as FeatureEntitlements).
 */
public class NotificationHelper {

    private static final String CHANNEL = "app";

    private final Context context;
    private final NotificationManager manager;
    private final SharedPreferences preferences;

    public NotificationHelper(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.preferences = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
    }

    public void ensureChannel() {
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(StringIds.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
    }

    public boolean isEnabled() {
        return preferences.getBoolean("enabled", false);
    }

    public void enable() {
        preferences.edit().putBoolean("enabled", true).apply();
        ensureChannel();
    }

    public boolean hasPendingNotification() {
        return manager.getActiveNotifications().length > 0;
    }

    public void dismissNotification() {
        manager.cancelAll();
    }

    /** Drops the notices shown before the account changed. */
    public void refresh() {
        dismissNotification();
    }

    public boolean isPaid() {
        Date expiry = timedExpiry();
        return expiry != null && System.currentTimeMillis() < expiry.getTime();
    }

    public boolean isExpired() {
        Date expiry = timedExpiry();
        return expiry != null && System.currentTimeMillis() >= expiry.getTime();
    }

    /** The expiry date of the timed licence, or "" when there is none. */
    public String getStatus() {
        Date expiry = timedExpiry();
        return expiry == null ? "" : new SettingsManager(context).getSetting(context.getString(StringIds.expiryDateKey));
    }

    private Date timedExpiry() {
        try {
            SettingsManager settings = new SettingsManager(context);
            if (!context.getString(StringIds.expiryModeTimed).equals(settings.getSetting(context.getString(StringIds.expiryModeKey)))) return null;
            String date = settings.getSetting(context.getString(StringIds.expiryDateKey));
            return new SimpleDateFormat(context.getString(StringIds.expiryDatePattern)).parse(date);
        } catch (Exception e) {
            return null;
        }
    }
}
