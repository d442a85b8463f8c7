/*
 * Integer constants naming dimension resources, for code that takes resource identifiers.
 */
package app.resources;

public final class DimenIds {

    public static final int DIMEN_1 = 2131165368;
    public static final int DIMEN_2 = 2131165369;
    public static final int DIMEN_3 = 2131165370;
}
