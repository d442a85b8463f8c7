/*
 * Computes a set of size values for one label element from the length of its second label, a mode
 * taken from the element's hint, and the printer brand. The constructor resolves the printer (the
 * one passed in, else the database default) into brand and model strings, loads the mode names
 * from string resources, reads the pitch, speed and width index strings from the element, and then
 * runs calculate once. In calculate, the matching mode branch builds a table of candidate values.
 * It first builds a fallback table that any brand reaches, then lets brand-specific tables
 * overwrite it, and picks an entry by pitch, by width alone, or by a speed/width pair. A common
 * tail derives the ratio and secondary texts from the base amount and scales all four outputs by
 * factors from PrinterSettings2. The getters return those outputs and tables, several of them
 * under more than one name.
 */
package app.label2;

import android.content.Context;

import app.logging.ErrorLogger;
import app.model.BadgeElement;
import app.model.Element;
import app.model.ImageElement;
import app.model.StickerElement;
import app.printer2.HoneywellProfile;
import app.printer2.PrinterSettings;
import app.printer2.PrinterSettings2;
import res.StringIds;
import app.store.PrinterDatabase;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * All computation happens during construction; afterwards an instance only holds the resulting
 * strings and whichever tables its mode built, and the getters hand these out.
 */
public class LabelEstimator {

    /**
     * The element being sized: its second label gives the text length, its hint the mode, its
     * alignment, font name and color the pitch, speed and width indexes, and its text the base
     * amount in the table-driven modes. calculate dereferences it directly, so it must be
     * non-null.
     */
    private Element settings;
    private Context context;
    private ErrorLogger logger;
    private BadgeElement badge;
    private StickerElement sticker;
    private ImageElement image;
    /**
     * The printer passed in, else the database's default printer; if that is also null, the
     * constructor uses the default brand and model strings.
     */
    private PrinterSettings printerSettings;
    /**
     * The base amount as text: the element's text in the table-driven modes, a computed count in
     * the badge, sticker and image modes. The common tail parses it as a double and multiplies it
     * by the density factor, so it must hold a number.
     */
    private String amountText;
    private String secondaryText;
    private String ratioText;
    /**
     * The main size value as text. Each mode starts it at a default, the brand tables overwrite
     * it, and the tail multiplies it by the scale factor, so it ends as a double string.
     */
    private String result;
    private String mode;
    /**
     * pitch indexes the 11-entry tables directly; speed and width together select an entry of the
     * 22-entry tables, or width alone selects entry width − 1 for some brands.
     */
    private String pitch;
    private String speed;
    private String width;
    /**
     * The brand chooses which table a mode uses; brand and model together are passed to
     * PrinterSettings2 for the final factors.
     */
    private String printerBrand;
    private String printerModel;
    /**
     * Starts as the second label's length, and some modes adjust it (+1, −2, −6) before their
     * formulas read it. It is an int, so expressions such as textLength / 2 truncate.
     */
    private int textLength = 1;
    /**
     * Stays 1 except in the two-column mode, which sets 2; the tail divides the ratio and
     * secondary texts by it.
     */
    private int divisor = 1;
    /**
     * Numerator of the ratio in the common tail; only the table-driven modes set it, so in the
     * badge, sticker and image modes it keeps this initial 1.
     */
    private double baseAmount = 1;
    /**
     * Starts as the raw label length; modes that set it to 13 make the ratio's denominator a fixed
     * 13 × 1.25 = 16.25.
     */
    private double baseFactor = 1;
    /**
     * Paired with the width index table: entry i of both forms a (speed, width) key for entry i of
     * the 22-entry size tables. Each pair in the constructor's values occurs once, so speed "3"
     * with width "7" matches only index 6.
     */
    private ArrayList<String> speedIndexTable;
    /**
     * Some brand branches replace it with "1" to "22", and the getters then return that list
     * rather than the pairing values.
     */
    private ArrayList<String> widthIndexTable;
    /**
     * Each table field is assigned only inside its own mode's branch and stays null otherwise, so
     * the matching getters return null for other modes.
     */
    private ArrayList<String> fixedSmallTable;
    private ArrayList<String> compressedTable;
    private ArrayList<String> narrowTable;
    private ArrayList<String> twoColumnTable;
    private ArrayList<String> fixedLargeTable;
    private ArrayList<String> labelSizeTable;
    /**
     * Mode names loaded from string resources; a mode branch runs only when the element's hint
     * equals one of these texts exactly.
     */
    private String modeFixedLarge;
    private String modeFixedSmall;
    private String modeLabelFixed;
    private String modeByLength;
    private String modeLabelScaled;
    private String modeLabelScaledAlt;
    private String modeCompressed;
    private String modeCompressedAlt;
    private String modeCompressedNarrow;
    private String modeTwoColumns;
    private String modeBadge;
    private String modeImage;
    private String modeSticker;

    /**
     * badge, sticker and image are read only by their own modes, so the others may pass null for
     * them; printerSettings may be null and then comes from the database.
     */
    public LabelEstimator(Element element, Context context,
                          BadgeElement badge,
                          StickerElement sticker,
                          ImageElement image,
                          PrinterSettings printerSettings) {
        this.settings = element;
        this.context = context;
        this.badge = badge;
        this.sticker = sticker;
        this.image = image;
        this.printerSettings = printerSettings;
        // Used by the catch in the compressed-mode branch to record a failed parse.
        this.logger = new ErrorLogger(context);

        // Without a given printer, the database's default printer takes its place.
        if (this.printerSettings == null) {
            PrinterDatabase printerDatabase = new PrinterDatabase(context);
            this.printerSettings = printerDatabase.getDefaultPrinter();
        }

        // The brand comes from the printer's model and the model string from its address. A null
        // model sets the default brand and model, and a null address resets both to the defaults,
        // so any non-default brand implies a printer whose address is non-null. Example: model
        // null and address set gives the default brand with the address as model.
        if (this.printerSettings != null) {
            if (this.printerSettings.getModel() == null) {
                this.printerBrand = "Zebra";
                this.printerModel = "Zebra GK420t";
            } else {
                this.printerBrand = this.printerSettings.getModel();
            }
            if (this.printerSettings.getAddress() != null) {
                this.printerModel = this.printerSettings.getAddress();
            } else {
                this.printerBrand = "Zebra";
                this.printerModel = "Zebra GK420t";
            }
        } else {
            this.printerBrand = "Zebra";
            this.printerModel = "Zebra GK420t";
        }

        // Each mode test below compares the hint with these resource texts, so changing a resource
        // string changes which branch runs.
        this.modeFixedLarge = context.getResources().getString(StringIds.mode_fixed_large);
        this.modeFixedSmall = context.getResources().getString(StringIds.mode_fixed_small);
        this.modeLabelFixed = context.getResources().getString(StringIds.mode_label_fixed);
        this.modeByLength = context.getResources().getString(StringIds.mode_by_length);
        this.modeLabelScaled = context.getResources().getString(StringIds.mode_label_scaled);
        this.modeLabelScaledAlt = context.getResources().getString(StringIds.mode_label_scaled_alt);
        this.modeCompressed = context.getResources().getString(StringIds.mode_compressed);
        this.modeCompressedAlt = context.getResources().getString(StringIds.mode_compressed_alt);
        this.modeCompressedNarrow = context.getResources().getString(StringIds.mode_compressed_narrow);
        this.modeTwoColumns = context.getResources().getString(StringIds.mode_two_columns);
        this.modeBadge = context.getResources().getString(StringIds.mode_badge);
        this.modeImage = context.getResources().getString(StringIds.mode_image);
        this.modeSticker = context.getResources().getString(StringIds.mode_sticker);

        // With a null element these four stay null, and calculate, called below, fails at its
        // first step when it reads the label.
        if (settings != null) {
            this.pitch = settings.getAlignment();
            this.speed = settings.getFontName();
            this.width = settings.getColor();
            this.mode = settings.getHint();
        }

        // Built before calculate so that the pair lookups in the label modes find them; some
        // branches later replace them.
        this.speedIndexTable = new ArrayList<>(Arrays.asList("1", "1", "2", "2", "2", "3", "3", "3",
                "3", "4", "4", "4", "4", "4", "5", "5", "5", "5", "5", "5", "6", "7"));

        this.widthIndexTable = new ArrayList<>(Arrays.asList("2", "3", "4", "5", "6", "6", "7", "8",
                "9", "8", "9", "10", "11", "12", "10", "11", "12", "13", "14", "15", "18", "21"));

        // The only computation step; every getter reads what this leaves in the fields.
        calculate();
    }

