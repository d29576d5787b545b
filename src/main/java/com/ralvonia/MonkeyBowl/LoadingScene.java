/*
 * Shows a full-screen loading bar that grows on a 1/60-second schedule and, once the bar is full,
 * pauses the music if the music flag is 1 and switches to a new GameScene.
 */
package com.ralvonia.MonkeyBowl;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;

public class LoadingScene extends CCLayer {
    private CGSize m_winSize;

    private CCSprite lodingProgress;

    public LoadingScene() {
        m_winSize = CCDirector.sharedDirector().winSize();

        CCSprite lodingSprite = CCSprite.sprite("gfx/loading_back.png");
        lodingSprite.setScaleX(Global.scaled_width);
        lodingSprite.setScaleY(Global.scaled_height);
        lodingSprite.setPosition(m_winSize.width / 2.0f, m_winSize.height / 2.0f);
        addChild(lodingSprite, 1);

        lodingProgress = CCSprite.sprite("gfx/loading_line.png");
        lodingProgress.setScaleX(0.0f);
        lodingProgress.setScaleY(Global.scaled_height);
        lodingProgress.setPosition(m_winSize.width / 2.03f, 453 * Global.g_rY);
        addChild(lodingProgress, 1);

        // The timer is started right away, so the bar begins growing as soon as the layer is
        // built.
        schedule("loadingTimer", 1.0f / 60.0f);
    }

    /**
     * Grows and places the bar with the same rule as LevelScene's lodingTimer, taking about 200
     * ticks, roughly 3.3 seconds at this interval.
     */
    public void loadingTimer(float dt) {
        lodingProgress.setScaleX(lodingProgress.getScaleX() + 0.005f * Global.scaled_width);
        lodingProgress.setPosition(m_winSize.width / 2.03f - ((lodingProgress.getTextureRect().size.width * Global.scaled_width) / 2) + (lodingProgress.getTextureRect().size.width * lodingProgress.getScaleX()) / 2, 402 * Global.g_rY);

        if (lodingProgress.getScaleX() >= 1 * Global.scaled_width) {
            stopTimer();
        }
    }

    /**
     * The timer is unscheduled before the scene switch so it cannot fire again and switch twice.
     */
    private void stopTimer() {
        unschedule("loadingTimer");
        replaceScene();
    }

    private void replaceScene() {

        if (Global.g_nMusicFlag == 1) {
            Global.optionMusic.pause();
        }

        CCScene scene = CCScene.node();
        GameScene layer = new GameScene();
        scene.addChild(layer, -1);
        CCDirector.sharedDirector().replaceScene(Global.newScene(0.5f, scene));
    }
}
