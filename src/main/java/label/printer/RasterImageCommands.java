/*
 * Builds a raster print job for the project's page: it renders the page at the printer's scale,
 * reduces it to one bit per pixel in one of four orientations and packs it into fixed-width rows.
 * The constructor runs the steps in order: loadSettings sets the prefixes, orientation strings and
 * scale, then renderImage renders, calls rasterize and then buildCommand, which writes the job
 * header with size, length and cutter mode bytes. The output is a run of spaces, the header, the
 * rows and character 26, or "" when there is no project or bitmap.
 */
package label.printer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;

import app.printer2.DeviceDetails;
import app.printer2.PrinterSettings;
import app.printer2.PrinterSettings2;
import app.label2.PageRenderer;
import app.logging.ErrorLogger;
import app.model.ConfigItem;
import app.model.Project;
import res.Strings;
import app.store.CutterDatabase;

public class RasterImageCommands {

    private PrinterSettings profile;
    private Project document;
    private Context context;
    private String initPrefix;
    private String escapePrefix;
    private ConfigItem pageSize;
    private Resources resources;
    private String modeStraight;
    private String modeTop;
    private String modeBottom;
    private String modeSide;
    /**
     * Bytes per output row; shorter rows are padded with NUL up to this count.
     */
    private int columns = 90;
    /**
     * buildCommand replaces this with the page length in rows minus one.
     */
    private int rowCount = columns;
    /**
     * loadSettings replaces the default from the printer settings before rendering.
     */
    private double scale = 12;
    /**
     * Lowest length byte. The default "Q" is sent only when the length is 16777216 or more,
     * because no branch in buildCommand sets it then.
     */
    private String lengthCode="Q";
    private String output = "";

    public RasterImageCommands(PrinterSettings profileValue, Project documentValue, String printAction, Context parent, boolean isFile) {
        profile = profileValue;
        document = documentValue;
        context = parent;

        ErrorLogger printHelper = new ErrorLogger(context);
        resources = context.getResources();

        // A null project leaves output as "".
        if (document != null) {
            pageSize = document.getSettings();
            loadSettings();
            renderImage();
        }
    }

    /**
     * Character 26 follows the last raster row and ends the job.
     */
    private String endMarker() {
        return Character.toString((char) 26);
    }
    
