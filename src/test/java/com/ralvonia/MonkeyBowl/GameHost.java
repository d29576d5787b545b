package com.ralvonia.MonkeyBowl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGSize;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
        // Sounds load, and play on for a day: Robolectric's looping players would otherwise pile
        // up their playback events each time they complete.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(86400000, 0));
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

    /** Taps a sprite a pixel inside its top edge. */
    protected void tapInsideTop(CCSprite sprite) {
        tap(sprite.getPosition().x, sprite.getPosition().y + sprite.getTextureRect().size.height * sprite.getScaleY() / 2 - 1);
    }

    /** The game's saved progress. */
    protected static SharedPreferences progress() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Monkey", 0);
    }

    /** Progress as the game saves it, after a first start: the levels given (from 1) are open. */
    protected static void savedProgress(int... openLevels) {
        SharedPreferences.Editor saved = progress().edit().putInt("GameNum", 1);
        for (int level : openLevels)
            saved.putBoolean("LevelLockFlag" + (level - 1), false);
        saved.commit();
    }

    protected static boolean savedOpen(int level) {
        return !progress().getBoolean("LevelLockFlag" + (level - 1), true);
    }

    protected static CGSize win() {
        return CCDirector.sharedDirector().winSize();
    }

    /** Starts the game and, once the title has slid in, taps one of its buttons. */
    protected <T> T fromTitle(String button, Class<T> screen) {
        startGame();
        frames(90);
        tap((CCNode) field(scene(MainScene.class), button));
        frames(31);
        return scene(screen);
    }

    /** From the game's start, through the title and the level select, into an open level. */
    protected GameScene playLevel(int level) {
        LevelScene select = fromTitle("playItem", LevelScene.class);
        for (int stage = 0; stage < (level - 1) / 3; stage++)
            tap(win().width * 0.85f, win().height * 0.55f);
        tap((CCNode) field(select, "levelSprite" + ((level - 1) % 3 + 1)));
        frames(200);
        GameScene opened;
        while ((opened = find(CCDirector.sharedDirector().getRunningScene(), GameScene.class)) == null)
            frames(1);
        return opened;
    }

    /** The first node of the type in the tree: a scene fading in counts before it runs alone. */
    @SuppressWarnings("unchecked")
    protected static <T> T find(CCNode node, Class<T> type) {
        if (type.isInstance(node))
            return (T) node;
        for (CCNode child : node.getChildren()) {
            T found = find(child, type);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Drags the waiting banana toward the ground point (x, y), pulled just so far that its flight
     * ends there: its rise over the 20 flight frames is set by the pull, over 300 * g_rY.
     */
    protected void throwAt(float x, float y) {
        float fromX = win().width / 2;
        float fromY = win().height * 0.1f;
        float power = (y - fromY) / ((750 - 130) * Global.g_rY + fromY);
        float pull = power * 300 * Global.g_rY;
        float dx = x - fromX;
        float dy = y - fromY;
        float length = (float) Math.hypot(dx, dy);
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, fromX + dx / length * pull, fromY + dy / length * pull);
        touch(MotionEvent.ACTION_UP, fromX + dx / length * pull, fromY + dy / length * pull);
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
