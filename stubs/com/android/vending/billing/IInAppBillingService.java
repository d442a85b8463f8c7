// Stand-in for the Play Store in-app billing service (API 3, AIDL IInAppBillingService).
// No store is reachable here: it answers unpaid (no purchases, no products, no buy intent;
// an item a test's purchase holds is answered "already owned").
// Only a test's own call may hand the app a service that holds a purchase (Stub.addPurchase).
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        private static final int RESULT_OK = 0;
        private static final int BILLING_UNAVAILABLE = 3;
        private static final int ITEM_ALREADY_OWNED = 7;
        private final ArrayList<String> inApp = new ArrayList<>();
        private final ArrayList<String> subs = new ArrayList<>();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The binder's own service, or an unpaid one when the binder is not this stand-in. */
        public static IInAppBillingService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : new Stub();
        }

        /** For tests only: the app itself never buys anything here. */
        public Stub addPurchase(String type, String sku) {
            ("subs".equals(type) ? subs : inApp).add(sku);
            return this;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> owned = new ArrayList<>("subs".equals(type) ? subs : inApp);
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", owned);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
            return bundle;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            bundle.putStringArrayList("DETAILS_LIST", new ArrayList<>());
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            // Nothing can be bought here; an item the test's purchase holds is answered as owned.
            bundle.putInt("RESPONSE_CODE", ("subs".equals(type) ? subs : inApp).contains(sku) ? ITEM_ALREADY_OWNED : BILLING_UNAVAILABLE);
            return bundle;
        }
    }
}
