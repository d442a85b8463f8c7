/*
 * Builds twelve menu entries, each pairing a usage count read from settings with a title, icon and
 * click handler, and exposes the most used entry through the getCurrent methods. Although it
 * extends Activity, it is built directly with a context, purchase lists and a host activity and
 * works through those, not its own lifecycle. A click increments that entry's stored counter. Most
 * entries then re-read purchases, start another screen in a new task with pass and purchase
 * extras, and finish the host activity.
 */
package app.logging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import talvorix.editors.shared.activities.ActivityAutomation;
import talvorix.editors.shared.activities.ActivityChaves;
import talvorix.editors.shared.activities.ActivityDatabaseEditorMenu;
import talvorix.editors.shared.activities.ActivityListEditorMenu;
import talvorix.editors.shared.activities.ActivityOnlineReprint;
import talvorix.editors.shared.activities.ActivityPrintDocuments;
import talvorix.editors.shared.activities.ActivityPrintLabels;
import talvorix.editors.shared.activities.ActivityPrintPCTemplates;

import java.util.ArrayList;

import app.billing.BillingHelper;
import app.billing.FeatureEntitlements;
import app.colors.NumberUtils;
import res.Drawables;
import res.StringIds;
import app.store.SettingsManager;

public class MenuActivity extends Activity {

    ErrorLogger logger;

    /**
     * Extra name and value read from string resources in the constructor and put on every intent
     * the handlers start; the handlers read these fields at click time.
     */
    private String passValue;
    private String passKey;

    Context context;
    Activity activity;

    /**
     * Slot count shared by the three parallel arrays below and the listener array; a slot index
     * from 0 to 11 means the same entry in each.
     */
    private int itemCount = 12;
    /**
     * Usage counts used only by indexOfMax at construction; clicks update the stored counters, not
     * this array, so the current entry does not change while this object lives.
     */
    private int[] itemValues = new int[itemCount];
    private Drawable[] itemIcons = new Drawable[itemCount];
    private String[] itemTitles = new String[itemCount];

    private SettingsManager prefs;
    private BillingHelper purchaseStore;

    /**
     * Raw lists passed in by the caller; each launching click replaces both with fresh lists from
     * purchaseStore before putting them on the intent.
     */
    ArrayList purchasesInapp;
    ArrayList purchasesSubs;

    /**
     * Click handlers per slot; those in slots 3 and 7 only count the click and open nothing.
     */
    private View.OnClickListener[] itemListeners = new View.OnClickListener[itemCount];

    /**
     * Slot read by the getCurrent methods; set once in the constructor.
     */
    private int selectedIndex = 0;

    public MenuActivity(Context context, ArrayList purchasesSubs, ArrayList purchasesInapp, Activity activity) {
        this.context = context;
        this.purchasesSubs = purchasesSubs;
        this.purchasesInapp = purchasesInapp;
        this.activity = activity;

        // Kept for the click handlers, which fetch current purchases through it.
        purchaseStore = new BillingHelper(context);

        logger = new ErrorLogger(context);

        passValue = context.getString(StringIds.menuPassValue);
        passKey = context.getString(StringIds.menuPassKey);

        prefs = new SettingsManager(context);

        // The instance is not stored; only work done by its constructor with the two lists has any
        // effect here.
        new FeatureEntitlements(context, purchasesSubs, purchasesInapp);

        // Must run before indexOfMax, which scans the itemValues this fills; if loading stops
        // early, unfilled slots keep a count of 0.
        loadMenuItems();
        // indexOfMax only ever returns 0 or a loop index, so selectedIndex is always within 0 to
        // 11.
        selectedIndex = indexOfMax();
    }

