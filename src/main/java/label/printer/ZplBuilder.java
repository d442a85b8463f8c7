/*
 * Builds one printer command string for a label document when the object is constructed, and
 * getOutput returns that string. The constructor reads the rotation, barcode-type, data-source and
 * group strings from resources and the printer resolution in initSettings. buildOutput then
 * appends text in a fixed order: PNG uploads for pictures and bitmap-rendered text, the header,
 * each barcode family, rectangles, lines and ellipses, printer-font text, the image placement
 * lines gathered in imageRefs, and last the status and label-name lines. Each element loop stops
 * at the first element whose group field differs from groupKey. Every PNG upload increments the
 * shared imageIndex and appends its placement to imageRefs, which is written only near the end.
 */
package label.printer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import app.font.FontProfile;
import app.font.PrinterFontList;
import app.label2.BitmapScaler;
import app.label2.LabelEstimator;
import app.label2.TextPaginator;
import app.logging.ErrorLogger;
import app.model.BadgeElement;
import app.model.BarcodeField;
import app.model.CheckDigitCalculator;
import app.model.CodabarElement;
import app.model.DrawElement;
import app.model.Element;
import app.model.Ean128Element;
import app.model.ImageElement;
import app.model.ItemBase;
import app.model.ItemTable;
import app.model.LabelBuilder;
import app.model.LayoutItem;
import app.model.Project;
import app.model.SavedItem;
import app.model.StickerElement;
import app.model.ThumbnailItem;
import app.pricing.CounterRecord;
import app.printer2.DeviceDetails;
import app.printer2.PrinterSettings;
import app.printer2.PrinterSettings2;
import res.Drawables;
import res.StringIds;
import app.store.CutterDatabase;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class ZplBuilder {
    private Context context;
    private PrinterSettings printer;
    private Project document;
    private String labelName; // used for counter values
    private String lineEnd; // CR and LF
    /**
     * The picture and bitmap-text builders append to this string. It is written into body only
     * after all drawing commands, so the images are uploaded near the start of the output but
     * placed near its end.
     */
    private String imageRefs = ""; // image names and their positions
    private String body = ""; // commands
    private String horizontalAlign; // text block direction
    private String rotation270; // text block direction
    private String rotation180; // text block direction, upside down
    private String rotation90; // text block direction
    private String horizontalLine; // line direction, horizontal
    /**
     * Set to the value_yes resource string in initSettings. Most element loops compare each
     * element's group field against it, and barcodeCommands also uses it to decide whether a
     * CODE39 check digit is added.
     */
    private String groupKey;
    private String ean13Type; // barcode type
    private String ean8Type; // barcode type
    private String code39Type; // barcode type
    private String code39ModType; // barcode type
    private String code128Type; // barcode type
    private String code128BType; // barcode type
    private String code128CType; // barcode type
    private String externalDataType; // element is using external data
    /**
     * Pixels per millimetre, parsed in initSettings. It turns millimetre sizes into bitmap pixel
     * sizes, and it stays 0 when the document is null because initSettings never runs.
     */
    private double dotsPerMm = 0; // printer resolution
    /**
     * A single counter shared by pictures and rendered text, so every uploaded PNG in one output
     * gets a distinct number.
     */
    private int imageIndex = 0; // ordinal count of images
    private ErrorLogger logger;
    private Resources resources;

    /**
     * Everything is built here. Once the constructor returns, body holds the finished output and
     * nothing rebuilds it.
     */
    public ZplBuilder(PrinterSettings printerIn, Project documentIn, String nameIn, Context contextIn) {
        printer = printerIn; // printer settings (object)
        document = documentIn;
        labelName = nameIn;
        context = contextIn;
        logger = new ErrorLogger(contextIn);
        resources = contextIn.getResources();
        // With a null document nothing is built, body stays "" and getOutput returns an empty
        // string. lineEnd also stays unset in that case.
        if(document != null) {
            // The return value is discarded.
            document.getSettings();
            initSettings();
            buildOutput();
        }
    }

    // build CODABAR barcodes
    private String codabarCommands() {
        // Emits one "B" line per Codabar element: B x,y,rotation,CODABAR,length,width,ratio;data.
        String out = "";
        for(int i=0; i<document.getTextCount(); i++) {
            CodabarElement codabar = document.getText(i);
            // break, not continue: the first element outside the group ends the loop, so later
            // elements in the group are never emitted.
            if(!codabar.getGroup().equals(groupKey)) {
                break;
            }

            String x = codabar.getX();
            String y = codabar.getY();
            String r = "0"; // rotation

            // The estimator's result, parsed as a double, becomes h. The rotation offsets below
            // use it.
            LabelEstimator len = new LabelEstimator(codabar, context, null, null, null, printer);
            double h = Double.parseDouble(len.getResult());
            // The length field is the element length plus the estimator's secondary value. For
            // example, length 10 and secondary 2.5 give "12.5", written as "12.50".
            String b = Double.toString(Double.parseDouble(codabar.getLength()) + Double.parseDouble(len.getSecondaryText()));
            // The three rotation checks are independent ifs that move the anchor. 270 adds the
            // length to x, 180 adds h to x and the length to y, and 90 adds h to y. Any other
            // rotation keeps x, y and "0".
            if(codabar.getRotation().equals(rotation270)) {
                x = Double.toString(Double.parseDouble(codabar.getX()) + Double.parseDouble(codabar.getLength()));
                r = "270";
            }
            if(codabar.getRotation().equals(rotation180)) {
                x = Double.toString(Double.parseDouble(codabar.getX()) + h);
                y = Double.toString(Double.parseDouble(codabar.getY()) + Double.parseDouble(codabar.getLength()));
                r = "180";
            }
            if(codabar.getRotation().equals(rotation90)) {
                y = Double.toString(Double.parseDouble(codabar.getY()) + h);
                r = "90";
            }

            // bar width
            String w = Double.toString(Double.parseDouble(codabar.getNarrowWidth()) / 8);

            // wide to narrow ratio
            String e = Double.toString(Double.parseDouble(codabar.getWideWidth()) / Double.parseDouble(codabar.getNarrowWidth()));
            String s = "B";

            s += formatNumber(x) + "," + formatNumber(y);
            s += "," + r + ",CODABAR," + formatNumber(b);
            s += "," + formatNumber(w) + "," + formatNumber(e) + ";";

            // if external data, get new barcode value
            if(codabar.getDataSource().equals(externalDataType)) {
                CounterRecord vsn = new CounterRecord(codabar.getDataKey(), labelName, context);
                s += vsn.buildSerial();
            } else {
                s += codabar.getData();
            }
            out += s + lineEnd;
        }
        return out;
    }

    // build Data Matrix barcodes
    private String dataMatrixCommands() {
        // Emits one "B" line per Data Matrix element. The size field comes from getLeftText, and
        // the rotation offsets use only the estimator height.
        String out = "";
        for(int i=0; i<document.getImageCount(); i++) {
            ImageElement dataMatrix = document.getImage(i);
            if(!dataMatrix.getGroup().equals(groupKey)) {
                break;
            }

            String x;
            String y = dataMatrix.getY();
            String r = "0"; // rotation

            x = dataMatrix.getX();
            // The element is passed as the estimator's fifth argument here, unlike the 1D barcode
            // builders, which pass null there.
            LabelEstimator len = new LabelEstimator(dataMatrix, context, null, null, dataMatrix, printer);
            double h = Double.parseDouble(len.getResult());
            // The same h offsets both axes. 270 and 180 both shift x by h, 180 also shifts y by h,
            // and 90 shifts y by h.
            if(dataMatrix.getRotation().equals(rotation270)) {
                x = Double.toString(Double.parseDouble(x) + h);
                r = "270";
            }
            if(dataMatrix.getRotation().equals(rotation180)) {
                x = Double.toString(Double.parseDouble(x) + h);
                y = Double.toString(Double.parseDouble(y) + h);
                r = "180";
            }
            if(dataMatrix.getRotation().equals(rotation90)) {
                y = Double.toString(Double.parseDouble(y) + h);
                r = "90";
            }

            String s = "B"; // this is the "create barcode" command
            s += formatNumber(x) + "," + formatNumber(y);
            // getLeftText goes through formatNumber, so it must parse as a number or
            // Double.parseDouble throws.
            s += "," + r + ",DATAMATRIX," + formatNumber(dataMatrix.getLeftText());
            s += ";";

            // if external data, get new barcode value
            if(dataMatrix.getDataSource().equals(externalDataType)) {
                CounterRecord vsn = new CounterRecord(dataMatrix.getDataKey(), labelName, context);
                s += vsn.buildSerial();
            } else {
                s += dataMatrix.getData();
            }
            out += s + lineEnd;
        }
        return out;
    }

    // build EAN-128 barcodes
    private String ean128Commands() {
        // Emits one "B" line per EAN-128 element. Unlike the other barcodes, there is no
        // external-data branch: the data text comes from a LabelBuilder over the element's table.
        String out = "";
        for(int i=0; i<document.getLineCount(); i++) {
            Ean128Element ean128 = document.getLine(i);
            if(!ean128.getGroup().equals(groupKey)) {
                break;
            }

            String x = ean128.getX();
            String y = ean128.getY();
            String r = "0"; // rotation

            // Only h comes from the estimator. The length field below is the raw element length,
            // without the secondary value that the Codabar and 2-of-5 builders add.
            LabelEstimator len = new LabelEstimator(ean128, context, null, null, null, printer);
            double h = Double.parseDouble(len.getResult());
            if(ean128.getRotation().equals(rotation270)) {
                x = Double.toString(Double.parseDouble(ean128.getX()) + Double.parseDouble(ean128.getLength()));
                r = "270";
            }
            if(ean128.getRotation().equals(rotation180)) {
                x = Double.toString(Double.parseDouble(ean128.getX()) + h);
                y = Double.toString(Double.parseDouble(ean128.getY()) + Double.parseDouble(ean128.getLength()));
                r = "180";
            }
            if(ean128.getRotation().equals(rotation90)) {
                y = Double.toString(Double.parseDouble(ean128.getY()) + h);
                r = "90";
            }
            // Ratio codes map to module widths: "0" and "1" give 0.1, "2" 0.2, "3" 0.4, "4" 0.5,
            // "5" 0.6, "6" 0.7, "7" 0.9, "8" 1 and "9" 1.1. Any other value keeps the 0.1 default.
            // For example, ratio "3" writes ",0.4".
            String w = "0.1"; // module width
            if(ean128.getRatio().equals("0")) {
                w = "0.1";
            }
            if(ean128.getRatio().equals("1")) {
                w = "0.1";
            }
            if(ean128.getRatio().equals("2")) {
                w = "0.2";
            }
            if(ean128.getRatio().equals("3")) {
                w = "0.4";
            }
            if(ean128.getRatio().equals("4")) {
                w = "0.5";
            }
            if(ean128.getRatio().equals("5")) {
                w = "0.6";
            }
            if(ean128.getRatio().equals("6")) {
                w = "0.7";
            }
            if(ean128.getRatio().equals("7")) {
                w = "0.9";
            }
            if(ean128.getRatio().equals("8")) {
                w = "1";
            }
            if(ean128.getRatio().equals("9")) {
                w = "1.1";
            }

            // The table goes into a LabelBuilder together with the document, and its display text
            // becomes the barcode data after the semicolon.
            ItemTable table = ean128.getTable();
            LabelBuilder label = new LabelBuilder(table, context, document);
            String s = "B"; // this is the "create barcode" command
          s += formatNumber(x) + "," + formatNumber(y);
            s += "," + r + ",EAN128," + formatNumber(ean128.getLength());
            // The width is appended as written above, without going through formatNumber.
            s += "," + w;
            s += ";";
            s += label.getDisplayText();
            out += s + lineEnd;
        }
        return out;
    }

    // build Interleaved 2 of 5 barcodes
    private String interleaved2of5Commands() {
        // Emits one "B" line per interleaved 2-of-5 element, in the same shape as Codabar but with
        // the type 2OF5INTERLEAVED.
        String out = "";
        for(int i=0; i<document.getShapeCount(); i++) {
            BarcodeField barcode = document.getShape(i);
            if(!barcode.getGroup().equals(groupKey)) {
                break;
            }

            // Narrow width divided by 8, as in the Codabar builder.
            String w = Double.toString(Double.parseDouble(barcode.getNarrowWidth()) / 8);
            String x = barcode.getX();
            String y = barcode.getY();
            String r = "0"; // rotation

            LabelEstimator len = new LabelEstimator(barcode, context, null, null, null, printer);
            double h = Double.parseDouble(len.getResult());
            // Length plus the estimator's secondary value, which gives the length field.
            String b = Double.toString(Double.parseDouble(barcode.getLength()) + Double.parseDouble(len.getSecondaryText()));
            if(barcode.getRotation().equals(rotation270)) {
                x = Double.toString(Double.parseDouble(barcode.getX()) + Double.parseDouble(barcode.getLength()));
                r = "270";
            }
            if(barcode.getRotation().equals(rotation180)) {
                x = Double.toString(Double.parseDouble(barcode.getX()) + h);
                y = Double.toString(Double.parseDouble(barcode.getY()) + Double.parseDouble(barcode.getLength()));
                r = "180";
            }
            if(barcode.getRotation().equals(rotation90)) {
                y = Double.toString(Double.parseDouble(barcode.getY()) + h);
                r = "90";
            }

            // wide to narrow ratio
            String e = Double.toString(Double.parseDouble(barcode.getWideWidth()) / Double.parseDouble(barcode.getNarrowWidth()));
            String s = "B";

            s += formatNumber(x) + "," + formatNumber(y);
            s += "," + r + ",2OF5INTERLEAVED," + formatNumber(b);
            s += "," + formatNumber(w) + "," + formatNumber(e);

            // if external data, get new barcode value
            if(barcode.getDataSource().equals(externalDataType)) {
                CounterRecord vsn = new CounterRecord(barcode.getDataKey(), labelName, context);
                s += ";" + vsn.buildSerial();
            } else {
                // Stored data gets the "MOD0" CheckDigitCalculator result appended. For example,
                // data "1234" followed by a result d is written as "1234" then d. External serials
                // are written without that suffix.
                CheckDigitCalculator cd = new CheckDigitCalculator(barcode.getData(), "MOD0", context);
                String digit = cd.getResult();
                s += ";" + barcode.getData() + digit;
            }
            out += s + lineEnd;
        }
        return out;
    }

    // build PDF417 barcodes
    private String pdf417Commands() {
        // Emits one "B" line per PDF417 element. Both the width and height fields come from the
        // element's single height value.
        String out = "";
        for(int i = 0; i< document.getStickerCount(); i++) {
            StickerElement pdf417 = document.getSticker(i);
            if(!pdf417.getGroup().equals(groupKey)) {
                break;
            }

            // Height divided by 30 for h and by 9 for w. A height of 18 gives h 0.6 ("0.60") and w
            // 2.0 ("2.00").
            String h = Double.toString(Double.parseDouble(pdf417.getHeight()) / 30);
            String w = Double.toString(Double.parseDouble(pdf417.getHeight()) / 9);
            String y = pdf417.getY();
            String x = pdf417.getX();
            String r = "0"; // rotation
            // The element is passed as the fourth estimator argument, and its result l is the
            // extent used for the 180 and 90 offsets.
            LabelEstimator len = new LabelEstimator(pdf417, context, null, pdf417, null, printer);
            double l = Double.parseDouble(len.getResult());
            // 270 shifts x by w, 180 shifts x by l and y by w, and 90 shifts y by l.
            if(pdf417.getRotation().equals(rotation270)) {
                x = Double.toString(Double.parseDouble(x) + Double.parseDouble(w));
                r = "270";
            }
            if(pdf417.getRotation().equals(rotation180)) {
                x = Double.toString(Double.parseDouble(x) + l);
                y = Double.toString(Double.parseDouble(y) + Double.parseDouble(w));
                r = "180";
            }
            if(pdf417.getRotation().equals(rotation90)) {
                y = Double.toString(Double.parseDouble(y) + l);
                r = "90";
            }

            String s = "B"; // this is the "create barcode" command:
            s += formatNumber(x) + "," + formatNumber(y);
            s += "," + r + ",PDF417," + formatNumber(w);
            // The field after h is always the constant 1.
            s += "," + formatNumber(h) + ",1";
            s += ";";
            String d = "";

            // if external data, get new barcode value
            if(pdf417.getDataSource().equals(externalDataType)) {
                CounterRecord vsn = new CounterRecord(pdf417.getDataKey(), labelName, context);
                d = vsn.buildSerial();
            } else {
                d = pdf417.getData();
            }
            s += d;

            out += s + lineEnd;
        }
        return out;
    }

    // build QR Code barcodes
    private String qrCodeCommands() {
        // Emits one "B" line per QR element. There is no rotation handling, so the anchor is the
        // stored x and y.
        String out = "";
        for(int i=0; i<document.getBadgeCount(); i++) {
            BadgeElement qrCode = document.getBadge(i);
            if(!qrCode.getGroup().equals(groupKey)) {
                break;
            }

            // Module size halved, so 4 becomes 2.0, written as "2.00".
            String z = Double.toString(Double.parseDouble(qrCode.getModuleSize()) / 2);
            String x = qrCode.getX();
            String y = qrCode.getY();
            String r = "0"; // rotation: not applied to QR codes

            String s = "B"; // this is the "create barcode" command:
            s += formatNumber(x) + "," + formatNumber(y);
            s += "," + r + ",QRCODE," + formatNumber(z);
            s += ";";

            // if external data, get new barcode value
            if(qrCode.getDataSource().equals(externalDataType)) {
                CounterRecord vsn = new CounterRecord(qrCode.getDataKey(), labelName, context);
                s += vsn.buildSerial();
            } else {
                s += qrCode.getData();
            }
            out += s + lineEnd;
        }
        return out;
    }

    // build 1D barcodes
    private String barcodeCommands() {
        // type and w are declared outside the loop. An element whose hint matches none of the type
        // checks reuses the previous element's type and width, or "?" and "2" if it is the first.
        // c and h_text reset for each element.
        String type = "?";
        String out = "";
        String w = "2";
        for(int i=0; i<document.getElementCount(); i++) {
            Element barcode = document.getElement(i);
            if(!barcode.getGroup().equals(groupKey)) {
                break;
            }

            String rotate = "0";
            String h_text = "";
            String c = ""; // CODE128 code set prefix
            String x = barcode.getX();
            String y = barcode.getY();

            LabelEstimator len = new LabelEstimator(barcode, context, null, null, null, printer);
            double h = Double.parseDouble(len.getResult());
            // getText is read as the barcode length here. The length field adds the estimator's
            // secondary value, and the 270 and 180 offsets use getText alone.
            String b = Double.toString(Double.parseDouble(barcode.getText()) + Double.parseDouble(len.getSecondaryText()));
            if(barcode.getRotation().equals(rotation270)) {
                x = Double.toString(Double.parseDouble(barcode.getX()) + Double.parseDouble(barcode.getText()));
                rotate = "270";
            }
            if(barcode.getRotation().equals(rotation180)) {
                x = Double.toString(Double.parseDouble(barcode.getX()) + h);
                y = Double.toString(Double.parseDouble(barcode.getY()) + Double.parseDouble(barcode.getText()));
                rotate = "180";
            }
            if(barcode.getRotation().equals(rotation90)) {
                y = Double.toString(Double.parseDouble(barcode.getY()) + h);
                rotate = "90";
            }

            // EAN-13
            if(barcode.getHint().equals(ean13Type)) {
                type = ",EAN13,";
                if(barcode.getAlignment().equals("0")) {
                    w = "0.1";
                }
                if(barcode.getAlignment().equals("1")) {
                    w = "0.2";
                }
                if(barcode.getAlignment().equals("2")) {
                    w = "0.2";
                }
                if(barcode.getAlignment().equals("3")) {
                    w = "0.4";
                }
                if(barcode.getAlignment().equals("4")) {
                    w = "0.4";
                }
                if(barcode.getAlignment().equals("5")) {
                    w = "0.4";
                }
                if(barcode.getAlignment().equals("6")) {
                    w = "0.5";
                }
                if(barcode.getAlignment().equals("7")) {
                    w = "0.5";
                }
                if(barcode.getAlignment().equals("8")) {
                    w = "0.6";
                }
                if(barcode.getAlignment().equals("9")) {
                    w = "0.6";
                }

                // first 12 digits, without the check digit
                String n = barcode.getLabel2().substring(0, 12);
               h_text = n;
            }

            // EAN-8
            if(barcode.getHint().equals(ean8Type)) {
                type = ",EAN8,";
                if(barcode.getAlignment().equals("0")) {
                    w = "0.1";
                }
                if(barcode.getAlignment().equals("1")) {
                    w = "0.2";
                }
                if(barcode.getAlignment().equals("2")) {
                    w = "0.2";
                }
                if(barcode.getAlignment().equals("3")) {
                    w = "0.4";
                }
                if(barcode.getAlignment().equals("4")) {
                    w = "0.4";
                }
                if(barcode.getAlignment().equals("5")) {
                    w = "0.4";
                }
                if(barcode.getAlignment().equals("6")) {
                    w = "0.5";
                }
                if(barcode.getAlignment().equals("7")) {
                    w = "0.5";
                }
                if(barcode.getAlignment().equals("8")) {
                    w = "0.6";
                }
                if(barcode.getAlignment().equals("9")) {
                    w = "0.6";
                }

                // first 7 digits, without the check digit
                String n = barcode.getLabel2().substring(0, 7);
                h_text = n;
            }

            // CODE39
            if(barcode.getHint().equals(code39Type) || barcode.getHint().equals(code39ModType)) {
                type = ",CODE39,";

                // bar width
                w = Double.toString(Double.parseDouble(barcode.getFontName()) / 8);

                // wide to narrow ratio
                String e = Double.toString(Double.parseDouble(barcode.getColor()) / Double.parseDouble(barcode.getFontName()));
                // w carries two fields: the formatted bar width and the raw ratio. A font-name
                // value of 2 and a color value of 5 give "0.25,2.5".
                w = formatNumber(w) + "," + e;
                h_text = barcode.getLabel2();

                // Mod 43 check digit (if enabled)
                if(barcode.getTag2().equals(groupKey)) {
                    CheckDigitCalculator cd = new CheckDigitCalculator(barcode.getLabel2(), "MOD43", context);
                    String digit = cd.getResult();
                    h_text += digit;
                }
            }

            // CODE128 (code set A)
            if(barcode.getHint().equals(code128Type)) {
                type = ",CODE128,";
                if(barcode.getAlignment().equals("0")) {
                    w = "0.1";
                }
                if(barcode.getAlignment().equals("1")) {
                    w = "0.1";
                }
                if(barcode.getAlignment().equals("2")) {
                    w = "0.2";
                }
                if(barcode.getAlignment().equals("3")) {
                    w = "0.4";
                }
                if(barcode.getAlignment().equals("4")) {
                    w = "0.5";
                }
                if(barcode.getAlignment().equals("5")) {
                    w = "0.6";
                }
                if(barcode.getAlignment().equals("6")) {
                    w = "0.7";
                }
                if(barcode.getAlignment().equals("7")) {
                    w = "0.9";
                }
                if(barcode.getAlignment().equals("8")) {
                    w = "1";
                }
                if(barcode.getAlignment().equals("9")) {
                    w = "1.1";
                }

                c = "[U:CODEA]"; // force use of code A barcode sequence
                h_text = barcode.getLabel2();
            }

            // CODE128-B
            if(barcode.getHint().equals(code128BType)) {
                type = ",CODE128,";
                if(barcode.getAlignment().equals("0")) {
                    w = "0.1";
                }
                if(barcode.getAlignment().equals("1")) {
                    w = "0.1";
                }
                if(barcode.getAlignment().equals("2")) {
                    w = "0.2";
                }
                if(barcode.getAlignment().equals("3")) {
                    w = "0.4";
                }
                if(barcode.getAlignment().equals("4")) {
                    w = "0.5";
                }
                if(barcode.getAlignment().equals("5")) {
                    w = "0.6";
                }
                if(barcode.getAlignment().equals("6")) {
                    w = "0.7";
                }
                if(barcode.getAlignment().equals("7")) {
                    w = "0.9";
                }
                if(barcode.getAlignment().equals("8")) {
                    w = "1";
                }
                if(barcode.getAlignment().equals("9")) {
                    w = "1.1";
                }

                c = "[U:CODEB]"; // force use of code B barcode sequence
                h_text = barcode.getLabel2();
            }

            // CODE128-C
            if(barcode.getHint().equals(code128CType)) {
                type = ",CODE128,";
                if(barcode.getAlignment().equals("0")) {
                    w = "0.1";
                }
                if(barcode.getAlignment().equals("1")) {
                    w = "0.1";
                }
                if(barcode.getAlignment().equals("2")) {
                    w = "0.2";
                }
                if(barcode.getAlignment().equals("3")) {
                    w = "0.3";
                }
                if(barcode.getAlignment().equals("4")) {
                    w = "0.4";
                }
                if(barcode.getAlignment().equals("5")) {
                    w = "0.5";
                }
                if(barcode.getAlignment().equals("6")) {
                    w = "0.6";
                }
                if(barcode.getAlignment().equals("7")) {
                    w = "0.7";
                }
                if(barcode.getAlignment().equals("8")) {
                    w = "0.8";
                }
                if(barcode.getAlignment().equals("9")) {
                    w = "0.9";
                }

                c = "[U:CODEC]"; // force use of code C barcode sequence
                h_text = barcode.getLabel2();
            }

            // external data
            if(barcode.getDataSource().equals(externalDataType)) {
                CounterRecord vsn = new CounterRecord(barcode.getDataKey(), labelName, context);
                h_text = vsn.buildSerial();
            }

            // create output string
            String s = "B"; // this is the "create barcode" command
            s += formatNumber(x)  + "," + formatNumber(y);
            s += "," + rotate + type + formatNumber(b);
            s += "," + w;
            // The final line is B x,y,rotation,TYPE,length,width;prefix+text.
            s += ";" + c + h_text;
            out += s + lineEnd;
        }
        return out;
    }

    // re-encode the bitmap as JPEG through a file (drops the alpha channel)
    private Bitmap jpegRoundTrip(Bitmap b) {
        Bitmap bitmap = null;
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 100, outStream); // encode bitmap as jpg
            String path = context.getFilesDir() + context.getString(StringIds.temp_image_file);
            outStream.writeTo(new FileOutputStream(path)); // first write data to file
            bitmap = BitmapFactory.decodeFile(path); // reload data as jpg file
        } catch(Exception e) {
            logger.logError(context.getString(StringIds.error_log_source), context.getString(StringIds.error_image_conversion), e.getMessage());
        }
        return bitmap;
    }

    // draw circles and ellipses
    private String boxCommands() {
        // Emits one "G ... C:" line per ellipse. It stops at the first element whose
        // getTitleOrSubtitle differs from groupKey.
        String out = "";
        for(int i=0; i<document.getDrawingCount(); i++) {
            DrawElement box = document.getDrawing(i);
            if(!box.getTitleOrSubtitle().equals(groupKey)) {
                break;
            }

            // The radii are half of Y2 and half of the height.
            String rx = Double.toString(Double.parseDouble(box.getY2()) / 2);
            String ry = Double.toString(Double.parseDouble(box.getHeight()) / 2);
            String x;
            String size;
            // getWidth decides which half goes to x and is also written as the rotation field. For
            // example, Y2 20, height 10 and x 5 when horizontal give x 15.00 and y 5 plus the
            // ellipse's y.
            if(box.getWidth().equals(horizontalAlign)) {
                x = Double.toString(Double.parseDouble(box.getY2()) / 2 + Double.parseDouble(box.getX()));
                size = box.getHeight();
            } else {
                x = Double.toString(Double.parseDouble(box.getHeight()) / 2 + Double.parseDouble(box.getX()));
                size = box.getY2();
            }
            String y = Double.toString(Double.parseDouble(size) / 2 + Double.parseDouble(box.getY()));
            String s = "G"; // this is the "draw graphic" command
            s += formatNumber(x) + "," + formatNumber(y);
            // getWidth is written as the third field after x and y. It also decides the centre
            // placement above.
            s += "," + box.getWidth() + ";";
            // After "C:" come the two radii and the formatted thickness.
            s += "C:" + formatNumber(rx) + "," + formatNumber(ry);
            s += "," + formatNumber(box.getThickness());
            out += s + lineEnd;
        }
        return out;
    }

    // set printer status messages and label name
    private String statusCommands() {
        // Builds an optional status line, then always the label-name line.
        String s = "";
        String type = printer.getCopies();
        // printer.getCopies is used as the device name for the lookup. The device_none string
        // skips the lookup entirely.
        if(!type.equals(resources.getString(StringIds.device_none))) {
            CutterDatabase db = new CutterDatabase(context);
            DeviceDetails record = db.findByName(type);
            // A status line is written only when a record is found, its name equals
            // status_messages_enabled, and its address is not value_none.
            if(record != null && record.getName().equals(resources.getString(StringIds.status_messages_enabled)) &&
                    !record.getAddress().equals(resources.getString(StringIds.value_none))) {
                // set printer status (messages)
                if(record.getSerialNumber().equals(resources.getString(StringIds.status_format_1)) ||
                        record.getSerialNumber().equals(resources.getString(StringIds.status_format_1_alt))) {
                    // #1 format
                    if(record.getManufacturer().equals(resources.getString(StringIds.value_off))) {
                        s = "C 1," + formatNumber(record.getModel()) + lineEnd;
                    } else {
                        s = "C 1," + formatNumber(record.getModel()) + "," + formatNumber(record.getLabel()) + lineEnd;
                    }
                }
                // The three format checks run in order, and a later match overwrites s. Format 2
                // writes getFirmware as the first field, not a fixed 1 or e.
                if(record.getSerialNumber().equals(resources.getString(StringIds.status_format_2)) ||
                        record.getSerialNumber().equals(resources.getString(StringIds.status_format_2))) {
                    // #2 format
                    if(record.getManufacturer().equals(resources.getString(StringIds.value_off))) {
                        s = "C " + record.getFirmware() + "," + formatNumber(record.getModel()) + lineEnd;
                    } else {
                        s = "C" + record.getFirmware() + "," + formatNumber(record.getModel()) + "," + formatNumber(record.getLabel()) + lineEnd;
                    }
                }
                // Format e uses the literal e in place of the number.
                if(record.getSerialNumber().equals(resources.getString(StringIds.status_format_e))) {
                    // #e format
                    if(record.getManufacturer().equals(resources.getString(StringIds.value_off))) {
                        s = "C e," + formatNumber(record.getModel()) + lineEnd;
                    } else {
                        s = "C e," + formatNumber(record.getModel()) + "," + formatNumber(record.getLabel()) + lineEnd;
                    }
                }
            }
        }
        String out = s;

        // set label name
        out += "A " + labelName + lineEnd;
        return out;
    }

    // draw vertical and horizontal lines
    private String graphicLineCommands() {
        // Emits one "G ... L:" line per line item. getLabel is x, getKind is y, getExtra is the
        // length, getNote is the thickness, and getSize selects the direction.
        String out = "";
        for(int i=0; i<document.getFrameCount(); i++) {
            SavedItem frame = document.getFrame(i);
            if(!frame.getTag().equals(groupKey)) {
                break;
            }

            String y = frame.getKind();
            String r = "0"; // rotation
            if(frame.getSize().equals(horizontalLine)) {
                // horizontal line
            } else {
                // vertical line
                y = Double.toString(Double.parseDouble(frame.getExtra()) + Double.parseDouble(frame.getKind()));
                r = "90";
            }
            String s = "G"; // this is the "draw line" command
            s += formatNumber(frame.getLabel()) + "," + formatNumber(y);
            s += "," + r + ";";
            s += "L:" + formatNumber(frame.getExtra()) + ",";
            s += formatNumber(frame.getNote());
            out += s + lineEnd;
        }
        return out;
    }

    // build pictures (if any)
    private String imageCommands() {
        // Uploads each picture as a PNG and queues its placement in imageRefs.
        String out = "";
        for(int i=0; i<document.getNoteCount(); i++) {
            Bitmap bitmap;
            ThumbnailItem item = document.getNote(i);
            // A summary equal to value_none means no file path, and the bundled default drawable
            // is used.
            if (item.getSummary().equals(context.getResources().getString(StringIds.value_none))){
                // no path, use default image
                bitmap = BitmapFactory.decodeResource(context.getResources(), Drawables.default_image);
            }else {
                // get external image
                bitmap = BitmapFactory.decodeFile(item.getSummary());
            }
            // decodeFile returns null for a missing or unreadable file, and that picture is
            // skipped. Bitmaps with alpha are re-encoded through JPEG.
            if(bitmap == null) {
                continue;
            }
            if(bitmap.hasAlpha()) {
                bitmap = jpegRoundTrip(bitmap);
            }

            // resize as needed
            BitmapScaler scale = new BitmapScaler();
            // The target size in pixels is millimetres times dotsPerMm, truncated by the int cast.
            // A 20 mm width at 8 dots per mm gives 160 pixels.
            bitmap = scale.scale(bitmap, (int) (Double.parseDouble(item.getNote()) * dotsPerMm), (int) (Double.parseDouble(item.getExtra()) * dotsPerMm));
            // The rotation is applied through adjust unless getSize equals image_rotation_none.
            // Otherwise getSize must parse as a float.
            if(!item.getSize().equals(context.getString(StringIds.image_rotation_none))) {
                bitmap = scale.adjust(bitmap, Float.parseFloat(item.getSize()));
            }

            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            try {
                // Compress bitmap to a PNG image.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            }
            catch (Exception e) {
                // A compression failure is only logged, and the loop goes on with whatever bytes
                // the stream holds.
                logger.logError(context.getString(StringIds.error_log_source), context.getString(StringIds.error_image_compress), e.getMessage());
            }
            // This default-charset string is the fallback. It is replaced when the resource-named
            // encoding is supported.
            String imageData = outStream.toString();
            try {
                // keep the raw bytes as characters
                imageData = outStream.toString(context.getString(StringIds.image_encoding));
            } catch(UnsupportedEncodingException e) {
                logger.logError(context.getString(StringIds.error_log_source), context.getString(StringIds.error_image_encoding), e.getMessage());
            }
            // Each upload is "d PNG;Image" plus the index, then CR, ESC ':', the raw bytes, ESC
            // "end-of-data" and the line end.
            String png = "d PNG;Image" + imageIndex;
            png += "\r\u001b:" + imageData;
            png += "\u001bend-of-data" + lineEnd;
            out += png;

            // store image name and its position (in imageRefs variable)
            imageRefs += "I:Image" + imageIndex + ";" + formatNumber(item.getLabel()) + ",";
            imageRefs += formatNumber(item.getKind()) + ",0";
            imageRefs += ";Image" + imageIndex + lineEnd;
            // Incremented only after both the upload and its placement line use the current index,
            // so the two names always match.
            imageIndex++;
        }
        return out;
    }

    // build bitmap text block(s) (if any)
    private String bitmapTextBlock() {
        // Renders only layers whose font profile reports an Android font. fontTextBlock handles
        // the remaining layers, so each layer goes to exactly one of the two.
        String out = "";
        for(int i = 0; i< document.getLayerCount(); i++) {
            FontProfile profile = new FontProfile(context, document.getLayer(i).getFontName());
            if(profile.getAndroidFont()) {
                // Each layer is split by TextPaginator into item pieces, which are passed on as a
                // list.
                TextPaginator paginator = new TextPaginator(context, document.getLayer(i));
                out += bitmapTextCommands(paginator.getPieces());
            }
        }
        return out;
    }

    // build font text block(s) (if any)
    private String fontTextBlock() {
        String out = "";
        for(int i = 0; i< document.getLayerCount(); i++) {
            FontProfile profile = new FontProfile(context, document.getLayer(i).getFontName());
            if(!(profile.getAndroidFont())) {
                TextPaginator paginator = new TextPaginator(context, document.getLayer(i));
                out += fontTextCommands(paginator.getPieces());
            }
        }
        return out;
    }

    // build header (units, print settings and label format)
    private String headerCommands() {
        // Writes the unit line "m m", the "J" line, the "H" line, the "S" label-format line and,
        // unless the size is rotation180, "O R".
        String out = "";
        int TEXT_RELATIVE_POSITION = 0;

        String s = "m m" + lineEnd;
        s += "J" + lineEnd;

        String modes = "D";
        // The mode is T when the printer language equals the thermal-transfer string, and D
        // otherwise.
        if(printer.getLanguage().equals(resources.getString(StringIds.print_mode_thermal_transfer))) {
            modes = "T";
        }
        s += "H " + printer.getDensity() + "," + printer.getWidth() + "," + modes + lineEnd;

        // The zero-offset label kind adds 0 to the fourth S field. Every other kind adds 2.
        if(document.getSettings().getKind().equals(resources.getString(StringIds.label_type_zero_offset))) {
            TEXT_RELATIVE_POSITION = 0;
        } else {
            TEXT_RELATIVE_POSITION = 2;
        }

        // Every check tests the same kind, so later checks take precedence. l1_third gives l1, l0
        // gives l0, l1_second gives l1, l2 gives l2 and l1 gives l1. Any other kind keeps "e".
        String text1 = "e";
        String text2 = "e";
        String text3 = "e";
        String text4 = "e";
        String text5 = "e";
        if(document.getSettings().getKind().equals(resources.getString(StringIds.label_type_font_l1))) {
            text1 = "l1";
        }
        if(document.getSettings().getKind().equals(resources.getString(StringIds.label_type_font_l2))) {
            text2 = "l2";
        } else {
            text2 = text1;
        }
        if(document.getSettings().getKind().equals(resources.getString(StringIds.label_type_font_l1_second))) {
            text3 = "l1";
        } else {
            text3 = text2;
        }
        if(document.getSettings().getKind().equals(resources.getString(StringIds.label_type_font_l0))) {
            text4 = "l0";
        } else {
            text4 = text3;
        }
        if(document.getSettings().getKind().equals(resources.getString(StringIds.label_type_font_l1_third))) {
            text5 = "l1";
        } else {
            text5 = text4;
        }
        s += "S" + text5 + ";";
        // Each numeric field is truncated by the int cast, so a height of "50.8" is written as 50.
        s += (int) (Double.parseDouble(printer.getHeight())) + ",";
        s += (int) (Double.parseDouble(printer.getSpeed())) + ",";
        s += (int) (Double.parseDouble(document.getSettings().getSharedLabel())) + ",";
        // The shared label value is written twice, the second time plus TEXT_RELATIVE_POSITION.
        // For example, 3 becomes "3,5," for a non-zero-offset kind.
        s += (int) (Double.parseDouble(document.getSettings().getSharedLabel()) + TEXT_RELATIVE_POSITION) + ",";
        String cutterMode = Integer.toString((int) Double.parseDouble(document.getSettings().getSharedPath()));
        s += cutterMode;
        // A title other than "1" repeats cutterMode and appends the title as an extra field.
        if(!document.getSettings().getTitle().equals("1")) {
            s += "," + cutterMode + "," + document.getSettings().getTitle();
        }
        // The settings name follows a semicolon and ends the S line.
        s += ";" + document.getSettings().getName() + lineEnd;

        // set label orientation
        if(document.getSettings().getSize().equals(rotation180)) {
            // no orientation command
        } else {
            s += "O R" + lineEnd;
        }
        out += s;
        return out;
    }

    // draw rectangles
    private String lineBoxCommands() {
        // Emits one "G ... R:" line per rectangle. It stops at the first element whose subtitle
        // differs from groupKey.
        String out = "";
        for(int i=0; i<document.getSectionCount(); i++) {
            LayoutItem lineBox = document.getSection(i);
            if(!lineBox.getSubtitle().equals(groupKey)) {
                break;
            }

            String y = lineBox.getKind();
            // For rotation270 the anchor moves down by getExtra. getSize is also written as the
            // rotation field.
            if(lineBox.getSize().equals(rotation270)) {
                y = Double.toString(Double.parseDouble(lineBox.getKind()) +
                        Double.parseDouble(lineBox.getExtra()));
            }
            String s = "G";
            s += formatNumber(lineBox.getLabel()) + "," + formatNumber(y); // x and y
            s += "," + lineBox.getSize() + ";";
            // After "R:" come getExtra, getRegion and getAuthor twice.
            s += "R:" + formatNumber(lineBox.getExtra()) + ",";
            s += formatNumber(lineBox.getRegion()) + ",";
            s += formatNumber(lineBox.getAuthor()) + ",";
            s += formatNumber(lineBox.getAuthor());
            out += s + lineEnd;
        }
        return out;
    }

    // build all markers, using font text feature
    private String fontTextLabels() {
        // The markers go through the printer-font path, which skips Android-font markers because
        // those are drawn by bitmapTextCommands.
        ArrayList<ItemBase> labels = document.getMarkers();
        return fontTextCommands(labels);
    }

    // text drawn with printer fonts
    private String fontTextCommands(ArrayList<ItemBase> data) {
        // Writes one "T" line per item: T x,y,rotation,font,height,flags q-scale;text.
        String out = "";
        for(int j=0; j<data.size(); j++) {
            ItemBase text = data.get(j);
            // A null item, or a note equal to value_off, ends the whole list, not just that item.
            if(text == null) {
                break;
            }
            // A null note is written back into the item as note_default, so the item itself
            // changes.
            if(text.getNote() == null) {
                text.setNote(resources.getString(StringIds.note_default));
            }
            if(text.getNote().equals(resources.getString(StringIds.value_off))) {
                break;
            }
            // An external data source sets the font name to a fixed printer font before the
            // profile lookup.
            if(text.getSize().equals(resources.getString(StringIds.data_source_external))) {
                text.setDate("Zebra Font 0");
            }
            String r = "0"; // rotation
            if(text.getKind().equals(rotation270)) {
                r = "270";
            }
            if(text.getKind().equals(rotation180)) {
                r = "180";
            }
            if(text.getKind().equals(rotation90)) {
                r = "90";
            }

            FontProfile profile = new FontProfile(context, text.getDate());
            // Android-font items are skipped here unless getExtra equals the external data string.
            if(profile.getAndroidFont() && !text.getExtra().equals(externalDataType)) {
                // skip: drawn as a bitmap
                continue;
            }
            // Style flags: bold "b,", italic "i,", bold-italic "b,i," and underline "u,". Any
            // other subtitle adds nothing.
            String i = ""; // style flags
            if(text.getSubtitle().equals(resources.getString(StringIds.style_bold))) {
                i = "b,";
            }
            if(text.getSubtitle().equals(resources.getString(StringIds.style_italic))) {
                i = "i,";
            }
            if(text.getSubtitle().equals(resources.getString(StringIds.style_bold_italic))) {
                i = "b,i,";
            }
            if(text.getSubtitle().equals(resources.getString(StringIds.style_underline))) {
                i = "u,";
            }

            // set width scaling in percent
            double qc = Double.parseDouble(text.getTag()) / Double.parseDouble(text.getCategory()) / 0.4 * 100;
            // One named font gets 90 percent of the computed scale, so the q100 case becomes q90.
            if(text.getDate().equals("Monospace 821")) {
                qc *= 0.9;
            }
            // The int cast truncates, so 99.9 becomes q99.
            String q = "q" + Integer.toString((int) qc);
            String s = "T ";
            s += formatNumber(text.getRegion()) + "," + formatNumber(text.getAuthor());
            // The default-font string keeps font 3. Any other name is looked up in
            // PrinterFontList.
            String fontCall = "3";
            if(!text.getDate().equals(resources.getString(StringIds.font_default))) {
                PrinterFontList fontList = new PrinterFontList();
                fontCall = fontList.getFontCode(text.getDate());
            }
            if(fontCall.equals("?") || fontCall.equals("0")) {
                // fall back to font 3
                fontCall = "3";
            }
            s += "," + r + "," + fontCall;
            // getCategory is written as the height field, directly followed by the style flags and
            // the q value.
            s += "," + formatNumber(text.getCategory()) + "," + i + q;
            s += ";";
            // The external check uses getSize here, while the serial is keyed by getExtra.
            if(text.getSize().equals(externalDataType)) {
                CounterRecord vsn = new CounterRecord(text.getExtra(), labelName, context);
                s += vsn.buildSerial();
            } else {
                s += text.getLabel();
            }
            out += s + lineEnd;
        }
        return out;
    }

    // text drawn as PNG images (Android fonts)
    private String bitmapTextCommands(ArrayList<ItemBase> data) {
        // Renders each Android-font item to a white PNG, uploads it as TextI plus the index, and
        // queues its placement in imageRefs.
        String out = "";
        for(int i=0; i<data.size(); i++) {
            ItemBase text = data.get(i);
            if(text == null) {
                break;
            }
            if(text.getNote() == null) {
                text.setNote(resources.getString(StringIds.note_default));
            }
            if(text.getNote().equals(resources.getString(StringIds.value_off))) {
                break;
            }
            if(text.getSize().equals(resources.getString(StringIds.data_source_external))) {
                text.setDate("Zebra Font 0");
            }
            FontProfile profile = new FontProfile(context, text.getDate());
            // Non-Android fonts are left for fontTextCommands.
            if(!profile.getAndroidFont() || text.getExtra() == externalDataType) {
                // skip this, it's built as a normal font
                continue;
            }

            Paint mPaint = new Paint();
            mPaint.setColor(Color.BLACK);

            // scale text to fit mm height given in property
            mPaint.setTextSize((int) (Double.parseDouble(text.getCategory()) * dotsPerMm * 1.35));

            // Falls back to sans serif for unknown names. Bold is applied only if the profile
            // allows bold, and italic and bold-italic only if it allows italic.
            Typeface type = Typeface.SANS_SERIF;
            if(text.getDate().equals("Android Serif")) {
                type = Typeface.SERIF;
            }
            if(text.getDate().equals("Android Sans Serif")) {
                type = Typeface.SANS_SERIF;
            }
            if(text.getDate().equals("Android Monospace")) {
                type = Typeface.MONOSPACE;
            }
            if(text.getSubtitle().equals(resources.getString(StringIds.style_bold)) && profile.getBold()) {
                type = Typeface.create(type, Typeface.BOLD);
            }
            if(text.getSubtitle().equals(resources.getString(StringIds.style_italic)) && profile.getItalic()) {
                type = Typeface.create(type, Typeface.ITALIC);
            }
            if(text.getSubtitle().equals(resources.getString(StringIds.style_bold_italic)) && profile.getItalic()) {
                type = Typeface.create(type, Typeface.BOLD_ITALIC);
            }
            mPaint.setTypeface(type);

            // obtain text measurements
            Rect bounds = new Rect();
            mPaint.getTextBounds(text.getLabel(), 0, text.getLabel().length(), bounds);

            // calculate the TextScaleX
            float tempText = ((float) text.getLabel().length() * Float.parseFloat(text.getTag())) +
                    ((float) (text.getLabel().length() - 1) * (Float.parseFloat(text.getTag()) / 3));
            double tempText2 = tempText;
            // Stretches the glyphs so the measured pixel width fills the target. 8 × 12.67 ≈ 101.3
            // over a measured 80 pixels gives about 1.27.
            float textScaleX = (float) (dotsPerMm * tempText2 / (float) bounds.width());

            // widen vertical text with more than 5 characters by 6%
            if(text.getKind().equals(resources.getString(StringIds.rotation_270)) ||
                    text.getKind().equals(resources.getString(StringIds.rotation_90))) {
                if(text.getLabel().length() > 5) {
                    textScaleX *= 1.06;
                }
            }
            mPaint.setTextScaleX(textScaleX);

            // create empty bitmap (with a margin)
            int margin = (int) (tempText / 4);
            if(margin == 0) {
                margin++;
            }
            double uh = Double.parseDouble(text.getCategory()) / 3; // extra height below the text
            // The width is (target + margin) × dotsPerMm and the height is 4/3 of the text height
            // × dotsPerMm. 15.67 × 8 gives 125 pixels, and a 4 mm height gives 42.
            int width = (int) (Double.parseDouble(Float.toString(tempText + (float) margin)) * dotsPerMm);
            int height = (int) ((Double.parseDouble(text.getCategory()) + uh) * dotsPerMm);
            // RGB_565 has no alpha channel, so the white fill below is what the printer sees
            // around the text.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            // position of the bitmap on the label
            String x_align = "0";
            String y_align = "0";
            // Each rotation gets its own anchor. Horizontal text is raised by its height, 180
            // shifts left by width plus margin and up by uh, and 90 shifts left by height plus uh
            // and up by the width.
            if(text.getKind().equals(horizontalAlign)) {
                x_align = text.getRegion();
                y_align = Double.toString(Double.parseDouble(text.getAuthor()) - Double.parseDouble(text.getCategory()));
            }
            if(text.getKind().equals(rotation270)) {
                x_align = text.getRegion();
                y_align = text.getAuthor();
            }
            if(text.getKind().equals(rotation180)) {
                x_align = Double.toString(Double.parseDouble(text.getRegion()) - tempText2 - margin);
                y_align = Double.toString(Double.parseDouble(text.getAuthor()) - uh);
            }
            if(text.getKind().equals(rotation90)) {
                x_align = Double.toString(Double.parseDouble(text.getRegion()) - Double.parseDouble(text.getCategory()) - uh);
                y_align = Double.toString(Double.parseDouble(text.getAuthor()) - tempText2);
            }

            // define canvas
            Canvas canvas = new Canvas();
            canvas.setBitmap(bitmap);

            // paint white background across bitmap
            final Paint bitmapPaint = new Paint();
            bitmapPaint.setColor(Color.rgb(255, 255, 255)); // white background
            bitmapPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0F, 0F, (float) bitmap.getWidth(), (float) bitmap.getHeight(), bitmapPaint);

            // The text starts one pixel from the left, with its baseline at the text height in
            // pixels. The extra uh band below stays white.
            canvas.drawText(text.getLabel(), 1, (int) (Double.parseDouble(text.getCategory()) * dotsPerMm), mPaint);
            String x = x_align;
            // 270 and 90 get a further uh correction, applied to x and, for 90, also to y.
            if(text.getKind().equals(rotation270)) {
                x = Double.toString(Double.parseDouble(text.getRegion()) - uh);
            }
            if(text.getKind().equals(rotation90)) {
                x = Double.toString(Double.parseDouble(x_align) + uh);
                y_align = Double.toString(Double.parseDouble(y_align) - uh);
            }

            // scale and rotate the bitmap
            BitmapScaler scaler = new BitmapScaler();
            // Scaling to the bitmap's own size is followed by adjust with the rotation string
            // parsed as a float, so the rotation string must be numeric.
            Bitmap b = scaler.scale(bitmap, width, height);
            bitmap = scaler.adjust(b, Float.parseFloat(text.getKind()));
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // Compress bitmap to a PNG image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            String imageData = outStream.toString();
            try {
                // keep the raw bytes as characters
                imageData = outStream.toString("ISO-8859-1");
            } catch(UnsupportedEncodingException e) {
                logger.logError(context.getString(StringIds.error_log_source), context.getString(StringIds.error_text_image_encoding), e.getMessage());
            }
            // The upload is named TextI plus the index, in the same framing as pictures.
            String png = "d PNG;TextI" + imageIndex;
            png += "\r\u001b:" + imageData;
            png += "\u001bend-of-data" + lineEnd;
            out += png;

            // store image name and its position (in imageRefs variable)
            imageRefs += "I:Image" + imageIndex + ";" + formatNumber(x) + ',' + formatNumber(y_align) + ",0";
            imageRefs += ";TextI" + imageIndex + lineEnd;
            imageIndex++;
        }
        return out;
    }

    private void initSettings() {
        lineEnd = "\r\n";
        String startCmds = "^CI28" + lineEnd;

        horizontalAlign = context.getResources().getString(StringIds.rotation_0);
        rotation270 = context.getResources().getString(StringIds.rotation_270);
        rotation180 = context.getResources().getString(StringIds.rotation_180);
        rotation90 = context.getResources().getString(StringIds.rotation_90);
        horizontalLine = context.getResources().getString(StringIds.line_horizontal);
        ean13Type = context.getResources().getString(StringIds.barcode_ean13);
        ean8Type = context.getResources().getString(StringIds.barcode_ean8);
        code39Type = context.getResources().getString(StringIds.barcode_code39);
        code39ModType = context.getResources().getString(StringIds.barcode_code39_mod43);
        code128Type = context.getResources().getString(StringIds.barcode_code128);
        code128BType = context.getResources().getString(StringIds.barcode_code128b);
        code128CType = context.getResources().getString(StringIds.barcode_code128c);
        externalDataType = context.getResources().getString(StringIds.data_source_external);
        // groupKey holds the value_yes string, which element group fields must equal to be
        // emitted.
        groupKey = context.getResources().getString(StringIds.value_yes);

        // dots per mm
        PrinterSettings2 info = new PrinterSettings2(context, printer.getModel(), printer.getAddress());
        // A model name that is not numeric makes parseDouble throw NumberFormatException, and the
        // constructor fails.
        dotsPerMm = Double.parseDouble(info.getModelName());
    }

    // format number with two decimals and a period separator
    private String formatNumber(String str) {
        // The other symbols follow the default locale, and only the decimal separator is forced to
        // a period.
        DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance();
        otherSymbols.setDecimalSeparator('.'); // ensure period
        // The pattern has no grouping, so 1234.5 becomes "1234.50" and "3" becomes "3.00".
        DecimalFormat df = new DecimalFormat("0.00", otherSymbols); // rounds value to 2 decimal places
        // A null input throws NullPointerException, and a non-numeric input throws
        // NumberFormatException.
        double rn = Double.parseDouble(str);
        return df.format(rn);
    }

    // build output
    private void buildOutput() {
        // Order matters. All PNG uploads come before the header, drawing commands follow it, and
        // imageRefs places the uploaded images after the text.
        body = "";

        // build images (if any)
        if(document.getNoteCount() > 0) {
            body += imageCommands();
        }

        // build bitmap labels (if any)
        if(document.getMarkerCount() > 0) {
            // Markers and layers are each visited twice, first here as bitmaps and later as
            // printer-font text. Each pass skips the other kind.
            body += bitmapTextCommands(document.getMarkers());
        }

        // build bitmap text block(s) (if any)
        if(document.getLayerCount() > 0) {
            body += bitmapTextBlock();
        }

        // build header
        body += headerCommands();

        // build barcodes (if any)
        if(document.getElementCount() > 0) {
            body += barcodeCommands();
        }
        if(document.getShapeCount() > 0) {
            body += interleaved2of5Commands();
        }
        if(document.getLineCount() > 0) {
            body += ean128Commands();
        }
        if(document.getStickerCount() > 0) {
            body += pdf417Commands();
        }
        if(document.getBadgeCount() > 0) {
            body += qrCodeCommands();
        }
        if(document.getImageCount() > 0) {
            body += dataMatrixCommands();
        }
        if(document.getTextCount() > 0) {
            body += codabarCommands();
        }

        // build rectangles (if any)
        if(document.getSectionCount() > 0) {
            body += lineBoxCommands();
        }

        // build graphics lines (if any)
        if(document.getFrameCount() > 0) {
            body += graphicLineCommands();
        }

        // build circles (if any)
        if(document.getDrawingCount() > 0) {
            body += boxCommands();
        }

        // build font labels (if any)
        if(document.getMarkerCount() > 0) {
            body += fontTextLabels();
        }

        // build text labels
        if(document.getLayerCount() > 0) {
            body += fontTextBlock();
        }

        // place the stored images
        body += imageRefs;

        // printer status messages and label name
        body += statusCommands();
    }

    // retrieve printer output
    public String getOutput() {
        // Every call also prints the whole command string to standard output.
        System.out.println(body);
        return body;
    }
}
