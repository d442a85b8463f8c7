/*
 * Builds one printer command string for a Project's label layout and keeps it in output, which
 * getOutput returns. The constructor runs initConstants and then buildAll. initConstants fills the
 * escape and framing strings, the orientation and type keys, and scale. buildAll wraps everything
 * between a header and a footer and, for each element kind with a positive count, appends the
 * blocks from that kind's builder. Each builder turns model coordinates into offsets from the
 * label extents in data.getSettings(), multiplies them by scale, zero-pads them into fixed-width
 * fields, and frames each command with escape and terminator. Text drawn in Android fonts, ovals
 * and pictures are drawn into Bitmaps and encoded through renderBitmapBlock.
 */
package printing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import app.font.FontProfile;
import app.font.PrinterFontList;
import app.label2.BitmapScaler;
import label.printer.BitmapPrintEncoder;
import app.label2.LabelEstimator;
import app.label2.TextPaginator;
import app.model.BadgeElement;
import app.model.BarcodeField;
import app.model.CodabarElement;
import app.model.BarcodeConfig;
import app.model.Ean128Element;
import app.model.Element;
import app.model.ImageElement;
import app.model.ItemBase;
import app.model.ItemTable;
import app.model.LayoutItem;
import app.model.PaddedValue;
import app.model.Project;
import app.model.SavedItem;
import app.model.StickerElement;
import app.model.ThumbnailItem;
import app.pricing.CounterRecord;
import app.printer2.PrinterSettings;
import app.printer2.PrinterSettings2;
import res.Drawables;
import res.StringIds;
import app.store.DispenserListDatabase;

import java.util.ArrayList;

/**
 * Its only public members are the constructor and getOutput, so one instance describes one
 * finished job. Every builder method is private and returns a String fragment. buildAll
 * concatenates these fragments in a fixed order, and any element kind whose count is zero adds
 * nothing.
 */
public class LabelBuilder {

    /**
     * Scratch estimator that each barcode and text builder replaces for every element it visits.
     * Only its getResult, getAmountText, getSecondaryText and getRatioText values are read, and
     * always from the instance built for the current element, so no value carries from one element
     * or method to the next.
     */
    private LabelEstimator currentItem;
    /**
     * Orientation keys loaded from resources by initConstants. Builders compare element
     * orientations to them with equals, one independent if per key. A value that matches none of
     * the four leaves the previous element's position and rotation in place.
     */
    private String rotation180;
    private String rotation90;
    private String rotation0;
    private String rotation270;
    private String horizontalOrientation;
    /**
     * Group value from resources. The list builders stop at the first element whose group differs
     * from it. buildGraphicBlocks also writes it into tag2 for the B3 and B4 barcode types.
     */
    private String groupKey;
    /**
     * Barcode hint keys loaded from resources. buildGraphicBlocks compares an Element's hint
     * against them to choose the type code and, for the start-code variants, the start code.
     */
    private String barcodeB3;
    private String barcodeB4;
    private String barcodeB1;
    private String barcodeB1Alt;
    private String barcodeStartG;
    private String barcodeStartH;
    private String barcodeStartI;
    /**
     * When an element's source equals this resource value, its content comes from a CounterRecord
     * instead of the element's own label. The counter's header command is then emitted just before
     * the data it applies to.
     */
    private String counterSource;
    /**
     * Framing strings set once in initConstants: lineSeparator is CRLF, escape is the ESC
     * character, terminator equals lineSeparator, and prefix and suffix open and close a framed
     * block.
     */
    private String lineSeparator;
    private String escape;
    private String terminator;
    private String prefix;
    private String suffix;
    /**
     * Accumulates the whole job. buildAll only appends to it. With a null project the constructor
     * never calls buildAll, so this keeps its initial value.
     */
    private String output = "";
    /**
     * Multiplier applied to every model measurement before it is truncated to int and padded. The
     * 8.0 initializer is overwritten in initConstants before any builder runs, so only the
     * printer-model value ever reaches the output.
     */
    private double scale = 8.0;
    /**
     * Printer settings that supply height, speed, density, copies and port to the header, and
     * model and address to PrinterSettings2 for scale. Every estimator also receives this object.
     */
    private PrinterSettings source;
    private Project data;
    /**
     * Passed to every CounterRecord, and written by buildFooter straight after the quantity
     * command text.
     */
    private String userId;
    private Context context;
    private Resources resources;

    /**
     * All the work happens here, so a fully built object always has its output ready.
     * initConstants must run before buildAll because every builder reads the escape, framing, key
     * and scale values it sets. With a null config neither runs and getOutput returns the initial
     * value. A measurement that is not a number makes Double.parseDouble throw
     * NumberFormatException out of the constructor.
     */
    public LabelBuilder(PrinterSettings base, Project config, String user, Context ctx) {
        source = base;
        data = config;
        userId = user;
        context = ctx;

        // resources must be assigned before initConstants, which reads every orientation and type
        // key through it.
        resources = ctx.getResources();

        if (config != null) {
            initConstants();
            buildAll();
        }
    }

