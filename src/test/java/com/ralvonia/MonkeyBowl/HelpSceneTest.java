/*
 * Opens help from the title's moreItem and checks its two pages, turning them both ways, and that
 * the home sprite goes back to the title.
 */
package com.ralvonia.MonkeyBowl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.cocos2d.nodes.CCNode;
import org.junit.Test;

/** Job 5: the help screen. */
public class HelpSceneTest extends GameHost {

    /**
     * With first true, m_pHelp1 and the next arrow must show while m_pHelp2 and the prev arrow are
     * hidden; with first false each pair swaps.
     */
    private static void assertPage(HelpScene help, boolean first) {
        assertTrue(((CCNode) field(help, first ? "m_pHelp1" : "m_pHelp2")).getVisible());
        assertFalse(((CCNode) field(help, first ? "m_pHelp2" : "m_pHelp1")).getVisible());
        assertTrue(((CCNode) field(help, first ? "m_pNextSprite" : "m_pPrevSprite")).getVisible());
        assertFalse(((CCNode) field(help, first ? "m_pPrevSprite" : "m_pNextSprite")).getVisible());
    }

    @Test
    public void pagesTurnBothWaysThenBackReturns() {
        HelpScene help = fromTitle("moreItem", HelpScene.class);
        assertPage(help, true);
        // the prev arrow is hidden: a tap where it stands does nothing
        tap((CCNode) field(help, "m_pPrevSprite"));
        assertPage(help, true);

        tap((CCNode) field(help, "m_pNextSprite"));
        assertPage(help, false);
        tap((CCNode) field(help, "m_pPrevSprite"));
        assertPage(help, true);

        tap((CCNode) field(help, "m_pHomeSprite"));
        frames(31);
        scene(MainScene.class);
    }
}
