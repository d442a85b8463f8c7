/*
 * Converts an Android Bitmap into monochrome graphics commands for TSPL, CPCL, STP or ESC-POS
 * printers, scanning the image in one of four rotations. encodeBitmap first calls initDimensions
 * to set bytes per line, line count and leftover bits. It then walks the bitmap line by line in
 * the rotation's scan direction, packing eight pixels at a time into one char through pixelToBit
 * and a matching packByte method. Each finished line goes to accumulateRow, which batches
 * consecutive lines and, on a compressible blank line or the last line, has buildCommand turn the
 * batch into one command appended to result. Most steps catch exceptions, log them through
 * ErrorLogger and carry on with whatever was built.
 */
package label.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import app.logging.ErrorLogger;
import res.StringIds;

/**
 * One instance holds all encoding state in fields. blankRow, result and lastPosition are set by
 * the constructor and are not reset inside encodeBitmap.
 */
public class BitmapPrintEncoder {

    int width;
    int height;
    /**
     * Bytes per scan line, rounded up by initDimensions when the line length is not a multiple of
     * eight.
     */
    int chunks;
    /**
     * Number of scan lines; accumulateRow treats index lineCount - 1 as the last line and flushes
     * there.
     */
    int lineCount;
    /**
     * Pixels in the final partial byte of a line, 0 when the line length divides by eight.
     */
    int remainder;
    /**
     * Line index where the next command's batch starts; buildCommand adds or subtracts it from the
     * label's y position.
     */
    int lastPosition;

    /**
     * When false, blank lines are batched like any other line instead of splitting commands.
     */
    private boolean compress = true;
    /**
     * Multiplies the label x and y positions before they are written into a command.
     */
    private double scale;
    /**
     * Lines currently held in pendingRow; reset to zero after each flush.
     */
    private double pendingCount = 0.0;

    private ErrorLogger reporter;
    private Context context;

    private String language;
    /**
     * Grows by one command per flush and is what encodeBitmap returns.
     */
    private String result;
    private String pendingRow;
    /**
     * One line of all-white bytes, chunks long, built in initDimensions and compared against each
     * scanned line.
     */
    private String blankRow;
    private String whiteBits;
    private String blackBits;
    /**
     * Eight copies of whiteBits, used both to pad partial bytes and to build the white byte of
     * blankRow.
     */
    private String padBits;
    private String empty;
    /**
     * Text prepended several times before taking a fixed number of trailing characters, giving
     * fixed-width numeric fields in STP and ESC-POS.
     */
    private String padding;
    private String padSeed;

    /**
     * Black_bits and White_bits are the per-pixel bit texts; Integer.parseInt with radix 2 later
     * needs their concatenation to be binary digits.
     */
    public BitmapPrintEncoder(Context activity, String lang, String Black_bits, String White_bits, double scaleFactor, boolean compressBlankRows) {

        context = activity;
        language = lang;
        blackBits = Black_bits;
        whiteBits = White_bits;
        scale = scaleFactor;
        compress = compressBlankRows;
        lastPosition = 0;

        reporter = new ErrorLogger(context);

        try {

            padSeed = context.getString(StringIds.rotation0);
            padding = padSeed;
            context.getString(StringIds.rotation90);
            context.getString(StringIds.rotation180);
            context.getString(StringIds.rotation270);
            String nup = context.getString(StringIds.emptyText);

            // All text accumulators start from the same emptyText resource value and are appended
            // to from there.
            empty = nup;
            blankRow = nup;
            pendingRow = nup;
            padBits = nup;
            result = nup;

            // Eight white bits, used to pad a partial byte
            for (int x = 0; x < 8; x++) {
                padBits = padBits + whiteBits;
            }

        } catch (Exception e) {
            reporter.log(context.getString(StringIds.errorTitle), context.getString(StringIds.errorEncoderInit), e.getMessage());
        }

    }

