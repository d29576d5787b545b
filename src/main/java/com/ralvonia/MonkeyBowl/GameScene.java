/*
 * Runs one level of a banana-throwing game on a cocos2d layer. The constructor takes the level's
 * numbers from Global.g_nGameLevel, loads the background, HUD, obstacles and animation textures,
 * then schedules gameTimer every 1/60 s. Touches arm a throw on the waiting banana, turn the drag
 * into a power value and launch it, while taps on the box switch between yellow, green and red
 * bananas. Each tick gameTimer moves bananas, monkeys and stones, resolves banana hits against the
 * monkey and obstacle lists, takes blood for landed stones, spawns monkeys on a fixed interval and
 * decides win or loss. Leaving the level, by result or by the home button, goes through dealloc,
 * which releases the entities and textures and nulls the lists.
 */
package com.ralvonia.MonkeyBowl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Region;
import android.view.MotionEvent;

import java.io.IOException;
import java.util.ArrayList;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * The layer owns every object of a running level: the entity lists, the HUD sprites and the frame
 * textures. Banana, MonkeyBody and Obstacle are constructed with this layer as an argument, and
 * several lists and helpers are public. The game-state field gates input: ccTouchesBegan reacts
 * only in PLAY_STATE, and the pause menu switches the state back and forth.
 */
public class GameScene extends CCLayer {
    /**
     * Read once in the constructor. Every layout position below is a fraction of this size, and
     * touch and banana y values are mirrored with its height before rect hit tests.
     */
    private CGSize m_winSize;

    /**
     * Obstacles placed by loadObstacle. Every level from 1 to 14 adds at least the type 3
     * obstacle, and the banana checks in gameTimer dereference the nearest obstacle, so they
     * depend on this list holding at least one entry.
     */
    public ArrayList<Obstacle> m_aObstacles;
    /**
     * Monkeys on the field. gameTimer appends one per spawn and removes a monkey once it is in
     * FINAL_STATE with m_nAniIdx above 30; the level is won when this list is empty and no monkeys
     * are left to spawn.
     */
    private ArrayList<MonkeyBody> m_aMonkeyBodies;
    /**
     * Stones checked each tick in gameTimer. This class only removes from it: one blood point per
     * stone whose sprite has grown to full width.
     */
    public ArrayList<Stone> m_aStones;

    private CCSprite m_pBgSprite;
    private CCSprite m_pTableSprite;
    private CCSprite m_pMyBloodSp;
    private CCSprite m_pMyBloodOutLine;
    private CCSprite m_pLabelText;
    private CCSprite m_pPauseButton;
    private CCSprite m_pPauseSprite;
    /**
     * Frame lists for monkey art set (a), filled in loadMonkeyTexture with 3 fall, 8 front-walk, 8
     * side-walk, 1 die and 6 throw frames. The (b) and (c) lists below have the same shape, and
     * dealloc frees all fifteen.
     */
    public ArrayList<CCTexture2D> m_aMonkeyFallTxt;
    public ArrayList<CCTexture2D> m_aMonkeyFrontTxt;
    public ArrayList<CCTexture2D> m_aMonkeySideTxt;
    public ArrayList<CCTexture2D> m_aMonkeyDestroyTxt;
    public ArrayList<CCTexture2D> m_aMonkeyThrowTxt;
    /**
     * Six box images loaded in loadBackgroundImage. Index pairs go with banana kinds: 0 and 1 for
     * yellow, 2 and 3 for green, 4 and 5 for red, the even index shown while that kind has bananas
     * left and the odd one when its count is zero.
     */
    private ArrayList<CCTexture2D> m_aBananaBoxTxt;
    private CCSprite m_pBananaBox;
    private CCLabel m_pBananaBoxNum;
    private CCLabel m_pEnemyNumSprite;
    private CCSprite m_pEnemyNumBackSprite;
    private CCLabel m_pLevelLabel;
    private CCSprite m_pFinalSprite;
    public ArrayList<CCTexture2D> m_aMonkeyFallTxt1;
    public ArrayList<CCTexture2D> m_aMonkeyFrontTxt1;
    public ArrayList<CCTexture2D> m_aMonkeySideTxt1;
    private ArrayList<CCTexture2D> m_aMonkeyDestroyTxt1;
    public ArrayList<CCTexture2D> m_aMonkeyThrowTxt1;
    public ArrayList<CCTexture2D> m_aMonkeyFallTxt2;
    public ArrayList<CCTexture2D> m_aMonkeyFrontTxt2;
    public ArrayList<CCTexture2D> m_aMonkeySideTxt2;
    private ArrayList<CCTexture2D> m_aMonkeyDestroyTxt2;
    public ArrayList<CCTexture2D> m_aMonkeyThrowTxt2;
    /**
     * The 45 banana animation frames loaded by loadBananaTexture, in file order with frame 1 at
     * index 0.
     */
    public ArrayList<CCTexture2D> m_aBananaTxt;
    /**
     * Bananas in play. The one waiting to be thrown is normally the last element; thrown ones stay
     * in the list while they fly and gameTimer drops them when they reach DESTROY_STATE.
     */
    private ArrayList<Banana> m_aBananas;

    /**
     * Drag state for a throw. ccTouchesBegan sets the previous point to the banana centre and the
     * start point to the finger, ccTouchesMoved updates the previous point on every move, and the
     * maximum point records where the drag last went farther than the start-to-previous distance.
     */
    private CGPoint m_touchPrevPt;
    private CGPoint m_touchStartPt;
    private CGPoint m_touchMaxPt;
    /**
     * Ticks since the level began, incremented at the end of every gameTimer call; a monkey spawns
     * when it is a multiple of m_nMonkeyCreateInter.
     */
    private int m_nTimeCount;
    /**
     * Ammunition counts per kind. They pair with the m_nBananaType codes 0 for yellow, 2 for green
     * and 1 for red, as the banana-box switch and the throw handler use them.
     */
    private int m_nMyRedBananaNum;
    private int m_nMyGreenBananaNum;
    private int m_nMyYellowBananaNum;
    /**
     * Monkeys still to spawn per kind; gameTimer decrements one count per spawn and passes the
     * kind to MonkeyBody as 0, 1 or 2 in this order.
     */
    private int m_nSmallMonkeyNum;
    private int m_nGeneralMonkeyNum;
    private int m_nSuperMonkeyNum;
    /**
     * Ticks between spawns, set per level in initGameParam; gameTimer drops it to 4 once all three
     * ammunition counts are zero.
     */
    private int m_nMonkeyCreateInter;
    /**
     * Starting and current blood. Each landed stone takes one point, the bar is drawn at
     * m_nMyBlood / m_nStartBlood of its full x scale, and zero or less ends the level as a loss.
     */
    private int m_nStartBlood;
    private int m_nMyBlood;
    /**
     * Holds one of the four state constants; ccTouchesBegan does nothing unless this is
     * PLAY_STATE, onPause sets PAUSE_STATE and onResume restores PLAY_STATE.
     */
    private int m_nGameState;
    private int m_nObstacleNum;
    /**
     * Kind of the next banana to create, 0 yellow, 2 green or 1 red; set by the banana-box tap and
     * read by the throw handler to pick which count to decrement.
     */
    private int m_nBananaType;
    /**
     * Number shown on the enemy counter: it starts as the sum of the three spawn counts and drops
     * by one on the tick a monkey in FINAL_STATE has m_nAniIdx equal to 3.
     */
    private int m_nTotalMonkeyNum;
    /**
     * Banana-box tap counter; its value modulo 3 picks the kind, so from the yellow start the taps
     * cycle green, red, yellow.
     */
    private int m_nBananaBoxIdx;

    /**
     * Throw strength in percent of the drag scale, computed in ccTouchesMoved and computed again
     * in ccTouchesEnded before it is passed to setVelocityWithPos.
     */
    private float m_fPower;
    private CCMenuItemImage m_pResumeItem;
    private CCMenuItemImage m_pMainItem;
    private CCMenu m_pPauseMenu;

    /**
     * Set when a touch starts on a standing banana and cleared only when a throw is accepted;
     * ccTouchesMoved computes power only while it is set.
     */
    private boolean m_bBananaTouched;
    private boolean m_bPowerUp;

    /**
     * Values stored in m_nGameState; this class assigns only PAUSE_STATE and PLAY_STATE.
     */
    private final int PAUSE_STATE = 0;
    private final int WIN_STATE = 1;
    private final int LOSE_STATE = 2;
    private final int PLAY_STATE = 3;

    /**
     * Vertical distance within which a yellow banana that is not over a monkey is tested against
     * the nearest obstacle: 30 units times the height factor, so 45 when scaled_height is 1.5.
     */
    private final float BANANA_OBS_DISTHRE = 30*Global.scaled_height;
    /**
     * Order matters here: initGameParam must run before loadBackgroundImage, whose HUD labels
     * print the yellow count and the monkey total it sets, and loadBananaTexture fills the frame
     * list before it creates the first Banana. The timer is scheduled last, so its first tick sees
     * every list built.
     */
    public GameScene(){
        m_winSize = CCDirector.sharedDirector().winSize();

        loadSound();

        initGameParam();

        loadBackgroundImage();

        loadMonkeyTexture();

        loadObstacle();

        loadBananaTexture();

        schedule("gameTimer", 1.0f/60);
        setIsTouchEnabled(true);
    }

