package navigation;

import android.content.Context;

import res.StringIds;

/** The flavour this build of the app is: its value is one of the flavour names the screens compare. */
public class FlavorChecker {

    public String getFlavor(Context context) {
        return context.getString(StringIds.app_flavor);
    }
}