    private void accumulateRow(
            String row,
            int yPosition,
            String xPosition,
            String yAnchor,
            int chunkCount
    ) {
        // && binds tighter than ||, so this is true for a blank line under compression or for the
        // last line regardless of content.
        boolean emitBlankRow = row.equals(blankRow) && compress || yPosition + 1 == lineCount;

        if (emitBlankRow) {

            // A last line with content is added to the batch before flushing, so it is printed; a
            // blank last line under compression is dropped.
            if (yPosition + 1 == lineCount && !(row.equals(blankRow) && compress)) {
                pendingRow += row;
                pendingCount++;
            }

            if (pendingCount > 0.0) {
                result += buildCommand(xPosition, yAnchor, lastPosition, chunkCount, pendingRow, pendingCount);
                // The line after the flushing line becomes the vertical offset of the next command.
                lastPosition = yPosition + 1;
                pendingRow = empty;
            } else {
                lastPosition = yPosition + 1;
            }

            pendingCount = 0.0;

        } else {

            pendingRow += row;
            pendingCount++;
        }
    }

    /**
     * Packs pixels x..x+7 of row y left to right into one char. Example: width 20 gives remainder
     * 4; x runs 0, 8, 16, and at 16 the test 16 > 12 reads pixels 16-19 then adds four white pad
     * bits.
     */
    private String packByteForward(int x, int y, Bitmap bmp, boolean Auto_Depth) {

        String byteBits;
        String result = empty;

        try {

            // With remainder 0 the test is skipped, so width 16 at x 8 reads a full byte even
            // though 8 > 8 is false anyway.
            if (x > width - 8 && remainder > 0) {

                byteBits = empty;

                for (int n = 0; n < remainder; n++) {
                    byteBits = byteBits + pixelToBit(bmp.getPixel(x + n, y), Auto_Depth);
                }

                // Pad bits are taken as characters, so this fills the byte to eight bits only when
                // each bit text is one character long.
                byteBits = byteBits + padBits.substring(0, 8 - remainder);


            } else {

                byteBits = pixelToBit(bmp.getPixel(x, y), Auto_Depth) +
                        pixelToBit(bmp.getPixel(x + 1, y), Auto_Depth) +
                        pixelToBit(bmp.getPixel(x + 2, y), Auto_Depth) +
                        pixelToBit(bmp.getPixel(x + 3, y), Auto_Depth) +
                        pixelToBit(bmp.getPixel(x + 4, y), Auto_Depth) +
                        pixelToBit(bmp.getPixel(x + 5, y), Auto_Depth) +
                        pixelToBit(bmp.getPixel(x + 6, y), Auto_Depth) +
                        pixelToBit(bmp.getPixel(x + 7, y), Auto_Depth);

            }

            // The eight bit characters are read as a base-2 number and stored as a single char
            // holding that byte value.
            result = result + Character.toString((char) Integer.parseInt(byteBits, 2));

        } catch (Exception e) {
            // An out-of-range getPixel or a non-binary bit string lands here, and the method
            // returns the empty value instead of a byte.
            reporter.log(context.getString(StringIds.errorTitle), context.getString(StringIds.horizontalPosition), e.getMessage());
        }

        return result;

    }

