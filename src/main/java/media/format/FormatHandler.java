package media.format;

/**
 * Processes data of the one format it was created for.
 */
public interface FormatHandler {
}
