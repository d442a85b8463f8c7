/*
 * An integer constant naming the main layout resource, for resource lookups.
 */
package app.resources;

public final class LayoutIds {

    public static final int LAYOUT_MAIN = 2130969339;
}
