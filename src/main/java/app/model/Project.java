/*
 * Holds everything in one label project: thirteen typed lists of items plus a ConfigItem with its
 * settings, all serialized together. Callers read items by index or take whole lists, which are
 * returned as the live ArrayList, not a copy. The update methods copy field values one by one onto
 * the object already in the list, so other references to it see the change. Alias members reach
 * the same lists under other names, and count methods total items per category or per data-source
 * kind. updateSharedValues keeps the page size in step with ConfigItem's shared fields across
 * serialization.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Project implements Serializable, Cloneable {
    /**
     * The list names do not follow the stored types. texts holds CodabarElement, shapes
     * BarcodeField, lines Ean128Element, markers ItemBase, frames SavedItem, sections LayoutItem,
     * notes ThumbnailItem and layers DetailedItem.
     */
    private ArrayList<Element> elements = new ArrayList<>();

    private ArrayList<BarcodeField> shapes = new ArrayList<>();

    private ArrayList<CodabarElement> texts = new ArrayList<>();

    private ArrayList<BadgeElement> badges = new ArrayList<>();

    private ArrayList<Ean128Element> lines = new ArrayList<>();

    private ArrayList<ImageElement> images = new ArrayList<>();

    private ArrayList<StickerElement> stickers = new ArrayList<>();

    private ArrayList<ItemBase> markers = new ArrayList<>();

    private ArrayList<SavedItem> frames = new ArrayList<>();

    private ArrayList<DrawElement> drawings = new ArrayList<>();

    private ArrayList<LayoutItem> sections = new ArrayList<>();

    private ArrayList<ThumbnailItem> notes = new ArrayList<>();

    private ArrayList<DetailedItem> layers = new ArrayList<>();

    /**
     * Set by the constructor and setSettings. getSettings, getConfigItem, getLabelSettings and
     * getProperties all return this same object.
     */
    private ConfigItem settings;

    public Project(ConfigItem settings){
        this.settings = settings;
    }

    /**
     * p must be a valid index, or get throws IndexOutOfBoundsException before any field is copied.
     * The object at p keeps its identity; only the twenty-two listed fields take the source's
     * values.
     */
    public void updateLayer(int p, DetailedItem detailedItem) {
        layers.get(p).setSummary(detailedItem.getSummary());
        layers.get(p).setPath(detailedItem.getPath());
        layers.get(p).setDate(detailedItem.getDate());
        layers.get(p).setCategory(detailedItem.getCategory());
        layers.get(p).setSubtitle(detailedItem.getSubtitle());
        layers.get(p).setTag(detailedItem.getTag());
        layers.get(p).setName(detailedItem.getName());
        layers.get(p).setNote(detailedItem.getNote());
        layers.get(p).setRegion(detailedItem.getRegion());
        layers.get(p).setAuthor(detailedItem.getAuthor());
        layers.get(p).setTitle(detailedItem.getTitle());
        layers.get(p).setCode(detailedItem.getCode());
        layers.get(p).setLabel(detailedItem.getLabel());
        layers.get(p).setKind(detailedItem.getKind());
        layers.get(p).setExtra(detailedItem.getExtra());
        layers.get(p).setSize(detailedItem.getSize());
        layers.get(p).setCategory2(detailedItem.getCategory2());
        layers.get(p).setSubtitle2(detailedItem.getSubtitle2());
        layers.get(p).setRegion2(detailedItem.getRegion2());
        layers.get(p).setStatus(detailedItem.getStatus());
        layers.get(p).setCode2(detailedItem.getCode2());
        layers.get(p).setRemark(detailedItem.getRemark());
    }

    /**
     * Copies eleven fields onto the note at p; updateNotesById calls this for each match.
     */
    public void updateNote(int p, ThumbnailItem thumbnailItem) {
        notes.get(p).setPath(thumbnailItem.getPath());
        notes.get(p).setName(thumbnailItem.getName());
        notes.get(p).setExtra(thumbnailItem.getExtra());
        notes.get(p).setSize(thumbnailItem.getSize());
        notes.get(p).setLabel(thumbnailItem.getLabel());
        notes.get(p).setKind(thumbnailItem.getKind());
        notes.get(p).setTitle(thumbnailItem.getTitle());
        notes.get(p).setDate(thumbnailItem.getDate());
        notes.get(p).setNote(thumbnailItem.getNote());
        notes.get(p).setSummary(thumbnailItem.getSummary());
        notes.get(p).setTag(thumbnailItem.getTag());
    }

    /**
     * Copies these thirteen fields onto the section at p, keeping the stored object.
     */
    public void updateSection(int p, LayoutItem layoutItem) {
        sections.get(p).setPath(layoutItem.getPath());
        sections.get(p).setName(layoutItem.getName());
        sections.get(p).setExtra(layoutItem.getExtra());
        sections.get(p).setSize(layoutItem.getSize());
        sections.get(p).setLabel(layoutItem.getLabel());
        sections.get(p).setKind(layoutItem.getKind());
        sections.get(p).setTitle(layoutItem.getTitle());
        sections.get(p).setDate(layoutItem.getDate());
        sections.get(p).setSubtitle(layoutItem.getSubtitle());
        sections.get(p).setRegion(layoutItem.getRegion());
        sections.get(p).setAuthor(layoutItem.getAuthor());
        sections.get(p).setCategory(layoutItem.getCategory());
        sections.get(p).setNote(layoutItem.getNote());
    }

    /**
     * Copies seventeen fields onto the marker at p, keeping the stored object.
     */
    public void updateMarker(int p, ItemBase itemBase) {
        markers.get(p).setSummary(itemBase.getSummary());
        markers.get(p).setPath(itemBase.getPath());
        markers.get(p).setDate(itemBase.getDate());
        markers.get(p).setCategory(itemBase.getCategory());
        markers.get(p).setSubtitle(itemBase.getSubtitle());
        markers.get(p).setTag(itemBase.getTag());
        markers.get(p).setName(itemBase.getName());
        markers.get(p).setNote(itemBase.getNote());
        markers.get(p).setRegion(itemBase.getRegion());
        markers.get(p).setAuthor(itemBase.getAuthor());
        markers.get(p).setTitle(itemBase.getTitle());
        markers.get(p).setCode(itemBase.getCode());
        markers.get(p).setLabel(itemBase.getLabel());
        markers.get(p).setKind(itemBase.getKind());
        markers.get(p).setExtra(itemBase.getExtra());
        markers.get(p).setSize(itemBase.getSize());
        markers.get(p).setRemark(itemBase.getRemark());
    }

    public int getTextCount(){
        return texts.size();
    }
    public int getImageCount(){
        return images.size();
    }
    public int getLineCount(){return lines.size();}
    public int getShapeCount(){return shapes.size();}
    public int getStickerCount(){return stickers.size();}
    public int getBadgeCount(){return badges.size();}
    public int getElementCount(){return elements.size();}
    public int getDrawingCount(){
        return drawings.size();
    }
    public int getFrameCount(){
        return frames.size();
    }
    public int getLayerCount(){return layers.size();}
    public int getNoteCount(){return notes.size();}
    public int getSectionCount(){return sections.size();}
    public int getMarkerCount() {
        return markers.size();
    }
    /**
     * Index accessors pass straight to ArrayList.get, so an index outside 0 to count minus one
     * throws IndexOutOfBoundsException.
     */
    public CodabarElement getText(int pos){
        return texts.get(pos);
    }
    public ImageElement getImage(int pos){
        return images.get(pos);
    }
    public Ean128Element getLine(int pos){return lines.get(pos);}
    public BarcodeField getShape(int pos){return shapes.get(pos);}
    public StickerElement getSticker(int pos){return stickers.get(pos);}
    public BadgeElement getBadge(int pos){return badges.get(pos);}
    public Element getElement(int pos){return elements.get(pos);}
    /**
     * Returns the list itself, so adding or removing through it changes the project directly.
     */
    public ArrayList<CodabarElement> getTexts(){
        return texts;
    }
    public ArrayList<ImageElement> getImages(){
        return images;
    }
    /**
     * Add methods append at the end, so the new item's index equals the count before the call;
     * ArrayList accepts duplicates and null.
     */
    public void addText(CodabarElement text){texts.add(text);}
    public DrawElement getDrawing(int pos){
        return drawings.get(pos);
    }
    public void addImage(ImageElement image){images.add(image);}
    public ArrayList<DrawElement> getDrawings(){
        return drawings;
    }
    public ArrayList<Ean128Element> getLines(){return lines;}
    public ArrayList<BarcodeField> getShapes(){return shapes;}
    public SavedItem getFrame(int pos){
        return frames.get(pos);
    }
    public void addLine(Ean128Element line){lines.add(line);}
    public ArrayList<SavedItem> getFrames(){
        return frames;
    }
    public ArrayList<StickerElement> getStickers(){return stickers;}
    public void addShape(BarcodeField shape){shapes.add(shape);}
    public DetailedItem getLayer(int pos){
        return layers.get(pos);
    }
    public ArrayList<DetailedItem> getLayers(){
        return layers;
    }
    public void addSticker(StickerElement sticker){stickers.add(sticker);}
    public void addBadge(BadgeElement badge){badges.add(badge);}
    public ThumbnailItem getNote(int pos){
        return notes.get(pos);
    }
    public ArrayList<ThumbnailItem> getNotes(){
        return notes;
    }
    public void addElement(Element element){this.elements.add(element);}
    public ArrayList<BadgeElement> getBadges(){return badges;}
    public void addDrawing(DrawElement drawing){
        drawings.add(drawing);
    }
    public void addFrame(SavedItem frame){
        frames.add(frame);
    }
    public LayoutItem getSection(int pos){
        return sections.get(pos);
    }
    public ArrayList<LayoutItem> getSections(){
        return sections;
    }
    public void addLayer(DetailedItem layer){
        layers.add(layer);
    }
    public ConfigItem getSettings(){
        return settings;
    }

    // ConfigItem keeps the page width and height in static fields, which serialization does not
    // carry, so the project keeps its own copy of the last sizes it saw.
    private String sharedWidth, sharedHeight;

    /**
     * Puts this project's page size back into the shared fields when a new process left them
     * empty, then remembers the shared sizes in force.
     */
    public void updateSharedValues(){
        // Trace: after a restart the shared path is null. A project saved with sharedWidth "100"
        // and sharedHeight "150" writes them back, and the two reads below then return "100" and
        // "150". If the shared path is already set, the project's copy is simply replaced by it.
        if (ConfigItem.getSharedPath() == null && sharedWidth != null) {
            new ConfigItem().setSharedPath(sharedWidth);
            new ConfigItem().setSharedLabel(sharedHeight);
        }
        // These reads run on every call. Calling after loading restores the sizes, and calling
        // before saving refreshes the copy that is serialized. With both the shared path and
        // sharedWidth null, nothing is restored and both copies stay null.
        sharedWidth = ConfigItem.getSharedPath();
        sharedHeight = ConfigItem.getSharedLabel();
    }
    public void addNote(ThumbnailItem note){
        notes.add(note);
    }
    public ArrayList<Element> getElements(){return elements;}
    public void addSection(LayoutItem section){
        sections.add(section);
    }
    public void addMarker(ItemBase marker) {
        markers.add(marker);
    }
    public ItemBase getMarker(int pos) {
        return markers.get(pos);
    }
    /**
     * Copies twenty fields, including the start and stop characters, onto the object at p, keeping
     * its identity.
     */
    public void updateText(int p, CodabarElement element) {
        texts.get(p).setLabel2(element.getLabel2());
        texts.get(p).setText(element.getText());
        texts.get(p).setLabel(element.getLabel());
        texts.get(p).setFontName(element.getFontName());
        texts.get(p).setColor(element.getColor());
        texts.get(p).setStyle(element.getStyle());
        texts.get(p).setHint(element.getHint());
        texts.get(p).setTag2(element.getTag2());
        texts.get(p).setPath(element.getPath());
        texts.get(p).setName(element.getName());
        texts.get(p).setDate(element.getDate());
        texts.get(p).setAlignment(element.getAlignment());
        texts.get(p).setExtra(element.getExtra());
        texts.get(p).setNote(element.getNote());
        texts.get(p).setTitle(element.getTitle());
        texts.get(p).setTag(element.getTag());
        texts.get(p).setKind(element.getKind());
        texts.get(p).setSize(element.getSize());
        texts.get(p).setStartCharacter(element.getStartCharacter());
        texts.get(p).setStopCharacter(element.getStopCharacter());
    }
    public ArrayList<ItemBase> getMarkers() {
        return markers;
    }
    /**
     * Uses ImageElement's own setters for leftText through caption. The Element setters called
     * here are not overridden by ImageElement, so each field is copied once.
     */
    public void updateImage(int p, ImageElement element) {
        images.get(p).setLabel2(element.getLabel2());
        images.get(p).setText(element.getText());
        images.get(p).setLabel(element.getLabel());
        images.get(p).setFontName(element.getFontName());
        images.get(p).setColor(element.getColor());
        images.get(p).setStyle(element.getStyle());
        images.get(p).setHint(element.getHint());
        images.get(p).setTag2(element.getTag2());
        images.get(p).setPath(element.getPath());
        images.get(p).setName(element.getName());
        images.get(p).setDate(element.getDate());
        images.get(p).setAlignment(element.getAlignment());
        images.get(p).setExtra(element.getExtra());
        images.get(p).setNote(element.getNote());
        images.get(p).setTitle(element.getTitle());
        images.get(p).setTag(element.getTag());
        images.get(p).setKind(element.getKind());
        images.get(p).setSize(element.getSize());
        images.get(p).setLeftText(element.getLeftText());
        images.get(p).setRightText(element.getRightText());
        images.get(p).setTopText(element.getTopText());
        images.get(p).setBottomText(element.getBottomText());
        images.get(p).setCaption(element.getCaption());
    }

    // Copies the item onto every note that has the same name.
    public void updateNotesById(ThumbnailItem item) {
        // The loop only edits fields and never the list, so each note is visited once. A stored
        // note with a null name throws NullPointerException, and a null item name matches nothing.
        for (int p = 0; p < getNoteCount(); p++) {
            if (getNote(p).getName().equals(item.getName())) {
                updateNote(p, item);
            }
        }
    }

    /**
     * Copies only these thirteen fields; the stored line's fontName, color, hint, tag2, kind and
     * size keep their old values.
     */
    public void updateLine(int p, Ean128Element element) {
        lines.get(p).setLabel2(element.getLabel2());
        lines.get(p).setText(element.getText());
        lines.get(p).setLabel(element.getLabel());
        lines.get(p).setStyle(element.getStyle());
        lines.get(p).setPath(element.getPath());
        lines.get(p).setName(element.getName());
        lines.get(p).setDate(element.getDate());
        lines.get(p).setAlignment(element.getAlignment());
        lines.get(p).setExtra(element.getExtra());
        lines.get(p).setNote(element.getNote());
        lines.get(p).setTitle(element.getTitle());
        lines.get(p).setTag(element.getTag());
        lines.get(p).setCodeValue(element.getCodeValue());
    }

    public void setSettings(ConfigItem configItem) {
        this.settings = configItem;
    }

    /**
     * Besides the eighteen Element fields, copies the code value, width and label.
     */
    public void updateShape(int p, BarcodeField element) {
        shapes.get(p).setLabel2(element.getLabel2());
        shapes.get(p).setText(element.getText());
        shapes.get(p).setLabel(element.getLabel());
        shapes.get(p).setFontName(element.getFontName());
        shapes.get(p).setColor(element.getColor());
        shapes.get(p).setStyle(element.getStyle());
        shapes.get(p).setHint(element.getHint());
        shapes.get(p).setTag2(element.getTag2());
        shapes.get(p).setPath(element.getPath());
        shapes.get(p).setName(element.getName());
        shapes.get(p).setDate(element.getDate());
        shapes.get(p).setAlignment(element.getAlignment());
        shapes.get(p).setExtra(element.getExtra());
        shapes.get(p).setNote(element.getNote());
        shapes.get(p).setTitle(element.getTitle());
        shapes.get(p).setTag(element.getTag());
        shapes.get(p).setKind(element.getKind());
        shapes.get(p).setSize(element.getSize());
        shapes.get(p).setCodeValue(element.getCodeValue());
        shapes.get(p).setCodeWidth(element.getCodeWidth());
        shapes.get(p).setCodeLabel(element.getCodeLabel());
    }

    /**
     * Under StickerElement's overrides, setStyle and setBorder both land in border. The
     * symbol-size, proportion and error-correction pairs read and write posX, posY, rotation and
     * scale, so each extra field carries across.
     */
    public void updateSticker(int p, StickerElement element) {
        stickers.get(p).setLabel2(element.getLabel2());
        stickers.get(p).setText(element.getText());
        stickers.get(p).setLabel(element.getLabel());
        stickers.get(p).setFontName(element.getFontName());
        stickers.get(p).setColor(element.getColor());
        stickers.get(p).setStyle(element.getStyle());
        stickers.get(p).setHint(element.getHint());
        stickers.get(p).setTag2(element.getTag2());
        stickers.get(p).setPath(element.getPath());
        stickers.get(p).setName(element.getName());
        stickers.get(p).setDate(element.getDate());
        stickers.get(p).setAlignment(element.getAlignment());
        stickers.get(p).setExtra(element.getExtra());
        stickers.get(p).setNote(element.getNote());
        stickers.get(p).setTitle(element.getTitle());
        stickers.get(p).setTag(element.getTag());
        stickers.get(p).setKind(element.getKind());
        stickers.get(p).setSize(element.getSize());
        stickers.get(p).setSymbolSize(element.getSymbolSize());
        stickers.get(p).setWidthProportion(element.getWidthProportion());
        stickers.get(p).setHeightProportion(element.getHeightProportion());
        stickers.get(p).setErrorCorrection(element.getErrorCorrection());
        stickers.get(p).setBorder(element.getBorder());
        stickers.get(p).setShadow(element.getShadow());
        stickers.get(p).setOpacity(element.getOpacity());
    }

    /**
     * setValue and getValue are BadgeElement's overrides, so this copies the badge's value field;
     * label2 is copied separately by setLabel2.
     */
    public void updateBadge(int p, BadgeElement element) {
        badges.get(p).setLabel2(element.getLabel2());
        badges.get(p).setText(element.getText());
        badges.get(p).setLabel(element.getLabel());
        badges.get(p).setFontName(element.getFontName());
        badges.get(p).setColor(element.getColor());
        badges.get(p).setStyle(element.getStyle());
        badges.get(p).setHint(element.getHint());
        badges.get(p).setTag2(element.getTag2());
        badges.get(p).setPath(element.getPath());
        badges.get(p).setName(element.getName());
        badges.get(p).setDate(element.getDate());
        badges.get(p).setAlignment(element.getAlignment());
        badges.get(p).setExtra(element.getExtra());
        badges.get(p).setNote(element.getNote());
        badges.get(p).setTitle(element.getTitle());
        badges.get(p).setTag(element.getTag());
        badges.get(p).setKind(element.getKind());
        badges.get(p).setSize(element.getSize());
        badges.get(p).setValue(element.getValue());
        badges.get(p).setFooter(element.getFooter());
        badges.get(p).setIcon(element.getIcon());
        badges.get(p).setSuffix(element.getSuffix());
        badges.get(p).setPrefix(element.getPrefix());
    }

    /**
     * Copies the eighteen Element fields. If the stored object is a subclass, its extra fields are
     * left as they were; replaceElement swaps the object instead.
     */
    public void updateElement(int p, Element element) {
        elements.get(p).setLabel2(element.getLabel2());
        elements.get(p).setText(element.getText());
        elements.get(p).setLabel(element.getLabel());
        elements.get(p).setFontName(element.getFontName());
        elements.get(p).setColor(element.getColor());
        elements.get(p).setStyle(element.getStyle());
        elements.get(p).setHint(element.getHint());
        elements.get(p).setTag2(element.getTag2());
        elements.get(p).setPath(element.getPath());
        elements.get(p).setName(element.getName());
        elements.get(p).setDate(element.getDate());
        elements.get(p).setAlignment(element.getAlignment());
        elements.get(p).setExtra(element.getExtra());
        elements.get(p).setNote(element.getNote());
        elements.get(p).setTitle(element.getTitle());
        elements.get(p).setTag(element.getTag());
        elements.get(p).setKind(element.getKind());
        elements.get(p).setSize(element.getSize());
    }

    /**
     * Copies all thirteen string fields; the stored drawing's transient bounds and paint are kept.
     */
    public void updateDrawing(int p, DrawElement element) {
        drawings.get(p).setY1(element.getY1());
        drawings.get(p).setId(element.getId());
        drawings.get(p).setY2(element.getY2());
        drawings.get(p).setHeight(element.getHeight());
        drawings.get(p).setFileName(element.getFileName());
        drawings.get(p).setFilePath(element.getFilePath());
        drawings.get(p).setWidth(element.getWidth());
        drawings.get(p).setX2(element.getX2());
        drawings.get(p).setAngle(element.getAngle());
        drawings.get(p).setX1(element.getX1());
        drawings.get(p).setMimeType(element.getMimeType());
        drawings.get(p).setTitle(element.getTitle());
        drawings.get(p).setTimestamp(element.getTimestamp());
    }

    /**
     * Copies eleven fields onto the frame at p, keeping the stored object.
     */
    public void updateFrame(int p, SavedItem item) {
        frames.get(p).setPath(item.getPath());
        frames.get(p).setName(item.getName());
        frames.get(p).setExtra(item.getExtra());
        frames.get(p).setSize(item.getSize());
        frames.get(p).setLabel(item.getLabel());
        frames.get(p).setKind(item.getKind());
        frames.get(p).setTitle(item.getTitle());
        frames.get(p).setDate(item.getDate());
        frames.get(p).setNote(item.getNote());
        frames.get(p).setTag(item.getTag());
        frames.get(p).setAuthor(item.getAuthor());
    }

    // Members under the names the callers use.
    public ConfigItem getConfigItem() { return settings; }
    public ConfigItem getLabelSettings() { return settings; }
    public ConfigItem getProperties() { return settings; }
    /**
     * addParagraph, addPicture, addRectangle and addEllipse append to layers, notes, sections and
     * drawings, the same lists as addLayer, addNote, addSection and addDrawing.
     */
    public void addParagraph(DetailedItem layer) { layers.add(layer); }
    public void addPicture(ThumbnailItem note) { notes.add(note); }
    public void addRectangle(LayoutItem section) { sections.add(section); }
    public void addEllipse(DrawElement drawing) { drawings.add(drawing); }
    public CodabarElement getCodabar(int pos) { return texts.get(pos); }
    public CodabarElement getCodabarElement(int pos) { return texts.get(pos); }
    public BadgeElement getBadgeElement(int pos) { return badges.get(pos); }
    public BarcodeField getBarcodeField(int pos) { return shapes.get(pos); }
    public Ean128Element getEan128Element(int pos) { return lines.get(pos); }
    // Linear barcodes: generic elements, ITF-14 (shapes) and Codabar (texts); 2D codes: QR (badges),
    // DataMatrix (images) and PDF417 (stickers); texts: markers and paragraphs (layers).
    public int getLinearCount() { return elements.size() + shapes.size() + texts.size(); }
    /**
     * Example: two elements sized "Database" and "List" plus one shape sized "Database" give
     * getLinearFieldCount 2 and getLinearListCount 1, while getLinearCount counts all three items.
     */
    public int getLinearFieldCount() { return countSource(SOURCE_DATABASE, elements, shapes, texts); }
    public int getLinearListCount() { return countSource(SOURCE_LIST, elements, shapes, texts); }
    public int get2dFieldCount() { return countSource(SOURCE_DATABASE, badges, images, stickers); }
    public int get2dListCount() { return countSource(SOURCE_LIST, badges, images, stickers); }
    /**
     * Texts have only a database count; no list count covers markers and layers.
     */
    public int getTextFieldCount() { return countSource(SOURCE_DATABASE, markers, layers); }

    // The data-source kinds that the field editors store in size (formula_kind, sourceTextList).
    private static final String SOURCE_DATABASE = "Database", SOURCE_LIST = "List";

    /**
     * Sums matches across all lists passed. Each item must be an ItemBase or a TextRecord, or the
     * cast throws ClassCastException. The comparison is exact and case-sensitive, and a null size
     * never matches because kind.equals(null) is false.
     */
    private static int countSource(String kind, ArrayList<?>... lists) {
        int count = 0;
        for (ArrayList<?> list : lists) {
            for (Object item : list) {
                String size = item instanceof ItemBase ? ((ItemBase) item).getSize() : ((TextRecord) item).getSize();
                if (kind.equals(size)) count++;
            }
        }
        return count;
    }
    /**
     * Counts lines only; lines are not part of getLinearCount or get2dCount.
     */
    public int getGs1Count() { return lines.size(); }
    /**
     * Sum of badges, images and stickers; drawings, sections, frames and notes fall in none of the
     * category counts.
     */
    public int get2dCount() { return badges.size() + images.size() + stickers.size(); }
    public ImageElement getImageElement(int pos) { return images.get(pos); }
    public StickerElement getStickerElement(int pos) { return stickers.get(pos); }
    public DrawElement getDrawElement(int pos) { return drawings.get(pos); }
    /**
     * getCircle, getCircleCount and getDrawElement read drawings; getBox, getBoxCount, getLayout
     * and getLayoutItem read sections.
     */
    public DrawElement getCircle(int pos) { return drawings.get(pos); }
    public int getCircleCount() { return drawings.size(); }
    public LayoutItem getLayoutItem(int pos) { return sections.get(pos); }
    public LayoutItem getLayout(int pos) { return sections.get(pos); }
    public LayoutItem getBox(int pos) { return sections.get(pos); }
    public int getBoxCount() { return sections.size(); }
    public SavedItem getSavedItem(int pos) { return frames.get(pos); }
    public ThumbnailItem getThumbnailItem(int pos) { return notes.get(pos); }
    /**
     * Returns the live markers list under another name.
     */
    public ArrayList<ItemBase> getItems() { return markers; }
    /**
     * Replaces the object at pos, unlike updateElement, so references to the old element no longer
     * reflect the project. pos must already exist, since ArrayList.set does not append.
     */
    public void replaceElement(int pos, Element element) { elements.set(pos, element); }
}
