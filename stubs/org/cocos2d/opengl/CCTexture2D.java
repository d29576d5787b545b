// Stand-in for cocos2d-android (not served by any registry): an image's size; nothing is uploaded.
package org.cocos2d.opengl;

import android.graphics.Bitmap;

public class CCTexture2D {
    private int width;
    private int height;

    public void initWithImage(Bitmap image) {
        width = image.getWidth();
        height = image.getHeight();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
