package navigation;

import android.content.Context;
import android.content.Intent;

import res.Drawables;

/**
 * Builds the Intents of the screens that every menu shares (home, account, store, help, ...) and
 * gives the app logo. The screens are named by class name, so this class compiles on its own.
 */
public class IntentFactory {

    private static final String SCREENS = "talvorix.editors.shared.activities.";

    private final Context context;

    public IntentFactory(Context context) {
        this.context = context;
    }

    public int getLogoResource() {
        return Drawables.icon_app;
    }

    public Intent getHomeIntent() {
        return screen("LabelsActivityMain");
    }

    public Intent getAccountIntent() {
        return screen("ActivityAccSel");
    }

    public Intent getPrinterIntent() {
        return screen("ActivityConfigPrinterList");
    }

    public Intent getHelpIntent() {
        return screen("ActivitySupportMenu");
    }

    public Intent getStoreIntent() {
        return screen("ActivityStoreMenu");
    }

    public Intent getPurchaseIntent() {
        return screen("ActivityStoreFunctionsInApp");
    }

    public Intent getSettingsIntent() {
        return screen("ActivityConfigMenu");
    }

    public Intent getAboutIntent() {
        return screen("LabelsActivityAbout");
    }

    public Intent getPrintMenuIntent() {
        return screen("ActivityPrintMenu");
    }

    public Intent getToolsIntent() {
        return screen("ActivityToolsMenu");
    }

    public Intent getExtraIntent() {
        return screen("ActivityNewsWS");
    }

    private Intent screen(String name) {
        return new Intent().setClassName(context, SCREENS + name);
    }
}
