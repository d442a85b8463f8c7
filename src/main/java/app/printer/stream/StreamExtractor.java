/*
 * Drives a frame-based extractor as a state machine. read() first collects header frames through
 * the subclass hook parseFrameHeader until it returns false. It then streams later frames to the
 * TrackOutput as samples, timed by readFrameDuration. A Seeker chosen after the headers is
 * consulted on each payload read and can ask the caller to reposition the input; its seek map is
 * sent to the Document2 output once. initialize() must run before read(). Frame times are kept as
 * sample counts and converted to microseconds with the sample rate from the header format.
 */
package app.printer.stream;

import androidx.media2.exoplayer.external.Format;

import extractor.Document2;
import extractor.ExtractorInput;
import extractor.LicenseChecker;
import extractor.PictureElement;
import extractor.TrackOutput;

import java.io.EOFException;
import java.io.IOException;

import selectorOptionsIntent.ParserException;
import util.ParsableByteArray;

/**
 * Extracts samples and track {@link Format formats} from a stream.
 */
abstract class StreamExtractor {

    /**
     * Filled in by parseFrameHeader across header frames. format must be set before it returns
     * false, because readHeader reads its sampleRate; seeker may stay null so that readHeader
     * picks one.
     */
    static class PendingTrack {
        Format format;
        Seeker seeker;
    }

    private final FrameScanner sampleReader = new FrameScanner();

    private int state;
    /**
     * Taken from the header format. samplesToUs divides by it, so it must be nonzero before any
     * sample is timed.
     */
    private int sampleRate;
    private Document2 extractorOutput;
    private TrackOutput trackOutput;

    private PendingTrack pendingTrack;
    private Seeker seeker;

    private boolean seekMapSent;
    private boolean formatSent;

    /**
     * Seek target in samples, or -1 when none is pending; frames that end before it are not
     * output.
     */
    private long pendingSeekUs;
    private long currentTimeUs;
    /**
     * Input offset where the last unconsumed frame starts. After the headers it points at the
     * frame that ended header parsing, and STATE_READING_IMAGE skips exactly this many bytes.
     */
    private long readPosition;
    /**
     * Byte length of a frame already loaded into sampleReader but not yet output. While it is
     * positive, readPayload uses that frame instead of reading a new one.
     */
    private long remainingBytes;

    /**
     * @param input An {@link ExtractorInput} to read from.
     * @param positionVH Receives the position to seek to when 1 is returned.
     * @return 0 to continue, 1 if a seek is requested, -1 at the end of the input.
     */
    final int read(ExtractorInput input, PictureElement positionVH) throws IOException {
        // A call in STATE_END_OF_INPUT falls through to the IllegalStateException below.
        switch (state) {
            case STATE_READING_HEADER:
                return readHeader(input);
            case STATE_READING_IMAGE:
                // Reached after reset(false), which seek uses for position 0 once the seek map was
                // sent. Skipping readPosition bytes passes the headers, so the next frame read is
                // the first one after them.
                input.skipFully((int) readPosition);
                state = STATE_READING_SEEKMAP;
                return 0;
            case STATE_READING_SEEKMAP:
                return readPayload(input, positionVH);
            default:
                break;
        }
        throw new IllegalStateException();
    }




    /**
     * Parses a header frame into the pending track.
     * @return true if more header frames have to be read
     * @throws ParserException
     */
    protected abstract boolean parseFrameHeader(
            ParsableByteArray frame,
            long position,
            PendingTrack pendingTrack
    ) throws ParserException;



    // Returns the length of the frame in samples; a negative value means the frame is not output.
    protected abstract long readFrameDuration(ParsableByteArray frame);


    private static final int STATE_READING_HEADER = 0;
    private static final int STATE_READING_IMAGE = 1;
    private static final int STATE_READING_SEEKMAP = 2;
    private static final int STATE_END_OF_INPUT = 3;

    /**
     * reset(true) puts the extractor in the header state with a fresh PendingTrack, so read() only
     * works after this call.
     */
    void initialize(Document2 output, TrackOutput timestampsOutput) {
        extractorOutput = output;
        trackOutput = timestampsOutput;
        reset(true);
    }

    private int readHeader(ExtractorInput input) throws EOFException, ParserException {

        boolean isSearching = true;
        while (isSearching) {
            // Input that runs out while headers are still being collected ends the stream with -1.
            if (!sampleReader.populate(input)) {
                state = STATE_END_OF_INPUT;
                return -1;
            }
            // Records the size of the frame just loaded, so that if this frame ends header
            // parsing, readPayload outputs it rather than reading past it.
            remainingBytes = input.getPosition() - readPosition;
            isSearching = parseFrameHeader(sampleReader.getPayload(), readPosition, pendingTrack);
            if (isSearching) {
                // readPosition advances only past header frames, so it stays at the start of the
                // frame that ended the search.
                readPosition = input.getPosition();
            }
        }

        Format format = pendingTrack.format;
        sampleRate = format.sampleRate;
        // reset never clears formatSent, so reading the headers again after a seek to 0 does not
        // send the format twice.
        if (!formatSent) {
            trackOutput.format(format);
            formatSent = true;
        }
        // A seeker from the headers is used first. An input of unknown length (-1) gets
        // UnseekableSeeker. Otherwise IndexSeeker is built from the data start, the input length,
        // the size and granule position of the current page, and the flag bit with value 4.
        if (pendingTrack.seeker != null) {
            seeker = pendingTrack.seeker;
        } else if (input.getLength() == -1L) {
            seeker = new UnseekableSeeker();
        } else {
            FrameInfo frameInfo = sampleReader.getPageHeader();
            boolean setMirror = (frameInfo.flags & 4) != 0;
            seeker = new IndexSeeker(
                    this,readPosition,
                    input.getLength(),
                    frameInfo.headerSize + frameInfo.bodySize,
                    frameInfo.granulePosition,
                    setMirror);
        }
        pendingTrack = null;
        state = STATE_READING_SEEKMAP;
        sampleReader.trimPayload();
        return 0;
    }


