package app.colors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private VersionChecker runningVersion(String versionName) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
        return new VersionChecker(app);
    }

    @Test
    public void reportsAChangeOnlyUntilTheVersionIsSaved() {
        VersionChecker checker = runningVersion("2.0");
        assertTrue(checker.isVersionChanged());

        checker.saveVersion();
        assertFalse(runningVersion("2.0").isVersionChanged());
        assertTrue(runningVersion("2.1").isVersionChanged());
    }
}