    /**
     * Used for rotation 180, where x starts at width - 1 and steps down by 8. Width 20 gives x 19,
     * 11, 3; at 3 the partial branch reads pixels 3, 2, 1, 0 then pads four bits.
     */
    private String packByteBackward(int x, int y, Bitmap bmp, boolean Autodepth) {

        String byteBits;
        String result = empty;

        try {

            // With remainder 0, width 16 gives x 15 and 7, and x 7 still reads a full byte down to
            // pixel 0.
            if (x < 8 && remainder > 0) {

                byteBits = empty;

                for (int n = 0; n < remainder; n++) {
                    byteBits = byteBits + pixelToBit(bmp.getPixel(x - n, y), Autodepth);
                }

                byteBits = byteBits + padBits.substring(0, 8 - remainder);


            } else {

                byteBits = pixelToBit(bmp.getPixel(x, y), Autodepth) +
                        pixelToBit(bmp.getPixel(x - 1, y), Autodepth) +
                        pixelToBit(bmp.getPixel(x - 2, y), Autodepth) +
                        pixelToBit(bmp.getPixel(x - 3, y), Autodepth) +
                        pixelToBit(bmp.getPixel(x - 4, y), Autodepth) +
                        pixelToBit(bmp.getPixel(x - 5, y), Autodepth) +
                        pixelToBit(bmp.getPixel(x - 6, y), Autodepth) +
                        pixelToBit(bmp.getPixel(x - 7, y), Autodepth);

            }

            result = result + Character.toString((char) Integer.parseInt(byteBits, 2));

        } catch (Exception e) {
            reporter.log(context.getString(StringIds.errorTitle), context.getString(StringIds.errorPackBackward), e.getMessage());
        }

        return result;

    }

    /**
     * Packs a vertical run of eight pixels in column x going downward, for rotation 270. Height 20
     * gives y 0, 8, 16, and at 16 only pixels 16-19 exist.
     */
    private String packByteDown(int x, int y, Bitmap bmp, boolean Autodepth) {

        String byteBits;
        String result = empty;

        try {

            if (y > height - 8 && remainder > 0) {

                byteBits = empty;

                for (int n = 0; n < remainder; n++) {
                    byteBits = byteBits + pixelToBit(bmp.getPixel(x, y + n), Autodepth);
                }

                byteBits = byteBits + padBits.substring(0, 8 - remainder);


            } else {

                byteBits = pixelToBit(bmp.getPixel(x, y), Autodepth) +
                        pixelToBit(bmp.getPixel(x, y + 1), Autodepth) +
                        pixelToBit(bmp.getPixel(x, y + 2), Autodepth) +
                        pixelToBit(bmp.getPixel(x, y + 3), Autodepth) +
                        pixelToBit(bmp.getPixel(x, y + 4), Autodepth) +
                        pixelToBit(bmp.getPixel(x, y + 5), Autodepth) +
                        pixelToBit(bmp.getPixel(x, y + 6), Autodepth) +
                        pixelToBit(bmp.getPixel(x, y + 7), Autodepth);

            }

            result = result + Character.toString((char) Integer.parseInt(byteBits, 2));

        } catch (Exception e) {
            reporter.log(context.getString(StringIds.errorTitle), context.getString(StringIds.errorPackDown), e.getMessage());
        }

        return result;

    }

    /**
     * Packs eight pixels in column x going upward from y, for rotation 90. Height 20 gives y 19,
     * 11, 3, and at 3 the partial branch reads rows 3 down to 0.
     */
    private String packByteUp(int x, int y, Bitmap bmp, boolean Autodepth) {

        String byteBits;
        String result = empty;

        try {

            if (y < 8 && remainder > 0) {

                byteBits = empty;

                for (int n = 0; n < remainder; n++) {
                    byteBits = byteBits + pixelToBit(bmp.getPixel(x, y - n), Autodepth);
                }

                byteBits = byteBits + padBits.substring(0, 8 - remainder);


            } else {

                byteBits = pixelToBit(bmp.getPixel(x, y), Autodepth) +
                        pixelToBit(bmp.getPixel(x, y - 1), Autodepth) +
                        pixelToBit(bmp.getPixel(x, y - 2), Autodepth) +
                        pixelToBit(bmp.getPixel(x, y - 3), Autodepth) +
                        pixelToBit(bmp.getPixel(x, y - 4), Autodepth) +
                        pixelToBit(bmp.getPixel(x, y - 5), Autodepth) +
                        pixelToBit(bmp.getPixel(x, y - 6), Autodepth) +
                        pixelToBit(bmp.getPixel(x, y - 7), Autodepth);

            }

            result = result + Character.toString((char) Integer.parseInt(byteBits, 2));

        } catch (Exception e) {

            reporter.log(context.getString(StringIds.errorTitle), context.getString(StringIds.errorPackUp), e.getMessage());
        }

        return result;

    }

