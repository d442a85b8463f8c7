package app.label2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.DetailedItem;
import app.model.ItemBase;
import res.StringIds;

@RunWith(RobolectricTestRunner.class)
public class TextPaginatorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void wrapsAParagraphIntoLines() {
        // label is the text, region the start, author the base (the paragraph's y), tag the char width,
        // subtitle2 the line width, category2 the limit, region2 the line step, status the alignment.
        DetailedItem paragraph = new DetailedItem("p1", "p1", "p1", "-", "-", "aa bb cc dd ee", "0", "0", "10",
                "-", "-", "-", "2", "-", "Yes", "SAVED", "30", "100", "5", context.getString(StringIds.align_start), "-", "-");

        ArrayList<String> lines = new ArrayList<>();
        for (ItemBase piece : new TextPaginator(context, paragraph).getPieces()) {
            if (piece != null) lines.add(piece.getLabel() + "@" + piece.getAuthor());
        }
        assertEquals("[aa bb cc dd@15.0, ee@20.0]", lines.toString());
    }
}