    /**
     * Builds the job header from the page settings and the profile's cutter device. sharedLabel
     * supplies mL and the row length, and sharedPath supplies n; each page value is sent as a
     * single character of its integer value.
     */
    private String buildCommand() {
        Resources res = context.getResources();

        // Fractional values are truncated; "62.5" becomes 62 here.
        int k = (int) Double.parseDouble(pageSize.getSharedLabel());
        String n = Character.toString((char) (int) Double.parseDouble(pageSize.getSharedPath()));
        String mL =  Character.toString((char) k);

        String q = Character.toString((char) 11);
        String nul = Character.toString((char) 0);
        String b = "\u008e";

        // Roll-kind pages send 10 and 0x86 in place of 11 and 0x8E, and send NUL in place of mL.
        if(pageSize.getKind().equals(resources.getString(Strings.rollKind)))
        {
            q = Character.toString((char) 10);
            b = "\u0086";
            mL  =  nul;
        }

        // Default mode bytes, kept when no matching cutter device is found.
        String mode = escapePrefix + "M" + nul + escapePrefix + "K" + nul;
        String temp = profile.getCopies();

        // getCopies holds a device name here; the noDevice string skips the cutter lookup.
        if(!temp.equals(res.getString(Strings.noDevice))) {
            CutterDatabase db = new CutterDatabase(context);
            DeviceDetails dt = db.findByName(temp);

            temp = res.getString(Strings.cutterDeviceName);
            // The mode changes only for a device whose name equals the cutterDeviceName resource
            // and whose address is not the default marker.
            if(dt != null &&
                   dt.getName().equals(temp) &&
                   !dt.getAddress().equals(res.getString(Strings.defaultMarker))
            ){
                
                // The first four serial values select "M@" with an "A" byte taken from the
                // device's firmware number; the fifth selects "K" with 32. If more than one
                // matches, the last match wins. k is reused, but mL already holds its character,
                // so the page value sent does not change.
                temp = res.getString(Strings.cutterSerialFirst);
                if(dt.getSerialNumber().equals(temp))
                {
                    // Non-numeric firmware throws NumberFormatException out of the constructor.
                    k = Integer.parseInt(dt.getFirmware());
                    
                    mode = escapePrefix + "M@" + escapePrefix + "A" + Character.toString((char)k);
                }

                temp = res.getString(Strings.cutterSerialSecond);
                if(dt.getSerialNumber().equals(temp))
                {
                    k = Integer.parseInt(dt.getFirmware());
                    
                    mode = escapePrefix + "M@" + escapePrefix + "A" + Character.toString((char)k);
                }
                
                temp = res.getString(Strings.cutterSerialThird);
                if(dt.getSerialNumber().equals(temp))
                {
                    k = Integer.parseInt(dt.getFirmware());
                    
                    mode = escapePrefix + "M@" + escapePrefix + "A" + Character.toString((char)k);
                }
                
                temp = res.getString(Strings.cutterSerialFourth);
                if(dt.getSerialNumber().equals(temp))
                {
                    k = Integer.parseInt(dt.getFirmware());
                    mode = escapePrefix + "M@" + escapePrefix + "A" + Character.toString((char)k);
                }

                temp = res.getString(Strings.cutterSerialFifth);
                if(dt.getSerialNumber().equals(temp))
                {
                    mode = escapePrefix + "M@" + escapePrefix + "K" + Character.toString((char)32);
                }

            }
        }
        String prefix = initPrefix +
            escapePrefix + "a" + Character.toString((char)1);

        // Page length in rows is scale times the label value, minus one; for example scale 12 and
        // "62" give 744, so k is 743.
        rowCount = (int) (scale * Double.parseDouble(document.getSettings().getSharedLabel()));
        k = rowCount - 1;
        rowCount = k;

        // Length is split into up to three bytes, lowest first
        String middle = nul;
        String high = nul;

        if (k < 256)
        {
            lengthCode = Character.toString((char)k);
        }
        else if (k < 65536) {
            // With k = 743, middle is character 2 and lengthCode is character 231, because 2 * 256
            // + 231 = 743; high stays NUL.
            middle = Character.toString((char)(k / 256));
            lengthCode = Character.toString((char)(k % 256));
        }
        else if (k < 16777216) {
             int km = k / 65536;
             int v = k % 65536;

             high = Character.toString((char)km);
             middle = Character.toString((char)(v / 256));
             lengthCode = Character.toString((char)(v % 256));
        }

        // Layout: the prefix (ESC @, then ESC i a 1), ESC i z with the b and q bytes, n, mL, the
        // three length bytes lowest first, three NULs, the mode bytes, ESC i d with "# ", and ESC
        // i J 1.
        String buildCommand = prefix +
        escapePrefix + "z" + b + q +

        n + mL +

        lengthCode + middle + high + nul + nul + nul;

        buildCommand = buildCommand + mode;

        buildCommand = buildCommand + escapePrefix + "d# ";

        buildCommand = buildCommand + escapePrefix + "J" + Character.toString((char)1);

        return buildCommand;
    }

    private void loadSettings() {
        initPrefix = Character.toString((char) 27) + "@";
        escapePrefix =  Character.toString((char) 27) + "i";

        modeStraight = resources.getString(Strings.orientationStraight);
        modeTop = resources.getString(Strings.orientationTop);
        modeBottom = resources.getString(Strings.orientationBottom);
        modeSide = resources.getString(Strings.orientationSide);

        PrinterSettings2 printer = new PrinterSettings2(context, profile.getModel(), profile.getAddress());
        // A non-numeric model name throws NumberFormatException out of the constructor.
        scale =  Double.parseDouble(printer.getModelName());

        Double.parseDouble(document.getSettings().getSharedLabel());
    }