    /**
     * Picks one of five background pairs, three levels per set: (level - 1) / 3 gives 0 for levels
     * 1 to 3, 1 for 4 to 6, and 4 for levels 13 and 14. The rest lays out the HUD, pause overlay,
     * banana box and counters with z orders from 600 to 701.
     */
    private void loadBackgroundImage(){
        switch(((Global.g_nGameLevel-1)/3))
        {
            case 0:
                m_pBgSprite = CCSprite.sprite("gfx/BG001_01.png");
                m_pTableSprite = CCSprite.sprite("gfx/BG001_02.png");
                break;
            case 1:
                m_pBgSprite = CCSprite.sprite("gfx/BG002_01.png");
                m_pTableSprite = CCSprite.sprite("gfx/BG002_02.png");
                break;
            case 2:
                m_pBgSprite = CCSprite.sprite("gfx/BG003_01.png");
                m_pTableSprite = CCSprite.sprite("gfx/BG003_02.png");
                break;
            case 3:
                m_pBgSprite = CCSprite.sprite("gfx/BG004_01.png");
                m_pTableSprite = CCSprite.sprite("gfx/BG004_02.png");
                break;
            case 4:
                m_pBgSprite = CCSprite.sprite("gfx/BG005_01.png");
                m_pTableSprite = CCSprite.sprite("gfx/BG005_02.png");
                break;
            default:
                break;
        }
        m_pBgSprite.setScaleX(Global.scaled_width);
        m_pBgSprite.setScaleY(Global.scaled_height);
        m_pBgSprite.setPosition(m_winSize.width/2,m_winSize.height/2);
        addChild(m_pBgSprite, 0);

        m_pTableSprite.setScaleX(Global.scaled_width);
        m_pTableSprite.setScaleY(Global.scaled_height);
        // The table is centred at a sixth of its own scaled height, so two thirds of it show: with
        // a height of 300 the centre sits at 50 and the sprite spans -100 to 200.
        m_pTableSprite.setPosition(m_winSize.width/2,getRectOfSprite(m_pTableSprite).size.height/6);
        addChild(m_pTableSprite, 600);

        m_pLabelText = CCSprite.sprite("gfx/text01.png");
        m_pLabelText.setScaleX(Global.scaled_width);
        m_pLabelText.setScaleY(Global.scaled_height);
        m_pLabelText.setPosition(m_winSize.width*0.1f,m_winSize.height*0.95f);
        addChild(m_pLabelText,600);

        // Stage and level within the stage come from the level number: level 5 gives (5 - 1) / 3 +
        // 1 = 2 and (5 - 1) % 3 + 1 = 2, shown as 2-2. The text on screen is the CCLabel; the
        // bitmap is recycled below.
        Bitmap img = makeLevelLabel((Global.g_nGameLevel-1)/3+1, (Global.g_nGameLevel-1)%3+1);
        m_pLevelLabel = CCLabel.makeLabel(String.format("%d-%d",((Global.g_nGameLevel-1)/3+1), ((Global.g_nGameLevel-1)%3+1)), "Helvetica", 20);
        m_pLevelLabel.setScaleX(Global.scaled_width);
        m_pLevelLabel.setScaleY(Global.scaled_height);
        m_pLevelLabel.setPosition(m_winSize.width*0.27f,m_winSize.height*0.97f);
        m_pLevelLabel.setColor(new ccColor3B(255, 255, 0));
        addChild(m_pLevelLabel,600);
        img.recycle();

        m_pMyBloodOutLine = CCSprite.sprite("gfx/hp_line01.png");
        m_pMyBloodOutLine.setScaleX(Global.scaled_width);
        m_pMyBloodOutLine.setScaleY(Global.scaled_height);
        m_pMyBloodOutLine.setPosition(m_winSize.width*0.2f,m_winSize.height*0.89f);
        addChild(m_pMyBloodOutLine,600);
        // The fill bar starts at the same centre as its outline at full blood; gameTimer shrinks
        // its x scale and moves its centre so that its left edge stays put.
        m_pMyBloodSp = CCSprite.sprite("gfx/hp_line02.png");
        m_pMyBloodSp.setScaleX(Global.scaled_width);
        m_pMyBloodSp.setScaleY(Global.scaled_height);
        m_pMyBloodSp.setPosition(m_winSize.width*0.2f,m_winSize.height*0.89f);
        addChild(m_pMyBloodSp,600);

        m_pPauseButton = CCSprite.sprite("gfx/BT_pause.png");
        m_pPauseButton.setScaleX(Global.scaled_width);
        m_pPauseButton.setScaleY(Global.scaled_height);
        m_pPauseButton.setPosition(m_winSize.width*0.9f,m_winSize.height*0.95f);
        addChild(m_pPauseButton,600);

        // The pause backdrop and its two menu items start hidden and disabled; onPause shows and
        // enables them and onResume hides them again. The items call onResume and onMain by name.
        m_pPauseSprite = CCSprite.sprite("gfx/pause_back.png");
        m_pPauseSprite.setScaleX(Global.scaled_width);
        m_pPauseSprite.setScaleY(Global.scaled_height);
        m_pPauseSprite.setPosition(m_winSize.width/2,m_winSize.height/2);
        m_pPauseSprite.setVisible(false);
        addChild(m_pPauseSprite,602);

        m_pResumeItem = CCMenuItemImage.item("gfx/resume_01_01.png", "gfx/resume_01_02.png", this,"onResume");
        m_pResumeItem.setPosition(m_winSize.width / 2, m_winSize.height * (0.52f));
        m_pResumeItem.setScaleX(Global.scaled_width);
        m_pResumeItem.setScaleY(Global.scaled_height);
        m_pResumeItem.setIsEnabled(false);
        m_pMainItem = CCMenuItemImage.item("gfx/home_01.png", "gfx/home_02.png", this, "onMain");
        m_pMainItem.setPosition(m_winSize.width / 2, m_winSize.height * (0.372f));
        m_pMainItem.setScaleX(Global.scaled_width);
        m_pMainItem.setScaleY(Global.scaled_height);
        m_pMainItem.setIsEnabled(false);
        m_pPauseMenu = CCMenu.menu( m_pResumeItem, m_pMainItem );
        m_pPauseMenu.setPosition(0,0);
        m_pPauseMenu.setVisible(false);
        addChild(m_pPauseMenu, 602);

        m_aBananaBoxTxt = new ArrayList<CCTexture2D>();
        // Loads bananabox_01 to bananabox_06 into indexes 0 to 5. Each bitmap becomes a texture
        // that is kept in the list and removed from the shared cache, and the bitmap is then
        // recycled; dealloc walks this list to remove the textures again.
        for(int i=1;i<7;i++)
        {
            String str;
            str = String.format("gfx/bananabox_0%d.png", i);
            Bitmap img1 = null;
            try {
                img1 = BitmapFactory.decodeStream(CCDirector.sharedDirector().getActivity().getAssets().open(str));
            } catch (IOException e) {
                e.printStackTrace();
            }
            CCTexture2D txt2d = new CCTexture2D();
            txt2d.initWithImage(img1);
            m_aBananaBoxTxt.add(txt2d);
            CCTextureCache.sharedTextureCache().removeTexture(txt2d);

            img1.recycle();
        }
        // The box starts on texture 0, the yellow image, which matches the yellow type that
        // loadBananaTexture selects.
        m_pBananaBox = CCSprite.sprite(m_aBananaBoxTxt.get(0));
        m_pBananaBox.setScaleX(Global.scaled_width);
        m_pBananaBox.setScaleY(Global.scaled_height);
        CGRect tmpRect = getRectOfSprite(m_pBananaBox);
        // Anchors the box to the bottom-right corner: its centre is half its scaled size in from
        // the right and bottom edges. The same placement is repeated whenever the box texture
        // changes.
        m_pBananaBox.setPosition(m_winSize.width-tmpRect.size.width/2, tmpRect.size.height / 2);
        addChild(m_pBananaBox,600);

        img = makeNumImage(m_nMyYellowBananaNum, 1);
        m_pBananaBoxNum = CCLabel.makeLabel(String.format("%d", m_nMyYellowBananaNum), "Helvetica", 20);
        // The count label goes at the box's x and a third of its centre height, so over the lower
        // part of the box.
        m_pBananaBoxNum.setPosition(m_pBananaBox.getPosition().x, m_pBananaBox.getPosition().y / 3);
        m_pBananaBoxNum.setScaleX(Global.scaled_width);
        m_pBananaBoxNum.setScaleY(Global.scaled_height);
        m_pBananaBoxNum.setColor(new ccColor3B(0,0,0));
        addChild(m_pBananaBoxNum, 601);
        img.recycle();
        m_nBananaBoxIdx = 0;

        m_pEnemyNumBackSprite = CCSprite.sprite("gfx/monkey_number_back.png");
        m_pEnemyNumBackSprite.setScaleX(Global.scaled_width);
        m_pEnemyNumBackSprite.setScaleY(Global.scaled_height);
        // The enemy counter background is centred at half its scaled size, which puts it in the
        // bottom-left corner.
        m_pEnemyNumBackSprite.setPosition(getRectOfSprite(m_pEnemyNumBackSprite).size.width/2, getRectOfSprite(m_pEnemyNumBackSprite).size.height/2);
        addChild(m_pEnemyNumBackSprite, 700);

        // The total starts as the sum of the three spawn counts, for example 40 + 15 + 0 = 55 on
        // level 4.
        m_nTotalMonkeyNum = m_nSmallMonkeyNum + m_nSuperMonkeyNum + m_nGeneralMonkeyNum;
        makeNumImage(m_nTotalMonkeyNum, 0).recycle();
        m_pEnemyNumSprite = CCLabel.makeLabel(String.format("%d", m_nTotalMonkeyNum), "Helvetica", 20);
        m_pEnemyNumSprite.setScaleX(Global.scaled_width);
        m_pEnemyNumSprite.setScaleY(Global.scaled_height);
        m_pEnemyNumSprite.setPosition(m_pEnemyNumBackSprite.getPosition().x*0.8f, m_pEnemyNumBackSprite.getPosition().y/2);
        addChild(m_pEnemyNumSprite, 701);

        // The end overlay starts fully transparent; gameTimer raises its opacity once blood falls
        // to 30 percent of the start and sets it to 255 on a loss.
        m_pFinalSprite = CCSprite.sprite("gfx/d_end.png");
        m_pFinalSprite.setScaleX(Global.scaled_width);
        m_pFinalSprite.setScaleY(Global.scaled_height);
        m_pFinalSprite.setPosition(m_winSize.width/2, m_winSize.height/2);
        m_pFinalSprite.setOpacity(0);
        addChild(m_pFinalSprite, 603);
    }

    /**
     * Sets the per-level numbers from Global.g_nGameLevel: blood, ammunition per kind, spawn
     * interval and how many monkeys of each kind will come. Levels 1 to 3 use only yellow bananas
     * and small monkeys, green bananas and general monkeys join at level 4, and red bananas and
     * super monkeys at level 8. Every case sets the starting blood equal to the current blood.
     */
    private void initGameParam(){
        m_nTimeCount = 0;
        m_aMonkeyBodies = new ArrayList<MonkeyBody>();
        // The obstacle-count table is read from index 0, so level 1 reads entry 0.
        m_nObstacleNum = Global.g_nObstacleNumOfLevel[Global.g_nGameLevel-1];
        m_aStones = new ArrayList<Stone>();
        m_nGameState = PLAY_STATE;
        switch (Global.g_nGameLevel) {
            case 1:
                // Level 1 as an example: 100 blood, 80 yellow bananas and 20 small monkeys, one
                // every 150 ticks, which is 2.5 seconds at the scheduled 1/60 s interval, so the
                // twentieth appears 19 intervals after the first, about 47.5 seconds in.
                m_nMyBlood=100;
                m_nStartBlood = m_nMyBlood;
                m_nMyYellowBananaNum = 80;
                m_nMyGreenBananaNum = 0;
                m_nMyRedBananaNum = 0;
                m_nMonkeyCreateInter = 150;
                m_nSmallMonkeyNum = 20;
                m_nGeneralMonkeyNum = 0;
                m_nSuperMonkeyNum = 0;
                break;
            case 2:
                m_nMyBlood=100;
                m_nStartBlood = m_nMyBlood;
                m_nMyYellowBananaNum = 60;
                m_nMyGreenBananaNum = 0;
                m_nMyRedBananaNum = 0;
                m_nMonkeyCreateInter = 120;
                m_nSmallMonkeyNum = 20;
                m_nGeneralMonkeyNum = 0;
                m_nSuperMonkeyNum = 0;
                break;
            case 3:
                m_nMyBlood=100;
                m_nStartBlood = m_nMyBlood;
                m_nMyYellowBananaNum = 80;
                m_nMyGreenBananaNum = 0;
                m_nMyRedBananaNum = 0;
                m_nMonkeyCreateInter = 100;
                m_nSmallMonkeyNum = 20;
                m_nGeneralMonkeyNum = 0;
                m_nSuperMonkeyNum = 0;
                break;
            case 4:
                m_nMyBlood=150;
                m_nStartBlood = m_nMyBlood;
                m_nMyYellowBananaNum = 80;
                m_nMyGreenBananaNum = 10;
                m_nMyRedBananaNum = 0;
                m_nMonkeyCreateInter = 90;
                m_nSmallMonkeyNum = 40;
                m_nGeneralMonkeyNum = 15;
                m_nSuperMonkeyNum = 0;
                break;
            case 5:
                m_nMyBlood=150;
                m_nStartBlood = m_nMyBlood;
                m_nMyYellowBananaNum = 80;
                m_nMyGreenBananaNum = 35;
                m_nMyRedBananaNum = 0;
                m_nMonkeyCreateInter = 80;
                m_nSmallMonkeyNum = 40;
                m_nGeneralMonkeyNum = 25;
                m_nSuperMonkeyNum = 0;
                break;
            case 6:
                m_nMyBlood=200;
                m_nStartBlood = m_nMyBlood;
                m_nMyYellowBananaNum = 100;
                m_nMyGreenBananaNum = 40;
                m_nMyRedBananaNum = 0;
                m_nMonkeyCreateInter = 80;
                m_nSmallMonkeyNum = 50;
                m_nGeneralMonkeyNum = 30;
                m_nSuperMonkeyNum = 0;
                break;
            case 7:
                m_nMyBlood=200;
                m_nStartBlood = m_nMyBlood;
                m_nMyYellowBananaNum = 120;
                m_nMyGreenBananaNum = 45;
                m_nMyRedBananaNum = 0;
                m_nMonkeyCreateInter = 70;
                m_nSmallMonkeyNum = 40;
                m_nGeneralMonkeyNum = 65;
                m_nSuperMonkeyNum = 0;
                break;
            case 8:
                m_nMyBlood=150;
                m_nStartBlood = m_nMyBlood;
                m_nMyYellowBananaNum = 120;
                m_nMyGreenBananaNum = 40;
                m_nMyRedBananaNum = 2;
                m_nMonkeyCreateInter = 70;
                m_nSmallMonkeyNum = 40;
                m_nGeneralMonkeyNum = 55;
                m_nSuperMonkeyNum = 10;
                break;
            case 9:
                m_nMyBlood=150;
                m_nStartBlood = m_nMyBlood;
                m_nMyYellowBananaNum = 150;
                m_nMyGreenBananaNum = 40;
                m_nMyRedBananaNum = 2;
                m_nMonkeyCreateInter = 60;
                m_nSmallMonkeyNum = 60;
                m_nGeneralMonkeyNum = 50;
                m_nSuperMonkeyNum = 10;
                break;
            case 10:
                m_nMyBlood=200;
                m_nStartBlood = m_nMyBlood;
                m_nMyYellowBananaNum = 160;
                m_nMyGreenBananaNum = 40;
                m_nMyRedBananaNum = 4;
                m_nMonkeyCreateInter = 50;
                m_nSmallMonkeyNum = 40;
                m_nGeneralMonkeyNum = 80;
                m_nSuperMonkeyNum = 20;
                break;
            case 11:
                m_nMyBlood=200;
                m_nStartBlood = m_nMyBlood;
                m_nMyYellowBananaNum = 200;
                m_nMyGreenBananaNum = 60;
                m_nMyRedBananaNum = 6;
                m_nMonkeyCreateInter = 50;
                m_nSmallMonkeyNum = 50;
                m_nGeneralMonkeyNum = 100;
                m_nSuperMonkeyNum = 40;
                break;
            case 12:
                m_nMyBlood=250;
                m_nStartBlood = m_nMyBlood;
                m_nMyYellowBananaNum = 200;
                m_nMyGreenBananaNum = 70;
                m_nMyRedBananaNum = 7;
                m_nMonkeyCreateInter = 40;
                m_nSmallMonkeyNum = 80;
                m_nGeneralMonkeyNum = 110;
                m_nSuperMonkeyNum = 40;
                break;
            case 13:
                m_nMyBlood=250;
                m_nStartBlood = m_nMyBlood;
                m_nMyYellowBananaNum = 150;
                m_nMyGreenBananaNum = 75;
                m_nMyRedBananaNum = 8;
                m_nMonkeyCreateInter = 40;
                m_nSmallMonkeyNum = 100;
                m_nGeneralMonkeyNum = 150;
                m_nSuperMonkeyNum = 40;
                break;
            case 14:
                m_nMyBlood=250;
                m_nStartBlood = m_nMyBlood;
                m_nMyYellowBananaNum = 150;
                m_nMyGreenBananaNum = 75;
                m_nMyRedBananaNum = 10;
                m_nMonkeyCreateInter = 40;
                m_nSmallMonkeyNum = 100;
                m_nGeneralMonkeyNum = 150;
                m_nSuperMonkeyNum = 50;
                break;
        }
    }

