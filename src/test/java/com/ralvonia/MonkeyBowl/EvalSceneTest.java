/*
 * Plays level 1 without throwing until the level drops its monkey list, which marks a loss. It
 * then checks that the evaluation screen offers the retry image and that a tap on it goes through
 * the loading screen back into level 1 with 100 blood. The loading bar is read twice, 60 frames
 * apart, to check how fast it fills.
 */
package com.ralvonia.MonkeyBowl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.junit.Test;

/** Jobs 8 and 9: after a loss the evaluation screen retries the level through the loading screen. */
public class EvalSceneTest extends GameHost {

    @Test
    public void retryAfterALossLoadsTheSameLevelAgain() {
        GameScene level = playLevel(1);
        // Capped at 4000 frames so that a level that never ends fails at scene() instead of
        // hanging.
        for (int i = 0; i < 4000 && GameSceneTest.monkeys(level) != null; i++)
            frames(1);
        frames(31);
        EvalScene eval = scene(EvalScene.class);
        CCMenuItemImage retry = field(eval, "m_pNextSprite");
        assertSame(CCTextureCache.sharedTextureCache().addImage("gfx/retry_level_botton_01.png"),
                retry.getNormalImage().getTexture());

        tap(retry);
        frames(31);
        LoadingScene loading = scene(LoadingScene.class);
        CCSprite bar = field(loading, "lodingProgress");
        float filled = bar.getScaleX();
        frames(60);
        // The bar grows 0.3 of scaled_width in 60 frames, that is 0.005 of it per frame.
        assertEquals(filled + 0.3f * Global.scaled_width, bar.getScaleX(), 0.01f);
        frames(140);
        GameScene again = scene(GameScene.class);
        assertEquals(1, Global.g_nGameLevel);
        assertEquals("1-1", GameSceneTest.label(again, "m_pLevelLabel"));
        assertEquals(100, (int) field(again, "m_nMyBlood"));
    }
}