    /**
     * Emits one linear barcode, plus optional human-readable text, for each CodabarElement from
     * data.getText. Each element's position is mirrored against the label extents and scaled. The
     * barcode is a B0 command whose two-digit width comes from getFontName and whose three-digit
     * height comes from the element height. The readable text gets its own rotation and position
     * and a $A size command.
     */
    private String buildTextBlocks() {
        String left = context.getString(StringIds.zero);
        String top = context.getString(StringIds.zero);
        context.getString(StringIds.zero);
        context.getString(StringIds.zero);
        String textLeft = context.getString(StringIds.zero);
        context.getString(StringIds.zero);
        String result = "";
        String rotation = "%2";

        // The loop ends at the first element whose group is not groupKey. Later elements are never
        // emitted, even if their group matches.
        for (int index = 0; index < data.getTextCount(); index++) {
            CodabarElement test = data.getText(index);
            if (!test.getGroup().equals(groupKey)) {
                break;
            }

            // The estimator is rebuilt for this element and then supplies the extent (getResult),
            // the text offset (getAmountText) and the readable-text metrics used below.
            currentItem = new LabelEstimator(test, context, null, null, null, source);

            // Left-pads to two characters by prefixing "00" and keeping the last two. A font name
            // of "5" becomes "05", while "123" keeps only "23".
            String barWidth = "00" + test.getFontName();
            barWidth = barWidth.substring(barWidth.length() - 2);
            // The height in model units is scaled, truncated and cut to three digits. For example,
            // a height of 1.5 with a scale of 8 gives 12, then "00012", then "012".
            String barHeight = "000" + (int) (Double.parseDouble(test.getHeight()) * scale);
            barHeight = barHeight.substring(barHeight.length() - 3);

            // Readable character width is secondary text × scale × 1.5, and height is ratio text ×
            // scale × 2.0, both truncated. For example, a secondary text of 1.5 at scale 8 gives
            // 18, which the checks below raise to 24. 24 is the floor for both sizes.
            String textWidth = Integer.toString((int) (Double.parseDouble(currentItem.getSecondaryText()) * scale * 1.5));
            String textHeight = Integer.toString((int) (Double.parseDouble(currentItem.getRatioText()) * scale * 2.0));
            if (Double.parseDouble(textWidth) < 24.0) {
                textWidth = "24";
            }
            if (Double.parseDouble(textHeight) < 24.0) {
                textHeight = "24";
            }
            // The "000" prefix lets the later substring keep exactly three digits. A width of 36
            // becomes "00036" and then "036". A value of 1000 or more keeps only its last three
            // digits.
            textWidth = "000" + textWidth;
            textHeight = "000" + textHeight;

            // Each orientation gets its own if, so the branches never combine. left, top, textLeft
            // and rotation are declared outside the loop, so an unmatched orientation reuses the
            // previous element's values, or the initial ones for the first element. All x values
            // are measured back from getSharedPath and all y values back from getSharedLabel.
            if (test.getOrientation().equals(rotation180)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY()));
                textLeft = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX()));
                rotation = "%2";
            }
            // This default text position, the barcode's y less the text offset, survives only for
            // rotation180 or an unmatched orientation. The rotation90, rotation0 and rotation270
            // branches each overwrite it.
            String textTop = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                    - Double.parseDouble(currentItem.getAmountText()));
            // For rotation90 the barcode starts one element height further in on x. The text sits
            // on the far side, at getSharedPath − x − amountText + height. For example, with path
            // 50, x 5, amount 3 and height 10, left is 35 and textLeft is 52.
            if (test.getOrientation().equals(rotation90)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(test.getHeight()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY()));
                textLeft = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(currentItem.getAmountText()) + Double.parseDouble(test.getHeight()));
                textTop = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY()));
                rotation = "%1";
            }
            if (test.getOrientation().equals(rotation0)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(currentItem.getResult()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                        - Double.parseDouble(test.getHeight()));
                textLeft = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(currentItem.getResult()));
                textTop = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY()));
                rotation = "%0";
            }
            if (test.getOrientation().equals(rotation270)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                        - Double.parseDouble(currentItem.getResult()));
                textLeft = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(currentItem.getAmountText()));
                textTop = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                        - Double.parseDouble(currentItem.getResult()));
                rotation = "%3";
            }
            // Negative offsets for the barcode origin are replaced by the zero resource before
            // scaling, so the padded field never holds a minus sign. The text position is not
            // clamped.
            if (Double.parseDouble(left) < 0.0) {
                left = context.getString(StringIds.zero);
            }
            if (Double.parseDouble(top) < 0.0) {
                top = context.getString(StringIds.zero);
            }

            // Converts to a fixed four-digit field with the vertical or horizontal marker in
            // front. For example, top 12.5 at scale 8 gives 100, then "0000100", then "0100".
            // Values of 10000 or more keep only their last four digits.
            String topDigits = "0000" + (int) (scale * Double.parseDouble(top));
            top = context.getString(StringIds.vertical) + topDigits.substring(topDigits.length() - 4);
            String leftDigits = "0000" + (int) (scale * Double.parseDouble(left));
            left = context.getString(StringIds.horizontal) + leftDigits.substring(leftDigits.length() - 4);
            String textTopDigits = "0000" + (int) (scale * Double.parseDouble(textTop));
            String textTopCode = context.getString(StringIds.vertical) + textTopDigits.substring(textTopDigits.length() - 4);
            String textLeftDigits = "0000" + (int) (Double.parseDouble(textLeft) * scale);
            textLeft = context.getString(StringIds.horizontal) + textLeftDigits.substring(textLeftDigits.length() - 4);
            // The three-character size codes are cut here from the "000"-prefixed strings built
            // above.
            String textHeightCode = textHeight.substring(textHeight.length() - 3);
            String textWidthCode = textWidth.substring(textWidth.length() - 3);

            // data_x starts from the empty resource and only gains text for counter-sourced
            // elements. It then carries escape plus the counter header into both the barcode and
            // the readable-text blocks. Other elements join prefix, label2 and suffix into the
            // content.
            String data_x = context.getString(StringIds.empty);
            String content;
            if (test.getSource().equals(counterSource)) {
                CounterRecord counter = new CounterRecord(test.getSourceName(), userId, context);
                content = counter.formatCurrentPlain();
                data_x = data_x + escape + counter.buildHeader();
            } else {
                content = test.getPrefix() + test.getLabel2() + test.getSuffix();
            }

            // Each barcode block has a fixed order: rotation, then horizontal and vertical
            // position, then any counter header, then the barcode command with its data, ending in
            // terminator. The printer reads them as one sequence, so the order must stay.
            result = result + escape + rotation;
            result = result + escape + left + escape + top;
            result = result + data_x;
            result = result + escape + "B0" + barWidth + barHeight + content + terminator;

            // Readable text is emitted only when showText equals the true-flag resource. It
            // repeats the rotation, moves to the text position and sets height then width with $A.
            // It then prints the same content with $=.
            if (test.getShowText().equals(resources.getString(StringIds.flagTrue))) {
                result = result + escape + rotation;
                result = result + escape + textLeft + escape + textTopCode;
                result = result + data_x;
                result = result + escape + "$A" + context.getString(StringIds.comma) + textHeightCode
                        + context.getString(StringIds.comma) + textWidthCode + ",0";
                result = result + escape + "$=" + content + terminator;
            }
        }

        return result;
    }

    /**
     * Emits one two-dimensional BX/DC block per ImageElement from data.getImage. Placement works
     * like the other builders, but no readable text is added. The module weight is clamped to
     * 3..12 and written twice. The symbol-type and secondary-type resource names each map to a
     * two-digit code.
     */
    private String buildBarcodeBlocksA() {
        String left = context.getString(StringIds.zero);
        String top = context.getString(StringIds.zero);
        String result = "";
        String rotation = "N";
        // pieces and text_z live outside the loop. If an element's type matches no resource key,
        // it inherits the code chosen for the previous element, or "01" and "00" for the first.
        String pieces = "01";
        String text_z = "00";

        // Stops at the first ImageElement outside groupKey, as the other group-filtered builders
        // do.
        for (int index = 0; index < data.getImageCount(); index++) {
            ImageElement test = data.getImage(index);
            if (!test.getGroup().equals(groupKey)) {
                break;
            }

            // The element is also passed in the estimator's fifth slot, which is how this
            // builder's getResult extent is obtained for rotation0 and rotation270.
            currentItem = new LabelEstimator(test, context, null, null, test, source);

            if (test.getOrientation().equals(rotation180)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY()));
                rotation = "%2";
            }
            if (test.getOrientation().equals(rotation90)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(test.getHeight()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY()));
                rotation = "%1";
            }
            if (test.getOrientation().equals(rotation0)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(currentItem.getResult()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                        - Double.parseDouble(test.getHeight()));
                rotation = "%0";
            }
            if (test.getOrientation().equals(rotation270)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                        - Double.parseDouble(currentItem.getResult()));
                rotation = "%3";
            }
            if (Double.parseDouble(left) < 0.0) {
                left = context.getString(StringIds.zero);
            }
            if (Double.parseDouble(top) < 0.0) {
                top = context.getString(StringIds.zero);
            }

            // Only left and top exist here, because these blocks have no readable text line.
            String topDigits = "0000" + (int) (Double.parseDouble(top) * scale);
            top = context.getString(StringIds.vertical) + topDigits.substring(topDigits.length() - 4);
            String leftDigits = "0000" + (int) (Double.parseDouble(left) * scale);
            left = context.getString(StringIds.horizontal) + leftDigits.substring(leftDigits.length() - 4);

            // The module size is scaled, truncated and clamped to 3..12, then padded to two
            // digits. For example, 0.25 at scale 8 gives 2, so "03". 2.0 gives 16, so "12". 1.0
            // gives "08".
            String weightText = Integer.toString((int) (Double.parseDouble(test.getModuleSize()) * scale));
            if (Double.parseDouble(weightText) < 3.0) {
                weightText = "03";
            }
            if (Double.parseDouble(weightText) > 12.0) {
                weightText = "12";
            }
            weightText = "00" + weightText;
            weightText = weightText.substring(weightText.length() - 2);

            // Each symbol-type resource maps to the code sent in the BX command, codes 07, 09, 10
            // and 13 have no entry. If several checks could match, the last one in this sequence
            // wins.
            if (test.getSymbolType().equals(resources.getString(StringIds.symbolType01))) {
                pieces = "01";
            }
            if (test.getSymbolType().equals(resources.getString(StringIds.symbolType02))) {
                pieces = "02";
            }
            if (test.getSymbolType().equals(resources.getString(StringIds.symbolType03))) {
                pieces = "03";
            }
            if (test.getSymbolType().equals(resources.getString(StringIds.symbolType04))) {
                pieces = "04";
            }
            if (test.getSymbolType().equals(resources.getString(StringIds.symbolType05))) {
                pieces = "05";
            }
            if (test.getSymbolType().equals(resources.getString(StringIds.symbolType06))) {
                pieces = "06";
            }
            if (test.getSymbolType().equals(resources.getString(StringIds.symbolType08))) {
                pieces = "08";
            }
            if (test.getSymbolType().equals(resources.getString(StringIds.symbolType11))) {
                pieces = "11";
            }
            if (test.getSymbolType().equals(resources.getString(StringIds.symbolType12))) {
                pieces = "12";
            }
            if (test.getSymbolType().equals(resources.getString(StringIds.symbolType14))) {
                pieces = "14";
            }

            // Three different secondary-type resources all map to "00". The remaining ones map to
            // their matching two-digit code.
            if (test.getSecondaryType().equals(resources.getString(StringIds.secondaryType00))) {
                text_z = "00";
            }
            if (test.getSecondaryType().equals(resources.getString(StringIds.secondaryType00Alt))) {
                text_z = "00";
            }
            if (test.getSecondaryType().equals(resources.getString(StringIds.secondaryType00Extra))) {
                text_z = "00";
            }
            if (test.getSecondaryType().equals(resources.getString(StringIds.secondaryType06))) {
                text_z = "06";
            }
            if (test.getSecondaryType().equals(resources.getString(StringIds.secondaryType08))) {
                text_z = "08";
            }
            if (test.getSecondaryType().equals(resources.getString(StringIds.secondaryType09))) {
                text_z = "09";
            }
            if (test.getSecondaryType().equals(resources.getString(StringIds.secondaryType10))) {
                text_z = "10";
            }
            if (test.getSecondaryType().equals(resources.getString(StringIds.secondaryType11))) {
                text_z = "11";
            }
            if (test.getSecondaryType().equals(resources.getString(StringIds.secondaryType12))) {
                text_z = "12";
            }
            if (test.getSecondaryType().equals(resources.getString(StringIds.secondaryType14))) {
                text_z = "14";
            }

            // Counter-sourced elements take the counter's current value and header. Otherwise the
            // raw label2 is sent with no prefix, suffix or PaddedValue formatting.
            String data_x = context.getString(StringIds.empty);
            String content;
            if (test.getSource().equals(counterSource)) {
                CounterRecord counter = new CounterRecord(test.getSourceName(), userId, context);
                content = counter.formatCurrentPlain();
                data_x = data_x + escape + counter.buildHeader();
            } else {
                content = test.getLabel2();
            }

            result = result + escape + rotation;
            result = result + escape + left + escape + top;
            result = result + data_x;
            // The BX parameters are built in order: symbol code, secondary code, the weight twice,
            // then the fixed "000000001" tail. The data follows in a separate DC command.
            result = result + escape + "BX" + pieces + text_z + weightText + weightText + "000000001";
            result = result + escape + "DC" + content + terminator;
        }

        return result;
    }

    /**
     * Emits a BI barcode for each Ean128Element from data.getLine. The payload comes from an
     * app.model.LabelBuilder, a different class with the same simple name, that encodes the
     * element's ItemTable. The readable line uses that encoder's display text. Unlike the other
     * builders, this one has no counter source.
     */
    private String buildBarcodeBlocksB() {
        String zeroText = context.getString(StringIds.zero);
        context.getString(StringIds.zero);
        String left = "01";
        String rotation = "%2";
        String textLeft = "1";
        String result = "";
        String top = "01";

        // The loop breaks at the first line element whose group differs from groupKey.
        for (int index = 0; index < data.getLineCount(); index++) {
            Ean128Element test = data.getLine(index);
            if (!test.getGroup().equals(groupKey)) {
                break;
            }

            // The encoder is built from the element's table and the whole Project. Its
            // getPlainData and getDisplayText feed the barcode and the readable text.
            ItemTable data_tbl = test.getTable();
            app.model.LabelBuilder encoder = new app.model.LabelBuilder(data_tbl, context, data);
            currentItem = new LabelEstimator(test, context, null, null, null, source);

            // Here the two-digit width field comes from getAlignment rather than getFontName.
            String barWidth = "00" + test.getAlignment();
            barWidth = barWidth.substring(barWidth.length() - 2);
            String barHeight = "000" + (int) (Double.parseDouble(test.getHeight()) * scale);
            barHeight = barHeight.substring(barHeight.length() - 3);

            String textWidth = Integer.toString((int) (Double.parseDouble(currentItem.getSecondaryText()) * scale * 1.5));
            String textHeight = Integer.toString((int) (Double.parseDouble(currentItem.getRatioText()) * scale * 2.0));
            if (Double.parseDouble(textWidth) < 24.0) {
                textWidth = "24";
            }
            if (Double.parseDouble(textHeight) < 24.0) {
                textHeight = "24";
            }
            textWidth = "000" + textWidth;
            textHeight = "000" + textHeight;

            if (test.getOrientation().equals(rotation180)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY()));
                textLeft = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX()));
                rotation = "%2";
            }
            String textTop = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                    - Double.parseDouble(currentItem.getAmountText()));
            if (test.getOrientation().equals(rotation90)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(test.getHeight()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY()));
                textLeft = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(currentItem.getAmountText()) + Double.parseDouble(test.getHeight()));
                textTop = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY()));
                rotation = "%1";
            }
            if (test.getOrientation().equals(rotation0)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(currentItem.getResult()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                        - Double.parseDouble(test.getHeight()));
                textLeft = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(currentItem.getResult()));
                textTop = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY()));
                rotation = "%0";
            }
            if (test.getOrientation().equals(rotation270)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                        - Double.parseDouble(currentItem.getResult()));
                textLeft = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(currentItem.getAmountText()));
                textTop = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                        - Double.parseDouble(currentItem.getResult()));
                rotation = "%3";
            }
            if (Double.parseDouble(left) < 0.0) {
                left = context.getString(StringIds.zero);
            }
            if (Double.parseDouble(top) < 0.0) {
                top = context.getString(StringIds.zero);
            }

            String topDigits = "0000" + (int) (scale * Double.parseDouble(top));
            top = context.getString(StringIds.vertical) + topDigits.substring(topDigits.length() - 4);
            String leftDigits = "0000" + (int) (scale * Double.parseDouble(left));
            left = context.getString(StringIds.horizontal) + leftDigits.substring(leftDigits.length() - 4);
            String textTopDigits = "0000" + (int) (scale * Double.parseDouble(textTop));
            String textTopCode = context.getString(StringIds.vertical) + textTopDigits.substring(textTopDigits.length() - 4);
            String textLeftDigits = "0000" + (int) (Double.parseDouble(textLeft) * scale);
            textLeft = context.getString(StringIds.horizontal) + textLeftDigits.substring(textLeftDigits.length() - 4);
            String textHeightCode = textHeight.substring(textHeight.length() - 3);
            String textWidthCode = textWidth.substring(textWidth.length() - 3);

            // fixed-length payload taken from the encoded table data
            String encoded = (encoder.getPlainData() + "0000000000000000000").substring(2, 19);
            // readable is sent unchanged after $=. It is neither padded nor cut.
            String readable = encoder.getDisplayText();

            result = result + escape + rotation;
            result = result + escape + left + escape + top;
            // Before padding, the 19 appended zeros make the string at least 19 characters long,
            // so substring(2, 19) never goes out of range. It drops the first two characters and
            // keeps the next 17. The zero resource sits between the height and that payload.
            result = result + escape + "BI" + barWidth + barHeight + zeroText + encoded + terminator;

            // The readable text has no data_x step, because this builder never sets up a counter
            // header.
            if (test.getShowText().equals(resources.getString(StringIds.flagTrue))) {
                result = result + escape + rotation;
                result = result + escape + textLeft + escape + textTopCode;
                result = result + escape + "$A" + context.getString(StringIds.comma) + textHeightCode
                        + context.getString(StringIds.comma) + textWidthCode + ",0";
                result = result + escape + "$=" + readable + terminator;
            }
        }

        return result;
    }

    /**
     * Emits a B5 barcode per BarcodeField from data.getShape, with optional readable text and
     * optional bearer bars. Content is formatted by PaddedValue from hint, tag2 and label2 unless
     * it comes from a counter. Unlike the text and graphic builders, this one does not clamp
     * negative offsets before scaling.
     */
    private String buildBlocksB5() {
        String left = "01";
        String lineDirection = "H";
        String textTop = "01";
        String firstLineLeft = "01";
        String firstLineTop = "01";
        String secondLineLeft = "01";
        String secondLineTop = "01";
        String result = "";
        String rotation = "?";
        String top = "01";
        String textLeft = "01";

        // The loop ends at the first shape outside groupKey.
        for (int index = 0; index < data.getShapeCount(); index++) {
            BarcodeField test = data.getShape(index);
            if (!test.getGroup().equals(groupKey)) {
                break;
            }

            // Every position below, and the bearer length, uses the getResult extent from this
            // estimator.
            currentItem = new LabelEstimator(test, context, null, null, null, source);

            String barWidth = "00" + test.getFontName();
            barWidth = barWidth.substring(barWidth.length() - 2);
            String barHeight = "000" + (int) (scale * Double.parseDouble(test.getHeight()));
            barHeight = barHeight.substring(barHeight.length() - 3);

            String textWidth = Integer.toString((int) (1.5 * (Double.parseDouble(currentItem.getSecondaryText()) * scale)));
            String textHeight = Integer.toString((int) (2.0 * (Double.parseDouble(currentItem.getRatioText()) * scale)));
            if (Double.parseDouble(textWidth) < 24.0) {
                textWidth = "24";
            }
            if (Double.parseDouble(textHeight) < 24.0) {
                textHeight = "24";
            }
            textWidth = "000" + textWidth;
            textHeight = "000" + textHeight;

            if (test.getOrientation().equals(rotation180)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY()));
                textLeft = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX()));
                textTop = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                        - Double.parseDouble(currentItem.getAmountText()));
                rotation = "%2";
            }
            if (test.getOrientation().equals(rotation90)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(test.getHeight()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY()));
                textLeft = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(currentItem.getAmountText()) + Double.parseDouble(test.getHeight()));
                textTop = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY()));
                rotation = "%1";
            }
            if (test.getOrientation().equals(rotation0)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(currentItem.getResult()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                        - Double.parseDouble(test.getHeight()));
                textLeft = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(currentItem.getResult()));
                textTop = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY()));
                rotation = "%0";
            }
            if (test.getOrientation().equals(rotation270)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                        - Double.parseDouble(currentItem.getResult()));
                textLeft = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(currentItem.getAmountText()));
                textTop = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                        - Double.parseDouble(currentItem.getResult()));
                rotation = "%3";
            }

            // Padding here matches the other builders, giving four digits after the vertical or
            // horizontal marker. textTop is replaced in place because the bearer code below does
            // not reuse it.
            String topDigits = "0000" + (int) (scale * Double.parseDouble(top));
            top = context.getString(StringIds.vertical) + topDigits.substring(topDigits.length() - 4);
            String leftDigits = "0000" + (int) (scale * Double.parseDouble(left));
            left = context.getString(StringIds.horizontal) + leftDigits.substring(leftDigits.length() - 4);
            String textTopDigits = "0000" + (int) (scale * Double.parseDouble(textTop));
            textTop = context.getString(StringIds.vertical) + textTopDigits.substring(textTopDigits.length() - 4);
            String textLeftDigits = "0000" + (int) (scale * Double.parseDouble(textLeft));
            textLeft = context.getString(StringIds.horizontal) + textLeftDigits.substring(textLeftDigits.length() - 4);
            String textHeightCode = textHeight.substring(textHeight.length() - 3);
            String textWidthCode = textWidth.substring(textWidth.length() - 3);

            String data_x = context.getString(StringIds.empty);
            String content;
            if (test.getSource().equals(counterSource)) {
                CounterRecord counter = new CounterRecord(test.getSourceName(), userId, context);
                content = counter.formatCurrentPlain();
                data_x = data_x + escape + counter.buildHeader();
            } else {
                // PaddedValue receives the hint, tag2 and label2 with false as its last argument,
                // and formatValue supplies the exact content text.
                PaddedValue currentField = new PaddedValue(test.getHint(), test.getTag2(), test.getLabel2(), context, false);
                content = currentField.formatValue();
            }

            // data_x appears both before the B5 command and before the readable $A/$= pair, so a
            // counter header applies to each.
            result = result + escape + rotation;
            result = result + escape + left + escape + top;
            result = result + data_x;
            result = result + escape + "B5" + barWidth + barHeight + content + terminator;

            if (test.getShowText().equals(resources.getString(StringIds.flagTrue))) {
                result = result + escape + rotation;
                result = result + escape + textLeft + escape + textTop;
                result = result + data_x;
                result = result + escape + "$A" + context.getString(StringIds.comma) + textHeightCode
                        + context.getString(StringIds.comma) + textWidthCode + ",0";
                result = result + escape + "$=" + content + terminator;
            }

            // bearer lines drawn on both sides of the symbol
            if (test.getBearerType().equals(resources.getString(StringIds.bearerBar))
                    || test.getBearerType().equals(resources.getString(StringIds.bearerBarAlt))) {
                // Bearer thickness is bearerWidth × scale cut to two digits, and length is
                // getResult × scale cut to four. For example, 0.5 at scale 8 gives "04", and an
                // extent of 30 gives "0240". getBearerOffset is used unscaled in the position math
                // below.
                String lineWidth = "00" + (int) (Double.parseDouble(test.getBearerWidth()) * scale);
                lineWidth = lineWidth.substring(lineWidth.length() - 2);
                String offset = test.getBearerOffset();
                // Both bars share this length and thickness. Only their start points differ by
                // orientation.
                String lineLength = "0000" + (int) (Double.parseDouble(currentItem.getResult()) * scale);
                lineLength = lineLength.substring(lineLength.length() - 4);

                // For rotation180 both bars start at getSharedPath − x − extent. The first bar is
                // offset down by the bearer offset and the second sits one height up. For example,
                // with path 50, label 40, x 5, y 10, extent 30, height 12 and offset 1, the starts
                // are (15, 31) and (15, 18).
                if (test.getOrientation().equals(rotation180)) {
                    firstLineLeft = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                            - Double.parseDouble(currentItem.getResult()));
                    firstLineTop = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                            + Double.parseDouble(offset));
                    secondLineLeft = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                            - Double.parseDouble(currentItem.getResult()));
                    secondLineTop = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                            - Double.parseDouble(test.getHeight()));
                    lineDirection = "H";
                }
                // For rotation90 the bars run vertically on either side of the rotated symbol. The
                // first is moved further by height plus offset, and the second sits at the
                // element's own x.
                if (test.getOrientation().equals(rotation90)) {
                    firstLineLeft = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                            - Double.parseDouble(test.getHeight()) - Double.parseDouble(offset));
                    firstLineTop = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                            - Double.parseDouble(currentItem.getResult()));
                    secondLineLeft = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX()));
                    secondLineTop = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                            - Double.parseDouble(currentItem.getResult()));
                    lineDirection = "V";
                }
                // For rotation0 the first bar starts level with the element's y and the second
                // sits one height plus offset below it.
                if (test.getOrientation().equals(rotation0)) {
                    firstLineLeft = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                            - Double.parseDouble(currentItem.getResult()));
                    firstLineTop = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY()));
                    secondLineLeft = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                            - Double.parseDouble(currentItem.getResult()));
                    secondLineTop = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                            - Double.parseDouble(test.getHeight()) - Double.parseDouble(offset));
                    lineDirection = "H";
                }
                // For rotation270 the first bar is moved outward by the offset and the second
                // inward by one height. Both share the y of the symbol's far end.
                if (test.getOrientation().equals(rotation270)) {
                    firstLineLeft = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                            + Double.parseDouble(offset));
                    firstLineTop = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                            - Double.parseDouble(currentItem.getResult()));
                    secondLineLeft = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                            - Double.parseDouble(test.getHeight()));
                    secondLineTop = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                            - Double.parseDouble(currentItem.getResult()));
                    lineDirection = "V";
                }

                String firstLeftDigits = "0000" + (int) (scale * Double.parseDouble(firstLineLeft));
                firstLineLeft = context.getString(StringIds.horizontal) + firstLeftDigits.substring(firstLeftDigits.length() - 4);
                String firstTopDigits = "0000" + (int) (scale * Double.parseDouble(firstLineTop));
                firstLineTop = context.getString(StringIds.vertical) + firstTopDigits.substring(firstTopDigits.length() - 4);
                String secondLeftDigits = "0000" + (int) (scale * Double.parseDouble(secondLineLeft));
                secondLineLeft = context.getString(StringIds.horizontal) + secondLeftDigits.substring(secondLeftDigits.length() - 4);
                String secondTopDigits = "0000" + (int) (Double.parseDouble(secondLineTop) * scale);
                secondLineTop = context.getString(StringIds.vertical) + secondTopDigits.substring(secondTopDigits.length() - 4);

                // Both bars are always sent with "%0" as the rotation, whatever the element's
                // orientation. The orientation is already expressed through the V or H direction
                // and the swapped start points.
                result = result + escape + "%0";
                result = result + escape + firstLineLeft + escape + firstLineTop;
                result = result + escape + "FW" + lineWidth + lineDirection + lineLength + terminator;
                result = result + escape + "%0";
                result = result + escape + secondLineLeft + escape + secondLineTop;
                result = result + escape + "FW" + lineWidth + lineDirection + lineLength + terminator;
            }
        }

        return result;
    }

    /**
     * Emits a BK02 block for each StickerElement from data.getSticker. The size comes from
     * getSymbolSize, the shape resource is mapped to a single digit, and the content is preceded
     * by its own four-digit length. The symbol size is not multiplied by scale.
     */
    private String buildQrBlocks() {
        String rotation = context.getString(StringIds.zero);
        String result = "";
        String left = "1";
        String top = "1";
        String pieces = "1";

        for (int index = 0; index < data.getStickerCount(); index++) {
            StickerElement test = data.getSticker(index);
            if (!test.getGroup().equals(groupKey)) {
                break;
            }

            // The element sits in the estimator's fourth slot, which is how its getResult extent
            // is obtained for rotation0 and rotation270 placement.
            currentItem = new LabelEstimator(test, context, null, test, null, source);

            if (test.getOrientation().equals(rotation180)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY()));
                rotation = "%2";
            }
            if (test.getOrientation().equals(rotation90)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(test.getHeight()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY()));
                rotation = "%1";
            }
            if (test.getOrientation().equals(rotation0)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(currentItem.getResult()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                        - Double.parseDouble(test.getHeight()));
                rotation = "%0";
            }
            if (test.getOrientation().equals(rotation270)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                        - Double.parseDouble(currentItem.getResult()));
                rotation = "%3";
            }
            if (Double.parseDouble(left) < 0.0) {
                left = context.getString(StringIds.zero);
            }
            if (Double.parseDouble(top) < 0.0) {
                top = context.getString(StringIds.zero);
            }

            String topDigits = "0000" + (int) (Double.parseDouble(top) * scale);
            top = context.getString(StringIds.vertical) + topDigits.substring(topDigits.length() - 4);
            String leftDigits = "0000" + (int) (Double.parseDouble(left) * scale);
            left = context.getString(StringIds.horizontal) + leftDigits.substring(leftDigits.length() - 4);

            // The symbol size is truncated to an int and clamped to 4..24, then padded to two
            // digits. For example, 3.7 gives 3, so "04". 10.9 gives "10". 30 gives "24".
            String galleyText = Integer.toString((int) Double.parseDouble(test.getSymbolSize()));
            if (Double.parseDouble(galleyText) < 4.0) {
                galleyText = "04";
            }
            if (Double.parseDouble(galleyText) > 24.0) {
                galleyText = "24";
            }
            galleyText = "00" + galleyText;
            galleyText = galleyText.substring(galleyText.length() - 2);

            // Shapes map to digits 1 through 6, and three different shape resources all map to 7.
            // pieces is declared outside the loop, so an unmatched shape reuses the previous
            // element's digit.
            if (test.getShape().equals(resources.getString(StringIds.shape1))) {
                pieces = "1";
            }
            if (test.getShape().equals(resources.getString(StringIds.shape2))) {
                pieces = "2";
            }
            if (test.getShape().equals(resources.getString(StringIds.shape3))) {
                pieces = "3";
            }
            if (test.getShape().equals(resources.getString(StringIds.shape4))) {
                pieces = "4";
            }
            if (test.getShape().equals(resources.getString(StringIds.shape5))) {
                pieces = "5";
            }
            if (test.getShape().equals(resources.getString(StringIds.shape6))) {
                pieces = "6";
            }
            if (test.getShape().equals(resources.getString(StringIds.shape7))) {
                pieces = "7";
            }
            if (test.getShape().equals(resources.getString(StringIds.shape7Alt))) {
                pieces = "7";
            }
            if (test.getShape().equals(resources.getString(StringIds.shape7Extra))) {
                pieces = "7";
            }

            String data_x = context.getString(StringIds.empty);
            String content;
            if (test.getSource().equals(counterSource)) {
                CounterRecord counter = new CounterRecord(test.getSourceName(), userId, context);
                content = counter.formatCurrentPlain();
                data_x = data_x + escape + counter.buildHeader();
            } else {
                PaddedValue currentField = new PaddedValue(test.getHint(), test.getTag2(), test.getLabel2(), context, false);
                content = currentField.formatValue();
            }

            // The character count of the content is padded to four digits. "HELLO" gives "0005".
            // Content of 10000 characters or more keeps only the last four digits of its length.
            String contentLength = "0000" + content.length();
            contentLength = contentLength.substring(contentLength.length() - 4);

            result = result + escape + rotation;
            result = result + escape + left + escape + top;
            result = result + data_x;
            // The BK02 fields go in order: size, shape digit, the fixed "0000", the length, and
            // then the content itself.
            result = result + escape + "BK02" + galleyText + pieces + "0000" + contentLength + content + terminator;
        }

        return result;
    }

    /**
     * Emits a 2D3/DS block pair for each BadgeElement from data.getBadge. Model, error level and
     * cell size go into the setup command, and the input mode is given with the data. These blocks
     * have no readable text.
     */
    private String buildMatrixBlocks() {
        context.getString(StringIds.zero);
        String result = "";
        String rotation = "%2";
        String galleyText = "H";
        String line8 = "";
        String left = "1";
        String top = "1";
        String line1 = "1";

        for (int index = 0; index < data.getBadgeCount(); index++) {
            BadgeElement test = data.getBadge(index);
            if (!test.getGroup().equals(groupKey)) {
                break;
            }

            // The element fills the estimator's third slot, which is how its getResult extent is
            // obtained.
            currentItem = new LabelEstimator(test, context, test, null, null, source);

            if (test.getOrientation().equals(rotation180)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY()));
                rotation = "%2";
            }
            if (test.getOrientation().equals(rotation90)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(test.getHeight()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY()));
                rotation = "%1";
            }
            if (test.getOrientation().equals(rotation0)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(currentItem.getResult()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                        - Double.parseDouble(test.getHeight()));
                rotation = "%0";
            }
            if (test.getOrientation().equals(rotation270)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                        - Double.parseDouble(currentItem.getResult()));
                rotation = "%3";
            }
            if (Double.parseDouble(left) < 0.0) {
                left = context.getString(StringIds.zero);
            }
            if (Double.parseDouble(top) < 0.0) {
                top = context.getString(StringIds.zero);
            }

            String topDigits = "0000" + (int) (Double.parseDouble(top) * scale);
            top = context.getString(StringIds.vertical) + topDigits.substring(topDigits.length() - 4);
            String leftDigits = "0000" + (int) (Double.parseDouble(left) * scale);
            left = context.getString(StringIds.horizontal) + leftDigits.substring(leftDigits.length() - 4);

            // Cell size is multiplied by a fixed 4 instead of scale, then clamped to 3..12. For
            // example, 0.5 gives 2, so "03". 2 gives "08".
            String weightText = Integer.toString((int) (Double.parseDouble(test.getCellSize()) * 4.0));
            if (Double.parseDouble(weightText) < 3.0) {
                weightText = "03";
            }
            if (Double.parseDouble(weightText) > 12.0) {
                weightText = "12";
            }
            weightText = "00" + weightText;
            weightText = weightText.substring(weightText.length() - 2);

            // line8 starts as the empty literal and is declared outside the loop. If no input-mode
            // resource matches, the DS command carries no mode digit or the previous element's
            // digit.
            if (test.getInputMode().equals(resources.getString(StringIds.inputMode2))) {
                line8 = "2";
            }
            if (test.getInputMode().equals(resources.getString(StringIds.inputMode4))) {
                line8 = "4";
            }
            if (test.getInputMode().equals(resources.getString(StringIds.inputMode3))) {
                line8 = "3";
            }
            if (test.getInputMode().equals(resources.getString(StringIds.inputMode1))) {
                line8 = "1";
            }

            // The error level defaults to "H" and maps to L, M, Q or H. As with the other codes, a
            // miss keeps the previous element's letter.
            if (test.getErrorLevel().equals(resources.getString(StringIds.errorLevelL))) {
                galleyText = "L";
            }
            if (test.getErrorLevel().equals(resources.getString(StringIds.errorLevelM))) {
                galleyText = "M";
            }
            if (test.getErrorLevel().equals(resources.getString(StringIds.errorLevelQ))) {
                galleyText = "Q";
            }
            if (test.getErrorLevel().equals(resources.getString(StringIds.errorLevelH))) {
                galleyText = "H";
            }

            // The model digit starts as "1". The zero-model resource switches it to the zero
            // resource string.
            if (test.getModel().equals(resources.getString(StringIds.modelOne))) {
                line1 = "1";
            }
            if (test.getModel().equals(resources.getString(StringIds.modelZero))) {
                line1 = context.getString(StringIds.zero);
            }

            String data_x = context.getString(StringIds.empty);
            String content;
            if (test.getSource().equals(counterSource)) {
                CounterRecord counter = new CounterRecord(test.getSourceName(), userId, context);
                content = counter.formatCurrentPlain();
                data_x = data_x + escape + counter.buildHeader();
            } else {
                content = test.getLabel2();
            }

            result = result + escape + rotation;
            result = result + escape + left + escape + top;
            // The setup command joins model, error level and weight with the comma resource and
            // ends with a fixed ",0,0". Any counter header is placed after the setup and before
            // the DS data.
            result = result + escape + "2D3" + line1 + context.getString(StringIds.comma) + galleyText
                    + context.getString(StringIds.comma) + weightText + ",0,0";
            result = result + data_x;
            // The input-mode digit and a comma come before the content, and terminator closes the
            // data.
            result = result + escape + "DS" + line8 + context.getString(StringIds.comma) + content + terminator;
        }

        return result;
    }

    /**
     * Emits a linear barcode per Element from data.getElement, choosing B0, B1, B3, B4 or BG from
     * the element's hint. BarcodeConfig decides two things: whether the content is cut to a fixed
     * digit count, and whether the alignment field with a start code replaces the font-name field.
     */
    private String buildGraphicBlocks() {
        String result = context.getString(StringIds.empty);
        String left = "01";
        String textLeft = "01";
        String rotation = "?";
        String top = "01";

        for (int index = 0; index < data.getElementCount(); index++) {
            Element test = data.getElement(index);
            if (!test.getGroup().equals(groupKey)) {
                break;
            }

            // BarcodeConfig is keyed by the hint. Its isBracketed, getDigitCount and needsPadding
            // answers shape the content and the command below.
            BarcodeConfig currentCode = new BarcodeConfig(test.getHint(), context);
            currentItem = new LabelEstimator(test, context, null, null, null, source);

            // The default is B0, and B1 is used when the hint equals either B1 key. The checks
            // that follow may override this.
            String typeCode = !test.getHint().equals(barcodeB1) && !test.getHint().equals(barcodeB1Alt) ? "B0" : "B1";
            // For B3 and B4 this writes groupKey into the element's tag2, changing the model
            // object itself. It runs before PaddedValue reads getTag2, so the formatted content
            // uses the group value.
            if (test.getHint().equals(barcodeB3)) {
                test.setTag2(groupKey);
                typeCode = "B3";
            }
            if (test.getHint().equals(barcodeB4)) {
                test.setTag2(groupKey);
                typeCode = "B4";
            }
            // The three start-code hints all use type BG with their own start code. That code
            // reaches the output only when BarcodeConfig.needsPadding is true.
            String startCode = "";
            if (test.getHint().equals(barcodeStartG)) {
                startCode = ">G";
                typeCode = "BG";
            }
            if (test.getHint().equals(barcodeStartH)) {
                startCode = ">H";
                typeCode = "BG";
            }
            if (test.getHint().equals(barcodeStartI)) {
                startCode = ">I";
                typeCode = "BG";
            }

            // Two separate two-digit fields are prepared, one from getAlignment and one from
            // getFontName. The BarcodeConfig check below decides which one is sent.
            String alignment = "00" + test.getAlignment();
            alignment = alignment.substring(alignment.length() - 2);
            String fontName = "00" + test.getFontName();
            fontName = fontName.substring(fontName.length() - 2);
            String barHeight = "000" + (int) (Double.parseDouble(test.getHeight()) * scale);
            barHeight = barHeight.substring(barHeight.length() - 3);

            String textWidth = Integer.toString((int) (Double.parseDouble(currentItem.getSecondaryText()) * scale * 1.5));
            String textHeight = Integer.toString((int) (Double.parseDouble(currentItem.getRatioText()) * scale * 2.0));
            if (Double.parseDouble(textWidth) < 24.0) {
                textWidth = "24";
            }
            if (Double.parseDouble(textHeight) < 24.0) {
                textHeight = "24";
            }
            textWidth = "000" + textWidth;
            textHeight = "000" + textHeight;

            if (test.getOrientation().equals(rotation180)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY()));
                textLeft = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX()));
                rotation = "%2";
            }
            String textTop = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                    - Double.parseDouble(currentItem.getAmountText()));
            if (test.getOrientation().equals(rotation90)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(test.getHeight()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY()));
                textLeft = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(currentItem.getAmountText()) + Double.parseDouble(test.getHeight()));
                textTop = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY()));
                rotation = "%1";
            }
            if (test.getOrientation().equals(rotation0)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(currentItem.getResult()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                        - Double.parseDouble(test.getHeight()));
                textLeft = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(currentItem.getResult()));
                textTop = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY()));
                rotation = "%0";
            }
            if (test.getOrientation().equals(rotation270)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX()));
                top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                        - Double.parseDouble(currentItem.getResult()));
                textLeft = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getX())
                        - Double.parseDouble(currentItem.getAmountText()));
                textTop = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getY())
                        - Double.parseDouble(currentItem.getResult()));
                rotation = "%3";
            }

            String topDigits = "0000" + (int) (scale * Double.parseDouble(top));
            top = context.getString(StringIds.vertical) + topDigits.substring(topDigits.length() - 4);
            String leftDigits = "0000" + (int) (scale * Double.parseDouble(left));
            left = context.getString(StringIds.horizontal) + leftDigits.substring(leftDigits.length() - 4);
            String textTopDigits = "0000" + (int) (scale * Double.parseDouble(textTop));
            String textTopCode = context.getString(StringIds.vertical) + textTopDigits.substring(textTopDigits.length() - 4);
            String textLeftDigits = "0000" + (int) (Double.parseDouble(textLeft) * scale);
            textLeft = context.getString(StringIds.horizontal) + textLeftDigits.substring(textLeftDigits.length() - 4);
            String textHeightCode = textHeight.substring(textHeight.length() - 3);
            String textWidthCode = textWidth.substring(textWidth.length() - 3);

            String data_x = context.getString(StringIds.empty);
            String content;
            if (test.getSource().equals(counterSource)) {
                CounterRecord counter = new CounterRecord(test.getSourceName(), userId, context);
                content = counter.formatCurrentPlain();
                data_x = data_x + escape + counter.buildHeader();
            } else {
                // Non-counter content is formatted by PaddedValue from hint, tag2 (possibly just
                // overwritten) and label2.
                PaddedValue currentField = new PaddedValue(test.getHint(), test.getTag2(), test.getLabel2(), context, false);
                content = currentField.formatValue();
                // For bracketed types the content is cut to getDigitCount characters. The
                // formatted value must be at least that long, or substring throws
                // StringIndexOutOfBoundsException.
                if (currentCode.isBracketed()) {
                    content = content.substring(0, currentCode.getDigitCount());
                    content = content.substring(0, currentCode.getDigitCount());
                }
            }

            result = result + escape + rotation;
            result = result + escape + left + escape + top;
            result = result + data_x;

            // Padded types send alignment, height, start code and content. All other types send
            // font name, height and content, with no start code.
            if (currentCode.needsPadding()) {
                result = result + escape + typeCode + alignment + barHeight + startCode + content + terminator;
            } else {
                result = result + escape + typeCode + fontName + barHeight + content + terminator;
            }

            // In this builder the counter header comes after $A and just before $=.
            if (test.getShowText().equals(resources.getString(StringIds.flagTrue))) {
                result = result + escape + rotation;
                result = result + escape + textLeft + escape + textTopCode;
                result = result + escape + "$A" + context.getString(StringIds.comma) + textHeightCode
                        + context.getString(StringIds.comma) + textWidthCode + ",0";
                result = result + data_x;
                result = result + escape + "$=" + content + terminator;
            }
        }

        return result;
    }

    /**
     * Draws each drawing from data.getDrawing as a black stroked oval into its own Bitmap and
     * encodes it through renderBitmapBlock. There is no group filter, so every drawing is emitted.
     */
    private String buildOvalBitmaps() {
        String metrics = "";

        // Width, height and stroke are each the model value × scale. Width and height are
        // truncated to int, so an extent below 1/scale becomes 0. Bitmap.createBitmap throws
        // IllegalArgumentException for that.
        for (int index = 0; index < data.getDrawingCount(); index++) {
            double lineWidth = Double.parseDouble(data.getDrawing(index).getLineWidth()) * scale;
            int width = (int) (Double.parseDouble(data.getDrawing(index).getShapeWidth()) * scale);
            int height = (int) (Double.parseDouble(data.getDrawing(index).getShapeHeight()) * scale);

            Paint pnt = new Paint();
            pnt.setColor(Color.BLACK);
            pnt.setStyle(Paint.Style.STROKE);
            // Strokes thinner than one pixel are raised to 1.0 so the outline is always visible.
            if (lineWidth < 1.0) {
                lineWidth = 1.0;
            }
            pnt.setStrokeWidth((float) lineWidth);

            // Width and height are used as given only when the orientation is the rotation90
            // resource. For any other orientation they are swapped. For example, a 10 × 5 shape at
            // scale 8 becomes a 40-wide, 80-tall bitmap.
            if (!data.getDrawing(index).getOrientation().equals(resources.getString(StringIds.rotation90))) {
                int swap = height;
                height = width;
                width = swap;
            }

            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // keep the stroke inside the bitmap
            int inset = (int) (lineWidth / 2.0);
            // The inset is half the stroke, truncated. A 4-pixel stroke gives an inset of 2, so
            // the oval's bounding rectangle is 2 pixels in from each edge.
            RectF rectF = new RectF(inset, inset, width - inset, height - inset);

            Canvas cv = new Canvas();
            cv.setBitmap(bmp);
            cv.drawOval(rectF, pnt);

            // The drawing's left and top are passed unscaled, because renderBitmapBlock takes them
            // from the label extents itself. rotation180 is always passed as the orientation, and
            // the non-thermal flag is used.
            metrics = metrics + renderBitmapBlock(bmp, data.getDrawing(index).getLeft(), data.getDrawing(index).getTop(),
                    rotation180, false);
        }

        return metrics;
    }

    /**
     * Closes the job. The quantity command is followed by userId, CRLF and then suffix, which
     * closes the frame that buildHeader left open with its final prefix.
     */
    private String buildFooter() {
        String footer = context.getString(StringIds.empty) + escape + context.getString(StringIds.quantityCommand) + userId
                + lineSeparator;
        return footer + suffix;
    }

    /**
     * Emits an FW line for each SavedItem from data.getFrame. The start point is set by the
     * horizontal-or-vertical choice, the length and thickness are scaled, and the direction letter
     * is H or V. No rotation command is sent for these lines.
     */
    private String buildFwBlocks() {
        String metrics = "";

        // The loop stops at the first frame whose group differs from groupKey.
        for (int index = 0; index < data.getFrameCount(); index++) {
            SavedItem test = data.getFrame(index);
            if (!test.getGroup().equals(groupKey)) {
                break;
            }

            String left;
            double top;
            String length;
            // Horizontal lines start one length in from the mirrored x, with y derived from getTop
            // alone. Vertical lines start at the mirrored x and also subtract getTop from the
            // label extent.
            if (test.getOrientation().equals(horizontalOrientation)) {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getLeft())
                        - Double.parseDouble(test.getLength()));
                top = Double.parseDouble(data.getSettings().getSharedLabel());
                length = test.getTop();
            } else {
                left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getLeft()));
                top = Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getTop());
                length = test.getLength();
            }
            // The start y is the chosen base less length. For example, a vertical frame with label
            // 40, top 5 and length 20 gives 15, which becomes "0120" at scale 8.
            String topText = Double.toString(top - Double.parseDouble(length));

            if (Double.parseDouble(left) < 0.0) {
                left = context.getString(StringIds.zero);
            }
            if (Double.parseDouble(topText) < 0.0) {
                topText = context.getString(StringIds.zero);
            }

            String topDigits = "0000" + (int) (Double.parseDouble(topText) * scale);
            String topCode = context.getString(StringIds.vertical) + topDigits.substring(topDigits.length() - 4);
            String leftDigits = "0000" + (int) (Double.parseDouble(left) * scale);
            String leftCode = context.getString(StringIds.horizontal) + leftDigits.substring(leftDigits.length() - 4);

            // The four-digit length field always comes from getLength × scale, whichever value was
            // used for the start position.
            String u = "0000" + (int) (Double.parseDouble(test.getLength()) * scale);
            u = u.substring(u.length() - 4);

            String q = "00" + (int) (Double.parseDouble(test.getThickness()) * scale);
            q = q.substring(q.length() - 2);

            // The direction letter follows the same horizontal test that chose the start point, so
            // a line that is not horizontal is drawn as V.
            String format = test.getOrientation().equals(horizontalOrientation) ? "H" : "V";

            // Each line block is position followed by the FW command: thickness, direction and
            // length, then terminator.
            metrics = metrics + escape + leftCode + escape + topCode;
            metrics = metrics + escape + "FW" + q + format + u + terminator;
        }

        return metrics;
    }

    /**
     * Each layer from data.getLayer is split by TextPaginator into ItemBase pieces, which go
     * through the same buildTextList path as the markers. Layers are not group-filtered.
     */
    private String buildRectBlocks() {
        String result = context.getString(StringIds.empty);
        for (int x = 0; x < data.getLayerCount(); x++) {
            result = result + buildTextList(new TextPaginator(context, data.getLayer(x)).getPieces());
        }
        return result;
    }

    /**
     * Loads each ThumbnailItem's picture, resizes it to getNote × scale by getExtra × scale, and
     * encodes it with the thermal flag set. getLabel gives the x position, getKind the y position
     * and getSize the orientation.
     */
    private String buildImageBlocks() {
        String line1 = context.getString(StringIds.empty);

        for (int x = 0; x < data.getNoteCount(); x++) {
            ThumbnailItem current_cnt = data.getNote(x);

            // A summary equal to the default-entry resource uses the bundled default drawable. Any
            // other summary is treated as a file path for BitmapFactory.decodeFile.
            Bitmap bmp = current_cnt.getSummary().equals(context.getResources().getString(StringIds.defaultEntry))
                    ? BitmapFactory.decodeResource(context.getResources(), Drawables.defaultImage)
                    : BitmapFactory.decodeFile(current_cnt.getSummary());
            // BitmapFactory returns null when it cannot decode the source. That item is skipped
            // and the loop continues with the next note.
            if (bmp == null) {
                continue;
            }

            // BitmapScaler.resize gets the target size in scaled pixels. For example, a note width
            // of 20 and extra height of 10 at scale 8 give 160 × 80.
            line1 = line1 + renderBitmapBlock(new BitmapScaler().resize(bmp,
                            (int) (Double.parseDouble(current_cnt.getNote()) * scale),
                            (int) (Double.parseDouble(current_cnt.getExtra()) * scale)),
                    current_cnt.getLabel(), current_cnt.getKind(), current_cnt.getSize(), true);
        }

        return line1;
    }

    /**
     * Builds the framed setup commands: AR, CS density, IG sensor, PM print mode, A1 label
     * dimensions and A3H offsets. The header ends with an extra prefix, so every block that
     * follows sits inside one open frame, which buildFooter closes.
     */
    private String buildHeader() {
        // Height and speed from the printer settings are scaled and cut to four digits. A height
        // of 2.5 at scale 8 gives "0020".
        String heightText = "0000" + (int) (Double.parseDouble(source.getHeight()) * scale);
        String speedText = "0000" + (int) (Double.parseDouble(source.getSpeed()) * scale);
        heightText = heightText.substring(heightText.length() - 4);
        speedText = speedText.substring(speedText.length() - 4);

        // The A1 field carries the scaled label extent and then the scaled path extent, four
        // digits each. 40 and 50 at scale 8 give "0320" and "0400".
        String labelText = "0000" + (int) (Double.parseDouble(data.getSettings().getSharedLabel()) * scale);
        String pathText = "0000" + (int) (Double.parseDouble(data.getSettings().getSharedPath()) * scale);
        labelText = labelText.substring(labelText.length() - 4);
        pathText = pathText.substring(pathText.length() - 4);

        String density = source.getDensity();

        // The sensor is "1" for the label, tag and ticket kinds and "2" for any other kind. The
        // card and sticker kinds are then forced back to "1".
        boolean isLabel = data.getSettings().getKind().equals(context.getString(StringIds.mediaKindLabel));
        String sensor = !isLabel && !data.getSettings().getKind().equals(context.getString(StringIds.mediaKindTag))
                && !data.getSettings().getKind().equals(context.getString(StringIds.mediaKindTicket)) ? "2" : "1";
        if (data.getSettings().getKind().equals(context.getString(StringIds.mediaKindCard))
                || data.getSettings().getKind().equals(context.getString(StringIds.mediaKindSticker))) {
            sensor = "1";
        }

        // Print mode starts at "1". If copies names something other than the no-dispenser or
        // default entries, it becomes "8" when DispenserListDatabase finds that name and the zero
        // resource when it does not.
        String zeroText = context.getString(StringIds.zero);
        String printMode = "1";
        String copies = source.getCopies();
        if (!copies.equals(context.getString(StringIds.noDispenser)) && !copies.equals(context.getString(StringIds.defaultEntry))) {
            if (new DispenserListDatabase(context).findByName(copies) != null) {
                printMode = "8";
            } else {
                printMode = zeroText;
            }
        } else if (!(Double.parseDouble(source.getPort()) > 0.0)) {
            printMode = zeroText;
        }

        // Every header command is wrapped in its own prefix … suffix pair, and the returned string
        // ends with a bare prefix that opens the body frame.
        String header = prefix + escape + "AR" + suffix;
        header = header + prefix + escape + "CS" + density + suffix;
        header = header + prefix + escape + "IG" + sensor + suffix;
        header = header + prefix + escape + "PM" + printMode + suffix;
        header = header + prefix + escape + "A1" + labelText + pathText + suffix;
        header = header + prefix + escape + "A3H" + heightText + context.getString(StringIds.vertical) + speedText + suffix;
        return header + prefix;
    }

    /**
     * Emits an FW box outline for each LayoutItem from data.getSection. getSubtitle is the group,
     * getSize the orientation, getLabel and getKind the x and y, getExtra and getRegion the two
     * extents, and getAuthor the thickness, which is written twice.
     */
    private String buildFwBlocksB() {
        String metrics = "";

        // Unlike the other group checks, this one compares getSubtitle with groupKey and stops at
        // the first mismatch.
        for (int index = 0; index < data.getSectionCount(); index++) {
            LayoutItem test = data.getSection(index);
            if (!test.getSubtitle().equals(groupKey)) {
                break;
            }

            String l;
            double z;
            String offset;
            // At rotation0 the width (getExtra) spans x and the height offset is getRegion, as the
            // ZPL encoder draws it; otherwise the two swap. The horizontal start is shifted by the
            // other value.
            if (test.getSize().equals(rotation0)) {
                // For example, at rotation0 with path 50, label 40, x 5, extra 20, kind 3 and
                // region 10, the left is 25, so "0200" at scale 8. z is 37, and the vertical start
                // is 27, so "0216".
                l = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getLabel())
                        - Double.parseDouble(test.getExtra()));
                z = Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getKind());
                offset = test.getRegion();
            } else {
                l = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(test.getLabel())
                        - Double.parseDouble(test.getRegion()));
                z = Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(test.getKind());
                offset = test.getExtra();
            }

            // z less the chosen offset is turned back into a String, parsed, scaled and padded to
            // four digits after the vertical marker.
            String galleyText = "0000" + (int) (Double.parseDouble(Double.toString(z - Double.parseDouble(offset))) * scale);
            galleyText = context.getString(StringIds.vertical) + galleyText.substring(galleyText.length() - 4);

            String leftDigits = "0000" + (int) (Double.parseDouble(l) * scale);
            l = context.getString(StringIds.horizontal) + leftDigits.substring(leftDigits.length() - 4);

            String u = "0000" + (int) (Double.parseDouble(test.getRegion()) * scale);
            u = u.substring(u.length() - 4);

            String p = "0000" + (int) (Double.parseDouble(test.getExtra()) * scale);
            p = p.substring(p.length() - 4);

            // Thickness is cut to two digits. 0.5 at scale 8 gives "04", and the same value is
            // sent for both line widths.
            String m = "00" + (int) (Double.parseDouble(test.getAuthor()) * scale);
            m = m.substring(m.length() - 2);

            // Outside rotation0, the two extents are swapped so the vertical field gets getExtra
            // and the horizontal field gets getRegion.
            if (!test.getSize().equals(rotation0)) {
                String swap = p;
                p = u;
                u = swap;
            }

            // Each box is forced to rotation "%0", then positioned, then given FW with both
            // thicknesses, the vertical extent and the horizontal extent.
            metrics = metrics + escape + "%0";
            metrics = metrics + escape + l + escape + galleyText;
            metrics = metrics + escape + "FW" + m + m + context.getString(StringIds.vertical) + u
                    + context.getString(StringIds.horizontal) + p + terminator;
        }

        return metrics;
    }

    /**
     * Returns the finished command string. It is complete as soon as the constructor returns.
     */
    public String getOutput() {
        return output;
    }

    /**
     * Markers are sent through buildTextList exactly as the paginated layer pieces are.
     */
    private String buildListBlocks() {
        return buildTextList(data.getMarkers());
    }

    /**
     * Turns each ItemBase into either a bitmap of text drawn with an Android font or a
     * printer-font text command. The loop ends at the first null item or the first item whose note
     * equals the end-flag resource. Items with no note are given the true-flag resource, which
     * changes the list items themselves.
     */
    private String buildTextList(ArrayList<ItemBase> lst) {
        String data_y = context.getString(StringIds.empty);
        String left = context.getString(StringIds.zero);
        String top = context.getString(StringIds.zero);

        // left and top are declared outside this loop, so a printer-font item with an unmatched
        // orientation reuses the previous item's position.
        for (int x = 0; x < lst.size(); x++) {
            ItemBase current_lyr = lst.get(x);
            if (current_lyr == null) {
                break;
            }
            if (current_lyr.getNote() == null) {
                current_lyr.setNote(resources.getString(StringIds.flagTrue));
            }
            // The end flag is checked after the null-note default, so an item without a note never
            // ends the list.
            if (current_lyr.getNote().equals(resources.getString(StringIds.flagEnd))) {
                break;
            }
            // Items sized as a counter have a fixed font name written into date before FontProfile
            // reads it, which changes the item.
            if (current_lyr.getSize().equals(resources.getString(StringIds.counterSource))) {
                current_lyr.setDate("Zebra Font 0");
            }

            // A new font list and profile are built for every item, and the profile's
            // getAndroidFont result picks the branch below.
            PrinterFontList calc = new PrinterFontList();
            FontProfile currentFont = new FontProfile(context, current_lyr.getDate());

            // Android-font text is drawn into a Bitmap and sent through renderBitmapBlock. Text
            // that is empty after trailing whitespace is removed produces nothing.
            if (currentFont.getAndroidFont()) {
                String read = current_lyr.getLabel();
                read = read.replaceAll("\\s+$", context.getString(StringIds.empty));
                if (!read.equals(context.getString(StringIds.empty))) {
                    Paint pnt = new Paint();
                    pnt.setColor(Color.BLACK);
                    // Text size is category × scale × 1.2, truncated. A category of 3 at scale 8
                    // gives 28.
                    pnt.setTextSize((int) (Double.parseDouble(current_lyr.getCategory()) * scale * 1.2));

                    // Sans-serif is the default. The serif and monospace names switch the face,
                    // and any other name keeps sans-serif.
                    Typeface face = Typeface.SANS_SERIF;
                    if (current_lyr.getDate().equals("Android Serif")) {
                        face = Typeface.SERIF;
                    }
                    if (current_lyr.getDate().equals("Android Sans Serif")) {
                        face = Typeface.SANS_SERIF;
                    }
                    if (current_lyr.getDate().equals("Android Monospace")) {
                        face = Typeface.MONOSPACE;
                    }

                    // Each style applies only when the subtitle names it and the profile supports
                    // it. The bold-italic check tests getItalic, not getBold.
                    if (current_lyr.getSubtitle().equals(resources.getString(StringIds.fontBold)) && currentFont.getBold()) {
                        pnt.setTypeface(Typeface.create(face, Typeface.BOLD));
                    }
                    if (current_lyr.getSubtitle().equals(resources.getString(StringIds.fontItalic)) && currentFont.getItalic()) {
                        pnt.setTypeface(Typeface.create(face, Typeface.ITALIC));
                    }
                    if (current_lyr.getSubtitle().equals(resources.getString(StringIds.fontBoldItalic)) && currentFont.getItalic()) {
                        pnt.setTypeface(Typeface.create(face, Typeface.BOLD_ITALIC));
                    }

                    // bounds holds the measured width of the unscaled text, which is used below to
                    // stretch the glyphs to the target width.
                    Rect bounds = new Rect();
                    pnt.getTextBounds(current_lyr.getLabel(), 0, current_lyr.getLabel().length(), bounds);
                    // The target width is n characters × tag plus n − 1 gaps of tag/3. For
                    // example, "ABC" with tag 2 gives 6 + 2 × 0.667 ≈ 7.33.
                    float pieces = current_lyr.getLabel().length() * Float.parseFloat(current_lyr.getTag())
                            + (current_lyr.getLabel().length() - 1) * (Float.parseFloat(current_lyr.getTag()) / 3.0F);
                    double textWidth = pieces;

                    // The horizontal text scale is the scaled target width over the measured
                    // width. Texts rotated 90 or 270 that are longer than five characters are
                    // stretched a further 6%.
                    float stampWidth = (float) (scale * textWidth / bounds.width());
                    if ((current_lyr.getKind().equals(resources.getString(StringIds.rotation90))
                            || current_lyr.getKind().equals(resources.getString(StringIds.rotation270)))
                            && current_lyr.getLabel().length() > 5) {
                        stampWidth = (float) (stampWidth * 1.06);
                    }
                    pnt.setTextScaleX(stampWidth);

                    // The extra margin p is a quarter of the target width, truncated, or half for
                    // a single character. A width of 7.33 gives 1.
                    int p = (int) (pieces / 4.0F);
                    if (current_lyr.getLabel().length() == 1) {
                        p = (int) (pieces / 2.0F);
                    }

                    // The bitmap is (width + p) × scale wide and (category + 1.1 × category) ×
                    // scale tall. "ABC" with tag 2 and category 3 at scale 8 gives 66 × 50 pixels.
                    double z = Double.parseDouble(current_lyr.getCategory()) * 1.1;
                    // Bitmap.createBitmap throws IllegalArgumentException if either truncated size
                    // is zero or less.
                    Bitmap bmp = Bitmap.createBitmap((int) (Double.parseDouble(Float.toString(pieces + p)) * scale),
                            (int) ((Double.parseDouble(current_lyr.getCategory()) + z) * scale), Bitmap.Config.ARGB_8888);

                    String bitmapLeft = context.getString(StringIds.zero);
                    String bitmapTop = context.getString(StringIds.zero);
                    // bitmapLeft and bitmapTop reset to the zero resource for every item. An
                    // unmatched orientation therefore places the bitmap at the zero offset instead
                    // of reusing the previous one. Each branch moves the origin by the text height
                    // or width so the rotated image lands on the item's region.
                    if (current_lyr.getKind().equals(rotation180)) {
                        bitmapLeft = current_lyr.getRegion();
                        bitmapTop = Double.toString(Double.parseDouble(current_lyr.getRegionY())
                                - Double.parseDouble(current_lyr.getCategory()) - z / 2.8);
                    }
                    if (current_lyr.getKind().equals(rotation90)) {
                        bitmapLeft = Double.toString(Double.parseDouble(current_lyr.getRegion()) - z);
                        bitmapTop = current_lyr.getRegionY();
                    }
                    if (current_lyr.getKind().equals(rotation0)) {
                        bitmapLeft = Double.toString(Double.parseDouble(current_lyr.getRegion()) - textWidth - p);
                        bitmapTop = Double.toString(Double.parseDouble(current_lyr.getRegionY()) - z);
                    }
                    if (current_lyr.getKind().equals(rotation270)) {
                        bitmapLeft = Double.toString(Double.parseDouble(current_lyr.getRegion())
                                - Double.parseDouble(current_lyr.getCategory()));
                        bitmapTop = Double.toString(Double.parseDouble(current_lyr.getRegionY()) - textWidth - p);
                    }

                    Canvas cv = new Canvas();
                    cv.setBitmap(bmp);
                    // The baseline is drawn at category × scale pixels, 24 for a category of 3 at
                    // scale 8, starting one pixel in from the left edge.
                    cv.drawText(current_lyr.getLabel(), 1.0F, (int) ((Double.parseDouble(current_lyr.getCategory()) + 0.0) * scale), pnt);

                    // The item's orientation string goes to the encoder. The raw region values are
                    // passed because renderBitmapBlock measures them back from the label extents.
                    data_y = data_y + renderBitmapBlock(bmp, bitmapLeft, bitmapTop, current_lyr.getKind(), false);
                }
            } else {
                // Printer-font character width and height are tag × 1.5 × scale and category × 1.5
                // × scale, truncated.
                String charWidth = Integer.toString((int) (Double.parseDouble(current_lyr.getTag()) * 1.5 * scale));
                String charHeight = Integer.toString((int) (Double.parseDouble(current_lyr.getCategory()) * 1.5 * scale));

                // Rotation starts as "%0" for every item and is replaced by the code for whichever
                // orientation matches.
                String i = "%0";
                if (current_lyr.getKind().equals(rotation180)) {
                    left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath())
                            - Double.parseDouble(current_lyr.getRegion()));
                    top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel())
                            - Double.parseDouble(current_lyr.getRegionY()) + Double.parseDouble(current_lyr.getCategory()) * 1.2);
                    i = "%2";
                }
                if (current_lyr.getKind().equals(rotation90)) {
                    left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath())
                            - Double.parseDouble(current_lyr.getRegion()) - Double.parseDouble(current_lyr.getCategory()));
                    top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel())
                            - Double.parseDouble(current_lyr.getRegionY()));
                    i = "%1";
                }
                if (current_lyr.getKind().equals(rotation0)) {
                    left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath())
                            - Double.parseDouble(current_lyr.getRegion()));
                    top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel())
                            - Double.parseDouble(current_lyr.getRegionY()) - Double.parseDouble(current_lyr.getCategory()) * 1.2);
                    i = "%0";
                }
                if (current_lyr.getKind().equals(rotation270)) {
                    left = Double.toString(Double.parseDouble(data.getSettings().getSharedPath())
                            - Double.parseDouble(current_lyr.getRegion()) + Double.parseDouble(current_lyr.getCategory()));
                    top = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel())
                            - Double.parseDouble(current_lyr.getRegionY()));
                    i = "%3";
                }

                // Here the scaled positions are appended as plain integers after the markers,
                // without the four-digit padding the barcode builders use.
                top = context.getString(StringIds.vertical) + (int) (Double.parseDouble(top) * scale);
                left = context.getString(StringIds.horizontal) + (int) (Double.parseDouble(left) * scale);

                // Fonts that are not scalable use the fixed "RDB00" code. Scalable fonts ask
                // PrinterFontList for the code of the item's font name.
                String d = !currentFont.getScalable() ? "RDB00" : calc.getFontCode(current_lyr.getDate());

                String data_x = context.getString(StringIds.empty);
                String content;
                // Counter items use their name to build the CounterRecord, and the record's header
                // becomes data_x.
                if (current_lyr.getSize().equals(counterSource)) {
                    CounterRecord counter = new CounterRecord(current_lyr.getName(), userId, context);
                    content = counter.formatCurrentPlain();
                    data_x = data_x + escape + counter.buildHeader();
                } else {
                    // Label plus terminator is trimmed below, so the CRLF and any surrounding
                    // spaces are removed before sending.
                    content = current_lyr.getLabel() + terminator;
                }

                String heightCode = "000" + charHeight;
                heightCode = heightCode.substring(heightCode.length() - 3);
                String widthCode = "000" + charWidth;
                widthCode = widthCode.substring(widthCode.length() - 3);

                // Blank content is skipped entirely, so no position or command is emitted for it.
                String p = content.trim();
                if (!p.equals(context.getString(StringIds.empty)) && !p.equals(" ")) {
                    // Each block is sent in order: rotation, position, any counter header, then
                    // font code, width, height and text, joined by the comma resource and ended
                    // with CRLF.
                    data_y = data_y + escape + i + escape + left + escape + top;
                    data_y = data_y + data_x;
                    data_y = data_y + escape + d + context.getString(StringIds.comma) + widthCode
                            + context.getString(StringIds.comma) + heightCode + context.getString(StringIds.comma) + p
                            + lineSeparator;
                }
            }
        }

        return data_y;
    }

    /**
     * Must run before any builder. It sets the framing strings, loads every key that builders
     * compare against from resources, and replaces scale with the number parsed from the
     * PrinterSettings2 model name.
     */
    private void initConstants() {
        lineSeparator = "\r\n";

        // ESC, character 27, comes before every command the builders emit.
        escape = Character.toString((char) 27);
        terminator = lineSeparator;

        // every header command is framed as STX ESC A ... ESC Z ETX
        prefix = (char) 2 + escape + "A";
        // suffix closes a frame with ESC Z, ETX and CRLF. buildHeader and buildFooter pair it with
        // prefix.
        suffix = escape + "Z" + (char) 3 + lineSeparator;

        // These four orientation strings are the only values the builders accept for placement.
        rotation180 = resources.getString(StringIds.rotation180);
        rotation90 = resources.getString(StringIds.rotation90);
        rotation0 = resources.getString(StringIds.rotation0);
        rotation270 = resources.getString(StringIds.rotation270);
        horizontalOrientation = resources.getString(StringIds.horizontalLine);

        // These hint keys are read only by buildGraphicBlocks.
        barcodeB3 = resources.getString(StringIds.typeB3);
        barcodeB4 = resources.getString(StringIds.typeB4);
        barcodeB1 = resources.getString(StringIds.typeB1);
        barcodeB1Alt = resources.getString(StringIds.typeB1Alt);
        barcodeStartG = resources.getString(StringIds.typeStartG);
        barcodeStartH = resources.getString(StringIds.typeStartH);
        barcodeStartI = resources.getString(StringIds.typeStartI);

        counterSource = resources.getString(StringIds.counterSource);

        // The same resource group key is used for every element kind and for the B3/B4 tag2
        // rewrite.
        groupKey = context.getResources().getString(StringIds.defaultGroup);

        // PrinterSettings2 is looked up by the printer's model and address. Its model name must
        // parse as a number, or the constructor throws NumberFormatException.
        scale = Double.parseDouble(new PrinterSettings2(context, source.getModel(), source.getAddress()).getModelName());
    }

    /**
     * Shared exit for every bitmap. The model x and y in a and b are measured back from the
     * label's path and label extents. Those values, the orientation c and the thermal flag go to a
     * new BitmapPrintEncoder set up with the current scale.
     */
    private String renderBitmapBlock(Bitmap image, String a, String b, String c, boolean thermal) {
        // For example, with path 50 and a = 12, x becomes "38.0". The encoder, not this method,
        // applies scale to these values.
        String x = Double.toString(Double.parseDouble(data.getSettings().getSharedPath()) - Double.parseDouble(a));
        String y = Double.toString(Double.parseDouble(data.getSettings().getSharedLabel()) - Double.parseDouble(b));

        // A new encoder is built for every bitmap with the same fixed arguments, so it holds no
        // state between calls.
        BitmapPrintEncoder renderer = new BitmapPrintEncoder(context, "STP", context.getString(StringIds.bitmapFormat),
                context.getString(StringIds.zero), scale, true);
        return renderer.encodeBitmap(image, x, y, c, thermal);
    }

    /**
     * Runs each builder once in a fixed order: header, linear barcodes, B5, BI, BK, 2D, BX, text
     * barcodes, box outlines, layers, frame lines, ovals, markers, pictures, then footer.
     * Reordering changes the command order the printer receives, and the header and footer must
     * stay outermost.
     */
    private void buildAll() {
        // The header goes first because it ends by opening the frame that every block is written
        // into.
        output = output + buildHeader();

        // Each count check skips its builder when the list is empty. Every builder reads the
        // matching count and getter on data.
        if (data.getElementCount() > 0) {
            output = output + buildGraphicBlocks();
        }

        if (data.getShapeCount() > 0) {
            output = output + buildBlocksB5();
        }

        if (data.getLineCount() > 0) {
            output = output + buildBarcodeBlocksB();
        }

        if (data.getStickerCount() > 0) {
            output = output + buildQrBlocks();
        }

        if (data.getBadgeCount() > 0) {
            output = output + buildMatrixBlocks();
        }

        if (data.getImageCount() > 0) {
            output = output + buildBarcodeBlocksA();
        }

        if (data.getTextCount() > 0) {
            output = output + buildTextBlocks();
        }

        if (data.getSectionCount() > 0) {
            output = output + buildFwBlocksB();
        }

        if (data.getLayerCount() > 0) {
            output = output + buildRectBlocks();
        }

        if (data.getFrameCount() > 0) {
            output = output + buildFwBlocks();
        }

        if (data.getDrawingCount() > 0) {
            output = output + buildOvalBitmaps();
        }

        if (data.getMarkerCount() > 0) {
            output = output + buildListBlocks();
        }

        if (data.getNoteCount() > 0) {
            output = output + buildImageBlocks();
        }

        // The footer is always added and closes the frame the header opened.
        output = output + buildFooter();
    }
}