    /**
     * Places each level's obstacles at fractions of the window size through loadObstacleWithType.
     * Every level adds a type 3 obstacle at (0.06, 0.35) of the window. Levels 4 to 14 also draw a
     * stone image at z order 0 that is only a sprite on the layer, not an entry in m_aObstacles,
     * so no banana test in this class sees it.
     */
    private void loadObstacle(){
        m_aObstacles = new ArrayList<Obstacle>();
        switch (Global.g_nGameLevel) {
            case 1:
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.55f,m_winSize.height*0.45f));
                loadObstacleWithType(3,CGPoint.ccp(m_winSize.width*0.06f,m_winSize.height*0.35f));
                break;
            case 2:
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.55f,m_winSize.height*0.65f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.2f,m_winSize.height*0.5f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.75f,m_winSize.height*0.45f));
                loadObstacleWithType(3,CGPoint.ccp(m_winSize.width*0.06f,m_winSize.height*0.35f));
                break;
            case 3:
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.25f,m_winSize.height*0.65f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.65f,m_winSize.height*0.54f));
                loadObstacleWithType(2,CGPoint.ccp(m_winSize.width*0.1f,m_winSize.height*0.4f));
                loadObstacleWithType(1,CGPoint.ccp(m_winSize.width*0.9f,m_winSize.height*0.25f));
                loadObstacleWithType(3,CGPoint.ccp(m_winSize.width*0.06f,m_winSize.height*0.35f));
                break;
            case 4:
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.15f,m_winSize.height*0.7f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.5f,m_winSize.height*0.7f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.8f,m_winSize.height*0.65f));
                loadObstacleWithType(1,CGPoint.ccp(m_winSize.width*0.65f,m_winSize.height*0.5f));
                loadObstacleWithType(2,CGPoint.ccp(m_winSize.width*0.25f,m_winSize.height*0.5f));
                loadObstacleWithType(3,CGPoint.ccp(m_winSize.width*0.06f,m_winSize.height*0.35f));

                CCSprite rock = CCSprite.sprite("gfx/BG002_stone.png");
                rock.setScaleX(Global.scaled_width);
                rock.setScaleY(Global.scaled_height);
                rock.setPosition(m_winSize.width*0.96f,m_winSize.height*0.55f);
                addChild(rock,0);
                break;
            case 5:
                loadObstacleWithType(2,CGPoint.ccp(m_winSize.width*0.85f,m_winSize.height*0.68f));
                loadObstacleWithType(1,CGPoint.ccp(m_winSize.width*0.35f,m_winSize.height*0.6f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.4f,m_winSize.height*0.45f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.25f,m_winSize.height*0.35f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.75f,m_winSize.height*0.33f));
                loadObstacleWithType(3,CGPoint.ccp(m_winSize.width*0.06f,m_winSize.height*0.35f));
                rock = CCSprite.sprite("gfx/BG002_stone.png");
                rock.setScaleX(Global.scaled_width);
                rock.setScaleY(Global.scaled_height);
                rock.setPosition(m_winSize.width*0.96f,m_winSize.height*0.55f);
                addChild(rock,0);
                break;
            case 6:
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.5f,m_winSize.height*0.68f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.35f,m_winSize.height*0.55f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.65f,m_winSize.height*0.55f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.15f,m_winSize.height*0.3f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.85f,m_winSize.height*0.3f));
                loadObstacleWithType(3,CGPoint.ccp(m_winSize.width*0.06f,m_winSize.height*0.35f));
                rock = CCSprite.sprite("gfx/BG002_stone.png");
                rock.setScaleX(Global.scaled_width);
                rock.setScaleY(Global.scaled_height);
                rock.setPosition(m_winSize.width*0.96f,m_winSize.height*0.55f);
                addChild(rock,0);
                break;
            case 7:
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.5f,m_winSize.height*0.68f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.35f,m_winSize.height*0.55f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.65f,m_winSize.height*0.55f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.5f,m_winSize.height*0.43f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.1f,m_winSize.height*0.28f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.9f,m_winSize.height*0.28f));
                loadObstacleWithType(3,CGPoint.ccp(m_winSize.width*0.06f,m_winSize.height*0.35f));
                rock = CCSprite.sprite("gfx/BG002_stone.png");
                rock.setScaleX(Global.scaled_width);
                rock.setScaleY(Global.scaled_height);
                rock.setPosition(m_winSize.width*0.96f,m_winSize.height*0.55f);
                addChild(rock,0);
                break;
            case 8:
                loadObstacleWithType(1,CGPoint.ccp(m_winSize.width*0.35f,m_winSize.height*0.68f));
                loadObstacleWithType(1,CGPoint.ccp(m_winSize.width*0.65f,m_winSize.height*0.68f));
                loadObstacleWithType(1,CGPoint.ccp(m_winSize.width*0.1f,m_winSize.height*0.55f));
                loadObstacleWithType(1,CGPoint.ccp(m_winSize.width*0.5f,m_winSize.height*0.55f));
                loadObstacleWithType(1,CGPoint.ccp(m_winSize.width*0.9f,m_winSize.height*0.55f));
                loadObstacleWithType(1,CGPoint.ccp(m_winSize.width*0.5f,m_winSize.height*0.42f));
                loadObstacleWithType(3,CGPoint.ccp(m_winSize.width*0.06f,m_winSize.height*0.35f));
                rock = CCSprite.sprite("gfx/BG002_stone.png");
                rock.setScaleX(Global.scaled_width);
                rock.setScaleY(Global.scaled_height);
                rock.setPosition(m_winSize.width*0.96f,m_winSize.height*0.55f);
                addChild(rock,0);
                break;
            case 9:
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.2f,m_winSize.height*0.68f));
                loadObstacleWithType(1,CGPoint.ccp(m_winSize.width*0.5f,m_winSize.height*0.64f));
                loadObstacleWithType(2,CGPoint.ccp(m_winSize.width*0.8f,m_winSize.height*0.55f));
                loadObstacleWithType(2,CGPoint.ccp(m_winSize.width*0.9f,m_winSize.height*0.43f));
                loadObstacleWithType(1,CGPoint.ccp(m_winSize.width*0.5f,m_winSize.height*0.32f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.1f,m_winSize.height*0.2f));
                loadObstacleWithType(3,CGPoint.ccp(m_winSize.width*0.06f,m_winSize.height*0.35f));
                rock = CCSprite.sprite("gfx/BG002_stone.png");
                rock.setScaleX(Global.scaled_width);
                rock.setScaleY(Global.scaled_height);
                rock.setPosition(m_winSize.width*0.96f,m_winSize.height*0.55f);
                addChild(rock,0);
                break;
            case 10:
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.2f,m_winSize.height*0.68f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.6f,m_winSize.height*0.68f));
                loadObstacleWithType(1,CGPoint.ccp(m_winSize.width*0.5f,m_winSize.height*0.55f));
                loadObstacleWithType(1,CGPoint.ccp(m_winSize.width*0.9f,m_winSize.height*0.55f));
                loadObstacleWithType(2,CGPoint.ccp(m_winSize.width*0.15f,m_winSize.height*0.3f));
                loadObstacleWithType(2,CGPoint.ccp(m_winSize.width*0.7f,m_winSize.height*0.3f));
                loadObstacleWithType(3,CGPoint.ccp(m_winSize.width*0.06f,m_winSize.height*0.35f));
                rock = CCSprite.sprite("gfx/BG002_stone.png");
                rock.setScaleX(Global.scaled_width);
                rock.setScaleY(Global.scaled_height);
                rock.setPosition(m_winSize.width*0.96f,m_winSize.height*0.55f);
                addChild(rock,0);
                break;
            case 11:
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.2f,m_winSize.height*0.68f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.6f,m_winSize.height*0.68f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.5f,m_winSize.height*0.55f));
                loadObstacleWithType(1,CGPoint.ccp(m_winSize.width*0.9f,m_winSize.height*0.55f));
                loadObstacleWithType(1,CGPoint.ccp(m_winSize.width*0.15f,m_winSize.height*0.3f));
                loadObstacleWithType(1,CGPoint.ccp(m_winSize.width*0.65f,m_winSize.height*0.3f));
                loadObstacleWithType(3,CGPoint.ccp(m_winSize.width*0.06f,m_winSize.height*0.35f));
                rock = CCSprite.sprite("gfx/BG002_stone.png");
                rock.setScaleX(Global.scaled_width);
                rock.setScaleY(Global.scaled_height);
                rock.setPosition(m_winSize.width*0.96f,m_winSize.height*0.55f);
                addChild(rock,0);
                break;
            case 12:
                loadObstacleWithType(2,CGPoint.ccp(m_winSize.width*0.3f,m_winSize.height*0.68f));
                loadObstacleWithType(2,CGPoint.ccp(m_winSize.width*0.7f,m_winSize.height*0.68f));
                loadObstacleWithType(1,CGPoint.ccp(m_winSize.width*0.35f,m_winSize.height*0.55f));
                loadObstacleWithType(1,CGPoint.ccp(m_winSize.width*0.65f,m_winSize.height*0.55f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.2f,m_winSize.height*0.3f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.8f,m_winSize.height*0.3f));
                loadObstacleWithType(3,CGPoint.ccp(m_winSize.width*0.06f,m_winSize.height*0.35f));
                rock = CCSprite.sprite("gfx/BG002_stone.png");
                rock.setScaleX(Global.scaled_width);
                rock.setScaleY(Global.scaled_height);
                rock.setPosition(m_winSize.width*0.96f,m_winSize.height*0.55f);
                addChild(rock,0);
                break;
            case 13:
                loadObstacleWithType(1,CGPoint.ccp(m_winSize.width*0.25f,m_winSize.height*0.68f));
                loadObstacleWithType(1,CGPoint.ccp(m_winSize.width*0.5f,m_winSize.height*0.68f));
                loadObstacleWithType(1,CGPoint.ccp(m_winSize.width*0.75f,m_winSize.height*0.68f));
                loadObstacleWithType(1,CGPoint.ccp(m_winSize.width*0.05f,m_winSize.height*0.68f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.35f,m_winSize.height*0.35f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.65f,m_winSize.height*0.35f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.95f,m_winSize.height*0.35f));
                loadObstacleWithType(3,CGPoint.ccp(m_winSize.width*0.06f,m_winSize.height*0.35f));
                rock = CCSprite.sprite("gfx/BG002_stone.png");
                rock.setScaleX(Global.scaled_width);
                rock.setScaleY(Global.scaled_height);
                rock.setPosition(m_winSize.width*0.96f,m_winSize.height*0.55f);
                addChild(rock,0);
                break;
            case 14:
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.25f,m_winSize.height*0.68f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.5f,m_winSize.height*0.68f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.75f,m_winSize.height*0.68f));
                loadObstacleWithType(1,CGPoint.ccp(m_winSize.width*0.35f,m_winSize.height*0.55f));
                loadObstacleWithType(1,CGPoint.ccp(m_winSize.width*0.65f,m_winSize.height*0.55f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.1f,m_winSize.height*0.3f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.5f,m_winSize.height*0.3f));
                loadObstacleWithType(0,CGPoint.ccp(m_winSize.width*0.9f,m_winSize.height*0.3f));
                loadObstacleWithType(3,CGPoint.ccp(m_winSize.width*0.06f,m_winSize.height*0.35f));
                rock = CCSprite.sprite("gfx/BG002_stone.png");
                rock.setScaleX(Global.scaled_width);
                rock.setScaleY(Global.scaled_height);
                rock.setPosition(m_winSize.width*0.96f,m_winSize.height*0.55f);
                addChild(rock,0);
                break;
        }
    }

    /**
     * Loads frames banana0001 to banana0045; the prefix changes from 000 to 00 at two digits so
     * every name has four digits, for example i = 7 gives banana0007 and i = 12 gives banana0012.
     * The first banana, a yellow one, is created only after the frame list is full.
     */
    private void loadBananaTexture(){
        m_aBananaTxt = new ArrayList<CCTexture2D>();
        for(int i=1;i<46;i++)
        {
            CCTexture2D txt2d = new CCTexture2D();
            String str;
            if(i<10)
                str = String.format("gfx/banana000%d.png", i);
            else
                str = String.format("gfx/banana00%d.png", i);
            Bitmap img = null;
            try {
                img = BitmapFactory.decodeStream(CCDirector.sharedDirector().getActivity().getAssets().open(str));
            } catch (IOException e) {
                e.printStackTrace();
            }
            txt2d.initWithImage(img);
            m_aBananaTxt.add(txt2d);
            CCTextureCache.sharedTextureCache().removeTexture(txt2d);
            img.recycle();
        }
        m_nBananaType = 0;

        m_aBananas = new ArrayList<Banana>();
        Banana tmp = new Banana(this, m_nBananaType);
        m_aBananas.add(tmp);
    }

    /**
     * Loads the three monkey art sets (a), (b) and (c) the same way, each with five animations: 3
     * down, 8 front-walk, 8 side-walk, 1 die and 6 throw frames. The pattern 00%d yields names
     * such as monkey(a)_sidewalk_007, which holds here since no index reaches 10. One Bitmap
     * variable is reused and recycled after each texture is made.
     */
    private void loadMonkeyTexture(){
        Bitmap img = null;
        m_aMonkeyFallTxt = new ArrayList<CCTexture2D>();
        for(int i=0;i<3;i++)
        {
            String str;
            str = String.format("gfx/monkey(a)_down_00%d.png", i);
            try {
                img = BitmapFactory.decodeStream(CCDirector.sharedDirector().getActivity().getAssets().open(str));
            } catch (IOException e) {
                e.printStackTrace();
            }
            CCTexture2D txt2d = new CCTexture2D();
            txt2d.initWithImage(img);
            m_aMonkeyFallTxt.add(txt2d);
            CCTextureCache.sharedTextureCache().removeTexture(txt2d);
            img.recycle();
        }

        m_aMonkeyFrontTxt = new ArrayList<CCTexture2D>();
        for(int i=0;i<8;i++)
        {
            String str;
            str = String.format("gfx/monkey(a)_frontwalk_00%d.png", i);
            try {
                img = BitmapFactory.decodeStream(CCDirector.sharedDirector().getActivity().getAssets().open(str));
            } catch (IOException e) {
                e.printStackTrace();
            }
            CCTexture2D txt2d = new CCTexture2D();
            txt2d.initWithImage(img);
            m_aMonkeyFrontTxt.add(txt2d);
            CCTextureCache.sharedTextureCache().removeTexture(txt2d);
            img.recycle();
        }

        m_aMonkeySideTxt = new ArrayList<CCTexture2D>();
        for(int i=0;i<8;i++)
        {
            String str;
            str = String.format("gfx/monkey(a)_sidewalk_00%d.png", i);
            try {
                img = BitmapFactory.decodeStream(CCDirector.sharedDirector().getActivity().getAssets().open(str));
            } catch (IOException e) {
                e.printStackTrace();
            }
            CCTexture2D txt2d = new CCTexture2D();
            txt2d.initWithImage(img);
            m_aMonkeySideTxt.add(txt2d);
            CCTextureCache.sharedTextureCache().removeTexture(txt2d);
            img.recycle();
        }

        // The die animation has a single frame, so this loop runs once with index 0.
        m_aMonkeyDestroyTxt = new ArrayList<CCTexture2D>();
        for(int i=0;i<1;i++)
        {
            String str;
            str = String.format("gfx/monkey(a)_die_00%d.png", i);
            try {
                img = BitmapFactory.decodeStream(CCDirector.sharedDirector().getActivity().getAssets().open(str));
            } catch (IOException e) {
                e.printStackTrace();
            }
            CCTexture2D txt2d = new CCTexture2D();
            txt2d.initWithImage(img);
            m_aMonkeyDestroyTxt.add(txt2d);
            CCTextureCache.sharedTextureCache().removeTexture(txt2d);
            img.recycle();
        }

        m_aMonkeyThrowTxt = new ArrayList<CCTexture2D>();
        for(int i=0;i<6;i++)
        {
            String str;
            str = String.format("gfx/monkey(a)_throw_00%d.png", i);
            try {
                img = BitmapFactory.decodeStream(CCDirector.sharedDirector().getActivity().getAssets().open(str));
            } catch (IOException e) {
                e.printStackTrace();
            }
            CCTexture2D txt2d = new CCTexture2D();
            txt2d.initWithImage(img);
            m_aMonkeyThrowTxt.add(txt2d);
            CCTextureCache.sharedTextureCache().removeTexture(txt2d);
            img.recycle();
        }

        // The same five animations for set (b), stored in the lists whose names end in 1.
        m_aMonkeyFallTxt1 = new ArrayList<CCTexture2D>();
        for(int i=0;i<3;i++)
        {
            String str;
            str = String.format("gfx/monkey(b)_down_00%d.png", i);
            try {
                img = BitmapFactory.decodeStream(CCDirector.sharedDirector().getActivity().getAssets().open(str));
            } catch (IOException e) {
                e.printStackTrace();
            }
            CCTexture2D txt2d = new CCTexture2D();
            txt2d.initWithImage(img);
            m_aMonkeyFallTxt1.add(txt2d);
            CCTextureCache.sharedTextureCache().removeTexture(txt2d);
            img.recycle();
        }

        m_aMonkeyFrontTxt1 = new ArrayList<CCTexture2D>();
        for(int i=0;i<8;i++)
        {
            String str;
            str = String.format("gfx/monkey(b)_frontwalk_00%d.png", i);
            try {
                img = BitmapFactory.decodeStream(CCDirector.sharedDirector().getActivity().getAssets().open(str));
            } catch (IOException e) {
                e.printStackTrace();
            }
            CCTexture2D txt2d = new CCTexture2D();
            txt2d.initWithImage(img);
            m_aMonkeyFrontTxt1.add(txt2d);
            CCTextureCache.sharedTextureCache().removeTexture(txt2d);
            img.recycle();
        }

        m_aMonkeySideTxt1 = new ArrayList<CCTexture2D>();
        for(int i=0;i<8;i++)
        {
            String str;
            str = String.format("gfx/monkey(b)_sidewalk_00%d.png", i);
            try {
                img = BitmapFactory.decodeStream(CCDirector.sharedDirector().getActivity().getAssets().open(str));
            } catch (IOException e) {
                e.printStackTrace();
            }
            CCTexture2D txt2d = new CCTexture2D();
            txt2d.initWithImage(img);
            m_aMonkeySideTxt1.add(txt2d);
            CCTextureCache.sharedTextureCache().removeTexture(txt2d);
            img.recycle();
        }

        m_aMonkeyDestroyTxt1 = new ArrayList<CCTexture2D>();
        for(int i=0;i<1;i++)
        {
            String str;
            str = String.format("gfx/monkey(b)_die_00%d.png", i);
            try {
                img = BitmapFactory.decodeStream(CCDirector.sharedDirector().getActivity().getAssets().open(str));
            } catch (IOException e) {
                e.printStackTrace();
            }
            CCTexture2D txt2d = new CCTexture2D();
            txt2d.initWithImage(img);
            m_aMonkeyDestroyTxt1.add(txt2d);
            CCTextureCache.sharedTextureCache().removeTexture(txt2d);
            img.recycle();
        }

        m_aMonkeyThrowTxt1 = new ArrayList<CCTexture2D>();
        for(int i=0;i<6;i++)
        {
            String str;
            str = String.format("gfx/monkey(b)_throw_00%d.png", i);
            try {
                img = BitmapFactory.decodeStream(CCDirector.sharedDirector().getActivity().getAssets().open(str));
            } catch (IOException e) {
                e.printStackTrace();
            }
            CCTexture2D txt2d = new CCTexture2D();
            txt2d.initWithImage(img);
            m_aMonkeyThrowTxt1.add(txt2d);
            CCTextureCache.sharedTextureCache().removeTexture(txt2d);
            img.recycle();
        }

        // The same again for set (c), stored in the lists whose names end in 2.
        m_aMonkeyFallTxt2 = new ArrayList<CCTexture2D>();
        for(int i=0;i<3;i++)
        {
            String str;
            str = String.format("gfx/monkey(c)_down_00%d.png", i);
            try {
                img = BitmapFactory.decodeStream(CCDirector.sharedDirector().getActivity().getAssets().open(str));
            } catch (IOException e) {
                e.printStackTrace();
            }
            CCTexture2D txt2d = new CCTexture2D();
            txt2d.initWithImage(img);
            m_aMonkeyFallTxt2.add(txt2d);
            CCTextureCache.sharedTextureCache().removeTexture(txt2d);
            img.recycle();
        }

        m_aMonkeyFrontTxt2 = new ArrayList<CCTexture2D>();
        for(int i=0;i<8;i++)
        {
            String str;
            str = String.format("gfx/monkey(c)_frontwalk_00%d.png", i);
            try {
                img = BitmapFactory.decodeStream(CCDirector.sharedDirector().getActivity().getAssets().open(str));
            } catch (IOException e) {
                e.printStackTrace();
            }
            CCTexture2D txt2d = new CCTexture2D();
            txt2d.initWithImage(img);
            m_aMonkeyFrontTxt2.add(txt2d);
            CCTextureCache.sharedTextureCache().removeTexture(txt2d);
            img.recycle();
        }

        m_aMonkeySideTxt2 = new ArrayList<CCTexture2D>();
        for(int i=0;i<8;i++)
        {
            String str;
            str = String.format("gfx/monkey(c)_sidewalk_00%d.png", i);
            try {
                img = BitmapFactory.decodeStream(CCDirector.sharedDirector().getActivity().getAssets().open(str));
            } catch (IOException e) {
                e.printStackTrace();
            }
            CCTexture2D txt2d = new CCTexture2D();
            txt2d.initWithImage(img);
            m_aMonkeySideTxt2.add(txt2d);
            CCTextureCache.sharedTextureCache().removeTexture(txt2d);
            img.recycle();
        }

        m_aMonkeyDestroyTxt2 = new ArrayList<CCTexture2D>();
        for(int i=0;i<1;i++)
        {
            String str;
            str = String.format("gfx/monkey(c)_die_00%d.png", i);
            try {
                img = BitmapFactory.decodeStream(CCDirector.sharedDirector().getActivity().getAssets().open(str));
            } catch (IOException e) {
                e.printStackTrace();
            }
            CCTexture2D txt2d = new CCTexture2D();
            txt2d.initWithImage(img);
            m_aMonkeyDestroyTxt2.add(txt2d);
            CCTextureCache.sharedTextureCache().removeTexture(txt2d);
            img.recycle();
        }

        m_aMonkeyThrowTxt2 = new ArrayList<CCTexture2D>();
        for(int i=0;i<6;i++)
        {
            String str;
            str = String.format("gfx/monkey(c)_throw_00%d.png", i);
            try {
                img = BitmapFactory.decodeStream(CCDirector.sharedDirector().getActivity().getAssets().open(str));
            } catch (IOException e) {
                e.printStackTrace();
            }
            CCTexture2D txt2d = new CCTexture2D();
            txt2d.initWithImage(img);
            m_aMonkeyThrowTxt2.add(txt2d);
            CCTextureCache.sharedTextureCache().removeTexture(txt2d);
            img.recycle();
        }

    }

    /**
     * Builds one obstacle at a point: its scale is 0.8 of the depth scale for that y, and its
     * order is INIT_MONKEY_POS_Y minus y, so an obstacle lower on screen gets a larger order.
     * Obstacles are appended in call order, which is also the order getNearestObstacleWith keeps
     * on ties.
     */
    private void loadObstacleWithType(int type, CGPoint posit){
        Obstacle tmp = new Obstacle(this, type);

        CGPoint centerPos = CGPoint.ccp(posit.x, posit.y);

        float scaleCoe = getScaleWithPosY(centerPos.y) * 0.8f;
        int order = (int)(Global.INIT_MONKEY_POS_Y - centerPos.y);
        tmp.putObstacleWithPos(centerPos, scaleCoe, scaleCoe, order);
        m_aObstacles.add(tmp);
    }

    // Per-frame update: moves bananas, monkeys and stones, handles hits, spawns monkeys and checks the end of the level.
    public void gameTimer(float dt){
        // With all ammunition spent the spawn interval drops to 4 ticks, so, for example, 20
        // monkeys still to come all appear within 76 ticks of the next spawn.
        if((m_nMyGreenBananaNum==0)&&(m_nMyRedBananaNum==0)&&(m_nMyYellowBananaNum==0))
            m_nMonkeyCreateInter = 4;

        int i;
        // Each banana is moved first; one that reached DESTROY_STATE is removed and i is stepped
        // back so the element that slides into its slot is not skipped.
        for(i=0; i< m_aBananas.size(); i++){
            Banana tmpBanana = m_aBananas.get(i);
            tmpBanana.moveBanana();
            if(tmpBanana.m_nBananaState == Global.DESTROY_STATE){
                m_aBananas.remove(i);
                i--;
                continue;
            }

            // Burning check: for a banana in FIRE_STATE, a monkey whose foot point lies inside the
            // banana's rect is set to DIE_INFIRE with its animation restarted. Dying and burning
            // monkeys are skipped, monkeys in FINAL_STATE are passed over, and falling monkeys are
            // not excluded here.
            for(int k=0;k<m_aMonkeyBodies.size();k++) {
                MonkeyBody tmpMonkey = m_aMonkeyBodies.get(k);
                if (tmpMonkey.m_nMonkeyState == Global.MONKEY_STATE.DIE_STATE){
                    continue;
                } else if (tmpMonkey.m_nMonkeyState == Global.MONKEY_STATE.DIE_INFIRE){
                    continue;
                } else if(tmpBanana.m_nBananaState == Global.FIRE_STATE) {
                    // The test runs only while m_nAniIdx / 5 is from 5 to 17 and m_fCurrPosY is
                    // not above MAX_POS_Y; otherwise the break ends the monkey loop for this
                    // banana. Worked: m_nAniIdx 24 gives 4 and stops, 25 gives 5 and runs, 90
                    // gives 18 and stops.
                    if ((tmpBanana.m_nAniIdx / 5 < 5) || (tmpBanana.m_nAniIdx / 5 > 17))
                        break;
                    if(tmpBanana.m_fCurrPosY > tmpBanana.MAX_POS_Y)
                        break;
                    if(tmpMonkey.m_nMonkeyState == Global.MONKEY_STATE.FINAL_STATE)
                        continue;
                    // The test point is the monkey's bottom centre mirrored into the coordinates
                    // of getRectOfSprite and raised by a quarter of the unscaled texture height,
                    // so it sits near the monkey's feet.
                    CGPoint feetPoint = getBottomCenterOfSprite(tmpMonkey.m_pMonkeySprite);
                    feetPoint = CGPoint.ccp(feetPoint.x, m_winSize.height - feetPoint.y - tmpMonkey.m_pMonkeySprite.getTextureRect().size.height / 4);
                    if (CGRect.containsPoint(getRectOfSprite(tmpBanana.m_pBananaSprite), feetPoint)){
                        tmpMonkey.m_nMonkeyState = Global.MONKEY_STATE.DIE_INFIRE;
                        tmpMonkey.m_nAniIdx = 0;
                    }
                }
            }
            // Impact tests apply to flying bananas only and only while at least one monkey exists.
            // The nearest obstacle and the distance to its centre are computed once per banana and
            // shared by the kind-specific checks below.
            if((m_aMonkeyBodies.size()>=1) && (tmpBanana.m_nBananaState == Global.MOVING_STATE)){
                MonkeyBody tmpMonkey = getNearestMonkeyWith(tmpBanana.m_pBananaSprite.getPosition());
                Obstacle tmpObstacle = getNearestObstacleWith(tmpBanana.m_pBananaSprite.getPosition());
                float distWithObstacle = getDistWithPoint(tmpBanana.m_pBananaSprite.getPosition(),tmpObstacle.m_pObSprite.getPosition());
                // Yellow banana: it hits a walking monkey when the mirrored banana point is inside
                // the monkey's rect and within a third of the monkey's width of its centre. If the
                // point is also inside the nearest obstacle's rect, the monkey still takes the hit
                // only when the obstacle's y is greater than the monkey's; when it is smaller and
                // the banana is within half the obstacle's width, the obstacle stops the banana
                // instead.
                if(tmpBanana.m_nBananaType == 0){
                    for(int k=0;k<m_aMonkeyBodies.size();k++) {
                        tmpMonkey = m_aMonkeyBodies.get(k);
                        if ((tmpMonkey.m_nMonkeyState == Global.MONKEY_STATE.FALL_STATE)||(tmpMonkey.m_nMonkeyState == Global.MONKEY_STATE.DIE_STATE)){
                            continue;
                        }else if (tmpMonkey.m_nMonkeyState == Global.MONKEY_STATE.FINAL_STATE) {
                            continue;
                        }else if (tmpMonkey.m_nMonkeyState == Global.MONKEY_STATE.DIE_INFIRE) {
                            continue;
                        } else {
                            float distWithMonkey = getDistWithPoint(tmpBanana.m_pBananaSprite.getPosition(), tmpMonkey.m_pMonkeySprite.getPosition());
                            if ((CGRect.containsPoint(getRectOfSprite(tmpMonkey.m_pMonkeySprite), CGPoint.ccp(tmpBanana.m_pBananaSprite.getPosition().x, m_winSize.height - tmpBanana.m_pBananaSprite.getPosition().y)))
                                    &&(distWithMonkey <= getRectOfSprite(tmpMonkey.m_pMonkeySprite).size.width/3)){
                                if(!(CGRect.containsPoint(getRectOfSprite(tmpObstacle.m_pObSprite), CGPoint.ccp(tmpBanana.m_pBananaSprite.getPosition().x, m_winSize.height - tmpBanana.m_pBananaSprite.getPosition().y)))||
                                        ((tmpObstacle.m_fPosY>tmpMonkey.m_fCurPosY)&&(CGRect.containsPoint(getRectOfSprite(tmpObstacle.m_pObSprite), CGPoint.ccp(tmpBanana.m_pBananaSprite.getPosition().x, m_winSize.height - tmpBanana.m_pBananaSprite.getPosition().y))))){
                                    // Each hit costs one life. Worked for a monkey with three
                                    // lives: the first hit leaves 2 and sets type 0, the second
                                    // leaves 1, sets type 1 and raises its speed to twice
                                    // MONKEY_SPEED, and the third leaves 0 and puts it in
                                    // DIE_STATE with the die sound.
                                    tmpMonkey.m_nLifeNum--;
                                    if(tmpMonkey.m_nLifeNum == 0) {
                                        tmpMonkey.m_nMonkeyState = Global.MONKEY_STATE.DIE_STATE;
                                        if((Global.g_nSoundFlag == 1)&&(Global.monkeyDieMusic1!=null))
                                            Global.monkeyDieMusic1.start();
                                    } else {
                                        if(tmpMonkey.m_nLifeNum==2)
                                            tmpMonkey.m_nMonkeyType = 0;
                                        if(tmpMonkey.m_nLifeNum==1){
                                            tmpMonkey.m_nMonkeyType = 1;
                                            tmpMonkey.m_fMonkeySpeed = Global.MONKEY_SPEED*2;
                                        }
                                    }
                                    // The banana switches to its monkey-collision animation from
                                    // frame 0, and the break means one yellow banana damages at
                                    // most one monkey per tick.
                                    tmpBanana.m_nBananaState = Global.COLLIDING_WITH_MON_STATE;
                                    tmpBanana.m_nAniIdx = 0;
                                    if((Global.g_nSoundFlag == 1)&&(Global.bananaFallMusic!=null))
                                        Global.bananaFallMusic.start();
                                    break;
                                }
                                if((tmpObstacle.m_fPosY<tmpMonkey.m_fCurPosY)&&
                                        (CGRect.containsPoint(getRectOfSprite(tmpObstacle.m_pObSprite), CGPoint.ccp(tmpBanana.m_pBananaSprite.getPosition().x, m_winSize.height - tmpBanana.m_pBananaSprite.getPosition().y)))&&
                                        (distWithObstacle <= getRectOfSprite(tmpObstacle.m_pObSprite).size.width/2)){
                                    tmpBanana.m_nBananaState = Global.COLLIDING_WITH_OBS_STATE;
                                    tmpBanana.m_nAniIdx = 0;
                                    if((Global.g_nSoundFlag == 1)&&(Global.bananaFallMusic!=null))
                                        Global.bananaFallMusic.start();
                                    break;
                                }
                            } else {
                                // The banana is not over this monkey: if it is within
                                // BANANA_OBS_DISTHRE vertically of the nearest obstacle and within
                                // half that obstacle's width inside its rect, it collides with the
                                // obstacle. The monkey loop ends here whether or not it did.
                                if(Math.abs(tmpObstacle.m_fPosY - tmpBanana.m_fCurrPosY) <= BANANA_OBS_DISTHRE){
                                    if((CGRect.containsPoint(getRectOfSprite(tmpObstacle.m_pObSprite), CGPoint.ccp(tmpBanana.m_pBananaSprite.getPosition().x, m_winSize.height - tmpBanana.m_pBananaSprite.getPosition().y)))&&
                                            (distWithObstacle <= getRectOfSprite(tmpObstacle.m_pObSprite).size.width/2)){
                                        tmpBanana.m_nBananaState = Global.COLLIDING_WITH_OBS_STATE;
                                        tmpBanana.m_nAniIdx = 0;
                                        if((Global.g_nSoundFlag == 1)&&(Global.bananaFallMusic!=null))
                                            Global.bananaFallMusic.start();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else if (tmpBanana.m_nBananaType == 1) {
                } else if (tmpBanana.m_nBananaType == 2) {
                    // Green banana: if its point is inside the nearest obstacle and that
                    // obstacle's y is below the banana's current y, it collides with the obstacle.
                    // Otherwise every walking monkey whose rect overlaps the banana's rect and
                    // whose centre is closer than its width / 1.7 dies at once, whatever its
                    // lives, and the banana keeps flying; a monkey 60 wide must be within about
                    // 35.3.
                    if((tmpObstacle.m_fPosY<tmpBanana.m_fCurrPosY)&&(CGRect.containsPoint(getRectOfSprite(tmpObstacle.m_pObSprite),CGPoint.ccp(tmpBanana.m_pBananaSprite.getPosition().x, m_winSize.height - tmpBanana.m_pBananaSprite.getPosition().y)))){
                        tmpBanana.m_nBananaState = Global.COLLIDING_WITH_OBS_STATE;
                        tmpBanana.m_nAniIdx = 0;
                    } else {
                        for(int k=0;k<m_aMonkeyBodies.size();k++)
                        {
                            MonkeyBody tmpMonkey1 = m_aMonkeyBodies.get(k);
                            if ((tmpMonkey1.m_nMonkeyState == Global.MONKEY_STATE.FALL_STATE)||(tmpMonkey1.m_nMonkeyState == Global.MONKEY_STATE.DIE_STATE))
                                continue;
                            else if (tmpMonkey1.m_nMonkeyState == Global.MONKEY_STATE.FINAL_STATE)
                                continue;
                            else if (tmpMonkey1.m_nMonkeyState == Global.MONKEY_STATE.DIE_INFIRE) {
                                continue;
                            }else {
                                float distance = getDistWithPoint(tmpBanana.m_pBananaSprite.getPosition(), tmpMonkey1.m_pMonkeySprite.getPosition());

                                if (CGRect.intersects(getRectOfSprite(tmpMonkey1.m_pMonkeySprite), getRectOfSprite(tmpBanana.m_pBananaSprite))) {
                                    if (distance < getRectOfSprite(tmpMonkey1.m_pMonkeySprite).size.width / 1.7) {
                                        tmpMonkey1.m_nMonkeyState = Global.MONKEY_STATE.DIE_STATE;
                                        if(Global.g_nSoundFlag == 1)
                                            Global.monkeyDieMusic1.start();
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
        // Monkey pass: a monkey in FINAL_STATE lowers the enemy counter on the tick its m_nAniIdx
        // equals 3 and is released and removed once m_nAniIdx passes 30; every other monkey moves
        // one step. The i-- keeps the next monkey from being skipped after a removal.
        if(m_aMonkeyBodies.size() >= 1)
        {
            for(i=0; i<m_aMonkeyBodies.size(); i++){
                MonkeyBody tmpMonkey = m_aMonkeyBodies.get(i);
                if(tmpMonkey.m_nMonkeyState == Global.MONKEY_STATE.FINAL_STATE) {
                    if(tmpMonkey.m_nAniIdx == 3) {
                        m_nTotalMonkeyNum--;
                        m_pEnemyNumSprite.setString(String.format("%d", m_nTotalMonkeyNum));
                    }
                }
                if((tmpMonkey.m_nMonkeyState == Global.MONKEY_STATE.FINAL_STATE)&&(tmpMonkey.m_nAniIdx>30)){
                    tmpMonkey.release();
                    m_aMonkeyBodies.remove(i);
                    i--;
                } else {
                    tmpMonkey.moveMonkey();
                }
            }
        }
        // Stone pass: a stone whose sprite x scale has reached scaled_width counts as landed. It
        // is removed, costs one blood point, and the bar is redrawn.
        if(m_aStones.size() >= 1){
            for(i=0; i<m_aStones.size(); i++){
                Stone tmpStone = m_aStones.get(i);
                tmpStone.moveStone();
                if((tmpStone.m_pStoneSprite.getScaleX()>=1.0f*Global.scaled_width)){
                    m_aStones.remove(i);
                    i--;
                    m_nMyBlood--;
                    // Zero blood is a loss: the bar collapses to width 0, the end overlay turns
                    // opaque, the timer stops and g_bIsWin is cleared before the switch to the
                    // result scene.
                    if(m_nMyBlood<=0) {
                        m_pMyBloodSp.setScaleX(0);
                        m_pFinalSprite.setOpacity(255);
                        m_pMyBloodSp.setPosition(m_winSize.width*0.2f-m_pMyBloodSp.getTextureRect().size.width*Global.scaled_width/2+m_pMyBloodSp.getTextureRect().size.width*m_pMyBloodSp.getScaleX()/2,m_winSize.height*0.89f);
                        unschedule("gameTimer");
                        Global.g_bIsWin = false;
                        replaceScene();
                        // dealloc() has released the lists; nothing more to update
                        return;
                    } else if(m_nMyBlood <= m_nStartBlood*0.3){
                        // Below 30 percent of the start, the end overlay's opacity is
                        // m_nStartBlood / m_nMyBlood * 3 cut to an int: with 100 at the start, 30
                        // blood gives 10 and 5 blood gives 60, so it grows more opaque as blood
                        // falls.
                        m_pFinalSprite.setOpacity((int) ((float) m_nStartBlood / m_nMyBlood * 3));
                        m_pMyBloodSp.setScaleX((float) m_nMyBlood / m_nStartBlood * Global.scaled_width);
                    }else {
                        m_pMyBloodSp.setScaleX((float) m_nMyBlood / m_nStartBlood * Global.scaled_width);
                    }
                    // Recentres the bar so its left edge stays at 0.2 of the width minus half the
                    // full bar: with a 200-unit texture and scaled_width 1, half blood gives scale
                    // 0.5 and centre 0.2w - 100 + 50, whose left edge is still 0.2w - 100.
                    m_pMyBloodSp.setPosition(m_winSize.width*0.2f-m_pMyBloodSp.getTextureRect().size.width*Global.scaled_width/2+m_pMyBloodSp.getTextureRect().size.width*m_pMyBloodSp.getScaleX()/2,m_winSize.height*0.89f);
                }
            }
        }

        // Spawning: on each multiple of the interval one monkey comes if any are left. Its kind is
        // drawn with equal chance among the kinds that still have a count, not weighted by the
        // counts, so with 40 small and 1 general left each is 50 percent.
        if(m_nTimeCount % m_nMonkeyCreateInter==0){
            if((m_nSmallMonkeyNum == 0)&&(m_nGeneralMonkeyNum == 0)&&(m_nSuperMonkeyNum == 0))
                ;
            else {
                int tmpMonkeyType = 0;
                if((m_nSmallMonkeyNum != 0)&&(m_nGeneralMonkeyNum != 0)&&(m_nSuperMonkeyNum != 0))
                {
                    // Truncating a value in [0, 3) gives 0, 1 or 2, each about a third of the
                    // time.
                    tmpMonkeyType = (int)(Math.random()*3);
                    if(tmpMonkeyType == 0)
                        m_nSmallMonkeyNum--;
                    else if(tmpMonkeyType == 1)
                        m_nGeneralMonkeyNum--;
                    else
                        m_nSuperMonkeyNum--;
                }
                else if((m_nSmallMonkeyNum != 0)&&(m_nGeneralMonkeyNum != 0)) {
                    if((int)(Math.random()*2) == 0) {
                        tmpMonkeyType = 0;
                        m_nSmallMonkeyNum--;
                    }
                    else {
                        tmpMonkeyType = 1;
                        m_nGeneralMonkeyNum--;
                    }
                }
                else if((m_nSmallMonkeyNum != 0)&&(m_nSuperMonkeyNum != 0)) {
                    if((int)(Math.random()*2) == 0) {
                        tmpMonkeyType = 0;
                        m_nSmallMonkeyNum--;
                    }
                    else {
                        tmpMonkeyType = 2;
                        m_nSuperMonkeyNum--;
                    }
                }
                else if((m_nGeneralMonkeyNum != 0)&&(m_nSuperMonkeyNum != 0)) {
                    if((int)(Math.random()*2) == 0) {
                        tmpMonkeyType = 1;
                        m_nGeneralMonkeyNum--;
                    }
                    else {
                        tmpMonkeyType = 2;
                        m_nSuperMonkeyNum--;
                    }
                }
                else if(m_nSmallMonkeyNum != 0) {
                    tmpMonkeyType = 0;
                    m_nSmallMonkeyNum--;
                }
                else if(m_nGeneralMonkeyNum != 0) {
                    tmpMonkeyType = 1;
                    m_nGeneralMonkeyNum--;
                }
                else if(m_nSuperMonkeyNum != 0) {
                    tmpMonkeyType = 2;
                    m_nSuperMonkeyNum--;
                }
                // New monkeys start in FALL_STATE, which the yellow and green banana checks and
                // getNearestMonkeyWith skip; the burning check does not skip it.
                MonkeyBody tmpMonkey = new MonkeyBody(this, tmpMonkeyType);
                tmpMonkey.m_nMonkeyState = Global.MONKEY_STATE.FALL_STATE;
                m_aMonkeyBodies.add(tmpMonkey);
            }
        }

        // Win: nothing left to spawn and no monkey on the field. Level 14 stops the timer, pauses
        // the background music, marks completion and starts the video; any other level clears a
        // lock flag, saves, counts the game and shows the result scene.
        if((m_nSmallMonkeyNum == 0)&&(m_nGeneralMonkeyNum == 0)&&(m_nSuperMonkeyNum == 0)&&(m_aMonkeyBodies.size()==0)) {
            Global.g_bIsWin = true;
            if(Global.g_nGameLevel == 14) {
                unschedule("gameTimer");
                if((Global.g_nMusicFlag == 1)&&(Global.backgroundMusic != null))
                    Global.backgroundMusic.pause();
                Global.g_bIsComplate = true;
                playCompleteVideo();
            } else {
                // Clears the lock flag at index g_nGameLevel, so finishing level 3 clears entry 3,
                // while the obstacle table uses entry 2 for level 3 itself.
                Global.g_fLevelLockFlag[Global.g_nGameLevel] = false;
                Global.saveUserInfo();
                Global.g_nGameNum++;
                unschedule("gameTimer");
                replaceScene();
            }
        }
        // Incremented last, so the spawn test on the very first tick sees 0 and the first monkey
        // comes at once.
        m_nTimeCount++;
    }

    /**
     * Starts the VideoPlayer activity from the director's activity; gameTimer has already been
     * unscheduled by the caller.
     */
    private void playCompleteVideo() {
        Activity activity = CCDirector.sharedDirector().getActivity();
        Intent intent = new Intent(activity, VideoPlayer.class);
        activity.startActivity(intent);
    }

    /**
     * Leaves the level for the result scene: game music pauses, cached textures are dropped,
     * dealloc releases this layer's lists, and the director swaps in an EvalScene through
     * Global.newScene with 0.5 as its first argument. Both callers set g_bIsWin first.
     */
    private void replaceScene(){
        if((Global.g_nMusicFlag == 1)&&(Global.gameViewMusic != null))
            Global.gameViewMusic.pause();
        // The shared cache is emptied before dealloc and swept again after it, around dealloc's
        // own per-list removals.
        CCTextureCache.sharedTextureCache().removeAllTextures();
        dealloc();
        CCTextureCache.sharedTextureCache().removeUnusedTextures();
        CCScene scene = CCScene.node();
        scene.addChild(new EvalScene(),-1);
        CCDirector.sharedDirector().replaceScene(Global.newScene(0.5f, scene));
    }

    /**
     * Frees everything the level built: stops all scheduled selectors, releases each banana,
     * monkey, stone and obstacle, removes each frame texture from the shared cache, empties and
     * nulls each list, then clears the cache. After it runs, gameTimer and the touch handlers
     * would reach null lists, so both callers switch scene right away.
     */
    private void dealloc(){
        unscheduleAllSelectors();
        int i;
        for(i=0;i<m_aBananaBoxTxt.size();i++) {
            CCTexture2D tex = m_aBananaBoxTxt.get(i);
            CCTextureCache.sharedTextureCache().removeTexture(tex);
        }
        if(m_aBananaBoxTxt!=null){
            m_aBananaBoxTxt.removeAll(m_aBananaBoxTxt);
            m_aBananaBoxTxt = null;
        }
        // The banana box and its count label are detached here; removeSprite also drops their
        // textures from the shared cache.
        removeSprite(m_pBananaBox);
        removeSprite(m_pBananaBoxNum);

        for(i=0;i<m_aBananas.size();i++) {
            Banana banana = m_aBananas.get(i);
            banana.release();
        }
        if(m_aBananas!=null){
            m_aBananas.removeAll(m_aBananas);
            m_aBananas = null;
        }
        for(i=0;i<m_aMonkeyBodies.size();i++) {
            MonkeyBody monkey = m_aMonkeyBodies.get(i);
            monkey.release();
        }
        if(m_aMonkeyBodies!=null){
            m_aMonkeyBodies.removeAll(m_aMonkeyBodies);
            m_aMonkeyBodies = null;
        }
        for(i=0;i<m_aStones.size();i++) {
            Stone stone = m_aStones.get(i);
            stone.release();
        }
        if(m_aStones!=null){
            m_aStones.removeAll(m_aStones);
            m_aStones = null;
        }
        for(i=0;i<m_aMonkeyFallTxt.size();i++) {
            CCTexture2D tex = m_aMonkeyFallTxt.get(i);
            CCTextureCache.sharedTextureCache().removeTexture(tex);
        }
        if(m_aMonkeyFallTxt!=null){
            m_aMonkeyFallTxt.removeAll(m_aMonkeyFallTxt);
            m_aMonkeyFallTxt = null;
        }
        for(i=0;i<m_aMonkeyFrontTxt.size();i++) {
            CCTexture2D tex = m_aMonkeyFrontTxt.get(i);
            CCTextureCache.sharedTextureCache().removeTexture(tex);
        }
        if(m_aMonkeyFrontTxt!=null){
            m_aMonkeyFrontTxt.removeAll(m_aMonkeyFrontTxt);
            m_aMonkeyFrontTxt = null;
        }
        for(i=0;i<m_aMonkeySideTxt.size();i++) {
            CCTexture2D tex = m_aMonkeySideTxt.get(i);
            CCTextureCache.sharedTextureCache().removeTexture(tex);
        }
        if(m_aMonkeySideTxt!=null){
            m_aMonkeySideTxt.removeAll(m_aMonkeySideTxt);
            m_aMonkeySideTxt = null;
        }
        for(i=0;i<m_aMonkeyDestroyTxt.size();i++) {
            CCTexture2D tex = m_aMonkeyDestroyTxt.get(i);
            CCTextureCache.sharedTextureCache().removeTexture(tex);
        }
        if(m_aMonkeyDestroyTxt!=null){
            m_aMonkeyDestroyTxt.removeAll(m_aMonkeyDestroyTxt);
            m_aMonkeyDestroyTxt = null;
        }
        for(i=0;i<m_aMonkeyThrowTxt.size();i++) {
            CCTexture2D tex = m_aMonkeyThrowTxt.get(i);
            CCTextureCache.sharedTextureCache().removeTexture(tex);
        }
        if(m_aMonkeyThrowTxt!=null){
            m_aMonkeyThrowTxt.removeAll(m_aMonkeyThrowTxt);
            m_aMonkeyThrowTxt = null;
        }

        for(i=0;i<m_aObstacles.size();i++) {
            Obstacle obstacle = m_aObstacles.get(i);
            obstacle.release();
        }
        if(m_aObstacles!=null){
            m_aObstacles.removeAll(m_aObstacles);
            m_aObstacles = null;
        }

        for(i=0;i<m_aMonkeyFallTxt1.size();i++) {
            CCTexture2D tex = m_aMonkeyFallTxt1.get(i);
            CCTextureCache.sharedTextureCache().removeTexture(tex);
        }
        if(m_aMonkeyFallTxt1!=null){
            m_aMonkeyFallTxt1.removeAll(m_aMonkeyFallTxt1);
            m_aMonkeyFallTxt1 = null;
        }
        for(i=0;i<m_aMonkeyFrontTxt1.size();i++) {
            CCTexture2D tex = m_aMonkeyFrontTxt1.get(i);
            CCTextureCache.sharedTextureCache().removeTexture(tex);
        }
        if(m_aMonkeyFrontTxt1!=null){
            m_aMonkeyFrontTxt1.removeAll(m_aMonkeyFrontTxt1);
            m_aMonkeyFrontTxt1 = null;
        }
        for(i=0;i<m_aMonkeySideTxt1.size();i++) {
            CCTexture2D tex = m_aMonkeySideTxt1.get(i);
            CCTextureCache.sharedTextureCache().removeTexture(tex);
        }
        if(m_aMonkeySideTxt1!=null){
            m_aMonkeySideTxt1.removeAll(m_aMonkeySideTxt1);
            m_aMonkeySideTxt1 = null;
        }
        for(i=0;i<m_aMonkeyDestroyTxt1.size();i++) {
            CCTexture2D tex = m_aMonkeyDestroyTxt1.get(i);
            CCTextureCache.sharedTextureCache().removeTexture(tex);
        }
        if(m_aMonkeyDestroyTxt1!=null){
            m_aMonkeyDestroyTxt1.removeAll(m_aMonkeyDestroyTxt1);
            m_aMonkeyDestroyTxt1 = null;
        }
        for(i=0;i<m_aMonkeyThrowTxt1.size();i++) {
            CCTexture2D tex = m_aMonkeyThrowTxt1.get(i);
            CCTextureCache.sharedTextureCache().removeTexture(tex);
        }
        if(m_aMonkeyThrowTxt1!=null){
            m_aMonkeyThrowTxt1.removeAll(m_aMonkeyThrowTxt1);
            m_aMonkeyThrowTxt1 = null;
        }

        for(i=0;i<m_aMonkeyFallTxt2.size();i++) {
            CCTexture2D tex = m_aMonkeyFallTxt2.get(i);
            CCTextureCache.sharedTextureCache().removeTexture(tex);
        }
        if(m_aMonkeyFallTxt2!=null){
            m_aMonkeyFallTxt2.removeAll(m_aMonkeyFallTxt2);
            m_aMonkeyFallTxt2 = null;
        }
        for(i=0;i<m_aMonkeyFrontTxt2.size();i++) {
            CCTexture2D tex = m_aMonkeyFrontTxt2.get(i);
            CCTextureCache.sharedTextureCache().removeTexture(tex);
        }
        if(m_aMonkeyFrontTxt2!=null){
            m_aMonkeyFrontTxt2.removeAll(m_aMonkeyFrontTxt2);
            m_aMonkeyFrontTxt2 = null;
        }
        for(i=0;i<m_aMonkeySideTxt2.size();i++) {
            CCTexture2D tex = m_aMonkeySideTxt2.get(i);
            CCTextureCache.sharedTextureCache().removeTexture(tex);
        }
        if(m_aMonkeySideTxt2!=null){
            m_aMonkeySideTxt2.removeAll(m_aMonkeySideTxt2);
            m_aMonkeySideTxt2 = null;
        }
        for(i=0;i<m_aMonkeyDestroyTxt2.size();i++) {
            CCTexture2D tex = m_aMonkeyDestroyTxt2.get(i);
            CCTextureCache.sharedTextureCache().removeTexture(tex);
        }
        if(m_aMonkeyDestroyTxt2!=null){
            m_aMonkeyDestroyTxt2.removeAll(m_aMonkeyDestroyTxt2);
            m_aMonkeyDestroyTxt2 = null;
        }
        for(i=0;i<m_aMonkeyThrowTxt2.size();i++) {
            CCTexture2D tex = m_aMonkeyThrowTxt2.get(i);
            CCTextureCache.sharedTextureCache().removeTexture(tex);
        }
        if(m_aMonkeyThrowTxt2!=null){
            m_aMonkeyThrowTxt2.removeAll(m_aMonkeyThrowTxt2);
            m_aMonkeyThrowTxt2 = null;
        }

        for(i=0;i<m_aBananaTxt.size();i++) {
            CCTexture2D tex = m_aBananaTxt.get(i);
            CCTextureCache.sharedTextureCache().removeTexture(tex);
        }
        if(m_aBananaTxt!=null){
            m_aBananaTxt.removeAll(m_aBananaTxt);
            m_aBananaTxt = null;
        }

        CCTextureCache.sharedTextureCache().removeUnusedTextures();
        CCTextureCache.sharedTextureCache().removeAllTextures();

    }

    /**
     * Returns a sprite's scaled bounding box with a top-left origin: x is the centre minus half
     * the scaled width and y mirrors the centre about 480 * scaled_height. A sprite at (100, 400)
     * with a 40 x 20 scaled size and scaled_height 1 gives (80, 70, 40, 20). Callers mirror their
     * test points with m_winSize.height, so the two agree when the window height equals 480 *
     * scaled_height.
     */
    public CGRect getRectOfSprite(CCSprite aSprite){
        return CGRect.make((aSprite.getPosition().x-aSprite.getTextureRect().size.width*aSprite.getScaleX()/2),
                (480*Global.scaled_height-aSprite.getPosition().y-aSprite.getTextureRect().size.height*aSprite.getScaleY()/2),
                aSprite.getTextureRect().size.width*aSprite.getScaleX(), aSprite.getTextureRect().size.height*aSprite.getScaleY());
    }

    /**
     * Gives the bottom centre in layer coordinates: x is the sprite's x and y its centre minus
     * half the scaled height. The rect is built only for its height.
     */
    private CGPoint getBottomCenterOfSprite(CCSprite aSprite){
        CGRect tmpRect = CGRect.make((aSprite.getPosition().x-aSprite.getTextureRect().size.width*aSprite.getScaleX()/2),
                (m_winSize.height-aSprite.getPosition().y-aSprite.getTextureRect().size.height*aSprite.getScaleY()/2),
                aSprite.getTextureRect().size.width*aSprite.getScaleX(), aSprite.getTextureRect().size.height*aSprite.getScaleY());
        return CGPoint.ccp(aSprite.getPosition().x,aSprite.getPosition().y-tmpRect.size.height/2);
    }

    /**
     * Called from ccTouchesBegan on the pause button: stops the timer so nothing moves, sets
     * PAUSE_STATE so touches on the field are ignored, and shows the overlay with its items
     * enabled.
     */
    private void onPause(){
        if((Global.g_nSoundFlag == 1)&&(Global.buttonMusic != null))
            Global.buttonMusic.start();
        m_nGameState = PAUSE_STATE;
        unschedule("gameTimer");
        m_pPauseMenu.setVisible(true);
        m_pResumeItem.setIsEnabled(true);
        m_pMainItem.setIsEnabled(true);
        m_pPauseSprite.setVisible(true);
    }

    /**
     * Menu callback of the resume item: hides and disables the overlay again and reschedules
     * gameTimer at the same 1/60 s interval, so play continues from the saved counters.
     */
    public void onResume(Object sender)
    {
        if((Global.g_nSoundFlag == 1)&&(Global.buttonMusic != null))
            Global.buttonMusic.start();
        m_nGameState = PLAY_STATE;
        m_pResumeItem.setIsEnabled(false);
        m_pMainItem.setIsEnabled(false);
        m_pPauseMenu.setVisible(false);
        m_pPauseSprite.setVisible(false);
        schedule("gameTimer", 1.0f/60);
    }

    /**
     * Menu callback of the home item: frees the level the same way replaceScene does but switches
     * to a LevelScene, without touching the win flag or the lock table.
     */
    public void onMain(Object sender)
    {
        if((Global.g_nSoundFlag == 1)&&(Global.buttonMusic != null))
            Global.buttonMusic.start();
        if((Global.g_nMusicFlag == 1)&&(Global.optionMusic != null))
            Global.optionMusic.start();
        CCTextureCache.sharedTextureCache().removeAllTextures();
        dealloc();
        CCTextureCache.sharedTextureCache().removeUnusedTextures();
        CCScene scene = CCScene.node();
        scene.addChild(new LevelScene(),-1);
        CCDirector.sharedDirector().replaceScene(Global.newScene(0.5f, scene));
    }

	/**
	 * Touch start, acted on only in PLAY_STATE. The pause button and the banana box are tested
	 * first and each ends the handler; otherwise a touch on a standing banana arms a throw.
	 */
	@Override
    public boolean ccTouchesBegan(MotionEvent event) {
        CGPoint location = CGPoint.ccp(event.getX(), event.getY());
        // convertToGL turns the view's top-left touch point into layer coordinates with y up; the
        // hit tests below mirror it back with the window height to match getRectOfSprite.
        location = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(location.x, location.y));
        if(m_nGameState == PLAY_STATE){
            if(CGRect.containsPoint(getRectOfSprite(m_pPauseButton), CGPoint.ccp(location.x,m_winSize.height-location.y))){
               onPause();
               return false;
            }
            // A box tap moves to the next kind: the index modulo 3 gives 1 green, 2 red, 0 yellow.
            // The box shows the available or empty image for that kind, the type is set even when
            // the count is zero, and the label shows that kind's count.
            if(CGRect.containsPoint(getRectOfSprite(m_pBananaBox), CGPoint.ccp(location.x,m_winSize.height-location.y))){
                m_nBananaBoxIdx++;
                Bitmap img;
                switch(m_nBananaBoxIdx % 3)
                {
                    case 0:
                        if(m_nMyYellowBananaNum!=0) {
                            m_pBananaBox.setTexture(m_aBananaBoxTxt.get(0));
                            m_nBananaType = 0;
                        } else {
                            m_pBananaBox.setTexture(m_aBananaBoxTxt.get(1));
                        }
                        m_nBananaType = 0;
                        img = makeNumImage(m_nMyYellowBananaNum, 1);
                        m_pBananaBoxNum.setString(String.format("%d",m_nMyYellowBananaNum));
                        img.recycle();
                        break;
                    case 1:
                        if(m_nMyGreenBananaNum!=0) {
                            m_pBananaBox.setTexture(m_aBananaBoxTxt.get(2));
                            m_nBananaType = 2;
                        } else {
                            m_pBananaBox.setTexture(m_aBananaBoxTxt.get(3));
                        }
                        m_nBananaType = 2;
                        img = makeNumImage(m_nMyGreenBananaNum, 1);
                        m_pBananaBoxNum.setString(String.format("%d",m_nMyGreenBananaNum));
                        img.recycle();
                        break;
                    case 2:
                        if(m_nMyRedBananaNum!=0) {
                            m_pBananaBox.setTexture(m_aBananaBoxTxt.get(4));
                            m_nBananaType = 1;
                        } else {
                            m_pBananaBox.setTexture(m_aBananaBoxTxt.get(5));
                        }
                        m_nBananaType = 1;
                        img = makeNumImage(m_nMyRedBananaNum, 1);
                        m_pBananaBoxNum.setString(String.format("%d",m_nMyRedBananaNum));
                        img.recycle();
                        break;
                }
                m_pBananaBox.setScaleX(Global.scaled_width);
                m_pBananaBox.setScaleY(Global.scaled_height);
                CGRect tmpRect = getRectOfSprite(m_pBananaBox);
                m_pBananaBox.setPosition(m_winSize.width-tmpRect.size.width / 2, tmpRect.size.height / 2);
                m_pBananaBoxNum.setPosition(m_pBananaBox.getPosition().x, m_pBananaBox.getPosition().y / 3);
                m_pBananaBoxNum.setScaleX(Global.scaled_width);
                m_pBananaBoxNum.setScaleY(Global.scaled_height);

                // The list's last banana is taken off the layer and out of the list, and a new one
                // of the chosen kind is created only if that kind has ammunition, so switching to
                // an empty kind leaves no new banana to throw.
                if(m_aBananas.size() >= 1){
                    Banana tmp = m_aBananas.get(m_aBananas.size()-1);
                    tmp.m_nBananaType = Global.DESTROY_STATE;
                    this.removeChild(tmp.m_pBananaSprite,true);
                    this.removeChild(tmp.m_pBananaShadowSp,true);
                    m_aBananas.remove(m_aBananas.size()-1);
                }

                if((m_nMyYellowBananaNum != 0)&&(m_nBananaType == 0)){
                    Banana tmp = new Banana(this, m_nBananaType);
                    m_aBananas.add(tmp);
                } else if((m_nMyGreenBananaNum != 0)&&(m_nBananaType == 2)) {
                    Banana tmp = new Banana(this, m_nBananaType);
                    m_aBananas.add(tmp);
                } else if((m_nMyRedBananaNum != 0)&&(m_nBananaType == 1)) {
                    Banana tmp = new Banana(this, m_nBananaType);
                    m_aBananas.add(tmp);
                }
                return true;
            }
            // Arms a throw when the touch lands inside a standing banana. m_touchPrevPt becomes
            // the banana centre and m_touchStartPt the finger, so the first move compares the drag
            // against the gap between finger and banana centre.
            for(int i=0;i<m_aBananas.size();i++){
                Banana tmp = m_aBananas.get(i);
                if((tmp.m_nBananaState == Global.STANDING_STATE)&&(tmp.m_pBananaSprite != null)&&(CGRect.containsPoint(getRectOfSprite(tmp.m_pBananaSprite),CGPoint.ccp(location.x, m_winSize.height-location.y))))
                {
                    if(tmp.m_nBananaState == Global.STANDING_STATE)
                    {
                        m_touchStartPt = CGPoint.ccp(tmp.m_pBananaSprite.getPosition().x,tmp.m_pBananaSprite.getPosition().y);
                        m_touchPrevPt = m_touchStartPt;
                        m_touchStartPt = location;
                        m_bBananaTouched = true;
                    }
                }
            }
        }
		return true;
	}

	/**
	 * While a throw is armed, power follows the drag length from the start point. Within g_rY *
	 * 200 it is linear: with g_rY 1, a 150-unit drag gives 75. Beyond that, a drag longer than the
	 * start-to-previous distance pins power at 100 and records the maximum point; a shorter one is
	 * measured against the distance to that point. The previous point is updated on every move.
	 */
	@Override
    public boolean ccTouchesMoved(MotionEvent event) {
        CGPoint location = CGPoint.ccp(event.getX(), event.getY());
        location = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(location.x, location.y));
        if((m_bBananaTouched)){
            float dist = getDistWithPoint(m_touchStartPt, location);
            float dist1 = getDistWithPoint(m_touchPrevPt, m_touchStartPt);
            if(dist<=Global.g_rY*200){
                m_bPowerUp = true;
                m_fPower = dist/(Global.g_rY*200)*100;
            } else if(dist>dist1) {
                m_fPower = 100;
                m_touchMaxPt = location;
            } else {
                m_fPower = dist/getDistWithPoint(m_touchMaxPt,m_touchStartPt)*100;
            }
        }
		m_touchPrevPt = location;
        return true;
	}

	/**
	 * Release throws the first standing banana in the list while a throw is armed. Power is
	 * recomputed on a 300 * g_rY scale, so the 150-unit drag above now gives 50, and the direction
	 * is the vector from start to release. If setVelocityWithPos rejects it, the banana stays
	 * standing and the throw stays armed.
	 */
	@Override
    public boolean ccTouchesEnded(MotionEvent event) {
        CGPoint location = CGPoint.ccp(event.getX(), event.getY());
        location = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(location.x, location.y));

        for(int i=0;i<m_aBananas.size();i++){
            Banana tmp = m_aBananas.get(i);
            if((m_bBananaTouched)&&(tmp.m_nBananaState == Global.STANDING_STATE)){
                if((Global.g_nSoundFlag == 1)&&(Global.buttonMusic != null))
                    Global.buttonMusic.start();
                float dist = getDistWithPoint(m_touchStartPt, location);
                if(dist<=300*Global.g_rY){
                    m_bPowerUp = true;
                    m_fPower = dist/(300*Global.g_rY)*100;
                } else {
                    m_fPower = dist/getDistWithPoint(m_touchMaxPt,m_touchStartPt)*100;
                }
                CGPoint tmpPt = CGPoint.ccp(location.x-m_touchStartPt.x, location.y-m_touchStartPt.y);
                if(tmp.setVelocityWithPos(tmpPt, m_fPower)){
                    tmp.m_nBananaState = Global.MOVING_STATE;
                    tmp.m_nAniIdx = 0;
                    m_bBananaTouched = false;
                    // An accepted throw costs one banana of the current kind. A count that would
                    // drop below zero is held at 0, shows the empty image and creates no
                    // replacement; otherwise a new standing banana of the same kind is added. The
                    // box and its label are then redrawn in the corner.
                    if(m_nBananaType == 0){
                        m_nMyYellowBananaNum--;
                        if(m_nMyYellowBananaNum<0)
                        {
                            m_nMyYellowBananaNum = 0;
                            m_pBananaBox.setTexture(m_aBananaBoxTxt.get(1));
                        }
                        else
                        {
                            Banana tmp1 = new Banana(this, m_nBananaType);
                            m_aBananas.add(tmp1);
                            m_pBananaBox.setTexture(m_aBananaBoxTxt.get(0));
                        }
                        m_pBananaBox.setScaleX(Global.scaled_width);
                        m_pBananaBox.setScaleY(Global.scaled_height);
                        CGRect tmpRect = getRectOfSprite(m_pBananaBox);
                        m_pBananaBox.setPosition(m_winSize.width-tmpRect.size.width / 2, tmpRect.size.height / 2);
                        makeNumImage(m_nMyYellowBananaNum, 1).recycle();
                        m_pBananaBoxNum.setString(String.format("%d", m_nMyYellowBananaNum));
                        m_pBananaBoxNum.setPosition(m_pBananaBox.getPosition().x, m_pBananaBox.getPosition().y / 3);
                        m_pBananaBoxNum.setScaleX(Global.scaled_width);
                        m_pBananaBoxNum.setScaleY(Global.scaled_height);
                        return true;
                    } else if(m_nBananaType == 2){
                        m_nMyGreenBananaNum--;
                        if(m_nMyGreenBananaNum<0)
                        {
                            m_nMyGreenBananaNum = 0;
                            m_pBananaBox.setTexture(m_aBananaBoxTxt.get(3));
                        }
                        else
                        {
                            m_pBananaBox.setTexture(m_aBananaBoxTxt.get(2));
                            Banana tmp1 = new Banana(this, m_nBananaType);
                            m_aBananas.add(tmp1);
                        }
                        m_pBananaBox.setScaleX(Global.scaled_width);
                        m_pBananaBox.setScaleY(Global.scaled_height);
                        CGRect tmpRect = getRectOfSprite(m_pBananaBox);
                        m_pBananaBox.setPosition(m_winSize.width-tmpRect.size.width / 2, tmpRect.size.height / 2);
                        makeNumImage(m_nMyGreenBananaNum, 1).recycle();
                        m_pBananaBoxNum.setString(String.format("%d", m_nMyGreenBananaNum));
                        m_pBananaBoxNum.setPosition(m_pBananaBox.getPosition().x, m_pBananaBox.getPosition().y / 3);
                        m_pBananaBoxNum.setScaleX(Global.scaled_width);
                        m_pBananaBoxNum.setScaleY(Global.scaled_height);
                        return true;
                    } else if(m_nBananaType == 1){
                        m_nMyRedBananaNum--;
                        if(m_nMyRedBananaNum<0)
                        {
                            m_nMyRedBananaNum = 0;
                            m_pBananaBox.setTexture(m_aBananaBoxTxt.get(5));
                        }
                        else
                        {
                            m_pBananaBox.setTexture(m_aBananaBoxTxt.get(4));
                            Banana tmp1 = new Banana(this, m_nBananaType);
                            m_aBananas.add(tmp1);
                        }
                        m_pBananaBox.setScaleX(Global.scaled_width);
                        m_pBananaBox.setScaleY(Global.scaled_height);
                        CGRect tmpRect = getRectOfSprite(m_pBananaBox);
                        m_pBananaBox.setPosition(m_winSize.width-tmpRect.size.width / 2, tmpRect.size.height / 2);
                        makeNumImage(m_nMyRedBananaNum, 1).recycle();
                        m_pBananaBoxNum.setString(String.format("%d", m_nMyRedBananaNum));
                        m_pBananaBoxNum.setPosition(m_pBananaBox.getPosition().x, m_pBananaBox.getPosition().y / 3);
                        m_pBananaBoxNum.setScaleX(Global.scaled_width);
                        m_pBananaBoxNum.setScaleY(Global.scaled_height);
                    }
                    return true;
                }
            }
        }
		return true;
	}

    /**
     * Euclidean distance: (0, 0) to (3, 4) gives the square root of 9 + 16, which is 5.
     */
    public float getDistWithPoint(CGPoint point1, CGPoint point2){
        return (float) Math.pow((Math.pow((point1.x - point2.x), 2) + Math.pow((point1.y - point2.y), 2)), 0.5);
    }

    /**
     * Depth scale by y, linear between the two monkey rows: at INIT_MONKEY_POS_Y it is
     * MONKEY_INIT_SCALE and at FINAL_MONKEY_POS_Y it is MONKEY_INIT_SCALE + MONKEY_FINAL_SCALE, so
     * halfway between the rows it adds half of MONKEY_FINAL_SCALE. Beyond either row it keeps
     * extrapolating.
     */
    public float getScaleWithPosY(float posY){
        return Global.MONKEY_INIT_SCALE + (Global.INIT_MONKEY_POS_Y-posY) / (Global.INIT_MONKEY_POS_Y - Global.FINAL_MONKEY_POS_Y) * Global.MONKEY_FINAL_SCALE;
    }

    /**
     * Nearest monkey that can be hit, by distance to its stored m_fCurPosX and m_fCurPosY rather
     * than its sprite position. Falling, dying, burning and finished monkeys are skipped, the
     * first of equally near ones wins, and null comes back when none qualifies.
     */
    public MonkeyBody getNearestMonkeyWith(CGPoint point){
        MonkeyBody monkeyOld = null;
        float distOldM=0;
        for(int i=0;i<m_aMonkeyBodies.size();i++){
            MonkeyBody monkey = m_aMonkeyBodies.get(i);
            if ((monkey.m_nMonkeyState == Global.MONKEY_STATE.FALL_STATE)||(monkey.m_nMonkeyState == Global.MONKEY_STATE.DIE_STATE))
                continue;
            else if (monkey.m_nMonkeyState == Global.MONKEY_STATE.FINAL_STATE)
                continue;
            else if (monkey.m_nMonkeyState == Global.MONKEY_STATE.DIE_INFIRE) {
                continue;
            }else {
                float distM = getDistWithPoint(point, CGPoint.ccp(monkey.m_fCurPosX, monkey.m_fCurPosY));
                if (monkeyOld != null) {
                    if (distM < distOldM) {
                        distOldM = distM;
                        monkeyOld = monkey;
                    }
                } else {
                    distOldM = distM;
                    monkeyOld = monkey;
                }
            }
        }
        return monkeyOld;
    }

    /**
     * Nearest obstacle by sprite centre: entry 0 seeds the search and a later one replaces it only
     * when strictly closer, so ties keep the earlier entry. An empty list returns null.
     */
    public Obstacle getNearestObstacleWith(CGPoint point)
    {
        Obstacle obstacleOld = null;
        float distOld=0;
        for(int i=0;i<m_aObstacles.size();i++){
            Obstacle obstacle = m_aObstacles.get(i);
            float dist = getDistWithPoint(point, obstacle.m_pObSprite.getPosition());
            if(i != 0){
                if (dist < distOld){
                    distOld = dist;
                    obstacleOld = obstacle;
                }
            }
            else{
                distOld = dist;
                obstacleOld = obstacle;
            }
        }
        return obstacleOld;
    }

    /**
     * Renders a number from a sheet of ten digit glyphs into an RGB_565 bitmap one glyph wide per
     * digit. The sheet holds 1 to 9 in slots 0 to 8 and 0 in slot 9; type 1 uses the banana sheet
     * and any other type the monkey sheet. For 305 on a 100-wide sheet the buffer is 30 wide, and
     * the digits 3, 0, 5 take sheet slots 2, 9, 4.
     */
    private Bitmap makeNumImage(int num, int type){
        String strOfNum;
        strOfNum = String.format("%d", num);
        int nRest, nDigit, nNumLength;
        nNumLength = strOfNum.length();
        Bitmap imageNum = null;
        try {
            if(type == 1)
                imageNum = BitmapFactory.decodeStream(CCDirector.sharedDirector().getActivity().getAssets().open("gfx/banana_number.png"));
            else
                imageNum = BitmapFactory.decodeStream(CCDirector.sharedDirector().getActivity().getAssets().open("gfx/monkey_number.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        float w = imageNum.getWidth();
        float h = imageNum.getHeight();
        Bitmap buffer = Bitmap.createBitmap((int)(w/10*nNumLength), (int)h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(buffer);
        CGRect glyph;
        nRest = num;
        for(int i=0;i<nNumLength; i++){
            // Peels digits from the left: for 305, 305 / 100 gives 3 and leaves 5, then 5 / 10
            // gives 0, then 5 / 1 gives 5.
            nDigit = (int) (nRest/Math.pow(10,nNumLength-i-1));
            if(nDigit == 0)
            {
                glyph = CGRect.make(9 * w / 10, 0, w / 10, h);
            }
            else
            {
                glyph = CGRect.make((nDigit - 1) * w / 10, 0, w / 10, h);
            }
            // The sheet is drawn shifted so that the glyph lands in slot i, clipped to that slot.
            canvas.clipRect(i * w / 10, 0, (i + 1) * w / 10, h, Region.Op.REPLACE);
            canvas.drawBitmap(imageNum, (i * w) / 10 - glyph.origin.x, 0, null);
            nRest -= nDigit*Math.pow(10,nNumLength-i-1);
        }
        imageNum.recycle();
        return buffer;
    }

    /**
     * Builds a four-slot label from an eleven-glyph sheet, each glyph w / 11 wide: slot 0 gets the
     * stage glyph, slot 1 is not drawn into, slot 2 gets the sheet's last glyph and slot 3 the
     * level glyph. A stage or level n is taken from x = (n - 1) * w / 11.
     */
    private Bitmap makeLevelLabel(int stage, int level){
        Bitmap imageNum = null;
        try {
            imageNum = BitmapFactory.decodeStream(CCDirector.sharedDirector().getActivity().getAssets().open("gfx/level_number.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        float w = imageNum.getWidth();
        float h = imageNum.getHeight();
        Bitmap buffer = Bitmap.createBitmap((int) (w / 11 * 4), (int)h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(buffer);
        // Each glyph is clipped to its slot in the label, with the sheet shifted under it. Stage 2
        // takes the glyph at x = w/11.
        canvas.clipRect(0, 0, w / 11, h, Region.Op.REPLACE);
        canvas.drawBitmap(imageNum, -(stage - 1) * w / 11, 0, null);
        canvas.clipRect(2 * w / 11, 0, 3 * w / 11, h, Region.Op.REPLACE);
        canvas.drawBitmap(imageNum, 2 * w / 11 - 10 * w / 11, 0, null);
        canvas.clipRect(3 * w / 11, 0, 4 * w / 11, h, Region.Op.REPLACE);
        // Level 3 draws the sheet shifted by 3w/11 - 2w/11, so the glyph at x = 2w/11 lands in
        // slot 3.
        canvas.drawBitmap(imageNum, 3 * w / 11 - (level - 1) * w / 11, 0, null);
        imageNum.recycle();
        return buffer;
    }

    /**
     * Starts and loops the in-game music when music is on and the player exists; replaceScene
     * pauses it when the level ends.
     */
    private void loadSound(){
        if((Global.gameViewMusic != null)&&(Global.g_nMusicFlag == 1)) {
            Global.gameViewMusic.start();
            Global.gameViewMusic.setLooping(true);
        }
    }

    /**
     * Does nothing for null; otherwise removes the sprite's texture from the shared cache, then
     * detaches the sprite with cleanup.
     */
    public void removeSprite(CCSprite sprite){
        if(sprite!=null){
            CCTexture2D tex = sprite.getTexture();
            CCTextureCache.sharedTextureCache().removeTexture(tex);
            sprite.removeFromParentAndCleanup(true);
        }
    }

    /**
     * Frees a menu item's normal and selected images through removeSprite, casting them to
     * CCSprite, then detaches the item itself; null does nothing.
     */
    public void removeMenuItemImage(CCMenuItemImage item){
        if(item!=null) {
            removeSprite((CCSprite) item.getNormalImage());
            removeSprite((CCSprite) item.getSelectedImage());
            item.removeFromParentAndCleanup(true);
        }
    }

}
