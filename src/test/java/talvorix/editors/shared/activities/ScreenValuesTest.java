package talvorix.editors.shared.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static talvorix.editors.shared.activities.ScreenTests.*;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import app.label.LabelFilesTest;
import app.label.LabelManager;
import app.model.Project;
import app.store.PrinterDatabase;
import label.printer.ZplLabelBuilder2;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import res.R;

/** The screens' string values that callers compare, parse, store or send. */
@RunWith(RobolectricTestRunner.class)
public class ScreenValuesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = device();
        LabelFilesTest.firstStart(app);
        termsAccepted(app);
        new PrinterDatabase(app).getPrinterNames(); // the home screen's first read fills the printer slots
    }

    /** A new label from the properties screen, with the app's defaults, opened in the designer. */
    private static ActivityDocumentDesign newLabelInDesigner() {
        LabelsActivityDocumentProperties props = Robolectric.buildActivity(LabelsActivityDocumentProperties.class).setup().get();
        props.findViewById(R.id.nextButton).performClick();
        answer(null);
        return DesignerScreensTest.start(ActivityDocumentDesign.class, shadowOf(props).getNextStartedActivity());
    }

    /** A new label saved from the designer carries rotation 0, one file, update Yes and a white background. */
    @Test(timeout = 30000)
    public void newLabelFileCarriesItsPageSettings() {
        ActivityDocumentDesign design = newLabelInDesigner();
        design.findViewById(R.id.saveButton).performClick();
        List<String> names = new LabelManager(app, "LABEL", null, null, null).listNames();
        assertEquals(1, names.size());
        List<String> lines = new LabelManager(app, "LABEL", names.get(0), null, null).readLines();
        for (String line : new String[]{"[[SET-ROTATIO]]0", "[[SET-__FILES]]1", "[[SET-__UPDAT]]Yes", "[[SET-__COLOR]]#FFFFFF"}) {
            assertTrue(line + " in " + lines, lines.contains(line));
        }
    }

    /** The designer's Code 128 button gives a barcode that the ZPL encoder writes as Code 128 with its data. */
    @Test(timeout = 30000)
    public void code128ButtonGivesAZplCode128() {
        ActivityDocumentDesign design = newLabelInDesigner();
        design.findViewById(R.id.addBarcodeButton).performClick();
        ActivitySelectorBarcodeType picker = DesignerScreensTest.start(ActivitySelectorBarcodeType.class, shadowOf(design).getNextStartedActivity());
        picker.findViewById(R.id.nameLabel).performClick();
        ActivityFieldPropertiesBarcodeStandard editor = DesignerScreensTest.start(ActivityFieldPropertiesBarcodeStandard.class, shadowOf(picker).getNextStartedActivity());
        editor.findViewById(R.id.ACTION_BUTTON).performClick();
        Project doc = (Project) next(editor).getSerializableExtra("passingDocument");
        String zpl = new ZplLabelBuilder2(new PrinterDatabase(app).getDefaultPrinter(), doc, "1", app, false).getOutput();
        assertTrue(zpl, zpl.contains("^BC"));
        assertFalse(zpl, zpl.contains("^B?"));
    }

    /** The NFC screen's counter resets to a number that writing a tag can count on. */
    @Test(timeout = 30000)
    public void nfcCounterResetsToANumber() {
        ActivityChaves nfc = start(ActivityChaves.class, null);
        nfc.findViewById(R.id.resetButton).performClick();
        assertEquals(0, Integer.parseInt(text(nfc, R.id.counterText)));
        assertEquals(app.getString(R.string.chavesTitle), text(nfc, R.id.actionBarTitle));
    }

    /** A new list saved before it has a title is refused: no nameless list file is written. */
    @Test(timeout = 30000)
    public void listWithoutTitleIsNotSaved() {
        ActivityListEditorMenu menu = start(ActivityListEditorMenu.class, paid(app, "subs", "subscription_professional"));
        menu.findViewById(R.id.variableListLayout).performClick();
        ActivityVariableList list = DesignerScreensTest.start(ActivityVariableList.class, next(menu));
        list.findViewById(R.id.addItemButton).performClick();
        answer("apple");
        list.findViewById(R.id.saveButton).performClick();
        idle();
        assertEquals(app.getString(R.string.invalidName), ShadowToast.getTextOfLatestToast());
        assertTrue(new LabelManager(app, "LIST", null, null, null).listNames().isEmpty());
    }

    /** Settings row 13 opens the choice under the key that the selector handles and stores, and the selector returns there. */
    @Test(timeout = 30000)
    public void settingsRow13OpensTheChoiceTheSelectorHandles() {
        ActivityConfigApp config = start(ActivityConfigApp.class, null);
        ListView rows = config.findViewById(R.id.configList);
        shadowOf(rows).performItemClick(13);
        Intent choose = next(config);
        String key = choose.getStringExtra("passingKey");
        assertEquals(app.getString(R.string.setting_config_option), key);
        ActivitySelectorOptions selector = DesignerScreensTest.start(ActivitySelectorOptions.class, choose);
        selector.onBackPressed();
        assertEquals(ActivityConfigApp.class.getName(), next(selector).getComponent().getClassName());
    }

    /** Align left in the designer puts every selected field at the leftmost field's X. */
    @Test(timeout = 30000)
    public void alignLeftLinesUpTheFields() {
        Project doc = FieldEditorsTest.newProject();
        for (String x : new String[]{"30", "10"}) {
            ActivityFieldPropertiesText editor = DesignerScreensTest.start(ActivityFieldPropertiesText.class,
                    FieldEditorsTest.adding(ActivityFieldPropertiesText.class, doc));
            editor.findViewById(R.id.ib).performClick();
            answer(x);
            editor.findViewById(R.id.Ma).performClick();
            doc = (Project) next(editor).getSerializableExtra("passingDocument");
        }
        ActivityDocumentDesign design = DesignerScreensTest.start(ActivityDocumentDesign.class,
                FieldEditorsTest.adding(ActivityDocumentDesign.class, doc));
        ((ListView) design.findViewById(R.id.drawerList)).performItemClick(null, 4, 4);
        design.findViewById(R.id.alignButton).performClick();
        android.app.Dialog align = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.ViewGroup buttons = (android.view.ViewGroup) align.findViewById(android.R.id.content);
        ((android.view.ViewGroup) buttons.getChildAt(0)).getChildAt(0).performClick();
        design.findViewById(R.id.printButton).performClick();
        answer(null);
        Project aligned = (Project) shadowOf(design).getNextStartedActivity().getSerializableExtra("passingDocument");
        assertEquals("10", aligned.getMarker(0).getPosX());
        assertEquals("10", aligned.getMarker(1).getPosX());
    }
}
