// Stand-in for TakePhoto 4.x CropOptions (not served): aspect ratio or output size for the crop step.
package com.jph.takephoto.model;

import java.io.Serializable;

public class CropOptions implements Serializable {
    private int aspectX, aspectY, outputX, outputY;

    public int getAspectX() { return aspectX; }

    public int getAspectY() { return aspectY; }

    public int getOutputX() { return outputX; }

    public int getOutputY() { return outputY; }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setAspectX(int aspectX) { options.aspectX = aspectX; return this; }

        public Builder setAspectY(int aspectY) { options.aspectY = aspectY; return this; }

        public Builder setOutputX(int outputX) { options.outputX = outputX; return this; }

        public Builder setOutputY(int outputY) { options.outputY = outputY; return this; }

        /** There is no built-in crop screen here: the system crop is used either way. */
        public Builder setWithOwnCrop(boolean withOwnCrop) { return this; }

        public CropOptions create() { return options; }
    }
}