    // Derives the size values for the configured mode and printer brand.
    private void calculate() {

        // Both start at the raw label length. Later edits in a mode change only textLength, so
        // baseFactor keeps the raw length unless the mode sets 13. mode must be non-null here,
        // since each test calls equals on it.
        baseFactor = textLength = settings.getLabel2().length();

        // The mode branches are separate ifs, not else-ifs. Several of them end by setting the
        // mode to the fixed-large value, which no test after them compares against, so a second
        // branch runs only if two mode resource strings are equal.
        if (mode.equals(modeFixedLarge)) {

            // Default kept when the brand is null.
            result = "32";

            if (printerBrand != null) {

                // This test holds for every non-null brand, so this table is the fallback; the
                // brand checks below overwrite it, and the last matching assignment wins.
                if (printerBrand.equals("Carl Valentin") ||
                        !printerBrand.equals("Carl Valentin")) {
                    fixedLargeTable = new ArrayList<>(Arrays.asList("12",
                            "23", "23", "36", "36", "36", "47", "47", "60", "60", "12"));
                }
                if (printerBrand.equals("Cab")) {
                    fixedLargeTable = new ArrayList<>(Arrays.asList("12",
                            "23", "23", "36", "36", "36", "47", "47", "60", "60", "12"));
                }
                if (printerBrand.equals("Tec")) {
                    fixedLargeTable = new ArrayList<>(Arrays.asList("37",
                            "37", "48", "48", "60", "60", "72", "72", "85", "99", "24"));
                }
                if (printerBrand.equals("Sato")) {
                    fixedLargeTable = new ArrayList<>(Arrays.asList("12",
                            "12", "23", "36", "47", "58", "71", "82", "94", "117", "117"));
                }
                // This list repeats the brand tested just above it, so that brand ends with this
                // list's table.
                if (printerBrand.equals("Zebra") || printerBrand.equals("BeePrt") ||
                        printerBrand.equals("Tec") || printerBrand.equals("Godex") ||
                        printerBrand.equals("Bixolon") || printerBrand.equals("XPrinter") ||
                        printerBrand.equals("TSC") || printerBrand.equals("VSC") ||
                        printerBrand.equals("GPrinter") || printerBrand.equals("Milestone") ||
                        printerBrand.equals("4Barcode")) {
                    fixedLargeTable = new ArrayList<>(Arrays.asList("12",
                            "12", "23", "36", "47", "58", "71", "82", "94", "117", "117"));
                }
                if (printerBrand.equals("Argox")) {
                    fixedLargeTable = new ArrayList<>(Arrays.asList("12",
                            "12", "24", "36", "48", "59", "71", "82", "94", "117", "117"));
                }
                if (printerBrand.equals("Honeywell") || printerBrand.equals("Intermec") ||
                        printerBrand.equals("Datamax")) {
                    fixedLargeTable = new ArrayList<>(Arrays.asList("12",
                            "12", "23", "36", "47", "58", "71", "82", "94", "117", "117"));
                }

                // pitch must be "0" to "10" to index the 11 entries, otherwise parseInt or get
                // throws. Example: pitch "4" with the fallback table gives "36".
                result = fixedLargeTable.get(Integer.parseInt(pitch));
            }

            // result here is a whole-number string from the table, such as "36", which becomes
            // 36.0.
            baseAmount = Double.parseDouble(result);

            // The element's text becomes the base amount, which the tail parses as a number.
            amountText = settings.getText();
        }
        if (mode.equals(modeFixedSmall)) {

            result = "32";

            if (printerBrand != null) {

                // As in the fixed-large branch, any non-null brand passes this test and gets the
                // fallback 11-entry table.
                if (printerBrand.equals("Carl Valentin") ||
                        !printerBrand.equals("Carl Valentin") || printerBrand.equals("Datamax")) {
                    fixedSmallTable = new ArrayList<>(Arrays.asList("9",
                            "16", "16", "25", "25", "25", "34", "34", "43", "43", "9"));
                }
                if (printerBrand.equals("Cab")) {
                    fixedSmallTable = new ArrayList<>(Arrays.asList("9",
                            "16", "16", "25", "25", "25", "34", "34", "43", "43", "9"));
                }
                if (printerBrand.equals("Tec")) {
                    fixedSmallTable = new ArrayList<>(Arrays.asList("25",
                            "25", "36", "36", "46", "46", "54", "54", "58", "70", "18"));
                }
                if (printerBrand.equals("Sato")) {
                    fixedSmallTable = new ArrayList<>(Arrays.asList("9",
                            "9", "23", "25", "34", "43", "51", "60", "67", "76", "76"));
                }
                // This list repeats the brand tested above it, so that brand ends with this list's
                // table.
                if (printerBrand.equals("Zebra") || printerBrand.equals("BeePrt") ||
                        printerBrand.equals("Tec") || printerBrand.equals("Godex") ||
                        printerBrand.equals("Argox") || printerBrand.equals("Bixolon") ||
                        printerBrand.equals("XPrinter") || printerBrand.equals("TSC") ||
                        printerBrand.equals("VSC") || printerBrand.equals("GPrinter") ||
                        printerBrand.equals("Milestone") || printerBrand.equals("4Barcode")) {
                    fixedSmallTable = new ArrayList<>(Arrays.asList("9",
                            "9", "23", "25", "34", "43", "51", "60", "67", "76", "76"));
                }
                if (printerBrand.equals("Honeywell") || printerBrand.equals("Intermec")) {
                    fixedSmallTable = new ArrayList<>(Arrays.asList("9",
                            "9", "23", "25", "34", "43", "51", "60", "67", "76", "76"));
                }

                // Same pitch range of "0" to "10"; pitch "8" with the fallback table gives "43".
                result = fixedSmallTable.get(Integer.parseInt(pitch));
            }

            baseAmount = Double.parseDouble(result);

            amountText = settings.getText();
        }
        if (mode.equals(modeLabelFixed)) {

            // Kept when no speed/width pair matches in the lookup below.
            result = "41";

            if (printerBrand != null) {

                if (printerBrand.equals("Carl Valentin") ||
                        !printerBrand.equals("Carl Valentin")) {
                    labelSizeTable = new ArrayList<>(Arrays.asList("15", "18",
                            "28", "32", "35", "41", "45", "48", "52", "54", "58", "62", "65",
                            "68", "67", "71", "75", "78", "82", "86", "102", "120"));
                    // Scans all 22 pairs without breaking, so the last index where both speed and
                    // width match wins; with the constructor's pairs at most one index matches.
                    // Example: speed "3", width "7" gives index 6, so "45". speed and width must
                    // be non-null.
                    for (int i = 0; i < 22; i++){
                        if (speed.equals(speedIndexTable.get(i)) && width.equals(widthIndexTable.get(i))){
                            result = labelSizeTable.get(i);
                        }
                    }
                }
                // These brands index by width alone: the width index table becomes "1" to "22" and
                // entry width − 1 is taken, so width must be "1" to "22". Example: width "3" gives
                // "51". The replaced list is what getWidthIndexTable and getColorTable return
                // afterwards.
                if (printerBrand.equals("Zebra") || printerBrand.equals("BeePrt") ||
                        printerBrand.equals("Bixolon") || printerBrand.equals("XPrinter") ||
                        printerBrand.equals("TSC") || printerBrand.equals("VSC") ||
                        printerBrand.equals("GPrinter") || printerBrand.equals("Milestone") ||
                        printerBrand.equals("4Barcode")) {
                    labelSizeTable = new ArrayList<>(Arrays.asList("17", "34",
                            "51", "68", "85", "102", "119", "136", "153", "170", "187", "204", "221",
                            "238", "255", "272", "299", "316", "333", "350", "367", "384"));
                    widthIndexTable = new ArrayList<>(Arrays.asList("1",
                            "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13","14",
                            "15", "16", "17", "18", "19", "20", "21", "22"));
                    result = labelSizeTable.get(Integer.parseInt(width) - 1);
                }
                if (printerBrand.equals("Honeywell") || printerBrand.equals("Intermec") ||
                        printerBrand.equals("Datamax")) {
                    labelSizeTable = new ArrayList<>(Arrays.asList("15", "18",
                            "28", "32", "35", "41", "45", "48", "52", "54", "58", "62", "65",
                            "68", "67", "71", "75", "78", "82", "86", "102", "120"));
                    widthIndexTable = new ArrayList<>(Arrays.asList("1",
                            "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13","14",
                            "15", "16", "17", "18", "19", "20", "21", "22"));
                    result = labelSizeTable.get(Integer.parseInt(width) - 1);
                    // For this brand, a profile built from the printer's address, which the
                    // constructor guarantees non-null for a non-default brand, scales the value by
                    // 1.1 when its protocol equals the literal below; width "6" gives 41 × 1.1,
                    // about 45.1. getProtocol must not return null.
                    if(printerBrand.equals("Honeywell")){
                        HoneywellProfile honeywellProfile =
                                new HoneywellProfile(printerSettings.getAddress());
                        if(honeywellProfile.getProtocol().equals("DTPLPortable")){
                            double px = 1.1;
                            result = Double.toString(Double.parseDouble(result) * px);
                        }
                    }
                }
                if (printerBrand.equals("Argox")) {
                    labelSizeTable = new ArrayList<>(Arrays.asList("17", "26",
                            "40", "54", "68", "82", "96", "110", "124", "138", "152", "166", "180",
                            "194", "208", "222", "236", "250", "264", "278", "292", "306"));
                    widthIndexTable = new ArrayList<>(Arrays.asList("1",
                            "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13","14",
                            "15", "16", "17", "18", "19", "20", "21", "22"));
                    result = labelSizeTable.get(Integer.parseInt(width) - 1);
                }
                if (printerBrand.equals("Tec")) {
                    labelSizeTable = new ArrayList<>(Arrays.asList("13", "17",
                            "27", "30", "34", "40", "44", "47", "51", "54", "57", "60", "63",
                            "66", "69", "72", "75", "78", "81", "84", "87", "90"));
                    // Same pair lookup as in the fallback branch, over this brand's table.
                    for (int i = 0; i < 22; i++){
                        if (speed.equals(speedIndexTable.get(i)) && width.equals(widthIndexTable.get(i))){
                            result = labelSizeTable.get(i);
                        }
                    }
                }
                // The same pair lookup again, over this brand's table.
                if (printerBrand.equals("Sato")) {
                    labelSizeTable = new ArrayList<>(Arrays.asList("17", "27",
                            "30", "34", "40", "44", "47", "51", "54", "57", "60", "63",
                            "66", "69", "72", "75", "78", "81", "84", "87", "90", "90"));
                    for (int i = 0; i < 22; i++){
                        if (speed.equals(speedIndexTable.get(i)) && width.equals(widthIndexTable.get(i))){
                            result = labelSizeTable.get(i);
                        }
                    }
                }
            }
            // Records fixed-large as the mode from here on; getResult then returns the result just
            // chosen, which must parse as a double.
            setMode(modeFixedLarge);
            baseAmount = Double.parseDouble(getResult());

            amountText = settings.getText();
        }
        if (mode.equals(modeLabelScaled) || mode.equals(modeLabelScaledAlt)) {

            // When the element's second tag equals the extra-character resource text, the formulas
            // count one character more; baseFactor keeps the raw length. getTag2 must be non-null.
            if(settings.getTag2().equals(context.getResources().getString(StringIds.tag_extra_character))){
                textLength += 1;
            }

            result = "35";

            if (printerBrand != null) {

                // Fallback for any non-null brand: 22 linear formulas in textLength, picked by the
                // speed/width pair. Formulas with whole-number coefficients are computed in int
                // arithmetic and then printed as doubles: textLength 10 gives entry 2 as 10 × 2 +
                // 5 = 25, so "25.0".
                if (printerBrand.equals("Carl Valentin") ||
                        !printerBrand.equals("Carl Valentin")) {
                    String rta1 = Double.toString(textLength * 2.2 + 2);
                    String rta2 = Double.toString(textLength * 2 + 5);
                    String rta3 = Double.toString(textLength * 3.2 + 7);
                    String rta4 = Double.toString(textLength * 3.6 + 9);
                    String rta5 = Double.toString(textLength * 4 + 9);
                    String rta6 = Double.toString(textLength * 5 + 10);
                    String rta7 = Double.toString(textLength * 5.3 + 11);
                    String rta8 = Double.toString(textLength * 5.6 + 12);
                    String rta9 = Double.toString(textLength * 6 + 13);
                    String rta10 = Double.toString(textLength * 6.6 + 12);
                    String rta11 = Double.toString(textLength * 7 + 14);
                    String rta12 = Double.toString(textLength * 7.2 + 15);
                    String rta13 = Double.toString(textLength * 7.5 + 17);
                    String rta14 = Double.toString(textLength * 8 + 17);
                    String rta15 = Double.toString(textLength * 8.2 + 16);
                    String rta16 = Double.toString(textLength * 8.5 + 18);
                    String rta17 = Double.toString(textLength * 8.9 + 18);
                    String rta18 = Double.toString(textLength * 9.3 + 18);
                    String rta19 = Double.toString(textLength * 9.6 + 20);
                    String rta20 = Double.toString(textLength * 10 + 20);
                    String rta21 = Double.toString(textLength * 12 + 23);
                    String rta22 = Double.toString(textLength * 14 + 26);
                    labelSizeTable = new ArrayList<>(Arrays.asList(rta1, rta2, rta3, rta4,
                            rta5, rta6, rta7, rta8, rta9, rta10, rta11, rta12, rta13, rta14,
                            rta15, rta16, rta17, rta18, rta19, rta20, rta21, rta22));
                    for (int i = 0; i < 22; i++){
                        if (speed.equals(speedIndexTable.get(i)) && width.equals(widthIndexTable.get(i))){
                            result = labelSizeTable.get(i);
                        }
                    }
                }
                // These brands take entry width − 1 of this table, so width must be "1" to "22".
                // Example: textLength 5, width "2" gives 5 × 4 + 11 = 31, so "31.0".
                if (printerBrand.equals("Zebra") || printerBrand.equals("BeePrt") ||
                        printerBrand.equals("Bixolon") || printerBrand.equals("XPrinter") ||
                        printerBrand.equals("TSC") || printerBrand.equals("VSC") ||
                        printerBrand.equals("GPrinter") || printerBrand.equals("Milestone") ||
                        printerBrand.equals("4Barcode")) {
                    widthIndexTable = new ArrayList<>(Arrays.asList("1",
                            "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13","14",
                            "15", "16", "17", "18", "19", "20", "21", "22"));
                    String mm2 = Double.toString(textLength * 2 + 6);
                    String mm4 = Double.toString(textLength * 4 + 11);
                    String mm6 = Double.toString(textLength * 6 + 16);
                    String mm7 = Double.toString(textLength * 7.6 + 25);
                    String mm8 = Double.toString(textLength * 11.4 + 23);
                    String mm9 = Double.toString(textLength * 11.8 + 35);
                    String mm10 = Double.toString(textLength * 14 + 40);
                    String mm11 = Double.toString(textLength * 15.7 + 47);
                    String mm12 = Double.toString(textLength * 17.7 + 53);
                    String mm13 = Double.toString(textLength * 20 + 57);
                    String mm14 = Double.toString(textLength * 22 + 62);
                    String mm15 = Double.toString(textLength * 24 + 67);
                    String mm16 = Double.toString(textLength * 26 + 72);
                    String mm17 = Double.toString(textLength * 28 + 77);
                    String mm18 = Double.toString(textLength * 30 + 82);
                    String mm19 = Double.toString(textLength * 32 + 87);
                    String mm20 = Double.toString(textLength * 34 + 92);
                    String mm21 = Double.toString(textLength * 36 + 97);
                    String mm22 = Double.toString(textLength * 38 + 102);
                    String mm23 = Double.toString(textLength * 40 + 107);
                    String mm24 = Double.toString(textLength * 42 + 112);
                    String mm25 = Double.toString(textLength * 44 + 117);
                    labelSizeTable = new ArrayList<>(Arrays.asList(mm2, mm4, mm6, mm7, mm8,
                            mm9, mm10, mm11, mm12, mm13,
                            mm14, mm15, mm16, mm17, mm18,
                            mm19, mm20, mm21, mm22, mm23,
                            mm24, mm25));
                    result = labelSizeTable.get(Integer.parseInt(width) - 1);
                }
                // Same formulas as the list above, then doubled: textLength 5, width "2" gives 31
                // × 2 = 62.0.
                if (printerBrand.equals("Honeywell") || printerBrand.equals("Intermec") ||
                        printerBrand.equals("Datamax")) {
                    widthIndexTable = new ArrayList<>(Arrays.asList("1",
                            "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13","14",
                            "15", "16", "17", "18", "19", "20", "21", "22"));
                    String mm2 = Double.toString(textLength * 2 + 6);
                    String mm4 = Double.toString(textLength * 4 + 11);
                    String mm6 = Double.toString(textLength * 6 + 16);
                    String mm7 = Double.toString(textLength * 7.6 + 25);
                    String mm8 = Double.toString(textLength * 11.4 + 23);
                    String mm9 = Double.toString(textLength * 11.8 + 35);
                    String mm10 = Double.toString(textLength * 14 + 40);
                    String mm11 = Double.toString(textLength * 15.7 + 47);
                    String mm12 = Double.toString(textLength * 17.7 + 53);
                    String mm13 = Double.toString(textLength * 20 + 57);
                    String mm14 = Double.toString(textLength * 22 + 62);
                    String mm15 = Double.toString(textLength * 24 + 67);
                    String mm16 = Double.toString(textLength * 26 + 72);
                    String mm17 = Double.toString(textLength * 28 + 77);
                    String mm18 = Double.toString(textLength * 30 + 82);
                    String mm19 = Double.toString(textLength * 32 + 87);
                    String mm20 = Double.toString(textLength * 34 + 92);
                    String mm21 = Double.toString(textLength * 36 + 97);
                    String mm22 = Double.toString(textLength * 38 + 102);
                    String mm23 = Double.toString(textLength * 40 + 107);
                    String mm24 = Double.toString(textLength * 42 + 112);
                    String mm25 = Double.toString(textLength * 44 + 117);
                    labelSizeTable = new ArrayList<>(Arrays.asList(mm2, mm4, mm6, mm7, mm8,
                            mm9, mm10, mm11, mm12, mm13,
                            mm14, mm15, mm16, mm17, mm18,
                            mm19, mm20, mm21, mm22, mm23,
                            mm24, mm25));
                    result = labelSizeTable.get(Integer.parseInt(width) - 1);
                    double px = 2;
                    result = Double.toString(Double.parseDouble(result) * px);
                }
                // This brand rebuilds both pairing tables with the constructor's values before its
                // pair lookup.
                if (printerBrand.equals("Tec")) {
                    speedIndexTable = new ArrayList<>(Arrays.asList("1",
                            "1", "2", "2", "2", "3", "3", "3", "3", "4", "4", "4","4",
                            "4", "5", "5", "5", "5", "5", "5", "6", "7"));
                    widthIndexTable = new ArrayList<>(Arrays.asList("2",
                            "3", "4", "5", "6", "6", "7", "8", "9", "8", "9", "10", "11", "12",
                            "10", "11", "12", "13", "14", "15", "18", "21"));
                    String rta1 = Double.toString(textLength * 2.2 + 2);
                    String rta2 = Double.toString(textLength * 2 + 5);
                    String rta3 = Double.toString(textLength * 3.2 + 7);
                    String rta4 = Double.toString(textLength * 3.6 + 9);
                    String rta5 = Double.toString(textLength * 4 + 9);
                    String rta6 = Double.toString(textLength * 5 + 10);
                    String rta7 = Double.toString(textLength * 5.3 + 11);
                    String rta8 = Double.toString(textLength * 5.6 + 12);
                    String rta9 = Double.toString(textLength * 6 + 13);
                    String rta10 = Double.toString(textLength * 6.6 + 12);
                    String rta11 = Double.toString(textLength * 7 + 14);
                    String rta12 = Double.toString(textLength * 7.2 + 15);
                    String rta13 = Double.toString(textLength * 7.5 + 17);
                    String rta14 = Double.toString(textLength * 8 + 17);
                    String rta15 = Double.toString(textLength * 8.2 + 16);
                    String rta16 = Double.toString(textLength * 8.5 + 18);
                    String rta17 = Double.toString(textLength * 8.9 + 18);
                    String rta18 = Double.toString(textLength * 9.3 + 18);
                    String rta19 = Double.toString(textLength * 9.6 + 20);
                    String rta20 = Double.toString(textLength * 10 + 20);
                    String rta21 = Double.toString(textLength * 12 + 23);
                    String rta22 = Double.toString(textLength * 14 + 26);
                    labelSizeTable = new ArrayList<>(Arrays.asList(rta1, rta2, rta3, rta4, rta5,
                            rta6, rta7, rta8, rta9, rta10, rta11, rta12, rta13, rta14, rta15,
                            rta16, rta17, rta18, rta19, rta20, rta21, rta22));
                    for (int i = 0; i < 22; i++){
                        if (speed.equals(speedIndexTable.get(i)) && width.equals(widthIndexTable.get(i))){
                            result = labelSizeTable.get(i);
                        }
                    }
                }
            }
            // Setting baseFactor to 13 replaces the raw length, so the tail's ratio becomes
            // baseAmount / 16.25.
            setMode(modeFixedLarge);
            baseAmount = Double.parseDouble(getResult());
            baseFactor = 13;
            amountText = settings.getText();
        }
        if (mode.equals(modeByLength)) {

            result = "35";

            if (printerBrand != null) {
                if (printerBrand.equals("Carl Valentin") ||
                        !printerBrand.equals("Carl Valentin")) {
                    // Inside the fallback branch, which any non-null brand enters, textLength
                    // drops by 2 before every brand's formulas below. A label of length 5 is
                    // computed as 3, and a length below 2 goes negative.
                    textLength -= 2;
                    String rta1 = Double.toString(textLength * 1.25 + 5);
                    String rta2 = Double.toString(textLength * 1.5 + 4);
                    String rta3 = Double.toString(textLength * 2.5 + 6);
                    String rta4 = Double.toString(textLength * 2.7 + 8);
                    String rta5 = Double.toString(textLength * 3 + 8);
                    String rta6 = Double.toString(textLength * 3.8 + 8);
                    String rta7 = Double.toString(textLength * 4 + 10);
                    String rta8 = Double.toString(textLength * 4.2 + 12);
                    String rta9 = Double.toString(textLength * 4.5 + 12);
                    String rta10 = Double.toString(textLength * 5 + 12);
                    String rta11 = Double.toString(textLength * 5.3 + 12);
                    String rta12 = Double.toString(textLength * 5.5 + 13);
                    String rta13 = Double.toString(textLength * 5.8 + 13);
                    String rta14 = Double.toString(textLength * 6 + 15);
                    String rta15 = Double.toString(textLength * 6.3 + 13);
                    String rta16 = Double.toString(textLength * 6.4 + 16);
                    String rta17 = Double.toString(textLength * 6.8 + 15);
                    String rta18 = Double.toString(textLength * 7 + 17);
                    String rta19 = Double.toString(textLength * 7.2 + 19);
                    String rta20 = Double.toString(textLength * 7.6 + 17);
                    String rta21 = Double.toString(textLength * 9 + 23);
                    String rta22 = Double.toString(textLength * 10.5 + 25);
                    labelSizeTable = new ArrayList<>(Arrays.asList(rta1, rta2, rta3, rta4,
                            rta5, rta6, rta7, rta8, rta9, rta10, rta11,
                            rta12, rta13, rta14, rta15, rta16, rta17,
                            rta18, rta19, rta20, rta21, rta22));
                    // This lookup uses OR: an index matches when either speed or width matches,
                    // and without a break the last such index wins. Example: speed "1", width "21"
                    // matches on width at index 21, so textLength 3 gives 3 × 10.5 + 25 = 56.5.
                    for (int i = 0; i < 22; i++) {
                        if (speed.equals(speedIndexTable.get(i)) || width.equals(widthIndexTable.get(i))) {
                            result = labelSizeTable.get(i);
                        }
                    }
                    // Multiplies by 1.25 under the same address-profile condition as in the
                    // label-fixed mode; this check sits inside the fallback branch.
                    if(printerBrand.equals("Honeywell")){
                        HoneywellProfile honeywellProfile =
                                new HoneywellProfile(printerSettings.getAddress());
                        if(honeywellProfile.getProtocol().equals("DTPLPortable")){
                            double px = 1.25;
                            result = Double.toString(Double.parseDouble(result) * px);
                        }
                    }
                }
                // Recomputes the fallback formulas with the already-decremented length, so this
                // brand's table holds the same values as the fallback table.
                if (printerBrand.equals("Sato")) {
                    String rta1 = Double.toString(textLength * 1.25 + 5);
                    String rta2 = Double.toString(textLength * 1.5 + 4);
                    String rta3 = Double.toString(textLength * 2.5 + 6);
                    String rta4 = Double.toString(textLength * 2.7 + 8);
                    String rta5 = Double.toString(textLength * 3 + 8);
                    String rta6 = Double.toString(textLength * 3.8 + 8);
                    String rta7 = Double.toString(textLength * 4 + 10);
                    String rta8 = Double.toString(textLength * 4.2 + 12);
                    String rta9 = Double.toString(textLength * 4.5 + 12);
                    String rta10 = Double.toString(textLength * 5 + 12);
                    String rta11 = Double.toString(textLength * 5.3 + 12);
                    String rta12 = Double.toString(textLength * 5.5 + 13);
                    String rta13 = Double.toString(textLength * 5.8 + 13);
                    String rta14 = Double.toString(textLength * 6 + 15);
                    String rta15 = Double.toString(textLength * 6.3 + 13);
                    String rta16 = Double.toString(textLength * 6.4 + 16);
                    String rta17 = Double.toString(textLength * 6.8 + 15);
                    String rta18 = Double.toString(textLength * 7 + 17);
                    String rta19 = Double.toString(textLength * 7.2 + 19);
                    String rta20 = Double.toString(textLength * 7.6 + 17);
                    String rta21 = Double.toString(textLength * 9 + 23);
                    String rta22 = Double.toString(textLength * 10.5 + 25);
                    labelSizeTable = new ArrayList<>(Arrays.asList(rta1, rta2, rta3, rta4,
                            rta5, rta6, rta7, rta8, rta9, rta10, rta11,
                            rta12, rta13, rta14, rta15, rta16, rta17,
                            rta18, rta19, rta20, rta21, rta22));
                    for (int i = 0; i < 22; i++) {
                        if (speed.equals(speedIndexTable.get(i)) || width.equals(widthIndexTable.get(i))) {
                            result = labelSizeTable.get(i);
                        }
                    }
                }
                // These brands take entry width − 1, so width must be "1" to "22". Example:
                // textLength 3, width "11" gives 3 × 16 + 37 = 85, so "85.0".
                if (printerBrand.equals("Zebra") || printerBrand.equals("BeePrt") ||
                        printerBrand.equals("Bixolon") || printerBrand.equals("Datamax") ||
                        printerBrand.equals("XPrinter") || printerBrand.equals("TSC") ||
                        printerBrand.equals("VSC") || printerBrand.equals("GPrinter") ||
                        printerBrand.equals("Milestone") || printerBrand.equals("4Barcode")) {
                    widthIndexTable = new ArrayList<>(Arrays.asList("1",
                            "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13","14",
                            "15", "16", "17", "18", "19", "20", "21", "22"));
                    String mm2 = Double.toString(textLength * 1.4 + 5);
                    String mm4 = Double.toString(textLength * 2.8 + 10);
                    String mm6 = Double.toString(textLength * 4.2 + 13);
                    String mm7 = Double.toString(textLength * 5.9 + 13);
                    String mm8 = Double.toString(textLength * 7.4 + 16);
                    String mm9 = Double.toString(textLength * 10.8 + 10);
                    String mm10 = Double.toString(textLength * 10.4 + 23);
                    String mm11 = Double.toString(textLength * 11.8 + 26);
                    String mm12 = Double.toString(textLength * 13.25 + 29);
                    String mm13 = Double.toString(textLength * 14.75 + 32);
                    String mm14 = Double.toString(textLength * 16 + 37);
                    String mm15 = Double.toString(textLength * 17.7 + 39);
                    String mm16 = Double.toString(textLength * 19.5 + 42);
                    String mm17 = Double.toString(textLength * 20 + 48);
                    String mm18 = Double.toString(textLength * 22 + 50);
                    String mm19 = Double.toString(textLength * 23 + 54);
                    String mm20 = Double.toString(textLength * 25 + 56);
                    String mm21 = Double.toString(textLength * 26 + 60);
                    String mm22 = Double.toString(textLength * 28 + 62);
                    String mm23 = Double.toString(textLength * 30 + 65);
                    String mm24 = Double.toString(textLength * 32 + 67);
                    String mm25 = Double.toString(textLength * 34 + 68);
                    labelSizeTable = new ArrayList<>(Arrays.asList(mm2, mm4, mm6, mm7, mm8,
                            mm9, mm10, mm11, mm12, mm13,
                            mm14, mm15, mm16, mm17, mm18,
                            mm19, mm20, mm21, mm22, mm23,
                            mm24, mm25));
                    result = labelSizeTable.get(Integer.parseInt(width) - 1);
                }
                // Same formulas and OR lookup as the fallback, still using the decremented length.
                if (printerBrand.equals("Tec")) {

                    String rta1 = Double.toString(textLength * 1.25 + 5);
                    String rta2 = Double.toString(textLength * 1.5 + 4);
                    String rta3 = Double.toString(textLength * 2.5 + 6);
                    String rta4 = Double.toString(textLength * 2.7 + 8);
                    String rta5 = Double.toString(textLength * 3 + 8);
                    String rta6 = Double.toString(textLength * 3.8 + 8);
                    String rta7 = Double.toString(textLength * 4 + 10);
                    String rta8 = Double.toString(textLength * 4.2 + 12);
                    String rta9 = Double.toString(textLength * 4.5 + 12);
                    String rta10 = Double.toString(textLength * 5 + 12);
                    String rta11 = Double.toString(textLength * 5.3 + 12);
                    String rta12 = Double.toString(textLength * 5.5 + 13);
                    String rta13 = Double.toString(textLength * 5.8 + 13);
                    String rta14 = Double.toString(textLength * 6 + 15);
                    String rta15 = Double.toString(textLength * 6.3 + 13);
                    String rta16 = Double.toString(textLength * 6.4 + 16);
                    String rta17 = Double.toString(textLength * 6.8 + 15);
                    String rta18 = Double.toString(textLength * 7 + 17);
                    String rta19 = Double.toString(textLength * 7.2 + 19);
                    String rta20 = Double.toString(textLength * 7.6 + 17);
                    String rta21 = Double.toString(textLength * 9 + 23);
                    String rta22 = Double.toString(textLength * 10.5 + 25);
                    labelSizeTable = new ArrayList<>(Arrays.asList(rta1, rta2, rta3, rta4,
                            rta5, rta6, rta7, rta8, rta9, rta10, rta11,
                            rta12, rta13, rta14, rta15, rta16, rta17,
                            rta18, rta19, rta20, rta21, rta22));
                    for (int i = 0; i < 22; i++) {
                        if (speed.equals(speedIndexTable.get(i)) || width.equals(widthIndexTable.get(i))) {
                            result = labelSizeTable.get(i);
                        }
                    }
                }
            }
            // Fixed-large becomes the recorded mode, and baseFactor is then set to 13 as in the
            // scaled mode.
            setMode(modeFixedLarge);
            baseAmount = Double.parseDouble(getResult());
            baseFactor = 13;
            amountText = settings.getText();
        }
        if (mode.equals(modeCompressed) || mode.equals(modeCompressedAlt)) {

            // Kept when the brand is null.
            result = "32";

            if (printerBrand != null) {

                // Fallback 11-entry table for any non-null brand, picked by pitch below. Example:
                // textLength 4, pitch "3" gives 4 × 4 + 17 = 33, so "33.0".
                if (printerBrand.equals("Carl Valentin") ||
                        !printerBrand.equals("Carl Valentin")) {
                    String rta1 = Double.toString(textLength * 1.3 + 7);
                    String rta2 = Double.toString(textLength * 1.3 + 7);
                    String rta3 = Double.toString(textLength * 2.8 + 9);
                    String rta4 = Double.toString(textLength * 4 + 17);
                    String rta5 = Double.toString(textLength * 5.5 + 18);
                    String rta6 = Double.toString(textLength * 6.8 + 24);
                    String rta7 = Double.toString(textLength * 8.1 + 30);
                    String rta8 = Double.toString(textLength * 9.6 + 31);
                    String rta9 = Double.toString(textLength * 11 + 35);
                    String rta10 = Double.toString(textLength * 12.3 + 42);
                    String rta11 = Double.toString(textLength * 12.3 + 42);
                    compressedTable = new ArrayList<>(Arrays.asList(rta1, rta2, rta3, rta4,
                            rta5, rta6, rta7, rta8, rta9, rta10, rta11));
                }
                if (printerBrand.equals("Honeywell") || printerBrand.equals("Intermec") ||
                        printerBrand.equals("Datamax")) {
                    String rta1 = Double.toString(textLength * 1.3 + 7);
                    String rta2 = Double.toString(textLength * 1.3 + 7);
                    String rta3 = Double.toString(textLength * 2.8 + 9);
                    String rta4 = Double.toString(textLength * 4 + 17);
                    String rta5 = Double.toString(textLength * 5.5 + 18);
                    String rta6 = Double.toString(textLength * 6.8 + 24);
                    String rta7 = Double.toString(textLength * 8.1 + 30);
                    String rta8 = Double.toString(textLength * 9.6 + 31);
                    String rta9 = Double.toString(textLength * 11 + 35);
                    String rta10 = Double.toString(textLength * 12.3 + 42);
                    String rta11 = Double.toString(textLength * 12.3 + 42);
                    compressedTable = new ArrayList<>(Arrays.asList(rta1, rta2, rta3, rta4,
                            rta5, rta6, rta7, rta8, rta9, rta10, rta11));
                }
                if (printerBrand.equals("Cab")) {
                    String rta1 = Double.toString(textLength * 1.3 + 7);
                    String rta2 = Double.toString(textLength * 1.3 + 7);
                    String rta3 = Double.toString(textLength * 2.8 + 9);
                    String rta4 = Double.toString(textLength * 4 + 17);
                    String rta5 = Double.toString(textLength * 5.5 + 18);
                    String rta6 = Double.toString(textLength * 6.8 + 24);
                    String rta7 = Double.toString(textLength * 8.1 + 30);
                    String rta8 = Double.toString(textLength * 9.6 + 31);
                    String rta9 = Double.toString(textLength * 11 + 35);
                    String rta10 = Double.toString(textLength * 12.3 + 42);
                    String rta11 = Double.toString(textLength * 12.3 + 42);
                    compressedTable = new ArrayList<>(Arrays.asList(rta1, rta2, rta3, rta4,
                            rta5, rta6, rta7, rta8, rta9, rta10, rta11));
                }
                // This list uses its own slopes and offsets; textLength 4, pitch "3" gives 4 × 4 +
                // 14 = 30, so "30.0".
                if (printerBrand.equals("Zebra") || printerBrand.equals("BeePrt") ||
                        printerBrand.equals("Godex") || printerBrand.equals("Bixolon") ||
                        printerBrand.equals("XPrinter") || printerBrand.equals("TSC") ||
                        printerBrand.equals("VSC") || printerBrand.equals("GPrinter") ||
                        printerBrand.equals("Milestone") || printerBrand.equals("4Barcode")) {
                    String rta1 = Double.toString(textLength * 1.4 + 4);
                    String rta2 = Double.toString(textLength * 1.4 + 4);
                    String rta3 = Double.toString(textLength * 2.8 + 8);
                    String rta4 = Double.toString(textLength * 4 + 14);
                    String rta5 = Double.toString(textLength * 5.2 + 19);
                    String rta6 = Double.toString(textLength * 6.8 + 21);
                    String rta7 = Double.toString(textLength * 8.2 + 25);
                    String rta8 = Double.toString(textLength * 9.3 + 31);
                    String rta9 = Double.toString(textLength * 11 + 34);
                    String rta10 = Double.toString(textLength * 12 + 49);
                    String rta11 = Double.toString(textLength * 12 + 49);
                    compressedTable = new ArrayList<>(Arrays.asList(rta1, rta2, rta3, rta4,
                            rta5, rta6, rta7, rta8, rta9, rta10, rta11));
                }
                // Lower slopes than the fallback: textLength 4, pitch "3" gives 4 × 2 + 16 = 24,
                // so "24.0".
                if (printerBrand.equals("Tec")) {
                    String rta1 = Double.toString(textLength * 0.7 + 5);
                    String rta2 = Double.toString(textLength * 0.7 + 5);
                    String rta3 = Double.toString(textLength * 1.4 + 10);
                    String rta4 = Double.toString(textLength * 2 + 16);
                    String rta5 = Double.toString(textLength * 2.8 + 18);
                    String rta6 = Double.toString(textLength * 3.5 + 21);
                    String rta7 = Double.toString(textLength * 4.1 + 28);
                    String rta8 = Double.toString(textLength * 4.8 + 32);
                    String rta9 = Double.toString(textLength * 5.5 + 36);
                    String rta10 = Double.toString(textLength * 6.2 + 40);
                    String rta11 = Double.toString(textLength * 6.2 + 40);
                    compressedTable = new ArrayList<>(Arrays.asList(rta1, rta2, rta3, rta4,
                            rta5, rta6, rta7, rta8, rta9, rta10, rta11));
                }
                if (printerBrand.equals("Argox")) {
                    String rta1 = Double.toString(textLength * 0.7 + 5);
                    String rta2 = Double.toString(textLength * 0.7 + 5);
                    String rta3 = Double.toString(textLength * 1.4 + 10);
                    String rta4 = Double.toString(textLength * 2 + 16);
                    String rta5 = Double.toString(textLength * 2.8 + 18);
                    String rta6 = Double.toString(textLength * 3.5 + 21);
                    String rta7 = Double.toString(textLength * 4.1 + 28);
                    String rta8 = Double.toString(textLength * 4.8 + 32);
                    String rta9 = Double.toString(textLength * 5.5 + 36);
                    String rta10 = Double.toString(textLength * 6.2 + 40);
                    String rta11 = Double.toString(textLength * 6.2 + 40);
                    compressedTable = new ArrayList<>(Arrays.asList(rta1, rta2, rta3, rta4,
                            rta5, rta6, rta7, rta8, rta9, rta10, rta11));
                }

                // pitch must be "0" to "10"; entries 0 and 1, and entries 9 and 10, hold the same
                // formula.
                result = compressedTable.get(Integer.parseInt(pitch));
            }
            setMode(modeFixedLarge);

            // Only ArrayIndexOutOfBoundsException is caught here, so a NumberFormatException from
            // the parse still propagates. The anonymous class's enclosing method supplies the
            // logged method name, which is calculate.
            try{
                baseAmount = Double.parseDouble(getResult());
            } catch (ArrayIndexOutOfBoundsException e) {
                logger.logError(LabelEstimator.class.getSimpleName(), new Object() {}.
                        getClass().getEnclosingMethod().getName(), e.getMessage());
                e.printStackTrace();
            }
            amountText = settings.getText();
            baseFactor = 13;
        }
        if (mode.equals(modeCompressedNarrow)) {

            result = "32";

            if (printerBrand != null) {

                // Fallback for any non-null brand, using the smaller slopes also used by the
                // two-column mode.
                if (printerBrand.equals("Carl Valentin") ||
                        !printerBrand.equals("Carl Valentin")) {
                    String rta1 = Double.toString(textLength * 0.7 + 5);
                    String rta2 = Double.toString(textLength * 0.7 + 5);
                    String rta3 = Double.toString(textLength * 1.4 + 10);
                    String rta4 = Double.toString(textLength * 2 + 16);
                    String rta5 = Double.toString(textLength * 2.8 + 18);
                    String rta6 = Double.toString(textLength * 3.5 + 21);
                    String rta7 = Double.toString(textLength * 4.1 + 28);
                    String rta8 = Double.toString(textLength * 4.8 + 32);
                    String rta9 = Double.toString(textLength * 5.5 + 36);
                    String rta10 = Double.toString(textLength * 6.2 + 40);
                    String rta11 = Double.toString(textLength * 6.2 + 40);
                    narrowTable = new ArrayList<>(Arrays.asList(rta1, rta2, rta3, rta4,
                            rta5, rta6, rta7, rta8, rta9, rta10, rta11));
                }
                if (printerBrand.equals("Honeywell") || printerBrand.equals("Intermec")) {
                    String rta1 = Double.toString(textLength * 0.7 + 5);
                    String rta2 = Double.toString(textLength * 0.7 + 5);
                    String rta3 = Double.toString(textLength * 1.4 + 10);
                    String rta4 = Double.toString(textLength * 2 + 16);
                    String rta5 = Double.toString(textLength * 2.8 + 18);
                    String rta6 = Double.toString(textLength * 3.5 + 21);
                    String rta7 = Double.toString(textLength * 4.1 + 28);
                    String rta8 = Double.toString(textLength * 4.8 + 32);
                    String rta9 = Double.toString(textLength * 5.5 + 36);
                    String rta10 = Double.toString(textLength * 6.2 + 40);
                    String rta11 = Double.toString(textLength * 6.2 + 40);
                    narrowTable = new ArrayList<>(Arrays.asList(rta1, rta2, rta3, rta4,
                            rta5, rta6, rta7, rta8, rta9, rta10, rta11));
                }
                // This brand uses the larger compressed-mode formulas instead.
                if (printerBrand.equals("Datamax")) {
                    String rta1 = Double.toString(textLength * 1.3 + 7);
                    String rta2 = Double.toString(textLength * 1.3 + 7);
                    String rta3 = Double.toString(textLength * 2.8 + 9);
                    String rta4 = Double.toString(textLength * 4 + 17);
                    String rta5 = Double.toString(textLength * 5.5 + 18);
                    String rta6 = Double.toString(textLength * 6.8 + 24);
                    String rta7 = Double.toString(textLength * 8.1 + 30);
                    String rta8 = Double.toString(textLength * 9.6 + 31);
                    String rta9 = Double.toString(textLength * 11 + 35);
                    String rta10 = Double.toString(textLength * 12.3 + 42);
                    String rta11 = Double.toString(textLength * 12.3 + 42);
                    narrowTable = new ArrayList<>(Arrays.asList(rta1, rta2, rta3, rta4,
                            rta5, rta6, rta7, rta8, rta9, rta10, rta11));
                }

                // pitch must be "0" to "10".
                result = narrowTable.get(Integer.parseInt(pitch));
            }
            setMode(modeFixedLarge);
            baseAmount = Double.parseDouble(getResult());

            baseFactor = 13;
            amountText = settings.getText();
        }
        if (mode.equals(modeTwoColumns)) {

            // The tail divides the ratio and secondary texts by this 2.
            divisor = 2;

            result = "32";

            if (printerBrand != null) {

                // Fallback table for any non-null brand; it is the only table this mode builds.
                if (printerBrand.equals("Carl Valentin") ||
                        !printerBrand.equals("Carl Valentin")) {
                    String rta1 = Double.toString(textLength * 0.7 + 5);
                    String rta2 = Double.toString(textLength * 0.7 + 5);
                    String rta3 = Double.toString(textLength * 1.4 + 10);
                    String rta4 = Double.toString(textLength * 2 + 16);
                    String rta5 = Double.toString(textLength * 2.8 + 18);
                    String rta6 = Double.toString(textLength * 3.5 + 21);
                    String rta7 = Double.toString(textLength * 4.1 + 28);
                    String rta8 = Double.toString(textLength * 4.8 + 32);
                    String rta9 = Double.toString(textLength * 5.5 + 36);
                    String rta10 = Double.toString(textLength * 6.2 + 40);
                    String rta11 = Double.toString(textLength * 6.2 + 40);
                    twoColumnTable = new ArrayList<>(Arrays.asList(rta1, rta2, rta3, rta4,
                            rta5, rta6, rta7, rta8, rta9, rta10, rta11));
                }
                // The pitch lookup happens before the brand scaling below, and pitch must be "0"
                // to "10".
                result = twoColumnTable.get(Integer.parseInt(pitch));

                // These brands get 1.5 times the table value: textLength 10, pitch "3" gives 10 ×
                // 2 + 16 = 36, then 54.0.
                if (printerBrand.equals("Honeywell") || printerBrand.equals("Intermec") ||
                        printerBrand.equals("Datamax") || printerBrand.equals("BeePrt") ||
                        printerBrand.equals("TSC") || printerBrand.equals("XPrinter") ||
                        printerBrand.equals("GPrinter") || printerBrand.equals("Milestone") ||
                        printerBrand.equals("4Barcode")) {
                    double px = 1.5;
                    result = Double.toString(Double.parseDouble(result) * px);
                }
            }
            setMode(modeFixedLarge);
            baseAmount = Double.parseDouble(getResult());

            baseFactor = 13;

            amountText = settings.getText();
        }
        if (mode.equals(modeBadge)) {

            // Kept when the badge type matches neither pair below, or when textLength is 9999 or
            // more.
            result = "0";

            // badge must be non-null in this mode, and its module size (the QR line width) must
            // parse as a number. It is parsed before any brand check, so bad input throws
            // NumberFormatException even when no branch uses it.
            double badgeLength = Double.parseDouble(badge.getModuleSize());

            if (printerBrand != null) {

                if (printerBrand.equals("Carl Valentin") ||
                        !printerBrand.equals("Carl Valentin")) {
                    // A cascade of ascending tests, each smaller bound overwriting the last, so
                    // the value comes from the smallest bound above textLength. Example:
                    // textLength 45 passes every test down to < 50, so "34".
                    if (badge.getType().equals(context.getString(StringIds.badge_type_primary)) ||
                            badge.getType().equals(context.getString(StringIds.badge_type_primary_alt))) {
                        if (textLength < 9999) {
                            result = "82";
                        }

                        if (textLength < 310) {
                            result = "78";
                        }

                        if (textLength < 280) {
                            result = "74";
                        }

                        if (textLength < 249) {
                            result = "70";
                        }

                        if (textLength < 217) {
                            result = "66";
                        }

                        if (textLength < 190) {
                            result = "62";
                        }

                        if (textLength < 164) {
                            result = "58";
                        }

                        if (textLength < 133) {
                            result = "54";
                        }

                        if (textLength < 112) {
                            result = "50";
                        }

                        if (textLength < 93) {
                            result = "46";
                        }

                        if (textLength < 84) {
                            result = "42";
                        }

                        if (textLength < 60) {
                            result = "38";
                        }

                        if (textLength < 50) {
                            result = "34";
                        }

                        if (textLength < 35) {
                            result = "30";
                        }

                        if (textLength < 20) {
                            result = "26";
                        }

                        if (textLength < 10) {
                            result = "22";
                        }
                    }
                    // The second type pair runs the same cascade with the same values.
                    if (badge.getType().equals(context.getString(StringIds.badge_type_secondary)) ||
                            badge.getType().equals(context.getString(StringIds.badge_type_secondary_alt))) {
                        if (textLength < 9999) {
                            result = "82";
                        }

                        if (textLength < 310) {
                            result = "78";
                        }

                        if (textLength < 280) {
                            result = "74";
                        }

                        if (textLength < 249) {
                            result = "70";
                        }

                        if (textLength < 217) {
                            result = "66";
                        }

                        if (textLength < 190) {
                            result = "62";
                        }

                        if (textLength < 164) {
                            result = "58";
                        }

                        if (textLength < 133) {
                            result = "54";
                        }

                        if (textLength < 112) {
                            result = "50";
                        }

                        if (textLength < 93) {
                            result = "46";
                        }

                        if (textLength < 84) {
                            result = "42";
                        }

                        if (textLength < 60) {
                            result = "38";
                        }

                        if (textLength < 50) {
                            result = "34";
                        }

                        if (textLength < 35) {
                            result = "30";
                        }

                        if (textLength < 20) {
                            result = "26";
                        }

                        if (textLength < 10) {
                            result = "22";
                        }
                    }
                }

                // Every brand other than the one named in this test halves the value: 34 becomes
                // 17.0.
                if (!printerBrand.equals("Carl Valentin")) {
                    result = Double.toString(Double.parseDouble(result) / 2);
                }
            }
            // Multiplies by the module size and truncates to an int: 17.0 × 3 = 51, so "51"; the
            // amount text gets the same count.
            double resultDouble = Double.parseDouble(result) * badgeLength;
            result = Integer.toString((int) resultDouble);
            amountText = result;

            ratioText = "2";
        }
        if (mode.equals(modeSticker)) {

            // Kept when the brand is null.
            result = "0";

            // sticker must be non-null in this mode, and its width proportion must parse as a
            // number, as the image mode reads its own.
            double stickerLength = Double.parseDouble(sticker.getWidthProportion());

            if (printerBrand != null) {

                if (printerBrand.equals("Carl Valentin") ||
                        !printerBrand.equals("Carl Valentin")) {

                    // The shape picks the base value: 22, 15 or 5 for the three named shapes, 10
                    // for any other.
                    if (sticker.getShape().equals(context.getResources()
                            .getString(StringIds.sticker_shape_large))) {
                        result = "22";
                    } else if (sticker.getShape().equals(context.getResources()
                            .getString(StringIds.sticker_shape_medium))) {
                        result = "15";
                    } else if (sticker.getShape().equals(context.getResources()
                            .getString(StringIds.sticker_shape_small))) {
                        result = "5";
                    } else {
                        result = "10";
                    }

                    // The type picks a multiplier, 1 when no type matches; in this block the top
                    // type gives 30.
                    double stickerSum = 1;

                    if (sticker.getType().equals(context.getResources()
                            .getString(StringIds.sticker_type_x1))) {
                        stickerSum = 1;
                    }

                    if (sticker.getType().equals(context.getResources()
                            .getString(StringIds.sticker_type_x1_2))) {
                        stickerSum = 1.2;
                    }

                    if (sticker.getType().equals(context.getResources()
                            .getString(StringIds.sticker_type_x1_8))) {
                        stickerSum = 1.8;
                    }
                    if (sticker.getType().equals(context.getResources()
                            .getString(StringIds.sticker_type_x3))) {
                        stickerSum = 3;
                    }

                    if (sticker.getType().equals(context.getResources()
                            .getString(StringIds.sticker_type_x4_5))) {
                        stickerSum = 4.5;
                    }

                    if (sticker.getType().equals(context.getResources()
                            .getString(StringIds.sticker_type_x6))) {
                        stickerSum = 6;
                    }

                    if (sticker.getType().equals(context.getResources()
                            .getString(StringIds.sticker_type_x8))) {
                        stickerSum = 8;
                    }

                    if (sticker.getType().equals(context.getResources()
                            .getString(StringIds.sticker_type_max))) {
                        stickerSum = 30;
                    }

                    // The index grows with text length: below 2 gives 3, 2 to 5 gives 5, 6 to 8
                    // gives 6, and longer texts give textLength / 2 + 5 in int division, so 12
                    // gives 11.
                    double stickerIndex;

                    if (textLength < 2) {
                        stickerIndex = 3;
                    } else if (textLength < 4) {
                        stickerIndex = 5;
                    } else if (textLength < 6) {
                        stickerIndex = 5;
                    } else if (textLength < 9) {
                        stickerIndex = 6;
                    } else {
                        stickerIndex = textLength / 2 + 5;
                    }

                    // The scaled length is also used by the branch below.
                    stickerLength *= 1.5;

                    // Example: width proportion 2 becomes 3.0 after scaling; with multiplier 3 and
                    // index 11, 11 × 3.0 × 3 / 8 = 12.375, truncated to "12".
                    amountText = Integer.toString((int) ((stickerIndex * stickerLength *
                            stickerSum) / 8));

                    // Raises counts below 1 to 1 in this block.
                    if(Double.parseDouble(amountText) < 1){
                        amountText = "1";
                    }
                }

                // For every brand other than the one named here, this block runs after the one
                // above and replaces its amount text. It starts from the width already multiplied
                // by 1.5, gives the top type 10 and uses the index textLength / 2 + 3.
                if (!printerBrand.equals("Carl Valentin")) {
                    if (sticker.getShape().equals(context.getResources()
                            .getString(StringIds.sticker_shape_large))) {
                        result = "22";
                    } else if (sticker.getShape().equals(context.getResources()
                            .getString(StringIds.sticker_shape_medium))) {
                        result = "15";
                    } else if (sticker.getShape().equals(context.getResources()
                            .getString(StringIds.sticker_shape_small))) {
                        result = "5";
                    } else {
                        result = "10";
                    }

                    double stickerSum = 1;
                    if (sticker.getType().equals(context.getResources()
                            .getString(StringIds.sticker_type_x1))) {
                        stickerSum = 1;
                    }
                    if (sticker.getType().equals(context.getResources()
                            .getString(StringIds.sticker_type_x1_2))) {
                        stickerSum = 1.2;
                    }
                    if (sticker.getType().equals(context.getResources()
                            .getString(StringIds.sticker_type_x1_8))) {
                        stickerSum = 1.8;
                    }
                    if (sticker.getType().equals(context.getResources()
                            .getString(StringIds.sticker_type_x3))) {
                        stickerSum = 3;
                    }
                    if (sticker.getType().equals(context.getResources()
                            .getString(StringIds.sticker_type_x4_5))) {
                        stickerSum = 4.5;
                    }
                    if (sticker.getType().equals(context.getResources()
                            .getString(StringIds.sticker_type_x6))) {
                        stickerSum = 6;
                    }
                    if (sticker.getType().equals(context.getResources()
                            .getString(StringIds.sticker_type_x8))) {
                        stickerSum = 8;
                    }
                    if (sticker.getType().equals(context.getResources()
                            .getString(StringIds.sticker_type_max))) {
                        stickerSum = 10;
                    }

                    double stickerIndex;

                    if (textLength < 2) {
                        stickerIndex = 3;
                    } else if (textLength < 4) {
                        stickerIndex = 5;
                    } else if (textLength < 6) {
                        stickerIndex = 5;
                    } else if (textLength < 9) {
                        stickerIndex = 6;
                    } else {
                        // textLength / 2 + 3 is int division: 12 gives 9.
                        stickerIndex = textLength / 2 + 3;
                    }

                    // The cast applies before the division, so / 8 is integer division: index 9,
                    // width 3.0, multiplier 3 gives 81 / 8 = 10. This path has no lower bound of
                    // 1, so small inputs give 0.
                    amountText = Integer.toString((int) (stickerIndex * stickerLength * stickerSum) / 8);
                }
            }
            // Reduces the shape value to a whole-number string such as "22".
            double resultDouble = Double.parseDouble(result);
            result = Integer.toString((int) resultDouble);

            ratioText = "2";
        }

        if (mode.equals(modeImage)) {

            result = "0";

            // The image's right text must parse as a number; it multiplies the final value below.
            double imageLength = Double.parseDouble(image.getRightText());

            // A caption equal to the reduced-caption resource text takes 6 off the length used by
            // the cascade; getCaption must be non-null.
            if(image.getCaption().equals(context.getResources().getString(StringIds.image_caption_reduced))){
                textLength -= 6;
            }

            if (printerBrand != null) {

                if (printerBrand.equals("Carl Valentin") ||
                        !printerBrand.equals("Carl Valentin")) {

                    // Below 500 the value starts at textLength / 3 in int division, so 130 gives
                    // "43.0"; smaller bounds then overwrite it, so 45 ends at "24". At 500 or more
                    // the value stays "0".
                    if (textLength < 500) {
                        result = Double.toString(textLength / 3);
                    }
                    if (textLength < 120) {
                        result = "38";
                    }
                    if (textLength < 110) {
                        result = "36";
                    }
                    if (textLength < 100) {
                        result = "34";
                    }
                    if (textLength < 90) {
                        result = "32";
                    }
                    if (textLength < 80) {
                        result = "30";
                    }
                    if (textLength < 70) {
                        result = "28";
                    }
                    if (textLength < 61) {
                        result = "26";
                    }
                    if (textLength < 50) {
                        result = "24";
                    }
                    if (textLength < 40) {
                        result = "22";
                    }
                    if (textLength < 31) {
                        result = "20";
                    }
                    if (textLength < 23) {
                        result = "18";
                    }
                    if (textLength < 16) {
                        result = "16";
                    }
                    if (textLength < 10) {
                        result = "14";
                    }
                    if (textLength < 6) {
                        result = "12";
                    }
                }

                // This brand uses about half the values; zero-padded strings such as "09" parse as
                // 9.
                if (printerBrand.equals("TSC")){
                    if (textLength < 500) {
                        result = Double.toString(textLength / 6);
                    }
                    if (textLength < 120) {
                        result = "19";
                    }
                    if (textLength < 110) {
                        result = "18";
                    }
                    if (textLength < 100) {
                        result = "17";
                    }
                    if (textLength < 90) {
                        result = "16";
                    }
                    if (textLength < 80) {
                        result = "15";
                    }
                    if (textLength < 70) {
                        result = "14";
                    }
                    if (textLength < 61) {
                        result = "13";
                    }
                    if (textLength < 50) {
                        result = "12";
                    }
                    if (textLength < 40) {
                        result = "11";
                    }
                    if (textLength < 31) {
                        result = "10";
                    }
                    if (textLength < 23) {
                        result = "09";
                    }
                    if (textLength < 16) {
                        result = "08";
                    }
                    if (textLength < 10) {
                        result = "07";
                    }
                    if (textLength < 6) {
                        result = "06";
                    }
                }

                // These two brands add a fifth and truncate: 24 plus 4.8 is 28.8, so "28".
                if(printerBrand.equals("Zebra") || printerBrand.equals("Tec")){
                    double resultDouble = Double.parseDouble(result);
                    double extra = resultDouble/5;
                    resultDouble += extra;
                    result = Integer.toString((int) resultDouble);
                }
            }

            // Scales by the image length and truncates: 28 × 2 gives "56", which also becomes the
            // amount text.
            double sum = Double.parseDouble(result) * imageLength;
            result = Integer.toString((int) sum);

            amountText = result;

            ratioText = "2";
        }

        // Common tail for every mode: ratio = baseAmount / (1.25 × baseFactor). With baseFactor
        // 13, baseAmount 65 gives 4.0 and the secondary text becomes 4.0 × 1.9 = 7.6. With
        // baseAmount 1 and a raw length of 8 the ratio is 0.1, and an empty label gives a zero
        // denominator and Infinity.
        double ratio = baseAmount / (baseFactor + (baseFactor / 4));
        ratioText = Double.toString(ratio);

        double fixedRatio = Double.parseDouble(ratioText) * 1.9;
        secondaryText = Double.toString(fixedRatio);

        // PrinterSettings2, built from the brand and model, supplies four factors. Each is unboxed
        // in arithmetic below, so a null factor throws NullPointerException.
        PrinterSettings2 printerSettings2 = new PrinterSettings2(context, printerBrand, printerModel);
        Double scaleFactor = printerSettings2.getScaleFactor();
        Double densityFactor = printerSettings2.getDensityFactor();
        Double contrastFactor = printerSettings2.getContrastFactor();
        Double speedFactor = printerSettings2.getSpeedFactor();
        // In the two-column mode this halves both: 4.0 becomes 2.0 and 7.6 becomes 3.8.
        ratioText = Double.toString((Double.parseDouble(ratioText) / divisor));
        secondaryText = Double.toString(Double.parseDouble(secondaryText) / divisor);

        // The ratio takes the contrast factor and the secondary text the speed factor.
        ratioText = Double.toString(Double.parseDouble(ratioText) * contrastFactor);
        secondaryText = Double.toString(Double.parseDouble(secondaryText) * speedFactor);

        // In the table-driven modes this is the element's text, so that text must parse as a
        // double here.
        amountText = Double.toString(Double.parseDouble(amountText) * densityFactor);

        // The scale factor is applied last, so getResult returns the value after scaling.
        result = Double.toString(Double.parseDouble(result) * scaleFactor);
    }

