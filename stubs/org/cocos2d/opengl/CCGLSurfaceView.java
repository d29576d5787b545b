// Stand-in for cocos2d-android (not served by any registry): the engine's view. It draws nothing
// and hands its touches to the running scene: first to its visible menus, else to its
// touch-enabled layers.
package org.cocos2d.opengl;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCGLSurfaceView extends View {
    private CCMenuItemImage pressedItem;
    private boolean menuTouch;

    public CCGLSurfaceView(Context context) {
        super(context);
        CCDirector.sharedDirector().setActivity((Activity) context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CCNode scene = CCDirector.sharedDirector().getRunningScene();
        if (scene == null)
            return true;
        List<CCMenuItemImage> items = new ArrayList<CCMenuItemImage>();
        List<CCLayer> layers = new ArrayList<CCLayer>();
        collect(scene, items, layers);
        CGPoint at = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
        CCMenuItemImage hit = null;
        // Where items overlap, the last one containing the point wins, whereas cocos2d's menu
        // takes the first child that contains it.
        for (CCMenuItemImage item : items) {
            if (item.getVisible() && item.isEnabled() && item.contains(at))
                hit = item;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            pressedItem = hit;
            menuTouch = hit != null;
        }
        if (menuTouch) {
            if (action == MotionEvent.ACTION_UP && hit == pressedItem)
                hit.activate();
            return true;
        }
        for (CCLayer layer : layers) {
            if (action == MotionEvent.ACTION_DOWN)
                layer.ccTouchesBegan(event);
            else if (action == MotionEvent.ACTION_MOVE)
                layer.ccTouchesMoved(event);
            else if (action == MotionEvent.ACTION_UP)
                layer.ccTouchesEnded(event);
        }
        return true;
    }

    private static void collect(CCNode node, List<CCMenuItemImage> items, List<CCLayer> layers) {
        if (node instanceof CCLayer && ((CCLayer) node).isTouchEnabled())
            layers.add((CCLayer) node);
        for (CCNode child : node.getChildren()) {
            if (!(child instanceof CCMenu))
                collect(child, items, layers);
            else if (child.getVisible())
                for (CCNode item : child.getChildren())
                    items.add((CCMenuItemImage) item);
        }
    }
}
