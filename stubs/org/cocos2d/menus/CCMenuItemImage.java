// Stand-in for cocos2d-android (not served by any registry): a button of two images that calls
// its target's method by name, with itself as sender, when a touch is released on it.
package org.cocos2d.menus;

import java.lang.reflect.InvocationTargetException;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class CCMenuItemImage extends CCNode {
    private final CCSprite normalImage;
    private final CCSprite selectedImage;
    private final Object target;
    private final String selector;
    private boolean enabled = true;

    private CCMenuItemImage(CCSprite normalImage, CCSprite selectedImage, Object target, String selector) {
        this.normalImage = normalImage;
        this.selectedImage = selectedImage;
        this.target = target;
        this.selector = selector;
    }

    public static CCMenuItemImage item(String normal, String selected, Object target, String selector) {
        return new CCMenuItemImage(CCSprite.sprite(normal), CCSprite.sprite(selected), target, selector);
    }

    public CCSprite getNormalImage() {
        return normalImage;
    }

    public CCSprite getSelectedImage() {
        return selectedImage;
    }

    public void setIsEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Whether a GL point falls on the item's scaled image, centred on its place in the scene. */
    public boolean contains(CGPoint p) {
        float x = 0;
        float y = 0;
        for (CCNode node = this; node != null; node = node.getParent()) {
            x += node.getPosition().x;
            y += node.getPosition().y;
        }
        CGRect rect = normalImage.getTextureRect();
        float w = rect.size.width * getScaleX();
        float h = rect.size.height * getScaleY();
        return CGRect.containsPoint(CGRect.make(x - w / 2, y - h / 2, w, h), p);
    }

    public void activate() {
        try {
            target.getClass().getMethod(selector, Object.class).invoke(target, this);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException)
                throw (RuntimeException) e.getCause();
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(selector, e);
        }
    }
}
