package com.ralvonia.MonkeyBowl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCTextureCache;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part under Robolectric: fresh statics, sounds that load, the engine's frames from the
 * main looper's clock, and touches on the engine's view.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
    protected ActivityController<MonkeyBowl> game;

    @Before
    public void freshStart() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Global.g_nGameLevel = 0;
        Global.g_nGameNum = 0;
        Global.g_nSoundFlag = 1;
        Global.g_nMusicFlag = 1;
        Global.g_bIsComplate = false;
        Global.g_bIsWin = false;
    }

    @After
    public void endEngine() {
        CCDirector.sharedDirector().end();
        CCTextureCache.sharedTextureCache().removeAllTextures();
    }

    protected MonkeyBowl startGame() {
        game = Robolectric.buildActivity(MonkeyBowl.class).setup();
        return game.get();
    }

    /** Lets the engine run for n frames of 1/60 s. */
    protected static void frames(int n) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.round(n * 1000.0 / 60)));
    }

    /** The layer of the running scene, once any transition has handed over. */
    @SuppressWarnings("unchecked")
    protected static <T> T scene(Class<T> type) {
        CCNode layer = CCDirector.sharedDirector().getRunningScene().getChildren().get(0);
        assertTrue("running: " + layer.getClass().getSimpleName(), type.isInstance(layer));
        return (T) layer;
    }

    protected View engineView() {
        return ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** One touch event at a point in GL coordinates (y up). */
    protected void touch(int action, float x, float y) {
        float viewY = CCDirector.sharedDirector().winSize().height - y;
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, viewY, 0);
        engineView().dispatchTouchEvent(event);
        event.recycle();
    }

    protected void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Taps a node where it stands in the scene. */
    protected void tap(CCNode node) {
        float x = 0;
        float y = 0;
        for (CCNode n = node; n != null; n = n.getParent()) {
            x += n.getPosition().x;
            y += n.getPosition().y;
        }
        tap(x, y);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(name, e);
        }
    }
}
