/*
 * Keeps up to five link rows, each naming an object of a Project together with a cut mode and
 * start and end numbers, and builds one text by cutting and joining those objects' texts. The
 * constructor parses a "[LNK]!row!row..." string into four parallel arrays indexed by row. When
 * the marker is wrong it falls back to five default rows, then fills the name and value lists from
 * ListItemBuilder. Setters change rows in place; serialize writes all rows out, and buildCutText
 * reads them in row order.
 */
package app.pricing;

import android.content.Context;
import android.widget.Toast;

import app.model.Project;

import app.listing.ListItemBuilder;

import res.StringIds;

import java.util.ArrayList;

public class TextCutLinks {

    /**
     * Accumulates the output of buildCutText; serialize uses a local of the same name and leaves
     * this field alone.
     */
    private String resultText = "";

    /**
     * Parse cursors kept as fields, so applyDefaultLinks must reset them to 0 before it parses
     * again.
     */
    private int fieldIndex = 0;
    private int rowIndex = 0;
    /**
     * Parallel columns: row r of the source, counting from 1, stores its name, mode, start and end
     * at index r-1; a slot never filled stays null.
     */
    private String[] firstFields = new String[5];
    private String[] secondFields = new String[5];
    private String[] thirdFields = new String[5];
    private String[] fourthFields = new String[5];

    private Project repository;
    private String source;
    private ArrayList<String> nameList = new ArrayList<>();
    private ArrayList<String> valueList = new ArrayList<>();
    private Context context;

    public TextCutLinks(Project repository, String source, Context context) {
        this.repository = repository;
        this.source = source;
        this.context=context;

        parseSource();
        loadLists();
    }

    // Format: [LNK]!name|cutMode|start|end!name|cutMode|start|end!...
    private void parseSource() {

        if (source != null) {
            int wInit = 0;
            String wTerminator = "";
            for (wInit = 0; wInit < source.length(); wInit++) {
                // A "|" moves to the next field and a "!" starts a new row at field 0; text before
                // the first "!" is the marker. For "[LNK]!a|m|0|3!" slot 0 gets "a", "m", "0" and
                // "3".
                String wChar = source.substring(wInit, wInit + 1);
                if (wChar.equals("|")) {
                    fieldIndex++;
                }
                else {
                    if (wChar.equals("!")) {
                        rowIndex++;
                        fieldIndex=0;
                    }
                    else {
                        if (rowIndex==0) {
                            wTerminator=wTerminator+wChar;
                        }
                        else {
                            // Slots start null, so the first character is stored directly and
                            // later ones are appended; a fifth or later field in a row is dropped.
                            if (fieldIndex==0) {
                                if (firstFields[rowIndex-1]!=null) {
                                    firstFields[rowIndex-1]+=wChar;
                                }
                                else {
                                    firstFields[rowIndex-1]=wChar;
                                }
                            }
                            if (fieldIndex==1) {
                                if (secondFields[rowIndex-1]!=null) {
                                    secondFields[rowIndex-1]+=wChar;
                                }
                                else {
                                    secondFields[rowIndex-1]=wChar;
                                }
                            }
                            if (fieldIndex==2) {
                                if (thirdFields[rowIndex-1]!=null) {
                                    thirdFields[rowIndex-1]+=wChar;
                                }
                                else {
                                    thirdFields[rowIndex-1]=wChar;
                                }
                            }
                            if (fieldIndex==3) {
                                if (fourthFields[rowIndex-1]!=null) {
                                    fourthFields[rowIndex-1]+=wChar;
                                }
                                else {
                                    fourthFields[rowIndex-1]=wChar;
                                }
                            }
                        }
                    }
                }
            }
            // A null source skips parsing and leaves every slot null; any other source whose
            // marker is not "[LNK]" is replaced by defaults.
            if (!wTerminator.equals("[LNK]")) {
                applyDefaultLinks();
            }
        }
    }

