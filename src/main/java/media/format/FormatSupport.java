package media.format;

import com.google.android.exoplayer2.Format;

/**
 * Interface for formats support able to recognize formats and give format handlers
 * that can process them.
 */
public interface FormatSupport {

    /**
     * Returns whether is considered as supported a specified {@code format}
     *
     * @param format The format to be accepted.
     * @return true if supported and alternatively false.
     */
    boolean supportsFormat(Format format);

    /**
     * Creates a new format handler that recognize a specific format.
     *
     * @param format The format to be handled by the handler.
     * @return The new format handler.
     */
    FormatHandler createFormatHandler(Format format);
}
