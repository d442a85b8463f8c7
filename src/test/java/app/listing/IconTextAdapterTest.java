package app.listing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import res.Drawables;
import res.IdRes;

@RunWith(RobolectricTestRunner.class)
public class IconTextAdapterTest {

    /** Menu rows show title and subtitle; a highlighted row shows only its bar and subtitle. */
    @Test
    public void buildsPlainAndHighlightedMenuRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IconTextAdapter adapter = new IconTextAdapter(activity,
                new ArrayList<>(Arrays.asList("Print", "Offer")),
                new ArrayList<>(Arrays.asList("Print labels", "Half price")),
                new ArrayList<>(Arrays.asList(Drawables.defaultImage, Drawables.defaultImage)),
                new ArrayList<>(Arrays.asList(false, true)));
        FrameLayout parent = new FrameLayout(activity);

        View plain = adapter.getView(0, null, parent);
        assertEquals("Print", ((TextView) plain.findViewById(IdRes.icon_text_title)).getText().toString());
        assertEquals("Print labels", ((TextView) plain.findViewById(IdRes.icon_text_subtitle)).getText().toString());
        assertEquals(View.GONE, plain.findViewById(IdRes.icon_text_highlight_bar).getVisibility());

        View offer = adapter.getView(1, null, parent);
        assertEquals(View.VISIBLE, offer.findViewById(IdRes.icon_text_highlight_bar).getVisibility());
        assertEquals(View.GONE, offer.findViewById(IdRes.icon_text_title).getVisibility());
    }
}