    /**
     * Returns blackBits or whiteBits for one ARGB pixel; there is no gray level, only two
     * outcomes.
     */
    private String pixelToBit(int currentPixel, boolean Auto_Depth) {

        String nBits = whiteBits;

        if (Auto_Depth) {

            int alpha = Color.alpha(currentPixel);   //alpha

            // Dark if any of red, green or blue is below 100 while alpha is above 100. Example:
            // 0xFF80FF50 has blue 80 and alpha 255, so it prints black; the same color with alpha
            // 96 prints white.
            if ((((currentPixel >> 16) & 0xff) < 100 || ((currentPixel >> 8) & 0xff) < 100 || (currentPixel & 0xff) < 100) && alpha > 100) {

                nBits = blackBits;
            }

        } else if (currentPixel == Color.BLACK) {
            // Without auto depth only exact opaque black counts, so a pixel one step off black
            // prints white.
            nBits = blackBits;

        }

        return nBits;
    }

    /**
     * Formats one batch: chunkCount is bytes per line, pendingCount the lines in rowData, lastLine
     * the batch's starting line.
     */
    private String buildCommand(String xPosition, String yPosition, int lastLine, int chunkCount, String rowData, double pendingCount) {

        String dataStr = rowData;
        String command = context.getString(StringIds.emptyText);

        String separator = context.getString(StringIds.fieldSeparator);
        try {

            // Example: xPosition "10", yPosition "5", scale 2.0 and lastLine 3 give x 20 and y 10
            // + 3 = 13; optimalGrayShades holds that y text.
            if (language.equals("TSPL")) {

                String start_position = Integer.toString((int) (Double.parseDouble(xPosition) * scale));
                int line_y = (int) (Double.parseDouble(yPosition) * scale) + lastLine;
                String optimalGrayShades = Integer.toString(line_y);
               	String Row_count = Integer.toString(chunkCount);
                String Pending_count = Integer.toString((int) pendingCount);
                String Width_length = context.getString(StringIds.tsplBitmapMode);
               	String data = rowData;
				command = context.getString(StringIds.tsplBitmap) + " " + start_position + separator + optimalGrayShades + separator + Row_count
						+ separator + Pending_count + separator + Width_length + separator
						+ data + "\r\n";
            } 

            // Same x and y arithmetic as TSPL, but fields are space separated and bytes per line
            // comes before the line count.
            if (language.equals("CPCL")) {

                String start_position = Integer.toString((int) (Double.parseDouble(xPosition) * scale));
                int line_y = (int) (Double.parseDouble(yPosition) * scale) + lastLine;
                String optimalGrayShades = Integer.toString(line_y);
                String Pending_count = Integer.toString((int) pendingCount);
				String cpcl = "";
				cpcl = "" + "" + context.getString(StringIds.cpclGraphics) + " " + chunkCount + " " + Pending_count + " "
						+ start_position + " " + optimalGrayShades + " " + rowData + "\r\n";
				command = cpcl;
            }

            if (language.equals("STP")) {

                double pc = pendingCount / 8.0;
                int LC = (int) pc;

                if (pc > 0.0) {
                    LC++;
                    for (int x = (int) pendingCount % 8; x < 8; x++) {
                        dataStr += blankRow;
                    }
                }

                // Three copies of padding plus the number, cut to the last three characters, gives
                // a three-character count field.
                String Padding = padding + padding + padding + LC;
                String Pending_count = Padding.substring(Padding.length() - 3);

                String Padding2 = padding + padding + padding + chunkCount;
                String Row_count = Padding2.substring(Padding2.length() - 3);

                String Esc = Character.toString((char) 27);

                Padding = padding + padding + padding + padding + (int) (Double.parseDouble(xPosition) * scale);
                String nx = Padding.substring(Padding.length() - 4);

                // Unlike TSPL and CPCL, the start line is subtracted here, along with a fixed 6.
                // Example: yPosition "50", scale 1, lastLine 4 gives 40.
                Padding = padding + padding + padding + padding + (int) (Double.parseDouble(yPosition) * scale - lastLine - 6.0);
                String ny = Padding.substring(Padding.length() - 4);

                String xPos = context.getString(StringIds.horizontalPosition) + nx;
                String yPos = context.getString(StringIds.verticalPosition) + ny;

                // Each segment starts with ESC (char 27): start code, x position, y position, then
                // graphics mode with the three-character bytes-per-line and line-group counts,
                // followed by the data.
                command = Esc + context.getString(StringIds.stpStart);
                command += Esc + xPos;
                command += Esc + yPos;
                command += Esc + context.getString(StringIds.stpGraphics) + context.getString(StringIds.stpGraphicsMode) + Row_count + Pending_count;
                command += dataStr;
                command += "\r\n"; //Adding carriage return, line feed

            }

            // Chars 29, 118 and 48 are GS, 'v' and '0', the ESC/POS raster image header; padding4
            // fills the mode byte.
            if (language.equals("ESC-POS")) {

                String Gs = Character.toString((char) 29);
                String v = Character.toString((char) 118);
                String n0 = Character.toString((char) 48); //(0)
                String padding4 = padding;
                String Row_count = padding + padding + padding + padding + chunkCount;
                Row_count = Row_count.substring(Row_count.length() - 4);

                // Width in bytes and row count are split into low and high bytes. Example: 300
                // gives low 44 and high 1.
                String rl = Row_count.substring(0, 2);
                String rh = Row_count.substring(Row_count.length() - 2);

                int nH = chunkCount / 256;
                int nL = chunkCount % 256;

                String strH = Character.toString((char) nH);
                String strL = Character.toString((char) nL);

                String pcl = padding + padding + padding + padding + (int) pendingCount;
                pcl = pcl.substring(pcl.length() - 4);

                String pch = pcl.substring(0, 2);
                String pcl2 = pcl.substring(pcl.length() - 2);

                // The line count is split into low and high bytes the same way as the width.
                int pcH = (int) pendingCount / 256;
                int pcL = (int) pendingCount % 256;

                String pcStrH = Character.toString((char) pcH);
                String pcStrL = Character.toString((char) pcL);

                // Order is header, mode, width low/high, height low/high, data; unlike the other
                // languages no CRLF is added.
                command = Gs + v + n0 + padding4 + strL + strH + pcStrL + pcStrH + rowData;
            }

        } catch (Exception e) {

            reporter.log(context.getString(StringIds.errorTitle), context.getString(StringIds.errorBuildCommand), e.getMessage());
        }

        // If language matches none of the four names, the emptyText value is returned and
        // appended.
        return command;
    }

