// Stand-in for TakePhoto 4.x TImage (not served): one chosen picture.
package com.jph.takephoto.model;

import java.io.Serializable;

public class TImage implements Serializable {
    private final String compressPath;

    public TImage(String compressPath) { this.compressPath = compressPath; }

    /** The compressed file, or the chosen file itself when compression is off. */
    public String getCompressPath() { return compressPath; }
}
