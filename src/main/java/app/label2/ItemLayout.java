/*
 * Works out, for one label element, which drawable to show and where to place it. Each constructor
 * stores the element, builds a LabelEstimator for it and calls initialize. initialize reads the
 * element's rotation and four key strings from resources, then runs resolveResourceId once. That
 * method matches the element's hint against resource strings, and for some kinds also its label
 * length, type or subtype, to set resourceId. It then scales estimator values and the element's
 * coordinates to fill the position and offset fields. All results are fixed during construction,
 * and the getters only read those fields.
 */
package app.label2;

import android.content.Context;
import android.content.res.Resources;
import app.model.BadgeElement;
import app.model.BarcodeField;
import app.model.CodabarElement;
import app.model.Ean128Element;
import app.model.Element;
import app.model.ImageElement;
import app.model.StickerElement;
import app.printer2.PrinterSettings;
import res.Drawables;
import res.StringIds;

public class ItemLayout {
    /**
     * The element being laid out. Every constructor sets it, and resolveResourceId reads its hint,
     * rotation, label and coordinates.
     */
    private Element target;
    /**
     * Each of the four typed fields below is set only by the constructor taking that type and
     * stays null otherwise. The kind-specific blocks in resolveResourceId check them for null
     * before use.
     */
    private ImageElement cardTarget;
    private BarcodeField trackTarget;
    private StickerElement itemTarget;
    private BadgeElement detailTarget;
    private Context context;
    private ImageScaler scaler;
    private LabelEstimator params;
    private Resources resources;

    /**
     * Rotation of the element. It is compared against the four key strings loaded from resources,
     * which picks both a drawable and an offset formula.
     */
    private String activeKey;
    private String firstKey;
    private String secondKey;
    private String thirdKey;
    private String fourthKey;

    /**
     * Raw estimator values, plus the scaled secondary text kept as a decimal string. The offset
     * formulas parse that string back with Double.parseDouble.
     */
    private String firstText;
    private String secondText;
    private String text;

    /**
     * Scaled sizes and positions, truncated to int by the casts. All of them stay 0 if the
     * rotation matches none of the four keys.
     */
    private int firstLength;
    private int secondLength;
    private int mainLength;
    private int mainThickness;
    private int xPosition;
    private int yPosition;
    private int xOffset;
    private int yOffset;
    /**
     * Drawable chosen by resolveResourceId. It is written only there, so it stays 0 when no block
     * matches.
     */
    private int resourceId;

    /**
     * A Codabar element goes only into target, so no block that needs a typed field can match it.
     * The estimator gets null in its three optional slots.
     */
    public ItemLayout(CodabarElement codabar, ImageScaler scaler, Context context, PrinterSettings settings) {
        this.target = codabar;
        this.scaler = scaler;
        this.context = context;
        params = new LabelEstimator(codabar, context, null, null, null, settings);
        initialize();
    }

    /**
     * The image is kept both as target and as cardTarget, and is passed to the estimator in its
     * last optional slot. Its text is replaced with the estimator's amount text before initialize
     * runs.
     */
    public ItemLayout(ImageElement card, ImageScaler scaler, Context context, PrinterSettings settings) {
        this.cardTarget = card;
        target = card;
        this.scaler = scaler;
        this.context = context;
        params = new LabelEstimator(card, context, null, null, card, settings);
        target.setText(params.getAmountText());
        initialize();
    }

    /**
     * Handled like the Codabar constructor: only target is set, and the estimator gets no optional
     * elements.
     */
    public ItemLayout(Ean128Element ean128, ImageScaler scaler, Context context, PrinterSettings settings) {
        this.target = ean128;
        this.scaler = scaler;
        this.context = context;
        params = new LabelEstimator(ean128, context, null, null, null, settings);
        initialize();
    }

    /**
     * Sets trackTarget so the barcode block can match on subtype and rotation. The estimator gets
     * no optional elements, and the field's text is left as it is.
     */
    public ItemLayout(BarcodeField track, ImageScaler scaler, Context context, PrinterSettings settings) {
        this.trackTarget = track;
        target = track;
        this.scaler = scaler;
        this.context = context;
        params = new LabelEstimator(track, context, null, null, null, settings);
        initialize();
    }

    /**
     * The sticker fills the estimator's second optional slot. Like the image and badge
     * constructors, it overwrites the element's text with the amount text before layout.
     */
    public ItemLayout(StickerElement item, ImageScaler scaler, Context context, PrinterSettings settings) {
        this.itemTarget = item;
        target = item;
        this.scaler = scaler;
        this.context = context;
        params = new LabelEstimator(item, context, null, item, null, settings);
        target.setText(params.getAmountText());
        initialize();
    }

