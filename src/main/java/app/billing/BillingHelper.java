/*
 * Binds to the Play Store in-app billing service and caches the user's owned subscription ids and
 * in-app product ids. The constructor builds the ServiceConnection first and then binds, because
 * bind() passes that connection to bindService. The lists are filled only inside
 * onServiceConnected, which runs after binding completes. Until then, both getters return null.
 * unbind releases the same connection object.
 */
package app.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import app.logging.ErrorLogger;

import res.StringIds;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class BillingHelper extends Activity {

    /**
     * This is set when the service connects and cleared on disconnect. It is null until binding
     * completes.
     */
    private IInAppBillingService service;
    // volatile: PurchaseWaitTask polls it from a worker thread until the connection sets it
    private volatile ArrayList<String> inAppItems;
    /**
     * This stays null until onServiceConnected stores the "subs" result.
     */
    private ArrayList<String> subscriptionItems;
    private ServiceConnection connection;
    private final Context context;
    /**
     * This limits the RemoteException handling to the first failure during the helper's lifetime.
     */
    private boolean retried = false;
    private final ErrorLogger errorReporter;


    public BillingHelper(Context context) {
        this.context = context;
        errorReporter = new ErrorLogger(context);

        createConnection();
        bind();
    }

    public void bind() {
        try {
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // Setting the package makes the intent explicit and aims it at the Play Store only,
            // which newer Android versions require before bindService accepts a service intent.
            serviceIntent.setPackage("com.android.vending");
            // BIND_AUTO_CREATE starts the service if needed and keeps it alive while the binding
            // exists.
            context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
        }
    }

    public void createConnection() {
        connection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);

                try {
                    // The call uses billing API version 3. The null continuation token requests
                    // the first page of owned items only.
                    Bundle activeSubscriptions = service.getPurchases(3, context.getPackageName(), "subs", null);
                    // The list holds the product ids the user owns for this item type.
                    subscriptionItems = activeSubscriptions.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                    Bundle activeInAppItems = service.getPurchases(3, context.getPackageName(), "inapp", null);
                    inAppItems = activeInAppItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                } catch (RemoteException e) {
                    if (!retried) {
                        retried = true;
                        try {
                            new Handler().post(() -> {
                            });
                        } catch (Exception ex) {
                            errorReporter.logError(context.getString(StringIds.billingCategory), context.getString(StringIds.subscriptionCheckError), ex.getMessage());
                        }
                    }
                }
            }
        };
    }

    /**
     * The result is null before the service connects.
     */
    public ArrayList<String> takeInAppItems() {

        if (inAppItems != null)
            inAppItems.clear();

        return inAppItems;

    }

    public ArrayList<String> getSubscriptionItems() {
        return subscriptionItems;
    }

    /**
     * unbindService throws IllegalArgumentException when nothing is bound, so unbind can be called
     * even if binding failed.
     */
    public void unbind() {
        try {
            context.unbindService(connection);
        } catch (RuntimeException ignore) {
        }
    }

}
