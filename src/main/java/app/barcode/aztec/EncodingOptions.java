/*
 * Holds a BitMatrix through its getter and setter; the error-correction, compact, layers and
 * mask-pattern setters have empty bodies and store nothing.
 */
package app.barcode.aztec;

import com.google.zxing.common.BitMatrix;

public final class EncodingOptions {
    /**
     * Null until setOptions is called.
     */
    private BitMatrix options;

    public void setErrorCorrection(int ecc) {}

    public void setCompact(boolean compact){}

    public void setLayers(int layers) {}

    public BitMatrix getOptions() {
        return options;
    }

    public void setOptions(BitMatrix options) {
        this.options = options;
    }

    public void setMaskPattern(int pattern){}
}
