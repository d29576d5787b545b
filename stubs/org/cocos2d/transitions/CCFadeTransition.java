// Stand-in for cocos2d-android (not served by any registry): a transition; it fades nothing.
package org.cocos2d.transitions;

import org.cocos2d.layers.CCScene;

public class CCFadeTransition extends CCTransitionScene {
    public CCFadeTransition(float duration, CCScene scene) {
        super(duration, scene);
    }
}
