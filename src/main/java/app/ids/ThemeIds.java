/*
 * A static initializer assigns a one-element int array and an int of zero.
 */
package app.ids;

public final class ThemeIds {
    public static final int[] themeId;
    public static final int themeId2;

    static {
        themeId = new int[] { 2130968909 };
        themeId2 = 0;
    }
}