    private void loadLists() {
        // Names and values are the titles and subtitles ListItemBuilder builds for the repository,
        // replacing the empty lists set at declaration.
        ListItemBuilder wList = new ListItemBuilder(repository);
        nameList =wList.getTitles();
        valueList =wList.getSubtitles();
    }

    private void applyDefaultLinks() {
        // Clears all parse state and builds five rows of name "-", the none cut mode, and 0 for
        // start and end. The new source begins with "[LNK]", so the nested parseSource keeps it
        // and does not call back here.
        String wStandard = context.getResources().getString(StringIds.cut_none);
        fieldIndex = 0;
        rowIndex = 0;
        firstFields = new String[5];
        secondFields = new String[5];
        thirdFields = new String[5];
        fourthFields = new String[5];
        source = "[LNK]"+"!-|"+wStandard+"|0|0"+"!-|"+wStandard+"|0|0"+"!-|"+wStandard+"|0|0"+"!-|"+wStandard+"|0|0"+"!-|"+wStandard+"|0|0";
        parseSource();
    }

    public String serialize() {
        String resultText="[LNK]!";
        // Always writes all five rows after the "[LNK]!" marker, each followed by "!".
        for (int ind=0; ind<5; ind++) {
            resultText=resultText+firstFields[ind]+"|"+secondFields[ind]+"|"+thirdFields[ind]+"|"+fourthFields[ind]+"!";
        }
        return resultText;
    }

    public ArrayList<String> getValueList() {
        return valueList;
    }

    /**
     * Getters read one slot of the given row, index 0 to 4; an unfilled slot returns null.
     */
    public String getFirstField(int nIndex) {
        return firstFields[nIndex];
    }

    public String getSecondField(int nIndex) {
        return secondFields[nIndex];
    }

