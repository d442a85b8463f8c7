// Stand-in for the MoPub-style ads SDK (app.adsdk): told when start-up is over.
package app.adsdk.callback;

public interface InitCallback {
    void onInitialized(InitStatus initializationStatus);
}
