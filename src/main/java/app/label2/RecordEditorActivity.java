/*
 * Fills in the variable parts of a label Project. It walks each element group (texts, markers,
 * layers, images, lines, shapes, stickers, badges, elements), resolves name, value and text fields
 * through FieldResolver, and sorts the other fields by their size string into per-group lists for
 * dates, voices, sources and formula fields grouped by source type. loadItems must run before the
 * resolve, rename, cut-link and source methods, because those work only on the lists it fills, and
 * the lists are appended to and never cleared. The resolve methods read a stored key from
 * ValuesDbHelper and copy database values into labels, zero-padding values for codes that AiTable
 * reports as fixed. refresh runs at the end of several methods and overwrites each group whose
 * skip flag is false with sample text and runs of zeros.
 */
package app.label2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputType;
import android.widget.EditText;

import app.logging.ErrorLogger;
import app.model.AiTable;
import app.model.BadgeElement;
import app.model.BarcodeConfig;
import app.model.BarcodeField;
import app.model.CodabarElement;
import app.model.DetailedItem;
import app.model.Ean128Element;
import app.model.Element;
import app.model.ImageElement;
import app.model.ItemBase;
import app.model.ItemTable;
import app.model.Project;
import app.model.StickerElement;
import app.model.TextRecord;
import app.pricing.CounterRecord;
import app.pricing.DbSource;
import app.pricing.FieldResolver;
import app.pricing.TextCutLinks;
import app.store.CustomerDatabaseHelper;
import app.store.ProductDbHelper;
import app.store.ProviderDbHelper;
import app.store.TableDatabase;
import app.store.ValuesDbHelper;
import res.StringIds;

import java.util.ArrayList;

/**
 * Although it extends Activity, it is built with a plain constructor, and its strings, database
 * helpers and dialogs come from the context and activity passed in.
 */
public class RecordEditorActivity extends Activity{

    /**
     * The project whose elements are read and changed in place. Each list below holds references
     * into it, so a label set through a list is the label the project holds.
     */
    private Project project;
    /**
     * The context supplies strings, the logger and every database helper and parser built here.
     * The activity field below is used only as the host of the edit dialogs.
     */
    private Context context;
    private Activity activity;
    /**
     * Passed unchanged as the last argument of each FieldResolver that loadItems builds.
     */
    private String lookupKey;
    /**
     * When true, refresh leaves markers and layers alone. The other skip flags do the same for
     * their groups: notes; texts, shapes and elements; images, stickers and badges; and lines for
     * drawings.
     */
    private boolean skipNames;

    /**
     * The kind strings are read once from resources in the constructor. loadItems compares each
     * element's size, or a line table row's label, against them to choose a branch. blankValue is
     * never compared; refresh writes it as an element's size or blank.
     */
    private String blankValue;
    private String dateKind;
    private String originKind;
    private String nameKind;
    private String valueKind;
    private String voiceKind;
    private String formulaKind;
    private String textKind;
    private String sourceKind;
    private String fieldKind;

    /**
     * loadItems sets these to true when it finds a formula field of that source type, or a date or
     * voice field. Nothing in the class sets them back to false, so they report anything found in
     * any earlier pass.
     */
    private boolean hasTypeA = false;
    private boolean hasTypeB = false;
    private boolean hasTypeC = false;
    private boolean hasDates = false;
    private boolean hasVoices = false;

    private Resources resources;

    /**
     * The pairs here stay index-aligned. addSeenName adds to seenNames and seenNameLabels
     * together, and addSeenCode adds to seenCodes and seenCodeLabels together, so label i belongs
     * to name or code i. seenKeys holds the distinct source types of fallback formula fields.
     */
    private ArrayList<String> seenNames = new ArrayList<String>();
    private ArrayList<String> seenNameLabels = new ArrayList<String>();
    private ArrayList<String> seenKeys = new ArrayList<String>();
    private ArrayList<String> seenCodes = new ArrayList<String>();
    private ArrayList<String> seenCodeLabels = new ArrayList<String>();

    /**
     * Each element class has one list per role: Dates, TypeA, TypeB and TypeC (formula fields
     * whose source type equals the products, customers or providers resource string), Fallback
     * (any other source type), Voices and Sources. Only loadItems adds to these lists; the
     * resolve, rename, cut-link and source methods walk them.
     */
    private ArrayList<CodabarElement> codabarDates = new ArrayList<CodabarElement>();
    private ArrayList<CodabarElement> codabarTypeA = new ArrayList<CodabarElement>();
    private ArrayList<CodabarElement> codabarTypeB = new ArrayList<CodabarElement>();
    private ArrayList<CodabarElement> codabarTypeC = new ArrayList<CodabarElement>();
    private ArrayList<CodabarElement> codabarFallback = new ArrayList<CodabarElement>();
    private ArrayList<CodabarElement> codabarVoices = new ArrayList<CodabarElement>();
    private ArrayList<CodabarElement> codabarSources = new ArrayList<CodabarElement>();

    private ArrayList<ItemBase> itemDates = new ArrayList<ItemBase>();
    private ArrayList<ItemBase> itemTypeA = new ArrayList<ItemBase>();
    private ArrayList<ItemBase> itemTypeB = new ArrayList<ItemBase>();
    private ArrayList<ItemBase> itemTypeC = new ArrayList<ItemBase>();
    private ArrayList<ItemBase> itemFallback = new ArrayList<ItemBase>();
    private ArrayList<ItemBase> itemVoices = new ArrayList<ItemBase>();
    private ArrayList<ItemBase> itemSources = new ArrayList<ItemBase>();

    private ArrayList<DetailedItem> detailDates = new ArrayList<DetailedItem>();
    private ArrayList<DetailedItem> detailTypeA = new ArrayList<DetailedItem>();
    private ArrayList<DetailedItem> detailTypeB = new ArrayList<DetailedItem>();
    private ArrayList<DetailedItem> detailTypeC = new ArrayList<DetailedItem>();
    private ArrayList<DetailedItem> detailFallback = new ArrayList<DetailedItem>();
    private ArrayList<DetailedItem> detailVoices = new ArrayList<DetailedItem>();
    private ArrayList<DetailedItem> detailSources = new ArrayList<DetailedItem>();

    private ArrayList<ImageElement> imageDates = new ArrayList<ImageElement>();
    private ArrayList<ImageElement> imageTypeA = new ArrayList<ImageElement>();
    private ArrayList<ImageElement> imageTypeB = new ArrayList<ImageElement>();
    private ArrayList<ImageElement> imageTypeC = new ArrayList<ImageElement>();
    private ArrayList<ImageElement> imageFallback = new ArrayList<ImageElement>();
    private ArrayList<ImageElement> imageVoices = new ArrayList<ImageElement>();
    private ArrayList<ImageElement> imageSources = new ArrayList<ImageElement>();

    /**
     * Line elements are listed once per matching table row, so one element can appear several
     * times in a list. Lines have no source list.
     */
    private ArrayList<Ean128Element> dataDates = new ArrayList<Ean128Element>();
    private ArrayList<Ean128Element> dataTypeA = new ArrayList<Ean128Element>();
    private ArrayList<Ean128Element> dataTypeB = new ArrayList<Ean128Element>();
    private ArrayList<Ean128Element> dataTypeC = new ArrayList<Ean128Element>();
    private ArrayList<Ean128Element> dataFallback = new ArrayList<Ean128Element>();
    private ArrayList<Ean128Element> dataVoices = new ArrayList<Ean128Element>();

    private ArrayList<BarcodeField> barcodeDates = new ArrayList<BarcodeField>();
    private ArrayList<BarcodeField> barcodeTypeA = new ArrayList<BarcodeField>();
    private ArrayList<BarcodeField> barcodeTypeB = new ArrayList<BarcodeField>();
    private ArrayList<BarcodeField> barcodeTypeC = new ArrayList<BarcodeField>();
    private ArrayList<BarcodeField> barcodeFallback = new ArrayList<BarcodeField>();
    private ArrayList<BarcodeField> barcodeVoices = new ArrayList<BarcodeField>();
    private ArrayList<BarcodeField> barcodeSources = new ArrayList<BarcodeField>();

    private ArrayList<StickerElement> stickerDates = new ArrayList<StickerElement>();
    private ArrayList<StickerElement> stickerTypeA = new ArrayList<StickerElement>();
    private ArrayList<StickerElement> stickerTypeB = new ArrayList<StickerElement>();
    private ArrayList<StickerElement> stickerTypeC = new ArrayList<StickerElement>();
    private ArrayList<StickerElement> stickerFallback = new ArrayList<StickerElement>();
    private ArrayList<StickerElement> stickerVoices = new ArrayList<StickerElement>();
    private ArrayList<StickerElement> stickerSources = new ArrayList<StickerElement>();

    private ArrayList<BadgeElement> badgeDates = new ArrayList<BadgeElement>();
    private ArrayList<BadgeElement> badgeTypeA = new ArrayList<BadgeElement>();
    private ArrayList<BadgeElement> badgeTypeB = new ArrayList<BadgeElement>();
    private ArrayList<BadgeElement> badgeTypeC = new ArrayList<BadgeElement>();
    private ArrayList<BadgeElement> badgeFallback = new ArrayList<BadgeElement>();
    private ArrayList<BadgeElement> badgeVoices = new ArrayList<BadgeElement>();
    private ArrayList<BadgeElement> badgeSources = new ArrayList<BadgeElement>();

    private ArrayList<Element> elementDates = new ArrayList<Element>();
    private ArrayList<Element> elementTypeA = new ArrayList<Element>();
    private ArrayList<Element> elementTypeB = new ArrayList<Element>();
    private ArrayList<Element> elementTypeC = new ArrayList<Element>();
    private ArrayList<Element> elementFallback = new ArrayList<Element>();
    private ArrayList<Element> elementVoices = new ArrayList<Element>();
    private ArrayList<Element> elementSources = new ArrayList<Element>();

    /**
     * Receives each error caught in refresh, tagged with the class name and the enclosing method
     * name, which is found through an anonymous class.
     */
    private ErrorLogger logger;
    /**
     * findTargetValue searches for this path. If it is null, the constructor skips the search and
     * foundValue stays null.
     */
    private String targetKey;
    private String foundValue;

    private boolean skipNotes;
    private boolean skipTexts;
    private boolean skipDrawings;
    private boolean skipImages;

    /**
     * The pair used by renameValues: entries whose key equals oldValue get newValue. While
     * oldValue is null nothing matches, because equals(null) is false for each key.
     */
    private String oldValue;
    private String newValue;

