/*
 * Represents a run of raw bytes inside an Aztec bit stream, chained to the previous segment, and
 * writes each byte as 8 bits preceded by a shift header made of marker code 31 and a byte count.
 */
package app.barcode.aztec;

import com.google.zxing.common.BitArray;

final class BinaryShiftSegment extends BitSegment {

    private final short offset;
    private final short length;

    BinaryShiftSegment(BitSegment previous, int offset, int length) {
        super(previous);
        this.offset = (short) offset;
        this.length = (short) length;
    }

    @Override
    public void encode(BitArray state, byte[] text) {
        for (int i = 0; i < length; i++) {
            // A header goes before byte 0, and again before byte 31 when the run is 32 to 62 bytes
            // long; e.g. length 40 writes 31, 31, then 31 bytes, then 31, 9, then 9 bytes.
            if (i == 0 || i == 31 && length <= 62) {
                // shift marker followed by the byte count
                state.appendBits(31, 5);
                if (length > 62) {
                    // Runs longer than 62 bytes get one header only, carrying length minus 31 in
                    // 16 bits.
                    state.appendBits(length - 31, 16);
                } else if (i == 0) {
                    state.appendBits(Math.min(length, 31), 5);
                } else {
                    state.appendBits(length - 31, 5);
                }
            }
            state.appendBits(text[offset + i], 8);
        }
    }

    @Override
    public String toString() {
        // Prints the inclusive index range, e.g. offset 5 and length 3 give <5::7>.
        return '<' + Integer.toString(offset) + "::" + Integer.toString(offset + length - 1) + '>';
    }
}
