/*
 * Drives the options screen reached from the title menu. Tapping the music or sound check flips
 * its Global flag between 1 and 0 and shows or hides the check, and music also starts or stops the
 * option music. A tap at 78% of the width and 8% of the height must then stop the music and lead
 * to the main scene. The second test sets the music flag before opening and expects the marks and
 * the music to follow it.
 */
package com.ralvonia.MonkeyBowl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.cocos2d.nodes.CCNode;
import org.junit.Test;

/** Job 4: the options screen. */
public class OptionSceneTest extends GameHost {

    @Test
    public void checksToggleMusicAndSoundThenBackReturns() {
        OptionScene options = fromTitle("optionsItem", OptionScene.class);
        assertTrue(Global.optionMusic.isPlaying());
        CCNode music = field(options, "m_pMusicCheck");
        CCNode sound = field(options, "m_pSoundCheck");

        tap(music);
        assertEquals(0, Global.g_nMusicFlag);
        assertFalse(music.getVisible());
        assertFalse(Global.optionMusic.isPlaying());
        tap(music);
        assertEquals(1, Global.g_nMusicFlag);
        assertTrue(music.getVisible());
        assertTrue(Global.optionMusic.isPlaying());

        tap(sound);
        assertEquals(0, Global.g_nSoundFlag);
        assertFalse(sound.getVisible());
        // Toggling sound must leave the music flag untouched at 1.
        assertEquals(1, Global.g_nMusicFlag);
        tap(sound);
        assertEquals(1, Global.g_nSoundFlag);
        assertTrue(sound.getVisible());

        tap(win().width * 0.78f, win().height * 0.08f);
        // The music has to stop on the tap itself, before any frame runs, while the main scene is
        // only expected once 31 frames have passed.
        assertFalse(Global.optionMusic.isPlaying());
        frames(31);
        scene(MainScene.class);
    }

    @Test
    public void marksFollowTheFlagsOnOpening() {
        // Set before the screen opens, so the scene has to read the flag as it opens rather than
        // keep its own default.
        Global.g_nMusicFlag = 0;
        OptionScene options = fromTitle("optionsItem", OptionScene.class);
        assertFalse(((CCNode) field(options, "m_pMusicCheck")).getVisible());
        assertTrue(((CCNode) field(options, "m_pSoundCheck")).getVisible());
        assertFalse(Global.optionMusic.isPlaying());
    }
}
