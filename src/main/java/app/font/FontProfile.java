/*
 * Maps a font name to a fixed set of style flags (scalable, bold, italic, condensed, stretched,
 * inverted and font-family markers) that other code reads back through the getters. The
 * constructor stores the name and keeps the context's Resources so the default font name can be
 * read from a string resource, then immediately runs applyFontName, which tests the name against
 * exact, case-sensitive literals and sets the flags for each match. No method changes the flags
 * after construction, so another name needs a new instance. A name that matches nothing leaves
 * every flag false. convertFontName ignores this state and delegates to PrinterFontList.
 */
package app.font;

import android.content.Context;
import android.content.res.Resources;

import res.StringIds;

/**
 * Each instance describes one font name, and the lookup depends only on that name and the
 * default-name string resource, so two instances built for the same name end with identical flags.
 */
public class FontProfile {
    /**
     * Compared verbatim, including case and any trailing space, against the literals in
     * applyFontName; a null name makes the constructor throw NullPointerException at the first
     * equals call.
     */
    private String fontName;
    private boolean italic;
    private boolean bold;
    private boolean condensed;
    private boolean scalable;
    private boolean outline;
    private boolean stretched;
    /**
     * The six fields above take Java's default false, and these explicit initialisers also give
     * false, so every flag starts false before applyFontName runs.
     */
    private boolean inverted = false;
    private boolean shadowed = false;
    private boolean androidFont = false;
    private boolean tecFont = false;
    private boolean proportionalSpacing = false;
    /**
     * Only the six entries whose names end in BT assign this, and only to true; no other block
     * touches it, so every other name keeps the initial false.
     */
    private boolean bTFont = false;
    /**
     * Read only inside applyFontName to fetch the default font name, so that comparison follows
     * whatever string the context's resources supply rather than a fixed literal.
     */
    private Resources resources;

    /**
     * The context must be non-null because getResources is called on it; the whole lookup runs
     * here, so the getters are meaningful as soon as construction returns.
     */
    public FontProfile(Context context, String fontName) {
        this.fontName = fontName;
        // Only the Resources object is kept, not the Context; it is used solely for the
        // default-name lookup.
        this.resources = context.getResources();
        // Must come after resources is assigned, because the first comparison reads a string
        // through it; in the other order it would throw NullPointerException.
        applyFontName();
    }

