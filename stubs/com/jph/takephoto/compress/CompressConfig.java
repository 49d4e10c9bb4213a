// Stand-in for TakePhoto 4.x CompressConfig (not served): size bounds for the compressed copy.
package com.jph.takephoto.compress;

import com.jph.takephoto.model.LubanOptions;
import java.io.Serializable;

public class CompressConfig implements Serializable {
    private int maxSize = 100 * 1024;
    private int maxPixel = 1200;
    private boolean reserveRaw = true;

    /**
     * Unlike TakePhoto, which compresses with Luban when given LubanOptions, this stub only copies
     * Luban's size limits into its own pixel and byte bounds.
     */
    public static CompressConfig ofLuban(LubanOptions options) {
        CompressConfig c = new CompressConfig();
        c.maxSize = options.getMaxSize();
        c.maxPixel = Math.max(options.getMaxWidth(), options.getMaxHeight());
        return c;
    }

    /** false deletes the original once the compressed copy exists. */
    public void enableReserveRaw(boolean reserveRaw) { this.reserveRaw = reserveRaw; }

    public int getMaxSize() { return maxSize; }

    public int getMaxPixel() { return maxPixel; }

    public boolean isEnableReserveRaw() { return reserveRaw; }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) { config.maxSize = maxSize; return this; }

        public Builder setMaxPixel(int maxPixel) { config.maxPixel = maxPixel; return this; }

        public Builder enableReserveRaw(boolean reserveRaw) { config.reserveRaw = reserveRaw; return this; }

        public CompressConfig create() { return config; }
    }
}