    /**
     * Stores the arguments, reads the kind strings and, only when targetKey is non-null, fills
     * foundValue. context.getResources is called at once, so a null context fails here. loadItems
     * is not called, so all lists stay empty until a caller runs it.
     */
    public RecordEditorActivity(Project project, String targetKey, Context context, Activity activity, String lookupKey, boolean skipNames, boolean skipNotes, boolean skipTexts, boolean skipImages, boolean skipDrawings){

        this.project = project;
        this.targetKey = targetKey;
        this.context = context;
        this.activity = activity;
        this.lookupKey = lookupKey;
        this.skipNames = skipNames;
        this.skipNotes = skipNotes;
        this.skipTexts = skipTexts;
        this.skipImages = skipImages;
        this.skipDrawings = skipDrawings;

        this.resources = context.getResources();

        this.blankValue = this.resources.getString(StringIds.blank_kind);
        this.dateKind = this.resources.getString(StringIds.date_kind);
        this.originKind = this.resources.getString(StringIds.origin_kind);
        this.nameKind = this.resources.getString(StringIds.name_kind);
        this.valueKind = this.resources.getString(StringIds.value_kind);
        this.voiceKind = this.resources.getString(StringIds.voice_kind);
        this.formulaKind = this.resources.getString(StringIds.formula_kind);
        this.textKind = this.resources.getString(StringIds.text_kind);
        this.sourceKind = this.resources.getString(StringIds.source_kind);
        this.fieldKind= this.resources.getString(StringIds.field_kind);

        this.logger = new ErrorLogger(context);

        if(this.targetKey != null) {

            this.findTargetValue();
        }
    }