    /**
     * The badge fills the estimator's first optional slot and sets detailTarget so the badge block
     * can match.
     */
    public ItemLayout(BadgeElement detail, ImageScaler scaler, Context context, PrinterSettings settings) {
        this.detailTarget = detail;
        target = detail;
        this.scaler = scaler;
        this.context = context;
        params = new LabelEstimator(detail, context, detail, null, null, settings);
        target.setText(params.getAmountText());
        initialize();
    }

    /**
     * Used for any other element. Only target is set, so only the blocks keyed on target's hint
     * can pick a drawable.
     */
    public ItemLayout(Element other, ImageScaler scaler, Context context, PrinterSettings settings) {
        this.target = other;
        this.scaler = scaler;
        this.context = context;
        params = new LabelEstimator(other, context, null, null, null, settings);
        initialize();
    }

    // Picks the drawable for the element kind and key, then computes the scaled positions.
    private void resolveResourceId() {

        // Each block below is a separate if rather than an else-if. When several blocks match, the
        // last one to assign resourceId decides the result.
        if (target.getHint().equals(resources.getString(StringIds.hint_frame_primary))) {
            // The key checks are independent ifs too. If the rotation equals none of the four
            // keys, this block leaves resourceId unchanged.
            if (activeKey.equals(firstKey)) {
                resourceId = Drawables.frame_primary_first;
            }
            if (activeKey.equals(secondKey)) {
                resourceId = Drawables.frame_primary_second;
            }
            if (activeKey.equals(thirdKey)) {
                resourceId = Drawables.frame_primary_third;
            }
            if (activeKey.equals(fourthKey)) {
                resourceId = Drawables.frame_primary_fourth;
            }
        }

        // Same four-way choice by key as the block above, but using the secondary frame drawables.
        if (target.getHint().equals(resources.getString(StringIds.hint_frame_secondary))) {
            if (activeKey.equals(firstKey)) {
                resourceId = Drawables.frame_secondary_first;
            }
            if (activeKey.equals(secondKey)) {
                resourceId = Drawables.frame_secondary_second;
            }
            if (activeKey.equals(thirdKey)) {
                resourceId = Drawables.frame_secondary_third;
            }
            if (activeKey.equals(fourthKey)) {
                resourceId = Drawables.frame_secondary_fourth;
            }
        }

        // The six text hints share one length-based choice, so their strings are loaded once and
        // compared in the condition below.
        String rc_one = resources.getString(StringIds.hint_text_first);
        String rc_two = resources.getString(StringIds.hint_text_second);
        String rc_three = resources.getString(StringIds.hint_text_third);
        String rc_four = resources.getString(StringIds.hint_text_fourth);
        String rc_five = resources.getString(StringIds.hint_text_fifth);
        String rc_six = resources.getString(StringIds.hint_text_sixth);

        // Only the first matching length check applies, so a 4-character label ends on
        // text_short_*. A label of 100 or more characters leaves resourceId untouched by this
        // block.
        if (target.getHint().equals(rc_one) || target.getHint().equals(rc_two) || target.getHint().equals(rc_three) || target.getHint().equals(rc_four) || target.getHint().equals(rc_five) || target.getHint().equals(rc_six)) {
            if (target.getLabel2().length() < 6) {
                if (activeKey.equals(firstKey)) {
                    resourceId = Drawables.text_short_first;
                }
                if (activeKey.equals(secondKey)) {
                    resourceId = Drawables.text_short_second;
                }
                if (activeKey.equals(thirdKey)) {
                    resourceId = Drawables.text_short_third;
                }
                if (activeKey.equals(fourthKey)) {
                    resourceId = Drawables.text_short_fourth;
                }
            } else if (target.getLabel2().length() < 11) {
                if (activeKey.equals(firstKey)) {
                    resourceId = Drawables.text_medium_first;
                }
                if (activeKey.equals(secondKey)) {
                    resourceId = Drawables.text_medium_second;
                }
                if (activeKey.equals(thirdKey)) {
                    resourceId = Drawables.text_medium_third;
                }
                if (activeKey.equals(fourthKey)) {
                    resourceId = Drawables.text_medium_fourth;
                }
            } else if (target.getLabel2().length() < 100) {
                if (activeKey.equals(firstKey)) {
                    resourceId = Drawables.text_long_first;
                }
                if (activeKey.equals(secondKey)) {
                    resourceId = Drawables.text_long_second;
                }
                if (activeKey.equals(thirdKey)) {
                    resourceId = Drawables.text_long_third;
                }
                if (activeKey.equals(fourthKey)) {
                    resourceId = Drawables.text_long_fourth;
                }
            }
        }

        // Repeats the text choice for the remaining text hint, using the same 6, 11 and 100
        // thresholds.
        if (target.getHint().equals(resources.getString(StringIds.hint_text_other))) {
            if (target.getLabel2().length() < 6) {
                if (activeKey.equals(firstKey)) {
                    resourceId = Drawables.text_short_first;
                }
                if (activeKey.equals(secondKey)) {
                    resourceId = Drawables.text_short_second;
                }
                if (activeKey.equals(thirdKey)) {
                    resourceId = Drawables.text_short_third;
                }
                if (activeKey.equals(fourthKey)) {
                    resourceId = Drawables.text_short_fourth;
                }
            } else if (target.getLabel2().length() < 11) {
                if (activeKey.equals(firstKey)) {
                    resourceId = Drawables.text_medium_first;
                }
                if (activeKey.equals(secondKey)) {
                    resourceId = Drawables.text_medium_second;
                }
                if (activeKey.equals(thirdKey)) {
                    resourceId = Drawables.text_medium_third;
                }
                if (activeKey.equals(fourthKey)) {
                    resourceId = Drawables.text_medium_fourth;
                }
            } else if (target.getLabel2().length() < 100) {
                if (activeKey.equals(firstKey)) {
                    resourceId = Drawables.text_long_first;
                }
                if (activeKey.equals(secondKey)) {
                    resourceId = Drawables.text_long_second;
                }
                if (activeKey.equals(thirdKey)) {
                    resourceId = Drawables.text_long_third;
                }
                if (activeKey.equals(fourthKey)) {
                    resourceId = Drawables.text_long_fourth;
                }
            }
        }

        // The badge, sticker, barcode and image blocks compare the typed field's own rotation.
        // That is the same value as activeKey, because both fields refer to one element.
        if (detailTarget != null && detailTarget.getHint().equals(resources.getString(StringIds.hint_badge))) {

            // All three length checks assign the same drawable for a given rotation. A
            // 50-character label fails this check, passes the next and fails the one after, yet
            // still gets the badge drawable for its rotation. A label of 133 or more characters
            // leaves resourceId as earlier blocks set it.
            if (detailTarget.getLabel2().length() < 35) {
                if (detailTarget.getRotation().equals(firstKey)) {
                    resourceId = Drawables.badge_first;
                }
                if (detailTarget.getRotation().equals(secondKey)) {
                    resourceId = Drawables.badge_second;
                }
                if (detailTarget.getRotation().equals(thirdKey)) {
                    resourceId = Drawables.badge_third;
                }
                if (detailTarget.getRotation().equals(fourthKey)) {
                    resourceId = Drawables.badge_fourth;
                }
            }
            if (detailTarget.getLabel2().length() < 133) {
                if (detailTarget.getRotation().equals(firstKey)) {
                    resourceId = Drawables.badge_first;
                }
                if (detailTarget.getRotation().equals(secondKey)) {
                    resourceId = Drawables.badge_second;
                }
                if (detailTarget.getRotation().equals(thirdKey)) {
                    resourceId = Drawables.badge_third;
                }
                if (detailTarget.getRotation().equals(fourthKey)) {
                    resourceId = Drawables.badge_fourth;
                }
            }
            if (detailTarget.getLabel2().length() < 100) {
                if (detailTarget.getRotation().equals(firstKey)) {
                    resourceId = Drawables.badge_first;
                }
                if (detailTarget.getRotation().equals(secondKey)) {
                    resourceId = Drawables.badge_second;
                }
                if (detailTarget.getRotation().equals(thirdKey)) {
                    resourceId = Drawables.badge_third;
                }
                if (detailTarget.getRotation().equals(fourthKey)) {
                    resourceId = Drawables.badge_fourth;
                }
            }
        }

        // Stickers are chosen by type and then by rotation. The tertiary and quaternary types
        // reuse the primary sticker drawables.
        if (itemTarget != null && itemTarget.getHint().equals(resources.getString(StringIds.hint_sticker))) {
            if (itemTarget.getType().equals(resources.getString(StringIds.sticker_type_primary))) {
                if (itemTarget.getRotation().equals(firstKey)) {
                    resourceId = Drawables.sticker_primary_first;
                }
                if (itemTarget.getRotation().equals(secondKey)) {
                    resourceId = Drawables.sticker_primary_second;
                }
                if (itemTarget.getRotation().equals(thirdKey)) {
                    resourceId = Drawables.sticker_primary_third;
                }
                if (itemTarget.getRotation().equals(fourthKey)) {
                    resourceId = Drawables.sticker_primary_fourth;
                }
            }
            if (itemTarget.getType().equals(resources.getString(StringIds.sticker_type_secondary))) {
                if (itemTarget.getRotation().equals(firstKey)) {
                    resourceId = Drawables.sticker_secondary_first;
                }
                if (itemTarget.getRotation().equals(secondKey)) {
                    resourceId = Drawables.sticker_secondary_second;
                }
                if (itemTarget.getRotation().equals(thirdKey)) {
                    resourceId = Drawables.sticker_secondary_third;
                }
                if (itemTarget.getRotation().equals(fourthKey)) {
                    resourceId = Drawables.sticker_secondary_fourth;
                }
            }
            if (itemTarget.getType().equals(resources.getString(StringIds.sticker_type_tertiary))) {
                if (itemTarget.getRotation().equals(firstKey)) {
                    resourceId = Drawables.sticker_primary_first;
                }
                if (itemTarget.getRotation().equals(secondKey)) {
                    resourceId = Drawables.sticker_primary_second;
                }
                if (itemTarget.getRotation().equals(thirdKey)) {
                    resourceId = Drawables.sticker_primary_third;
                }
                if (itemTarget.getRotation().equals(fourthKey)) {
                    resourceId = Drawables.sticker_primary_fourth;
                }
            }
            if (itemTarget.getType().equals(resources.getString(StringIds.sticker_type_quaternary))) {
                if (itemTarget.getRotation().equals(firstKey)) {
                    resourceId = Drawables.sticker_primary_first;
                }
                if (itemTarget.getRotation().equals(secondKey)) {
                    resourceId = Drawables.sticker_primary_second;
                }
                if (itemTarget.getRotation().equals(thirdKey)) {
                    resourceId = Drawables.sticker_primary_third;
                }
                if (itemTarget.getRotation().equals(fourthKey)) {
                    resourceId = Drawables.sticker_primary_fourth;
                }
            }
        }

        // Barcode fields are chosen by subtype, and each of the three subtypes has its own
        // drawable for every rotation.
        if (trackTarget != null && trackTarget.getHint().equals(resources.getString(StringIds.hint_barcode_field))) {
            if (trackTarget.getSubtype().equals(resources.getString(StringIds.barcode_type_primary))) {
                if (trackTarget.getRotation().equals(firstKey)) {
                    resourceId = Drawables.barcode_primary_first;
                }
                if (trackTarget.getRotation().equals(secondKey)) {
                    resourceId = Drawables.barcode_primary_second;
                }
                if (trackTarget.getRotation().equals(thirdKey)) {
                    resourceId = Drawables.barcode_primary_third;
                }
                if (trackTarget.getRotation().equals(fourthKey)) {
                    resourceId = Drawables.barcode_primary_fourth;
                }
            }
            if (trackTarget.getSubtype().equals(resources.getString(StringIds.barcode_type_secondary))) {
                if (trackTarget.getRotation().equals(firstKey)) {
                    resourceId = Drawables.barcode_secondary_first;
                }
                if (trackTarget.getRotation().equals(secondKey)) {
                    resourceId = Drawables.barcode_secondary_second;
                }
                if (trackTarget.getRotation().equals(thirdKey)) {
                    resourceId = Drawables.barcode_secondary_third;
                }
                if (trackTarget.getRotation().equals(fourthKey)) {
                    resourceId = Drawables.barcode_secondary_fourth;
                }
            }
            if (trackTarget.getSubtype().equals(resources.getString(StringIds.barcode_type_tertiary))) {
                if (trackTarget.getRotation().equals(firstKey)) {
                    resourceId = Drawables.barcode_tertiary_first;
                }
                if (trackTarget.getRotation().equals(secondKey)) {
                    resourceId = Drawables.barcode_tertiary_second;
                }
                if (trackTarget.getRotation().equals(thirdKey)) {
                    resourceId = Drawables.barcode_tertiary_third;
                }
                if (trackTarget.getRotation().equals(fourthKey)) {
                    resourceId = Drawables.barcode_tertiary_fourth;
                }
            }
        }

        // Images are chosen by rotation alone.
        if (cardTarget != null && cardTarget.getHint().equals(resources.getString(StringIds.hint_image))) {
            if (cardTarget.getRotation().equals(firstKey)) {
                resourceId = Drawables.image_first;
            }
            if (cardTarget.getRotation().equals(secondKey)) {
                resourceId = Drawables.image_second;
            }
            if (cardTarget.getRotation().equals(thirdKey)) {
                resourceId = Drawables.image_third;
            }
            if (cardTarget.getRotation().equals(fourthKey)) {
                resourceId = Drawables.image_fourth;
            }
        }

        // Once scaled, the estimator's result and amount text become the first and second lengths.
        // The element's X and Y become the main length and thickness.
        firstText = params.getResult();
        secondText = params.getAmountText();
        // result is not kept
        Double.toString(scaler.scale(params.getRatioText()));
        // Kept as a string so getText can return it. The offset formulas below parse it back to a
        // double.
        text = Double.toString(scaler.scale(params.getSecondaryText()));
        firstLength = (int) scaler.scale(firstText);
        secondLength = (int) scaler.scale(secondText);
        mainLength = (int) scaler.scale(target.getX());
        mainThickness = (int) scaler.scale(target.getY());

        // Example for the first key: mainLength 100 and firstLength 20 give xPosition 120, and
        // secondLength 30 and mainThickness 50 give yPosition 80. With text "5.0", yOffset is 80 +
        // 5.0 = 85.
        if (activeKey.equals(firstKey)) {
            xPosition = mainLength + firstLength;
            yPosition = secondLength + mainThickness;
            xOffset = (int) scaler.scale(target.getX());
            yOffset = (int) ((double) yPosition + Double.parseDouble(text));
        }
        // The second key swaps firstLength and secondLength in the position sums and subtracts the
        // parsed text from the scaled X. The cast truncates, so 100.0 - 5.5 gives 94.
        if (activeKey.equals(secondKey)) {
            xPosition = mainLength + secondLength;
            yPosition = firstLength + mainThickness;
            xOffset = (int) (scaler.scale(target.getX()) - Double.parseDouble(text));
            yOffset = (int) scaler.scale(target.getY());
        }
        // Same positions as the first key. The X offset adds firstLength to the scaled X, and the
        // Y offset subtracts the parsed text from the scaled Y.
        if (activeKey.equals(thirdKey)) {
            xPosition = mainLength + firstLength;
            yPosition = secondLength + mainThickness;
            xOffset = (int) scaler.scale(target.getX()) + firstLength;
            yOffset = (int) (scaler.scale(target.getY()) - Double.parseDouble(text));
        }
        // Same positions as the second key. Here the X offset starts from xPosition rather than
        // the scaled X, and the Y offset adds firstLength.
        if (activeKey.equals(fourthKey)) {
            xPosition = mainLength + secondLength;
            yPosition = firstLength + mainThickness;
            xOffset = (int) ((double) xPosition + Double.parseDouble(text));
            yOffset = (int) scaler.scale(target.getY()) + firstLength;
        }
    }

