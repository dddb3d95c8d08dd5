// Stand-in for the lzy image picker (served by no registry): only the crop frame's shapes, a picker setting.
package com.lzy.imagepicker.view;

public class CropImageView {
    public enum Style { RECTANGLE, CIRCLE }
}
