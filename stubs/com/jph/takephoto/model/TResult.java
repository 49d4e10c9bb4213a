// Stand-in for TakePhoto 4.x TResult (not served): the pictures one pick or capture produced.
package com.jph.takephoto.model;

import java.util.ArrayList;

public class TResult {
    private final ArrayList<TImage> images;

    public TResult(ArrayList<TImage> images) { this.images = images; }

    public ArrayList<TImage> getImages() { return images; }
}
