/*
 * Holds a single fixed integer constant named clientVersion.
 */
package app.availability;

public final class VersionResource {
    public static final int clientVersion = 2131822321;
}