    /**
     * Amount text after the density factor.
     */
    public String getAmountText() {
        return amountText;
    }

    /**
     * Set by the label-fixed, scaled and by-length modes, null otherwise. The list itself is
     * returned, so changes by the caller show up in this estimator.
     */
    public ArrayList<String> getLabelSizeTable() {
        return labelSizeTable;
    }

    /**
     * The result after the scale factor; getLength and getTotalWidth return the same string.
     */
    public String getResult() {
        return result;
    }

    /**
     * Either the constructor's pairing values or "1" to "22" when a width-only brand branch
     * replaced them.
     */
    public ArrayList<String> getWidthIndexTable() {
        return widthIndexTable;
    }

    /**
     * Null unless the compressed mode ran with a non-null brand.
     */
    public ArrayList<String> getCompressedTable() {
        return compressedTable;
    }

    /**
     * Null unless the narrow compressed mode ran with a non-null brand.
     */
    public ArrayList<String> getNarrowTable() {
        return narrowTable;
    }

    /**
     * Null unless the fixed-large mode ran with a non-null brand.
     */
    public ArrayList<String> getFixedLargeTable() {
        return fixedLargeTable;
    }

    /**
     * Null unless the fixed-small mode ran with a non-null brand.
     */
    public ArrayList<String> getFixedSmallTable() {
        return fixedSmallTable;
    }