    public String buildCutText() {

        String wBaseText = "";
        resultText = "";

        // Rows are handled in order, and the loop stops at the first row whose name equals the
        // localized none option, so later rows are skipped even when filled.
        for (int index=0; index<5;index++) {

            String wMarkerName=firstFields[index];

            if (firstFields[index].equals(context.getResources().getString(StringIds.option_none))) { break; }

            // The name is looked up among markers, elements, shapes and texts in that order; a
            // later match overwrites an earlier one, so a text object wins over a marker with the
            // same name.
            for (int ind=0; ind<repository.getMarkerCount(); ind++) {
                if (repository.getMarker(ind).getName().equals(wMarkerName)) {
                    wBaseText=repository.getMarker(ind).getText();
                }
            }

            for (int ind=0; ind<repository.getElementCount(); ind++) {
                if (repository.getElement(ind).getName().equals(wMarkerName)) {
                    wBaseText=repository.getElement(ind).getText();
                }
            }

            for (int ind=0; ind<repository.getShapeCount(); ind++) {
                if (repository.getShape(ind).getName().equals(wMarkerName)) {
                    wBaseText=repository.getShape(ind).getText();
                }
            }

            for (int ind=0; ind<repository.getTextCount(); ind++) {
                if (repository.getText(ind).getName().equals(wMarkerName)) {
                    wBaseText=repository.getText(ind).getText();
                }
            }

            int wBaseLength=wBaseText.length();

            // Start and end are parsed for every row whatever its mode, so both must be integer
            // text or parseInt throws out of this method.
            int wCutLeftInit=Integer.parseInt(thirdFields[index]);

            int wCutLeftEnd=Integer.parseInt(fourthFields[index]);

            String wActualSentence = "";

            // The none mode appends the whole text unchanged.
            if (secondFields[index].equals(context.getResources().getString(StringIds.cut_none))) {
                System.out.println("Sen recorte");
                wActualSentence=wBaseText;
                resultText=resultText+wActualSentence;
            }

            if (secondFields[index].equals(context.getResources().getString(StringIds.cut_left))) {
                System.out.println("Recorte esquerdo");

                // A left cut keeps the first start characters: "ABCDEF" with start 3 gives "ABC".
                // A start past the length is set to length minus 1 (at least 0) and a toast is shown.
                if (wCutLeftInit>wBaseLength) {
                    System.out.println("Recorte esquerdo caso A");
                    wCutLeftInit=Math.max(wBaseLength-1,0);
                    Toast.makeText(context,context.getResources().getString(StringIds.cut_error_start_out_of_range),Toast.LENGTH_LONG).show();
                }
                wActualSentence=wBaseText.substring(0,wCutLeftInit);
                resultText=resultText+wActualSentence;
            }
            else {
                // Every mode except the left cut starts from the whole text, which the right and
                // middle cuts below then slice.
                wActualSentence=wBaseText;
            }

            // With "ABCDEF" (length 6) and end 2, the start becomes 6-(2+1)=3, and substring(3,6)
            // gives "DEF".
            if (secondFields[index].equals(context.getResources().getString(StringIds.cut_right))) {
                // An end of at least the length gives a negative start, which is clamped to 0 so
                // the whole text is kept: "ABC" with end 5 gives 3-6=-3, then 0, then "ABC".
                wCutLeftEnd=wCutLeftEnd+1;
                wCutLeftEnd=wBaseLength-wCutLeftEnd;
                if (wCutLeftEnd<0) {
                    wCutLeftEnd=0;
                }
                wActualSentence=wActualSentence.substring(wCutLeftEnd,wBaseLength);
                resultText=resultText+wActualSentence;
            }

            // A middle cut keeps characters from start up to end: "ABCDEF" with 1 and 4 gives
            // "BCD". The start is reset to 0 when it is after the end, before the end is clamped
            // to length minus 1 (at least 0).
            if (secondFields[index].equals(context.getResources().getString(StringIds.cut_middle))) {
                System.out.println("Recorte medio");
                if (wCutLeftInit>wCutLeftEnd) {
                    System.out.println("Recorte medio caso B");
                    Toast.makeText(context,context.getResources().getString(StringIds.cut_error_start_after_end),Toast.LENGTH_LONG).show();
                    wCutLeftInit=0;
                }

                if (wCutLeftEnd>wBaseLength) {
                    System.out.println("Recorte medio caso C");
                    wCutLeftEnd=Math.max(wBaseLength-1,0);
                    Toast.makeText(context,context.getResources().getString(StringIds.cut_error_end_out_of_range),Toast.LENGTH_LONG).show();
                }

                // This can still happen after the checks above: "ABC" with start 5 and end 8
                // passes the first check, end is clamped to 2, then start 5 exceeds 3 and becomes
                // 0, giving "AB".
                if (wCutLeftInit>wBaseLength) {
                    System.out.println("Recorte medio caso D");
                    Toast.makeText(context,context.getResources().getString(StringIds.cut_error_start_out_of_range),Toast.LENGTH_LONG).show();
                    wCutLeftInit=0;
                }

                wActualSentence=wActualSentence.substring(wCutLeftInit,wCutLeftEnd);
                resultText=resultText+wActualSentence;
            }
        }

        return resultText;
    }

    public String getThirdField(int index) {
        return thirdFields[index];
    }

    public ArrayList<String> getNameList() {
        return nameList;
    }

    public String getFourthField(int index) {
        return fourthFields[index];
    }

    /**
     * Setters replace one slot of a row, index 0 to 4, without checking the value; buildCutText
     * and serialize see the change.
     */
    public void setFirstField(int index, String firstField) {
        this.firstFields[index] = firstField;
    }

    public void setSecondField(int index, String secondField) {
        this.secondFields[index] = secondField;
    }

    public void setThirdField(int index, String thirdField) {
        this.thirdFields[index] = thirdField;
    }

    public void setFourthField(int index, String fourthField) {
        this.fourthFields[index] = fourthField;
    }
}
