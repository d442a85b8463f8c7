/*
 * Holds a single compile-time int constant, drawableId, for other code to reference.
 */
package app.styles;

public final class DrawableIds {
    public static final int drawableId = 2131034117;
}