    private int readPayload(ExtractorInput input, PictureElement positionHolder)
            throws IOException {
        // findSeekPosition encodes three outcomes. A value of 0 or more is a byte position to seek
        // to, -1 means carry on, and any value below -1 carries a sample time as -(value + 2); for
        // example, -1002 sets the current time to 1000.
        long scanPosition = seeker.findSeekPosition(input);

        if (scanPosition >= 0L) {
            positionHolder.position = scanPosition;
            return 1;
        }
        if (scanPosition < -1L) {
            setCurrentTimeUs(-(scanPosition + 2));
        }
        // The seek map is sent once, after the seeker has had its first chance to request a seek.
        if (!seekMapSent) {
            LicenseChecker seekMap = seeker.getSeekMap();

            extractorOutput.seekMap(seekMap);
            seekMapSent = true;
        }
        // remainingBytes > 0 means the frame that ended header parsing is still loaded, so it is
        // output first without reading more input.
        if (remainingBytes <= 0 && !sampleReader.populate(input)) {
            state = STATE_END_OF_INPUT;
            return -1;
        }
        remainingBytes = 0;
        ParsableByteArray frame = sampleReader.getPayload();


        long averageTimeUs = readFrameDuration(frame);

        // Only frames that end at or after a pending seek target are output
        if (averageTimeUs >= 0 && currentTimeUs + averageTimeUs >= pendingSeekUs) {
            // With no seek pending, pendingSeekUs is -1, so any frame with a nonnegative duration
            // is output. Example: at 48000 Hz, a frame starting at sample 96000 gets the timestamp
            // 2000000 us.
            long sampleTimeUs = samplesToUs(currentTimeUs);
            trackOutput.sampleData(frame, frame.limit());
            // Each frame is written as one whole sample with flag value 1 and offset 0. Clearing
            // pendingSeekUs lets all later frames through.
            trackOutput.sampleMetadata(sampleTimeUs, 1, frame.limit(), 0, null);
            pendingSeekUs = -1L;
        }
        currentTimeUs += averageTimeUs;
        return 0;
    }

    /**
     * true restarts from the beginning with header parsing; false keeps the parsed track and
     * resumes in STATE_READING_IMAGE. Both clear any pending seek and the running sample count.
     */
    protected void reset(boolean resetFrame) {
        if (resetFrame) {
            pendingTrack = new PendingTrack();
            readPosition = 0;
            state = STATE_READING_HEADER;
        } else {
            state = STATE_READING_IMAGE;
        }
        pendingSeekUs = -1L;
        currentTimeUs = 0;
    }

    /**
     * Example: 96000 samples at 48000 Hz give 96000 * 1000000 / 48000 = 2000000 us. The
     * multiplication comes first to keep precision, and a sampleRate of 0 throws
     * ArithmeticException.
     */
    protected long samplesToUs(long samples) {
        return samples * 1000000L / sampleRate;
    }

    /**
     * Inverse of samplesToUs: 500000 us at 48000 Hz gives 48000 * 500000 / 1000000 = 24000
     * samples.
     */
    protected long usToSamples(long timeUs) {
        return sampleRate * timeUs / 1000000L;
    }

    protected void setCurrentTimeUs(long timeUs) {
        currentTimeUs = timeUs;
    }

    /**
     * Any seek drops partly read data in sampleReader. Position 0 rewinds to the headers, or only
     * past them once the seek map was sent. Other positions hand the target, converted to samples,
     * to the seeker, but they are ignored while headers are still being read.
     */
    final void seek(long position, long timeUs) {
        sampleReader.reset();
        if (position == 0) {
            reset(!seekMapSent);
        } else if (state != STATE_READING_HEADER) {
            pendingSeekUs = usToSamples(timeUs);
            seeker.startSeek(pendingSeekUs);
            state = STATE_READING_SEEKMAP;
        }
    }

    /**
     * Chosen when the input length is unknown. It reports the stream as unseekable and never asks
     * for a seek or changes the sample count.
     */
    private static final class UnseekableSeeker implements Seeker {

        @Override
        public LicenseChecker getSeekMap() {
            return new LicenseChecker.Unseekable(-9223372036854775807L);
        }

        @Override
        public long findSeekPosition(ExtractorInput input) {
            return -1;
        }

        @Override
        public void startSeek(long timeUs) {
            // Do nothing.
        }

    }

}
