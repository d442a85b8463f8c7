package app.label2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import app.label.LabelManager;
import app.store.AppConfigDatabase;
import res.R;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TemplateFillerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A PC template's [[name]] fields are listed, then filled in order for the printer. */
    @Test
    public void fillsThePlaceholdersOfAPcTemplate() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppConfigDatabase settings = new AppConfigDatabase(context);
        settings.createDefaultConfig();
        settings.setConfig("Storage", context.getString(R.string.storageLocal));
        File folder = new File(new File(LabelManager.imagesDir).getParentFile(), "PCTemplates");
        folder.mkdirs();
        try (FileWriter out = new FileWriter(new File(folder, "shelf.prn"))) {
            out.write("^XA\n^FO10,10^FD[[product]]^FS\n^FO10,40^FD[[price]] EUR^FS\n^XZ\n");
        }
        TemplateFiller filler = new TemplateFiller(context, "shelf");
        filler.load();

        assertEquals(Arrays.asList("product", "price"), filler.getPlaceholders());
        assertEquals("^XA\r\n^FO10,10^FDTea^FS\r\n^FO10,40^FD2.50 EUR^FS\r\n^XZ\r\n",
                filler.fillTemplate(new ArrayList<>(Arrays.asList("Tea", "2.50"))));
    }
}
