/*
 * Holds one slide's drawable resource id, set after construction and read by the slide adapter.
 */
package com.dravilix;

public class SlideItem {
    public static String code = "5221";
    private int imageResId;

    public SlideItem() {
        super();
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }
}
