/*
 * Home screen for designing labels. onCreate sets things up in a fixed order: it builds the logger
 * and the consent helper, finds the views, creates and binds click listeners, checks version and
 * consent state, fills two horizontal lists (saved labels and poster templates), and finally loads
 * ads. The field selection is shared state. A list click loads a Project into it, and
 * launchWithSelection passes it as an extra to the next screen and finishes this activity. The
 * drawer and the buttons send whatever selection holds at that moment, which is null until a list
 * item has been clicked.
 */
package app.design.labels;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdBannerView;
import app.ads.AdLauncher;
import app.colors.DatabaseInitializer;
import app.colors.VersionChecker;
import app.label.LabelTemplateActivity;
import app.label.PosterTemplates;
import app.logging.AccountStore;
import app.logging.AnalyticsTracker;
import app.logging.ErrorLogger;
import app.model.Project;
import app.store.LabelHistoryDatabase;

import navigation.IntentFactory;

import talvorix.editors.shared.activities.ActivityAccSel;
import talvorix.editors.shared.activities.ActivityDocumentDesign;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import widgets.ChangelogDialog;
import widgets.DrawerAdapter;
import widgets.DrawerItem;
import widgets.SelectableAdapter;

import res.Drawables;
import res.IdRes;
import res.LayoutIds;
import res.StringIds;

public class MainActivity extends Activity implements SelectableAdapter.Listener {

    private TextView infoText, statusText;
    private ImageButton menuButton;
    private Button actionButton;
    private LinearLayout labelsContainer;
    private ListView listView;
    private DrawerLayout drawerLayout;
    private ErrorLogger logger;
    private DatabaseInitializer consent;
    /**
     * Both adapters report clicks to this activity's single onItemClick, which tells them apart by
     * the id of the parent RecyclerView.
     */
    private SelectableAdapter labelsAdapter, documentsAdapter;
    private Intent accountIntent, quizIntent, documentIntent, upgradeIntent;
    private View.OnClickListener infoClickListener, menuClickListener, actionClickListener;
    private Project selection;

    /**
     * Must run after createClickListeners, or the views would be given null listeners.
     */
    private void bindClickListeners() {
        infoText.setOnClickListener(infoClickListener);
        menuButton.setOnClickListener(menuClickListener);
        actionButton.setOnClickListener(actionClickListener);
    }

    /**
     * finish() runs straight after startActivity, so this screen is closed for every launch, and
     * Back does not return to it.
     */
    private void launchWithSelection(Intent intent) {
        intent.putExtra(getString(StringIds.extra_project), selection);
        startActivity(intent);
        finish();
    }

    private void initViews() {
        // The intents are built once and reused on each launch, so an extra put on them by an
        // earlier launch stays until it is overwritten.
        accountIntent = new Intent(this, ActivityAccSel.class);
        quizIntent = new Intent(this, LabelDesignActivity.class);
        documentIntent = new Intent(this, ActivityDocumentDesign.class);
        upgradeIntent = new IntentFactory(getApplicationContext()).getStoreIntent();
        infoText = findViewById(IdRes.info_text);
        statusText = findViewById(IdRes.status_text);
        menuButton = findViewById(IdRes.menu_button);
        actionButton = findViewById(IdRes.action_button);
        labelsContainer = findViewById(IdRes.labels_container);
        listView = findViewById(IdRes.drawer_list);
        drawerLayout = findViewById(IdRes.drawer_layout);
        // Called last because it needs listView, which was found just above.
        setupDrawerList();
    }