    /**
     * Every constructor calls this last, after target, scaler, context and params are set, because
     * resolveResourceId reads all of them.
     */
    private void initialize() {

        // The element's key, its rotation, must be non-null, since every branch calls equals on
        // it.
        activeKey = target.getRotation();
        // resources must be assigned before the key strings and resolveResourceId read from it.
        resources = context.getResources();

        firstKey = resources.getString(StringIds.key_first);
        secondKey = resources.getString(StringIds.key_second);
        thirdKey = resources.getString(StringIds.key_third);
        fourthKey = resources.getString(StringIds.key_fourth);

        // Runs once per instance. The getters return whatever this call left in the fields.
        resolveResourceId();
    }

    public int getYPosition() {
        return yPosition;
    }

    public int getMainLength() {
        return mainLength;
    }

    public int getMainThickness() {
        return mainThickness;
    }

    public int getXPosition() {
        return xPosition;
    }

    /**
     * Returns 0 when no hint, type, subtype or rotation matched.
     */
    public int getResourceId() {
        return resourceId;
    }

    /**
     * Returns the scaled secondary text as Double.toString produced it, for example "5.0".
     */
    public String getText() {
        return text;
    }

    public int getSecondLength() {
        return secondLength;
    }

    public int getXOffset() {
        return xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }

    public int getFirstLength() {
        return firstLength;
    }
}
