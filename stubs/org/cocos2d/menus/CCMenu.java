// Stand-in for cocos2d-android (not served by any registry): holds menu items; the view sends it
// touches while it is visible.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCNode;

public class CCMenu extends CCNode {
    public static CCMenu menu(CCMenuItemImage... items) {
        CCMenu menu = new CCMenu();
        for (CCMenuItemImage item : items)
            menu.addChild(item);
        return menu;
    }
}
