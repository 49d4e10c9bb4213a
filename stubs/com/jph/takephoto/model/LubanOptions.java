// Stand-in for TakePhoto 4.x LubanOptions (not served).
package com.jph.takephoto.model;

import java.io.Serializable;

public class LubanOptions implements Serializable {
    private int maxSize, maxWidth, maxHeight;

    public int getMaxSize() { return maxSize; }

    public int getMaxWidth() { return maxWidth; }

    public int getMaxHeight() { return maxHeight; }

    public static class Builder {
        private final LubanOptions options = new LubanOptions();

        public Builder setMaxSize(int maxSize) { options.maxSize = maxSize; return this; }

        public Builder setMaxWidth(int maxWidth) { options.maxWidth = maxWidth; return this; }

        public Builder setMaxHeight(int maxHeight) { options.maxHeight = maxHeight; return this; }

        public LubanOptions create() { return options; }
    }
}
