/*
 * Builds one text print job for a card printer: a fixed header of ESC-coded settings and opening
 * tags, then one binary raster block for each project note that yields a bitmap, then a fixed
 * footer that closes the tags. The constructor does all the work, and getOutput only returns the
 * stored string. loadScale must run before buildOutput, because imageCommands multiplies each
 * note's size by scale. Each image is decoded, scaled to its note size, thresholded to one bit per
 * pixel and packed eight pixels to a character inside a length-prefixed block.
 */
package label.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.printer2.PrinterSettings;
import app.printer2.PrinterSettings2;
import app.label2.BitmapScaler;
import app.model.Project;
import app.model.ThumbnailItem;
import res.Drawables;
import res.Strings;

public class BinaryImageCommands {
    private PrinterSettings profile;
    private Project document;

    /**
     * Stays null when the constructor gets a null project, since neither loadScale nor buildOutput
     * runs then.
     */
    private String output;

    private Context context;
    /**
     * Multiplier from note size values to pixel counts; loadScale replaces the default 12 before
     * any image is sized.
     */
    private double scale = 12;

    public BinaryImageCommands(PrinterSettings profileValue, Project documentValue, String printAction, Context parent) {
        profile = profileValue;
        document = documentValue;

        context = parent;

        // With a null project, output stays null and getOutput returns null.
        if (document != null) {
            loadScale();
            buildOutput();
        }
    }
    
    /**
     * Writes a BINARY closing tag first, then closes FACE, CARD and DOC in the reverse of the
     * order headerCommands opened them, and ends with END. Each tag is followed by an ESC "Psync"
     * line, as in the header.
     */
    private String footerCommands() {

        return context.getString(Strings.emptyString)+
        "</BINARY>" + Character.toString((char) 27) + "Psync;10;1\n" +
        "</FACE>"+ Character.toString((char) 27) +"Psync;10;0\n" +
        Character.toString((char) 27) + "Se\n" +
        Character.toString((char) 27) + "Psync;6;1\n" +
        "</CARD>" + Character.toString((char) 27) + "Psync;6;0\n" +
        Character.toString((char) 27) + "Psync;4;1\n" +
        "</DOC>" + Character.toString((char) 27) + "Psync;4;0\n" +
        Character.toString((char) 27) + "Pcla;0\n" +
        Character.toString((char) 27) + "Psid;0\n" +
        Character.toString((char) 27) + "Psync;11;1\n" +
        "<END>" + Character.toString((char) 27) + "Psync;11;0\n";
    }
    
    /**
     * Concatenates one raster block per note, in note order; a note whose image cannot be decoded
     * adds nothing.
     */
    private String imageCommands() {
        String imageCommands = "";
        
        for (int i = 0; i < document.getNoteCount(); i++) {
            ThumbnailItem current = document.getNote(i);
            Bitmap bitmap;
            
            // Embedded image
            if (current.getSummary().equals(context.getResources().getString(Strings.defaultMarker))){
                // A summary equal to the default marker selects the bundled default drawable; any
                // other summary is read as a file path.
                bitmap = BitmapFactory.decodeResource(context.getResources(), Drawables.defaultImage);
            }
            else {
                bitmap = BitmapFactory.decodeFile(current.getSummary());
            }

            // decodeFile and decodeResource return null for a missing or unreadable image, and
            // such a note is skipped instead of failing the job.
            if (bitmap == null) {
                continue;
            }

            // Shrink image to the target size
            BitmapScaler reducer = new BitmapScaler();
            // The note value and extra give the target size in the units scale expects; for
            // example a note of "54" with scale 12 gives a width of 648. A non-numeric value
            // throws NumberFormatException out of the constructor.
            int newWidth = (int)(Double.parseDouble(current.getNote()) * scale);
            int newHeight = (int)(Double.parseDouble(current.getExtra()) * scale);
            Bitmap sized = reducer.scaleTo(bitmap, newWidth, newHeight);
            
            // Reduced image to binary data
            String command = rasterToBinary(sized);
            // rasterToBinary throws IllegalStateException on failure, so one bad image aborts the
            // whole build instead of leaving a gap in the job.
            imageCommands += command;
        }

        return imageCommands;
    }

