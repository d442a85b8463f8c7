package app.barcode.aztec;

import com.google.zxing.common.BitArray;

/**
 * One piece of the encoded text; each piece keeps the one written before it.
 */
abstract class BitSegment {

    final BitSegment previous;

    BitSegment(BitSegment previous) {
        this.previous = previous;
    }

    /**
     * Appends this piece's bits for the given text.
     */
    public abstract void encode(BitArray state, byte[] text);
}
