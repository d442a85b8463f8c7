package app.label2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.Project;

@RunWith(RobolectricTestRunner.class)
public class ElementLockerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void toggleLocksAndUnlocksAParagraph() {
        Project design = Designs.page(context);
        design.addLayer(Designs.paragraph("p1", "12", "8", "SAVED"));
        ElementLocker locker = new ElementLocker();

        locker.toggleLock(null, "p1", design);
        assertTrue(locker.isLocked(null, "p1", design));

        locker.toggleLock(null, "p1", design);
        assertFalse(locker.isLocked(null, "p1", design));
    }
}
