// Stand-in for cocos2d-android (not served by any registry): runs its actions one after another.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCIntervalAction {
    private final CCIntervalAction[] actions;
    private int current;

    private CCSequence(CCIntervalAction[] actions) {
        // Duration stays 0 here, whereas cocos2d gives a sequence the sum of its actions'
        // durations.
        super(0);
        this.actions = actions;
    }

    public static CCSequence actions(CCIntervalAction... actions) {
        return new CCSequence(actions);
    }

    @Override
    public void start(CCNode target) {
        super.start(target);
        current = 0;
        if (actions.length > 0)
            actions[0].start(target);
    }

    @Override
    public boolean step(float dt) {
        while (current < actions.length) {
            if (!actions[current].step(dt))
                return false;
            dt = 0;
            if (++current < actions.length)
                actions[current].start(target);
        }
        return true;
    }

    @Override
    protected void update(float t) {
    }
}
