/*
 * Checks the game activity. It checks the full-screen window holding the engine's GL view, the
 * loaded sounds, the scale factors taken from the window, and the lock flags and start count read
 * from saved progress. It also checks the lifecycle: pause stops the music and the ticks, resume
 * goes on, and leaving and coming back keeps the screen. Destroy drops the music and ends the
 * engine.
 */
package com.ralvonia.MonkeyBowl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.junit.Test;

/** Job 2: the game activity. */
public class MonkeyBowlTest extends GameHost {

    @Test
    public void firstStartLocksAllButLevelOneAndOpensTheTitle() {
        MonkeyBowl activity = startGame();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(engineView() instanceof CCGLSurfaceView);
        for (Object sound : new Object[] {Global.gameViewMusic, Global.backgroundMusic, Global.optionMusic,
                Global.buttonMusic, Global.monkeyDieMusic1, Global.bananaFallMusic, Global.bananaFireMusic})
            assertNotNull(sound);
        // Scales are measured against 320 by 480 and a height of 1024; a 640-wide window gives
        // scaled_width 2.
        assertEquals(win().width / 320, Global.scaled_width, 1e-6);
        assertEquals(win().height / 480, Global.scaled_height, 1e-6);
        assertEquals(win().height / 1024, Global.g_rY, 1e-6);

        assertFalse(Global.g_fLevelLockFlag[0]);
        for (int i = 1; i < 14; i++)
            assertTrue(Global.g_fLevelLockFlag[i]);
        // A fresh start counts one game; the second test's saved count of 1 becomes 2.
        assertEquals(1, Global.g_nGameNum);
        scene(MainScene.class);
    }

    @Test
    public void savedLocksCountOnlyAfterAFirstStart() {
        // a progress file that never counted a start: all but level 1 stay locked
        progress().edit().putBoolean("LevelLockFlag1", false).commit();
        startGame();
        assertTrue(Global.g_fLevelLockFlag[1]);
        // The first activity is torn down before a second is built on the same statics.
        game.pause().stop().destroy();

        // Writes a start count of 1 and marks level 2 open, so that flags 0 and 1 read open and
        // flag 2 stays locked.
        savedProgress(2);
        startGame();
        assertFalse(Global.g_fLevelLockFlag[0]);
        assertFalse(Global.g_fLevelLockFlag[1]);
        assertTrue(Global.g_fLevelLockFlag[2]);
        assertEquals(2, Global.g_nGameNum);
    }

    @Test
    public void pauseStopsMusicAndEngineResumeGoesOnDestroyEnds() {
        startGame();
        MainScene title = scene(MainScene.class);
        frames(10);
        assertTrue(Global.backgroundMusic.isPlaying());

        game.pause();
        assertFalse(Global.backgroundMusic.isPlaying());
        // m_nAniIdx serves as the title's tick count; it must not move during 30 paused frames.
        int tick = field(title, "m_nAniIdx");
        frames(30);
        assertEquals(tick, (int) field(title, "m_nAniIdx"));

        game.resume();
        frames(30);
        assertTrue((int) field(title, "m_nAniIdx") > tick);

        // leaving the app and coming back: the same screen goes on, and no game is counted
        game.pause().stop().restart().start().resume();
        assertSame(title, scene(MainScene.class));
        assertEquals(1, Global.g_nGameNum);

        game.pause().stop().destroy();
        // On destroy the music statics are set to null and the director has no running scene.
        assertNull(Global.backgroundMusic);
        assertNull(Global.optionMusic);
        assertNull(Global.gameViewMusic);
        assertNull(CCDirector.sharedDirector().getRunningScene());
    }
}
