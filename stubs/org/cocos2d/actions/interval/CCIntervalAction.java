// Stand-in for cocos2d-android (not served by any registry): an action that runs on a node over
// a duration, stepped by the node's frames.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public abstract class CCIntervalAction {
    protected final float duration;
    protected CCNode target;
    private float elapsed;

    protected CCIntervalAction(float duration) {
        this.duration = duration;
    }

    public void start(CCNode target) {
        this.target = target;
        elapsed = 0;
    }

    /** Advances the action by dt seconds; true once it is done. */
    public boolean step(float dt) {
        elapsed += dt;
        update(duration <= 0 ? 1 : Math.min(1, elapsed / duration));
        return elapsed >= duration;
    }

    /** Sets the target as it stands at fraction t (0 to 1) of the duration. */
    protected abstract void update(float t);
}
