package app.logging;

import android.content.Context;
import android.content.res.Configuration;

/** The screens may rotate on large screens (tablets); phones stay in portrait. */
public class OrientationPolicy {

    public boolean isRotationAllowed(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
