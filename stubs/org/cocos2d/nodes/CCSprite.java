// Stand-in for cocos2d-android (not served by any registry): a node showing a texture. It draws nothing.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

public class CCSprite extends CCNode {
    private CCTexture2D texture;
    private int opacity = 255;
    private ccColor3B color = new ccColor3B(255, 255, 255);

    protected CCSprite(CCTexture2D texture) {
        this.texture = texture;
    }

    /** The image at assets/path, through the shared texture cache. */
    public static CCSprite sprite(String path) {
        return new CCSprite(CCTextureCache.sharedTextureCache().addImage(path));
    }

    public static CCSprite sprite(CCTexture2D texture) {
        return new CCSprite(texture);
    }

    public void setTexture(CCTexture2D texture) {
        this.texture = texture;
    }

    public CCTexture2D getTexture() {
        return texture;
    }

    public CGRect getTextureRect() {
        return CGRect.make(0, 0, texture.getWidth(), texture.getHeight());
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setColor(ccColor3B color) {
        this.color = color;
    }
}
