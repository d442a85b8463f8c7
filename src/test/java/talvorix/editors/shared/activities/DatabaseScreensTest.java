package talvorix.editors.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static talvorix.editors.shared.activities.ScreenTests.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import app.label.LabelFilesTest;
import app.label.LabelManager;
import app.store.AppConfigDatabase;
import app.store.CustomerDatabaseHelper;
import app.store.ProductDbHelper;
import app.store.ProviderDbHelper;
import app.store.TableDatabase;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import res.R;
import stubs.pcserver.PcServer;

/** The database editors, the list editor and the table and list sync with the PC server. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseScreensTest {

    private Application app;
    private PcServer server;

    @Before
    public void setUp() throws Exception {
        app = device();
        LabelFilesTest.firstStart(app);
        server = new PcServer(0);
        AppConfigDatabase settings = new AppConfigDatabase(app);
        settings.getConfig("Storage");
        settings.setConfig("WincentralIP", "127.0.0.1");
        settings.setConfig("WincentralPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test(timeout = 20000)
    public void menuRowsOpenTheEditorsAndTableSyncNeedsTheDataSourcesPack() throws Exception {
        Object[][] rows = {{1, ActivityDatabaseEditorProduct.class}, {3, ActivityDatabaseEditorCustomer.class}, {5, ActivityDatabaseEditorProvider.class}};
        for (Object[] row : rows) {
            ActivityDatabaseEditorMenu menu = start(ActivityDatabaseEditorMenu.class, null);
            ListView list = menu.findViewById(R.id.menu_list);
            if ((Integer) row[0] == 1) {
                TextView hint = list.getAdapter().getView(1, null, list).findViewById(R.id.icon_text_subtitle);
                assertEquals(app.getString(R.string.editors_house_show_editor_hint), hint.getText().toString());
            }
            shadowOf(list).performItemClick((Integer) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), next(menu).getComponent().getClassName());
        }
        // unpaid: the sync row only offers the subscriptions
        ActivityDatabaseEditorMenu menu = start(ActivityDatabaseEditorMenu.class, null);
        shadowOf((ListView) menu.findViewById(R.id.menu_list)).performItemClick(7);
        answer(null);
        assertEquals(ActivityStoreSubscriptions.class.getName(), next(menu).getComponent().getClassName());

        // paid: the custom tables are copied from the PC server
        server.customs.put("stock", Arrays.asList(new String[][]{{"item", "place"}, {"bolts", "shelf 4"}}));
        menu = start(ActivityDatabaseEditorMenu.class, paid(app, "subs", "subscription_professional"));
        shadowOf((ListView) menu.findViewById(R.id.menu_list)).performItemClick(7);
        answer(null);
        waitFor(() -> app.getString(R.string.notification_succeed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("shelf 4", new TableDatabase(app, "stock", new ArrayList<>(Arrays.asList("tag", "item", "place"))).getFirstValue("place"));
    }

    @Test(timeout = 20000)
    public void providerEditorAddsSearchesUpdatesAndDeletesOnlyWhenPaid() {
        ProviderDbHelper store = new ProviderDbHelper(app);
        // unpaid: saving offers the subscriptions and stores nothing
        ActivityDatabaseEditorProvider editor = start(ActivityDatabaseEditorProvider.class, null);
        click(editor, R.id.nameRow);
        answer("Acme");
        click(editor, R.id.saveButton);
        answer(null);
        assertEquals(ActivityStoreSubscriptions.class.getName(), next(editor).getComponent().getClassName());
        assertEquals(0, store.getProviderNames().size());

        editor = start(ActivityDatabaseEditorProvider.class, paid(app, "subs", "subscription_professional"));
        assertEquals(" ", text(editor, R.id.idText)); // an empty table opens on a new record
        for (String name : new String[]{"Acme", "Bolt"}) {
            if (name.equals("Bolt")) click(editor, R.id.newButton);
            click(editor, R.id.nameRow);
            answer(name);
            click(editor, R.id.cityRow);
            answer(name + " City");
            click(editor, R.id.saveButton);
        }
        assertEquals(Arrays.asList("Acme", "Bolt"), store.getProviderNames());
        // search by the start of the name
        click(editor, R.id.nameRow);
        answer("Ac");
        click(editor, R.id.searchButton);
        assertEquals("Acme City", text(editor, R.id.cityText));
        // update the found one, then delete it
        click(editor, R.id.cityRow);
        answer("Lyon");
        click(editor, R.id.saveButton);
        assertEquals("Lyon", store.getColumnValueByName("City", "Acme"));
        click(editor, R.id.deleteButton);
        answer(null);
        assertEquals(Arrays.asList("Bolt"), store.getProviderNames());
        assertEquals("Bolt", text(editor, R.id.nameText));
    }

    @Test(timeout = 20000)
    public void productAndCustomerEditorsAddSearchUpdateAndDeleteOnlyWhenPaid() {
        Object[][] editors = {{ActivityDatabaseEditorProduct.class, R.id.productRow, R.id.barcodeRow, R.id.barcodeText},
                {ActivityDatabaseEditorCustomer.class, R.id.nameRow, R.id.cityRow, R.id.cityText}};
        for (Object[] e : editors) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) e[0];
            Activity editor = start(type, null);
            click(editor, (Integer) e[1]);
            answer("Apple");
            click(editor, R.id.saveButton);
            answer(null);
            assertEquals(ActivityStoreSubscriptions.class.getName(), next(editor).getComponent().getClassName());

            editor = start(type, paid(app, "subs", "subscription_professional"));
            for (String name : new String[]{"Apple", "Pear"}) {
                click(editor, R.id.newButton);
                click(editor, (Integer) e[1]);
                answer(name);
                click(editor, (Integer) e[2]);
                answer(name + "-1");
                click(editor, R.id.saveButton);
            }
            click(editor, (Integer) e[1]);
            answer("Ap");
            click(editor, R.id.searchButton);
            assertEquals("Apple-1", text(editor, (Integer) e[3]));
            click(editor, (Integer) e[2]);
            answer("4006381333931");
            click(editor, R.id.saveButton);
            click(editor, R.id.deleteButton);
            answer(null);
            assertEquals("Pear", text(editor, (Integer) e[1] == R.id.productRow ? R.id.productText : R.id.nameText));
        }
        ProductDbHelper products = new ProductDbHelper(app);
        assertEquals(Arrays.asList("Pear"), products.getAllProductNames());
        assertEquals("Pear-1", products.getColumnValueByProduct("Barcode", "Pear"));
        assertEquals(Arrays.asList("Pear"), new CustomerDatabaseHelper(app).getCustomerNames());
    }

    @Test(timeout = 20000)
    public void listEditorAddsAndDeletesItemsAndSavesTheListOnlyWhenPaid() {
        Intent opened;
        ActivityListEditorMenu menu = start(ActivityListEditorMenu.class, paid(app, "subs", "subscription_professional"));
        click(menu, R.id.variableListLayout);
        opened = next(menu);
        assertEquals(ActivityVariableList.class.getName(), opened.getComponent().getClassName());

        ActivityVariableList lists = start(ActivityVariableList.class, opened);
        click(lists, R.id.titleLayout);
        answer("fruit");
        for (String item : new String[]{"apple", "pear", "plum"}) {
            click(lists, R.id.addItemButton);
            answer(item);
        }
        ListView items = lists.findViewById(R.id.itemList);
        shadowOf(items).performItemClick(1);
        click(lists, R.id.deleteItemButton);
        answer(null);
        click(lists, R.id.saveButton);
        assertEquals(Arrays.asList("apple", "plum"), new LabelManager(app, "LIST", "fruit", null, null).readLines());
        Intent back = next(lists);
        assertEquals(ActivityListEditorMenu.class.getName(), back.getComponent().getClassName());
        assertEquals(opened.getSerializableExtra("passPurchasesInapp"), back.getSerializableExtra("passPurchasesInapp"));

        // unpaid: saving offers the subscriptions and writes nothing
        lists = start(ActivityVariableList.class, null);
        click(lists, R.id.titleLayout);
        answer("veg");
        click(lists, R.id.saveButton);
        answer(null);
        assertEquals(ActivityStoreSubscriptions.class.getName(), next(lists).getComponent().getClassName());
        assertFalse(new LabelManager(app, "LIST", null, null, null).listNames().contains("veg"));
    }

    @Test(timeout = 20000)
    public void listSyncNeedsASubscriptionAndImportsTheServersLists() throws Exception {
        new AppConfigDatabase(app).setConfig("Storage", app.getString(R.string.storageServer));
        ActivityListEditorMenu menu = start(ActivityListEditorMenu.class, null);
        click(menu, R.id.syncListLayout);
        answer(null);
        assertEquals(ActivityStoreSubscriptions.class.getName(), next(menu).getComponent().getClassName());

        server.lists.put("fruit", "apple\r\npear");
        menu = start(ActivityListEditorMenu.class, paid(app, "subs", "subscription_standard"));
        click(menu, R.id.syncListLayout);
        answer(null);
        waitFor(() -> app.getString(R.string.syncSucceeded).equals(ShadowToast.getTextOfLatestToast()));
        // the imported list is kept in the app's own storage
        new AppConfigDatabase(app).setConfig("Storage", app.getString(R.string.storageSdCard));
        assertEquals(Arrays.asList("apple", "pear"), new LabelManager(app, "LIST", "fruit", null, null).readLines());
    }
}
