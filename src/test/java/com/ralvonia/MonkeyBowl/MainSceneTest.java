/*
 * Checks the title screen. Music loops from the start, and the buttons begin off to the right and
 * settle at fractions of the window after 90 frames. Play clicks, stops the music and opens the
 * level select. With sound off, the options and help screens open without the click being started.
 */
package com.ralvonia.MonkeyBowl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.cocos2d.nodes.CCNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 3: the title screen. */
public class MainSceneTest extends GameHost {

    private static void assertAt(CCNode node, float x, float y) {
        assertEquals(x, node.getPosition().x, 0.5f);
        assertEquals(y, node.getPosition().y, 0.5f);
    }

    @Test
    public void slidesInThenPlayOpensLevelSelectWithAClick() {
        startGame();
        MainScene title = scene(MainScene.class);
        assertTrue(Global.backgroundMusic.isPlaying());
        assertTrue(Global.backgroundMusic.isLooping());
        CCNode play = field(title, "playItem");
        // The play button starts beyond the right edge and slides in.
        assertTrue(play.getPosition().x > win().width);

        frames(90);
        assertAt(field(title, "titleSprite"), win().width / 2, win().height * 0.82f);
        assertAt(field(title, "monkeySprite"), win().width * 0.4f, win().height * 0.4f);
        assertAt(play, win().width * 0.78f, win().height * 1.9f / 5);
        assertAt(field(title, "optionsItem"), win().width * 0.78f, win().height * 1.2f / 5);
        assertAt(field(title, "moreItem"), win().width * 0.78f, win().height * 0.5f / 5);

        tap(play);
        assertTrue(Global.buttonMusic.isPlaying());
        assertFalse(Global.backgroundMusic.isPlaying());
        frames(31);
        scene(LevelScene.class);
    }

    @Test
    public void optionsAndMoreOpenTheirScreensSilentlyWithSoundOff() {
        Global.g_nSoundFlag = 0;
        fromTitle("optionsItem", OptionScene.class);

        fromTitle("moreItem", HelpScene.class);
        // PREPARED means the click was loaded but never started while g_nSoundFlag is 0.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(Global.buttonMusic).getState());
    }
}
