// Stand-in for TakePhoto 4.x TakePhotoOptions (not served).
package com.jph.takephoto.model;

import java.io.Serializable;

public class TakePhotoOptions implements Serializable {
    private boolean correctImage;

    /** Whether the picture is turned upright by its EXIF orientation when compressed. */
    public boolean isCorrectImage() { return correctImage; }

    public static class Builder {
        private final TakePhotoOptions options = new TakePhotoOptions();

        /** There is no built-in gallery here: the system picker is used either way. */
        public Builder setWithOwnGallery(boolean withOwnGallery) { return this; }

        public Builder setCorrectImage(boolean correctImage) { options.correctImage = correctImage; return this; }

        public TakePhotoOptions create() { return options; }
    }
}