    /**
     * The ratio times 1.9, divided by the divisor and multiplied by the speed factor.
     */
    public String getSecondaryText() {
        return secondaryText;
    }

    /**
     * The ratio divided by the divisor and multiplied by the contrast factor.
     */
    public String getRatioText() {
        return ratioText;
    }

    /**
     * Null unless the two-column mode ran with a non-null brand.
     */
    public ArrayList<String> getTwoColumnTable() {
        return twoColumnTable;
    }

    /**
     * The constructor's pairing values, rebuilt unchanged by one brand's branch in the scaled
     * mode.
     */
    public ArrayList<String> getSpeedIndexTable() {
        return speedIndexTable;
    }

    // The range tables of the field editor, one per hint mode (the hint is this estimator's mode).
    public ArrayList<String> getFixedRangeTable() { return fixedLargeTable; }
    /**
     * Returns the same list as getFixedSmallTable.
     */
    public ArrayList<String> getFitRangeTable() { return fixedSmallTable; }
    /**
     * Returns the same list as getCompressedTable.
     */
    public ArrayList<String> getSideRangeTable() { return compressedTable; }
    /**
     * Returns the same list as getNarrowTable.
     */
    public ArrayList<String> getCenterRangeTable() { return narrowTable; }
    /**
     * Returns the same list as getLabelSizeTable.
     */
    public ArrayList<String> getScaleRangeTable() { return labelSizeTable; }
    /**
     * Returns the same list as getFixedSmallTable, as getFitRangeTable does.
     */
    public ArrayList<String> getLineRangeTable() { return fixedSmallTable; }
    /**
     * Returns the speed index table.
     */
    public ArrayList<String> getFontNameTable() { return speedIndexTable; }
    /**
     * Returns the width index table, including its "1" to "22" replacement when one was made.
     */
    public ArrayList<String> getColorTable() { return widthIndexTable; }
    // The barcode's length, bar height and human-readable text size under the encoders' names.
    public String getLength() { return result; }
    /**
     * The same string as getLength and getResult.
     */
    public String getTotalWidth() { return result; }
    /**
     * The amount text after the density factor.
     */
    public String getBarWidth() { return amountText; }
    /**
     * The secondary text after the divisor and speed factor.
     */
    public String getTextHeight() { return secondaryText; }
    /**
     * The ratio text after the divisor and contrast factor.
     */
    public String getTextWidth() { return ratioText; }

    /**
     * calculate calls this to record the fixed-large mode. Calling it after construction changes
     * the stored mode but does not run calculate again, so the outputs keep their values.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }
}