    // Index of the most used menu entry
    public int indexOfMax() {

        // Starting from 0 with a strict greater-than, ties keep the lowest slot and all-zero
        // counts leave slot 0. Example: counts 0, 5, 5 and 2 in slots 0 to 3, the rest 0, give
        // index 1, since slot 2 only equals 5.
        int maxValue = 0;
        int index = 0;

        try {
            for (int i = 0; i < itemCount; i++) {
                if (itemValues[i] > maxValue) {
                    index = i;
                    maxValue = itemValues[i];
                }
            }
        } catch (Exception ex) {
            logger.logError(MenuActivity.class.getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), ex.getMessage());
            ex.printStackTrace();
        }
        return index;
    }

    // Increments the usage counter stored under the given key
    public void incrementCounter(String key) {
        int counter = 0;
        // This placeholder is replaced by the settings read below before it is used.
        String storedCounter = context.getString(StringIds.counterPlaceholder);

        try {
            storedCounter = prefs.getSetting(key);
            // A missing value or the unset marker starts the count at 1.
            if (storedCounter == null || storedCounter.equals(context.getString(StringIds.unsetValue))) {
                counter = 1;
            } else {
                // Text that NumberUtils.isNumeric rejects also restarts at 1, so a damaged counter
                // resets instead of throwing. Example: stored "4" is parsed, becomes 5 and is
                // written back as "5"; if parseInt still throws, the error is logged and nothing
                // is stored.
                if (NumberUtils.isNumeric(storedCounter)) {
                    counter = Integer.parseInt(storedCounter);
                    counter += 1;
                } else {
                    counter = 1;
                }
            }
            // The key is the same one loadMenuItems reads, so the new count only shapes the next
            // menu built, not this one.
            prefs.storeSetting(key, Integer.toString(counter), context.getString(StringIds.counterSettingsGroup));
        } catch (Exception ex) {
            logger.logError(MenuActivity.class.getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * These three getters return whatever the selected slot holds, which is null if loadMenuItems
     * stopped before filling it.
     */
    public Drawable getCurrentIcon() {
        return (itemIcons[selectedIndex]);
    }

    public View.OnClickListener getCurrentListener() {
        return (itemListeners[selectedIndex]);
    }

    public String getCurrentTitle() {
        return (itemTitles[selectedIndex]);
    }

    public String loadMenuItems() {

        // Returned unchanged at the end, so the result is this resource title whether or not every
        // slot loaded.
        String loadCount = context.getString(StringIds.titleLocalEdit);

        // One try spans all twelve slots: an exception in any slot, such as a missing resource,
        // leaves it and every later slot unfilled while earlier ones stay set. Slot 11 is filled
        // first, then slots 0 to 10 in order.
        try {
            int counterEditKeys = 0;
            // Each slot's count is read from the same settings key its handler passes to
            // incrementCounter.
            counterEditKeys = NumberUtils.parseIntOrZero(prefs.getSetting(context.getString(StringIds.counterKeyEditKeys)));
            itemValues[11] = counterEditKeys;
            itemTitles[11] = context.getString(StringIds.titleEditKeys);
            itemIcons[11] = context.getResources().getDrawable(Drawables.iconEditKeys);
            itemListeners[11] = new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    // Counting comes first, so the stored count rises even if the launch below
                    // throws.
                    incrementCounter(context.getString(StringIds.counterKeyEditKeys));
                    Intent o1ms = new Intent(context, ActivityChaves.class);
                    o1ms.putExtra(passKey, passValue);
                    // Purchases are re-read at click time and overwrite the shared fields instead
                    // of reusing the lists given to the constructor.
                    purchasesInapp = purchaseStore.takeInAppItems();
                    purchasesSubs = purchaseStore.getSubscriptionItems();
                    // A raw ArrayList is Serializable, so these go in as serializable extras under
                    // literal names the started screen has to use to read them.
                    o1ms.putExtra("passPurchasesInapp", purchasesInapp);
                    o1ms.putExtra("passPurchasesSubs", purchasesSubs);
                    // Needed because context need not be an Activity; starting an activity from a
                    // non-activity context without this flag throws.
                    o1ms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(o1ms);
                    // The host activity passed to the constructor is finished, not this object.
                    activity.finish();
                }
            };

            int counterOnlineReprints = 0;
            counterOnlineReprints = NumberUtils.parseIntOrZero(prefs.getSetting(context.getString(StringIds.counterKeyOnlineReprint)));
            // Slot 0 wins any tie it is part of in indexOfMax, so while no usage is recorded this
            // entry is the current one.
            itemValues[0] = counterOnlineReprints;
            itemTitles[0] = context.getString(StringIds.titleOnlineReprint);
            itemIcons[0] = context.getResources().getDrawable(Drawables.iconOnlineReprint);
            itemListeners[0] = new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {

                    incrementCounter(context.getString(StringIds.counterKeyOnlineReprint));

                    Intent o1ms = new Intent(context, ActivityOnlineReprint.class);
                    o1ms.putExtra(passKey, passValue);
                    purchasesInapp = purchaseStore.takeInAppItems();
                    purchasesSubs = purchaseStore.getSubscriptionItems();
                    o1ms.putExtra("passPurchasesInapp", purchasesInapp);
                    o1ms.putExtra("passPurchasesSubs", purchasesSubs);
                    o1ms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(o1ms);
                    activity.finish();
                }
            };

            // Slots 1, 2, 4 and 5 follow the same steps as slot 11 and differ only in counter key,
            // title, icon and target screen.
            int counterPrintPCTemplates = 0;
            counterPrintPCTemplates = NumberUtils.parseIntOrZero(prefs.getSetting(context.getString(StringIds.counterKeyPrintPcTemplates)));
            itemValues[1] = counterPrintPCTemplates;
            itemTitles[1] = context.getString(StringIds.titlePrintPcTemplates);
            itemIcons[1] = context.getResources().getDrawable(Drawables.iconPrintPcTemplates);
            itemListeners[1] = new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {

                    incrementCounter(context.getString(StringIds.counterKeyPrintPcTemplates));

                    Intent o1ms = new Intent(context, ActivityPrintPCTemplates.class);
                    o1ms.putExtra(passKey, passValue);
                    purchasesInapp = purchaseStore.takeInAppItems();
                    purchasesSubs = purchaseStore.getSubscriptionItems();
                    o1ms.putExtra("passPurchasesInapp", purchasesInapp);
                    o1ms.putExtra("passPurchasesSubs", purchasesSubs);
                    o1ms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(o1ms);
                    activity.finish();
                }
            };

            int counterOnlineAutomation = 0;
            counterOnlineAutomation = NumberUtils.parseIntOrZero(prefs.getSetting(context.getString(StringIds.counterKeyAutomation)));
            itemValues[2] = counterOnlineAutomation;
            itemTitles[2] = context.getString(StringIds.titleAutomation);
            itemIcons[2] = context.getResources().getDrawable(Drawables.iconAutomation);
            itemListeners[2] = new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {

                    incrementCounter(context.getString(StringIds.counterKeyAutomation));

                    Intent o1ms = new Intent(context, ActivityAutomation.class);
                    o1ms.putExtra(passKey, passValue);
                    purchasesInapp = purchaseStore.takeInAppItems();
                    purchasesSubs = purchaseStore.getSubscriptionItems();
                    o1ms.putExtra("passPurchasesInapp", purchasesInapp);
                    o1ms.putExtra("passPurchasesSubs", purchasesSubs);
                    o1ms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(o1ms);
                    activity.finish();
                }
            };

            int counterPrintDIYFlashcards = 0;
            counterPrintDIYFlashcards = NumberUtils.parseIntOrZero(prefs.getSetting(context.getString(StringIds.counterKeyFlashcards)));
            itemValues[3] = counterPrintDIYFlashcards;
            itemTitles[3] = context.getString(StringIds.titleFlashcards);
            itemIcons[3] = context.getResources().getDrawable(Drawables.iconFlashcards);
            itemListeners[3] = new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {

                    // Only the counter is updated here; no intent is built and the host activity
                    // stays open.
                    incrementCounter(context.getString(StringIds.counterKeyFlashcards));

                }
            };

            int counterLocalEdit = 0;
            counterLocalEdit = NumberUtils.parseIntOrZero(prefs.getSetting(context.getString(StringIds.counterKeyLocalEdit)));
            // This is the same resource title the method read at its start and returns at its end.
            itemValues[4] = counterLocalEdit;
            itemTitles[4] = context.getString(StringIds.titleLocalEdit);
            itemIcons[4] = context.getResources().getDrawable(Drawables.iconLocalEdit);
            itemListeners[4] = new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {

                    incrementCounter(context.getString(StringIds.counterKeyLocalEdit));

                    Intent o1ms = new Intent(context, ActivityDatabaseEditorMenu.class);
                    o1ms.putExtra(passKey, passValue);
                    purchasesInapp = purchaseStore.takeInAppItems();
                    purchasesSubs = purchaseStore.getSubscriptionItems();
                    o1ms.putExtra("passPurchasesInapp", purchasesInapp);
                    o1ms.putExtra("passPurchasesSubs", purchasesSubs);
                    o1ms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(o1ms);
                    activity.finish();
                }
            };

            int counterLocalEditLists = 0;
            counterLocalEditLists = NumberUtils.parseIntOrZero(prefs.getSetting(context.getString(StringIds.counterKeyLocalEditLists)));
            itemValues[5] = counterLocalEditLists;
            itemTitles[5] = context.getString(StringIds.titleLocalEditLists);
            itemIcons[5] = context.getResources().getDrawable(Drawables.iconLocalEditLists);
            itemListeners[5] = new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    incrementCounter(context.getString(StringIds.counterKeyLocalEditLists));

                    Intent o1ms = new Intent(context, ActivityListEditorMenu.class);
                    o1ms.putExtra(passKey, passValue);
                    purchasesInapp = purchaseStore.takeInAppItems();
                    purchasesSubs = purchaseStore.getSubscriptionItems();
                    o1ms.putExtra("passPurchasesInapp", purchasesInapp);
                    o1ms.putExtra("passPurchasesSubs", purchasesSubs);
                    o1ms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(o1ms);
                    activity.finish();
                }
            };

            int counterPrintLabels = 0;
            counterPrintLabels = NumberUtils.parseIntOrZero(prefs.getSetting(context.getString(StringIds.counterKeyPrintLabels)));
            itemValues[6] = counterPrintLabels;
            itemTitles[6] = context.getString(StringIds.titlePrintLabels);
            itemIcons[6] = context.getResources().getDrawable(Drawables.iconPrintLabels);
            itemListeners[6] = new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {

                    incrementCounter(context.getString(StringIds.counterKeyPrintLabels));

                    Intent o1ms = new Intent(context, ActivityPrintLabels.class);
                    o1ms.putExtra(passKey, passValue);
                    purchasesInapp = purchaseStore.takeInAppItems();
                    purchasesSubs = purchaseStore.getSubscriptionItems();
                    o1ms.putExtra("passPurchasesInapp", purchasesInapp);
                    o1ms.putExtra("passPurchasesSubs", purchasesSubs);
                    o1ms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Slots 6 and 10 both open ActivityPrintLabels; this boolean extra, under a
                    // resource-defined name, is the only difference between their intents.
                    o1ms.putExtra(context.getString(StringIds.extraPrintLabelsFlag), true);
                    context.startActivity(o1ms);
                    activity.finish();
                }
            };

            int counterDecks = 0;
            counterDecks = NumberUtils.parseIntOrZero(prefs.getSetting(context.getString(StringIds.counterKeyDecks)));
            itemValues[7] = counterDecks;
            itemTitles[7] = context.getString(StringIds.titleDecks);
            itemIcons[7] = context.getResources().getDrawable(Drawables.iconDecks);
            itemListeners[7] = new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {

                    // Like slot 3, this handler only counts the click.
                    incrementCounter(context.getString(StringIds.counterKeyDecks));

                }
            };

            int counterPrintDIYEnvelopes = 0;
            counterPrintDIYEnvelopes = NumberUtils.parseIntOrZero(prefs.getSetting(context.getString(StringIds.counterKeyEnvelopes)));
            itemValues[8] = counterPrintDIYEnvelopes;
            itemTitles[8] = context.getString(StringIds.titleEnvelopes);
            itemIcons[8] = context.getResources().getDrawable(Drawables.iconEnvelopes);
            itemListeners[8] = new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {

                    incrementCounter(context.getString(StringIds.counterKeyEnvelopes));

                    Intent o1ms = new Intent(context, ActivityPrintDocuments.class);
                    o1ms.putExtra(passKey, passValue);
                    purchasesInapp = purchaseStore.takeInAppItems();
                    purchasesSubs = purchaseStore.getSubscriptionItems();
                    o1ms.putExtra("passPurchasesInapp", purchasesInapp);
                    o1ms.putExtra("passPurchasesSubs", purchasesSubs);
                    o1ms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Slots 8 and 9 both open ActivityPrintDocuments; the selectDocumentType value
                    // read from resources is what differs between their intents.
                    o1ms.putExtra("selectDocumentType", context.getString(StringIds.documentTypeEnvelopes));
                    context.startActivity(o1ms);
                    activity.finish();
                }
            };

            int counterPrintSlideholders = 0;
            counterPrintSlideholders = NumberUtils.parseIntOrZero(prefs.getSetting(context.getString(StringIds.counterKeySlideholders)));
            itemValues[9] = counterPrintSlideholders;
            itemTitles[9] = context.getString(StringIds.titleSlideholders);
            itemIcons[9] = context.getResources().getDrawable(Drawables.iconSlideholders);
            itemListeners[9] = new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    incrementCounter(context.getString(StringIds.counterKeySlideholders));

                    Intent o1ms = new Intent(context, ActivityPrintDocuments.class);
                    o1ms.putExtra(passKey, passValue);
                    purchasesInapp = purchaseStore.takeInAppItems();
                    purchasesSubs = purchaseStore.getSubscriptionItems();
                    o1ms.putExtra("passPurchasesInapp", purchasesInapp);
                    o1ms.putExtra("passPurchasesSubs", purchasesSubs);
                    o1ms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Document type for slot 9; the rest of this intent matches slot 8's.
                    o1ms.putExtra("selectDocumentType", context.getString(StringIds.documentTypeSlideholders));
                    context.startActivity(o1ms);
                    activity.finish();
                }
            };

            int counterRelabeling = 0;
            counterRelabeling = NumberUtils.parseIntOrZero(prefs.getSetting(context.getString(StringIds.counterKeyRelabeling)));
            itemValues[10] = counterRelabeling;
            itemTitles[10] = context.getString(StringIds.titleRelabeling);
            itemIcons[10] = context.getResources().getDrawable(Drawables.iconRelabeling);
            itemListeners[10] = new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    incrementCounter(context.getString(StringIds.counterKeyRelabeling));

                    // Same screen as slot 6 but without its boolean extra.
                    Intent o1ms = new Intent(context, ActivityPrintLabels.class);
                    o1ms.putExtra(passKey, passValue);
                    purchasesInapp = purchaseStore.takeInAppItems();
                    purchasesSubs = purchaseStore.getSubscriptionItems();
                    o1ms.putExtra("passPurchasesInapp", purchasesInapp);
                    o1ms.putExtra("passPurchasesSubs", purchasesSubs);
                    o1ms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(o1ms);
                    activity.finish();
                }
            };

        } catch (Exception ex) {
            // Errors are logged and printed but not rethrown, so the constructor goes on to
            // indexOfMax with whatever slots were filled.
            logger.logError(MenuActivity.class.getSimpleName(), new Object() {
            }.getClass().getEnclosingMethod().getName(), ex.getMessage());
            ex.printStackTrace();
        }
        return loadCount;
    }
}
