/*
 * Takes the default printer from the printer database and shows long Toast warnings about its
 * state. The constructor sets the printer settings and a LicenseChecker once. Each warn method
 * then queries the checker, or the printer's paper size, and shows a message only when that check
 * fails. A missing default printer, or one without a model or address, falls back to fixed model
 * and address strings and a checker built from "ZPL".
 */
package label.printer;

import android.content.Context;
import android.widget.Toast;

import app.printer2.PrinterSettings;
import app.printer2.PrinterSettings2;
import res.Strings;
import app.store.PrinterDatabase;

public class PrinterStatusNotifier {

    private PrinterDatabase settings;
    private PrinterSettings2 printer;
    private PrinterSettings profile;
    private LicenseChecker status;
    private Context context;

    public PrinterStatusNotifier(Context parent) {
        context = parent;

        settings = new PrinterDatabase(context);
        profile = settings.getDefaultPrinter();

        if (profile != null) {
            // Building the settings needs both model and address; without either one, the same
            // fallback as for a missing profile is used.
            if (profile.getModel() != null && profile.getAddress() != null) {
                printer = new PrinterSettings2(context, profile.getModel(), profile.getAddress());
                // This checker is built from the printer's paper size value, while both fallbacks
                // pass "ZPL".
                status = new LicenseChecker(printer.getPaperSize());
            } else {
                printer = new PrinterSettings2(context, "Zebra", "Zebra GK420t");
                status = new LicenseChecker("ZPL");
            }
        } else {
            printer = new PrinterSettings2(context, "Zebra", "Zebra GK420t");
            status = new LicenseChecker("ZPL");
        }
    }

    public void warnUnavailable() {
        // The unavailable, no paper, cover open and no ribbon warnings all show the same
        // printerUnavailable text.
        if (!status.isAvailable()) {
            Toast.makeText(context, context.getResources().getString(Strings.printerUnavailable), Toast.LENGTH_LONG).show();
        }
    }

    public void warnNoPaper() {
        if (printer == null) {
            return;
        }
        // A null paper size skips the check, as in warnNoRibbon.
        if (printer.getPaperSize() == null) {
            return;
        }

        if (!status.hasPaper()) {
            Toast.makeText(context, context.getResources().getString(Strings.printerUnavailable), Toast.LENGTH_LONG).show();
        }
    }

    public void warnCoverOpen() {
        if (!status.isCoverClosed()) {
            Toast.makeText(context, context.getResources().getString(Strings.printerUnavailable), Toast.LENGTH_LONG).show();
        }
    }

    public void warnNoRibbon() {
        if (printer == null) {
            return;
        }
        if (printer.getPaperSize() == null) {
            return;
        }

        if (!status.hasRibbon()) {
            Toast.makeText(context, context.getResources().getString(Strings.printerUnavailable), Toast.LENGTH_LONG).show();
        }
    }

    public void warnStopped() {
        // A null getPaperSize skips the message. Only the exact value "STP" shows the stopped
        // message.
        if ("STP".equals(printer.getPaperSize())) {
            Toast.makeText(context, context.getResources().getString(Strings.printerStopped), Toast.LENGTH_LONG).show();
        }
    }
}
