package app.label;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import app.logging.ErrorLogger;
import app.model.ConfigItem;
import app.model.DrawElement;
import app.model.Element;
import app.model.ItemBase;
import app.model.LayoutItem;
import app.model.Project;
import app.model.SavedItem;
import app.store.AppConfigDatabase;
import res.StringIds;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a GoLabel ".ezpx" label (XML) into a Project. The page size comes from the LabelWidth and
 * LabelLength (or LabelHeight) values; Text, Barcode, Line, Rectangle and Ellipse objects become
 * the matching elements. Each object's values may be attributes or child elements (X, Y, Data,
 * Rotation, Width, Height, Type, LineWidth). Media, columns and files follow the default label
 * settings; unknown tags are skipped.
 */
public class LabelImporter {

    private Context context;
    private String name;
    private File file;
    /** The elements read so far, in file order, until importProject adds them to the Project. */
    private ArrayList<Object> pending = new ArrayList<>();
    private int count = 0;

    public LabelImporter(Context context, String name, File file) {
        this.context = context;
        this.name = name;
        this.file = file;
    }

    /**
     * Null when the file cannot be read or parsed.
     */
    public Project importProject() {
        Map<String, String> page = new HashMap<>();
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            Map<String, String> object = null;
            String objectTag = null;
            String text = "";
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String tag = parser.getName() == null ? null : parser.getName().toLowerCase();
                if (event == XmlPullParser.START_TAG) {
                    text = "";
                    if (object == null && isObject(tag)) {
                        object = new HashMap<>();
                        objectTag = tag;
                    }
                    Map<String, String> target = object != null ? object : page;
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        target.put(parser.getAttributeName(i).toLowerCase(), parser.getAttributeValue(i));
                    }
                } else if (event == XmlPullParser.TEXT) {
                    text = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    if (object != null && tag.equals(objectTag)) {
                        addObject(objectTag, object);
                        object = null;
                    } else if (!text.isEmpty()) {
                        (object != null ? object : page).put(tag, text);
                    }
                    text = "";
                }
            }
        } catch (Exception e) {
            new ErrorLogger(context).logError(LabelImporter.class.getSimpleName(), "importProject", e.getMessage());
            return null;
        }
        AppConfigDatabase defaults = new AppConfigDatabase(context);
        String height = page.containsKey("labellength") ? page.get("labellength") : page.get("labelheight");
        ConfigItem settings = new ConfigItem(context, name, page.get("labelwidth"), height, defaults.getConfig("DefaultLabelColumns"),
                defaults.getConfig("DefaultLabelType"), "0", defaults.getConfig("DefaultLabelFiles"), null, "#FFFFFF");
        Project result = new Project(settings);
        for (Object element : pending) {
            if (element instanceof Element) result.addElement((Element) element);
            else if (element instanceof ItemBase) result.addMarker((ItemBase) element);
            else if (element instanceof SavedItem) result.addFrame((SavedItem) element);
            else if (element instanceof LayoutItem) result.addSection((LayoutItem) element);
            else if (element instanceof DrawElement) result.addDrawing((DrawElement) element);
        }
        return result;
    }

    private boolean isObject(String tag) {
        return tag.equals("text") || tag.equals("barcode") || tag.equals("line") || tag.equals("rectangle") || tag.equals("ellipse");
    }

    private String get(Map<String, String> values, String key, String fallback) {
        return values.containsKey(key) ? values.get(key) : fallback;
    }

    private void addObject(String tag, Map<String, String> o) {
        count++;
        String flag = context.getString(StringIds.defaultFlag);
        String color = context.getString(StringIds.defaultColor);
        String x = get(o, "x", "0");
        String y = get(o, "y", "0");
        String rotation = get(o, "rotation", "0");
        String lineWidth = get(o, "linewidth", "0.3");
        if (tag.equals("text")) {
            String id = "text" + count;
            pending.add(new ItemBase(id, id, id, context.getString(StringIds.textTypeFixed), "-", get(o, "data", ""), rotation, x, y,
                    context.getString(StringIds.fontDefault), context.getString(StringIds.fontStyleNormal), get(o, "height", "4"), get(o, "width", "2"), flag, flag, "SAVED", color));
        } else if (tag.equals("barcode")) {
            String id = "bar" + count;
            pending.add(new Element(id, id, id, context.getString(StringIds.textTypeFixed), "-", get(o, "data", ""), get(o, "type", "CODE 128"), rotation, x, y,
                    "1", "3", get(o, "height", "10"), "2", flag, flag, flag, "SAVED"));
        } else if (tag.equals("line")) {
            String id = "line" + count;
            double width = Double.parseDouble(get(o, "width", "0"));
            double height = Double.parseDouble(get(o, "height", "0"));
            boolean vertical = height > width;
            pending.add(new SavedItem(id, id, id, x, y, context.getString(vertical ? StringIds.lineVertical : StringIds.lineHorizontal),
                    String.valueOf(vertical ? height : width), lineWidth, "SAVED", flag, color));
        } else if (tag.equals("rectangle")) {
            String id = "rect" + count;
            pending.add(new LayoutItem(id, id, id, x, y, rotation, get(o, "height", "10"), get(o, "width", "10"), lineWidth, "SAVED", flag, "0", color));
        } else {
            String id = "ellipse" + count;
            pending.add(new DrawElement(id, id, id, flag, get(o, "width", "10"), rotation, get(o, "height", "10"), y, "5", lineWidth, x, "SAVED", color));
        }
    }
}
