/*
 * Breaks a template item's text into line pieces that each fit an estimated width, and gives every
 * piece a computed position. The constructor runs splitIntoPieces right away, so the pieces
 * reflect the template as it was at construction. splitIntoPieces walks the words and grows the
 * current line until adding the next word would pass a width limit. It then stores a serialized
 * deep copy of the template, with that line as its label and its position fields set according to
 * the alignment. getPieces exposes the fixed-size result array, empty slots included.
 */
package app.label2;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import app.model.DetailedItem;
import app.model.ItemBase;
import res.StringIds;

public class TextPaginator {

    /**
     * Fixed capacity of 999: slots are filled in word order, unused slots stay null, and a 1000th
     * emitted line would throw ArrayIndexOutOfBoundsException.
     */
    private ItemBase[] pieces = new ItemBase[999];
    private Context context;
    private DetailedItem template;

    public TextPaginator(Context context, DetailedItem template) {

        this.context = context;
        this.template = template;
        splitIntoPieces();
    }

    // Copies an object through a serialization round trip
    private static Object deepCopy(Object object) {

        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            ObjectOutputStream outputStream2 = new ObjectOutputStream(outputStream);
            outputStream2.writeObject(object);
            // Reading back the bytes written above builds a new object graph that shares no
            // references with the template.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
            ObjectInputStream inputStream2 = new ObjectInputStream(inputStream);
            return inputStream2.readObject();
        }
        catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }

    /**
     * Greedy line breaking: each word is appended to temp, and temp plus a space plus the next
     * word is measured. Too wide closes temp as a new piece; otherwise a space is added and the
     * line keeps growing. The last word is handled separately: the leftover temp becomes a final
     * piece only if it is narrow enough, and counter is not advanced for it.
     */
    private void splitIntoPieces() {

        String alignStart = context.getResources().getString(StringIds.align_start);
        String alignEnd = context.getResources().getString(StringIds.align_end);
        String alignTop = context.getResources().getString(StringIds.align_top);
        String alignBottom = context.getResources().getString(StringIds.align_bottom);

        String text = template.getText();
        // Splitting on runs of whitespace leaves no empty words between words, but an empty text
        // still yields one empty word, and leading whitespace yields an empty first word.
        String[] token = text.split("\\s+");
        ArrayList<String> words = new ArrayList<>(Arrays.asList(token));
        // subtitle2 and category2 act as the two width limits; which one a check uses differs from
        // one alignment branch to the next below.
        double finalWidth = Double.parseDouble(template.getSubtitle2());
        double maxWidth = Double.parseDouble(template.getCategory2());

        Rect bounds = new Rect();
        String temp = "";
        String temp2 = "";
        // Index of the next piece to write; it also sets the per-line position steps.
        int counter = 0;

        for(int i = 0; i < words.size(); ++ i) {

            temp += words.get(i);

            if(i < words.size() - 1) {

                // temp2 is only refreshed while a next word exists; on the last word the branches
                // measure temp instead.
                temp2 = temp + " " + words.get(i + 1);
            }

            Paint textPaint = new Paint();
            textPaint.getTextBounds(temp, 0, temp.length(), bounds);
            // Estimated width: each character counts charWidth, plus a third of charWidth for each
            // gap between characters. Example: temp2 "ab cd" (5 characters) with charWidth 3 gives
            // 15 + 4 * 1 = 19.
            float width = temp2.length() * Float.parseFloat(template.getCharWidth()) +
                    ((temp2.length() - 1)*(Float.parseFloat(template.getCharWidth())/3));
            // Position check value: startX plus counter times region2, e.g. startX 2, region2 10
            // and counter 1 give 12; it must stay below a limit for a piece to be written.
            double testStartX = Double.parseDouble(template.getStartX()) + counter*Double.parseDouble(template.getRegion2());

            if(template.getAlign().equals(alignStart)) {

                // Each line moves down by region2 plus startX from baseValue, e.g. baseValue 100,
                // region2 10, startX 2 and counter 1 give 100 + 2 * 12 = 124.
                double testEndY = Double.parseDouble(template.getBaseValue()) + (counter + 1)*(Double.parseDouble(template.getRegion2()) + Double.parseDouble(template.getStartX()));

                if(i < words.size() - 1) {

                    if(width > finalWidth) {

                        if(testStartX < Double.parseDouble(template.getCategory2())) {

                            // Each piece is a full copy of the template, so every field not set
                            // below keeps the template's value.
                            pieces[counter] = (ItemBase) deepCopy(template);
                            pieces[counter].setLabel(temp);
                            pieces[counter].setAuthor(Double.toString(testEndY));
                            pieces[counter].setKind(alignStart);

                            // Clearing temp and temp2 starts the next line with the following
                            // word; without it the closed line's text would be carried into the
                            // next piece.
                            temp = "";
                            temp2 = "";

                            counter += 1;
                        }
                    }
                    else {

                        // The line still fits, so a separating space is added before the next word
                        // is appended.
                        temp += " ";
                    }
                }
                else {

                    // Final word: the leftover line is measured on its own and, if narrower than
                    // category2, written at index counter without advancing it.
                    float finalWidth2 = temp.length() * Float.parseFloat(template.getCharWidth()) +
                            ((temp.length() - 1)*(Float.parseFloat(template.getCharWidth())/3));

                    if(finalWidth2 < maxWidth) {

                        if(testStartX < Double.parseDouble(template.getCategory2())) {

                            pieces[counter] = (ItemBase) deepCopy(template);
                            pieces[counter].setLabel(temp);
                            pieces[counter].setAuthor(Double.toString(testEndY));
                            pieces[counter].setKind(alignStart);
                        }
                    }
                }
            }
            else if(template.getAlign().equals(alignEnd)) {

                // End alignment counts lines upward: originalValue plus category2, minus (counter
                // + 1) times (region2 + startX), goes into region, while author keeps baseValue
                // for every piece.
                double endX = Double.parseDouble(template.getBaseValue());
                double startY = Double.parseDouble(template.getOriginalValue()) + Double.parseDouble(template.getCategory2());
                double testStartY = startY - (counter + 1)*(Double.parseDouble(template.getRegion2()) + Double.parseDouble(template.getStartX()));
                double testStartX2 = Double.parseDouble(template.getStartX()) + counter*Double.parseDouble(template.getRegion2());

                if(i < words.size() - 1) {

                    if(width > finalWidth) {

                        // Here the position check for a closed line compares against subtitle2,
                        // and the final piece below must be narrower than subtitle2.
                        if(testStartX2 < Double.parseDouble(template.getSubtitle2())) {

                            pieces[counter] = (ItemBase) deepCopy(template);
                            pieces[counter].setLabel(temp);
                            pieces[counter].setRegion(Double.toString(testStartY));
                            pieces[counter].setAuthor(Double.toString(endX));
                            pieces[counter].setKind(alignEnd);

                            temp = "";
                            temp2 = "";

                            counter += 1;
                        }
                    }
                    else {

                        temp += " ";
                    }
                }
                else {

                    float finalWidth2 = temp.length() * Float.parseFloat(template.getCharWidth()) +
                            ((temp.length() - 1)*(Float.parseFloat(template.getCharWidth())/3));

                    if(finalWidth2 < finalWidth) {

                        if(testStartX2 < Double.parseDouble(template.getCategory2())) {

                            pieces[counter] = (ItemBase) deepCopy(template);
                            pieces[counter].setLabel(temp);
                            pieces[counter].setAuthor(Double.toString(endX));
                            pieces[counter].setRegion(Double.toString(testStartY));
                            pieces[counter].setKind(alignEnd);
                        }
                    }
                }
            }
            else if(template.getAlign().equals(alignTop)) {

                // Top alignment: author gets baseValue plus category2 minus the per-line step, and
                // region gets subtitle2 plus originalValue for every piece.
                double endX = Double.parseDouble(template.getBaseValue()) + Double.parseDouble(template.getCategory2());
                double testStartY = endX - (counter + 1)*(Double.parseDouble(template.getRegion2()) + Double.parseDouble(template.getStartX()));
                double testEndX = Double.parseDouble(template.getSubtitle2()) + Double.parseDouble(template.getOriginalValue());

                if(i < words.size() - 1) {

                    if(width > finalWidth) {

                        if(testStartX < Double.parseDouble(template.getCategory2())) {

                            pieces[counter] = (ItemBase) deepCopy(template);
                            pieces[counter].setLabel(temp);
                            pieces[counter].setAuthor(Double.toString(testStartY));
                            pieces[counter].setRegion(Double.toString(testEndX));
                            pieces[counter].setKind(alignTop);

                            temp = "";
                            temp2 = "";

                            counter += 1;
                        }
                    }
                    else {

                        temp += " ";
                    }
                }
                else {

                    float finalWidth2 = temp.length() * Float.parseFloat(template.getCharWidth()) +
                            ((temp.length() - 1)*(Float.parseFloat(template.getCharWidth())/3));

                    if(finalWidth2 < maxWidth) {

                        if(testStartX < Double.parseDouble(template.getCategory2())) {

                            pieces[counter] = (ItemBase) deepCopy(template);
                            pieces[counter].setLabel(temp);
                            pieces[counter].setAuthor(Double.toString(testStartY));
                            pieces[counter].setRegion(Double.toString(testEndX));
                            pieces[counter].setKind(alignTop);
                        }
                    }
                }
            }
            else {

                // Any alignment other than start, end or top lands here and is labelled bottom:
                // author is baseValue plus subtitle2, and region grows downward from
                // originalValue.
                double endY = Double.parseDouble(template.getBaseValue()) + Double.parseDouble(template.getSubtitle2());
                double testStartY = Double.parseDouble(template.getOriginalValue()) + (counter + 1)*(Double.parseDouble(template.getRegion2()) + Double.parseDouble(template.getStartX()));
                double testStartX2 = Double.parseDouble(template.getStartX()) + counter*Double.parseDouble(template.getRegion2());

                if(i < words.size() - 1) {

                    // This branch closes a line when it is wider than category2, not subtitle2.
                    if(width > maxWidth) {

                        if(testStartX2 < Double.parseDouble(template.getSubtitle2())) {

                            pieces[counter] = (ItemBase) deepCopy(template);
                            pieces[counter].setLabel(temp);
                            pieces[counter].setRegion(Double.toString(testStartY));
                            pieces[counter].setAuthor(Double.toString(endY));
                            pieces[counter].setKind(alignBottom);

                            temp = "";
                            temp2 = "";

                            counter += 1;
                        }
                    }
                    else {

                        temp += " ";
                    }
                }
                else {

                    float finalWidth2 = temp.length() * Float.parseFloat(template.getCharWidth()) +
                            ((temp.length() - 1)*(Float.parseFloat(template.getCharWidth())/3));

                    if(finalWidth2 < finalWidth) {

                        if(testStartX2 < Double.parseDouble(template.getCategory2())) {

                            pieces[counter] = (ItemBase) deepCopy(template);
                            pieces[counter].setLabel(temp);
                            pieces[counter].setAuthor(Double.toString(endY));
                            pieces[counter].setRegion(Double.toString(testStartY));
                            pieces[counter].setKind(alignBottom);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns all 999 slots, null ones included; the ArrayList copies the references, so changing
     * the list leaves the array intact, but the pieces themselves are shared.
     */
    public ArrayList<ItemBase> getPieces() {

        return new ArrayList<>(Arrays.asList(pieces));
    }
}
