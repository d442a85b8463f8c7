package listing;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import app.listing.ListItemBuilder;
import app.model.AiTable;
import app.model.Project;
import res.StringIds;

/**
 * The entries a picker offers for a key: the sample labels (names), the GS1 application
 * identifiers (code and description), or the fields of the document (name and subtitle) for the
 * field-link, check-digit and pick-field keys. Any other key offers nothing.
 */
public class ListingSource {

    private static final String[] SAMPLES = {"SampleFish", "SampleFodder", "SamplePrice", "SampleReadAndPrint", "SampleSeafood"};

    private String title = "";
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<String> subtitles = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();

    public ListingSource(String key, Context context, String keyList, Project project, Object unused) {
        if (key.equals(context.getString(StringIds.keySampleLabel))) {
            title = context.getString(StringIds.listing_title_samples);
            names = new ArrayList<>(Arrays.asList(SAMPLES));
        } else if (key.startsWith("GS1IA")) {
            title = context.getString(StringIds.listing_title_gs1);
            AiTable table = new AiTable(context);
            titles = table.getAiCodes();
            subtitles = table.getDescriptions();
        } else if (key.startsWith("variableFieldLink") || key.equals("variableCDField") || key.equals("pickField")) {
            title = context.getString(StringIds.listing_title_fields);
            ListItemBuilder fields = new ListItemBuilder(project);
            titles = fields.getTitles();
            subtitles = fields.getSubtitles();
        }
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getTitles() {
        return titles;
    }

    public ArrayList<String> getSubtitles() {
        return subtitles;
    }

    public ArrayList<String> getNames() {
        return names;
    }
}
