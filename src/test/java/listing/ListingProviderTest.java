package listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.model.BarcodeConfig;
import app.pricing.DateStampBuilder;

@RunWith(RobolectricTestRunner.class)
public class ListingProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rotationOptionsAreTheDegreesTheEncodersCompare() {
        ListingProvider provider = new ListingProvider("barcodeITF14Rotation", context, null, null, null);
        assertEquals(Arrays.asList("0", "90", "180", "270"), provider.getOptions());
        assertFalse(provider.getTitle().isEmpty());
    }

    @Test
    public void everyOfferedFamilyIsOneBarcodeConfigKnows() {
        for (String family : new ListingProvider("barcodeFamily", context, null, null, null).getOptions()) {
            BarcodeConfig config = new BarcodeConfig(family, context);
            assertTrue(family, config.getCheckMode() != null || config.isVariableLength() || config.getDataLength() > 1);
        }
    }

    @Test
    public void everyOfferedDateFormatIsOneTheDateBuilderFormats() {
        DateStampBuilder builder = new DateStampBuilder(context);
        for (String format : new ListingProvider("variableDateTimeQR", context, null, null, null).getOptions()) {
            String value = builder.formatByMode(format);
            assertTrue(format, value != null && !value.isEmpty());
        }
    }
}
