// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView, obfuscated member names as the
// app calls them): a banner view that never gets an ad and reports "no fill" to its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import y3.b_2;
import y3.d_2;
import y3.j_2;

public class AdView extends View {
    private b_2 listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Destroys the banner. */
    public void a() {
    }

    /** Loads an ad for the request; the listener set by then hears that none came. */
    public void b(d_2 request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.C(j_2.NO_FILL);
        });
    }

    public void setAdListener(b_2 listener) {
        this.listener = listener;
    }
}
