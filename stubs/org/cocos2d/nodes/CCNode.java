// Stand-in for cocos2d-android (not served by any registry): the node tree, its timers and actions.
// It draws nothing; CCDirector ticks the nodes of the running scene.
package org.cocos2d.nodes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.types.CGPoint;

public class CCNode {
    private CCNode parent;
    private final List<CCNode> children = new ArrayList<CCNode>();
    private int zOrder;
    private CGPoint position = CGPoint.zero();
    private float scaleX = 1;
    private float scaleY = 1;
    private float rotation;
    private boolean visible = true;
    private final Map<String, Timer> timers = new LinkedHashMap<String, Timer>();
    private final List<CCIntervalAction> actions = new ArrayList<CCIntervalAction>();

    /** A method name(float dt) called every interval seconds. */
    private static class Timer {
        Method method;
        float interval;
        float elapsed;
    }

    public void addChild(CCNode child) {
        addChild(child, child.zOrder);
    }

    /** Children stay sorted by z; equal z keeps the order of adding. */
    public void addChild(CCNode child, int z) {
        if (child.parent != null)
            child.parent.children.remove(child);
        child.parent = this;
        child.zOrder = z;
        int i = children.size();
        while (i > 0 && children.get(i - 1).zOrder > z)
            i--;
        children.add(i, child);
    }

    public void removeChild(CCNode child, boolean cleanup) {
        if (child == null || !children.remove(child))
            return;
        child.parent = null;
        if (cleanup)
            child.cleanup();
    }

    public void removeFromParentAndCleanup(boolean cleanup) {
        if (parent != null)
            parent.removeChild(this, cleanup);
    }

    private void cleanup() {
        timers.clear();
        actions.clear();
        for (CCNode child : children)
            child.cleanup();
    }

    public CCNode getParent() {
        return parent;
    }

    public List<CCNode> getChildren() {
        return children;
    }

    public void setPosition(CGPoint p) {
        setPosition(p.x, p.y);
    }

    public void setPosition(float x, float y) {
        position = CGPoint.ccp(x, y);
    }

    public CGPoint getPosition() {
        return CGPoint.ccp(position.x, position.y);
    }

    public void setScaleX(float s) {
        scaleX = s;
    }

    public void setScaleY(float s) {
        scaleY = s;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setRotation(float r) {
        rotation = r;
    }

    public void setVisible(boolean v) {
        visible = v;
    }

    public boolean getVisible() {
        return visible;
    }

    public void runAction(CCIntervalAction action) {
        action.start(this);
        actions.add(action);
    }

    /** Calls the public method name(float dt) every interval seconds; 0 is every frame. */
    public void schedule(String name, float interval) {
        Timer timer = new Timer();
        try {
            timer.method = getClass().getMethod(name, float.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(name, e);
        }
        timer.interval = interval;
        timers.put(name, timer);
    }

    public void unschedule(String name) {
        timers.remove(name);
    }

    public void unscheduleAllSelectors() {
        timers.clear();
    }

    /** True while the node hangs in the director's running scene. */
    boolean isRunning() {
        // Worked out by walking up to the root, whereas cocos2d keeps a flag that onEnter and
        // onExit set; this stub has neither method.
        CCNode root = this;
        while (root.parent != null)
            root = root.parent;
        return root == CCDirector.sharedDirector().getRunningScene();
    }

    /** One frame, while in the running scene: the actions step, then the timers that are due fire. */
    void tick(float dt) {
        if ((actions.isEmpty() && timers.isEmpty()) || !isRunning())
            return;
        for (CCIntervalAction action : new ArrayList<CCIntervalAction>(actions)) {
            if (actions.contains(action) && action.step(dt))
                actions.remove(action);
        }
        for (Map.Entry<String, Timer> entry : new ArrayList<Map.Entry<String, Timer>>(timers.entrySet())) {
            Timer timer = entry.getValue();
            if (timers.get(entry.getKey()) != timer || !isRunning())
                continue;
            timer.elapsed += dt;
            if (timer.elapsed < timer.interval)
                continue;
            float elapsed = timer.elapsed;
            timer.elapsed = 0;
            try {
                timer.method.invoke(this, elapsed);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException)
                    throw (RuntimeException) e.getCause();
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