    /**
     * Turns the bitmap into "g" rows of packed bits. For the straight and bottom positions,
     * or_height times scale spans the bitmap's x range and or_width times scale its y range; top
     * and side read x and y the other way round.
     */
    private String rasterize(Bitmap inBitmap, String or_height, String or_width, String offset_top, String offset_left, String initialPosition, String resizeMode, boolean calculateInverted) {
        int i, j;
        int or_image = 0;
        int outerSize;
        int innerSize;
        double nw_width = 0;
        double nw_length = 0;

        int[][] image;

        // For straight and bottom, image is indexed [outerSize][innerSize]; top and side store it
        // with the two ranges swapped.
        if (initialPosition.equals(modeStraight) || initialPosition.equals(modeBottom)) {
            outerSize = (int) (Double.parseDouble(or_width) * scale);
            innerSize = (int) (Double.parseDouble(or_height) * scale);
            image = new int[outerSize][innerSize];
        }
        else {
            outerSize = (int) (Double.parseDouble(or_height) * scale);
            innerSize = (int) (Double.parseDouble(or_width) * scale);
            image = new int[innerSize][outerSize];
        }

        // STRAIGHT
        if (initialPosition.equals(modeStraight)) {
            for (i = 0; i < outerSize; i++) {
                int p = 00;
                // Reads row i from right to left, so entry 0 holds the bitmap's rightmost pixel
                // and each row comes out mirrored.
                for (j = innerSize - 1; j > -1; j--){
                    int pixel = inBitmap.getPixel(j, i);
                    // A pixel is ink when it is exactly opaque black. With calculateInverted, it
                    // is also ink when any channel is below 100 on a pixel with alpha above 100,
                    // so pure red (green 0) prints and a transparent page stays blank.
                    or_image = pixel == Color.BLACK ? 1 : 0;
                    if (calculateInverted == true) {
                        if (((pixel >> 16 & 0xff) < 100 || (pixel >> 8 & 0xff) < 100 || (pixel & 0xff) < 100) && Color.alpha(pixel) > 100) { or_image = 1; }
                    }
                    image[i][p] = or_image;
                    p = p + 1;
                }
            }

            nw_width = (int) (Double.parseDouble(or_width) * scale);
            nw_length = (int) (Double.parseDouble(or_height) * scale);
        }
        // TOP
        else if (initialPosition.equals(modeTop)) {
            // Reads bitmap column x = i from the bottom up into image[p][i]; bitmap column 0 and
            // row 0 are not read, so those image cells stay 0. The copy step below transposes, so
            // each output row is one bitmap column.
            for (i = 1; i < outerSize; i++) {
                int p = 00;
                for (j = innerSize - 1; j > 00; j--){
                    int pixel = inBitmap.getPixel(i, j);
                    or_image = pixel == Color.BLACK ? 1 : 0;
                    if(calculateInverted == true){
                        if (((pixel >> 16 & 0xff) < 100 || (pixel >> 8 & 0xff) < 100 || (pixel & 0xff) < 100) && Color.alpha(pixel) > 100) { or_image = 1; }
                    }
                    image[p][i] = or_image;
                    p = p + 1;
                }
            }

            nw_width = (int) (Double.parseDouble(or_height) * scale);
            nw_length = (int) (Double.parseDouble(or_width) * scale);
        }
        // BOTTOM
        else if(initialPosition.equals(modeBottom)) {
             int p = 00;
            // Walks both rows and columns backwards, which stores the image turned by 180 degrees.
            // Bitmap row 0 and column 0 are not read, so the last image row and the last entry of
            // each row stay 0.
            for (i = outerSize - 1; i > 00; i--)
            {
                int a = 00;
                for (j = innerSize - 1; j > 00; j--)
                {
                    int pixel = inBitmap.getPixel(j, i);
                    or_image = pixel == Color.BLACK ? 1 : 0;
                    if (calculateInverted == true) {
                        if (((pixel >> 16 & 0xff) < 100 || (pixel >> 8 & 0xff) < 100 || (pixel & 0xff) < 100) && Color.alpha(pixel) > 100) { or_image = 1; }
                    }
                    image[p][a] = or_image;
                    a = a + 1;
                }
                p = p + 1;
            }

            nw_width = (int) (Double.parseDouble(or_width) * scale);
            nw_length = (int) (Double.parseDouble(or_height) * scale);
        } // SIDE
        else if (initialPosition.equals(modeSide)) {
            int a = 00;

            // Reads bitmap columns from right to left, each from top to bottom, into image[j][a];
            // column 0 is not read. After the transposing copy, output row a is bitmap column
            // outerSize - 1 - a.
            for (i = outerSize - 1; i > 00; i--)
            {
                for (j = 00; j < innerSize; j++)
                {
                    int pixel = inBitmap.getPixel(i, j);
                    or_image = pixel == Color.BLACK ? 1 : 0;
                    if (calculateInverted == true) {
                        if (((pixel >> 16 & 0xff) < 100 || (pixel >> 8 & 0xff) < 100 || (pixel & 0xff) < 100) && Color.alpha(pixel) > 100) { or_image = 1; }
                    }
                    image[j][a] = or_image;
                }
                a = a + 1;
            }

            nw_width = (int) (Double.parseDouble(or_height) * scale);
            nw_length = (int) (Double.parseDouble(or_width) * scale);
        }

        // A ratio of 1 makes ai_scale and bi_scale equal ai and bi, so the copy is one to one.
        double ratio = 1;

        int nn2 = (int) (nw_length / 8);

        int resto2 = (int) (nw_length % 8);

        // The row length is padded by its remainder over 8: a length of 100 has remainder 4, so
        // max_x is 104, or 13 bytes. A length of 101 gives 106, which is not a multiple of 8; the
        // packing below fills the missing bits with 0.
        double max_x = nw_length + resto2;

        int nn = (resto2 > 0 ? nn2 + 1 : nn2) / 2;

        // Copy the rotated image into rows of the output width
        int[][] temp = new int[(int) nw_width][(int) max_x];

        // Cells outside the image's ranges stay 0, so padding prints blank. Straight and bottom
        // copy directly, while top and side transpose.
        for (int ai = 0; ai < nw_width; ai++) {
            int ai_scale = (int) (ai / ratio);
            for (int bi = 0; bi < max_x; bi++)
            {
                int bi_scale = (int) (bi / ratio);

                if(ai_scale < outerSize && bi_scale < innerSize) {
                    if (initialPosition.equals(modeStraight) || initialPosition.equals(modeBottom)) {
                        temp[ai][bi] = image[ai_scale][bi_scale];
                    } else {
                        temp[ai][bi] = image[bi_scale][ai_scale];
                    }
                }
            }
        }

        String buildCommand = "";

        for (i = 0; i < nw_width; i++)
        {
            String temp_comp = "";
            int index = 0;
            // Pack eight pixels into one byte, missing pixels count as 0
            for (j = 0; j < max_x; j = j + 8)
            {
                // Bits go most significant first; pixels 1,1,0,0,0,0,0,0 give "11000000", which is
                // 192.
                String temp_byte = Integer.toString(temp[i][j]);

                // With max_x 106, the last group starts at 104. Reading index 106 or beyond
                // throws, and each such missing bit becomes "0".
                try {
                    temp_byte += Integer.toString(temp[i][j + 1]);
                } catch (ArrayIndexOutOfBoundsException ex) {
                    temp_byte += "0";
                }

                try {
                    temp_byte += Integer.toString(temp[i][j + 2]);
                } catch (ArrayIndexOutOfBoundsException ex) {
                    temp_byte += "0";
                }

                try {
                    temp_byte += Integer.toString(temp[i][j + 3]);
                } catch (ArrayIndexOutOfBoundsException ex) {
                    temp_byte += "0";
                }

                try {
                    temp_byte += Integer.toString(temp[i][j + 4]);
                } catch (ArrayIndexOutOfBoundsException ex) {
                    temp_byte += "0";
                }

                try {
                    temp_byte += Integer.toString(temp[i][j + 5]);
                } catch (ArrayIndexOutOfBoundsException ex) {
                    temp_byte += "0";
                }

                try {
                    temp_byte += Integer.toString(temp[i][j + 6]);
                }catch (ArrayIndexOutOfBoundsException ex) {
                    temp_byte += "0";
                }

                try {
                    temp_byte += Integer.toString(temp[i][j + 7]);
                } catch (ArrayIndexOutOfBoundsException ex) {
                    temp_byte += "0";
                }

                String add_command = Character.toString((char)Integer.parseInt(temp_byte, 2));
                String add_nul = Character.toString((char)Integer.parseInt("00000000", 2));

                // The first byte of each row, and any byte at position columns, are sent as NUL
                // instead of their pixels; every other byte carries its packed pixels.
                if(index == 0){
                    temp_comp = temp_comp + add_nul;
                }
                else if(index == columns){
                    temp_comp = temp_comp + add_nul;
                }
                else {
                    temp_comp = temp_comp + add_command;
                }
                index = index + 1;
            }

            String add_nul = Character.toString((char)Integer.parseInt("00000000", 2));

            // Rows with fewer than columns bytes are padded with NUL to exactly 90, while longer
            // rows are sent whole; for example 13 bytes gain 77 NULs.
            for(int mm = index; mm < columns; mm++) {
                temp_comp = temp_comp + add_nul;
            }

            // Every row is sent as "g", a flag byte and the column count. The flag is 0 for
            // every row except the final one, which gets 97.
            if ((double)(i) < nw_width - 1) {
                buildCommand += "g" + Character.toString((char)0) + Character.toString((char)columns) + temp_comp;
            }
            else {
                buildCommand += "g" + Character.toString((char)97) + Character.toString((char)columns) + temp_comp;
            }
        }
        return buildCommand;
    }

    private void renderImage() {
        // Renders the page sharedPath times scale wide and sharedLabel times scale high.
        PageRenderer view = new PageRenderer(context, document, true, profile);
        
        int w = (int) (Double.parseDouble(pageSize.getSharedPath()) * scale);
        int h = (int) (Double.parseDouble(pageSize.getSharedLabel()) * scale);
        // Draw is called to render the data onto a bitmap
        view.draw(null, false, false, new ArrayList<>(), w, h);
                
        // Retrieve the rendered bitmap
        Bitmap bitmap = view.getBitmap(); 
        // Without a bitmap, output stays "" and no header is built.
        if (bitmap == null) {
            return;
        }
                
        String top = pageSize.getSharedPath();
        String left = pageSize.getSharedLabel();
        String resizeMode = "0";

        // Transform the bitmap into a command to draw the card in command protocol.
        String command = rasterize(bitmap, top, left, "0", resizeMode, "0", "imageName", true);
        
        // The job starts with a fixed run of spaces before the header bytes.
        output = "                                                                                                                                                                                                        ";
        output += buildCommand();
        output += command;
        output += endMarker();
    }

    public String getOutput() { return output; }
}
