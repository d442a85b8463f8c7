/*
 * Holds a single compile-time int constant, layoutId, for other code to reference.
 */
package app.ids;

public final class LayoutIds {
    public static final int layoutId = 2130968902;

}
