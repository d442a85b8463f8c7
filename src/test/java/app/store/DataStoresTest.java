package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataStoresTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void productsAreAddedUpdatedLookedUpAndDeleted() {
        ProductDbHelper products = new ProductDbHelper(context);
        assertTrue(products.insertProduct("Cockle", "Cerastoderma edule", "COC", "-", "-", "-", "8400000000017"));
        assertTrue(products.getAllProductNames().contains("Cockle"));
        assertEquals("COC", products.getColumnValueByProduct("Prop2", "Cockle"));
        products.updateProduct(1, "Mussel", "Mytilus", "MUS", "-", "-", "-", "8400000000024");
        assertEquals("MUS", products.getColumnValueByProduct("Prop2", "Mussel"));
        products.deleteProduct(1);
        assertFalse(products.getAllProductNames().contains("Mussel"));
    }

    @Test
    public void customTableKeepsEveryColumnOfAServerRow() {
        new CustomDatabaseHelper(context).addDatabase("Fish", "tag|Code|Name");
        TableDatabase table = new TableDatabase(context, "Fish", list("tag", "Code", "Name"));
        table.dropTable();
        table.createTable();
        table.insertRow(list("Code", "Name"), list("A1", "Cod"));
        assertEquals("Cod", table.getValueWhere("Fish", "Name", "A1"));
    }

    @Test
    public void customTableOpenedByNameHasItsFirstColumn() {
        new CustomDatabaseHelper(context).addDatabase("Crab", "tag|Code|Name");
        TableDatabase table = new TableDatabase(context, "Crab", null);
        table.insertRow(list("Code", "Name"), list("B2", "Edible crab"));
        assertEquals("Edible crab", table.getValueWhere("Crab", "Name", "B2"));
    }

    @Test
    public void printerAndCutterSlots() {
        PrinterDatabase printers = new PrinterDatabase(context);
        printers.loadDefaultPrinters();
        assertEquals("Printer1", printers.getDefaultPrinter().getId());
        printers.setDefaultPrinter("Printer3");
        assertEquals("Printer3", printers.getDefaultPrinter().getId());
        assertEquals("DefaultPrinter", printers.getPrinterNames().get(0));

        CutterDatabase cutters = new CutterDatabase(context);
        cutters.populateDefaults();
        cutters.updateCutter(2, "Cutter2", "YES", "Knife", "Auto", "3", "0", "NO", "0");
        assertNotNull(cutters.findByName("Knife"));
        assertTrue(cutters.getCutterNames().contains("Knife"));
    }

    @Test
    public void historyKeepsTheMostRecentLabelFirst() {
        LabelHistoryDatabase history = new LabelHistoryDatabase(context);
        history.insertEmptyHistory();
        history.addToHistory("Fish");
        history.addToHistory("Crab");
        history.addToHistory("Fish");
        assertEquals(list("Fish", "Crab"), new ArrayList<>(history.getHistory().subList(0, 2)));
    }

}