    /**
     * Example: a 20 x 30 bitmap at rotation 0 gives chunks 3, remainder 4 and lineCount 30; at
     * rotation 90 it gives chunks 4, remainder 6 and lineCount 20.
     */
    private void initDimensions(String Direction, Bitmap theBitmap) {

        try {

            height = theBitmap.getHeight();
            width = theBitmap.getWidth();

            if (Direction.equals(context.getString(StringIds.rotation0)) || Direction.equals(context.getString(StringIds.rotation180))) {

                chunks = width / 8;
                remainder = width % 8;
                lineCount = height;

            } else {

                chunks = height / 8;
                remainder = height % 8;
                lineCount = width;

            }

            // Rounds bytes per line up so the partial byte gets its own char.
            if (remainder > 0) {
                chunks++;
            }

            // Appends one white byte per chunk to blankRow's current contents.
            for (int n = 0; n < chunks; n++) {
                blankRow = blankRow + Character.toString((char) Integer.parseInt(padBits, 2));
            }

        } catch (Exception e) {
            reporter.log(context.getString(StringIds.errorTitle), context.getString(StringIds.stpGraphicsMode), e.getMessage());
        }

    }

    /**
     * labelXPosition and labelYPosition must parse as doubles in buildCommand, or that command is
     * logged and left empty.
     */
    public String encodeBitmap(Bitmap theBitmap, String labelXPosition, String labelYPosition, String bitmapRotation, boolean auto_Depth) {

        // Must run first: every packByte method and accumulateRow read width, height, remainder,
        // chunks and lineCount set here.
        initDimensions(bitmapRotation, theBitmap);

        try {

            // The same rotation resource strings used by initDimensions pick the scan order; an
            // unmatched rotation returns result unchanged.
            if (bitmapRotation.equals(context.getString(StringIds.rotation0))) {

                try {

                    // Rows top to bottom, bytes left to right, using y itself as the line index.
                    for (int y = 0; y < height; y++) { //Line by line from left Top

                        String bytes = empty;
                        for (int x = 0; x < width; x += 8) {
                            bytes += packByteForward(x, y, theBitmap, auto_Depth);
                        }

                        accumulateRow(bytes, y, labelXPosition, labelYPosition, chunks);
                    }

                } catch (Exception e) {
                    reporter.log(context.getString(StringIds.errorTitle), context.getString(StringIds.errorEncodeRotation0), e.getMessage());
                }
            } else if (bitmapRotation.equals(context.getString(StringIds.rotation90))) {

                try {

                    // Columns left to right, bytes from the bottom row upward, with x as the line
                    // index.
                    for (int x = 0; x < width; x++) { //Line by line from Left Bottom

                        String bytes = empty;
                        for (int y = height - 1; y > -1; y -= 8) {
                            bytes += packByteUp(x, y, theBitmap, auto_Depth);
                        }

                        accumulateRow(bytes, x, labelXPosition, labelYPosition, chunks);
                    }

                } catch (Exception e) {
                    reporter.log(context.getString(StringIds.errorTitle), context.getString(StringIds.errorEncodeRotation90), e.getMessage());
                }
            } else if (bitmapRotation.equals(context.getString(StringIds.rotation180))) {

                try {

                    // z counts lines from 0 while y runs backward, so accumulateRow still sees
                    // indices 0..lineCount - 1 and flushes on the last.
                    for (int y = height - 1, z = 0; y > -1; y--, z++) { //Line by line from Right Bottom

                        String bytes = empty;
                        for (int x = width - 1; x > -1; x -= 8) {
                            bytes += packByteBackward(x, y, theBitmap, auto_Depth);
                        }

                        accumulateRow(bytes, z, labelXPosition, labelYPosition, chunks);
                    }


                } catch (Exception e) {
                    reporter.log(context.getString(StringIds.errorTitle), context.getString(StringIds.errorEncodeRotation180), e.getMessage());
                }
            } else if (bitmapRotation.equals(context.getString(StringIds.rotation270))) {

                try {

                    // Columns right to left, bytes top down; z again supplies the line index from
                    // 0.
                    for (int x = width - 1, z = 0; x > -1; x--, z++) {

                        String bytes = empty;
                        for (int y = 0; y < height; y += 8) {
                            //Line by line from Right Top
                            bytes += packByteDown(x, y, theBitmap, auto_Depth);
                        }

                        accumulateRow(bytes, z, labelXPosition, labelYPosition, chunks);
                    }

                } catch (Exception e) {
                    reporter.log(context.getString(StringIds.errorTitle), context.getString(StringIds.stpGraphics), e.getMessage());
                }

            }

        } catch (Exception e) {
            reporter.log(context.getString(StringIds.errorTitle), context.getString(StringIds.errorEncode), e.getMessage());
        }

        // Contains every command flushed by this and any earlier call on the instance.
        return result;

    }

}