    /**
     * The drawer rows depend on their order. Rows 0 and 1 are the header and the title, so the
     * clickable entries are at positions 2 to 4.
     */
    private void setupDrawerList() {
        try {
            List<DrawerItem> items = new ArrayList<>();
            items.add(new DrawerItem(true));
            items.add(new DrawerItem(getResources().getString(StringIds.drawer_title)));
            // Each of these rows is tied by position to a case in the switch below, so inserting a
            // row shifts which screen every later row opens.
            items.add(new DrawerItem(getResources().getString(StringIds.drawer_item_design), Drawables.icon_label_design));
            items.add(new DrawerItem(getResources().getString(StringIds.drawer_item_upgrade), Drawables.icon_upgrade));
            items.add(new DrawerItem(getResources().getString(StringIds.ABOUT_TITLE), Drawables.menu_about));
            DrawerAdapter adapter = new DrawerAdapter(this, LayoutIds.drawer_list_item, items);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    // Only positions 2 to 4 launch anything. A click on any other row just closes
                    // the drawer.
                    switch (position) {
                        case 2: {
                            launchWithSelection(quizIntent);
                            break;
                        }
                        case 3: {
                            launchWithSelection(upgradeIntent);
                            break;
                        }
                        case 4: {
                            launchWithSelection(new Intent(MainActivity.this, AboutActivity.class));
                            break;
                        }
                    }
                    // This still runs after a launch, even though the activity is already
                    // finishing.
                    drawerLayout.closeDrawers();
                }
            });
        } catch (NullPointerException e) {
            // This relies on logger having been created in onCreate before initViews runs.
            logger.logError(MainActivity.class.getSimpleName(), getString(StringIds.error_drawer), e.getMessage());
            // If the drawer list could not be built, it is hidden rather than left half set up.
            listView.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    private void createClickListeners() {
        infoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the account-name text opens account selection.
                launchWithSelection(accountIntent);
            }
        };
        menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        };
        actionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchWithSelection(quizIntent);
            }
        };
    }

    /**
     * Shown only when consent is not configured. Accepting dismisses the dialog and calls
     * consent.clearCache. Declining logs an analytics event and closes the activity. The two links
     * open their URLs in whatever app handles ACTION_VIEW.
     */
    private void showPrivacyDialog() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.dialog_privacy);
        ((TextView) dialog.findViewById(IdRes.privacy_policy_link)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(StringIds.privacy_policy_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        ((TextView) dialog.findViewById(IdRes.terms_link)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(StringIds.terms_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        ((Button) dialog.findViewById(IdRes.accept_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                consent.clearCache();
            }
        });
        ((Button) dialog.findViewById(IdRes.decline_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker t = new AnalyticsTracker(getApplicationContext());
                t.logEvent(null, MainActivity.this.getLocalClassName(), getString(StringIds.privacy_declined), null, null, false);
                dialog.dismiss();
                // Declining ends the home screen entirely, not just the dialog.
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Keeps only history entries that have a saved file. For example, with history ["A", "B"] and
     * only Labels/A.blf present under getFilesDir(), the list shows just "A". The entry equal to
     * the default label name is always left out.
     */
    private void setupLabelsList() {
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> history = new LabelHistoryDatabase(getApplicationContext()).getHistory();
        for (int i = 0; i < history.size(); i++) {
            String label = history.get(i);
            if (!label.equals(getString(StringIds.default_label_name))) {
                String path = "Labels" + File.separator + label + ".blf";
                if (new File(getFilesDir(), path).exists())
                    labels.add(label);
            }
        }
        // With no labels the container is hidden, but the adapter is still set below with an empty
        // list.
        if (labels.size() == 0)
            labelsContainer.setVisibility(View.GONE);
        LinearLayoutManager lManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        ((RecyclerView) findViewById(IdRes.labels_list)).setLayoutManager(lManager);
        RecyclerView list = findViewById(IdRes.labels_list);
        labelsAdapter = new SelectableAdapter(this, labels, null, false);
        labelsAdapter.setListener(this);
        list.setAdapter(labelsAdapter);
    }

    /**
     * Must run after consent is created in onCreate and after initViews has found statusText and
     * infoText.
     */
    private void refreshStatus() {
        VersionChecker checker = new VersionChecker(getApplicationContext());
        // consent must be initialised before hasError and isConfigured are read.
        consent.initializeAll();
        if (consent.hasError()) {
            // When consent reports an error, the version is still saved, so the changelog for this
            // version is never shown.
            checker.saveVersion();
        } else {
            if (checker.isVersionChanged()) {
                // The version is saved before the dialog is built, so the changelog appears only
                // once per version change.
                checker.saveVersion();
                new ChangelogDialog(this, checker).build().show();
            }
        }
        // This check does not depend on the changelog branch, so both dialogs can appear on the
        // same start.
        if (!consent.isConfigured()) {
            showPrivacyDialog();
        }
        // Builds text such as version_label + version_separator + the version name, for example
        // "Version" + " " + "2.1".
        statusText.setText(getString(StringIds.version_label) + getString(StringIds.version_separator) + checker.getVersionName());
        AccountStore accountStore = new AccountStore(getApplicationContext());
        infoText.setText(accountStore.getAccountName());
    }

    /**
     * The titles and icon ids come from two separate PosterTemplates instances and are passed to
     * the adapter as separate lists.
     */
    private void setupDocumentsList() {
        ArrayList<String> names = new PosterTemplates().getTitles(getApplicationContext());
        ArrayList<Integer> icons = new PosterTemplates().getIconIds();
        LinearLayoutManager lManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        ((RecyclerView) findViewById(IdRes.documents_list)).setLayoutManager(lManager);
        RecyclerView list = (RecyclerView) findViewById(IdRes.documents_list);
        documentsAdapter = new SelectableAdapter(this, names, icons, true);
        documentsAdapter.setListener(this);
        list.setAdapter(documentsAdapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        // This assumes the clicked item view is a direct child of its RecyclerView. A click in any
        // other list does nothing.
        int id = ((RecyclerView) view.getParent()).getId();
        if (id == IdRes.labels_list) {
            String filename = labelsAdapter.getItem(position);
            LabelTemplateActivity template = new LabelTemplateActivity(getApplicationContext(), filename);
            // Saved labels are loaded from stored files, while templates below are parsed from the
            // text that resolveTemplate returns.
            template.loadTemplate();
            selection = template.getDocument();
            launchWithSelection(documentIntent);
        } else if (id == IdRes.documents_list) {
            String filename = documentsAdapter.getItem(position);
            LabelTemplateActivity template = new LabelTemplateActivity(getApplicationContext(), filename);
            template.parseTemplate(new PosterTemplates().resolveTemplate(getApplicationContext(), filename));
            selection = template.getDocument();
            launchWithSelection(documentIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_design_main);
        // The logger and consent must exist before initViews and refreshStatus, which use them.
        logger = new ErrorLogger(getApplicationContext());
        consent = new DatabaseInitializer(getApplicationContext());
        initViews();
        createClickListeners();
        bindClickListeners();
        refreshStatus();
        setupLabelsList();
        setupDocumentsList();
        AdBannerView abv = new AdBannerView(getApplicationContext());
        // The banner is placed into ad_container. AdLauncher is started last, after the whole UI
        // is built.
        abv.load(null, (RelativeLayout) findViewById(IdRes.ad_container));
        new AdLauncher(this, getApplicationContext()).startAds();
    }
}
