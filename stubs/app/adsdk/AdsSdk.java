// Stand-in for the MoPub-style ads SDK (app.adsdk): start-up only. No ad network is reachable, so
// the callback only hears that start-up is over.
package app.adsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.adsdk.callback.InitCallback;
import app.adsdk.callback.InitStatus;

public class AdsSdk {
    public static void initialize(Activity activity, InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onInitialized(new InitStatus()));
    }
}