    /**
     * The tests are separate ifs, not else-if, so every comparison runs and a later match
     * overwrites an earlier one. Each block reassigns every flag except bTFont, so no value
     * survives from an earlier match. Example: "Datamax Font 3" fails every test up to its own
     * block, which leaves scalable and bold true and all other flags false.
     */
    private void applyFontName() {
        // Resources.getString throws Resources.NotFoundException if the id has no string, which
        // would abort construction.
        if (this.fontName.equals(this.resources.getString(StringIds.defaultFontName))) {
            this.scalable = true;
            this.italic = false;
            this.bold = false;
            this.condensed = false;
            this.outline = false;
            // The argument changes no field; the only spacing information the getters expose comes
            // from proportionalSpacing.
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        // The three Android entries are the only ones that set androidFont: Sans Serif adds bold,
        // Serif adds italic, bold and stretched, and Monospace adds nothing beyond scalable.
        if (this.fontName.equals("Android Sans Serif")) {
            this.scalable = true;
            this.italic = false;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = true;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("Android Serif")) {
            this.scalable = true;
            this.italic = true;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = true;
            this.androidFont = true;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("Android Monospace")) {
            this.scalable = true;
            this.italic = false;
            this.bold = false;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = true;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        // The only entry that sets inverted true; it is also bold and not scalable.
        if (this.fontName.equals("Zebra Font 0")) {
            this.scalable = false;
            this.italic = false;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = true;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        // Only the TEC entries set tecFont. The bold and italic TEC variants are not scalable,
        // while Times Roman Regular, Letter Gothic, Prestige Elite, Courier, OCR A and OCR B are
        // scalable.
        if (this.fontName.equals("TEC Helvetica bold")) {
            this.scalable = false;
            this.italic = false;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = true;
            this.proportionalSpacing = false;
        }
        // Sets exactly the same flags as "TEC Helvetica bold", proportionalSpacing included, so
        // the getters return identical values for both names.
        if (this.fontName.equals("TEC Helvetica bold prop.")) {
            this.scalable = false;
            this.italic = false;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = true;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("TEC Times Roman Regular")) {
            this.scalable = true;
            this.italic = false;
            this.bold = false;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = true;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("TEC Times Roman Bold")) {
            this.scalable = false;
            this.italic = false;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = true;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("TEC Times Roman Italic")) {
            this.scalable = false;
            this.italic = true;
            this.bold = false;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = true;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("TEC Presentation Bold")) {
            this.scalable = false;
            this.italic = false;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = true;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("TEC Letter Gothic")) {
            this.scalable = true;
            this.italic = false;
            this.bold = false;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = true;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("TEC Prestige Elite")) {
            this.scalable = true;
            this.italic = false;
            this.bold = false;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = true;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("TEC Prestige Elite Bold")) {
            this.scalable = false;
            this.italic = false;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = true;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("TEC Courier")) {
            this.scalable = true;
            this.italic = false;
            this.bold = false;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = true;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("TEC Courier Bold")) {
            this.scalable = false;
            this.italic = false;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = true;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("TEC OCR A")) {
            this.scalable = true;
            this.italic = false;
            this.bold = false;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = true;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("TEC OCR B")) {
            this.scalable = true;
            this.italic = false;
            this.bold = false;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = true;
            this.proportionalSpacing = false;
        }
        // Not scalable and italic, the same flags as "TEC Times Roman Italic".
        if (this.fontName.equals("TEC Helvetica Italic")) {
            this.scalable = false;
            this.italic = true;
            this.bold = false;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = true;
            this.proportionalSpacing = false;
        }
        // The two Sato entries are the only ones that set proportionalSpacing true. They differ
        // only in the argument passed to setFixedSpacing, so their stored flags are identical:
        // italic, bold and proportionalSpacing true, everything else false.
        if (this.fontName.equals("Sato Helvetica B.Prop. Spacing")) {
            this.scalable = false;
            this.italic = true;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = true;
        }
        if (this.fontName.equals("Sato Helvetica B.Fixed Spacing")) {
            this.scalable = false;
            this.italic = true;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(true);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = true;
        }
        // Helvetica Roman, Baskerville, Brush Script and Swiss Light share one profile: scalable
        // and italic true, everything else false.
        if (this.fontName.equals("Helvetica Roman")) {
            this.scalable = true;
            this.italic = true;
            this.bold = false;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        // Differs from Helvetica Roman by being bold and not scalable.
        if (this.fontName.equals("Helvetica Bold")) {
            this.scalable = false;
            this.italic = true;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("Baskerville")) {
            this.scalable = true;
            this.italic = true;
            this.bold = false;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("Brush Script")) {
            this.scalable = true;
            this.italic = true;
            this.bold = false;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        // These values never last: the later block for the same literal runs afterwards and
        // overwrites every flag set here, so a "Monospace 821" profile ends with italic false and
        // condensed true.
        if (this.fontName.equals("Monospace 821")) {
            this.scalable = true;
            this.italic = true;
            this.bold = false;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("Swiss Light")) {
            this.scalable = true;
            this.italic = true;
            this.bold = false;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        // The second test of the same literal; because it runs later, its flags are final for that
        // name: scalable and condensed true, all others false.
        if (this.fontName.equals("Monospace 821")) {
            this.scalable = true;
            this.italic = false;
            this.bold = false;
            this.condensed = true;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        // equals matches only when the name has this trailing space; "Swiss 721" without it
        // matches no block, so every flag stays false.
        if (this.fontName.equals("Swiss 721 ")) {
            this.scalable = true;
            this.italic = true;
            this.bold = true;
            this.condensed = true;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = true;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        // bold is false here; only scalable and condensed are true, the same as the final
        // "Monospace 821" profile.
        if (this.fontName.equals("Swiss 721 bold")) {
            this.scalable = true;
            this.italic = false;
            this.bold = false;
            this.condensed = true;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        // Same profile as "Swiss 721 " with its trailing space: scalable, italic, bold, condensed
        // and stretched all true.
        if (this.fontName.equals("Godex True Type Font")) {
            this.scalable = true;
            this.italic = true;
            this.bold = true;
            this.condensed = true;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = true;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        // Matches only the one-character name "0", not "Zebra Font 0" or "Datamax Font 0"; it is
        // bold and stretched but not scalable.
        if (this.fontName.equals("0")) {
            this.scalable = false;
            this.italic = false;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = true;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        // The internal font is scalable only; the reversed entry below adds bold but leaves
        // inverted false.
        if (this.fontName.equals("Argox internal font")) {
            this.scalable = true;
            this.italic = false;
            this.bold = false;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("Argox reversed font")) {
            this.scalable = true;
            this.italic = false;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        // Among the six BT entries, the four without Bold set scalable and italic. Monospace 821
        // Bold BT is scalable, bold and stretched, and the two Swiss 721 Bold variants are bold
        // and stretched but not scalable.
        if (this.fontName.equals("Monospace 821 BT")) {
            this.scalable = true;
            this.italic = true;
            this.bold = false;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
            // No other block resets this, so it stays true only because each instance runs
            // applyFontName once, on a fresh object.
            this.bTFont = true;
        }
        if (this.fontName.equals("Monospace 821 Bold BT")) {
            this.scalable = true;
            this.italic = false;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = true;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
            this.bTFont = true;
        }
        if (this.fontName.equals("OCR-A BT")) {
            this.scalable = true;
            this.italic = true;
            this.bold = false;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
            this.bTFont = true;
        }
        if (this.fontName.equals("OCR-B 10 Pitch BT")) {
            this.scalable = true;
            this.italic = true;
            this.bold = false;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
            this.bTFont = true;
        }
        if (this.fontName.equals("Swiss 721 BT")) {
            this.scalable = true;
            this.italic = true;
            this.bold = false;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
            this.bTFont = true;
        }
        if (this.fontName.equals("Swiss 721 Bold BT")) {
            this.scalable = false;
            this.italic = false;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = true;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
            this.bTFont = true;
        }
        // The flags equal those of "Swiss 721 Bold BT" exactly; condensed stays false here.
        if (this.fontName.equals("Swiss 721 Bold Condensed BT")) {
            this.scalable = false;
            this.italic = false;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = true;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
            this.bTFont = true;
        }
        // All ten Datamax entries, Font 0 through Font 9, set the same flags: scalable and bold
        // true, the rest false, so the digit in the name does not change the profile.
        if (this.fontName.equals("Datamax Font 0")) {
            this.scalable = true;
            this.italic = false;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("Datamax Font 1")) {
            this.scalable = true;
            this.italic = false;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("Datamax Font 2")) {
            this.scalable = true;
            this.italic = false;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("Datamax Font 3")) {
            this.scalable = true;
            this.italic = false;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("Datamax Font 4")) {
            this.scalable = true;
            this.italic = false;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("Datamax Font 5")) {
            this.scalable = true;
            this.italic = false;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("Datamax Font 6")) {
            this.scalable = true;
            this.italic = false;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("Datamax Font 7")) {
            this.scalable = true;
            this.italic = false;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("Datamax Font 8")) {
            this.scalable = true;
            this.italic = false;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
        if (this.fontName.equals("Datamax Font 9")) {
            this.scalable = true;
            this.italic = false;
            this.bold = true;
            this.condensed = false;
            this.outline = false;
            setFixedSpacing(false);
            this.shadowed = false;
            this.inverted = false;
            this.stretched = false;
            this.androidFont = false;
            this.tecFont = false;
            this.proportionalSpacing = false;
        }
    }

    /**
     * Does not use this instance's name or flags: each call builds a fresh PrinterFontList and
     * returns whatever getFontCode gives for the argument.
     */
    public String convertFontName(String fontName) {
        PrinterFontList printerFontList = new PrinterFontList();
        return printerFontList.getFontCode(fontName);
    }

    /**
     * True only for the three names that begin with "Android".
     */
    public boolean getAndroidFont() {
        return this.androidFont;
    }

    public boolean getBold() {
        return this.bold;
    }

    /**
     * True for Android Serif, "Swiss 721 " with its trailing space, Godex True Type Font, "0",
     * Monospace 821 Bold BT and both Swiss 721 Bold BT names.
     */
    public boolean getStretched() {
        return this.stretched;
    }

    /**
     * Always false, because every block in applyFontName assigns outline false.
     */
    public boolean getOutline() {
        return this.outline;
    }

    public boolean getBTFont() {
        return this.bTFont;
    }

    public boolean getItalic() {
        return this.italic;
    }

    /**
     * Also false for any name that matched no block, so a false value does not show whether a
     * match happened.
     */
    public boolean getScalable() {
        return this.scalable;
    }

    /**
     * True only for the two Sato names.
     */
    public boolean getProportionalSpacing() {
        return this.proportionalSpacing;
    }

    /**
     * True only for the names that begin with "TEC".
     */
    public boolean getTecFont() {
        return this.tecFont;
    }

    /**
     * Always false, because every block in applyFontName assigns shadowed false.
     */
    public boolean getShadowed() {
        return this.shadowed;
    }

    /**
     * True for the final "Monospace 821" profile, "Swiss 721 " with its trailing space, "Swiss 721
     * bold" and "Godex True Type Font".
     */
    public boolean getCondensed() {
        return this.condensed;
    }

    /**
     * True only for "Zebra Font 0".
     */
    public boolean getInverted() {
        return this.inverted;
    }

    // Fixed spacing is not stored.
    public void setFixedSpacing(boolean x3FixedSpacing) {
    }
}
