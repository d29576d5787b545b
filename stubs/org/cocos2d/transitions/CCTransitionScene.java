// Stand-in for cocos2d-android (not served by any registry): a scene that shows the scene it wraps
// and, after its duration, hands the director over to it.
package org.cocos2d.transitions;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;

public class CCTransitionScene extends CCScene {
    private final CCScene inScene;

    public CCTransitionScene(float duration, CCScene scene) {
        inScene = scene;
        addChild(scene);
        schedule("finish", duration);
    }

    public void finish(float dt) {
        unschedule("finish");
        removeChild(inScene, false);
        CCDirector.sharedDirector().replaceScene(inScene);
    }
}
