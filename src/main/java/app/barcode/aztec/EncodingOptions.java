package app.barcode.aztec;

import app.barcode.common.ModuleMatrix;

public final class EncodingOptions {
    private ModuleMatrix options;

    public void setErrorCorrection(int ecc) {}

    public void setCompact(boolean compact){}

    public void setLayers(int layers) {}

    /**
     * Returns null until setOptions has been called.
     */
    public ModuleMatrix getOptions() {
        return options;
    }

    public void setOptions(ModuleMatrix options) {
        this.options = options;
    }

    public void setMaskPattern(int pattern){}
}
