// Stand-in for cocos2d-android (not served by any registry): a rectangle from its origin corner.
package org.cocos2d.types;

public class CGRect {
    public CGPoint origin;
    public CGSize size;

    private CGRect(float x, float y, float w, float h) {
        origin = CGPoint.ccp(x, y);
        size = CGSize.make(w, h);
    }

    public static CGRect make(float x, float y, float w, float h) {
        return new CGRect(x, y, w, h);
    }

    public static boolean containsPoint(CGRect rect, CGPoint point) {
        return point.x >= rect.origin.x && point.y >= rect.origin.y
                && point.x < rect.origin.x + rect.size.width && point.y < rect.origin.y + rect.size.height;
    }

    public static boolean intersects(CGRect a, CGRect b) {
        return a.origin.x < b.origin.x + b.size.width && b.origin.x < a.origin.x + a.size.width
                && a.origin.y < b.origin.y + b.size.height && b.origin.y < a.origin.y + a.size.height;
    }
}
