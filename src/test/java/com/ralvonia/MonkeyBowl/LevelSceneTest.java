/*
 * Checks the level select reached from the title's play button. The slot and stage pictures follow
 * the saved locks. A locked slot ignores taps, while an open one plays a click, adds a check mark,
 * fills the loading bar and starts the level. The arrows step through five stages, and the last
 * has only two slots. The bottom-right button goes back to the title.
 */
package com.ralvonia.MonkeyBowl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 6: the level select. */
public class LevelSceneTest extends GameHost {

    /** The slot's image: _02 when the level is open, _01 when it is locked. */
    private static void assertSlot(LevelScene select, int slot, boolean open) {
        // For example, a locked slot 2 expects "gfx/instage_02_01.png", and that name is the
        // message when the texture does not match.
        CCSprite sprite = field(select, "levelSprite" + slot);
        String image = String.format("gfx/instage_%02d_%02d.png", slot, open ? 2 : 1);
        assertSame(image, CCTextureCache.sharedTextureCache().addImage(image), sprite.getTexture());
    }

    /** The stage picture: the open one when the stage's first level is open. */
    private static void assertStage(LevelScene select, int stage, boolean open) {
        // stageSpArr holds two pictures for each stage, open first; a locked stage 2 expects index
        // 5.
        assertEquals(stage, (int) field(select, "m_nStageIdx"));
        List<CCTexture2D> pictures = field(select, "stageSpArr");
        assertSame(pictures.get(stage * 2 + (open ? 0 : 1)), ((CCSprite) field(select, "stageSprite")).getTexture());
    }

    @Test
    public void anOpenLevelIsMarkedAndLoadsALockedOneDoesNothing() {
        LevelScene select = fromTitle("playItem", LevelScene.class);
        assertStage(select, 0, true);
        assertSlot(select, 1, true);
        assertSlot(select, 2, false);
        assertSlot(select, 3, false);

        tap((CCNode) field(select, "levelSprite2"));
        // The state stays at 1 and no loading bar is added, so the tap on a locked slot had no
        // effect.
        assertEquals(1, (int) field(select, "m_nState"));
        assertNull(((CCNode) field(select, "lodingProgress")).getParent());

        tap((CCNode) field(select, "levelSprite1"));
        assertEquals(1, Global.g_nGameLevel);
        assertEquals(0, (int) field(select, "m_nState"));
        assertTrue(Global.buttonMusic.isPlaying());
        // The check mark is the third child from the end after the tap.
        CCSprite check = (CCSprite) select.getChildren().get(select.getChildren().size() - 3);
        assertSame(CCTextureCache.sharedTextureCache().addImage("gfx/instage_check.png"), check.getTexture());
        CCSprite bar = field(select, "lodingProgress");
        frames(100);
        // After 100 frames the bar is about half of scaled_width; 130 frames more bring up the
        // level.
        assertEquals(0.5f * Global.scaled_width, bar.getScaleX(), 0.02f);

        frames(130);
        scene(GameScene.class);
        assertEquals(1, Global.g_nGameLevel);
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void aScreenScaledMoreInHeightTakesATapJustInsideALevelsTopEdge() {
        LevelScene select = fromTitle("playItem", LevelScene.class);
        tapInsideTop(field(select, "levelSprite1"));
        // The state drops to 0 only if the tap one unit inside the scaled top edge counted as a
        // hit.
        assertEquals(0, (int) field(select, "m_nState"));
    }

    @Test
    public void arrowsStepThroughTheStagesAndStopAtTheEnds() {
        savedProgress(4, 5);
        LevelScene select = fromTitle("playItem", LevelScene.class);
        float arrowY = win().height * 0.55f;
        // The left arrow on the first stage leaves it where it is.
        tap(win().width * 0.15f, arrowY);
        assertStage(select, 0, true);

        tap(win().width * 0.85f, arrowY);
        assertStage(select, 1, true);
        assertSlot(select, 1, true);
        assertSlot(select, 2, true);
        assertSlot(select, 3, false);

        // From stage 1, four taps reach stage 4. That stage has no third slot and its picture is
        // locked, since only levels 4 and 5 are open.
        for (int i = 0; i < 4; i++)
            tap(win().width * 0.85f, arrowY);
        assertStage(select, 4, false);
        assertNull(field(select, "levelSprite3"));

        tap(win().width * 0.15f, arrowY);
        assertStage(select, 3, false);
        assertNotNull(field(select, "levelSprite3"));

        // This point near the bottom right is the button that returns to the title.
        tap(win().width * 0.78f, win().height * 0.08f);
        frames(31);
        scene(MainScene.class);
    }
}
