package listing;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import app.font.PrinterFontList;
import app.label.LabelManager;
import app.pricing.DbSource;
import app.printer2.PrinterSettings;
import app.printer2.PrinterSettings2;
import app.store.ApplicatorDatabase;
import app.store.CustomerDatabaseHelper;
import app.store.CutterDatabase;
import app.store.DispenserListDatabase;
import app.store.PrinterDatabase;
import app.store.ProductDbHelper;
import app.store.ProviderDbHelper;
import res.StringIds;

/**
 * The options that ActivitySelectorOptions offers for a key, and the title above them. Each value
 * is the same text that the element, the settings and the print encoders compare (rotation
 * degrees, the FieldResolver data sources, the DateStampBuilder formats, the barcode families of
 * BarcodeConfig, ...). keyList carries what a list depends on: the font family for the font
 * types, the database payload for the table, column and default value. A key with no options
 * offers an empty list.
 */
public class ListingProvider {

    private final Context context;
    private String title = "";
    private ArrayList<String> options = new ArrayList<>();

    public ListingProvider(String key, Context context, String keyList, Object unused, PrinterSettings printerSettings) {
        this.context = context;
        if (key == null) {
            return;
        }
        if (key.endsWith("Rotation") || key.endsWith("RotationFull")
                || key.equals(context.getString(StringIds.key_automation_label_rotation))) {
            set(StringIds.listing_title_rotation, StringIds.rotation0, StringIds.rotation90, StringIds.rotation180, StringIds.rotation270);
        } else if (key.endsWith("DataSource")) {
            set(StringIds.listing_title_source, StringIds.field_fixed, StringIds.field_text, StringIds.field_date,
                    StringIds.field_date_stamp, StringIds.field_counter, StringIds.field_cut_text, StringIds.field_database,
                    StringIds.field_first_item, StringIds.field_rap, StringIds.field_voucher);
        } else if (key.endsWith("Visibility") || key.endsWith("ShowDigit") || key.endsWith("TextVisible")
                || key.endsWith("AutoScale") || key.equals("cutterDblCut") || key.equals("configEncryption")
                || key.equals("configBtPrinterStatus") || key.equals("configFontsMode")
                || key.equals(context.getString(StringIds.key_automation_second)) || key.equals(context.getString(StringIds.key_automation_third))
                || key.equals(context.getString(StringIds.setting_automation_fourth))) {
            set(StringIds.listing_title_choice, StringIds.option_yes, StringIds.option_no);
        } else if (key.startsWith("variableDateTime") || key.endsWith("VarKey") || key.equals("variableDateOffsetFormat")) {
            set(StringIds.listing_title_date, StringIds.date_format_ddmmyyyy, StringIds.date_format_dd_mm_yyyy_dashed,
                    StringIds.date_format_ddmmyy, StringIds.date_format_dmy_unpadded, StringIds.date_format_yyyymmdd,
                    StringIds.date_format_yyyy_mm_dd_dashed, StringIds.date_format_yymmdd, StringIds.date_format_ymd_unpadded,
                    StringIds.date_format_ddmmyyhhmmss, StringIds.date_format_yymmddhhmmss, StringIds.date_format_yyyy,
                    StringIds.date_format_yy, StringIds.date_format_mm, StringIds.date_format_m, StringIds.date_format_dd,
                    StringIds.date_format_d, StringIds.date_format_day_of_year, StringIds.time_format_hh_mm,
                    StringIds.time_format_hh_mm_ss, StringIds.time_format_hhmm);
        } else if (key.equals("variableDateOffsetField")) {
            set(StringIds.listing_title_date, StringIds.date_unit_day, StringIds.date_unit_month, StringIds.date_unit_year);
        } else if (key.endsWith("VarType")) {
            set(StringIds.listing_title_source, StringIds.variable_type_manual, StringIds.variable_type_key,
                    StringIds.variable_type_counter, StringIds.variable_type_date_time, StringIds.variable_type_date_offset,
                    StringIds.variable_type_database, StringIds.variable_type_field_link);
        } else if (key.equals("textFontFamily") || key.equals("paragraphFontFamily")) {
            title = context.getString(StringIds.listing_title_font);
            // The printer's company is kept in its model slot; fonts follow the default printer when
            // no printer is being edited.
            PrinterSettings printer = printerSettings != null ? printerSettings : new PrinterDatabase(context).getDefaultPrinter();
            String brand = printer != null ? printer.getModel() : "Zebra";
            options = new ArrayList<>(Arrays.asList(new PrinterFontList().getFontsForPrinter(brand, context)));
        } else if (key.equals("textFontType") || key.equals("paragraphFontType")) {
            set(StringIds.listing_title_font, StringIds.fontStyleNormal, StringIds.font_type_bold, StringIds.font_type_italic,
                    StringIds.fontStyleBoldItalic, StringIds.font_type_outline, StringIds.font_type_condensed,
                    StringIds.font_type_stretched, StringIds.font_type_scalable);
        } else if (key.equals("paragraphHorAllig")) {
            set(StringIds.listing_title_alignment, StringIds.listing_align_left, StringIds.listing_align_center, StringIds.listing_align_right);
        } else if (key.equals("paragraphVerAllig")) {
            set(StringIds.listing_title_alignment, StringIds.listing_align_top, StringIds.listing_align_center, StringIds.listing_align_bottom);
        } else if (key.equals("barcodeFamily")) {
            // ITF-14 and Codabar have editors of their own.
            set(StringIds.listing_title_barcode, StringIds.barcodeTwelveDigits, StringIds.barcodeSevenDigits,
                    StringIds.barcodePaddedMod10, StringIds.barcodeMod103First, StringIds.barcodeMod103Second,
                    StringIds.barcodeMod103Third, StringIds.barcodeMod43First, StringIds.barcodeMod43Second,
                    StringIds.barcodeMod10First, StringIds.barcodeMod10Second, StringIds.barcodeMod10Third);
        } else if (key.endsWith("SmallBar") || key.endsWith("BigBar") || key.endsWith("Multiplicity")) {
            title = context.getString(StringIds.listing_title_size);
            for (int i = 1; i <= 10; i++) {
                options.add(Integer.toString(i));
            }
        } else if (key.equals("codabarPrefix") || key.equals("codabarSuffix")) {
            title = context.getString(StringIds.listing_title_barcode);
            options.addAll(Arrays.asList("A", "B", "C", "D"));
        } else if (key.equals("itf14BarType")) {
            set(StringIds.listing_title_barcode, StringIds.bearerBars, StringIds.bearerBarsB, StringIds.none);
        } else if (key.equals("barcodeQRCodeModel")) {
            set(StringIds.listing_title_barcode, StringIds.qr_model_1, StringIds.qr_model_2);
        } else if (key.equals("barcodeQRErrors") || key.equals("barcodeDatamatrixErrors")) {
            title = context.getString(StringIds.listing_title_barcode);
            options.addAll(Arrays.asList("L", "M", "Q", "H"));
        } else if (key.equals("barcodeQRMask")) {
            title = context.getString(StringIds.listing_title_barcode);
            for (int i = 0; i <= 7; i++) {
                options.add(Integer.toString(i));
            }
        } else if (key.equals("barcodeQRCharset") || key.equals("barcodeDatamatrixCharset")) {
            title = context.getString(StringIds.listing_title_barcode);
            options.addAll(Arrays.asList("UTF-8", "ISO-8859-1", "ASCII"));
        } else if (key.equals("barcodePDF417Errors")) {
            set(StringIds.listing_title_barcode, StringIds.securityLevel0, StringIds.securityLevel1, StringIds.securityLevel2,
                    StringIds.securityLevel3, StringIds.securityLevel4, StringIds.securityLevel5, StringIds.securityLevel6,
                    StringIds.securityLevel7, StringIds.securityLevel8);
        } else if (key.equals("barcodePDF417Style")) {
            set(StringIds.listing_title_barcode, StringIds.option_no, StringIds.option_yes);
        } else if (key.equals("lineOrientation")) {
            set(StringIds.listing_title_rotation, StringIds.line_horizontal, StringIds.line_vertical);
        } else if (key.endsWith("Lists") || key.equals("printList")) {
            title = context.getString(StringIds.listing_title_lists);
            options = new LabelManager(context, "LIST", null, null, null).listNames();
        } else if (key.equals("variableDatabaseTable")) {
            title = context.getString(StringIds.listing_title_database);
            options = new DbSource(context, keyList).listSources();
        } else if (key.equals("variableDatabaseColumn")) {
            title = context.getString(StringIds.listing_title_database);
            options = new DbSource(context, keyList).listFields();
        } else if (key.equals("variableDatabaseDefault")) {
            title = context.getString(StringIds.listing_title_database);
            options = new DbSource(context, keyList).listEntries();
        } else if (key.equals("variableCounterDirection")) {
            title = context.getString(StringIds.listing_title_counter);
            options.addAll(Arrays.asList("+", "-"));
        } else if (key.equals("variableCounterRefillment") || key.equals(context.getString(StringIds.key_counter_option))) {
            // The pad side ("Y" pads, see ActivityVariableCounter) and the refill flag.
            title = context.getString(StringIds.listing_title_counter);
            options.addAll(Arrays.asList("Y", "N"));
        } else if (key.equals("variableCDModule")) {
            set(StringIds.listing_title_counter, StringIds.checkMod10, StringIds.checkMod43, StringIds.checkMod103);
        } else if (key.startsWith("variableFieldTrim")) {
            set(StringIds.listing_title_fields, StringIds.cut_none, StringIds.cut_left, StringIds.cut_right, StringIds.cut_middle);
        } else if (key.startsWith("Shared_DesignDocumentType") || key.equals("selectDocumentsLabelType")
                || key.equals(context.getString(StringIds.key_automation_label_type))) {
            set(StringIds.listing_title_document, StringIds.sensorGap, StringIds.sensorMark, StringIds.sensorContinuous);
        } else if (key.equals("Shared_DesignDocumentUpdate")) {
            set(StringIds.listing_title_document, StringIds.option_yes, StringIds.option_no);
        } else if (key.equals("selectDocumentsLabelScale") || key.equals(context.getString(StringIds.key_automation_label_scale))) {
            set(StringIds.listing_title_document, StringIds.scale_mode_fit, StringIds.scale_mode_page, StringIds.scale_mode_stretch);
        } else if (key.equals(context.getString(StringIds.key_automation_first))) {
            set(StringIds.listing_title_choice, StringIds.automationModeAuto, StringIds.automationModeFile);
        } else if (key.equals("selectDocumentType")) {
            set(StringIds.listing_title_document, StringIds.document_type_design, StringIds.document_type_template,
                    StringIds.documentTypeEnvelopes, StringIds.documentTypeSlideholders);
        } else if (key.equals("supportReason")) {
            set(StringIds.support_menu_title, StringIds.support_reason_configuration, StringIds.support_reason_malfunction,
                    StringIds.support_reason_edition, StringIds.support_reason_purchases);
        } else if (key.equals("printerCompany") || key.equals("supportPrinterCompany")) {
            title = context.getString(StringIds.listing_title_printer);
            options = new PrinterSettings2(context, "Zebra", "").getAll();
        } else if (key.equals("printerModel") || key.equals("supportPrinterModel")) {
            title = context.getString(StringIds.listing_title_printer);
            String brand = printerSettings != null ? printerSettings.getModel() : "Zebra";
            options = new ArrayList<>(new PrinterSettings2(context, brand, "").getModelList());
        } else if (key.equals("printerCommunication")) {
            set(StringIds.listing_title_printer, StringIds.connection_network, StringIds.connection_bluetooth,
                    StringIds.connection_alternate, StringIds.connection_server, StringIds.connection_system_print,
                    StringIds.connection_simulation);
        } else if (key.equals("printerRibbon")) {
            set(StringIds.listing_title_printer, StringIds.print_method_direct, StringIds.print_method_transfer);
        } else if (key.equals("printerSpeed") || key.equals("printerTemperature")) {
            title = context.getString(StringIds.listing_title_printer);
            for (int i = 1; i <= 15; i++) {
                options.add(Integer.toString(i));
            }
        } else if (key.equals("homePrinter") || key.equals("listPrinters") || key.equals("selectDocumentsPrinter")
                || key.equals("selectTemplatesPrinter") || key.equals("formOnlineReprint")) {
            title = context.getString(StringIds.listing_title_printer);
            options = new PrinterDatabase(context).getPrinterNames();
        } else if (key.equals("configStorageMode")) {
            set(StringIds.listing_title_choice, StringIds.storageInternal, StringIds.storageExternal, StringIds.storageFtp, StringIds.storageServer);
        } else if (key.equals("configFeedButton") || key.equals(context.getString(StringIds.setting_config_option))) {
            // Both rows write ConfigS3, the feed-button mode that the Zebra encoder compares.
            set(StringIds.listing_title_choice, StringIds.configFeed, StringIds.configIgnore, StringIds.configReprint);
        } else if (key.equals("opticalPerformance")) {
            set(StringIds.listing_title_choice, StringIds.defaultPerformanceOptical, StringIds.opticalLevelLow);
        } else if (key.equals("cutterMode")) {
            // The default mode cuts as the printer does; the others are the modes the encoders compare.
            set(StringIds.listing_title_printer, StringIds.defaultCutterMode, StringIds.cut_each_label, StringIds.cut_every_n_labels,
                    StringIds.cut_every_n_pages, StringIds.cut_end_of_job, StringIds.cut_default);
        } else if (key.equals("dispenserMode")) {
            set(StringIds.listing_title_printer, StringIds.DISPENSING_MODE_MANUAL, StringIds.od, StringIds.qd, StringIds.pd,
                    StringIds.ld, StringIds.md, StringIds.nd);
        } else if (key.equals("applicatorMode")) {
            set(StringIds.listing_title_printer, StringIds.defaultApplicatorMode, StringIds.Yb, StringIds.Wb, StringIds.Xb);
        } else if (key.equals("cutterActive") || key.equals("dispenserActive") || key.equals("applicatorActive")) {
            // Switched on is the value the encoders compare; the seeded value is off.
            set(StringIds.listing_title_choice, StringIds.enabledValue, StringIds.defaultActive);
        } else if (key.equals("printerPeripheral")) {
            set(StringIds.listing_title_printer, StringIds.peripheral_none, StringIds.peripheral_first, StringIds.peripheral_second,
                    StringIds.peripheral_third);
        } else if (key.startsWith("insertPeripheralInPrinter")) {
            // The peripheral's name is stored in the printer, and the encoders look it up by name.
            title = context.getString(StringIds.listing_title_printer);
            String kind = key.substring("insertPeripheralInPrinter".length());
            ArrayList<String> names = kind.equals(context.getString(StringIds.peripheral_first)) ? new CutterDatabase(context).getNames()
                    : kind.equals(context.getString(StringIds.peripheral_second)) ? new DispenserListDatabase(context).getNames()
                    : new ApplicatorDatabase(context).getNames();
            for (String name : names == null ? new ArrayList<String>() : names) {
                if (!"-".equals(name) && !options.contains(name)) {
                    options.add(name);
                }
            }
        } else if (key.startsWith("supportDetails")) {
            title = context.getString(StringIds.support_details);
            int list = key.equals("supportDetailsMalfunction") ? res.R.array.support_details_malfunction
                    : key.equals("supportDetailsEdition") ? res.R.array.support_details_edition
                    : key.equals("supportDetailsPurchases") ? res.R.array.support_details_purchases
                    : res.R.array.support_details_configuration;
            options.addAll(Arrays.asList(context.getResources().getStringArray(list)));
        } else if (key.equals("printProducts")) {
            title = context.getString(StringIds.listing_title_database);
            options = new ProductDbHelper(context).getAllProductNames();
        } else if (key.equals("printCustomers")) {
            title = context.getString(StringIds.listing_title_database);
            options = new CustomerDatabaseHelper(context).getAllCustomerNames();
        } else if (key.equals("printProviders")) {
            title = context.getString(StringIds.listing_title_database);
            options = new ProviderDbHelper(context).getProviderNames();
        }
        if (options == null) {
            options = new ArrayList<>();
        }
    }

    private void set(int titleId, int... optionIds) {
        title = context.getString(titleId);
        for (int id : optionIds) {
            // Two resources that hold the same value are offered once.
            if (!options.contains(context.getString(id))) {
                options.add(context.getString(id));
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getOptions() {
        return options;
    }
}
