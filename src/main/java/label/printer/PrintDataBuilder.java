/*
 * Renders the project's page to a bitmap at the printer's scale, encodes it with
 * BitmapPrintEncoder and stores the result framed by the header string. The constructor reads
 * resources and the scale first, then assembles; getResult only returns what was stored. A
 * rendering or encoding failure is reported through ErrorLogger, and the header string takes the
 * image's place.
 */
package label.printer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.util.ArrayList;

import app.printer2.PrinterSettings;
import app.printer2.PrinterSettings2;
import app.label2.PageRenderer;
import app.logging.ErrorLogger;
import app.model.Project;
import res.Strings;

/**
 * Wraps one rendered page bitmap, converted by BitmapPrintEncoder, with the header string.
 */
public class PrintDataBuilder {

    private PrinterSettings profile;
    private Project document;

    private String result;
    private String header;
    private String countText;
    private String emptyText;
    /**
     * Shows the error dialog when renderBitmap fails.
     */
    private ErrorLogger printHelper;
    private Context context;
    private Resources resources;
    private String model;
    /**
     * loadResources sets this from the printer settings; it stays 0 when no project was given,
     * because nothing is built then.
     */
    private double scale = 0;
    
    public PrintDataBuilder(PrinterSettings profileValue, Project documentValue, String printAction, Context parent, boolean isCard) {
        profile = profileValue;
        document = documentValue;
        countText = printAction;

        context = parent;

        printHelper = new ErrorLogger(context);
        resources = context.getResources();

        // With a null project nothing is assembled, and getResult returns null.
        if (document != null) {
            loadResources();
            assemble();
        }
    }
    
    private String getHeader() { return header; }

    /**
     * Returns the same string as getHeader.
     */
    private String getFooter() { return header; }

    private String renderBitmap() {
        // Return this if operation fails
        String image = header;
        try {
            String widthText = document.getSettings().getSharedPath();
            String heightText = document.getSettings().getSharedLabel();

            // The page size comes from the shared settings times scale; for example "50" with
            // scale 12 gives 600 pixels.
            int width = (int)(Double.parseDouble(widthText) * scale);
            int height = (int)(Double.parseDouble(heightText) * scale);
            // Draw is called to render the data onto a bitmap
            PageRenderer view = new PageRenderer(context, document, true, profile);
            view.draw(null, false, false, new ArrayList<>(), width, height);
            // Retrieve the rendered bitmap
            Bitmap bitmap = view.getBitmap();

            // Transform the bitmap into a command to draw the card in command protocol
            BitmapPrintEncoder converter = new BitmapPrintEncoder(context, "ESC-POS", model, emptyText, scale, false);
            // The encoder uses model, emptyText and scale, which loadResources sets, so
            // loadResources has to run before assemble.
            image = converter.encodeBitmap(bitmap, emptyText, emptyText, emptyText, true);
        } catch (Exception ex) {
            // Any exception, including a non-numeric page size, is shown to the user and not
            // rethrown; image keeps the header value.
            printHelper.showError(context.getString(Strings.errorTitle), context.getString(Strings.printErrorMessage), ex.getMessage());
        }

        return image;
    }

    private void loadResources() {
        header = context.getString(Strings.emptyString);

        resources.getString(Strings.orientationStraight);
        resources.getString(Strings.orientationTop);
        resources.getString(Strings.orientationBottom);
        resources.getString(Strings.orientationSide);
        emptyText = context.getString(Strings.paddingBit);
        Character.toString((char) 29);
        Character.toString('v');
        Character.toString((char) 48);
        
        model = context.getString(Strings.defaultPrinterModel);

        PrinterSettings2 printer = new PrinterSettings2(context, profile.getModel(), profile.getAddress());
        // A non-numeric model name throws NumberFormatException out of the constructor, since this
        // runs outside any try.
        scale = Double.parseDouble(printer.getModelName());
    }

    private void assemble() {
        // The result is the header, the footer (which is also the header), the encoded page, then
        // the header again.
        result = header;
        result += getFooter();
        result += renderBitmap();
        result += getHeader();
    }


    /* A method to retrieve the command to be sent to the printer */
    public String getResult() {
        try {
            int numCopies = Integer.parseInt(countText);
        } catch (Exception ex) {
        }

        // Returns null when the constructor got a null project.
        return result;
    }
}
