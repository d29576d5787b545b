/*
 * Shows a stage-selection screen in which five stage pictures are paged with previous and next
 * arrows, with up to three level buttons under each picture showing whether each level is locked.
 * Lock state comes from Global.g_fLevelLockFlag, read three entries per stage, after the
 * constructor loads saved user info and unlocks the first level. Tapping an unlocked level button
 * stores the chosen level in Global.g_nGameLevel. It also sets m_nState to 0, so the arrows, the
 * back button and further taps are ignored, then shows a loading bar and schedules lodingTimer.
 * When the bar fills, replaceScene clears the texture cache and switches to a new GameScene; the
 * back button instead returns to a new MainScene.
 */
package com.ralvonia.MonkeyBowl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.MotionEvent;

import java.io.IOException;
import java.util.ArrayList;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class LevelScene extends CCLayer {
    private CGSize m_winSize;

    /**
     * Ten textures held in pairs per stage: index stage*2 is used when the stage's first level
     * flag is clear, and stage*2+1 when it is set.
     */
    private ArrayList<CCTexture2D> stageSpArr;
    /**
     * Stage currently shown, kept within 0..4 by the arrow handlers; stage s owns flag entries s*3
     * to s*3+2.
     */
    private int m_nStageIdx;
    private CCSprite stageSprite;
    /**
     * Buttons for the first, second and third level of the current stage; levelSprite3 stays null
     * on stage index 4, which shows only two buttons.
     */
    private CCSprite levelSprite1;
    private CCSprite levelSprite2;
    private CCSprite levelSprite3;

    /**
     * Built in the constructor but added to the layer only after a level is picked.
     */
    private CCSprite lodingSprite;
    private CCSprite lodingProgress;

    /**
     * Every button handler and the touch handler act only while this is 1.
     */
    private int m_nState;  //0 : loading 1: not

    public LevelScene() {

        Log.d("This is level start","aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");

        // Saved progress must be loaded before the flags are read below; level 1 is then forced
        // unlocked whatever the save holds.
        Global.loadUserInfo();
        Global.g_fLevelLockFlag[0] = false;
        // Starts looping menu music when a player exists and the music flag is on.
        playSound();

        Log.d("This is level sound","ggggggggggggggggggggggggggggggggggggggggggggggggg");


        m_winSize = CCDirector.sharedDirector().winSize();

        CCSprite bgSprite = CCSprite.sprite("gfx/back.png");
        bgSprite.setScaleX(Global.scaled_width);
        bgSprite.setScaleY(Global.scaled_height);
        bgSprite.setPosition(m_winSize.width / 2.0f, m_winSize.height / 2.0f);
        addChild(bgSprite, 0);

        CCSprite selectLabel = CCSprite.sprite("gfx/text.png");
        selectLabel.setScaleX(Global.scaled_width);
        selectLabel.setScaleY(Global.scaled_height);
        selectLabel.setPosition(m_winSize.width * 0.38f, m_winSize.height * 0.9f);
        addChild(selectLabel, 0);

        // With i from 0 to 9, i/2+1 gives the stage number and i%2+1 the variant; for example, i =
        // 5 gives stage 3, variant 2.
        stageSpArr = new ArrayList<CCTexture2D>();
        for (int i = 0; i < 10 ; i++) {
            CCTexture2D txt2d = new CCTexture2D();
            Bitmap img = null;
            String str = String.format("gfx/stage_0%d_0%d.png", i / 2 + 1, i % 2 + 1);
            try {
                // A failed asset read is only printed, so the texture is then initialised with a
                // null image.
                img = BitmapFactory.decodeStream(CCDirector.sharedDirector().getActivity().getAssets().open(str));
            } catch (IOException e) {
                e.printStackTrace();
            }
            txt2d.initWithImage(img);
            stageSpArr.add(txt2d);
        }

        // Levels are one-based, three to a stage. Example: g_nGameLevel 7 gives stage 2. The result
        // must stay within 0..4 or the texture and flag lookups go out of range.
        m_nStageIdx = ((Global.g_nGameLevel - 1) / 3);
        // For example, stage 2 checks flag 6 and takes texture 4 when it is clear, or texture 5
        // when it is set.
        if (!Global.g_fLevelLockFlag[m_nStageIdx * 3])
            stageSprite = CCSprite.sprite(stageSpArr.get(m_nStageIdx * 2));
        else {
            stageSprite = CCSprite.sprite(stageSpArr.get(m_nStageIdx * 2 + 1));
        }
        stageSprite.setPosition(m_winSize.width / 2.0f, m_winSize.height * 0.58f);
        stageSprite.setScaleX(Global.scaled_width);
        stageSprite.setScaleY(Global.scaled_height);
        addChild(stageSprite, 1);

        // Each button's image depends on its own flag: the _02 image when the flag is clear, the
        // _01 image when it is set.
        if(!Global.g_fLevelLockFlag[m_nStageIdx * 3])
            levelSprite1 = CCSprite.sprite("gfx/instage_01_02.png");
        else
            levelSprite1 = CCSprite.sprite("gfx/instage_01_01.png");
        levelSprite1.setPosition(m_winSize.width * 0.25f, m_winSize.height * 0.25f);
        levelSprite1.setScaleX(Global.scaled_width);
        levelSprite1.setScaleY(Global.scaled_height);
        addChild(levelSprite1, 1);

        if(!Global.g_fLevelLockFlag[m_nStageIdx * 3 + 1])
            levelSprite2 = CCSprite.sprite("gfx/instage_02_02.png");
        else
            levelSprite2 = CCSprite.sprite("gfx/instage_02_01.png");
        levelSprite2.setPosition(m_winSize.width * 0.5f, m_winSize.height * 0.25f);
        levelSprite2.setScaleX(Global.scaled_width);
        levelSprite2.setScaleY(Global.scaled_height);
        addChild(levelSprite2, 1);

        // Stage index 4 has only two levels, so its third button is never created and the touch
        // handler must check levelSprite3 for null.
        if (m_nStageIdx < 4) {
            if(!Global.g_fLevelLockFlag[m_nStageIdx * 3 + 2])
                levelSprite3 = CCSprite.sprite("gfx/instage_03_02.png");
            else
                levelSprite3 = CCSprite.sprite("gfx/instage_03_01.png");
            levelSprite3.setPosition(m_winSize.width * 0.75f, m_winSize.height * 0.25f);
            levelSprite3.setScaleX(Global.scaled_width);
            levelSprite3.setScaleY(Global.scaled_height);

            addChild(levelSprite3, 1);
        }

        // Menu items call back by method name, so onPrev, onNext and onBack must keep these names
        // and their single Object parameter.
        CCMenuItemImage prevItem = CCMenuItemImage.item("gfx/arrow_02_01.png", "gfx/arrow_02_02.png", this, "onPrev");
        prevItem.setPosition(m_winSize.width * 0.15f, m_winSize.height * 0.55f);
        prevItem.setScaleX(Global.scaled_width);
        prevItem.setScaleY(Global.scaled_height);

        CCMenuItemImage nextItem = CCMenuItemImage.item("gfx/arrow_01_01.png", "gfx/arrow_01_02.png", this, "onNext");
        nextItem.setPosition(m_winSize.width * 0.85f, m_winSize.height * 0.55f);
        nextItem.setScaleX(Global.scaled_width);
        nextItem.setScaleY(Global.scaled_height);

        CCMenuItemImage backItem = CCMenuItemImage.item("gfx/BT_back_01.png", "gfx/BT_back_02.png", this, "onBack");
        backItem.setPosition(m_winSize.width * 0.78f, m_winSize.height * 0.08f);
        backItem.setScaleX(Global.scaled_width);
        backItem.setScaleY(Global.scaled_height);

        // The menu is placed at 0,0 so that the item positions set above count as layer
        // coordinates.
        CCMenu mainMenu = CCMenu.menu(prevItem, nextItem, backItem);
        mainMenu.setPosition(0, 0);
        addChild(mainMenu, 1);

        // Ready for input; the touch handler sets this to 0 once a level is chosen.
        m_nState = 1;

        lodingSprite = CCSprite.sprite("gfx/loading_back.png");
        lodingSprite.setScaleX(Global.scaled_width);
        lodingSprite.setScaleY(Global.scaled_height);
        lodingSprite.setPosition(m_winSize.width / 2.0f, m_winSize.height / 2.0f);

        lodingProgress = CCSprite.sprite("gfx/loading_line.png");
        // The bar starts with zero width, and lodingTimer widens it on each tick and replaces this
        // position on its first tick.
        lodingProgress.setScaleX(0.0f);
        lodingProgress.setScaleY(Global.scaled_height);
        lodingProgress.setPosition(m_winSize.width / 2.03f, 453 * Global.g_rY);

        // Needed for ccTouchesBegan to receive taps.
        setIsTouchEnabled(true);

        Log.d("This is level end","eeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");

    }

    /**
     * Stops and releases both shared players and sets them to null, so any later code must treat
     * Global.optionMusic and Global.buttonMusic as absent; it then empties and drops the texture
     * list.
     */
    private void dealloc() {
        if (Global.optionMusic != null) {
            Global.optionMusic.stop();
            Global.optionMusic.release();
            Global.optionMusic = null;
        }

        if (Global.buttonMusic != null) {
            Global.buttonMusic.stop();
            Global.buttonMusic.release();
            Global.buttonMusic = null;
        }

        stageSpArr.removeAll(stageSpArr);
        stageSpArr = null;
         }

    /**
     * Pages back one stage, stopping at 0, swaps the stage picture's texture in place, and
     * rebuilds the level buttons for the new stage.
     */
    public void onPrev(Object sender) {
        if (m_nState == 1) {
            if (Global.g_nSoundFlag == 1) {
                if (Global.buttonMusic != null)
                    Global.buttonMusic.start();
            }


            m_nStageIdx--;
            if (m_nStageIdx < 0)
                m_nStageIdx = 0;
            levelSprite1.setVisible(false);
            levelSprite2.setVisible(false);
            if (levelSprite3 != null)
                levelSprite3.setVisible(false);

            this.removeChild(levelSprite1, true);
            this.removeChild(levelSprite2, true);
            // Resetting levelSprite3 to null means a stage without a third level leaves no stale
            // button for the touch test to hit.
            this.removeChild(levelSprite3, true);
            levelSprite3 = null;

            // The stage sprite is reused, and only its texture changes, using the same pair rule
            // as the constructor.
            if (!Global.g_fLevelLockFlag[m_nStageIdx * 3])
                stageSprite.setTexture(stageSpArr.get(m_nStageIdx * 2));
            else
                stageSprite.setTexture(stageSpArr.get(m_nStageIdx * 2 + 1));

            if (!Global.g_fLevelLockFlag[m_nStageIdx * 3])
                levelSprite1 = CCSprite.sprite("gfx/instage_01_02.png");
            else
                levelSprite1 = CCSprite.sprite("gfx/instage_01_01.png");
            levelSprite1.setPosition(m_winSize.width * 0.25f, m_winSize.height * 0.25f);
            levelSprite1.setScaleX(Global.scaled_width);
            levelSprite1.setScaleY(Global.scaled_height);

            addChild(levelSprite1, 1);

            if (!Global.g_fLevelLockFlag[m_nStageIdx * 3 + 1])
                levelSprite2 = CCSprite.sprite("gfx/instage_02_02.png");
            else
                levelSprite2 = CCSprite.sprite("gfx/instage_02_01.png");
            levelSprite2.setPosition(m_winSize.width * 0.5f, m_winSize.height * 0.25f);
            levelSprite2.setScaleX(Global.scaled_width);
            levelSprite2.setScaleY(Global.scaled_height);

            addChild(levelSprite2, 1);

            if (m_nStageIdx < 4) {
                if (!Global.g_fLevelLockFlag[m_nStageIdx * 3 + 2])
                    levelSprite3 = CCSprite.sprite("gfx/instage_03_02.png");
                else
                    levelSprite3 = CCSprite.sprite("gfx/instage_03_01.png");
                levelSprite3.setPosition(m_winSize.width * 0.75f, m_winSize.height * 0.25f);
                levelSprite3.setScaleX(Global.scaled_width);
                levelSprite3.setScaleY(Global.scaled_height);

                addChild(levelSprite3, 1);
            }

        }
    }

    /**
     * Mirrors onPrev going forward and stops at 4; on reaching stage 4 the buttons use flags 12
     * and 13, and no third button is made.
     */
    public void onNext(Object sender) {
        if (m_nState == 1) {
            if (Global.g_nSoundFlag == 1) {
                if (Global.buttonMusic != null)
                    Global.buttonMusic.start();
            }


            m_nStageIdx++;
            if (m_nStageIdx > 4)
                m_nStageIdx = 4;

            this.removeChild(levelSprite1, true);
            this.removeChild(levelSprite2, true);
            this.removeChild(levelSprite3, true);
            levelSprite3 = null;

            if (!Global.g_fLevelLockFlag[m_nStageIdx * 3])
                stageSprite.setTexture(stageSpArr.get(m_nStageIdx * 2));
            else
                stageSprite.setTexture(stageSpArr.get(m_nStageIdx * 2 + 1));

            if (!Global.g_fLevelLockFlag[m_nStageIdx * 3])
                levelSprite1 = CCSprite.sprite("gfx/instage_01_02.png");
            else
                levelSprite1 = CCSprite.sprite("gfx/instage_01_01.png");
            levelSprite1.setPosition(m_winSize.width * 0.25f, m_winSize.height * 0.25f);
            levelSprite1.setScaleX(Global.scaled_width);
            levelSprite1.setScaleY(Global.scaled_height);

            addChild(levelSprite1, 1);

            if (!Global.g_fLevelLockFlag[m_nStageIdx * 3 + 1])
                levelSprite2 = CCSprite.sprite("gfx/instage_02_02.png");
            else
                levelSprite2 = CCSprite.sprite("gfx/instage_02_01.png");
            levelSprite2.setPosition(m_winSize.width * 0.5f, m_winSize.height * 0.25f);
            levelSprite2.setScaleX(Global.scaled_width);
            levelSprite2.setScaleY(Global.scaled_height);

            addChild(levelSprite2, 1);

            if (m_nStageIdx < 4) {
                if (!Global.g_fLevelLockFlag[m_nStageIdx * 3 + 2])
                    levelSprite3 = CCSprite.sprite("gfx/instage_03_02.png");
                else
                    levelSprite3 = CCSprite.sprite("gfx/instage_03_01.png");
                levelSprite3.setPosition(m_winSize.width * 0.75f, m_winSize.height * 0.25f);
                levelSprite3.setScaleX(Global.scaled_width);
                levelSprite3.setScaleY(Global.scaled_height);

                addChild(levelSprite3, 1);
            }

        }
    }

    /**
     * Plays the click sound, pauses the menu music if it is playing, empties the shared texture
     * cache, and replaces this scene with a new MainScene passed through Global.newScene with 0.5.
     */
    public void onBack(Object sender) {
        if (m_nState == 1) {

            if (Global.g_nSoundFlag == 1) {
                if (Global.buttonMusic != null)
                    Global.buttonMusic.start();
            }

            if (Global.optionMusic != null && Global.optionMusic.isPlaying()) {
                Global.optionMusic.pause();
            }

            CCTextureCache.sharedTextureCache().removeAllTextures();
            CCScene scene = CCScene.node();
            MainScene ms = new MainScene();
            scene.addChild(ms, -1);

            CCDirector.sharedDirector().replaceScene(Global.newScene(0.5f, scene));

        }
    }

    /**
     * Called from lodingTimer once the bar is full; it pauses the menu music, empties the texture
     * cache, and switches to a new GameScene, which reads the level stored in Global.g_nGameLevel.
     */
    private void replaceScene() {
        if (Global.optionMusic != null) {
            if (Global.optionMusic.isPlaying()) {
                Global.optionMusic.pause();
            }
        }

        CCTextureCache.sharedTextureCache().removeAllTextures();
        CCScene scene = CCScene.node();
        GameScene layer = new GameScene();
        scene.addChild(layer, -1);
        CCDirector.sharedDirector().replaceScene(Global.newScene(0.5f, scene));
    }

    /**
     * Converts the touch to GL coordinates, then flips y with winSize.height to match the top-down
     * rectangles from getRectOfSprite. Buttons are tested in the order 1, 2, 3, and only the first
     * hit counts; a hit on a locked level does nothing. The level number is stage*3 plus the
     * button number, so stage 1, button 2 gives level 5. Returns true whether or not anything was
     * hit.
     */
    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
        CGPoint location = CGPoint.ccp(event.getX(), event.getY());
        location = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(location.x, location.y));

        if (m_nState == 1) {
            if (CGRect.containsPoint(getRectOfSprite(levelSprite1), CGPoint.ccp(location.x, m_winSize.height - location.y))) {
                if (!Global.g_fLevelLockFlag[m_nStageIdx * 3]) {
                    Global.g_nGameLevel = m_nStageIdx * 3 + 1;

                    CCSprite check = CCSprite.sprite("gfx/instage_check.png");
                    check.setScaleX(Global.scaled_width);
                    check.setScaleY(Global.scaled_height);
                    check.setPosition(levelSprite1.getPosition().x, levelSprite1.getPosition().y);
                    addChild(check, 2);

                    // Set before the loading sprites are added, so a second tap cannot add them
                    // again or schedule the timer twice.
                    m_nState = 0;

                    addChild(lodingSprite, 2);
                    addChild(lodingProgress, 2);

                    // An interval of 0 makes lodingTimer run every frame.
                    schedule("lodingTimer", 0);

                    if (Global.g_nSoundFlag == 1) {
                        if (Global.buttonMusic != null)
                            Global.buttonMusic.start();
                    }
                }
            } else if (CGRect.containsPoint(getRectOfSprite(levelSprite2), CGPoint.ccp(location.x, m_winSize.height - location.y))) {
                if (!Global.g_fLevelLockFlag[m_nStageIdx * 3 + 1]) {
                    Global.g_nGameLevel = m_nStageIdx * 3 + 2;

                    CCSprite check = CCSprite.sprite("gfx/instage_check.png");
                    check.setScaleX(Global.scaled_width);
                    check.setScaleY(Global.scaled_height);
                    check.setPosition(levelSprite2.getPosition().x, levelSprite2.getPosition().y);
                    addChild(check, 2);

                    m_nState = 0;

                    addChild(lodingSprite, 2);
                    addChild(lodingProgress, 2);


                    schedule("lodingTimer", 0);

                    if (Global.g_nSoundFlag == 1) {
                        if (Global.buttonMusic != null)
                            Global.buttonMusic.start();
                    }
                }
            } else if (levelSprite3 != null && CGRect.containsPoint(getRectOfSprite(levelSprite3), CGPoint.ccp(location.x, m_winSize.height - location.y))) {
                if (!Global.g_fLevelLockFlag[m_nStageIdx * 3 + 2]) {
                    Global.g_nGameLevel = m_nStageIdx * 3 + 3;

                    CCSprite check = CCSprite.sprite("gfx/instage_check.png");
                    check.setScaleX(Global.scaled_width);
                    check.setScaleY(Global.scaled_height);
                    check.setPosition(levelSprite3.getPosition().x, levelSprite3.getPosition().y);
                    addChild(check, 2);

                    m_nState = 0;

                    addChild(lodingSprite, 2);
                    addChild(lodingProgress, 2);

                    schedule("lodingTimer", 0);

                    if (Global.g_nSoundFlag == 1) {
                        if (Global.buttonMusic != null)
                            Global.buttonMusic.start();
                    }
                }
            }
        }

        return true;
    }

    /**
     * Builds a rectangle centred on the sprite with its scaled texture size, with y measured
     * downward from 480*scaled_height. For example, a 100x50 texture at scale 1 centred at (200,
     * 120), with scaled_height 1, gives origin (150, 335) and size 100x50. The touch test flips y
     * with winSize.height, so the two match only when winSize.height equals 480*scaled_height.
     */
    private CGRect getRectOfSprite(CCSprite aSprite) {
        return CGRect.make(aSprite.getPosition().x - aSprite.getTextureRect().size.width * aSprite.getScaleX() / 2,
                480.0f * Global.scaled_height - aSprite.getPosition().y - aSprite.getTextureRect().size.height * aSprite.getScaleY() / 2,
                aSprite.getTextureRect().size.width * aSprite.getScaleX(),
                aSprite.getTextureRect().size.height * aSprite.getScaleY());
    }

    /**
     * Each tick adds 0.005*scaled_width to the bar's X scale, so it takes about 200 ticks to reach
     * scaled_width. The x position keeps the bar's left edge fixed at winSize.width/2.03 minus
     * half the full scaled width as the bar grows.
     */
    public void lodingTimer(float dt) {
        lodingProgress.setScaleX(lodingProgress.getScaleX() + 0.005f * Global.scaled_width);
        lodingProgress.setPosition(m_winSize.width / 2.03f - ((lodingProgress.getTextureRect().size.width * Global.scaled_width) / 2) + (lodingProgress.getTextureRect().size.width * lodingProgress.getScaleX()) / 2, 402 * Global.g_rY);

        // Unscheduling first stops the timer from firing again and starting a second scene switch.
        if (lodingProgress.getScaleX() >= 1 * Global.scaled_width) {
            unschedule("lodingTimer");
            replaceScene();
        }
    }

    /**
     * Music starts only when a player exists and the music flag is 1; looping is set after start.
     */
    private void playSound() {
        if (Global.optionMusic != null) {
            if (Global.g_nMusicFlag == 1) {
                Global.optionMusic.start();
                Global.optionMusic.setLooping(true);
            }
        }
    }
    
}
