/*
 * Builds one of a fixed set of demonstration label projects, chosen by the sample name given to
 * the constructor. build() first calls createConfig(), which picks width, margin, orientation and
 * printer strings for that name and wraps them in a ConfigItem. It then creates the Project around
 * that configuration and calls addSampleElements(), which adds texts, barcodes, lines, shapes and
 * pictures through the Project's add methods. Both steps share the context, sampleName and label
 * fields, so addSampleElements() works only after label has been set. A name that matches no
 * sample gets a Project with no elements added.
 */
package app.label;

import android.content.Context;

import res.StringIds;
import app.model.BadgeElement;
import app.model.DrawElement;
import app.model.Ean128Element;
import app.model.Element;
import app.model.ItemBase;
import app.model.ItemTable;
import app.model.LayoutItem;
import app.model.ConfigItem;
import app.model.Project;
import app.model.SavedItem;
import app.model.ThumbnailItem;

/**
 * Each instance is tied to one sample name. Every build() call reads the resources again and makes
 * a fresh Project, so one builder can be used several times for the same sample.
 */
public class SampleLabelBuilder {

    /**
     * Source of every string in the builder. Lookups go through getResources().getString() or the
     * shorter getString(), which return the same text for the same id, so the two styles are mixed
     * freely.
     */
    private Context context;
    /**
     * Compared with equals() against the sample names, so it must be non-null: a null name throws
     * NullPointerException in createConfig() as soon as build() runs. Matching is exact and
     * case-sensitive.
     */
    private String sampleName;

    /**
     * Set only by build() and null until then. addSampleElements() calls add methods on it without
     * a check, so running that method before build() has assigned label would throw
     * NullPointerException.
     */
    private Project label;
    /**
     * Assigned by createConfig() and also returned from it. build() passes the returned value to
     * the Project, so the field and the project's configuration start out as the same object.
     */
    private ConfigItem config;

    /**
     * Only stores its arguments. No resource is read and no name is checked here, so an unknown or
     * null sample name shows up only when build() runs.
     */
    public SampleLabelBuilder(Context context, String sampleName) {
        this.context = context;
        this.sampleName = sampleName;
    }