    /**
     * Opens HEADER, OPTION at 300x300 dpi, DOC with Duplex=0, CARD and FACE, in that order.
     * footerCommands closes them in reverse, so any change to the nesting has to be made in both
     * methods.
     */
    private  String headerCommands() {
        String textHeader = context.getString(Strings.emptyString)+
        Character.toString((char) 27) + "Psync;1;0\n" +
        "<HEADER>" + Character.toString((char) 27) + "Psmgr;1\n" +
        Character.toString((char) 27) + "Ppws;1614186895\n" +
        Character.toString((char) 27) + "Pcla;1\n" +
        Character.toString((char) 27) + "Psid;2\n" +
        Character.toString((char) 27) + "Pr;105;t\n" +
        Character.toString((char) 27) + "Pwres;300;300;105\n" +
        Character.toString((char) 27) + "Psk;10\n" +
        Character.toString((char) 27) + "Piqla;a;d\n" +
        Character.toString((char) 27) + "Pmc;h\n" +
        Character.toString((char) 27) + "Pmt;1;1\n" +
        Character.toString((char) 27) + "Pmt;2;2\n" +
        Character.toString((char) 27) + "Pmt;3;3\n" +
        Character.toString((char) 27) + "Peoic;k;D\n" +
        Character.toString((char) 27) + "Psync;2\n" +
        "</HEADER>" + Character.toString((char) 27) + "Psync;12;1\n" +
        "<OPTION Dpi=300x300>" + Character.toString((char) 27) + "Psync;13;0\n" +
        "</OPTION>" + Character.toString((char) 27) + "Psync;3;1\n" +
        "<DOC Duplex=0>" + Character.toString((char) 27) + "Psync;3;0\n" +
        Character.toString((char) 27) + "Psync;5;1\n" +
        "<CARD>" + Character.toString((char) 27) + "Psync;5;0\n" +
        Character.toString((char) 27) + "Ss\n" +
        Character.toString((char) 27) + "Mr;s\n" +
        Character.toString((char) 27) + "Psync;9;1\n" +
        "<FACE>" + Character.toString((char) 27) + "Psync;9;0\n" +
        Character.toString((char) 27) + "Sr\n" +
        Character.toString((char) 27) + "Pc;a;=;10\n" +
        Character.toString((char) 27) + "Pl;a;=;10\n" +
        Character.toString((char) 27) + "Pc;k;=;10\n" +
        Character.toString((char) 27) + "Pc;o;=;10\n";
        
        return textHeader;
    }

    /**
     * Takes scale from printer settings built from the profile's model and address. getModelName
     * must return a number; otherwise NumberFormatException escapes the constructor.
     */
    private void loadScale() {
        String escapePrefix = Character.toString((char) 27);
        String initPrefix = Character.toString((char) 27);
        
        PrinterSettings2 printer = new PrinterSettings2(context, profile.getModel(), profile.getAddress());
        scale = Double.parseDouble(printer.getModelName());
    }

    // Converts a bitmap to command data for printing
    private String rasterToBinary(Bitmap inBitmap) {
        String textHeader = context.getString(Strings.emptyString);

        try {
            int i, j, k;
            int image[][];
            
            // The raster is always 648 pixels wide and 1016 tall, whatever the bitmap's size.
            // getPixel throws IllegalArgumentException on a smaller bitmap, and the catch below
            // turns that into IllegalStateException. image holds 1 for ink and 0 for blank,
            // indexed as [row][column].
            image = new int[1016][648];
            for (i = 0; i < 1016; i++)
            {
                for (j = 0; j < 648; j++)
                {
                    int captureColor = inBitmap.getPixel(j, i);
                    int value = 0;
                    // A pixel is blank when it is fully transparent or when all three channels are
                    // at least 100.
                    if ((captureColor >>> 24) == 0 || (captureColor >> 16 & 0xff) >= 100 && (captureColor >> 8 & 0xff) >= 100 && (captureColor & 0xff) >= 100) {
                        value = 0;
                    } else {
                        value = 1;
                    }
                    image[i][j] = value;
                }
            }
            
            String command = context.getString(Strings.emptyString);
            // NUL character used to pad each packed row.
            String add_nul = Character.toString((char)Integer.parseInt("00000000", 2));
            for (i = 0; i < 1016; i++)
            {                
                String temp_comp2 = context.getString(Strings.emptyString);
                // Packs eight neighbouring pixels into one character, with the leftmost pixel as
                // the highest bit; for example pixels 1,0,0,0,0,0,0,1 form "10000001", which is
                // 129. 648 / 8 gives 81 characters per row.
                for (j = 0; j < 648; j += 8)
                {
                    String temp_byte = command;
                    
                    try {
                        temp_byte = Integer.toString(image[i][j]);
                        temp_byte += Integer.toString(image[i][j + 1]);
                        temp_byte += Integer.toString(image[i][j + 2]);
                        temp_byte += Integer.toString(image[i][j + 3]);
                        temp_byte += Integer.toString(image[i][j + 4]);
                        temp_byte += Integer.toString(image[i][j + 5]);
                        temp_byte += Integer.toString(image[i][j + 6]);
                        temp_byte += Integer.toString(image[i][j + 7]);
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        temp_byte += context.getString(Strings.paddingBit);
                    }                   

                    String add_command = Character.toString((char)Integer.parseInt(temp_byte, 2));
                    
                    temp_comp2 += add_command;
                }
                
                // The row already holds 81 characters, so appending seven NULs and cutting back to
                // 81 keeps every row exactly 81 long; the 1016 rows add 82296 raster characters.
                textHeader += (temp_comp2 + add_nul + add_nul + add_nul + add_nul + add_nul + add_nul + add_nul).substring(0, 81);
            }

            k = textHeader.length();
            System.out.println("TAMA\u00d1O:__________________");
            System.out.println(textHeader.length());

            // Size is the raster length plus 9, which counts ESC, "Db;k;2;" and the closing
            // newline (1 + 7 + 1).
            textHeader = "<BINARY Size="+ (k+9) +">" + Character.toString((char) 27) + "Db;k;2;" + textHeader + "\n";
        }
        catch (Exception ex) {
                // On any failure, the error is passed on so that no partial raster is sent.
                System.out.println("ERROR: " + ex.getMessage());
                throw new IllegalStateException("Image conversion failed", ex);
        }

        return textHeader;
        
    }

    private void buildOutput() {
        output = headerCommands();

        if (document.getNoteCount() > 0) {
            output += imageCommands();
        }
        
        output += footerCommands();
    }

    public String getOutput() { return output; }
}
