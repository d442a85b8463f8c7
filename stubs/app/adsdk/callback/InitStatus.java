// Stand-in for the MoPub-style ads SDK (app.adsdk): the outcome of start-up, which the app does not
// read.
package app.adsdk.callback;

public class InitStatus {
}
