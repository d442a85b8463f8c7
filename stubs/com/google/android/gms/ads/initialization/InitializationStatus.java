// Stand-in for Google Mobile Ads (com.google.android.gms.ads.initialization): the outcome of
// start-up, which the app does not read.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
