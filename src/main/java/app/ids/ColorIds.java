/*
 * Holds a single compile-time int constant, colorId, for other code to reference.
 */
package app.ids;

public final class ColorIds {
    public static final int colorId = 2131165316;
}
