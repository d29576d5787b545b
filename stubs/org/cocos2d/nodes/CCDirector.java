// Stand-in for cocos2d-android (not served by any registry): runs one scene at a time and drives
// its frames, 60 a second on the main looper, while attached to a view and not paused.
package org.cocos2d.nodes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCScene;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCDirector {
    private static final CCDirector shared = new CCDirector();
    private static final float FRAME = 1.0f / 60;

    private Activity activity;
    private View view;
    private CCScene runningScene;
    private Handler handler;
    private long startTime;
    private long frames;
    private boolean ticking;

    private final Runnable frame = new Runnable() {
        public void run() {
            // Every frame passes a fixed 1/60 s, whereas cocos2d measures the real time since the
            // last frame.
            for (CCNode node : runningNodes())
                node.tick(FRAME);
            frames++;
            if (ticking)
                handler.postAtTime(this, startTime + (frames + 1) * 1000 / 60);
        }
    };

    public static CCDirector sharedDirector() {
        return shared;
    }

    /** Set by the CCGLSurfaceView that the activity makes. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void attachInView(View view) {
        this.view = view;
        startFrames();
    }

    public View getOpenGLView() {
        return view;
    }

    public void runWithScene(CCScene scene) {
        runningScene = scene;
    }

    /**
     * Swaps the scene at once and calls no onEnter or onExit, whereas cocos2d sets it as the next
     * scene and swaps it, with those calls, at the next frame.
     */
    public void replaceScene(CCScene scene) {
        runningScene = scene;
    }

    public CCScene getRunningScene() {
        return runningScene;
    }

    public CGSize winSize() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return CGSize.make(dm.widthPixels, dm.heightPixels);
    }

    /** View coordinates (y down) to GL coordinates (y up). */
    public CGPoint convertToGL(CGPoint p) {
        return CGPoint.ccp(p.x, winSize().height - p.y);
    }

    public void pause() {
        stopFrames();
    }

    public void onResume() {
        if (view != null)
            startFrames();
    }

    public void end() {
        stopFrames();
        view = null;
        runningScene = null;
    }

    /** The running scene's nodes, parents before children. */
    List<CCNode> runningNodes() {
        List<CCNode> nodes = new ArrayList<CCNode>();
        if (runningScene != null)
            collect(runningScene, nodes);
        return nodes;
    }

    private static void collect(CCNode node, List<CCNode> nodes) {
        nodes.add(node);
        for (CCNode child : node.getChildren())
            collect(child, nodes);
    }

    private void startFrames() {
        stopFrames();
        handler = new Handler(Looper.getMainLooper());
        startTime = SystemClock.uptimeMillis();
        frames = 0;
        ticking = true;
        handler.postAtTime(frame, startTime + 1000 / 60);
    }

    private void stopFrames() {
        ticking = false;
        if (handler != null)
            handler.removeCallbacks(frame);
    }
}
