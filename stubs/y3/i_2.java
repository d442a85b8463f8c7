// Stand-in for Google Mobile Ads' interstitial (obfuscated y3.i_2): f = set unit id, c = load,
// d = set listener, b = is loaded, i = show. It never loads: the listener hears "no fill".
package y3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class i_2 {
    private b_2 listener;

    public i_2(Context context) {
    }

    public void f(String adUnitId) {
    }

    public void c(d_2 request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.C(j_2.NO_FILL);
        });
    }

    public void d(b_2 listener) {
        this.listener = listener;
    }

    public boolean b() {
        return false;
    }

    /** Nothing loaded, so nothing shows. */
    public void i() {
    }
}
