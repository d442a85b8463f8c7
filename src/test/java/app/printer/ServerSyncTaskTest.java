package app.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import app.label.LabelExportActivity;
import app.label.LabelFilesTest;
import app.label.LabelManager;
import app.label.LabelTemplateActivity;
import app.store.AppConfigDatabase;
import app.store.ProductDbHelper;
import app.store.TableDatabase;
import res.StringIds;
import stubs.pcserver.PcServer;

/** Label, list and table storage on the PC server, against the stand-in server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTaskTest {

    private PcServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new PcServer(0);
        context = RuntimeEnvironment.getApplication();
        LabelFilesTest.firstStart(context);
        AppConfigDatabase settings = new AppConfigDatabase(context);
        settings.getConfig("Storage");
        settings.setConfig("Storage", context.getString(StringIds.storageServer));
        settings.setConfig("WincentralIP", "127.0.0.1");
        settings.setConfig("WincentralPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void labelIsExportedListedReadAndDeletedOnTheServer() {
        LabelTemplateActivity template = new LabelTemplateActivity(context, "unused");
        template.parseTemplate("[[SET-__START]]\n[[SET-___NAME]]pc\n[[SET-__WIDTH]]40\n[[SET-_HEIGHT]]20\n[[SET-___STOP]]\n"
                + "[[TEX-_START]]=\n[[TEX-___IID]]t1\n[[TEX-_TDATA]]Kept on the PC\n[[TEX-__STOP]]=\n");
        new LabelExportActivity(template.getDocument(), "pc", context, null);
        assertTrue(server.labels.get("pc").contains("[[TEX-_TDATA]]Kept on the PC"));

        assertEquals(Arrays.asList("pc"), new LabelManager(context, "LABEL", null, null, null).listNames());
        assertEquals("Kept on the PC", new LabelTemplateActivity(context, "pc").getDocument().getMarker(0).getTextData());

        new LabelManager(context, "LABEL", "pc", null, null).deleteLabel();
        assertFalse(server.labels.containsKey("pc"));
    }

    @Test
    public void listsAndProductsAreImported() throws Exception {
        server.lists.put("fruit", "apple\r\npear");
        server.tables.put("PRODUCTS", Arrays.asList(new String[][]{{"Apple", "red", "p2", "p3", "p4", "p5", "1234567890128"}}));

        // imported lists are kept in the app's own storage
        new AppConfigDatabase(context).setConfig("Storage", context.getString(StringIds.storageSdCard));
        assertEquals("SUCCEED", new ServerSyncTask(context, "LISTS", null, null).execute().get());
        assertEquals(Arrays.asList("apple", "pear"), new LabelManager(context, "LIST", "fruit", null, null).readLines());

        assertEquals("SUCCEED", new ServerSyncTask(context, "PRODUCTS", null, null).execute().get());
        assertEquals("1234567890128", new ProductDbHelper(context).getColumnValueByProduct("Barcode", "Apple"));
    }

    @Test
    public void customTableRowsOfAnyLengthKeepTheirColumns() throws Exception {
        server.customs.put("stock", Arrays.asList(new String[][]{{"item", "place"}, {"a rather long item description", "shelf 4"}}));

        assertEquals("SUCCEED", new ServerSyncTask(context, "CUSTOMS", null, null).execute().get());

        TableDatabase stock = new TableDatabase(context, "stock", new ArrayList<>(Arrays.asList("tag", "item", "place")));
        assertEquals("a rather long item description", stock.getFirstValue("item"));
    }
}