    /**
     * Fills label with the elements of the chosen sample. It first resolves every resource string
     * that any sample needs, then runs separate if blocks, one per sample name. They are not
     * chained with else, so each test runs in turn; a name that matches none adds nothing.
     */
    private void addSampleElements() {

        // These lookups run on every call, whatever the sample. Each referenced resource id must
        // therefore exist even if the chosen sample never uses its string; a missing id makes
        // getString() throw Resources.NotFoundException before any element is added.
        String defaultFlag = context.getResources().getString(StringIds.defaultFlag);
        String textTypeFixed = context.getResources().getString(StringIds.textTypeFixed);
        String textTypeDatabase = context.getResources().getString(StringIds.textTypeDatabase);
        String textTypeDate = context.getResources().getString(StringIds.textTypeDate);
        String textTypeExpiryDate = context.getResources().getString(StringIds.textTypeExpiryDate);
        String textTypeInput = context.getResources().getString(StringIds.textTypeInput);
        String dateFormat = context.getResources().getString(StringIds.dateFormat);
        String textTypeScanned = context.getResources().getString(StringIds.textTypeScanned);
        String textTypeLinked = context.getResources().getString(StringIds.textTypeLinked);
        String qrCharset = context.getResources().getString(StringIds.qrCharset);
        String qrCorrectionLevel = context.getResources().getString(StringIds.qrCorrectionLevel);
        String qrEncodeMode = context.getResources().getString(StringIds.qrEncodeMode);
        String qrVersion = context.getResources().getString(StringIds.qrVersion);
        String fontStyleNormal = context.getResources().getString(StringIds.fontStyleNormal);
        String fontStyleItalic = context.getResources().getString(StringIds.fontStyleItalic);
        String fontStyleBold = context.getResources().getString(StringIds.fontStyleBold);
        String lineVertical = context.getResources().getString(StringIds.lineVertical);
        String lineHorizontal = context.getResources().getString(StringIds.lineHorizontal);
        String dbTableProducts = context.getResources().getString(StringIds.dbTableProducts);
        String dbTableCustomers = context.getResources().getString(StringIds.dbTableCustomers);
        String dbFieldCommercialName = context.getResources().getString(StringIds.dbFieldCommercialName);
        String dbFieldScientificName = context.getResources().getString(StringIds.dbFieldScientificName);
        String dbFieldAlphaCode = context.getResources().getString(StringIds.dbFieldAlphaCode);
        String dbFieldBarcode = context.getResources().getString(StringIds.dbFieldBarcode);
        String dbFieldCustomerName = context.getResources().getString(StringIds.dbFieldCustomerName);
        String qrCodeType = context.getResources().getString(StringIds.qrCodeType);
        String defaultColor = context.getString(StringIds.defaultColor);

        // The test sample is matched against a resource string, while the other samples compare
        // with fixed literals. The test label holds just one bold fixed text and one locked layout
        // rectangle.
        if (sampleName.equals(context.getString(StringIds.sampleBleTest))) {
            // ItemBase arguments, as used throughout: three copies of the element id, a text type
            // resource, a type-specific setting, the text shown, then placement and font values,
            // two flags, the "SAVED" state and the colour. The setting follows the type: "-" for
            // fixed and scanned text, dateFormat for dates, a "[DBS]" string for database text, a
            // "[DTO]" string for the expiry date, and a prompt word such as "Lot" for input text.
            ItemBase bleItem = new ItemBase("text1", "text1", "text1", textTypeFixed, "-", "Test", "0", "9.5", "21", context.getString(StringIds.fontDefault), fontStyleBold, "12", "4", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(bleItem);

            // Every sample except SampleFodder adds one LayoutItem named rect01 through
            // addSection(). Each has the "LOCKED" state, the same "0.3" value the line items use,
            // and "0" as its second-to-last argument.
            LayoutItem mask = new LayoutItem("rect01", "rect01", "rect01", "4", "5.5", "0", "19", "31.5", "0.3", "LOCKED", defaultFlag, "0", defaultColor);
            label.addSection(mask);

        }

        // The largest sample. Apart from the header texts text1 to text7, which pass "0", every
        // text here passes "90" in that argument position. It is the only sample that adds a GS1
        // 128 element through addLine(), together with a barcode table.
        if (sampleName.equals("SampleFish")) {

            String code128_01 = "01";
            String code128_10 = "170531";
            // Plain concatenation builds the human-readable GS1 form, with application identifiers
            // in parentheses: "(" + "01" + ")" + "67890128636107" + "(10)" + "170531" gives
            // "(01)67890128636107(10)170531".
            String code128 = "(" + code128_01 + ")" + "67890128636107" + "(10)" + code128_10;
            // The four arrays are parallel and six entries long; index i in each one describes one
            // slot of the barcode table. Only slots 0 and 1 are filled: slot 0 as fixed text and
            // slot 1 as a date using dateFormat. Slots 2 to 5 hold the four-letter string "null"
            // and runs of zeros, which are ordinary strings, not Java null references.
            String[] baHTValues = {"01", "10", "null", "null", "null", "null"};
            String[] baHTIdentifiers = {textTypeFixed, textTypeDate, "null", "null", "null", "null"};
            String[] baHTSign = {"-", dateFormat, "null", "null", "null", "null"};
            String[] baHTInitTags = {"56789012863610", "170531", "000000000000000000", "000000000000000000", "000000000000000000", "000000000000000000"};
            // ItemTable receives the context along with the four arrays. The resulting table
            // becomes the last constructor argument of the Ean128Element, so the barcode element
            // carries its slot definitions with it.
            ItemTable baHT = new ItemTable(context, baHTValues, baHTIdentifiers, baHTSign, baHTInitTags);
            // The value is the composed code128 string and the symbology is the literal "GS1 128".
            // Like this sample's texts, it passes "90" right after the symbology. It enters the
            // Project through addLine(), not addElement().
            Ean128Element codeItem = new Ean128Element("bar123", "bar123", "bar123", "null", "null", code128, "GS1 128", "90", "11.61", "22.71", "null", "null", "9.44", "2", defaultFlag, "null", defaultFlag, "SAVED", baHT);
            label.addLine(codeItem);
            // The link string starts with the "[LNK]" tag and continues as entries, each closed by
            // "!" and made of four "|"-separated fields. After the four += steps it holds five
            // entries, the first being Text170531091504|None|0|0 and the last
            // VariableWeight|None|0|0.
            String qrInit = "[LNK]!Text170531091504|None|0|0!";
            qrInit+="Variable3Alfa|None|0|0!";
            qrInit+="VariableProdDate|None|0|0!";
            qrInit+="VariableLot|None|0|0!";
            qrInit+="VariableWeight|None|0|0!";
            // The QR element is built but not placed on this sample
            new BadgeElement("barQR", "barQR", "barQR", textTypeLinked, qrInit, "MackerelMAC170531123452", qrCodeType, "0", "5.30", "115.27", "-", "-", "15", "1", defaultFlag, defaultFlag, defaultFlag, "SAVED", qrCharset, qrCorrectionLevel, qrEncodeMode, "1", qrVersion);

            // Header block: seven fixed texts passing "0" instead of "90". text1 uses the
            // "Default" font name with the "4"/"2" value pair; the address and notice lines use
            // "Android Serif" with "2"/"1".
            ItemBase copItem = new ItemBase("text1", "text1", "text1", textTypeFixed, "-", "Company Name", "0", "3.55", "7.41", "Default", fontStyleNormal, "4", "2", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(copItem);
            ItemBase copaItem = new ItemBase("text2", "text2", "text2", textTypeFixed, "-", "CompanyAddress1", "0", "3.73", "11.45", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(copaItem);
            ItemBase copb1Item = new ItemBase("text3", "text3", "text3", textTypeFixed, "-", "CompanyAddress2", "0", "3.43", "14.52", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(copb1Item);
            ItemBase copb2Item = new ItemBase("text4", "text4", "text4", textTypeFixed, "-", "Phone: 123456789", "0", "3.60", "18.56", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(copb2Item);
            String noticeS8 = "ES";
            ItemBase noticeS8Item = new ItemBase("text5", "text5", "text5", textTypeFixed, "-", noticeS8, "0", "49", "7.16", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(noticeS8Item);
            String noticeF8 = "CE";
            ItemBase noticeF8Item = new ItemBase("text6", "text6", "text6", textTypeFixed, "-", noticeF8, "0", "49", "13", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(noticeF8Item);
            String copcIdf = "XX.XXXXXXX/CE";
            ItemBase noticeCopIdf = new ItemBase("text7", "text7", "text7", textTypeFixed, "-", copcIdf, "0", "42.42", "10", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(noticeCopIdf);

            String productionDateUTI = "Pullet Clam";
            // A database-linked text string holds a tag, table, field and stored value, each
            // followed by a pipe. With the resources filled in it reads "[DBS]|" + dbTableProducts
            // + "|" + dbFieldCommercialName + "|Pullet Clam|". The same "Pullet Clam" is also
            // passed as the shown text.
            String sampleInfoUTI = "[DBS]" + "|" + dbTableProducts + "|" + dbFieldCommercialName + "|" + productionDateUTI + "|";
            ItemBase sampleInfoItem = new ItemBase("text8", "text8", "text8", textTypeDatabase, sampleInfoUTI, productionDateUTI, "90", "42.14", "31.6", "Default", fontStyleNormal, "4", "4", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(sampleInfoItem);

            String prod = "Prod.:";
            ItemBase prodtItem = new ItemBase("text9", "text9", "text9", textTypeFixed, "-", prod, "90", "44.78", "21", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(prodtItem);

            String shipper = "First shipper:";
            ItemBase shipperItem = new ItemBase("text10", "text10", "text10", textTypeFixed, "-", shipper, "90", "63.8", "21", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(shipperItem);
            String first = "xx.xxxxx/CE";
            ItemBase firstItem = new ItemBase("text11", "text11", "text11", textTypeFixed, "-", first, "90", "57.5", "21", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(firstItem);
            String shippingP = "Puerto de A Coruna";
            ItemBase shippingPItem = new ItemBase("text12", "text12", "text12", textTypeFixed, "-", shippingP, "90", "60.4", "21", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(shippingPItem);
            String quality = "Quality:";
            ItemBase qualityItem = new ItemBase("text13", "text13", "text13", textTypeFixed, "-", quality, "90", "53", "21", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(qualityItem);
            String qualityUTI = "E";
            ItemBase qualityUTIItem = new ItemBase("text14", "text14", "text14", textTypeFixed, "-", qualityUTI, "90", "49", "35.56", "Default", fontStyleNormal, "5.45", "1.58", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(qualityUTIItem);

            String coun = "Country:";
            ItemBase counItem = new ItemBase("text15", "text15", "text15", textTypeFixed, "-", coun, "90", "63.8", "48.33", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(counItem);
            String couc = "ES";
            ItemBase coucItem = new ItemBase("text16", "text16", "text16", textTypeFixed, "-", couc, "90", "57.92", "50.68", "Default", fontStyleNormal, "4", "3.11", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(coucItem);
            String cal = "Calibre:";
            ItemBase calItem = new ItemBase("text17", "text17", "text17", textTypeFixed, "-", cal, "90", "53", "40.06", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(calItem);
            String calc = "3";
            ItemBase calcItem = new ItemBase("text18", "text18", "text18", textTypeFixed, "-", calc, "90", "49", "53.28", "Default", fontStyleNormal, "4", "3.11", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(calcItem);

            String scientificFish = "Verupis corrugata";
            String clootNumFish = "CTG";
            // Same [DBS] layout with dbFieldScientificName as the field. This is the only item of
            // the sample set in fontStyleItalic.
            String sampleInfoFish = "[DBS]" + "|" + dbTableProducts + "|" + dbFieldScientificName + "|" + scientificFish + "|";
            ItemBase sampleInfoFishItem = new ItemBase("text19", "text19", "text19", textTypeDatabase, sampleInfoFish, scientificFish, "90", "37.97", "24.95", "Android Serif", fontStyleItalic, "3.04", "1.8", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(sampleInfoFishItem);

            // Third database text of the sample, keyed on the dbFieldAlphaCode field, with "CTG"
            // as both its stored value and its shown text.
            String clootNumFishC = "[DBS]" + "|" + dbTableProducts + "|" + dbFieldAlphaCode + "|" + clootNumFish + "|";
            ItemBase clootNumFishItem = new ItemBase("text20", "text20", "text20", textTypeDatabase, clootNumFishC, clootNumFish, "90", "37.19", "80.59", "Default", fontStyleNormal, "3.04", "2.3", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(clootNumFishItem);


            String zone = "Fishing zone:";
            ItemBase zoneItem = new ItemBase("text21", "text21", "text21", textTypeFixed, "-", zone, "90", "63.8", "61.84", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(zoneItem);
            String zonef = "IXa - Portuguese sea";
            ItemBase zonefItem = new ItemBase("text22", "text22", "text22", textTypeFixed, "-", zonef, "90", "59.9", "61.84", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(zonefItem);
            String zones = "Atl. Northewest FAO 27";
            ItemBase zoneSItem = new ItemBase("text23", "text23", "text23", textTypeFixed, "-", zones, "90", "57.2", "62", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(zoneSItem);

            String ship = "Ship:";
            ItemBase shipItem = new ItemBase("text24", "text24", "text24", textTypeFixed, "-", ship, "90", "63.8", "99", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(shipItem);
            String shipf = "Spirit of the fishing";
            ItemBase shipfItem = new ItemBase("text25", "text25", "text25", textTypeFixed, "-", shipf, "90", "60.87", "99", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(shipfItem);
            String shipfi = "Ship Enrollment";
            ItemBase shipfiItem = new ItemBase("text26", "text26", "text26", textTypeFixed, "-", shipfi, "90", "57.67", "99", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(shipfiItem);

            String fishing = "Fishing gear:";
            ItemBase fishingItem = new ItemBase("text27", "text27", "text27", textTypeFixed, "-", fishing, "90", "53", "99", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(fishingItem);
            String gear = "Gill nets";
            ItemBase gearItem = new ItemBase("text28", "text28", "text28", textTypeFixed, "-", gear, "90", "48.51", "99", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(gearItem);

            String product = "Prod. Date:";
            ItemBase prodItem = new ItemBase("text29", "text29", "text29", textTypeFixed, "-", product, "90", "53", "60.07", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(prodItem);

            String prodExDate = "Exp. Date:";
            ItemBase prodExDateItem = new ItemBase("text30", "text30", "text30", textTypeFixed, "-", prodExDate, "90", "53", "78.58", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(prodExDateItem);

            String prodDate = "170531";
            // Date text: dateFormat fills the type-specific slot and "170531" is the stored text.
            // It and the expiry text below are the only bold items of this sample.
            ItemBase prodDateItem = new ItemBase("text31", "text31", "text31", textTypeDate, dateFormat, prodDate, "90", "49.17", "60.25", "Android Serif", fontStyleBold, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(prodDateItem);

            String exdf = "170607";
            // The expiry setting is one pipe-terminated string: the "[DTO]" tag followed by
            // YYMMDD, Day and 7. The builder passes it on unchanged and gives the ItemBase exdf as
            // its text.
            String exdfItem = "[DTO]|YYMMDD|Day|7|";
            ItemBase prExDaItem = new ItemBase("text32", "text32", "text32", textTypeExpiryDate, exdfItem, exdf, "90", "48.86", "78.27", "Android Serif", fontStyleBold, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(prExDaItem);

            String lot = "Lot:";
            ItemBase lotItem = new ItemBase("text33", "text33", "text33", textTypeFixed, "-", lot, "90", "32.9", "21", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(lotItem);
            String lotCap = "12345";
            // Input text: the prompt word "Lot" sits where fixed texts put "-", and "12345" is the
            // starting text.
            ItemBase lotCapItem = new ItemBase("text34", "text34", "text34", textTypeInput, "Lot", lotCap, "90", "30.74", "27.85", "Default", fontStyleNormal, "4", "3", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(lotCapItem);

            String net = "Net weight:";
            ItemBase netItem = new ItemBase("text35", "text35", "text35", textTypeFixed, "-", net, "90", "32.9", "57.18", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(netItem);
            String netw = "2";
            // Same input pattern with the prompt "Net weight". The unit Kgs. is a separate fixed
            // text placed after it.
            ItemBase netwItem = new ItemBase("text36", "text36", "text36", textTypeInput, "Net weight", netw, "90", "30.5", "75", "Default", fontStyleNormal, "4", "3", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(netwItem);
            String net45kgs = "Kgs.";
            ItemBase net45kgsItem = new ItemBase("text37", "text37", "text37", textTypeFixed, "-", net45kgs, "90", "30.84", "86.78", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(net45kgsItem);

            String present = "Presentation Mode";
            ItemBase presentItem = new ItemBase("text38", "text38", "text38", textTypeFixed, "-", present, "90", "44.17", "99", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(presentItem);
            String withhead = "With head";
            ItemBase withheadItem = new ItemBase("text39", "text39", "text39", textTypeFixed, "-", withhead, "90", "43.86", "123.91", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(withheadItem);

            String product2 = "Production method";
            ItemBase prod2Item = new ItemBase("text40", "text40", "text40", textTypeFixed, "-", product2, "90", "40.48", "99.31", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(prod2Item);
            String extractive = "Extractive Fishing";
            ItemBase extractiveItem = new ItemBase("text41", "text41", "text41", textTypeFixed, "-", extractive, "90", "36.80", "99.01", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(extractiveItem);
            String keep = "Keep between 0 and 5\u00ba C";
            ItemBase keepItem = new ItemBase("text42", "text42", "text42", textTypeFixed, "-", keep, "90", "31.68", "99.01", "Android Serif", fontStyleNormal, "3.44", "1.41", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(keepItem);

            String customer = "Customer";
            ItemBase customerItem = new ItemBase("text43", "text43", "text43", textTypeFixed, "-", customer, "90", "25.66", "20.84", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(customerItem);

            String customerC = "Bugs bunny";
            // The customer text uses dbTableCustomers with the dbFieldCustomerName field, in the
            // same [DBS] layout as the product texts.
            String customerDic = "[DBS]" + "|" + dbTableCustomers + "|" + dbFieldCustomerName + "|" + customerC + "|";
            ItemBase customerCItem = new ItemBase("text44", "text44", "text44", textTypeDatabase, customerDic, customerC, "90", "24.16", "35.75", "Default", fontStyleNormal, "4", "3", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(customerCItem);
            String customerCName = "FRESH PRODUCT";
            ItemBase customerCNameItem = new ItemBase("text45", "text45", "text45", textTypeFixed, "-", customerCName, "90", "24.62", "107.55", "Android Serif", fontStyleNormal, "2.96", "1.59", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(customerCNameItem);

            // SavedItem arguments: three id copies, two position values, the lineVertical or
            // lineHorizontal resource that sets its direction, one more value ("128" for the long
            // vertical lines here), "0.3", the "LOCKED" state, a flag and the colour. All twelve
            // lines of this sample share "0.3" and "LOCKED", and each goes in through addFrame().
            SavedItem noticeLine = new SavedItem("line01", "line01", "line01", "46.96", "19.95", lineVertical, "128", "0.3", "LOCKED", defaultFlag, defaultColor);
            label.addFrame(noticeLine);

            SavedItem notice2Line = new SavedItem("line02", "line02", "line02", "55.82", "20.12", lineVertical, "128", "0.3", "LOCKED", defaultFlag, defaultColor);
            label.addFrame(notice2Line);

            SavedItem noticeStatLine = new SavedItem("line03", "line03", "line03", "56.13", "46.96", lineHorizontal, "10", "0.3", "LOCKED", defaultFlag, defaultColor);
            label.addFrame(noticeStatLine);

            SavedItem noticeStat2Line = new SavedItem("line04", "line04", "line04", "55.82", "60.64", lineHorizontal, "10", "0.3", "LOCKED", defaultFlag, defaultColor);
            label.addFrame(noticeStat2Line);

            SavedItem frame5Line = new SavedItem("line05", "line05", "line05", "2.46", "96.99", lineHorizontal, "63.73", "0.3", "LOCKED", defaultFlag, defaultColor);
            label.addFrame(frame5Line);

            SavedItem noticeStat3Line = new SavedItem("line06", "line06", "line06", "46.96", "38.76", lineHorizontal, "8.5", "0.3", "LOCKED", defaultFlag, defaultColor);
            label.addFrame(noticeStat3Line);
            SavedItem noticeStat4Line = new SavedItem("line07", "line07", "line07", "47.61", "58.22", lineHorizontal, "8.5", "0.3", "LOCKED", defaultFlag, defaultColor);
            label.addFrame(noticeStat4Line);
            SavedItem noticeStat5Line = new SavedItem("line08", "line08", "line08", "35.5", "20.5", lineVertical, "128", "0.3", "LOCKED", defaultFlag, defaultColor);
            label.addFrame(noticeStat5Line);
            SavedItem noticeStat6Line = new SavedItem("line09", "line09", "line09", "47.31", "76.73", lineHorizontal, "8.5", "0.3", "LOCKED", defaultFlag, defaultColor);
            label.addFrame(noticeStat6Line);
            SavedItem noticeStat7Line = new SavedItem("line10", "line10", "line10", "28.50", "20.50", lineVertical, "128", "0.3", "LOCKED", defaultFlag, defaultColor);
            label.addFrame(noticeStat7Line);
            SavedItem noticeStat8Line = new SavedItem("line11", "line11", "line11", "28.80", "55.81", lineHorizontal, "7", "0.3", "LOCKED", defaultFlag, defaultColor);
            label.addFrame(noticeStat8Line);
            SavedItem noticeStat9Line = new SavedItem("line12", "line12", "line12", "22.41", "20.19", lineVertical, "128.5", "0.3", "LOCKED", defaultFlag, defaultColor);
            label.addFrame(noticeStat9Line);

            // An ellipse added through addDrawing(). SampleSeafood adds a second ellipse with the
            // same argument layout.
            DrawElement noticeDraw = new DrawElement("ellipse01", "ellipse01", "ellipse01", defaultFlag, "19.95", "0", "13.19", "2.10", "5", "0.3", "40.20", "SAVED", defaultColor);
            label.addDrawing(noticeDraw);

            // The layout rectangle is the last element the fish sample adds.
            LayoutItem noticeMask = new LayoutItem("rect01", "rect01", "rect01", "2.58", "19.95", "0", "128.95", "63.84", "0.3", "LOCKED", defaultFlag, "0", defaultColor);
            label.addSection(noticeMask);

        }

        // Fodder sample: eight texts, no barcode, lines or layout rectangle, and a ThumbnailItem
        // added through addNote() as its last element. Only the company name and the product
        // description are bold, with larger values than the body texts.
        if (sampleName.equals("SampleFodder")) {
            ItemBase copItem = new ItemBase("text1", "text1", "text1", textTypeFixed, "-", "Company Name", "0", "37.60", "24.27", "Android Serif", fontStyleBold, "11.13", "3.64", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(copItem);
            ItemBase copb1Item = new ItemBase("text2", "text2", "text2", textTypeFixed, "-", "Company address 1", "0", "38.08", "31.89", "Default", fontStyleNormal, "4", "2", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(copb1Item);
            ItemBase copb2Item = new ItemBase("text3", "text3", "text3", textTypeFixed, "-", "Company address 2", "0", "38.32", "39.27", "Default", fontStyleNormal, "4", "2", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(copb2Item);
            String descripApp = "Corn in grain";
            ItemBase descripAppItem = new ItemBase("text4", "text4", "text4", textTypeFixed, "-", descripApp, "0", "6.43", "72.81", "Android Serif", fontStyleBold, "19.70", "5.43", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(descripAppItem);

            String composition = "Composition:";
            ItemBase compositionItem = new ItemBase("text5", "text5", "text5", textTypeFixed, "-", composition, "0", "35.46", "94.94", "Default", fontStyleNormal, "4", "2", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(compositionItem);

            String genetically = "Genetically modified maize ";
            ItemBase geneticallyItem = new ItemBase("text6", "text6", "text6", textTypeFixed, "-", genetically, "0", "20.71", "105.17", "Android Serif", fontStyleItalic, "3.52", "1.80", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(geneticallyItem);

            String pDate = "Production date:";
            ItemBase pDateItem = new ItemBase("text7", "text7", "text7", textTypeFixed, "-", pDate, "0", "6.67", "129.93", "Default", fontStyleNormal, "4", "2", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(pDateItem);

            // Date text with dateFormat as its type-specific setting, the same as the date texts
            // of the other samples.
            ItemBase noticeDateItem = new ItemBase("text8", "text8", "text8", textTypeDate, dateFormat, "2017-05-31", "0", "53.55", "130.17", "Default", fontStyleNormal, "4", "2", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(noticeDateItem);

            // ThumbnailItem takes no colour argument. After three id copies come five numeric
            // strings, "-", the "SAVED" state, and a flag last.
            ThumbnailItem noticeInp = new ThumbnailItem("pic01", "pic01", "pic01", "4.04", "8.80", "0", "31.64", "29.74", "-", "SAVED", defaultFlag);
            label.addNote(noticeInp);
        }

        // Price sample: a plain EAN 13 Element added through addElement(), five texts, and two
        // horizontal lines inside the layout rectangle.
        if (sampleName.equals("SamplePrice")) {

            // Element arguments: three id copies, the text type, a type-specific setting ("-" for
            // fixed), a twelve-digit value, the symbology name, then placement and bar values,
            // three flags and "SAVED". Unlike ItemBase it takes no colour.
            Element priceElement = new Element("bar01", "bar01", "bar01", textTypeFixed, "-", "123456789012", "EAN 13", "0", "4.03", "24.63", "1", "3", "6", "2", defaultFlag, defaultFlag, defaultFlag, "SAVED");
            label.addElement(priceElement);

            ItemBase productItem = new ItemBase("text1", "text1", "text1", textTypeFixed, "-", "Product", "0", "2.41", "3.48", "Default", fontStyleNormal, "1.97", "1.29", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(productItem);

            ItemBase productNameItem = new ItemBase("text2", "text2", "text2", textTypeFixed, "-", "Green shirt", "0", "2.68", "11.36", "Default", fontStyleNormal, "4.90", "1.63", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(productNameItem);

            ItemBase priceInitItem = new ItemBase("text3", "text3", "text3", textTypeFixed, "-", "Price", "0", "2.57", "15.91", "Default", fontStyleNormal, "1.97", "1.3", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(priceInitItem);

            // The price is an input text prompted with "Price" and starting at "5". The "$" text
            // after it shares its "21.2", "5.9" and "2.8" values.
            ItemBase priceItem = new ItemBase("text4", "text4", "text4", textTypeInput, "Price", "5", "0", "14", "21.2", "Default", fontStyleNormal, "5.9", "2.8", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(priceItem);

            ItemBase dollarItem = new ItemBase("text5", "text5", "text5", textTypeFixed, "-", "$", "0", "22.59", "21.2", "Default", fontStyleNormal, "5.9", "2.8", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(dollarItem);

            // Both lines start at "0.61" and pass "28"; they differ only in their second value,
            // "13.33" versus "22.94".
            SavedItem noticeLine = new SavedItem("line01", "line01", "line01", "0.61", "13.33", lineHorizontal, "28", "0.3", "LOCKED", defaultFlag, defaultColor);
            label.addFrame(noticeLine);

            SavedItem notice2Line = new SavedItem("line02", "line02", "line02", "0.61", "22.94", lineHorizontal, "28", "0.3", "LOCKED", defaultFlag, defaultColor);
            label.addFrame(notice2Line);

            // Same arguments as the layout rectangle of SampleReadAndPrint. createConfig() also
            // gives both samples the same "30" and "35" values.
            LayoutItem noticeMask = new LayoutItem("rect01", "rect01", "rect01", "0.72", "0.61", "0", "33.58", "28.18", "0.3", "LOCKED", defaultFlag, "0", defaultColor);
            label.addSection(noticeMask);
        }

        // Read-and-print sample: the only block that calls addBadge(). Both the QR element and
        // text2 use textTypeScanned, with "-" as their setting and "Sample" as their initial text.
        if (sampleName.equals("SampleReadAndPrint")) {

            // BadgeElement takes its code type, character set, correction level, encode mode and
            // version from the resources resolved above, with the literal "1" between encode mode
            // and version. Three flags come before "SAVED".
            BadgeElement qrReaded = new BadgeElement("barQR", "barQR", "barQR", textTypeScanned, "-", "Sample", qrCodeType, "0", "2.81", "18.34", "-", "-", "15", "1", defaultFlag, defaultFlag, defaultFlag, "SAVED", qrCharset, qrCorrectionLevel, qrEncodeMode, "1", qrVersion);
            label.addBadge(qrReaded);

            ItemBase readed1Item = new ItemBase("text1", "text1", "text1", textTypeFixed, "-", "Readed value on text:", "0", "2.63", "4.38", "Default", fontStyleNormal, "2.53", "0.89", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(readed1Item);

            ItemBase sampleItem = new ItemBase("text2", "text2", "text2", textTypeScanned, "-", "Sample", "0", "2.68", "11.7", "Default", fontStyleNormal, "5.91", "0.85", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(sampleItem);

            ItemBase readed2Item = new ItemBase("text3", "text3", "text3", textTypeFixed, "-", "Readed value on QR:", "0", "2.46", "16.82", "Default", fontStyleNormal, "2.53", "0.9", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(readed2Item);

            // Same arguments as line01 of SamplePrice.
            SavedItem noticeLine = new SavedItem("line01", "line01", "line01", "0.61", "13.33", lineHorizontal, "28", "0.3", "LOCKED", defaultFlag, defaultColor);
            label.addFrame(noticeLine);


            LayoutItem noticeMask = new LayoutItem("rect01", "rect01", "rect01", "0.72", "0.61", "0", "33.58", "28.18", "0.3", "LOCKED", defaultFlag, "0", defaultColor);
            label.addSection(noticeMask);
        }

        // Seafood sample: a database-linked EAN 13 element, texts, four lines, an ellipse, the
        // layout rectangle, and finally a ThumbnailItem.
        if (sampleName.equals("SampleSeafood")) {

            String mackerelMiddle = "000000000000";
            // Barcode lookup string in the [DBS] layout, with dbFieldBarcode as the field and a
            // string of zeros as the stored value. mackerelMiddle is passed separately as the
            // shown value.
            String mackerelInit = "[DBS]" + "|" + dbTableProducts + "|" + dbFieldBarcode + "|" + "0000000000000" + "|";
            // The only barcode here whose setting is a [DBS] string, since it uses
            // textTypeDatabase. It passes "8" where the SamplePrice barcode passes "6".
            Element mackerelItem = new Element("bar01", "bar01", "bar01", textTypeDatabase, mackerelInit, mackerelMiddle, "EAN 13", "0", "67.3", "50.81", "1", "3", "8", "2", defaultFlag, defaultFlag, defaultFlag, "SAVED");
            label.addElement(mackerelItem);

            String productionDateUTI = "Pullet Clam";
            // In this [DBS] string the field part is the literal "Product", not a resource, giving
            // "[DBS]|" + dbTableProducts + "|Product|Pullet Clam|".
            String sampleInfoUTI = "[DBS]" + "|" + dbTableProducts + "|" + "Product" + "|" + productionDateUTI + "|";
            ItemBase sampleInfoItem = new ItemBase("text1", "text1", "text1", textTypeDatabase, sampleInfoUTI, productionDateUTI, "0", "19.52", "31.34", "Default", fontStyleNormal, "7.63", "2.64", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(sampleInfoItem);

            String productItem = "Product:";
            ItemBase productItem2 = new ItemBase("text2", "text2", "text2", textTypeFixed, "-", productItem, "0", "3", "25.12", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(productItem2);

            String scientificFish = "Verupis corrugata";
            String clootNumFish = "CTG";
            String sampleInfoFish = "[DBS]" + "|" + dbTableProducts + "|" + dbFieldScientificName + "|" + scientificFish + "|";
            ItemBase sampleInfoFishItem = new ItemBase("text3", "text3", "text3", textTypeDatabase, sampleInfoFish, scientificFish, "0", "30.46", "36.61", "Android Serif", fontStyleItalic, "2.67", "1.44", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(sampleInfoFishItem);

            String clootNumFishC = "[DBS]" + "|" + dbTableProducts + "|" + dbFieldAlphaCode + "|" + clootNumFish + "|";
            ItemBase clootNumFishItem = new ItemBase("text4", "text4", "text4", textTypeDatabase, clootNumFishC, clootNumFish, "0", "84.6", "38.04", "Default", fontStyleNormal, "3", "1.6", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(clootNumFishItem);


            String companyItem = "Company Name";
            ItemBase companyText = new ItemBase("text5", "text5", "text5", textTypeFixed, "-", companyItem, "0", "3", "6.32", "Default", fontStyleNormal, "4", "2", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(companyText);

            String scienticNameItem = "Scientific name:";
            ItemBase scienticNameText = new ItemBase("text6", "text6", "text6", textTypeFixed, "-", scienticNameItem, "0", "3", "35.07", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(scienticNameText);

            String CodeItem = "3-Alfa:";
            ItemBase CodeText = new ItemBase("text7", "text7", "text7", textTypeFixed, "-", CodeItem, "0", "74.42", "36.44", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(CodeText);

            String speciesItem = "ES";
            ItemBase speciesText = new ItemBase("text8", "text8", "text8", textTypeFixed, "-", speciesItem, "0", "53", "6.37", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(speciesText);

            String maidItem = "xx.xxxxxx/C";
            ItemBase maidText = new ItemBase("text9", "text9", "text9", textTypeFixed, "-", maidItem, "0", "48.37", "9.23", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(maidText);

            String ceItem = "CE";
            ItemBase ceText = new ItemBase("text10", "text10", "text10", textTypeFixed, "-", ceItem, "0", "53", "12", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(ceText);

            String companyAddressItem = "Company Address 1,30";
            ItemBase companyAddressText = new ItemBase("text11", "text11", "text11", textTypeFixed, "-", companyAddressItem, "0", "3", "11", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(companyAddressText);

            String cityItem = "City, State, Country";
            ItemBase cityText = new ItemBase("text12", "text12", "text12", textTypeFixed, "-", cityItem, "0", "3", "15.17", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(cityText);

            String phoneItem = "Phone: 123456789";
            ItemBase phoneText = new ItemBase("text13", "text13", "text13", textTypeFixed, "-", phoneItem, "0", "3", "19.18", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(phoneText);

            String descripItem = "These animals should be alive at time of purchase";
            ItemBase descripText = new ItemBase("text14", "text14", "text14", textTypeFixed, "-", descripItem, "0", "14.54", "41.61", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(descripText);

            String originItem = "Country of origin:";
            ItemBase originText = new ItemBase("text15", "text15", "text15", textTypeFixed, "-", originItem, "0", "3", "47", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(originText);

            String spains = "Spain";
            ItemBase spainsText = new ItemBase("text16", "text16", "text16", textTypeFixed, "-", spains, "0", "29.11", "47", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(spainsText);

            String faoItem = "FAO Zone:";
            ItemBase faoText = new ItemBase("text17", "text17", "text17", textTypeFixed, "-", faoItem, "0", "42.96", "47", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(faoText);

            String fao27Item = "Atlantic Northwest FAO 27";
            ItemBase fao27Text = new ItemBase("text18", "text18", "text18", textTypeFixed, "-", fao27Item, "0", "57.86", "47", "Android Serif", fontStyleNormal, "2", "1", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(fao27Text);

            String netWeightItem = "Net Weight:";
            ItemBase netWeightText = new ItemBase("text19", "text19", "text19", textTypeFixed, "-", netWeightItem, "0", "4", "56.3", "Android Serif", fontStyleNormal, "2", "1.7", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(netWeightText);

            String weightItem = "2";
            // Input text prompted with "Net Weight" and starting at "2". The texts text19 to
            // text25 all pass the "2"/"1.7" value pair.
            ItemBase weightText = new ItemBase("text20", "text20", "text20", textTypeInput, "Net Weight", weightItem, "0", "31.47", "56.3", "Default", fontStyleNormal, "2", "1.7", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(weightText);

            String kgItem = "Kgs.";
            ItemBase kgText = new ItemBase("text21", "text21", "text21", textTypeFixed, "-", kgItem, "0", "36.7", "56.3", "Default", fontStyleNormal, "2", "1.7", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(kgText);

            String lotNumberItem = "Lot number:";
            ItemBase lotNumberText = new ItemBase("text22", "text22", "text22", textTypeFixed, "-", lotNumberItem, "0", "4", "61.3", "Default", fontStyleNormal, "2", "1.7", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(lotNumberText);

            String lotItem = "12345";
            ItemBase lotText = new ItemBase("text23", "text23", "text23", textTypeInput, "Lot", lotItem, "0", "30.76", "60.92", "Default", fontStyleNormal, "2", "1.7", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(lotText);

            String productionDateItem = "Production date:";
            ItemBase productionDateText = new ItemBase("text24", "text24", "text24", textTypeFixed, "-", productionDateItem, "0", "4.03", "51.74", "Default", fontStyleNormal, "2", "1.7", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(productionDateText);

            String productionDateNum = "170531";
            ItemBase productionDateNumText = new ItemBase("text25", "text25", "text25", textTypeDate, dateFormat, productionDateNum, "0", "40.37", "51.46", "Default", fontStyleNormal, "2", "1.7", defaultFlag, defaultFlag, "SAVED", defaultColor);
            label.addMarker(productionDateNumText);

            // Four frame lines: two horizontal rules with second values "42.93" and "47.93", and
            // two vertical dividers with the shorter values "16" and "5".
            SavedItem seafoodLine = new SavedItem("line01", "line01", "line01", "1.04", "42.93", lineHorizontal, "92", "0.3", "LOCKED", defaultFlag, defaultColor);
            label.addFrame(seafoodLine);
            SavedItem seafoodLine1 = new SavedItem("line02", "line02", "line02", "1.09", "47.93", lineHorizontal, "92.46", "0.3", "LOCKED", defaultFlag, defaultColor);
            label.addFrame(seafoodLine1);
            SavedItem seafoodLine2 = new SavedItem("line03", "line03", "line03", "61.40", "47.88", lineVertical, "16", "0.3", "LOCKED", defaultFlag, defaultColor);
            label.addFrame(seafoodLine2);
            SavedItem seafoodLine3 = new SavedItem("line04", "line04", "line04", "40.29", "42.93", lineVertical, "5", "0.3", "LOCKED", defaultFlag, defaultColor);
            label.addFrame(seafoodLine3);

            // Second ellipse of the builder, with the same argument layout as in SampleFish and
            // its own values.
            DrawElement seafoodDraw = new DrawElement("ellipse01", "ellipse01", "ellipse01", defaultFlag, "18.19", "0", "10.94", "2.36", "5", "0.3", "45.57", "SAVED", defaultColor);
            label.addDrawing(seafoodDraw);

            LayoutItem seafoodMask = new LayoutItem("rect01", "rect01", "rect01", "1.36", "20.83", "0", "43", "92", "0.3", "LOCKED", defaultFlag, "0", defaultColor);
            label.addSection(seafoodMask);
            // Added after the layout rectangle, which makes the picture the last element of this
            // sample.
            ThumbnailItem seafoodS8Item = new ThumbnailItem("pic01", "pic01", "pic01", "68.33", "0.71", "0", "14.23", "22.48", "-", "SAVED", defaultFlag);
            label.addNote(seafoodS8Item);
        }
    }

    // Page size and printer defaults of the selected sample; an unknown sample leaves them null
    private ConfigItem createConfig() {
        // Resolved before any name check because every configuration, matched or not, receives it.
        String printDensity = context.getResources().getString(StringIds.printDensity);

        // All seven locals start as null. Each matching block assigns all seven, so a matched
        // sample never leaves one unset.
        String labelName = null;
        String marginBLE = null;
        String widthBLE = null;
        String defaultPrinterBLE = null;
        String heightBLE = null;
        String tableBLE = null;
        String tableNameBLE = null;

        // Fish page: the portrait orientation resource, with "68" and "150" as the width and
        // margin strings. heightBLE and tableNameBLE receive the fontDefault and defaultPrinter
        // resource strings, as in every block.
        if (sampleName.equals("SampleFish")) {
            defaultPrinterBLE = context.getString(StringIds.defaultPrinter);
            tableBLE = context.getResources().getString(StringIds.orientationPortrait);
            heightBLE = context.getString(StringIds.fontDefault);
            tableNameBLE = context.getString(StringIds.defaultPrinter);

            widthBLE = "68";
            marginBLE = "150";
            labelName = "SampleFish";

        }

        // Fodder page: portrait, with "104" and "148".
        if (sampleName.equals("SampleFodder")) {
            defaultPrinterBLE = context.getString(StringIds.defaultPrinter);
            tableBLE = context.getResources().getString(StringIds.orientationPortrait);
            heightBLE = context.getString(StringIds.fontDefault);
            tableNameBLE = context.getString(StringIds.defaultPrinter);

            widthBLE = "104";
            marginBLE = "148";
            labelName = "SampleFodder";
        }

        // SamplePrice and SampleReadAndPrint get identical values apart from labelName.
        if (sampleName.equals("SamplePrice")) {
            defaultPrinterBLE = context.getString(StringIds.defaultPrinter);
            tableBLE = context.getResources().getString(StringIds.orientationPortrait);
            heightBLE = context.getString(StringIds.fontDefault);
            tableNameBLE = context.getString(StringIds.defaultPrinter);

            widthBLE = "30";
            marginBLE = "35";
            labelName = "SamplePrice";
        }

        if (sampleName.equals("SampleReadAndPrint")) {
            defaultPrinterBLE = context.getString(StringIds.defaultPrinter);
            tableBLE = context.getResources().getString(StringIds.orientationPortrait);
            heightBLE = context.getString(StringIds.fontDefault);
            tableNameBLE = context.getString(StringIds.defaultPrinter);

            widthBLE = "30";
            marginBLE = "35";
            labelName = "SampleReadAndPrint";
        }

        // Seafood and the test sample are the two landscape pages; seafood uses "95" and "65".
        if (sampleName.equals("SampleSeafood")) {
            defaultPrinterBLE = context.getString(StringIds.defaultPrinter);
            tableBLE = context.getResources().getString(StringIds.orientationLandscape);
            heightBLE = context.getString(StringIds.fontDefault);
            tableNameBLE = context.getString(StringIds.defaultPrinter);

            widthBLE = "95";
            marginBLE = "65";
            labelName = "SampleSeaFood";
        }

        // Checked last, so if the resource name ever equalled one of the literal names, its values
        // would overwrite the ones assigned above. The test page is landscape, with "40" and "30"
        // and the label name "BLE_Test".
        if (sampleName.equals(context.getString(StringIds.sampleBleTest))) {
            defaultPrinterBLE = context.getString(StringIds.defaultPrinter);
            tableBLE = context.getResources().getString(StringIds.orientationLandscape);
            heightBLE = context.getString(StringIds.fontDefault);
            tableNameBLE = context.getString(StringIds.defaultPrinter);

            widthBLE = "40";
            marginBLE = "30";
            labelName = "BLE_Test";
        }

        // The last value is the background colour, as in the templates that LabelTemplateActivity
        // reads: every sample is white. For an unknown name, only printDensity and the colour are
        // non-null.
        config = new ConfigItem(context, labelName, widthBLE, marginBLE, defaultPrinterBLE, tableBLE, heightBLE, tableNameBLE, printDensity, "#FFFFFF");
        // The field keeps a reference to the newest configuration; each call replaces it.
        return config;
    }

    /**
     * Creates a fresh Project on every call. The order is required: createConfig() must run and
     * label must be assigned before addSampleElements(), which adds everything to label.
     */
    public Project build() {

        label = new Project(createConfig());
        // Elements are added in the order the chosen sample block adds them.
        addSampleElements();


        // Returns the same object stored in label. A later build() call replaces the field but
        // does not touch the Project returned here.
        return label;
    }

}
