// Stand-in for the lzy image picker (served by no registry): a picked image file.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;

    public ImageItem(String path) { this.path = path; }

    @Override
    public String toString() { return path; }
}