    /**
     * Opens a one-line text dialog titled with a field's code for the single non-null target that
     * each caller in loadItems passes. On OK, a non-empty entry becomes that target's label:
     * through setLabel for the ItemBase target and setLabel2 for the others.
     */
    private void showEditDialog(final String textValue, final ItemBase dataItem, final CodabarElement codabarItem, final ImageElement imageItem, final Ean128Element dataMatrixItem, final BarcodeField barcodeItem, final StickerElement stickerItem, final BadgeElement badgeItem, final Element elementItem){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final EditText input = new EditText(activity);

        builder.setTitle(textValue);

        input.setInputType(InputType.TYPE_CLASS_TEXT);

        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton(StringIds.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty input is ignored, so OK with an empty box leaves the label as it was, the
                // same as Cancel.
                if(!input.getText().toString().equals("")) {

                    if(dataItem != null){ dataItem.setLabel(input.getText().toString());}
                    if(codabarItem != null) { codabarItem.setLabel2(input.getText().toString());}
                    if(imageItem != null) { imageItem.setLabel2(input.getText().toString());}
                    if(dataMatrixItem != null) { dataMatrixItem.setLabel2(input.getText().toString());}
                    if(barcodeItem != null){ barcodeItem.setLabel2(input.getText().toString());}
                    if(stickerItem != null){ stickerItem.setLabel2(input.getText().toString());}
                    if(badgeItem != null){ badgeItem.setLabel2(input.getText().toString());}
                    if(elementItem != null){ elementItem.setLabel2(input.getText().toString());}

                }
            }
        });

        builder.setNegativeButton(StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // show returns without waiting for a button. The refresh below therefore runs while the
        // dialog is still open, and the OK listener writes the typed label afterwards.
        builder.show();

        this.refresh();
    }

    /**
     * Does a linear scan for an equal key and appends the key only when it is absent. Returns true
     * when the key was already present and false when it was just added. The scan does not stop at
     * a match, so each call costs the full list length.
     */
    private boolean addSeenKey(String key){

        boolean isSeen = false;

        for(int i = 0; i < this.seenKeys.size(); i++) {

            if (this.seenKeys.get(i).equals(key)) { isSeen = true;}
        }

        if(!isSeen){ this.seenKeys.add(key);}

        return isSeen;
    }

    /**
     * Same rule as addSeenKey, but code and label are added together so both lists stay aligned. A
     * repeated code keeps the label from its first call: ("A","x") then ("A","y") leave seenCodes
     * [A] and seenCodeLabels [x].
     */
    private boolean addSeenCode(String code, String label){

        boolean isSeen = false;

        for(int i = 0; i < this.seenCodes.size(); i++) {

            if (this.seenCodes.get(i).equals(code)) { isSeen = true;}
        }

        if(!isSeen){

            this.seenCodes.add(code);

            this.seenCodeLabels.add(label);

        }
        return isSeen;
    }

    /**
     * Keeps seenNames and seenNameLabels aligned in the same way; a repeated name keeps its first
     * label. renameValues later finds names here and replaces the matching label.
     */
    private boolean addSeenName(String name, String label){

        boolean isSeen = false;

        for(int i = 0; i < this.seenNames.size(); i++) {

            if (this.seenNames.get(i).equals(name)) { isSeen = true;}
        }

        if(!isSeen){

            this.seenNames.add(name);

            this.seenNameLabels.add(label);

        }
        return isSeen;
    }

    /**
     * Scans every index of the markers, layers, elements, shapes, texts, badges, images and
     * stickers, in that order. Each match overwrites foundValue, so when several items share the
     * path the last one scanned wins; a matching sticker beats a matching marker. Markers and
     * layers supply getLabel, the rest getLabel2. Notes and lines are not searched. With no match,
     * foundValue keeps its earlier value.
     */
    private String findTargetValue(){

        if(this.project.getMarkerCount() > 0) {

            for (int i = 0; i < this.project.getMarkerCount(); i++) {

                if (this.project.getMarker(i).getPath().equals(this.targetKey)) {

                    this.foundValue = this.project.getMarker(i).getLabel();
                }
            }
        }

        if(this.project.getLayerCount() > 0) {

            for (int i = 0; i < this.project.getLayerCount(); i++) {

                if (this.project.getLayer(i).getPath().equals(this.targetKey)) {

                    this.foundValue = this.project.getLayer(i).getLabel();
                }
            }
        }

        if(this.project.getElementCount() > 0) {

            for (int i = 0; i < this.project.getElementCount(); i++) {

                if (this.project.getElement(i).getPath().equals(this.targetKey)) {

                    this.foundValue = this.project.getElement(i).getLabel2();
                }
            }
        }

        if(this.project.getShapeCount() > 0) {

            for (int i = 0; i < this.project.getShapeCount(); i++) {

                if (this.project.getShape(i).getPath().equals(this.targetKey)) {

                    this.foundValue = this.project.getShape(i).getLabel2();
                }
            }
        }

        if(this.project.getTextCount() > 0) {

            for (int i = 0; i < this.project.getTextCount(); i++) {

                if (this.project.getText(i).getPath().equals(this.targetKey)) {

                    this.foundValue = this.project.getText(i).getLabel2();
                }
            }
        }

        if(this.project.getBadgeCount() > 0) {

            for (int i = 0; i < this.project.getBadgeCount(); i++) {

                if (this.project.getBadge(i).getPath().equals(this.targetKey)) {

                    this.foundValue = this.project.getBadge(i).getLabel2();
                }
            }
        }

        if(this.project.getImageCount() > 0) {

            for (int i = 0; i < this.project.getImageCount(); i++) {

                if (this.project.getImage(i).getPath().equals(this.targetKey)) {

                    this.foundValue = this.project.getImage(i).getLabel2();
                }
            }
        }

        if(this.project.getStickerCount() > 0) {

            for (int i = 0; i < this.project.getStickerCount(); i++) {

                if (this.project.getSticker(i).getPath().equals(this.targetKey)) {

                    this.foundValue = this.project.getSticker(i).getLabel2();
                }
            }
        }

        return  this.foundValue;
    }

    /**
     * Gives counter fields a new record for currentTime. Texts and markers are passed only when
     * their size equals fieldKind. Images, shapes, stickers, badges and elements are each passed
     * to CounterRecord, and isFlagged alone decides whether the record is replaced. The record
     * lives in extra for markers and in kind for the rest. Returns early, without refresh, when
     * project is null.
     */
    public void applyCounter(String currentTime){

        if(this.project == null) { return;}

        for(int i = 0; i < this.project.getTextCount(); i++){

            TextRecord oldText = this.project.getText(i);

            if(oldText.getSize().equals(this.fieldKind)) {

                CounterRecord counter = new CounterRecord(oldText.getKind(), currentTime, this.context);

                if (counter.isFlagged()) {

                    oldText.setKind(counter.toRecord());
                }
            }
        }

        for(int i = 0; i < this.project.getMarkerCount(); i++){

            ItemBase oldText = this.project.getMarker(i);

            if(oldText.getSize().equals(this.fieldKind)) {

                CounterRecord counter = new CounterRecord(oldText.getExtra(), currentTime, this.context);

                if (counter.isFlagged()) {

                    oldText.setExtra(counter.toRecord());
                }
            }
        }

        // There is no fieldKind test for this group or the four after it; CounterRecord judges
        // every element through isFlagged.
        for(int i = 0; i < this.project.getImageCount(); i++){

            TextRecord oldText = this.project.getImage(i);

            CounterRecord counter = new CounterRecord(oldText.getKind(), currentTime, this.context);

            if(counter.isFlagged()){ oldText.setKind(counter.toRecord());}
        }

        for(int i = 0; i < this.project.getShapeCount(); i++){

            TextRecord oldText = this.project.getShape(i);

            CounterRecord counter = new CounterRecord(oldText.getKind(), currentTime, this.context);

            if(counter.isFlagged()){ oldText.setKind(counter.toRecord());}
        }

        for(int i = 0; i < this.project.getStickerCount(); i++){

            TextRecord oldText = this.project.getSticker(i);

            CounterRecord counter = new CounterRecord(oldText.getKind(), currentTime, this.context);

            if(counter.isFlagged()){ oldText.setKind(counter.toRecord());}
        }

        for(int i = 0; i < this.project.getBadgeCount(); i++){

            TextRecord oldText = this.project.getBadge(i);

            CounterRecord counter = new CounterRecord(oldText.getKind(), currentTime, this.context);

            if(counter.isFlagged()){ oldText.setKind(counter.toRecord());}
        }

        for(int i = 0; i < this.project.getElementCount(); i++){

            TextRecord oldText = this.project.getElement(i);

            CounterRecord counter = new CounterRecord(oldText.getKind(), currentTime, this.context);

            if(counter.isFlagged()){ oldText.setKind(counter.toRecord());}
        }

        // After the counters change, refresh overwrites each group whose skip flag is false with
        // placeholders.
        this.refresh();
    }

    /**
     * loadItems calls this for each fallback formula field. The data that resolveDataSources needs
     * is kept in the fallback lists, not in a flag.
     */
    public void setHasFallback(boolean hasFallback){

        // Has no effect.
    }

    /**
     * The skip setters only decide what the next refresh writes; they do not restore values
     * already overwritten.
     */
    public void setSkipImages(boolean skip){

        this.skipImages = skip;
    }

    public void setSkipDrawings(boolean skip){

        this.skipDrawings = skip;
    }

    public void setSkipTexts(boolean skip){

        this.skipTexts = skip;
    }

    public void setSkipNotes(boolean skip){

        this.skipNotes = skip;
    }

    public void setSkipNames(boolean skip){

        this.skipNames = skip;
    }

    /**
     * Set both oldValue and newValue before calling renameValues; each keeps its value until set
     * again.
     */
    public void setOldValue(String oldValue){

        this.oldValue = oldValue;
    }

    public void setNewValue(String newValue){

        this.newValue = newValue;
    }

    /**
     * For each group whose skip flag is false, writes placeholders. Markers and layers get
     * blankValue as size and the sample text. Notes get the sample note. Code-bearing elements get
     * blankValue and a run of zeros sized to their label. Each element has its own try, so one
     * failure is logged and the loop continues. An exception outside those tries reaches the outer
     * catch and ends the whole refresh.
     */
    public void refresh(){

        try {

            String testValue = this.context.getString(StringIds.sample_text);
            String noteValue = this.context.getString(StringIds.sample_note);
            // A long run of zeros, and each element takes a prefix of it. A label longer than this
            // string makes substring throw, and that element is left unchanged.
            String codeValue = "000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000"
                    + "000000000000000000000000000000000000000000000000000000000000000000000000000";
            String codeFill = codeValue;

            // A null project is only logged here. The first project call below then throws, and
            // the outer catch logs that as well, so nothing is written.
            if (this.project == null) {

                this.logger.log(this.getLocalClassName(), new Object() {
                }.getClass().getEnclosingMethod().getName(), this.context.getString(StringIds.error_no_project));
            }

            if (!this.skipNames) {

                if (this.project.getMarkerCount() > 0) {

                    for (int i = 0; i < this.project.getMarkerCount(); i++) {

                        try {

                            // Setting size to blankValue means that a later loadItems compares
                            // this marker's kind by blankValue, not by the kind it had before.
                            project.getMarker(i).setSize(this.blankValue);
                            project.getMarker(i).setLabel(testValue);

                        } catch (Exception e) {

                            this.logger.log(RecordEditorActivity.class.getSimpleName(), new Object() {
                            }.getClass().getEnclosingMethod().getName(), e.getMessage() + this.context.getString(StringIds.error_marker_reset) + e.getMessage());
                        }
                    }
                }

                if (this.project.getLayerCount() > 0) {

                    for (int i = 0; i < this.project.getLayerCount(); i++) {

                        try {

                            this.project.getLayer(i).setSize(this.blankValue);
                            // Layers get the sample text twice, joined by one space; a sample text
                            // "ab" gives the label "ab ab".
                            this.project.getLayer(i).setLabel(testValue + " " + testValue);

                        } catch (Exception e) {
                            this.logger.log(RecordEditorActivity.class.getSimpleName(), new Object() {
                            }.getClass().getEnclosingMethod().getName(), e.getMessage() + this.context.getString(StringIds.error_layer_reset) + e.getMessage());
                        }
                    }
                }
            }

            // Notes are only written here; loadItems and the resolve methods never read or list
            // them.
            if (!this.skipNotes) {

                if (this.project.getNoteCount() > 0) {

                    for (int i = 0; i < this.project.getNoteCount(); i++) {

                        try {

                            this.project.getNote(i).setNoteText(noteValue);

                        } catch (Exception e) {

                            this.logger.log(RecordEditorActivity.class.getSimpleName(), new Object() {
                            }.getClass().getEnclosingMethod().getName(), e.getMessage() + this.context.getString(StringIds.error_note_reset) + e.getMessage());
                        }
                    }
                }
            }

            // skipTexts covers three groups: texts, shapes and elements.
            if (!this.skipTexts) {

                for (int i = 0; i < this.project.getTextCount(); i++) {

                    CodabarElement text = this.project.getText(i);

                    // If the label is null or longer than codeFill, the substring call throws
                    // before setBlank runs. Neither setter then runs, and only a log entry
                    // results.
                    try {

                        // Each cut is taken from the full codeFill string, so a short label does
                        // not shorten the zeros available to later elements.
                        codeValue = codeFill.substring(0, text.getLabel2().length());

                        text.setBlank(this.blankValue);
                        text.setLabel2(codeValue);

                    } catch (Exception e) {
                        this.logger.log(RecordEditorActivity.class.getSimpleName(), new Object() {
                        }.getClass().getEnclosingMethod().getName(), e.getMessage() + this.context.getString(StringIds.error_text_reset) + e.getMessage());
                    }
                }

                for (int i = 0; i < this.project.getShapeCount(); i++) {

                    BarcodeField shape = this.project.getShape(i);

                    try {

                        // Shapes always take 13 characters.
                        codeValue = codeFill.substring(0, 13);

                        shape.setBlank(this.blankValue);
                        shape.setLabel2(codeValue);

                    } catch (Exception e) {
                        this.logger.log(RecordEditorActivity.class.getSimpleName(), new Object() {
                        }.getClass().getEnclosingMethod().getName(), e.getMessage() + this.context.getString(StringIds.error_shape_reset) + e.getMessage());
                    }
                }

                for (int i = 0; i < this.project.getElementCount(); i++) {

                    Element element = this.project.getElement(i);

                    element.getLabel2();

                    // The length defaults to the label's length, so the label "1234567" gives
                    // seven zeros. A bracketed config replaces this with its digit count, whatever
                    // the label length is.
                    int codeLength = element.getLabel2().length();

                    // The label read and BarcodeConfig run outside the try below. A null label or
                    // a failing config therefore reaches the outer catch, and refresh stops,
                    // leaving images, stickers, badges and lines untouched.
                    BarcodeConfig config = new BarcodeConfig(element.getHint(), this.context);

                    if(config.isBracketed()) { codeLength = config.getDigitCount(); }

                    try {

                        codeValue = codeFill.substring(0, codeLength);

                        element.setBlank(this.blankValue);
                        element.setLabel2(codeValue);

                    } catch (Exception e) {
                        this.logger.log(RecordEditorActivity.class.getSimpleName(), new Object() {
                        }.getClass().getEnclosingMethod().getName(), e.getMessage() + element.getHint() + e.getMessage());
                    }
                }
            }

            // skipImages covers three groups: images, stickers and badges.
            if (!this.skipImages) {

                for (int i = 0; i < this.project.getImageCount(); i++) {

                    ImageElement image = this.project.getImage(i);

                    try {

                        // Images and stickers cut by their own label length from the full
                        // codeFill string.
                        codeValue = codeFill.substring(0, image.getLabel2().length());

                        image.setBlank(this.blankValue);
                        image.setLabel2(codeValue);

                    } catch (Exception e) {
                        this.logger.log(RecordEditorActivity.class.getSimpleName(), new Object() {
                        }.getClass().getEnclosingMethod().getName(), this.context.getString(StringIds.error_shape_reset) + e.getMessage());
                    }
                }

                for (int i = 0; i < this.project.getStickerCount(); i++) {

                    StickerElement sticker = this.project.getSticker(i);

                    try {

                        codeValue = codeFill.substring(0, sticker.getLabel2().length());

                        sticker.setBlank(this.blankValue);
                        sticker.setLabel2(codeValue);

                    } catch (Exception e) {
                        this.logger.log(RecordEditorActivity.class.getSimpleName(), new Object() {
                        }.getClass().getEnclosingMethod().getName(), e.getMessage() + this.context.getString(StringIds.error_sticker_reset) + e.getMessage());
                    }
                }

                for (int i = 0; i < this.project.getBadgeCount(); i++) {

                    BadgeElement badge = this.project.getBadge(i);

                    try {

                        // Badges cut from their own eight-zero string, not from codeFill. A label
                        // of nine or more characters makes substring throw, and the failure is
                        // logged with the badge unchanged.
                        String badgeValue = "00000000".substring(0, badge.getLabel2().length());

                        badge.setBlank(this.blankValue);
                        badge.setLabel2(badgeValue);

                    } catch (Exception e) {
                        this.logger.log(RecordEditorActivity.class.getSimpleName(), new Object() {
                        }.getClass().getEnclosingMethod().getName(), e.getMessage() + this.context.getString(StringIds.error_sticker_reset) + e.getMessage());
                    }
                }
            }

            // skipDrawings covers lines. Each line gets the same fixed run of zeros, whatever its
            // current label length.
            if (!this.skipDrawings) {

                for (int i = 0; i < this.project.getLineCount(); i++) {

                    Ean128Element line = this.project.getLine(i);

                    try {

                        line.setBlank(this.blankValue);
                        line.setLabel2("00000000000000000");

                    } catch (Exception e) {
                        this.logger.log(RecordEditorActivity.class.getSimpleName(), new Object() {
                        }.getClass().getEnclosingMethod().getName(), this.context.getString(StringIds.error_line_reset) + e.getMessage());
                    }
                }
            }

        }catch (Exception e){
            // Logs only the message. Any failure outside the per-element tries ends refresh here,
            // and later groups keep their values.
            this.logger.log(RecordEditorActivity.class.getSimpleName(), new Object(){}.getClass().getEnclosingMethod().getName(), e.getMessage() );
        }
    }

    /**
     * Fills fallback formula fields, those whose source type matches none of the three named
     * sources. For each field, the payload gives the source type and primary field, ValuesDbHelper
     * gives the key stored under that source type, and a TableDatabase for that type returns the
     * matching value. A null result leaves the label unchanged. The method only walks the fallback
     * lists, so loadItems must run first.
     */
    public void resolveDataSources(){

        ValuesDbHelper valuesDbHelper = new ValuesDbHelper(this.context);
        // One DbSource serves every element here and is reloaded through setPayload before each
        // use.
        DbSource dbSource = new DbSource(this.context, null);

        for(int i = 0; i < this.itemFallback.size(); i++){

            dbSource.setPayload(this.itemFallback.get(i).getExtra());

            String srcField = dbSource.getPrimaryField();

            String srcKey = valuesDbHelper.getStoredValue(dbSource.getSourceType());

            // A new TableDatabase is opened for each element, named by that element's source type,
            // so elements from different sources read different tables.
            TableDatabase dataSourceDbHelper = new TableDatabase(this.context, dbSource.getSourceType(),  null);

            // This local newValue hides the field of the same name, so the value used by
            // renameValues is not changed here.
            String newValue = dataSourceDbHelper.getValueWhere(dbSource.getSourceType(), srcField, srcKey);

            if(newValue != null){ this.itemFallback.get(i).setLabel(newValue);}
        }

        for(int i = 0; i < this.detailFallback.size(); i++){

            dbSource.setPayload(this.detailFallback.get(i).getExtra());

            String srcField = dbSource.getPrimaryField();

            String srcKey = valuesDbHelper.getStoredValue(dbSource.getSourceType());

            TableDatabase dataSourceDbHelper = new TableDatabase(this.context, dbSource.getSourceType(),  null);

            String newValue = dataSourceDbHelper.getValueWhere(dbSource.getSourceType(), srcField, srcKey);

            if(newValue != null){ this.detailFallback.get(i).setLabel(newValue);}
        }

        for(int i = 0; i < this.elementFallback.size(); i++){

            dbSource.setPayload(this.elementFallback.get(i).getKind());

            String srcField = dbSource.getPrimaryField();

            String srcKey = valuesDbHelper.getStoredValue(dbSource.getSourceType());

            TableDatabase dataSourceDbHelper = new TableDatabase(this.context, dbSource.getSourceType(),  null);

            String newValue = dataSourceDbHelper.getValueWhere(dbSource.getSourceType(), srcField, srcKey);

            if(newValue != null){ this.elementFallback.get(i).setLabel2(newValue);}
        }

        for(int i = 0; i < this.imageFallback.size(); i++){

            dbSource.setPayload(this.imageFallback.get(i).getKind());

            String srcField = dbSource.getPrimaryField();

            String srcKey = valuesDbHelper.getStoredValue(dbSource.getSourceType());

            TableDatabase dataSourceDbHelper = new TableDatabase(this.context, dbSource.getSourceType(),  null);

            String newValue = dataSourceDbHelper.getValueWhere(dbSource.getSourceType(), srcField, srcKey);

            if(newValue != null){ this.imageFallback.get(i).setLabel2(newValue);}
        }

        for(int i = 0; i < this.codabarFallback.size(); i++){

            dbSource.setPayload(this.codabarFallback.get(i).getKind());

            String srcField = dbSource.getPrimaryField();

            String srcKey = valuesDbHelper.getStoredValue(dbSource.getSourceType());

            TableDatabase dataSourceDbHelper = new TableDatabase(this.context, dbSource.getSourceType(),  null);

            String newValue = dataSourceDbHelper.getValueWhere(dbSource.getSourceType(), srcField, srcKey);

            if(newValue != null){ this.codabarFallback.get(i).setLabel2(newValue);}
        }

        // Line tables are read row by row, up to six rows, stopping at the first null label. Only
        // rows labelled with the formula kind are resolved, and each such row's unit holds its
        // payload.
        for(int i = 0; i < this.dataFallback.size(); i++){

            ItemTable table = this.dataFallback.get(i).getTable();

            for(int j = 0; j < 6 && table.getLabel(j) != null; j++){

                if(table.getLabel(j).equals(this.resources.getString(StringIds.formula_kind))){

                    dbSource.setPayload(table.getUnit(j));

                    String srcField = dbSource.getPrimaryField();
                    String srcKey = valuesDbHelper.getStoredValue(dbSource.getSourceType());

                    TableDatabase dataSourceDbHelper = new TableDatabase(this.context, dbSource.getSourceType(),  null);
                    String newValue = dataSourceDbHelper.getValueWhere(dbSource.getSourceType(), srcField, srcKey);

                    // When a value is found, it goes into the payload's secondary field, and the
                    // row's unit is rewritten with toPayload. The row then carries the value in
                    // its payload as well as in its value.
                    if(newValue != null){ dbSource.setSecondaryField(newValue);}

                    srcField = dbSource.getPrimaryField();

                    table.setUnit(j, dbSource.toPayload());

                    AiTable aiTable = new AiTable(this.context);
                    aiTable.setAi(table.getCode(j));

                    // For a fixed-length code, the value is prefixed with minLength zeros and then
                    // cut to its last minLength characters. With minLength 6: "123" becomes
                    // "000000123" and then "000123"; "12345678" becomes "345678"; a missing value
                    // becomes "000000".
                    if(aiTable.isFixed()){

                        String gs1Fill = "";
                        for(int k = 0; k < aiTable.getMinLength(); k++){ gs1Fill += "0";}

                        if(newValue == null){ newValue = "";}

                        gs1Fill += newValue;

                        gs1Fill = gs1Fill.substring(gs1Fill.length() - aiTable.getMinLength(), gs1Fill.length());

                        newValue = gs1Fill;

                    } else {

                        // Variable-length codes store the value as found, or "0" when the lookup
                        // returned null.
                        if (newValue == null) { newValue = "0";}
                    }

                    table.setValue(j, newValue);
                }
            }

            // setTable writes the edited table back. An element that loadItems listed once per
            // formula row has its table processed once for each listing.
            this.dataFallback.get(i).setTable(table);
        }

        for(int i = 0; i < this.badgeFallback.size(); i++){

            dbSource.setPayload(this.badgeFallback.get(i).getKind());

            String srcField = dbSource.getPrimaryField();

            String srcKey = valuesDbHelper.getStoredValue(dbSource.getSourceType());

            TableDatabase dataSourceDbHelper = new TableDatabase(this.context, dbSource.getSourceType(),  null);

            String newValue = dataSourceDbHelper.getValueWhere(dbSource.getSourceType(), srcField, srcKey);

            if(newValue != null){ this.badgeFallback.get(i).setLabel2(newValue);}
        }

        for(int i = 0; i < this.stickerFallback.size(); i++){

            dbSource.setPayload(this.stickerFallback.get(i).getKind());

            String srcField = dbSource.getPrimaryField();

            String srcKey = valuesDbHelper.getStoredValue(dbSource.getSourceType());

            TableDatabase dataSourceDbHelper = new TableDatabase(this.context, dbSource.getSourceType(),  null);

            String newValue = dataSourceDbHelper.getValueWhere(dbSource.getSourceType(), srcField, srcKey);

            if(newValue != null){ this.stickerFallback.get(i).setLabel2(newValue);}
        }

        for(int i = 0; i < this.barcodeFallback.size(); i++){

            dbSource.setPayload(this.barcodeFallback.get(i).getKind());

            String srcField = dbSource.getPrimaryField();

            String srcKey = valuesDbHelper.getStoredValue(dbSource.getSourceType());

            TableDatabase dataSourceDbHelper = new TableDatabase(this.context, dbSource.getSourceType(),  null);

            String newValue = dataSourceDbHelper.getValueWhere(dbSource.getSourceType(), srcField, srcKey);

            if(newValue != null){ this.barcodeFallback.get(i).setLabel2(newValue);}
        }
    }

    /**
     * Fills formula fields of the customer source type with fields of the customer whose key is
     * stored under "Customers". If that key is null or the text "null", nothing changes. Unlike
     * resolveDataSources, each label is set even when the lookup returns null.
     */
    public void resolveCustomers(){

        CustomerDatabaseHelper customerDatabaseHelper = new CustomerDatabaseHelper(this.context);
        DbSource dbSource = new DbSource(this.context, null);

        ValuesDbHelper valuesDbHelper = new ValuesDbHelper(this.context);

        String customerKey = valuesDbHelper.getStoredValue("Customers");

        if(customerKey == null || customerKey.equals("null") ){ return;}

        // The primary field of each payload names the customer column to read for the stored
        // customer key.
        for(int i = 0; i < this.itemTypeB.size(); i++){

            dbSource.setPayload(this.itemTypeB.get(i).getExtra());

            String customerField = dbSource.getPrimaryField();

            this.itemTypeB.get(i).setLabel(customerDatabaseHelper.getFieldByName(customerField, customerKey));
        }

        for(int i = 0; i < this.detailTypeB.size(); i++){

            dbSource.setPayload(this.detailTypeB.get(i).getExtra());

            String customerField = dbSource.getPrimaryField();

            this.detailTypeB.get(i).setLabel(customerDatabaseHelper.getFieldByName(customerField, customerKey));
        }

        for(int i = 0; i < this.elementTypeB.size(); i++){

            dbSource.setPayload(this.elementTypeB.get(i).getKind());

            String customerField = dbSource.getPrimaryField();

            this.elementTypeB.get(i).setLabel2(customerDatabaseHelper.getFieldByName(customerField, customerKey));
        }

        for(int i = 0; i < this.barcodeTypeB.size(); i++){

            dbSource.setPayload(this.barcodeTypeB.get(i).getKind());

            String customerField = dbSource.getPrimaryField();

            this.barcodeTypeB.get(i).setLabel2(customerDatabaseHelper.getFieldByName(customerField, customerKey));
        }

        for(int i = 0; i < this.codabarTypeB.size(); i++){

            dbSource.setPayload(this.codabarTypeB.get(i).getKind());

            String customerField = dbSource.getPrimaryField();

            this.codabarTypeB.get(i).setLabel2(customerDatabaseHelper.getFieldByName(customerField, customerKey));
        }

        for(int i = 0; i < this.dataTypeB.size(); i++){

            Ean128Element dataMatrixElement = this.dataTypeB.get(i);

            ItemTable table = dataMatrixElement.getTable();

            for(int j = 0; j < 6 && table.getLabel(j) != null; j++){

                if(table.getLabel(j).equals(this.resources.getString(StringIds.formula_kind))){

                    dbSource.setPayload(table.getUnit(j));

                    // The secondary field here becomes the customer key itself, not a looked-up
                    // value, before the unit is rewritten with toPayload.
                    dbSource.setSecondaryField(customerKey);

                    String customerField = dbSource.getPrimaryField();

                    table.setUnit(j, dbSource.toPayload());

                    AiTable aiTable = new AiTable(this.context);
                    aiTable.setAi(table.getCode(j));

                    String elementValue = null;

                    if(aiTable.isFixed()){

                        String gs1Fill = "";

                        for(int k = 0; k < aiTable.getMinLength(); k++){ gs1Fill += "0";}

                        // Same padding rule as in resolveDataSources. The value is zero-padded and
                        // the last minLength characters are kept, so with minLength 4, "12"
                        // becomes "0012". A missing value counts as empty and gives all zeros.
                        String customerValue = customerDatabaseHelper.getFieldByName(customerField, customerKey);
                        if(customerValue == null){ customerValue = "";}
                        elementValue = (gs1Fill + customerValue).substring((gs1Fill + customerValue).length() - aiTable.getMinLength(), (gs1Fill + customerValue).length());

                    } else {

                        // Variable-length codes store the lookup result directly, which may be
                        // null.
                        elementValue = customerDatabaseHelper.getFieldByName(customerField, customerKey);
                    }

                    table.setValue(j, elementValue);
                }
            }

            this.dataTypeB.get(i).setTable(table);
        }

        for(int i = 0; i < this.badgeTypeB.size(); i++){

            dbSource.setPayload(this.badgeTypeB.get(i).getKind());

            String customerField = dbSource.getPrimaryField();

            this.badgeTypeB.get(i).setLabel2(customerDatabaseHelper.getFieldByName(customerField, customerKey));
        }

        for(int i = 0; i < this.stickerTypeB.size(); i++){

            dbSource.setPayload(this.stickerTypeB.get(i).getKind());

            String customerField = dbSource.getPrimaryField();

            this.stickerTypeB.get(i).setLabel2(customerDatabaseHelper.getFieldByName(customerField, customerKey));
        }

        for(int i = 0; i < this.imageTypeB.size(); i++){

            dbSource.setPayload(this.imageTypeB.get(i).getKind());

            String customerField = dbSource.getPrimaryField();

            this.imageTypeB.get(i).setLabel2(customerDatabaseHelper.getFieldByName(customerField, customerKey));
        }
    }

    /**
     * Applies the oldValue-to-newValue pair given through the setters. It relabels matching
     * entries in seenNameLabels and each date field whose kind equals oldValue (extra for markers
     * and layers). Only labels change: seenNames and the date codes keep oldValue, so a second
     * call with the same pair hits the same entries. Only the date lists are touched, so loadItems
     * must run first.
     */
    public void renameValues(){

        for(int i = 0; i < this.seenNames.size(); i++){

            if(this.seenNames.get(i).equals(this.oldValue)){

                this.seenNameLabels.set(i, this.newValue);
            }
        }

        for(int i = 0; i < this.codabarDates.size(); i++){

            if(this.codabarDates.get(i).getKind().equals(this.oldValue)){

                this.codabarDates.get(i).setLabel2(this.newValue);
            }
        }

        for(int i = 0; i < this.itemDates.size(); i++){

            if(this.itemDates.get(i).getExtra().equals(this.oldValue)){

                this.itemDates.get(i).setLabel(this.newValue);
            }
        }

        for(int i = 0; i < this.detailDates.size(); i++){

            if(this.detailDates.get(i).getExtra().equals(this.oldValue)){

                this.detailDates.get(i).setLabel(this.newValue);
            }
        }

        for(int i = 0; i < this.elementDates.size(); i++){

            if(this.elementDates.get(i).getKind().equals(this.oldValue)){

                this.elementDates.get(i).setLabel2(this.newValue);
            }
        }

        for(int i = 0; i < this.imageDates.size(); i++){

            if(this.imageDates.get(i).getKind().equals(this.oldValue)){

                this.imageDates.get(i).setLabel2(this.newValue);
            }
        }

        for(int i = 0; i < this.badgeDates.size(); i++){

            if(this.badgeDates.get(i).getKind().equals(this.oldValue)){

                this.badgeDates.get(i).setLabel2(this.newValue);
            }
        }

        for(int i = 0; i < this.barcodeDates.size(); i++){

            if(this.barcodeDates.get(i).getKind().equals(this.oldValue)){

                this.barcodeDates.get(i).setLabel2(this.newValue);
            }
        }

        for(int i = 0; i < this.stickerDates.size(); i++){

            if(this.stickerDates.get(i).getKind().equals(this.oldValue)){

                this.stickerDates.get(i).setLabel2(this.newValue);
            }
        }

        // For line elements, every row from 0 to 5 is compared by its unit, and the row's value,
        // not its unit, receives newValue. The table is changed in place on the object that
        // getTable returned.
        for(int i = 0; i < this.dataDates.size(); i++){

            ItemTable table = this.dataDates.get(i).getTable();

            for(int j = 0; j < 6; j++){

                if(table.getUnit(j).equals(this.oldValue)){

                    table.setValue(j, this.newValue);
                }
            }
        }
    }

    /**
     * Follows the same steps as resolveCustomers for the product source type: the key is stored
     * under "Products", and values come from ProductDbHelper by column and product. A null or
     * "null" key leaves every field unchanged.
     */
    public void resolveProducts(){

        ProductDbHelper productDbHelper = new ProductDbHelper(this.context);
        DbSource dbSource = new DbSource(this.context, null);

        ValuesDbHelper valuesDbHelper = new ValuesDbHelper(this.context);

        String productKey = valuesDbHelper.getStoredValue("Products");

        if(productKey == null || productKey.equals("null") ){ return;}

        // Labels are set to whatever the lookup returns, null included, with no check.
        for(int i = 0; i < this.itemTypeA.size(); i++){

            dbSource.setPayload(this.itemTypeA.get(i).getExtra());

            String customerField = dbSource.getPrimaryField();

            this.itemTypeA.get(i).setLabel(productDbHelper.getColumnValueByProduct(customerField, productKey));
        }

        for(int i = 0; i < this.detailTypeA.size(); i++){

            dbSource.setPayload(this.detailTypeA.get(i).getExtra());

            String customerField = dbSource.getPrimaryField();

            this.detailTypeA.get(i).setLabel(productDbHelper.getColumnValueByProduct(customerField, productKey));
        }

        for(int i = 0; i < this.elementTypeA.size(); i++){

            dbSource.setPayload(this.elementTypeA.get(i).getKind());

            String customerField = dbSource.getPrimaryField();

            this.elementTypeA.get(i).setLabel2(productDbHelper.getColumnValueByProduct(customerField, productKey));
        }

        for(int i = 0; i < this.imageTypeA.size(); i++){

            dbSource.setPayload(this.imageTypeA.get(i).getKind());

            String customerField = dbSource.getPrimaryField();

            this.imageTypeA.get(i).setLabel2(productDbHelper.getColumnValueByProduct(customerField, productKey));
        }

        for(int i = 0; i < this.codabarTypeA.size(); i++){

            dbSource.setPayload(this.codabarTypeA.get(i).getKind());

            String customerField = dbSource.getPrimaryField();

            this.codabarTypeA.get(i).setLabel2(productDbHelper.getColumnValueByProduct(customerField, productKey));
        }

        for(int i = 0; i < this.dataTypeA.size(); i++){

            Ean128Element dataMatrixElement = this.dataTypeA.get(i);

            ItemTable table = dataMatrixElement.getTable();

            for(int j = 0; j < 6 && table.getLabel(j) != null; j++){

                if(table.getLabel(j).equals(this.resources.getString(StringIds.formula_kind))){

                    dbSource.setPayload(table.getUnit(j));

                    dbSource.setSecondaryField(productKey);

                    String productField = dbSource.getPrimaryField();

                    table.setUnit(j, dbSource.toPayload());

                    String elementValue = null;

                    AiTable aiTable = new AiTable(this.context);
                    aiTable.setAi(table.getCode(j));

                    if(aiTable.isFixed()){

                        String gs1Fill = "";

                        for(int k = 0; k < aiTable.getMinLength(); k++){ gs1Fill += "0";}

                        String productValue = productDbHelper.getColumnValueByProduct(productField, productKey);
                        if(productValue == null){ productValue = "";}
                        elementValue = (gs1Fill + productValue).substring((gs1Fill + productValue).length() - aiTable.getMinLength(), (gs1Fill + productValue).length());

                    } else {

                        elementValue = productDbHelper.getColumnValueByProduct(productField, productKey);
                    }

                    table.setValue(j, elementValue);
                }
            }

            this.dataTypeA.get(i).setTable(table);
        }

        for(int i = 0; i < this.badgeTypeA.size(); i++){

            dbSource.setPayload(this.badgeTypeA.get(i).getKind());

            String customerField = dbSource.getPrimaryField();

            this.badgeTypeA.get(i).setLabel2(productDbHelper.getColumnValueByProduct(customerField, productKey));
        }

        for(int i = 0; i < this.stickerTypeA.size(); i++){

            dbSource.setPayload(this.stickerTypeA.get(i).getKind());

            String customerField = dbSource.getPrimaryField();

            this.stickerTypeA.get(i).setLabel2(productDbHelper.getColumnValueByProduct(customerField, productKey));
        }

        for(int i = 0; i < this.barcodeTypeA.size(); i++){

            dbSource.setPayload(this.barcodeTypeA.get(i).getKind());

            String customerField = dbSource.getPrimaryField();

            this.barcodeTypeA.get(i).setLabel2(productDbHelper.getColumnValueByProduct(customerField, productKey));
        }
    }

    /**
     * Follows the same steps as resolveCustomers for the provider source type: the key is stored
     * under "Providers", and values come from ProviderDbHelper by column and name. Line tables in
     * dataTypeC get the same padding for fixed-length codes.
     */
    public void resolveProviders(){

        ProviderDbHelper providerDbHelper = new ProviderDbHelper(this.context);
        DbSource dbSource = new DbSource(this.context, null);

        ValuesDbHelper valuesDbHelper = new ValuesDbHelper(this.context);

        String providerKey = valuesDbHelper.getStoredValue("Providers");

        if(providerKey == null || providerKey.equals("null") ){ return;}

        for(int i = 0; i < this.itemTypeC.size(); i++){

            dbSource.setPayload(this.itemTypeC.get(i).getExtra());

            String customerField = dbSource.getPrimaryField();

            this.itemTypeC.get(i).setLabel(providerDbHelper.getColumnValueByName(customerField, providerKey));
        }

        for(int i = 0; i < this.detailTypeC.size(); i++){

            dbSource.setPayload(this.detailTypeC.get(i).getExtra());

            String customerField = dbSource.getPrimaryField();

            this.detailTypeC.get(i).setLabel(providerDbHelper.getColumnValueByName(customerField, providerKey));
        }

        for(int i = 0; i < this.elementTypeC.size(); i++){

            dbSource.setPayload(this.elementTypeC.get(i).getKind());

            String customerField = dbSource.getPrimaryField();

            this.elementTypeC.get(i).setLabel2(providerDbHelper.getColumnValueByName(customerField, providerKey));
        }

        for(int i = 0; i < this.imageTypeC.size(); i++){

            dbSource.setPayload(this.imageTypeC.get(i).getKind());

            String customerField = dbSource.getPrimaryField();

            this.imageTypeC.get(i).setLabel2(providerDbHelper.getColumnValueByName(customerField, providerKey));
        }

        for(int i = 0; i < this.codabarTypeC.size(); i++){

            dbSource.setPayload(this.codabarTypeC.get(i).getKind());

            String customerField = dbSource.getPrimaryField();

            this.codabarTypeC.get(i).setLabel2(providerDbHelper.getColumnValueByName(customerField, providerKey));
        }

        for(int i = 0; i < this.dataTypeC.size(); i++){

            Ean128Element dataMatrixElement = this.dataTypeC.get(i);

            ItemTable table = dataMatrixElement.getTable();

            for(int j = 0; j < 6 && table.getLabel(j) != null; j++){

                if(table.getLabel(j).equals(this.resources.getString(StringIds.formula_kind))){

                    dbSource.setPayload(table.getUnit(j));

                    dbSource.setSecondaryField(providerKey);

                    String customerField = dbSource.getPrimaryField();

                    table.setUnit(j, dbSource.toPayload());

                    String elementValue = null;

                    AiTable aiTable = new AiTable(this.context);
                    aiTable.setAi(table.getCode(j));

                    if(aiTable.isFixed()){

                        String gs1Fill = "";

                        for(int k = 0; k < aiTable.getMinLength(); k++){ gs1Fill += "0";}

                        String providerValue = providerDbHelper.getColumnValueByName(customerField, providerKey);
                        if(providerValue == null){ providerValue = "";}
                        elementValue = (gs1Fill + providerValue).substring((gs1Fill + providerValue).length() - aiTable.getMinLength(), (gs1Fill + providerValue).length());

                    } else {

                        elementValue = providerDbHelper.getColumnValueByName(customerField, providerKey);
                    }

                    table.setValue(j, elementValue);
                }
            }

            this.dataTypeC.get(i).setTable(table);

        }

        for(int i = 0; i < this.badgeTypeC.size(); i++){

            dbSource.setPayload(this.badgeTypeC.get(i).getKind());

            String customerField = dbSource.getPrimaryField();

            this.badgeTypeC.get(i).setLabel2(providerDbHelper.getColumnValueByName(customerField, providerKey));
        }

        for(int i = 0; i < this.stickerTypeC.size(); i++){

            dbSource.setPayload(this.stickerTypeC.get(i).getKind());

            String customerField = dbSource.getPrimaryField();

            this.stickerTypeC.get(i).setLabel2(providerDbHelper.getColumnValueByName(customerField, providerKey));
        }

        for(int i = 0; i < this.barcodeTypeC.size(); i++){

            dbSource.setPayload(this.barcodeTypeC.get(i).getKind());

            String customerField = dbSource.getPrimaryField();

            this.barcodeTypeC.get(i).setLabel2(providerDbHelper.getColumnValueByName(customerField, providerKey));
        }
    }

    /**
     * Null until findTargetValue matches; the constructor runs that lookup only when a targetKey
     * is given.
     */
    public String getFoundValue(){ return this.foundValue;}

    /**
     * These getters return the live lists, not copies, so callers see later additions, and any
     * change a caller makes is seen by this object.
     */
    public ArrayList<String> getSeenKeys(){

        return this.seenKeys;
    }

    public ArrayList<String> getSeenCodes(){

        return this.seenCodes;
    }

    public ArrayList<String> getSeenCodeLabels(){

        return this.seenCodeLabels;
    }

    public ArrayList<String> getSeenNames(){

        return this.seenNames;
    }

    public ArrayList<String> getSeenNameLabels(){

        return this.seenNameLabels;
    }

    public Project getProject(){

        return this.project;
    }

    /**
     * The has flags report what loadItems found; before the first pass all of them are false.
     */
    public boolean hasTypeB(){

        return this.hasTypeB;
    }

    public boolean hasTypeA(){

        return this.hasTypeA;
    }

    public boolean hasTypeC(){

        return this.hasTypeC;
    }

    public boolean hasVoices(){

        return this.hasVoices;
    }

    public boolean hasDates(){

        return this.hasDates;
    }

    /**
     * Rebuilds the text of each voice field collected by loadItems. A TextCutLinks is built from
     * the project and the field's kind (extra for markers and layers), and its buildCutText result
     * becomes the label. The method ends with refresh.
     */
    public void applyCutLinks(){

        for(int i = 0; i <this.codabarVoices.size(); i++){

            TextCutLinks linked = new TextCutLinks(this.project, this.codabarVoices.get(i).getKind(),this.context);

            String cutText = linked.buildCutText();

            this.codabarVoices.get(i).setLabel2(cutText);
        }

        for(int i = 0; i < this.itemVoices.size(); i++){

            TextCutLinks linked = new TextCutLinks(this.project, this.itemVoices.get(i).getExtra(),this.context);

            String cutText = linked.buildCutText();

            this.itemVoices.get(i).setLabel(cutText);
        }

        for(int i = 0; i < this.detailVoices.size(); i++){

            TextCutLinks linked = new TextCutLinks(this.project, this.detailVoices.get(i).getExtra(),this.context);

            String cutText = linked.buildCutText();

            this.detailVoices.get(i).setLabel(cutText);
        }

        for(int i = 0; i < this.elementVoices.size(); i++){

            TextCutLinks linked = new TextCutLinks(this.project, this.elementVoices.get(i).getKind(),this.context);

            String cutText = linked.buildCutText();

            this.elementVoices.get(i).setLabel2(cutText);
        }

        for(int i = 0; i < this.imageVoices.size(); i++){

            TextCutLinks linked = new TextCutLinks(this.project, this.imageVoices.get(i).getKind(),this.context);

            String cutText = linked.buildCutText();

            this.imageVoices.get(i).setLabel2(cutText);
        }

        for(int i = 0; i < this.badgeVoices.size(); i++){

            TextCutLinks linked = new TextCutLinks(this.project, this.badgeVoices.get(i).getKind(),this.context);

            String cutText = linked.buildCutText();

            this.badgeVoices.get(i).setLabel2(cutText);
        }

        for(int i = 0; i < this.barcodeVoices.size(); i++){

            TextCutLinks linked = new TextCutLinks(this.project, this.barcodeVoices.get(i).getKind(),this.context);

            String cutText = linked.buildCutText();

            this.barcodeVoices.get(i).setLabel2(cutText);
        }

        for(int i = 0; i < this.stickerVoices.size(); i++){

            TextCutLinks linked = new TextCutLinks(this.project, this.stickerVoices.get(i).getKind(),this.context);

            String cutText = linked.buildCutText();

            this.stickerVoices.get(i).setLabel2(cutText);
        }

        // refresh then overwrites each group whose skip flag is false, including voice fields just
        // rebuilt in those groups.
        this.refresh();
    }

    /**
     * Makes one pass over the project, and each element's size string selects what happens. Name,
     * value and text fields are resolved by FieldResolver. Origin fields either take desiredLabel
     * or are recorded and optionally edited. Date, voice and source fields join their lists, and
     * formula fields are grouped by DbSource source type. The checks are separate ifs. Lists are
     * appended on each call, so a second call lists the same elements again.
     */
    public void loadItems(boolean checkCode, String desiredKind, String desiredLabel) {

        // These are read from resources on each call. A formula field whose DbSource type equals
        // none of the three goes to the fallback lists, and its type is recorded in seenKeys.
        String typeA = this.resources.getString(StringIds.source_products);
        String typeB = this.resources.getString(StringIds.source_customers);
        String typeC = this.resources.getString(StringIds.source_providers);

        if (this.project == null) { return; }

        for (int i = 0; i < this.project.getTextCount(); i++) {

            CodabarElement textElement = this.project.getText(i);

            if (textElement.getSize().equals(this.nameKind) || textElement.getSize().equals(this.valueKind) || textElement.getSize().equals(this.textKind)) {

                // FieldResolver gets the size, the code, the current label and lookupKey, and its
                // getValue result replaces the label.
                FieldResolver fieldResolver = new FieldResolver(this.context, this.project, textElement.getSize(), textElement.getKind(), textElement.getLabel2(), null, this.lookupKey);

                textElement.setLabel2(fieldResolver.getValue());
            }

            if (textElement.getSize().equals(this.originKind)) {

                String code = textElement.getKind();

                // With desiredKind set, only origin fields whose code matches change, and no codes
                // are recorded and no dialogs open. For example, applyInputs(false, "K1", "abc")
                // sets the label "abc" on each origin field coded "K1".
                if (desiredKind != null) {

                    if (code.equals(desiredKind)) {

                        textElement.setLabel2(desiredLabel);
                    }

                } else {

                    // Without desiredKind, each distinct origin code is recorded once, with the
                    // label it holds at this point.
                    addSeenCode(code, textElement.getLabel2());

                    if (checkCode) {

                        // A dialog opens for each origin field, not for each distinct code, so one
                        // pass with checkCode can open several dialogs, even for repeated codes.
                        this.showEditDialog(textElement.getKind(), null, textElement, null, null, null, null, null, null);
                    }
                }
            }

            // Date fields are recorded by code in the seen names, so renameValues can later
            // relabel them by that code.
            if (textElement.getSize().equals(this.dateKind)) {

                this.addSeenName(textElement.getKind(), textElement.getLabel2());

                this.codabarDates.add(textElement);

                this.hasDates = true;
            }

            if (textElement.getSize().equals(this.voiceKind)) {

                this.hasVoices = true;

                this.codabarVoices.add(textElement);
            }

            if (textElement.getSize().equals(this.sourceKind)) {

                this.codabarSources.add(textElement);
            }

            // The source type is parsed from the field's kind. Matching is exact string equality
            // with the three resource strings read above.
            if (textElement.getSize().equals(this.formulaKind)) {

                DbSource dbSource = new DbSource(this.context, textElement.getKind());

                if (dbSource.getSourceType().equals(typeA)) {

                    this.hasTypeA = true;

                    this.codabarTypeA.add(textElement);

                } else if (dbSource.getSourceType().equals(typeB)) {

                    this.hasTypeB = true;

                    this.codabarTypeB.add(textElement);

                } else if (dbSource.getSourceType().equals(typeC)) {

                    this.hasTypeC = true;

                    this.codabarTypeC.add(textElement);

                } else {

                    this.setHasFallback(true);

                    this.codabarFallback.add(textElement);

                    // The source type goes into seenKeys without duplicates, so callers get one
                    // entry per other source in use.
                    this.addSeenKey(new DbSource(this.context, textElement.getKind()).getSourceType());
                }
            }
        }

        for (int i = 0; i < this.project.getMarkerCount(); i++) {

            ItemBase markerElement = this.project.getMarker(i);

            if (markerElement.getSize().equals(this.nameKind) || markerElement.getSize().equals(this.valueKind) || markerElement.getSize().equals(this.textKind)) {

                FieldResolver fieldResolver = new FieldResolver(this.context, this.project, markerElement.getSize(), markerElement.getExtra(), markerElement.getLabel(), null, this.lookupKey);

                this.project.getMarker(i).setLabel(fieldResolver.getValue());
            }

            if (markerElement.getSize().equals(this.originKind)) {

                String code = markerElement.getExtra();

                if (desiredKind != null) {

                    if (code.equals(desiredKind)) {

                        markerElement.setLabel(desiredLabel);
                    }

                } else {

                    addSeenCode(code, markerElement.getLabel());

                    if (checkCode) {

                        this.showEditDialog(markerElement.getExtra(), markerElement, null, null, null, null, null, null, null);
                    }
                }
            }

            if (markerElement.getSize().equals(this.dateKind)) {

                this.hasDates = true;

                this.addSeenName(markerElement.getExtra(), markerElement.getLabel());

                this.itemDates.add(markerElement);
            }

            if (markerElement.getSize().equals(this.sourceKind)) {

                this.itemSources.add(markerElement);
            }

            if (markerElement.getSize().equals(this.voiceKind)) {

                this.hasVoices = true;

                this.itemVoices.add(markerElement);
            }

            if (markerElement.getSize().equals(this.formulaKind)) {

                DbSource dbSource = new DbSource(this.context, markerElement.getExtra());

                if (dbSource.getSourceType().equals(typeA)) {

                    this.hasTypeA = true;

                    this.itemTypeA.add(markerElement);

                } else if (dbSource.getSourceType().equals(typeB)) {

                    this.hasTypeB = true;

                    this.itemTypeB.add(markerElement);

                } else if (dbSource.getSourceType().equals(typeC)) {

                    this.hasTypeC = true;

                    this.itemTypeC.add(markerElement);

                } else {

                    this.setHasFallback(true);

                    this.itemFallback.add(markerElement);

                    this.addSeenKey(new DbSource(this.context, markerElement.getExtra()).getSourceType());
                }
            }
        }

        for (int i = 0; i < this.project.getLayerCount(); i++) {

            // Layers go through the same branches as markers: extra is their code and setLabel
            // their value.
            ItemBase layerElement = this.project.getLayer(i);

            if (layerElement.getSize().equals(this.nameKind) || layerElement.getSize().equals(this.valueKind) || layerElement.getSize().equals(this.textKind)) {

                FieldResolver fieldResolver = new FieldResolver(this.context, this.project, layerElement.getSize(), layerElement.getExtra(), layerElement.getLabel(), null, this.lookupKey);

                this.project.getLayer(i).setLabel(fieldResolver.getValue());
            }

            if (layerElement.getSize().equals(this.originKind)) {

                if (desiredKind != null) {

                    if (layerElement.getExtra().equals(desiredKind)) {

                        layerElement.setLabel(desiredLabel);
                    }

                } else {

                    this.addSeenCode(layerElement.getExtra(), layerElement.getLabel());

                    if (checkCode) {

                        this.showEditDialog(layerElement.getExtra(), layerElement, null, null, null, null, null, null, null);
                    }
                }
            }

            // Layers are stored in the detail lists through raw lists.
            if (layerElement.getSize().equals(this.dateKind)) {

                this.hasDates = true;

                this.addSeenName(layerElement.getExtra(), layerElement.getLabel());

                ((ArrayList) this.detailDates).add((Object) layerElement);
            }

            if (layerElement.getSize().equals(this.sourceKind)) {

                ((ArrayList) this.detailSources).add((Object) layerElement);
            }

            if (layerElement.getSize().equals(this.voiceKind)) {

                this.hasVoices = true;

                ((ArrayList) this.detailVoices).add((Object) layerElement);
            }

            if (layerElement.getSize().equals(this.formulaKind)) {

                DbSource dbSource = new DbSource(this.context, layerElement.getExtra());

                if (dbSource.getSourceType().equals(typeA)) {

                    this.hasTypeA = true;

                    ((ArrayList) this.detailTypeA).add((Object) layerElement);

                } else if (dbSource.getSourceType().equals(typeB)) {

                    this.hasTypeB = true;

                    ((ArrayList) this.detailTypeB).add((Object) layerElement);

                } else if (dbSource.getSourceType().equals(typeC)) {

                    this.hasTypeC = true;

                    ((ArrayList) this.detailTypeC).add((Object) layerElement);

                } else {

                    this.setHasFallback(true);

                    ((ArrayList) this.detailFallback).add((Object) layerElement);

                    this.addSeenKey(new DbSource(this.context, layerElement.getExtra()).getSourceType());
                }
            }
        }

        for (int i = 0; i < this.project.getImageCount(); i++) {

            ImageElement imageElement = this.project.getImage(i);

            if (imageElement.getSize().equals(this.nameKind) || imageElement.getSize().equals(this.valueKind) || imageElement.getSize().equals(this.textKind)) {

                FieldResolver fieldResolver = new FieldResolver(this.context, this.project, imageElement.getSize(), imageElement.getKind(), imageElement.getLabel2(), null, this.lookupKey);

                imageElement.setLabel2(fieldResolver.getValue());
            }

            if (imageElement.getSize().equals(this.originKind)) {

                String code = imageElement.getKind();

                if (desiredKind != null) {

                    if (code.equals(desiredKind)) {

                        imageElement.setLabel2(desiredLabel);
                    }

                } else {

                    this.addSeenCode(code, imageElement.getLabel2());

                    if (checkCode) {

                        this.showEditDialog(imageElement.getKind(), null, null, imageElement, null, null, null, null, null);
                    }
                }
            }

            if (imageElement.getSize().equals(this.dateKind)) {

                this.addSeenName(imageElement.getKind(), imageElement.getLabel2());

                this.hasDates = true;

                this.imageDates.add(imageElement);
            }

            if (imageElement.getSize().equals(this.sourceKind)) {

                this.imageSources.add(imageElement);
            }

            if (imageElement.getSize().equals(this.voiceKind)) {

                this.hasVoices = true;

                this.imageVoices.add(imageElement);
            }

            if (imageElement.getSize().equals(this.formulaKind)) {

                DbSource dbSource = new DbSource(this.context, imageElement.getKind());

                if (dbSource.getSourceType().equals(typeA)) {

                    this.hasTypeA = true;

                    this.imageTypeA.add(imageElement);

                } else if (dbSource.getSourceType().equals(typeB)) {

                    this.hasTypeB = true;

                    this.imageTypeB.add(imageElement);

                } else if (dbSource.getSourceType().equals(typeC)) {

                    this.hasTypeC = true;

                    this.imageTypeC.add(imageElement);

                } else {

                    this.setHasFallback(true);

                    this.imageFallback.add(imageElement);

                    DbSource unresolved = new DbSource(this.context, imageElement.getKind());

                    this.addSeenKey(unresolved.getSourceType());
                }
            }
        }

        // Lines are grouped by table row, not by element size. Each row is checked against the
        // kinds, up to six rows and until a null label, so one element can join several lists, or
        // the same list more than once.
        for (int i = 0; i < this.project.getLineCount(); i++) {

            Ean128Element dataMatrixElement = this.project.getLine(i);

            ItemTable table = dataMatrixElement.getTable();

            // A line without a table is skipped.
            if (table == null) { continue; }

            for (int j = 0; j < 6 && table.getLabel(j) != null; j++) {

                // Only name and value rows are resolved here, not text rows. The element's kind
                // and label are the FieldResolver input, and the result goes into the row's value.
                if (table.getLabel(j).equals(this.nameKind) || table.getLabel(j).equals(this.valueKind)) {

                    table.setValue(j, new FieldResolver(this.context, this.project, table.getLabel(j), dataMatrixElement.getKind(), dataMatrixElement.getLabel2(), null, this.lookupKey).getValue());
                }

                if (table.getLabel(j).equals(this.dateKind)) {

                    this.addSeenName(dataMatrixElement.getKind(), dataMatrixElement.getLabel2());

                    this.hasDates = true;

                    this.dataDates.add(dataMatrixElement);
                }

                if (table.getLabel(j).equals(this.voiceKind)) {

                    this.hasVoices = true;

                    this.dataVoices.add(dataMatrixElement);
                }

                // The source type comes from the element's kind, not from the row's unit, so every
                // formula row of one element falls into the same list.
                if (table.getLabel(j).equals(this.formulaKind)) {

                    DbSource dbSource = new DbSource(this.context, dataMatrixElement.getKind());

                    if (dbSource.getSourceType().equals(typeA)) {

                        this.hasTypeA = true;

                        this.dataTypeA.add(dataMatrixElement);

                    } else if (dbSource.getSourceType().equals(typeB)) {

                        this.hasTypeB = true;

                        this.dataTypeB.add(dataMatrixElement);

                    } else if (dbSource.getSourceType().equals(typeC)) {

                        this.hasTypeC = true;

                        this.dataTypeC.add(dataMatrixElement);

                    } else {

                        this.setHasFallback(true);

                        this.dataFallback.add(dataMatrixElement);

                        this.addSeenKey(new DbSource(this.context, dataMatrixElement.getKind()).getSourceType());
                    }
                }
            }
        }

        // Shapes, stickers, badges and elements repeat the same branches as texts, reading the
        // code from kind and writing through setLabel2.
        for (int i = 0; i < this.project.getShapeCount(); i++) {

            BarcodeField shapeElement = this.project.getShape(i);

            if (shapeElement.getSize().equals(this.nameKind) || shapeElement.getSize().equals(this.valueKind) || shapeElement.getSize().equals(this.textKind)) {

                shapeElement.setLabel2(new FieldResolver(this.context, this.project, shapeElement.getSize(), shapeElement.getKind(), shapeElement.getLabel2(), null, this.lookupKey).getValue());
            }

            if (shapeElement.getSize().equals(this.originKind)) {

                if (desiredKind != null) {

                    if (shapeElement.getKind().equals(desiredKind)) {

                        shapeElement.setLabel2(desiredLabel);
                    }

                } else {

                    this.addSeenCode(shapeElement.getKind(), shapeElement.getLabel2());

                    if (checkCode) {

                        this.showEditDialog(shapeElement.getKind(), null, null, null, null, shapeElement, null, null, null);
                    }
                }
            }

            if (shapeElement.getSize().equals(this.dateKind)) {

                this.addSeenName(shapeElement.getKind(), shapeElement.getLabel2());

                this.barcodeDates.add(shapeElement);

                this.hasDates = true;
            }

            if (shapeElement.getSize().equals(this.voiceKind)) {

                this.hasVoices = true;

                this.barcodeVoices.add(shapeElement);
            }

            if (shapeElement.getSize().equals(this.sourceKind)) {

                this.barcodeSources.add(shapeElement);
            }

            if (shapeElement.getSize().equals(this.formulaKind)) {

                DbSource dbSource = new DbSource(this.context, shapeElement.getKind());

                if (dbSource.getSourceType().equals(typeA)) {

                    this.hasTypeA = true;

                    this.barcodeTypeA.add(shapeElement);

                } else if (dbSource.getSourceType().equals(typeB)) {

                    this.hasTypeB = true;

                    this.barcodeTypeB.add(shapeElement);

                } else if (dbSource.getSourceType().equals(typeC)) {

                    this.hasTypeC = true;

                    this.barcodeTypeC.add(shapeElement);

                } else {

                    this.setHasFallback(true);

                    this.barcodeFallback.add(shapeElement);

                    this.addSeenKey(new DbSource(this.context, shapeElement.getKind()).getSourceType());
                }
            }
        }

        for (int i = 0; i < this.project.getStickerCount(); i++) {

            StickerElement stickerElement = this.project.getSticker(i);

            if (stickerElement.getSize().equals(this.nameKind) || stickerElement.getSize().equals(this.valueKind) || stickerElement.getSize().equals(this.textKind)) {

                stickerElement.setLabel2(new FieldResolver(this.context, this.project, stickerElement.getSize(), stickerElement.getKind(), stickerElement.getLabel2(), null, this.lookupKey).getValue());
            }

            if (stickerElement.getSize().equals(this.originKind)) {

                String code = stickerElement.getKind();

                if (desiredKind != null) {

                    if (code.equals(desiredKind)) {

                        stickerElement.setLabel2(desiredLabel);
                    }

                } else {

                    this.addSeenCode(code, stickerElement.getLabel2());

                    if (checkCode) {

                        this.showEditDialog(stickerElement.getKind(), null, null, null, null, null, stickerElement, null, null);
                    }
                }
            }

            if (stickerElement.getSize().equals(this.dateKind)) {

                this.addSeenName(stickerElement.getKind(), stickerElement.getLabel2());

                this.stickerDates.add(stickerElement);

                this.hasDates = true;
            }

            if (stickerElement.getSize().equals(this.sourceKind)) {

                this.stickerSources.add(stickerElement);
            }

            if (stickerElement.getSize().equals(this.voiceKind)) {

                this.hasVoices = true;

                this.stickerVoices.add(stickerElement);
            }

            if (stickerElement.getSize().equals(this.formulaKind)) {

                DbSource dbSource = new DbSource(this.context, stickerElement.getKind());

                if (dbSource.getSourceType().equals(typeA)) {

                    this.hasTypeA = true;

                    this.stickerTypeA.add(stickerElement);

                } else if (dbSource.getSourceType().equals(typeB)) {

                    this.hasTypeB = true;

                    this.stickerTypeB.add(stickerElement);

                } else if (dbSource.getSourceType().equals(typeC)) {

                    this.hasTypeC = true;

                    this.stickerTypeC.add(stickerElement);

                } else {

                    this.setHasFallback(true);

                    this.stickerFallback.add(stickerElement);

                    this.addSeenKey(new DbSource(this.context, stickerElement.getKind()).getSourceType());
                }
            }
        }

        for (int i = 0; i < this.project.getBadgeCount(); i++) {

            BadgeElement badgeElement = this.project.getBadge(i);

            if (badgeElement.getSize().equals(this.nameKind) || badgeElement.getSize().equals(this.valueKind) || badgeElement.getSize().equals(this.textKind)) {

                badgeElement.setLabel2(new FieldResolver(this.context, this.project, badgeElement.getSize(), badgeElement.getKind(), badgeElement.getLabel2(), null, this.lookupKey).getValue());
            }

            if (badgeElement.getSize().equals(this.originKind)) {

                if (desiredKind != null) {

                    if (badgeElement.getKind().equals(desiredKind)) {

                        badgeElement.setLabel2(desiredLabel);
                    }

                } else {

                    this.addSeenCode(badgeElement.getKind(), badgeElement.getLabel2());

                    if (checkCode) {

                        this.showEditDialog(badgeElement.getKind(), null, null, null, null, null, null, badgeElement, null);
                    }
                }
            }

            if (badgeElement.getSize().equals(this.dateKind)) {

                this.addSeenName(badgeElement.getKind(), badgeElement.getLabel2());

                this.badgeDates.add(badgeElement);

                this.hasDates = true;
            }

            if (badgeElement.getSize().equals(this.voiceKind)) {

                this.hasVoices = true;

                this.badgeVoices.add(badgeElement);
            }

            if (badgeElement.getSize().equals(this.sourceKind)) {

                this.badgeSources.add(badgeElement);
            }

            if (badgeElement.getSize().equals(this.formulaKind)) {

                DbSource dbSource = new DbSource(this.context, badgeElement.getKind());

                if (dbSource.getSourceType().equals(typeA)) {

                    this.hasTypeA = true;

                    this.badgeTypeA.add(badgeElement);

                } else if (dbSource.getSourceType().equals(typeB)) {

                    this.hasTypeB = true;

                    this.badgeTypeB.add(badgeElement);

                } else if (dbSource.getSourceType().equals(typeC)) {

                    this.hasTypeC = true;

                    this.badgeTypeC.add(badgeElement);

                } else {

                    this.setHasFallback(true);

                    this.badgeFallback.add(badgeElement);

                    this.addSeenKey(new DbSource(this.context, badgeElement.getKind()).getSourceType());
                }
            }
        }

        for (int i = 0; i < this.project.getElementCount(); i++) {

            Element element = this.project.getElement(i);

            if (element.getSize().equals(this.nameKind) || element.getSize().equals(this.valueKind) || element.getSize().equals(this.textKind)) {

                element.setLabel2(new FieldResolver(this.context, this.project, element.getSize(), element.getKind(), element.getLabel2(), null, this.lookupKey).getValue());
            }

            if (element.getSize().equals(this.originKind)) {

                String code = element.getKind();

                if (desiredKind != null) {

                    if (code.equals(desiredKind)) {

                        element.setLabel2(desiredLabel);
                    }

                } else {

                    this.addSeenCode(code, element.getLabel2());

                    if (checkCode) {

                        this.showEditDialog(element.getKind(), null, null, null, null, null, null, null, element);
                    }
                }
            }

            if (element.getSize().equals(this.dateKind)) {

                this.addSeenName(element.getKind(), element.getLabel2());

                this.elementDates.add(element);

                this.hasDates = true;
            }

            if (element.getSize().equals(this.voiceKind)) {

                this.hasVoices = true;

                this.elementVoices.add(element);
            }

            if (element.getSize().equals(this.sourceKind)) {

                this.elementSources.add(element);
            }

            if (element.getSize().equals(this.formulaKind)) {

                DbSource dbSource = new DbSource(this.context, element.getKind());

                if (dbSource.getSourceType().equals(typeA)) {

                    this.hasTypeA = true;

                    this.elementTypeA.add(element);

                } else if (dbSource.getSourceType().equals(typeB)) {

                    this.hasTypeB = true;

                    this.elementTypeB.add(element);

                } else if (dbSource.getSourceType().equals(typeC)) {

                    this.hasTypeC = true;

                    this.elementTypeC.add(element);

                } else {

                    this.setHasFallback(true);

                    this.elementFallback.add(element);

                    this.addSeenKey(new DbSource(this.context, element.getKind()).getSourceType());
                }
            }
        }

        // refresh then overwrites any group whose skip flag is false with placeholders, replacing
        // values resolved in this pass.
        this.refresh();
    }

    /**
     * Writes one value into each source field collected by loadItems: setLabel for markers and
     * layers, setLabel2 for the rest. Lines have no source list, so they keep their values. Before
     * loadItems runs, the lists are empty and nothing changes.
     */
    public void applySourceValue(String newValue){

        for(int i = 0; i < this.codabarSources.size(); i++){

            this.codabarSources.get(i).setLabel2(newValue);
        }

        for(int i = 0; i < this.itemSources.size(); i++){

            this.itemSources.get(i).setLabel(newValue);
        }

        for(int i = 0; i < this.elementSources.size(); i++){

            this.elementSources.get(i).setLabel2(newValue);
        }

        for(int i = 0; i < this.imageSources.size(); i++){

            this.imageSources.get(i).setLabel2(newValue);
        }

        for(int i = 0; i < this.badgeSources.size(); i++){

            this.badgeSources.get(i).setLabel2(newValue);
        }

        for(int i = 0; i < this.barcodeSources.size(); i++){

            this.barcodeSources.get(i).setLabel2(newValue);
        }

        for(int i = 0; i < this.stickerSources.size(); i++){

            this.stickerSources.get(i).setLabel2(newValue);
        }

        // detailSources holds layers, added by loadItems through a raw cast, and they take the
        // value through setLabel.
        for(int i = 0; i < this.detailSources.size(); i++){

            this.detailSources.get(i).setLabel(newValue);
        }
    }

    // The print screen reads the collected keys, prompts and list rows under these names.
    public ArrayList<String> getKeyNames(){ return this.seenKeys;}
    /**
     * getFieldNames and getFieldValues are index-aligned, as are getListNames and getListValues,
     * because each pair is filled together.
     */
    public ArrayList<String> getFieldNames(){ return this.seenCodes;}
    public ArrayList<String> getFieldValues(){ return this.seenCodeLabels;}
    public ArrayList<String> getListNames(){ return this.seenNames;}
    public ArrayList<String> getListValues(){ return this.seenNameLabels;}
    /**
     * applyInputs and reloadItems each run a full loadItems pass that appends to the lists again.
     * reloadItems records codes without opening dialogs or setting desired labels.
     */
    public void applyInputs(boolean checkCode, String desiredKind, String desiredLabel){ loadItems(checkCode, desiredKind, desiredLabel);}
    public void reloadItems(){ loadItems(false, null, null);}
    /**
     * Returns the same project instance, with all edits already made in place, not a new project.
     */
    public Project buildProject(){ return getProject();}

    /**
     * True while some element group is not bought, so refresh still has sample values to write.
     */
    public boolean needsRefresh(){ return !(skipNames && skipNotes && skipTexts && skipImages && skipDrawings);}
}
